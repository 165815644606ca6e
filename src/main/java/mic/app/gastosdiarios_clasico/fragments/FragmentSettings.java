/*
 * Builds the settings screen as a list of section headers and option rows, and turns a tapped row
 * position into an action. Each action either launches another activity with a slide transition or
 * shows a dialog built through CustomDialog, and most dialogs write the user's choices straight to
 * the shared preferences. Values a dialog edits, such as the notification time, the password flags
 * and the transfer switches, live in fields so that the click lambdas created when the dialog
 * opens can read and change them later. The host activity must implement both listener interfaces
 * declared here, because onAttach casts it to each one. Theme changes flow from the colour dialog
 * through setTheme to the host activity, this fragment's own views and the analytics tracker.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityCurrencyFormat;
import mic.app.gastosdiarios_clasico.activities.ActivityDatabase;
import mic.app.gastosdiarios_clasico.activities.ActivityDevelopment;
import mic.app.gastosdiarios_clasico.activities.ActivityEditCategories;
import mic.app.gastosdiarios_clasico.activities.ActivityHelp;
import mic.app.gastosdiarios_clasico.activities.ActivityProLicense;
import mic.app.gastosdiarios_clasico.adapters.AdapterContribution;
import mic.app.gastosdiarios_clasico.adapters.AdapterSettings;
import mic.app.gastosdiarios_clasico.dropbox.ActivityDropboxLogin;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.models.ModelContribution;
import mic.app.gastosdiarios_clasico.models.ModelSettings;
import mic.app.gastosdiarios_clasico.utils.AlarmNotification;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Keeps per-dialog state in fields rather than locals because every dialog's buttons are lambdas
 * that run after the method which built them has returned.
 */
public class FragmentSettings
        extends
        Fragment {
    /**
     * Fills the image and description slots of header rows; it equals HEADER_BASIC_SETTINGS
     * numerically but is never used as a list position.
     */
    static final private int NONE = 0;
    /**
     * These constants are list positions, not ids. They must match the order of the addHeader and
     * addSetting calls in onCreateView. For example, the third header is the eighth row added, so
     * it sits at index 7. Inserting one row anywhere shifts every later index by one, and select
     * would then run the wrong action.
     */
    static final private int HEADER_BASIC_SETTINGS = 0;
    static final private int OPTION_CATEGORIES = 1;
    static final private int OPTION_CURRENCIES = 2;
    static final private int OPTION_DATE_TIME = 3;
    static final private int OPTION_TRANSFERS = 4;
    static final private int HEADER_APPEARANCE = 5;
    static final private int OPTION_THEMES = 6;
    static final private int HEADER_SYSTEM = 7;
    static final private int OPTION_DATABASE = 8;
    static final private int OPTION_PASSWORD = 9;
    static final private int OPTION_DROPBOX = 10;
    static final private int OPTION_NOTIFICATIONS = 11;
    static final private int HEADER_OTHERS = 12;
    static final private int OPTION_DEVELOPMENT = 13;
    static final private int OPTION_ABOUT_PRO = 14;
    static final private int OPTION_RATE_APP = 15;
    static final private int OPTION_ABOUT = 16;
    static final private int OPTION_HELP = 17;
    /**
     * Preferences key removed when cloud sync is switched off; the key string differs from the
     * constant name, so search for "ACCESS_KEY" when tracing other readers of it.
     */
    static final private String ACCESS_TOKEN = "ACCESS_KEY";
    /**
     * Backing list shared with AdapterSettings. onCreateView clears and refills it each time, so a
     * recreated view gets 18 rows rather than duplicates appended to the old ones.
     */
    private final List<ModelSettings>
            listModelSettings = new ArrayList<>();
    /**
     * Working copy of the reminder time that the arrow buttons edit; the wrap-around in their
     * listeners keeps it within 0 to 23, and minutes within 0 to 59. Only the Save button passes
     * it on.
     */
    private int notificationHours;
    private int notificationMinutes;
    /**
     * Switch state of the open notifications dialog; it is reloaded from preferences each time the
     * dialog opens, so a closed dialog's unsaved toggle does not carry over.
     */
    private boolean isNotificationEnabled;
    /**
     * Shared by updateSelector, authenticateWithBiometric and savePassword while the password
     * dialog is open; savePassword decides what to store from these two fields, not from the
     * widgets.
     */
    private boolean isPasswordEnabled;
    private boolean isPasswordBiometric;
    /**
     * Mirrors of the four transfer preference keys, reloaded each time the transfers dialog opens;
     * the fifth flag is reset to true on open and is never read from or written to preferences.
     */
    private boolean isTransfer01;
    private boolean isTransfer02;
    private boolean isTransfer03;
    private boolean isTransfer04;
    private boolean isTransfer05;
    /**
     * Assigned from the colour dialog each time it opens; markCurrentTheme reads these fields, so
     * it can only run after the findViewById assignments in optionChangeColors.
     */
    private ImageButton buttonGradientBlack,
            buttonGradientBlue,
            buttonGradientGreen,
            buttonGradientPink,
            buttonGradientPurple,
            buttonGradientRed,
            buttonGradientWhite,
            buttonGradientYellow,
            buttonSolidBlack,
            buttonSolidBlue,
            buttonSolidGreen,
            buttonSolidPink,
            buttonSolidPurple,
            buttonSolidRed,
            buttonSolidWhite,
            buttonSolidYellow;
    /**
     * Both this and activity hold the same object set in onAttach; activity is used where an
     * Activity method such as overridePendingTransition or getLayoutInflater is needed.
     */
    private Context context;
    private Activity activity;
    private AdapterSettings
            adapter;
    private Function func;
    private CustomDialog customDialog;
    private Theme theme;
    /**
     * Text of the string the user picked in the translation dialog; sendSuggestionTranslation
     * compares the edited text against it. It stays null until a string has been picked.
     */
    private String originalString;
    /**
     * Host activity cast to each listener in onAttach; commanderTheme receives the new theme key
     * and commanderIcon is told to refresh after password settings are saved.
     */
    private OnChangeThemeListener
            commanderTheme;
    private OnChangeIconListener
            commanderIcon;
    /**
     * Created in onResume, not onCreateView, so setTheme relies on the fragment having been
     * resumed at least once before a colour is picked.
     */
    private SetAnalytics
            analytics;
    /**
     * Taken from func in onCreateView; every option method reads and writes settings through this
     * one instance.
     */
    private SharedPreferences preferences;

    public FragmentSettings() { // Required empty public constructor
    }

    /**
     * Receives a theme key such as "solid_blue", the same string stored under the "color_app"
     * preference that markCurrentTheme reads.
     */
    public interface OnChangeThemeListener { void update(String mColorApp); }

    /**
     * Called by savePassword after settings have been written, so the host can redraw whatever
     * depends on the password state.
     */
    public interface OnChangeIconListener { void updateIcon(); }

    /**
     * The casts throw ClassCastException if the context is not an Activity or the activity lacks
     * either listener interface, so any host of this fragment must implement both.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (Activity) context;
        this.context = context;
        commanderTheme = (OnChangeThemeListener) activity;
        commanderIcon = (OnChangeIconListener) activity;
    }

    /**
     * Creates the helpers in dependency order: func first because preferences come from it, then
     * Theme bound to the freshly inflated view so its lookups find this layout's widgets.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        func = new Function(context);
        customDialog = new CustomDialog(context);
        theme = new Theme(context, view);
        preferences = func.getSharedPreferences();

        theme.setLayoutMain(R.id.layoutMain);

        /* SETTINGS */
        listModelSettings.clear();
        // The order of the calls from here down defines the positions matched in select: header 0,
        // rows 1 to 4, header 5, row 6, header 7, rows 8 to 11, header 12, rows 13 to 17.
        addHeader(R.string.settings_header_01);                                // Basic Settings
        addSetting(R.drawable.settings_categories, R.string.title_categories, R.string.settings_categories);
        addSetting(R.drawable.settings_currency_format, R.string.dialog_currency_format, R.string.settings_currencies);
        addSetting(R.drawable.settings_format_date, R.string.dialog_date_format, R.string.settings_date_time);
        addSetting(R.drawable.settings_transfers, R.string.dialog_transfers, R.string.settings_transfers);

        // Dialogs
        addHeader(R.string.settings_header_02);                                // Appearance
        addSetting(R.drawable.settings_change_colors, R.string.dialog_change_colors, R.string.settings_themes);

        // Go to ...
        addHeader(R.string.settings_header_03);                                // System
        addSetting(R.drawable.settings_database, R.string.dialog_database, R.string.settings_database);
        // Dialogs
        addSetting(R.drawable.settings_padlock, R.string.dialog_password, R.string.settings_password);
        // Row 10 is also gated in select: users without a PRO licence see the licence dialog
        // instead of the sync dialog.
        addSetting(R.drawable.settings_dropbox, R.string.database_dropbox, R.string.settings_dropbox);
        addSetting(R.drawable.settings_notifications, R.string.dialog_notifications, R.string.settings_notifications);

        addHeader(R.string.settings_header_04);                                // Others
        addSetting(R.drawable.settings_development, R.string.title_contact, R.string.settings_development);
        addSetting(R.drawable.settings_about_pro, R.string.title_about_pro, R.string.settings_pro_licence);
        addSetting(R.drawable.settings_rate_app, R.string.dialog_rate, R.string.settings_rate);
        addSetting(R.drawable.settings_about_app, R.string.dialog_about, R.string.settings_about);
        addSetting(R.drawable.settings_help, R.string.title_help, R.string.settings_help);

        // The adapter holds the same list instance, so setTheme's notifyDataSetChanged redraws
        // these rows with the new theme without rebuilding the list.
        adapter = new AdapterSettings(context, listModelSettings);
        ListView listView = theme.setListView(R.id.listSettings);
        listView.setAdapter(adapter);
        // The row position goes to select unchanged; header rows still receive clicks, and select
        // simply does nothing for their positions.
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            select(position);
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new tracker is built on every resume, replacing the previous one; setTheme uses
        // whichever instance is current.
        analytics = new SetAnalytics(context);
    }

    /**
     * Header rows carry only a title resource; the image and description slots get NONE (0) and
     * the final flag true marks the row as a header for the adapter.
     */
    private void addHeader(int string) {
        listModelSettings.add(new ModelSettings(NONE, string, NONE, true));
    }

    /**
     * Option rows carry an icon, a title and a description resource, with the header flag false.
     */
    private void addSetting(int image, int title, int description) {
        listModelSettings.add(new ModelSettings(image, title, description, false));
    }

    /**
     * Dispatches on the row position using the constants above; a position with no matching case,
     * or a header, falls through with no effect. The sync option additionally checks func.isPRO
     * and shows the licence dialog otherwise.
     */
    private void select(int option) {
        switch (option) {
            case HEADER_BASIC_SETTINGS:
            case HEADER_APPEARANCE:
            case HEADER_SYSTEM:
            case HEADER_OTHERS:
                break;

            case OPTION_CATEGORIES:
                optionEditCategories();
                break;

            case OPTION_CURRENCIES:
                optionCurrencyFormat();
                break;

            case OPTION_DATE_TIME:
                optionDateFormat();
                break;

            case OPTION_TRANSFERS:
                optionTransfers();
                break;

            case OPTION_THEMES:
                optionChangeColors();
                break;

            case OPTION_DATABASE:
                optionDatabase();
                break;

            case OPTION_PASSWORD:
                optionPassword();
                break;

            case OPTION_DROPBOX:
                if (func.isPRO()) {
                    optionDropbox();
                } else {
                    customDialog.dialogLicenseRequired();
                }
                break;

            case OPTION_NOTIFICATIONS:
                optionNotifications();
                break;

            case OPTION_DEVELOPMENT:
                optionDevelopment();
                break;

            case OPTION_ABOUT_PRO:
                optionAboutPRO();
                break;

            case OPTION_RATE_APP:
                optionRateApp();
                break;

            case OPTION_ABOUT:
                customDialog.dialogAbout();
                break;

            case OPTION_HELP:
                optionHelp();
                break;
        }
    }

    /**
     * Sets hide_tab_layout to false and fragment_categories_list to 1 before starting the category
     * editor. overridePendingTransition is called right after startActivity because it only
     * applies to the transition that was just started.
     */
    private void optionEditCategories() {
        preferences.edit().putBoolean("hide_tab_layout", false).apply();
        preferences.edit().putInt("fragment_categories_list", 1).apply();
        startActivity(new Intent(activity, ActivityEditCategories.class));
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    private void optionCurrencyFormat() {
        startActivity(new Intent(activity, ActivityCurrencyFormat.class));
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * Preselects radio buttons from the three stored values, with defaults when a key is unset.
     * Every change is saved the moment a radio is tapped, so Close only dismisses and there is no
     * way to undo.
     */
    private void optionDateFormat() {
        String dateFormat = preferences.getString("date_format", "dd/mm/yyyy");
        String timeFormat = preferences.getString("time_format", "12:00 pm");
        String weekStartDay = preferences.getString("week_start_day", "sunday");

        final Dialog dialog = customDialog.buildDialog(R.layout.dialog_date_format, true);

        // These CustomDialog setters take only a view id, so they act on the dialog held by
        // customDialog; they must come after buildDialog has created it.
        customDialog.setTitleDialog(R.id.titleDialog2);
        customDialog.setRadioButtonDialog(R.id.radioDate1);
        customDialog.setRadioButtonDialog(R.id.radioDate2);
        customDialog.setRadioButtonDialog(R.id.radioDate3);
        customDialog.setRadioButtonDialog(R.id.radioTime1);
        customDialog.setRadioButtonDialog(R.id.radioTime2);
        customDialog.setRadioButtonDialog(R.id.radioWeek1);
        customDialog.setRadioButtonDialog(R.id.radioWeek2);

        RadioGroup radioDate = (RadioGroup) dialog.findViewById(R.id.radioDate);
        RadioGroup radioTime = (RadioGroup) dialog.findViewById(R.id.radioTime);
        RadioGroup radioWeek = (RadioGroup) dialog.findViewById(R.id.radioWeek);

        Button buttonClose = customDialog.setButtonDialog(R.id.buttonClose);

        // Independent ifs rather than else-if, but the strings are distinct so at most one
        // matches. A stored value outside the three, for example "dd-mm-yyyy", leaves the group
        // with nothing checked.
        if (dateFormat.equals("dd/mm/yyyy")) {
            radioDate.check(R.id.radioDate1);
        }

        if (dateFormat.equals("mm/dd/yyyy")) {
            radioDate.check(R.id.radioDate2);
        }

        if (dateFormat.equals("yyyy/mm/dd")) {
            radioDate.check(R.id.radioDate3);
        }

        // An unrecognised stored time format leaves both time radios unchecked until the user
        // picks one.
        if (timeFormat.equals("12:00 pm")) {
            radioTime.check(R.id.radioTime1);
        } else if (timeFormat.equals("24:00 hrs")) {
            radioTime.check(R.id.radioTime2);
        }

        if (weekStartDay.equals("sunday")) {
            radioWeek.check(R.id.radioWeek1);
        }

        if (weekStartDay.equals("monday")) {
            radioWeek.check(R.id.radioWeek2);
        }

        // Listeners are attached only after the initial check() calls, because RadioGroup.check
        // notifies a registered listener and would otherwise rewrite the stored value on every
        // open.
        radioDate.setOnCheckedChangeListener((group, checkedId) -> {

            switch (checkedId) {
                case R.id.radioDate1:
                    preferences.edit().putString("date_format", "dd/mm/yyyy").apply();
                    break;
                case R.id.radioDate2:
                    preferences.edit().putString("date_format", "mm/dd/yyyy").apply();
                    break;
                case R.id.radioDate3:
                    preferences.edit().putString("date_format", "yyyy/mm/dd").apply();
                    break;
            }
        });

        // Same pattern as the date group: each tap writes the matching string at once.
        radioTime.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.radioTime1:
                    preferences.edit().putString("time_format", "12:00 pm").apply();
                    break;

                case R.id.radioTime2:
                    preferences.edit().putString("time_format", "24:00 hrs").apply();
                    break;
            }
        });

        // Writes "sunday" or "monday" immediately on each change.
        radioWeek.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.radioWeek1:
                    preferences.edit().putString("week_start_day", "sunday").apply();
                    break;

                case R.id.radioWeek2:
                    preferences.edit().putString("week_start_day", "monday").apply();
                    break;
            }
        });

        buttonClose.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Shows on/off switches for four transfer-related preferences, each defaulting to true when
     * unset. Every tap flips the field, redraws the switch and saves at once, so Close only
     * dismisses.
     */
    private void optionTransfers() {

        final Dialog dialog = customDialog.buildDialog(R.layout.dialog_transfers_config, true);

        customDialog.setTextDialog(R.id.textInfo);
        customDialog.setTextDialog(R.id.text1);
        customDialog.setTextDialog(R.id.text2);
        customDialog.setTextDialog(R.id.text3);
        customDialog.setTextDialog(R.id.text4);
        customDialog.setTextDialog(R.id.text5);

        ImageView imageSwitchTransfer01 = (ImageView) dialog.findViewById(R.id.imageSwitchTransfer01);
        ImageView imageSwitchTransfer02 = (ImageView) dialog.findViewById(R.id.imageSwitchTransfer02);
        ImageView imageSwitchTransfer03 = (ImageView) dialog.findViewById(R.id.imageSwitchTransfer03);
        ImageView imageSwitchTransfer04 = (ImageView) dialog.findViewById(R.id.imageSwitchTransfer04);
        ImageView imageSwitchTransfer05 = (ImageView) dialog.findViewById(R.id.imageSwitchTransfer05);
        // The fifth row is hidden here, so its switch is never visible even though a listener is
        // attached to it below.
        RelativeLayout layoutTransfer05 = (RelativeLayout) dialog.findViewById(R.id.layoutTransfer05);
        layoutTransfer05.setVisibility(View.GONE);

        isTransfer01 = preferences.getBoolean("transfers_reports_by_date", true);
        isTransfer02 = preferences.getBoolean("transfers_reports_by_category", true);
        isTransfer03 = preferences.getBoolean("transfers_summaries", true);
        isTransfer04 = preferences.getBoolean("transfers_budgets", true);
        isTransfer05 = true;

        // Draws the starting images from the values just loaded; without this every switch would
        // show the layout's default image regardless of the stored setting.
        setSwitch(imageSwitchTransfer01, isTransfer01);
        setSwitch(imageSwitchTransfer02, isTransfer02);
        setSwitch(imageSwitchTransfer03, isTransfer03);
        setSwitch(imageSwitchTransfer04, isTransfer04);
        setSwitch(imageSwitchTransfer05, isTransfer05);

        // Flip first, then redraw and persist, so the image and the stored value both reflect the
        // new state. Example: a stored true becomes false, shows the off image and writes false.
        imageSwitchTransfer01.setOnClickListener(v -> {
            isTransfer01 = !isTransfer01;
            setSwitch(imageSwitchTransfer01, isTransfer01);
            preferences.edit().putBoolean("transfers_reports_by_date", isTransfer01).apply();
        });

        imageSwitchTransfer02.setOnClickListener(v -> {
            isTransfer02 = !isTransfer02;
            setSwitch(imageSwitchTransfer02, isTransfer02);
            preferences.edit().putBoolean("transfers_reports_by_category", isTransfer02).apply();
        });

        imageSwitchTransfer03.setOnClickListener(v -> {
            isTransfer03 = !isTransfer03;
            setSwitch(imageSwitchTransfer03, isTransfer03);
            preferences.edit().putBoolean("transfers_summaries", isTransfer03).apply();
        });

        imageSwitchTransfer04.setOnClickListener(v -> {
            isTransfer04 = !isTransfer04;
            setSwitch(imageSwitchTransfer04, isTransfer04);
            preferences.edit().putBoolean("transfers_budgets", isTransfer04).apply();
        });

        imageSwitchTransfer05.setOnClickListener(v -> {
            isTransfer05 = !isTransfer05;
            setSwitch(imageSwitchTransfer05, isTransfer05);
        });

        Button buttonClose = customDialog.setButtonDialog(R.id.buttonClose);
        buttonClose.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Chooses the small on or off switch image from the flag; used by both the transfers and
     * password dialogs.
     */
    private void setSwitch(ImageView imageView, boolean option) {
        if (option) {
            imageView.setImageResource(R.drawable.switch_on_small);
        } else {
            imageView.setImageResource(R.drawable.switch_off_small);
        }
    }

    private void optionDatabase() {
        startActivity(new Intent(context, ActivityDatabase.class));
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    private void optionAboutPRO() {
        startActivity(new Intent(context, ActivityProLicense.class));
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * Loads the stored password state into fields and fills both password boxes with the stored
     * password, so saving without edits passes the equality check in savePassword.
     */
    private void optionPassword() {
        isPasswordEnabled = preferences.getBoolean("password_enabled", false);
        isPasswordBiometric = preferences.getBoolean("password_biometric", false);
        String password = preferences.getString("password", "");
        String passwordEmail = preferences.getString("password_email", "");

        final Dialog dialog = customDialog.buildDialog(R.layout.dialog_password, true);
        customDialog.setTextDialog(R.id.text1);
        customDialog.setTextDialog(R.id.text2);
        customDialog.setTextDialog(R.id.text3);
        customDialog.setTextDialog(R.id.text4);
        customDialog.setTextDialog(R.id.text5);

        // The selector strip gets a fixed dark background before the theme styles its two labels.
        LinearLayout selectorLayout = dialog.findViewById(R.id.layoutSelector);
        selectorLayout.setBackgroundResource(R.color.grey_800);

        final TextView selectorEnabled = theme.setSelector(dialog, R.id.textEnabled);
        final TextView selectorDisabled = theme.setSelector(dialog, R.id.textDisabled);

        final EditText editPassword1 = (EditText) dialog.findViewById(R.id.editPassword1);
        final EditText editPassword2 = (EditText) dialog.findViewById(R.id.editPassword2);
        final EditText editPasswordEmail = (EditText) dialog.findViewById(R.id.editEmail);
        final ImageView imageBiometric = (ImageView) dialog.findViewById(R.id.imageBiometric);

        Button buttonSave = customDialog.setButtonDialog(R.id.buttonSave);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        editPassword1.setText(password);
        editPassword2.setText(password);
        editPasswordEmail.setText(passwordEmail);
        setSwitch(imageBiometric, isPasswordBiometric);

        // Applied once with the stored flag. If protection is stored as disabled, this clears the
        // two password boxes just filled and switches biometric off, so the dialog opens blank.
        updateSelector(isPasswordEnabled, selectorEnabled, selectorDisabled, editPassword1, editPassword2, editPasswordEmail, imageBiometric);

        // The biometric row is hidden on devices below API level 23.
        if (Build.VERSION.SDK_INT < 23) {
            dialog.findViewById(R.id.layoutBiometric).setVisibility(View.GONE);
        }

        // The two selector labels only change the in-memory flag and the widget states; nothing is
        // stored until Save.
        selectorEnabled.setOnClickListener(v -> updateSelector(true, selectorEnabled, selectorDisabled, editPassword1, editPassword2, editPasswordEmail, imageBiometric));

        selectorDisabled.setOnClickListener(v -> updateSelector(false, selectorEnabled, selectorDisabled, editPassword1, editPassword2, editPasswordEmail, imageBiometric));

        // The flag is flipped first and authenticateWithBiometric then validates it, reverting it
        // to false when it cannot be honoured and redrawing the switch either way.
        imageBiometric.setOnClickListener(v -> {
            isPasswordBiometric = !isPasswordBiometric;
            authenticateWithBiometric(imageBiometric, editPassword1, editPassword2);
        });

        buttonSave.setOnClickListener(v ->
                savePassword(dialog, editPassword1, editPassword2, editPasswordEmail));
        buttonCancel.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Validation runs in order: an empty password or one containing a space shows attention_08 and
     * returns; a mismatch with the second box shows attention_09 and leaves the dialog open. A
     * valid password writes all four keys in one editor. Example: "abc d" gives blank 3 and is
     * rejected. When disabled, every key is reset.
     */
    private void savePassword(Dialog dialog, EditText editPassword1, EditText editPassword2, EditText editPasswordEmail) {

        String password = editPassword1.getText().toString();
        // indexOf returns the position of the first space, or -1 when there is none, which is the
        // only value treated as acceptable.
        int blank = password.indexOf(" ");

        if (isPasswordEnabled) {
            if (password.equals("")) {
                customDialog.createDialog(R.string.message_attention_08, "", R.layout.dialog_attention);
                return;
            } else if (blank > -1) {
                customDialog.createDialog(R.string.message_attention_08, "", R.layout.dialog_attention);
                return;
            } else if (!password.equals(editPassword2.getText().toString())) {
                customDialog.createDialog(R.string.message_attention_09, "", R.layout.dialog_attention);
            } else {

                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("password_enabled", true);
                editor.putBoolean("password_biometric", isPasswordBiometric);
                editor.putString("password", password);
                editor.putString("password_email", editPasswordEmail.getText().toString());
                editor.apply();

                // Chooses the confirmation message: the biometric one replaces the plain one when
                // fingerprint unlock was left on.
                int message = R.string.message_information_03;
                if (isPasswordBiometric) {
                    message = R.string.biometric_message_02;
                }
                customDialog.createDialog(message, "", R.layout.dialog_information);
                dialog.dismiss();
            }
        } else {
            // Disabling also clears the stored password and recovery email, not just the flags, so
            // re-enabling later needs a new password.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("password_enabled", false);
            editor.putBoolean("password_biometric", false);
            editor.putString("password", "");
            editor.putString("password_email", "");
            editor.apply();
            dialog.dismiss();
        }
        // Reached after the mismatch message, after a successful save and after disabling; only
        // the two early returns skip it.
        commanderIcon.updateIcon();
    }

    /**
     * Enabling unlocks the three text boxes, highlights the first label and focuses the first
     * password box. Disabling locks them, moves the highlight, clears both password boxes (the
     * email box keeps its text) and turns biometric off in both field and image.
     */
    private void updateSelector(boolean enable, TextView selectorEnabled, TextView selectorDisabled, EditText editPassword1, EditText editPassword2, EditText editPasswordEmail, ImageView imageBiometric) {

        editPassword1.setEnabled(enable);
        editPassword2.setEnabled(enable);
        editPasswordEmail.setEnabled(enable);
        isPasswordEnabled = enable;

        if (enable) {
            selectorEnabled.setBackgroundResource(R.drawable.button_gradient_blue);
            selectorDisabled.setBackgroundResource(0);
            editPassword1.requestFocus();
        } else {
            selectorEnabled.setBackgroundResource(0);
            selectorDisabled.setBackgroundResource(R.drawable.button_gradient_blue);
            editPassword1.setText("");
            editPassword2.setText("");

            setSwitch(imageBiometric, false);
            isPasswordBiometric = false;
        }
    }

    /**
     * Turning biometric on requires both password boxes to be non-empty; otherwise it toasts and
     * reverts. With passwords present, BiometricManager decides, and each error result toasts its
     * own message and reverts. Turning it off skips both branches and only redraws the switch.
     */
    private void authenticateWithBiometric(ImageView imageBiometric, EditText editPassword1, EditText editPassword2) {
        if (isPasswordBiometric && (editPassword1.getText().toString().isEmpty() || editPassword2.getText().toString().isEmpty())) {
            func.toast(R.string.biometric_message_01);
            isPasswordBiometric = false;

        } else if (isPasswordBiometric) {

            BiometricManager biometricManager = BiometricManager.from(context);
            switch (biometricManager.canAuthenticate()) {
                case BiometricManager.BIOMETRIC_SUCCESS:
                    isPasswordBiometric = true;
                    break;

                case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                    func.toast(R.string.biometric_error_01);
                    isPasswordBiometric = false;
                    break;

                case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                    func.toast(R.string.biometric_error_02);
                    isPasswordBiometric = false;
                    break;

                case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                    func.toast(R.string.biometric_error_03);
                    isPasswordBiometric = false;
                    break;
            }
        }
        setSwitch(imageBiometric, isPasswordBiometric);
    }

    /**
     * The integer preference "dropbox" equal to 1 preselects Enabled; any other value, including
     * the default 0, preselects Disabled.
     */
    private void optionDropbox() {

        final Dialog dialog = customDialog.buildDialog(R.layout.dialog_dropbox, true);

        customDialog.setTitleDialog(R.id.titleDialog);
        customDialog.setTextDialog(R.id.textDropbox);
        customDialog.setRadioButtonDialog(R.id.radioEnabled);
        customDialog.setRadioButtonDialog(R.id.radioDisabled);

        RadioGroup radioDropBox = (RadioGroup) dialog.findViewById(R.id.radioDropbox);
        Button buttonClose = customDialog.setButtonDialog(R.id.buttonClose);

        if (preferences.getInt("dropbox", 0) == 1) {
            radioDropBox.check(R.id.radioEnabled);
        } else {
            radioDropBox.check(R.id.radioDisabled);
        }

        // Attached after the initial check so preselection does not write. Disabling resets the
        // flag and removes the stored access key. Enabling writes three values, starts
        // ActivityDropboxLogin and closes the dialog; apply() updates the in-memory preferences at
        // once, so the values are readable when that activity starts.
        radioDropBox.setOnCheckedChangeListener((group, checkedId) -> {

            switch (checkedId) {
                case R.id.radioDisabled:
                    preferences.edit().putInt("dropbox", 0).apply();
                    preferences.edit().remove(ACCESS_TOKEN).apply();
                    break;

                case R.id.radioEnabled:
                    preferences.edit().putInt("dropbox", 1).apply();
                    preferences.edit().putInt("dropbox_action", 2).apply();
                    preferences.edit().putBoolean("dropbox_show_message", true).apply();
                    activity.startActivity(new Intent(activity, ActivityDropboxLogin.class));
                    dialog.dismiss();
                    break;
            }
        });

        buttonClose.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Reminders default to enabled at 20:30 when nothing is stored. The switch and arrows only
     * change fields; Save hands them to AlarmNotification and Close discards them.
     */
    private void optionNotifications() {
        isNotificationEnabled = preferences.getBoolean("notifications_enabled", true);

        notificationHours = preferences.getInt("notification_hours", 20);
        notificationMinutes = preferences.getInt("notification_minutes", 30);

        final Dialog dialog = customDialog.buildDialog(R.layout.dialog_notifications, true);

        RelativeLayout layoutTitle = (RelativeLayout) dialog.findViewById(R.id.layoutTitle);
        LinearLayout layoutHours = (LinearLayout) dialog.findViewById(R.id.layoutHours);
        LinearLayout layoutMinutes = (LinearLayout) dialog.findViewById(R.id.layoutMinutes);
        // Title and time rows take their backgrounds from the current theme, so the dialog matches
        // the chosen colour scheme.
        layoutTitle.setBackgroundResource(theme.getBackgroundColor());
        layoutHours.setBackgroundResource(theme.getRowBackgroundResource());
        layoutMinutes.setBackgroundResource(theme.getRowBackgroundResource());

        final ImageView imageSwitch = (ImageView) dialog.findViewById(R.id.imageSwitch);
        ImageView imageArrowUpHours = customDialog.setImageDialog(R.id.imageHoursUp);
        ImageView imageArrowDownHours = customDialog.setImageDialog(R.id.imageHoursDown);
        ImageView imageArrowUpMinutes = customDialog.setImageDialog(R.id.imageMinutesUp);
        ImageView imageArrowDownMinutes = customDialog.setImageDialog(R.id.imageMinutesDown);
        customDialog.setTextDialog(R.id.textPoints);
        customDialog.setTextDialog(R.id.textHrs);
        final TextView textHours = customDialog.setTextDialog(R.id.textHours);
        final TextView textMinutes = customDialog.setTextDialog(R.id.textMinutes);
        Button save = customDialog.setButtonDialog(R.id.buttonSave);
        Button close = customDialog.setButtonDialog(R.id.buttonClose);

        // Black digits mean reminders are on and grey means off; the same two colours are reused
        // by the switch listener below.
        int colorEnabled = theme.getColor(R.color.black);
        int colorDisabled = theme.getColor(R.color.grey_500);

        if (isNotificationEnabled) {
            imageSwitch.setImageResource(R.drawable.switch_on_small);
            textHours.setTextColor(colorEnabled);
            textMinutes.setTextColor(colorEnabled);

        } else {
            imageSwitch.setImageResource(R.drawable.switch_off_small);
            textHours.setTextColor(colorDisabled);
            textMinutes.setTextColor(colorDisabled);
        }
        textHours.setText(func.doubleDigit(notificationHours));
        textMinutes.setText(func.doubleDigit(notificationMinutes));

        // Toggling only changes the field, the switch image and the digit colour; the stored
        // setting is untouched until Save.
        imageSwitch.setOnClickListener(v -> {
            isNotificationEnabled = !isNotificationEnabled;
            if (isNotificationEnabled) {
                imageSwitch.setImageResource(R.drawable.switch_on_small);
                textHours.setTextColor(colorEnabled);
                textMinutes.setTextColor(colorEnabled);

            } else {
                imageSwitch.setImageResource(R.drawable.switch_off_small);
                textHours.setTextColor(colorDisabled);
                textMinutes.setTextColor(colorDisabled);
            }
        });

        // Wraps 23 up to 0. The >= test also sends an out-of-range stored value, for example 30,
        // back to 0 rather than counting upward.
        imageArrowUpHours.setOnClickListener(v -> {
            if (notificationHours >= 23) {
                notificationHours = 0;
            } else {
                notificationHours++;
            }
            textHours.setText(func.doubleDigit(notificationHours));
        });

        // Wraps 0 down to 23; the <= test also maps a negative stored value to 23.
        imageArrowDownHours.setOnClickListener(v -> {
            if (notificationHours <= 0) {
                notificationHours = 23;
            } else {
                notificationHours--;
            }
            textHours.setText(func.doubleDigit(notificationHours));
        });

        // Wraps 59 up to 0; any larger stored value also resets to 0.
        imageArrowUpMinutes.setOnClickListener(v -> {
            if (notificationMinutes >= 59) {
                notificationMinutes = 0;
            } else {
                notificationMinutes++;
            }
            textMinutes.setText(func.doubleDigit(notificationMinutes));
        });

        // Wraps 0 down to 59, and any negative value to 59.
        imageArrowDownMinutes.setOnClickListener(v -> {
            if (notificationMinutes <= 0) {
                notificationMinutes = 59;
            } else {
                notificationMinutes--;
            }
            textMinutes.setText(func.doubleDigit(notificationMinutes));
        });

        // When enabled, the alarm is scheduled for the chosen time. When disabled,
        // "notifications_enabled" is written false and the alarm is cancelled. In both cases save
        // then receives the time and the flag, so the chosen time is kept even when reminders are
        // off.
        save.setOnClickListener(v -> {
            AlarmNotification alarmNotification = new AlarmNotification(context, true);
            if (isNotificationEnabled) {
                alarmNotification.set(notificationHours, notificationMinutes);
            } else {
                preferences.edit().putBoolean("notifications_enabled", false).apply();
                alarmNotification.cancel();
            }
            alarmNotification.save(notificationHours, notificationMinutes, isNotificationEnabled);
            dialog.dismiss();
        });

        close.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * In tablet landscape the contact screen is inflated into a dialog; on other layouts
     * ActivityDevelopment is started instead.
     */
    private void optionDevelopment() {

        if (func.isTabletLandscape()) {

            final Dialog dialog = customDialog.buildDialog(R.layout.dialog_for_tablet, false);

            TextView titleDialog = customDialog.setTitleDialog(R.id.titleDialog);

            // inflate with a non-null root attaches the layout to frameContainer and returns that
            // root, so view is the container and lookups through it still find the inflated
            // children.
            ViewGroup frameContainer = dialog.findViewById(R.id.frameContainer);
            LayoutInflater inflater = activity.getLayoutInflater();
            View view = inflater.inflate(R.layout.fragment_development, frameContainer);
            // A separate Theme bound to the inflated view, so its setters style the dialog's
            // content rather than the fragment's own layout.
            Theme tmp_theme = new Theme(context, view);
            tmp_theme.setTextView(R.id.text1);
            tmp_theme.setTextView(R.id.text2);
            tmp_theme.setTextView(R.id.text3);
            Button buttonFAQ = tmp_theme.setButton(R.id.buttonFAQ);
            Button buttonSuggestions = tmp_theme.setButton(R.id.buttonSuggestions);
            Button buttonTranslations = tmp_theme.setButton(R.id.buttonTranslations);

            titleDialog.setText(R.string.title_contact);

            tmp_theme.setHeaderText(R.id.textContributions);
            ListView listContributions = tmp_theme.setListView(R.id.listContributions);
            AdapterContribution adapter = new AdapterContribution(context, getListContributions());

            listContributions.setAdapter(adapter);

            // FAQ opens directly; Suggestions goes through a confirmation dialog first;
            // Translations opens the string-picker dialog.
            buttonFAQ.setOnClickListener(v -> openFaqPage(v));

            buttonSuggestions.setOnClickListener(v -> showReadFaqDialog(v));

            buttonTranslations.setOnClickListener(v -> showTranslationsDialog(v));

            // The OK button belongs to the dialog_for_tablet frame, not the inflated content, so
            // it is looked up through customDialog.
            customDialog.setButtonDialog(R.id.buttonOk).setOnClickListener(v -> dialog.dismiss());

        } else {
            startActivity(new Intent(context, ActivityDevelopment.class));
            activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
    }

    /**
     * Builds the rows shown in the contributions list, one per string resource; the order of these
     * adds is the order shown.
     */
    private List<ModelContribution> getListContributions() {

        List<ModelContribution> mList = new ArrayList<>();

        mList.add(new ModelContribution(func.getstr(R.string.development_collaborator)));
        mList.add(new ModelContribution(func.getstr(R.string.development_translation_01)));
        mList.add(new ModelContribution(func.getstr(R.string.development_translation_02)));
        mList.add(new ModelContribution(func.getstr(R.string.development_translation_03)));
        mList.add(new ModelContribution(func.getstr(R.string.development_translation_04)));
        mList.add(new ModelContribution(func.getstr(R.string.development_translation_05)));
        mList.add(new ModelContribution(func.getstr(R.string.development_translation_06)));
        mList.add(new ModelContribution(func.getstr(R.string.development_translation_07)));

        mList.add(new ModelContribution(func.getstr(R.string.development_translation_08)));

        return mList;
    }

    private void showReadFaqDialog(View view) {
        dialogReadFAQ();
    }

    private void showTranslationsDialog(View view) {
        dialogTranslations();
    }

    /**
     * The user picks an app string from a list, edits the prefilled text, then sends it by email;
     * Cancel closes without sending.
     */
    private void dialogTranslations() {

        final Dialog dialog1 = customDialog.buildDialog(R.layout.dialog_translate, true);

        customDialog.setTextDialog(R.id.text1);
        customDialog.setTextDialog(R.id.text2);

        final Button buttonString = customDialog.setSpinnerDialog(R.id.buttonString);
        final EditText editTextString = (EditText) dialog1.findViewById(R.id.editString);
        final Button send = customDialog.setButtonDialog(R.id.buttonSend);
        final Button cancel = customDialog.setButtonDialog(R.id.buttonCancel);

        // The spinner-style button opens the list of app strings, and a pick fills editTextString
        // and originalString.
        buttonString.setOnClickListener(v -> showStringsList(editTextString, v));

        send.setOnClickListener(v -> sendTranslationClick(editTextString, dialog1, v));

        cancel.setOnClickListener(v -> dialog1.dismiss());
    }

    private void showStringsList(EditText editTextString, View v) {
        getListStrings(editTextString);
    }

    /**
     * func.getListStrings returns a raw List; ArrayAdapter shows each element's toString, and
     * onStringSelected casts the picked one to String, so every element must be a String.
     */
    private void getListStrings(EditText editTextString) {

        final Dialog dialog2 = customDialog.buildDialog(R.layout.dialog_listview, true);

        final List listStrings = func.getListStrings();

        ListView listView = customDialog.setListViewDialog(R.id.listView);
        listView.setAdapter(new ArrayAdapter(dialog2.getContext(), android.R.layout.simple_list_item_1, listStrings));
        listView.setOnItemClickListener((parent, view, position, id) ->
                onStringSelected(listStrings, editTextString, dialog2, parent, view, position, id));
    }

    /**
     * Stores the picked text as the baseline for the unchanged check and prefills the edit box
     * before closing the list.
     */
    private void onStringSelected(List listStrings, EditText editTextString, Dialog dialog2, AdapterView parent, View view, int position, long id) {
        originalString = (String) listStrings.get(position);
        editTextString.setText(originalString);
        dialog2.dismiss();
    }

    private void sendTranslationClick(EditText editTextString, Dialog dialog1, View v) {
        sendSuggestionTranslation(editTextString, dialog1);
    }

    /**
     * OK leads to the suggestion email dialog and Cancel opens the FAQ instead; each path
     * dismisses this dialog before continuing.
     */
    private void dialogReadFAQ() {

        final Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);

        TextView textBody = customDialog.setTextDialog(R.id.textBody);
        final Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        final Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        textBody.setText(R.string.message_question_14);

        buttonOk.setOnClickListener(v -> openSuggestionsFromFaq(dialog, v));

        buttonCancel.setOnClickListener(v -> openFaqFromDialog(dialog, v));
    }

    private void openSuggestionsFromFaq(Dialog dialog, View v) {
        dialog.dismiss();
        dialogSuggestions();
    }

    private void openFaqFromDialog(Dialog dialog, View v) {
        dialog.dismiss();
        func.openFAQ();
    }

    /**
     * The recipient box shows the support address and is locked, and the subject row is hidden
     * because the subject is set in sendSuggestion.
     */
    private void dialogSuggestions() {

        final Dialog dialog = customDialog.buildDialog(R.layout.dialog_send_gmail, true);

        customDialog.setTextDialog(R.id.textSendTo);
        View layoutSubject = dialog.findViewById(R.id.layoutSubject);
        layoutSubject.setVisibility(View.GONE);
        EditText editTextSendTo = ((EditText) dialog.findViewById(R.id.editSendTo));
        editTextSendTo.setText(R.string.support_email);
        editTextSendTo.setEnabled(false);
        final EditText editMessage = (EditText) dialog.findViewById(R.id.editBody);
        final Button send = customDialog.setButtonDialog(R.id.buttonSend);
        Button cancel = customDialog.setButtonDialog(R.id.buttonCancel);

        // Send starts disabled; the watcher from func.getWatcher is given both the message box and
        // the send button.
        send.setEnabled(false);
        editMessage.addTextChangedListener(func.getWatcher(editMessage, send));

        send.setOnClickListener(v -> sendSuggestionClick(editMessage, dialog, v));

        cancel.setOnClickListener(v -> dialog.dismiss());
    }

    private void openFaqPage(View view) {
        func.openFAQ();
    }

    private void sendSuggestionClick(EditText editMessage, Dialog dialog, View v) {
        sendSuggestion(editMessage, dialog);
    }

    /**
     * Plays the star animations and offers to open the app's store page.
     */
    private void optionRateApp() {

        Dialog dialog = customDialog.buildDialog(R.layout.dialog_rate_app, true);

        customDialog.setTextDialog(R.id.text1);
        customDialog.setTextDialog(R.id.text2);

        // Each star gets its own animation resource, so the five can be timed independently.
        startAnimation(
                dialog.findViewById(R.id.imageStar01),
                dialog.findViewById(R.id.imageStar02),
                dialog.findViewById(R.id.imageStar03),
                dialog.findViewById(R.id.imageStar04),
                dialog.findViewById(R.id.imageStar05));

        final Button ok = customDialog.setButtonDialog(R.id.buttonOk);
        Button cancel = customDialog.setButtonDialog(R.id.buttonCancel);

        ok.setOnClickListener(v -> openPlayStoreRating(dialog, v));

        cancel.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Tries the market: scheme first; if no installed app handles it, ActivityNotFoundException
     * triggers the web address instead. Both append func.getPackageApp() to their prefix.
     */
    private void openPlayStoreRating(Dialog dialog, View v) {

        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + func.getPackageApp())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/" + func.getPackageApp())));
        }
        dialog.dismiss();
    }

    /**
     * Loads five separate Animation objects, one per star, rather than sharing one instance across
     * the views.
     */
    private void startAnimation(ImageView imageStar01, ImageView imageStar02, ImageView imageStar03, ImageView imageStar04, ImageView imageStar05) {
        Animation animation01 = AnimationUtils.loadAnimation(context, R.anim.start_animation_01);
        Animation animation02 = AnimationUtils.loadAnimation(context, R.anim.start_animation_02);
        Animation animation03 = AnimationUtils.loadAnimation(context, R.anim.start_animation_03);
        Animation animation04 = AnimationUtils.loadAnimation(context, R.anim.start_animation_04);
        Animation animation05 = AnimationUtils.loadAnimation(context, R.anim.start_animation_05);

        imageStar01.startAnimation(animation01);
        imageStar02.startAnimation(animation02);
        imageStar03.startAnimation(animation03);
        imageStar04.startAnimation(animation04);
        imageStar05.startAnimation(animation05);
    }

    /**
     * Rejects an empty box with attention_36 and unchanged text with attention_15. Otherwise the
     * body is the language name, then the original and the new text in quotes joined by an arrow.
     * Example: picking "Save" and typing "Guardar" gives the language line, then 'Save', ->,
     * 'Guardar' on separate lines. The message/rfc822 type limits the chooser to email apps.
     */
    private void sendSuggestionTranslation(EditText editTextString, Dialog dialog) {

        if (editTextString.getText().toString().isEmpty()) {
            customDialog.createDialog(R.string.message_attention_36, "", R.layout.dialog_attention);
        } else if (editTextString.getText().toString().equals(originalString)) {
            customDialog.createDialog(R.string.message_attention_15, "", R.layout.dialog_attention);
        } else {
            String message = func.getstr(R.string.language) + "\n'" + originalString + "' \n->\n'" + editTextString.getText().toString() + "'";

            final Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{func.getstr(R.string.support_email)});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, func.getAppNameAndVersion() + " translation suggestion");
            emailIntent.putExtra(Intent.EXTRA_TEXT, message);
            emailIntent.setType("message/rfc822");
            startActivity(Intent.createChooser(emailIntent, func.getstr(R.string.app_name)));
            dialog.dismiss();
        }
    }

    /**
     * Appends device details after a blank line so the report carries them without the user typing
     * them; the subject is the app name and version.
     */
    private void sendSuggestion(EditText editMessage, Dialog dialog) {

        String deviceInformation = func.getDeviceInfo();
        String message = editMessage.getText().toString() + "\n \n" + deviceInformation;

        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{func.getstr(R.string.support_email)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, func.getAppNameAndVersion());
        emailIntent.putExtra(Intent.EXTRA_TEXT, message);
        emailIntent.setType("message/rfc822");

        startActivity(Intent.createChooser(emailIntent, func.getstr(R.string.app_name)));
        dialog.dismiss();
    }

    /**
     * Binds all sixteen colour buttons, marks the current theme and wires each button to its theme
     * key. Without a PRO licence only gradient black, solid black and solid white stay usable.
     */
    private void optionChangeColors() {
        final Dialog dialog = customDialog.buildDialog(R.layout.dialog_change_colors, true);

        buttonGradientBlack = (ImageButton) dialog.findViewById(R.id.buttonGradientBlack);
        buttonGradientBlue = (ImageButton) dialog.findViewById(R.id.buttonGradientBlue);
        buttonGradientGreen = (ImageButton) dialog.findViewById(R.id.buttonGradientGreen);
        buttonGradientPink = (ImageButton) dialog.findViewById(R.id.buttonGradientPink);
        buttonGradientPurple = (ImageButton) dialog.findViewById(R.id.buttonGradientPurple);
        buttonGradientRed = (ImageButton) dialog.findViewById(R.id.buttonGradientRed);
        buttonGradientWhite = (ImageButton) dialog.findViewById(R.id.buttonGradientWhite);
        buttonGradientYellow = (ImageButton) dialog.findViewById(R.id.buttonGradientYellow);
        buttonSolidBlack = (ImageButton) dialog.findViewById(R.id.buttonSolidBlack);
        buttonSolidBlue = (ImageButton) dialog.findViewById(R.id.buttonSolidBlue);
        buttonSolidGreen = (ImageButton) dialog.findViewById(R.id.buttonSolidGreen);
        buttonSolidPink = (ImageButton) dialog.findViewById(R.id.buttonSolidPink);
        buttonSolidPurple = (ImageButton) dialog.findViewById(R.id.buttonSolidPurple);
        buttonSolidRed = (ImageButton) dialog.findViewById(R.id.buttonSolidRed);
        buttonSolidWhite = (ImageButton) dialog.findViewById(R.id.buttonSolidWhite);
        buttonSolidYellow = (ImageButton) dialog.findViewById(R.id.buttonSolidYellow);
        Button buttonClose = customDialog.setButtonDialog(R.id.buttonClose);

        buttonClose.setOnClickListener(v -> dialog.dismiss());

        markCurrentTheme();

        buttonGradientBlack.setOnClickListener(v -> selectGradientBlackTheme(dialog, v));
        buttonGradientBlue.setOnClickListener(v -> selectGradientBlueTheme(dialog, v));
        buttonGradientGreen.setOnClickListener(v -> selectGradientGreenTheme(dialog, v));
        buttonGradientPink.setOnClickListener(v -> selectGradientPinkTheme(dialog, v));
        buttonGradientPurple.setOnClickListener(v -> selectGradientPurpleTheme(dialog, v));
        buttonGradientRed.setOnClickListener(v -> selectGradientRedTheme(dialog, v));
        buttonGradientWhite.setOnClickListener(v -> selectGradientWhiteTheme(dialog, v));
        buttonGradientYellow.setOnClickListener(v -> selectGradientYellowTheme(dialog, v));

        buttonSolidBlack.setOnClickListener(v -> selectSolidBlackTheme(dialog, v));
        buttonSolidBlue.setOnClickListener(v -> selectSolidBlueTheme(dialog, v));
        buttonSolidGreen.setOnClickListener(v -> selectSolidGreenTheme(dialog, v));
        buttonSolidPink.setOnClickListener(v -> selectSolidPinkTheme(dialog, v));
        buttonSolidPurple.setOnClickListener(v -> selectSolidPurpleTheme(dialog, v));
        buttonSolidRed.setOnClickListener(v -> selectSolidRedTheme(dialog, v));
        buttonSolidWhite.setOnClickListener(v -> selectSolidWhiteTheme(dialog, v));
        buttonSolidYellow.setOnClickListener(v -> selectSolidYellowTheme(dialog, v));

        // Must run after the listeners are set, because setOnClickListener makes a view clickable
        // again. Locking also replaces the image, overwriting any check mark markCurrentTheme drew
        // on a locked button.
        if (!func.isPRO()) {
            disableButton(buttonGradientBlue);
            disableButton(buttonGradientGreen);
            disableButton(buttonGradientPink);
            disableButton(buttonGradientPurple);
            disableButton(buttonGradientRed);
            disableButton(buttonGradientWhite);
            disableButton(buttonGradientYellow);
            disableButton(buttonSolidBlue);
            disableButton(buttonSolidGreen);
            disableButton(buttonSolidPink);
            disableButton(buttonSolidPurple);
            disableButton(buttonSolidRed);
            disableButton(buttonSolidYellow);
        }
    }

    /**
     * Shows the lock image in place of any check mark and stops clicks; the listener stays
     * attached but no longer fires.
     */
    private void disableButton(ImageButton button) {
        button.setImageResource(R.drawable.white_password);
        button.setClickable(false);
    }

    /**
     * Each select method passes one theme key to setTheme and closes the dialog; the keys must
     * match those compared in markCurrentTheme, or the new choice will not show a check mark next
     * time.
     */
    private void selectGradientBlackTheme(Dialog dialog, View v) {
        setTheme("gradient_black");
        dialog.dismiss();
    }

    private void selectGradientBlueTheme(Dialog dialog, View v) {
        setTheme("gradient_blue");
        dialog.dismiss();
    }

    private void selectGradientGreenTheme(Dialog dialog, View v) {
        setTheme("gradient_green");
        dialog.dismiss();
    }

    private void selectGradientPinkTheme(Dialog dialog, View v) {
        setTheme("gradient_pink");
        dialog.dismiss();
    }

    private void selectGradientPurpleTheme(Dialog dialog, View v) {
        setTheme("gradient_purple");
        dialog.dismiss();
    }

    private void selectGradientRedTheme(Dialog dialog, View v) {
        setTheme("gradient_red");
        dialog.dismiss();
    }

    private void selectGradientWhiteTheme(Dialog dialog, View v) {
        setTheme("gradient_white");
        dialog.dismiss();
    }

    private void selectGradientYellowTheme(Dialog dialog, View v) {
        setTheme("gradient_yellow");
        dialog.dismiss();
    }

    private void selectSolidBlackTheme(Dialog dialog, View v) {
        setTheme("solid_black");
        dialog.dismiss();
    }

    private void selectSolidBlueTheme(Dialog dialog, View v) {
        setTheme("solid_blue");
        dialog.dismiss();
    }

    private void selectSolidGreenTheme(Dialog dialog, View v) {
        setTheme("solid_green");
        dialog.dismiss();
    }

    private void selectSolidPinkTheme(Dialog dialog, View v) {
        setTheme("solid_pink");
        dialog.dismiss();
    }

    private void selectSolidPurpleTheme(Dialog dialog, View v) {
        setTheme("solid_purple");
        dialog.dismiss();
    }

    private void selectSolidRedTheme(Dialog dialog, View v) {
        setTheme("solid_red");
        dialog.dismiss();
    }

    private void selectSolidWhiteTheme(Dialog dialog, View v) {
        setTheme("solid_white");
        dialog.dismiss();
    }

    private void selectSolidYellowTheme(Dialog dialog, View v) {
        setTheme("solid_yellow");
        dialog.dismiss();
    }

    /**
     * Order matters: theme.setNewTheme runs first so every later step reads the new colours. In
     * tablet landscape the menu fragment is detached and reattached to rebuild its views, and
     * commitAllowingStateLoss lets this run even after state was saved. requireNonNull throws if
     * the fragment has no manager. The host is then notified, this layout and list are restyled,
     * and analytics records theme.color.
     */
    private void setTheme(String newTheme) {
        theme.setNewTheme(newTheme);

        /* Is it a tablet? */
        if (func.isTabletLandscape()) {
            Fragment fragmentMenu = Objects.requireNonNull(getFragmentManager()).findFragmentByTag("FRAGMENT_MENU");
            if (fragmentMenu != null) {
                getFragmentManager().beginTransaction().detach(fragmentMenu).attach(fragmentMenu).commitAllowingStateLoss();
            }
        }

        commanderTheme.update(newTheme);
        theme.setLayoutMain(R.id.layoutMain);
        adapter.notifyDataSetChanged();
        preferences.edit().putBoolean("set_analytic_color", true).apply();
        analytics.setTracker(theme.color, "application");
    }

    /**
     * Clears every button image first (resource 0 means no image), then draws a check on the
     * button whose key matches "color_app". Pink, white and yellow themes get check_black and the
     * rest check_grey. An unset key counts as gradient_black; an unrecognised key leaves no button
     * marked.
     */
    private void markCurrentTheme() {

        String colorApp = preferences.getString("color_app", "gradient_black");

        updateImageButton(buttonGradientBlack, 0);
        updateImageButton(buttonGradientBlue, 0);
        updateImageButton(buttonGradientGreen, 0);
        updateImageButton(buttonGradientPink, 0);
        updateImageButton(buttonGradientPurple, 0);
        updateImageButton(buttonGradientRed, 0);
        updateImageButton(buttonGradientWhite, 0);
        updateImageButton(buttonGradientYellow, 0);
        updateImageButton(buttonSolidBlack, 0);
        updateImageButton(buttonSolidBlue, 0);
        updateImageButton(buttonSolidGreen, 0);
        updateImageButton(buttonSolidPink, 0);
        updateImageButton(buttonSolidPurple, 0);
        updateImageButton(buttonSolidRed, 0);
        updateImageButton(buttonSolidWhite, 0);
        updateImageButton(buttonSolidYellow, 0);

        if (colorApp.equals("gradient_black")) {
            updateImageButton(buttonGradientBlack, R.drawable.check_grey);
        }
        if (colorApp.equals("gradient_blue")) {
            updateImageButton(buttonGradientBlue, R.drawable.check_grey);
        }
        if (colorApp.equals("gradient_green")) {
            updateImageButton(buttonGradientGreen, R.drawable.check_grey);
        }
        if (colorApp.equals("gradient_pink")) {
            updateImageButton(buttonGradientPink, R.drawable.check_black);
        }
        if (colorApp.equals("gradient_purple")) {
            updateImageButton(buttonGradientPurple, R.drawable.check_grey);
        }
        if (colorApp.equals("gradient_red")) {
            updateImageButton(buttonGradientRed, R.drawable.check_grey);
        }
        if (colorApp.equals("gradient_white")) {
            updateImageButton(buttonGradientWhite, R.drawable.check_black);
        }
        if (colorApp.equals("gradient_yellow")) {
            updateImageButton(buttonGradientYellow, R.drawable.check_black);
        }
        if (colorApp.equals("solid_black")) {
            updateImageButton(buttonSolidBlack, R.drawable.check_grey);
        }
        if (colorApp.equals("solid_blue")) {
            updateImageButton(buttonSolidBlue, R.drawable.check_grey);
        }
        if (colorApp.equals("solid_green")) {
            updateImageButton(buttonSolidGreen, R.drawable.check_grey);
        }
        if (colorApp.equals("solid_pink")) {
            updateImageButton(buttonSolidPink, R.drawable.check_black);
        }
        if (colorApp.equals("solid_purple")) {
            updateImageButton(buttonSolidPurple, R.drawable.check_grey);
        }
        if (colorApp.equals("solid_red")) {
            updateImageButton(buttonSolidRed, R.drawable.check_grey);
        }
        if (colorApp.equals("solid_white")) {
            updateImageButton(buttonSolidWhite, R.drawable.check_black);
        }
        if (colorApp.equals("solid_yellow")) {
            updateImageButton(buttonSolidYellow, R.drawable.check_black);
        }
    }

    /**
     * Passing 0 removes the current image, which markCurrentTheme relies on to clear old check
     * marks.
     */
    private void updateImageButton(ImageButton button, int image) {
        button.setImageResource(image);
    }

    /**
     * Uses the same tablet-landscape dialog pattern as optionDevelopment, inflating the help
     * layout into the frame; other layouts start ActivityHelp.
     */
    private void optionHelp() {

        if (func.isTabletLandscape()) {

            final Dialog dialog = customDialog.buildDialog(R.layout.dialog_for_tablet, false);

            TextView titleDialog = customDialog.setTitleDialog(R.id.titleDialog);

            ViewGroup frameContainer = dialog.findViewById(R.id.frameContainer);
            LayoutInflater inflater = activity.getLayoutInflater();
            View view = inflater.inflate(R.layout.fragment_help, frameContainer);
            // OK is part of the dialog frame, so it is found through customDialog rather than
            // through the inflated help view.
            Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
            Theme tmp_theme = new Theme(context, view);
            tmp_theme.setDialogScrollView(R.id.scrollMain);
            tmp_theme.setTextView(R.id.text1);
            tmp_theme.setTextView(R.id.text2);
            tmp_theme.setTextView(R.id.title_add_income);
            tmp_theme.setTextView(R.id.title_add_expense);
            tmp_theme.setTextView(R.id.title_movement_list);
            tmp_theme.setTextView(R.id.title_budgets);
            tmp_theme.setTextView(R.id.title_report_by_date);
            tmp_theme.setTextView(R.id.title_report_by_category);
            tmp_theme.setTextView(R.id.title_agenda);
            tmp_theme.setTextView(R.id.title_accounts);
            tmp_theme.setTextView(R.id.title_frequent_records);
            tmp_theme.setTextView(R.id.title_settings);
            tmp_theme.setTextView(R.id.text_add_income);
            tmp_theme.setTextView(R.id.text_add_expense);
            tmp_theme.setTextView(R.id.text_movement_list);
            tmp_theme.setTextView(R.id.text_budgets);
            tmp_theme.setTextView(R.id.text_report_by_date);
            tmp_theme.setTextView(R.id.text_report_by_category);
            tmp_theme.setTextView(R.id.text_agenda);
            tmp_theme.setTextView(R.id.text_accounts);
            tmp_theme.setTextView(R.id.text_frequent_records);
            tmp_theme.setTextView(R.id.text_settings);

            LinearLayout layoutHelpPRO = view.findViewById(R.id.layoutHelpPRO);
            // The PRO section of the help text is hidden unless func.isScreenPRO returns true.
            if (!func.isScreenPRO()) {
                layoutHelpPRO.setVisibility(View.GONE);
            }

            titleDialog.setText(R.string.title_help);

            buttonOk.setOnClickListener(v -> dialog.dismiss());
        } else {
            startActivity(new Intent(context, ActivityHelp.class));
            activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
    }
}

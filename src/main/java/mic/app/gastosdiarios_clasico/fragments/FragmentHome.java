/*
 * Runs the app's home screen: a grid of menu buttons that open the other screens, an account
 * picker, a balance panel, a promotional banner and interstitial ads. onCreateView wires the menu
 * buttons to displayFragment, which checks the license, may request an interstitial and swaps in
 * the target fragment; each screen constant indexes listLayout (minus one) and listTitles
 * directly. Persistent state lives in SharedPreferences: last opened screen, account selection
 * mode, free/pro screen mode, ad counters and one-time flags. An account choice flows from
 * showListAccounts or the multi-selection dialog through setAccount into the Database, then back
 * to the spinner text and BalanceView.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityAdIOS;
import mic.app.gastosdiarios_clasico.activities.ActivityProLicense;
import mic.app.gastosdiarios_clasico.activities.ActivityStore;
import mic.app.gastosdiarios_clasico.adapters.AdapterListAccounts;
import mic.app.gastosdiarios_clasico.files.BackupManager;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.models.ModelAccounts;
import mic.app.gastosdiarios_clasico.models.ModelFileBackup;
import mic.app.gastosdiarios_clasico.models.ModelFragment;
import mic.app.gastosdiarios_clasico.server.ServerStats;
import mic.app.gastosdiarios_clasico.utils.BalanceView;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.FixTimeAndDateIdx;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class FragmentHome extends Fragment {

    /**
     * Created near the end of onCreateView, so anything that calls update() must run after view
     * creation.
     */
    private BalanceView balanceView;
    private AnimationDrawable animationDrawable; //tecla pro
    private Activity activity;
    private Context context;
    private static final String TAG = "INFORMATION";
    private static final String ADS = "ADVERTISING";
    private SharedPreferences preferences;
    /**
     * Static, so a loaded ad outlives this fragment instance and can be shown by a later
     * instance's onResume.
     */
    private static InterstitialAd interstitialAd;
    private String selectedAccount;
    private Function func;
    private View view;
    /**
     * Index 0 is the home entry; indexes 1 to 10 line up with the FRAGMENT_* constants, so
     * displayFragment can look up a title and tag with the constant itself.
     */
    private final List<ModelFragment> listTitles = new ArrayList<>();
    /**
     * Filled in addLayout call order, so position i holds the row of the screen whose constant is
     * i+1; setActiveLayout relies on that.
     */
    private final List<LinearLayout> listLayout = new ArrayList<>();
    /**
     * Stays 0 until a screen is opened or restored on a tablet in landscape; displayFragment(0)
     * matches no case and fails its range check, so it does nothing.
     */
    private int currentFragment;
    private CustomDialog customDialog;
    private Database database;
    private static final int INTERSTITIAL_MAX = 1; //max number of interstitials shown
    /**
     * The values 1 to 10 double as indexes into listTitles and, minus one, into listLayout, so
     * they must stay contiguous and in the same order as setListTitles and the addLayout calls.
     */
    private static final int FRAGMENT_ADD_INCOME = 1;
    private static final int FRAGMENT_ADD_EXPENSES = 2;
    private static final int FRAGMENT_MOVEMENT_LIST = 3;
    private static final int FRAGMENT_REPORTS_BY_DATE = 4;
    private static final int FRAGMENT_REPORTS_BY_CATEGORY = 5;
    private static final int FRAGMENT_AGENDA = 6;
    private static final int FRAGMENT_BUDGETS = 7;
    private static final int FRAGMENT_ACCOUNTS = 8;
    private static final int FRAGMENT_FREQUENT_RECORDS = 9;
    private static final int FRAGMENT_SETTINGS = 10;
    /**
     * Stored under "account_selection"; anything other than a single account makes
     * updateTextAccount show the generic multi-account icon.
     */
    private static final int SELECTION_ONE_ACCOUNT = 1;
    private static final int SELECTION_MULTIPLE = 2;
    private static final int SELECTION_ALL_ACCOUNTS = 3;

    private LinearLayout layoutAddIncome, layoutAddExpenses, layoutReportsByCategory,
            layoutAgenda, layoutBudgets, layoutAccounts;

    private Button  spinnerSelectedAccount,
            buttonAddIncome,
            buttonAddExpenses,
            buttonMovementList,
            buttonAgenda,
            buttonReportsByDate,
            buttonReportsByCategory,
            buttonSettings,
            buttonAccounts,
            buttonBudgets,
            buttonFrequentRecords;

    private RelativeLayout layoutMyBanner;
    private OnChangeToolbarListener commanderToolbar;
    private ImageButton imageCertificate;

    /**
     * Casts the host twice; a host that is not an Activity implementing OnChangeToolbarListener
     * fails here with ClassCastException.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.activity = (Activity) context;
        this.context = context;
        commanderToolbar = (OnChangeToolbarListener) activity;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // The helpers below all need the context saved in onAttach, and the theme must wrap this
        // inflated view before any themed button is looked up.
        view = inflater.inflate(R.layout.fragment_home, container, false);
        func = new Function(context);
        customDialog = new CustomDialog(context);
        database = new Database(context);
        preferences = func.getSharedPreferences();
        Theme theme = new Theme(context, view);
        // Read before the spinner exists but only displayed after it has been assigned further
        // down.
        selectedAccount = func.getSelectedAccounts(database);

        //Put the advertising banner that will send us to activity ad in iOS
        layoutMyBanner = view.findViewById(R.id.layoutMyBanner);
        layoutMyBanner.setOnClickListener(v -> onBannerClick(v));

        ImageButton imageButton = view.findViewById(R.id.imageCloseBanner);
        imageButton.setOnClickListener(v -> onCloseBannerClick(v));

        ScrollView scrollView = view.findViewById(R.id.scrollMain);
        scrollView.setBackgroundResource(theme.getBackgroundResource());

        spinnerSelectedAccount = theme.setSpinner(R.id.spinnerSelectedAccount);
        buttonAddIncome = theme.setButton(R.id.buttonAddIncome);
        buttonAddExpenses = theme.setButton(R.id.buttonAddExpenses);
        buttonMovementList = theme.setButton(R.id.buttonMovementList);
        buttonAgenda = theme.setButton(R.id.buttonAgenda);
        buttonReportsByDate = theme.setButton(R.id.buttonReportsByDate);
        buttonReportsByCategory = theme.setButton(R.id.buttonReportsByCategory);
        buttonSettings = theme.setButton(R.id.buttonSettings);

        buttonAccounts = theme.setButton(R.id.buttonAccountBalances);
        buttonFrequentRecords = theme.setButton(R.id.buttonFrequentRecords);
        buttonBudgets = theme.setButton(R.id.buttonBudgets);

        spinnerSelectedAccount.setOnClickListener(v -> onAccountSpinnerClick(v));
        buttonAddIncome.setOnClickListener(v -> onAddIncomeClick(v));
        buttonAddExpenses.setOnClickListener(v -> onAddExpensesClick(v));
        buttonMovementList.setOnClickListener(v -> onMovementListClick(v));
        buttonAgenda.setOnClickListener(v -> onAgendaClick(v));
        buttonReportsByDate.setOnClickListener(v -> onReportByDateClick(v));
        buttonReportsByCategory.setOnClickListener(v -> onReportByCategoryClick(v));
        buttonSettings.setOnClickListener(v -> onSettingsClick(v));
        buttonAccounts.setOnClickListener(v -> onAccountBalancesClick(v));
        buttonFrequentRecords.setOnClickListener(v -> onFrequentRecordsClick(v));
        buttonBudgets.setOnClickListener(v -> onBudgetsClick(v));

        // The order of these calls sets each row's index in listLayout and must follow the
        // FRAGMENT_* numbering (add income first, settings last); rows with no later use are added
        // only for highlighting.
        layoutAddIncome = addLayout(R.id.layoutAddIncome);
        layoutAddExpenses = addLayout(R.id.layoutAddExpenses);
        addLayout(R.id.layoutMovementList);
        addLayout(R.id.layoutReportsByDate);
        layoutReportsByCategory = addLayout(R.id.layoutReportsByCategory);
        layoutAgenda = addLayout(R.id.layoutAgenda);
        layoutBudgets = addLayout(R.id.layoutBudgets);
        layoutAccounts = addLayout(R.id.layoutAccounts);
        addLayout(R.id.layoutFrequentRecords);
        addLayout(R.id.layoutSettings);

        // Used only when a PRO license is held but the free screen layout is active;
        // updateScreenMode then puts it on the certificate button and starts it.
        animationDrawable = (AnimationDrawable)
                ContextCompat.getDrawable(context, R.drawable.anime_button_pro);
        imageCertificate = view.findViewById(R.id.imageCertificate);

        ImageButton imageStore = view.findViewById(R.id.imageStore);
        ImageButton imageAbout = view.findViewById(R.id.imageAbout);
        ImageButton imageQuit = view.findViewById(R.id.imageQuit);
        Button buttonGetPro = view.findViewById(R.id.buttonGetPro);

        if (func.isPRO()) {
            buttonGetPro.setVisibility(View.GONE);
        }

        imageCertificate.setOnClickListener(v -> onCertificateClick(v));
        imageStore.setOnClickListener(v -> onStoreClick(v));
        imageAbout.setOnClickListener(v -> onAboutClick(v));
        imageQuit.setOnClickListener(v -> onQuitClick(v));
        buttonGetPro.setOnClickListener(v -> onGetProClick(v));

        // Titles must be filled before any navigation because displayFragment indexes them on
        // phones.
        setListTitles();
        // Must follow the spinner assignment above, since it writes the spinner's text and icon.
        updateTextAccount(selectedAccount);

        ViewGroup frameBalanceTop = view.findViewById(R.id.frameBalanceTop);
        ViewGroup frameBalanceBottom = view.findViewById(R.id.frameBalanceBottom);
        balanceView = new BalanceView(activity, context, frameBalanceTop, frameBalanceBottom);

        // on tablets in landscape, highlight the "current fragment", which an account change reopens.
        if (func.isTabletLandscape()) {
            // A stored value outside 1 to 10 (including the default 0) is ignored, which avoids an
            // out-of-range index in setActiveLayout.
            int index = preferences.getInt("current_fragment", 0);
            if (index >= FRAGMENT_ADD_INCOME && index <= FRAGMENT_SETTINGS) {
                setActiveLayout(index);
                currentFragment = index;
            }
        }

        // Zeroing the counter here means the interstitial limit applies per creation of this view,
        // not per app install.
        resetAdsCounters();
        recoverBackupsOnDevice();

        // run the date_idx fix only once, two seconds after start
        if (preferences.getBoolean("fix_time_date_idx", true)) {
            // The flag is cleared as soon as the task is posted, so later view creations never
            // post it again; the no-argument Handler posts to the current thread's looper, here
            // the UI thread.
            new Handler().postDelayed(
                    () -> runFixTimeAndDateIdx(), 2*1000);
            preferences.edit().putBoolean("fix_time_date_idx", false).apply();
        }

        return view;
    }

    /**
     * Starts the date index repair task once, from the delayed post in onCreateView.
     */
    private void runFixTimeAndDateIdx() {
        new FixTimeAndDateIdx(context).execute();
    }

    private void onAccountSpinnerClick(View view) {
        showListAccounts();
    }

    private void onAddIncomeClick(View view) {
        displayFragment(FRAGMENT_ADD_INCOME);
    }

    private void onAddExpensesClick(View view) {
        displayFragment(FRAGMENT_ADD_EXPENSES);
    }

    private void onMovementListClick(View view) {
        displayFragment(FRAGMENT_MOVEMENT_LIST);
    }

    private void onAgendaClick(View view) {
        displayFragment(FRAGMENT_AGENDA);
    }

    private void onReportByDateClick(View view) {
        displayFragment(FRAGMENT_REPORTS_BY_DATE);
    }

    private void onReportByCategoryClick(View view) {
        displayFragment(FRAGMENT_REPORTS_BY_CATEGORY);
    }

    private void onSettingsClick(View view) {
        displayFragment(FRAGMENT_SETTINGS);
    }

    /**
     * Runs every time home becomes visible again, which is where an interstitial requested before
     * leaving home can be shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        hideKeyboard(activity);
        // Resets the host toolbar to the app title with the back flag true each time home resumes,
        // undoing the title a phone-layout screen set.
        commanderToolbar.setToolBar(R.string.app_folder, true);

        new SetAnalytics(context);

        // Keeps the banner hidden on later visits once the user has closed it, since the view is
        // inflated with the banner showing.
        if (preferences.getBoolean("cancel_ios_ad", false)) {
            layoutMyBanner.setVisibility(View.GONE);
        }

        showInterstitial();
    }

    /**
     * Screen mode is applied before the animation so rows collapsed in free mode are already sized
     * when their buttons animate.
     */
    @Override
    public void onStart() {
        super.onStart();
        updateScreenMode();
        startHomeAnimation();
    }

    private void onFrequentRecordsClick(View view) {
        displayFragment(FRAGMENT_FREQUENT_RECORDS);
    }

    private void onAccountBalancesClick(View view){
        displayFragment(FRAGMENT_ACCOUNTS);
    }

    private void onCertificateClick(View view) {
        modePRO();
    }

    private void onBudgetsClick(View view) {
        displayFragment(FRAGMENT_BUDGETS);
    }

    private void onGetProClick(View view) {
        startActivityProLicense();
    }

    private void onQuitClick(View view) {
        dialogExit();
    }

    private void onAboutClick(View view) {
        customDialog.dialogAbout();
    }

    private void onStoreClick(View view) {
        startActivityIconStore();
    }

    /**
     * Opens the promotional screen with a slide-in transition; the banner stays visible unless
     * closed with its own button.
     */
    private void onBannerClick(View view) {
        Intent intent = new Intent(activity, ActivityAdIOS.class);
        startActivity(intent);
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * Persists the dismissal so onResume keeps the banner hidden, then reports the cancellation
     * through ServerStats.
     */
    private void onCloseBannerClick(View view){
        layoutMyBanner.setVisibility(View.GONE);
        preferences.edit().putBoolean("cancel_ios_ad", true).apply();

        new ServerStats(context).insertStatAndCancel();
    }

    /**
     * Implemented by the host activity; receives a string resource id for the title and a flag
     * that is true when home is showing and false when a phone-layout screen replaces it.
     */
    public interface OnChangeToolbarListener {
        void setToolBar(int title, Boolean back);
    }

    /**
     * Public entry point for other components to refresh the balance panel; requires onCreateView
     * to have run.
     */
    public void updateBalance() {
        balanceView.update();
    }

    /**
     * Builds a confirm dialog whose message depends on the current screen mode; only the OK button
     * toggles the mode, Cancel just closes.
     */
    private void modePRO() {
        Dialog dialog;
        Button buttonCancel, buttonOk;
        TextView text_body;

        dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
        text_body = customDialog.setTextDialog(R.id.textBody);
        buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        if (func.isScreenPRO()) {
            text_body.setText(R.string.message_change_free_mode);
        }
        else {
            text_body.setText(R.string.message_change_pro_mode);
        }

        buttonOk.setOnClickListener(v -> onScreenModeConfirmed(dialog, v));
        buttonCancel.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Toggles before dismissing, so the layout is already updated when the dialog disappears.
     */
    private void onScreenModeConfirmed(Dialog dialog, View v) {
        changeScreenMode();
        dialog.dismiss();
    }

    /**
     * Offers to restore a backup found on the device when the movements table is empty
     */
    private void recoverBackupsOnDevice() {

        // Three conditions must all hold: the user has not opted out, at least one backup exists
        // on the device and the movements table has no rows.
        if (preferences.getBoolean("show_recover_data", true)) {

            BackupManager manager = new BackupManager(context);
            List<ModelFileBackup> list = manager.createListBackups(false);

            if (!list.isEmpty() && database.isTableEmpty("table_movements")) {

                Dialog dialog = customDialog.buildDialog(R.layout.dialog_recover_data, true);

                Button buttonOk, buttonCancel;
                buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
                buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

                customDialog.setCheckBoxDialog(R.id.checkDontShow).setOnCheckedChangeListener(
                        (compoundButton, checked) -> onRecoverDataCheckChanged(compoundButton, checked));

                // The list and manager are captured by the lambda so the OK button restores the
                // exact list that was checked, using its first entry.
                buttonOk.setOnClickListener(v -> onRestoreBackupClick(list, manager, dialog, v));
                buttonCancel.setOnClickListener(v -> dialog.dismiss());
            }
        }

    }

    /**
     * Only a checked box writes the opt-out; unchecking it again does not restore the default, so
     * the flag stays false once written.
     */
    private void onRecoverDataCheckChanged(CompoundButton compoundButton, boolean checked) {
        if (checked) {
            preferences.edit().putBoolean("show_recover_data", false).apply();
        }
    }

    /**
     * Shows the success toast and refreshes the balance only when restoreBackup reports success;
     * the dialog closes either way.
     */
    private void onRestoreBackupClick(List<ModelFileBackup> list, BackupManager manager, Dialog dialog, View v) {
        if (manager.restoreBackup(list.get(0).getFileName())) {
            func.toast(R.string.message_information_02);
            balanceView.update();
        }
        dialog.dismiss();
    }

    /**
     * Called just before opening the movement list, report by date or settings; the ad loads in
     * the background and is shown on the next onResume, not immediately.
     */
    private void requestNewInterstitial() {

        if (!func.isPRO()) {
            int counter = preferences.getInt("interstitial_counter", 0);

            // With INTERSTITIAL_MAX at 1, a request is made only while the counter is 0, that is,
            // before any interstitial has been shown since the last reset.
            if (counter < INTERSTITIAL_MAX) {

                interstitialAd = new InterstitialAd(activity);
                interstitialAd.setAdUnitId(func.getstr(R.string.id_interstitial_home));
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);

                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // This flag is what showInterstitial checks, so an ad that never loads is
                        // never shown.
                        preferences.edit().putBoolean("interstitial_show", true).apply();
                        Log.i(ADS, "interstitial has been loaded!");
                    }
                });
            }
            else {
                Log.i(ADS, "interstitial was already shown " + counter + " times!");
            }

        }

    }

    /**
     * Both values are cleared together so a flag left over from a previous session cannot trigger
     * a show with a reset counter.
     */
    private void resetAdsCounters() {
        preferences.edit().putInt("interstitial_counter", 0).apply();
        preferences.edit().putBoolean("interstitial_show", false).apply();
    }

    private void saveAccountSelection(int type) {
        preferences.edit().putInt("account_selection", type).apply();
    }

    /**
     * Defaults to a single account when nothing has been stored yet.
     */
    private int getAccountSelection() {
        return preferences.getInt("account_selection", SELECTION_ONE_ACCOUNT);
    }

    /**
     * Uses the focused view's window token; with nothing focused a new unattached View stands in
     * so getWindowToken has a receiver instead of a null reference.
     */
    private void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();

        if (view == null) {
            view = new View(activity);
        }

        // hide virtual keyboard
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Rows are read by position: the last row means all accounts, the one before it means multiple
     * selection, and every earlier row is a real account; for example with five rows, positions 0
     * to 2 are accounts, 3 opens the multi-selection dialog and 4 selects all.
     */
    private void onAccountListItemClick(Dialog dialog, List<ModelAccounts> listAccounts, AdapterView<?> parent, View view, int position, long id) {
        dialog.dismiss();

        if (position == listAccounts.size()-1) {
            saveAccountSelection(SELECTION_ALL_ACCOUNTS);
            database.selectAllAccounts();
            // An empty name tells setAccount to keep the selection already written to the database
            // by selectAllAccounts.
            setAccount("");
        }
        else if (position == listAccounts.size()-2) {
            saveAccountSelection(SELECTION_MULTIPLE);
            dialogMultiSelection();
        }
        else {
            saveAccountSelection(SELECTION_ONE_ACCOUNT);
            setAccount(listAccounts.get(position).getAccount());
        }

        // On tablets in landscape the open screen sits beside home, so it is reopened to pick up
        // the new account; with currentFragment still 0 this does nothing.
        if (func.isTabletLandscape()) {
            displayFragment(currentFragment);
        }
    }

    /**
     * A non-empty name replaces the whole database selection with that one account; an empty name
     * leaves the selection as it is. In both cases the displayed text is re-read from the
     * database, so the spinner and balance reflect what is actually stored.
     */
    private void setAccount(String account) {
        if (!account.isEmpty()) {
            database.unSelectAllAccounts();
            database.selectAccount(account);
        }
        selectedAccount = func.getSelectedAccounts(database);
        updateTextAccount(selectedAccount);
        balanceView.update();
    }

    private void updateTextAccount(String account) {

        // Long names are cut and marked with an ellipsis; for example with a maximum of 10,
        // "Savings account" becomes "Savings ac...".
        if (account.length() > func.getMaxLength()) {
            String text = account.substring(0, func.getMaxLength()) + "...";
            spinnerSelectedAccount.setText(text);
        }
        else {
            spinnerSelectedAccount.setText(account);
        }
        int resImage = database.getAccountIcon(account);

        // The database icon is looked up first and then replaced by the generic card icon whenever
        // more than one account can be in play.
        if (getAccountSelection() != SELECTION_ONE_ACCOUNT) {
            resImage = R.drawable.acc_cards; //many accounts -> general icon
        }

        spinnerSelectedAccount.setCompoundDrawablesWithIntrinsicBounds(resImage, 0, R.drawable.down_simple, 0);
    }

    /**
     * Callers must pass 1 to 10; the call clears every row to transparent and highlights only the
     * row at item-1 in orange, so at most one row is highlighted.
     */
    private void setActiveLayout(int item) {
        for (int i=0; i<listLayout.size(); i++) {
            listLayout.get(i).setBackgroundColor(0);
        }
        listLayout.get(item-1).setBackgroundColor(Color.rgb(234, 165, 72));
    }

    /**
     * Starts each row transparent and appends it, so the return value can be kept for rows that
     * later need resizing.
     */
    private LinearLayout addLayout(int id) {
        LinearLayout layout = view.findViewById(id);
        layout.setBackgroundColor(0);
        listLayout.add(layout);
        return layout;

    }

    /**
     * Buttons animate in pairs per row, left column from the left and right column from the right,
     * with each lower row using the next animation resource in the sequence.
     */
    private void startHomeAnimation() {

        Animation animation400 = AnimationUtils.loadAnimation(
                context, R.anim.button_left_to_right_400); //buttonFrequentRecords

        Animation animation350 = AnimationUtils.loadAnimation(
                context, R.anim.button_left_to_right_350); //buttonBudget

        Animation animation300 = AnimationUtils.loadAnimation(
                context, R.anim.button_left_to_right_300); //buttonAgenda

        Animation animation250 = AnimationUtils.loadAnimation(
                context, R.anim.button_left_to_right_250); //buttonMovementList

        Animation animation200 = AnimationUtils.loadAnimation(
                context, R.anim.button_left_to_right_200); //buttonAddIncome

        Animation animation_alt_400 = AnimationUtils.loadAnimation(
                context, R.anim.button_right_to_left_400); //buttonSettings

        Animation animation_alt_350 = AnimationUtils.loadAnimation(
                context, R.anim.button_right_to_left_350); //buttonAccount

        Animation animation_alt_300 = AnimationUtils.loadAnimation(
                context, R.anim.button_right_to_left_300); //buttonReportsByCategory

        Animation animation_alt_250 = AnimationUtils.loadAnimation(
                context, R.anim.button_right_to_left_250); //buttonReportsByDate

        Animation animation_alt_200 = AnimationUtils.loadAnimation(
                context, R.anim.button_right_to_left_200); //buttonAddExpense

        buttonAddIncome.startAnimation(animation200);
        buttonAddExpenses.startAnimation(animation_alt_200);
        buttonMovementList.startAnimation(animation250);
        buttonReportsByDate.startAnimation(animation_alt_250);
        buttonAgenda.startAnimation(animation300);
        buttonReportsByCategory.startAnimation(animation_alt_300);
        buttonBudgets.startAnimation(animation350);
        buttonAccounts.startAnimation(animation_alt_350);
        buttonFrequentRecords.startAnimation(animation400);
        buttonSettings.startAnimation(animation_alt_400);

        Log.i(TAG, "Start home animation");
    }

    private void changeScreenMode() {
        // The mode is stored as the strings "si" and "no", defaulting to "no"; any other stored
        // value is treated as "no" and becomes "si" on toggle.
        if (preferences.getString("is_screen_pro", "no").equals("si")) {
            preferences.edit().putString("is_screen_pro", "no").apply();
        }
        else {
            preferences.edit().putString("is_screen_pro", "si").apply();
        }

        updateScreenMode();
    }

    /**
     * Called on every onStart and after each toggle, so it must be safe to repeat: it only sets
     * visibility, images and row sizes.
     */
    private void updateScreenMode() {

        if (func.isScreenPRO()) {
            spinnerSelectedAccount.setVisibility(View.VISIBLE);
            imageCertificate.setImageResource(R.drawable.circular_button_pro);
        }

        else {
            // In free screen mode the account picker is hidden and, when an account named like the
            // localized cash string exists, it becomes the stored current account and the shown
            // text; the database selection itself is not changed here.
            String cash_account = func.getstr(R.string.cash);
            spinnerSelectedAccount.setVisibility(View.GONE);
            imageCertificate.setImageResource(R.drawable.circular_button_free);

            if (database.existAccount(cash_account)) {
                selectedAccount = cash_account;
                preferences.edit().putString("current_account", selectedAccount).apply();
                spinnerSelectedAccount.setText(selectedAccount);
            }
        }

        // A PRO license holder using the free layout sees the animated button, hinting that the
        // pro layout is available.
        if (func.isPRO() && !func.isScreenPRO()) {
            imageCertificate.setImageDrawable(animationDrawable);
            animationDrawable.start();
        }

        // The four rows resized here are exactly the screens displayFragment marks as needing PRO;
        // each copies the size of a row that is always shown.
        changeLayoutHeight(layoutAgenda, layoutAddIncome);
        changeLayoutHeight(layoutReportsByCategory, layoutAddExpenses);
        changeLayoutHeight(layoutBudgets, layoutAddIncome);
        changeLayoutHeight(layoutAccounts, layoutAddExpenses);
    }

    /**
     * A height of 0 with no margins collapses the row in free screen mode.
     */
    private void changeLayoutHeight(LinearLayout layout, LinearLayout layoutSupport) {
        // Both casts assume the rows sit directly inside a LinearLayout parent; another parent
        // type would throw ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
        LinearLayout.LayoutParams paramsSupport = (LinearLayout.LayoutParams) layoutSupport.getLayoutParams();

        //in screen pro mode the layout copies the size of the support layout, otherwise it is hidden
        if (func.isScreenPRO()) {
            params.height = paramsSupport.height;
            params.setMargins(paramsSupport.leftMargin, paramsSupport.topMargin, paramsSupport.rightMargin, paramsSupport.bottomMargin);
        }
        else {
            params.height = 0;
            params.setMargins(0, 0, 0, 0);
        }

        // Reassigning the params is what makes the layout pass pick up the changed height and
        // margins.
        layout.setLayoutParams(params);
    }

    /**
     * The parameter shadows the field; the field is only updated once the screen is actually
     * opened, so a blocked PRO screen leaves the previous value in place.
     */
    private void displayFragment(int currentFragment) {

        boolean needPro = false;
        Fragment fragment = null;

        if (currentFragment == FRAGMENT_AGENDA) {
            needPro = true;
        }
        if (currentFragment == FRAGMENT_REPORTS_BY_CATEGORY) {
            needPro = true;
        }
        if (currentFragment == FRAGMENT_BUDGETS) {
            needPro = true;
        }
        if (currentFragment == FRAGMENT_ACCOUNTS) {
            needPro = true;
        }

        // The interstitial request happens before the license check, only for these three free
        // screens, and the ad is shown later when home resumes.
        if (currentFragment == FRAGMENT_MOVEMENT_LIST ||
                currentFragment == FRAGMENT_REPORTS_BY_DATE || currentFragment == FRAGMENT_SETTINGS) {

            requestNewInterstitial();
        }

        // Without a license, the four PRO screens open the license dialog and nothing else
        // happens: no highlight, no stored screen, no transaction.
        if (!func.isPRO()  && needPro) {
            customDialog.dialogLicenseRequired();
        }

        else {

            switch (currentFragment) {

                case FRAGMENT_ADD_INCOME:
                    fragment = new FragmentAddRecord();
                    // Income and expenses share one fragment class; the only difference set here
                    // is the stored "edit_fragment" value, 0 for income and 1 for expenses.
                    preferences.edit().putInt("edit_fragment", 0).apply();
                    break;

                case FRAGMENT_ADD_EXPENSES:
                    fragment = new FragmentAddRecord();
                    preferences.edit().putInt("edit_fragment", 1).apply();
                    break;

                case FRAGMENT_MOVEMENT_LIST:
                    fragment = new FragmentMovementList();
                    break;

                case FRAGMENT_AGENDA:
                    fragment = new FragmentAgenda();
                    break;

                case FRAGMENT_REPORTS_BY_DATE:
                    fragment = new FragmentReportByDate();
                    break;

                case FRAGMENT_REPORTS_BY_CATEGORY:
                    fragment = new FragmentReportByCategory();
                    break;

                case FRAGMENT_BUDGETS:
                    fragment = new FragmentBudgets();
                    break;

                case FRAGMENT_FREQUENT_RECORDS:
                    fragment = new FragmentFrequentRecords();
                    break;

                case FRAGMENT_SETTINGS:
                    fragment = new FragmentSettings();
                    break;

                case FRAGMENT_ACCOUNTS:
                    fragment = new FragmentAccounts();
                    break;

                default:
                    break;
            }

            // Guards both list lookups and the transaction; outside 1 to 10 the fragment stays
            // null and nothing is committed.
            if (currentFragment >= FRAGMENT_ADD_INCOME && currentFragment <= FRAGMENT_SETTINGS) {
                setActiveLayout(currentFragment);
                this.currentFragment = currentFragment;
                // Stored so onCreateView can restore the highlight on tablets in landscape after
                // the view is rebuilt.
                preferences.edit().putInt("current_fragment", currentFragment).apply();

                FragmentManager fragmentManager = getFragmentManager();
                // getFragmentManager returns null when this fragment is not attached, in which
                // case requireNonNull throws here.
                FragmentTransaction ft = Objects.requireNonNull(fragmentManager).beginTransaction();

                // On tablets in landscape the fragment replaces the container content next to the home
                if (func.isTabletLandscape()) {
                    commanderToolbar.setToolBar(R.string.app_folder, true);
                    ft.replace(R.id.frameContainer, fragment);
                }
                else {
                    // On phones the target is added with its tag from listTitles and home removes
                    // itself, so the new screen takes the whole container.
                    ModelFragment item = listTitles.get(currentFragment);
                    commanderToolbar.setToolBar(item.getTitle(), false);
                    ft.add(R.id.frameContainer, fragment, item.getTag());
                    ft.setCustomAnimations(R.anim.left_in, R.anim.left_out);
                    ft.remove(FragmentHome.this);
                    ft.show(fragment);
                }

                // Commits even if the activity has already saved its state, accepting that this
                // change may be lost on a restore.
                ft.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Each call appends eleven entries in constant order; the first entry stands for home and is
     * never opened through displayFragment.
     */
    private void setListTitles() {
        listTitles.add(new ModelFragment(R.string.app_folder, "FRAGMENT_HOME"));
        listTitles.add(new ModelFragment(R.string.title_add_income, "FRAGMENT_ADD_INCOME"));
        listTitles.add(new ModelFragment(R.string.title_add_expense, "FRAGMENT_ADD_EXPENSE"));
        listTitles.add(new ModelFragment(R.string.title_movement_list, "FRAGMENT_MOVEMENT_LIST"));
        listTitles.add(new ModelFragment(R.string.title_report_by_date, "FRAGMENT_REPORT_BY_DATE"));
        listTitles.add(new ModelFragment(R.string.title_report_by_category, "FRAGMENT_REPORT_BY_CATEGORY"));
        listTitles.add(new ModelFragment(R.string.title_agenda, "FRAGMENT_AGENDA"));
        listTitles.add(new ModelFragment(R.string.title_budgets, "FRAGMENT_BUDGETS"));
        listTitles.add(new ModelFragment(R.string.title_accounts, "FRAGMENT_ACCOUNTS"));
        listTitles.add(new ModelFragment(R.string.title_frequent_records, "FRAGMENT_FREQUENT_RECORDS"));
        listTitles.add(new ModelFragment(R.string.title_settings, "FRAGMENT_SETTINGS"));
    }

    /**
     * The account picker is a PRO feature; without a license only the license dialog is shown.
     */
    private void showListAccounts() {

        if (func.isPRO()) {
            List<ModelAccounts> listAccounts = func.getListRowAccounts(database);

            Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
            ListView listView = customDialog.setListViewDialog(R.id.listView);

            AdapterListAccounts adapter = new AdapterListAccounts(context, func.isTablet(), listAccounts);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener((parent, view, position, id) ->
                    onAccountListItemClick(dialog, listAccounts, parent, view, position, id));
        }
        else {
            customDialog.dialogLicenseRequired();
        }
    }

    /**
     * Writes the toggle to the database immediately and mirrors it in the row item so the list
     * redraws with the new state without reloading.
     */
    private void onMultiAccountItemClick(List<ModelAccounts> listAccounts, AdapterListAccounts adapter, AdapterView<?> parent, View view, int position, long id) {
        ModelAccounts item = listAccounts.get(position);
        String account = item.getAccount();

        if (item.isSelected()) {
            database.unSelectAccount(account);
            item.setSelected(false);
        }
        else {
            database.selectAccount(account);
            item.setSelected(true);
        }

        listAccounts.set(position, item);
        adapter.notifyDataSetChanged();
    }
    /**
     * The dialog cannot be cancelled, so the only way out is OK, which requires at least one
     * selected account.
     */
    private void dialogMultiSelection() {
        List<ModelAccounts> listAccounts = database.getListRowAccounts(false, false);

        Dialog dialog = customDialog.buildDialog(R.layout.dialog_list_accounts, true);
        ListView listView = customDialog.setListViewDialog(R.id.listView);

        AdapterListAccounts adapter = new AdapterListAccounts(context, func.isTablet(), listAccounts);
        dialog.setCancelable(false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) ->
                onMultiAccountItemClick(listAccounts, adapter, parent, view, position, id));

        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        buttonOk.setOnClickListener(v -> onMultiSelectionOkClick(dialog, v));
    }

    private void onMultiSelectionOkClick(Dialog dialog, View v) {
        int numberSelectedAccounts;
        List<String> listAccounts = database.getListSelectedAccounts();

        // With nothing selected an attention dialog appears and the selection dialog stays open.
        if (listAccounts.isEmpty()) {
            customDialog.createDialog(R.string.message_attention_37, "", R.layout.dialog_attention);
        }
        else {
            numberSelectedAccounts = listAccounts.size();
            // A multi-selection that ends with one account is saved as a single-account selection,
            // so updateTextAccount shows that account's own icon.
            if (numberSelectedAccounts == 1) {
                saveAccountSelection(SELECTION_ONE_ACCOUNT);
            }

            // Empty name keeps the selection just written row by row and refreshes the text, icon
            // and balance from it.
            setAccount("");
            dialog.dismiss();
        }
    }

    private void dialogExit() {
        Dialog dialog;
        Button buttonCancel, buttonOk;
        TextView text_body;

        dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
        text_body = customDialog.setTextDialog(R.id.textBody);
        buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        text_body.setText(R.string.message_question_exit);

        buttonOk.setOnClickListener(v -> onExitConfirmed(dialog, v));
        buttonCancel.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Closes the database before finishing the activity so no later call in this fragment uses it.
     */
    private void onExitConfirmed(Dialog dialog, View v) {
        database.closeDatabase();
        dialog.dismiss();
        activity.finish(); //quit
    }

    private void showInterstitial() {

        // Showing needs all of: no PRO license, ads enabled (default true), a loaded ad flagged by
        // onAdLoaded, a counter under the limit and a loaded ad object; for example after a reset
        // the counter goes 0 to 1 on the first show, then 1 < 1 fails and nothing more is shown
        // until the counters are reset.
        if (!func.isPRO() && preferences.getBoolean("show_ads", true)) {
            boolean interstitialPrepared = preferences.getBoolean("interstitial_show", false);
            int counter = preferences.getInt("interstitial_counter", 0);
            Log.i(ADS, "showInterstitial: " + interstitialPrepared + ", counter: " + counter);

            if (interstitialPrepared && counter < INTERSTITIAL_MAX) {

                if (interstitialAd != null) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        // Incrementing and clearing the flag together stops the same ad from
                        // showing again on the next resume.
                        preferences.edit().putInt("interstitial_counter", counter+1).apply();
                        preferences.edit().putBoolean("interstitial_show", false).apply();
                    }
                }

            }

        }
    }

    /**
     * Opens the icon store with the same slide transition used for the other screens started from
     * home.
     */
    private void startActivityIconStore() {
        Intent intent = new Intent(context, ActivityStore.class);
        startActivity(intent);
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * Reached from the "get pro" button, which onCreateView hides once a PRO license is held.
     */
    private void startActivityProLicense() {
        Intent intent = new Intent(context, ActivityProLicense.class);
        startActivity(intent);
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }
}

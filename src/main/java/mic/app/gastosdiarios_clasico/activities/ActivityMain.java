/*
 * Hosts the app's main screen, which holds one content fragment on phones or in portrait, and a
 * home menu pane plus a content pane on a tablet in landscape. onCreate builds the helpers,
 * records the license state, seeds and checks the database, and starts the ads. It then runs the
 * Initialize task, which builds the toolbar and fragments on the UI thread once background upkeep
 * is done. The "current_fragment" preference is shared with the fragments: it stores which screen
 * is showing and drives the back key and tablet restore. Fragments call back through the listener
 * methods to change the title, theme, icon or balance.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.huawei.hms.analytics.HiAnalytics;
import com.huawei.hms.analytics.HiAnalyticsInstance;
import com.huawei.hms.analytics.HiAnalyticsTools;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.adapters.AdapterCurrencies;
import mic.app.gastosdiarios_clasico.files.BackupManager;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.files.FileManager;
import mic.app.gastosdiarios_clasico.fragments.FragmentAccounts;
import mic.app.gastosdiarios_clasico.fragments.FragmentAddRecord;
import mic.app.gastosdiarios_clasico.fragments.FragmentAgenda;
import mic.app.gastosdiarios_clasico.fragments.FragmentBudgets;
import mic.app.gastosdiarios_clasico.fragments.FragmentFrequentRecords;
import mic.app.gastosdiarios_clasico.fragments.FragmentHome;
import mic.app.gastosdiarios_clasico.fragments.FragmentMovementList;
import mic.app.gastosdiarios_clasico.fragments.FragmentReportByCategory;
import mic.app.gastosdiarios_clasico.fragments.FragmentReportByDate;
import mic.app.gastosdiarios_clasico.fragments.FragmentSettings;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.models.ModelCurrency;
import mic.app.gastosdiarios_clasico.utils.BannerManager;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.IconFactory;
import mic.app.gastosdiarios_clasico.utils.NotificationTools;
import mic.app.gastosdiarios_clasico.utils.RequestCountry;
import mic.app.gastosdiarios_clasico.utils.RequestPurchasedIcons;
import mic.app.gastosdiarios_clasico.utils.Schedules;
import mic.app.gastosdiarios_clasico.utils.Theme;
import mic.app.gastosdiarios_clasico.widgets.WidgetHandler;

/**
 * Fragments reach the toolbar, theme, icon and home balance through the four listener interfaces.
 */
@SuppressLint("StaticFieldLeak")
public class ActivityMain
        extends FragmentActivity implements FragmentSettings.OnChangeThemeListener,
                                            FragmentSettings.OnChangeIconListener,
                                            FragmentHome.OnChangeToolbarListener,
                                            FragmentAddRecord.OnChangeBalanceListener {
    private static final String TAG = "ACTIVITY_MAIN";

    /**
     * Screen ids stored under the "current_fragment" preference; updateLastFragment maps each id
     * except FRAGMENT_HOME back to a fragment class.
     */
    private static final int FRAGMENT_HOME = 0;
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

    private SetAnalytics analytics;
    private Context context;
    private CustomDialog customDialog;
    private Database database;
    /**
     * Content fragment of the single-pane layout, set only by the non-tablet branch of
     * setFragments and removed again on a configuration change.
     */
    private Fragment fragment;
    /**
     * Set only by the tablet-landscape branch of setFragments, yet updateBalance and update
     * dereference it.
     */
    private FragmentHome fragmentHome;
    private Function func;
    private SharedPreferences preferences;
    private Theme theme;

    private TextView textTitle;
    private ImageView imageToolbar;

    /**
     * Armed by the first back press at home and cleared 2000 ms later, so only a second press
     * inside that window leaves the activity.
     */
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * Computed in Initialize.doInBackground and recomputed in onConfigurationChanged; it selects
     * the two-pane or single-pane path in setFragments and onBackPressed.
     */
    private boolean isTabletLandscape;

    /**
     * Public and static so other classes can reach it, and replaced with a new instance on every
     * onCreate.
     */
    public static IconFactory iconFactory;
    private BannerManager bannerManager;

    /**
     * PRO means the separate license package is installed, and "is_pro" is rewritten on every
     * call. The version check and its update dialog run only when show_dialog is true, which
     * onCreate passes and onResume does not. Each analytics event has its own flag, so a device
     * sends "free_user" at most once and "pro_user" at most once, even if it later changes between
     * the two.
     */
    private void checkLicenseOnDevice(boolean show_dialog) {
        boolean isPRO;
        if (func.existPackageLicence()) {
            //Check right version of the license
            boolean isRightVersion = func.isRightVersion("1.6.14") || func.isRightVersion("1.6.15");
            if (!isRightVersion && show_dialog) {
                dialogUpdateLicense();
            }
            isPRO = true;
            // A detected license turns off the "about PRO" prompt for good; nothing here turns it
            // back on.
            preferences.edit().putString("show_about_pro", "no").apply();
            Log.i(TAG, "mic.app.gastosdiarios_licencia");
        } else {
            Log.i(TAG, "mic.app.gastosdiarios_clasico");
            isPRO = false;
        }
        //Guardo si es usuario PRO o FREE
        preferences.edit().putBoolean("is_pro", isPRO).apply();
        //Para verificar si ya envie el evento por aplicacion instalada
        boolean set_analytic_free_user = preferences.getBoolean("set_analytic_free_user", false);
        boolean set_analytic_pro_user = preferences.getBoolean("set_analytic_pro_user", false);
        //Evento para preguntar por la aplicacion PRO
        if (!set_analytic_pro_user && isPRO) {
            analytics.setTracker("pro_user", "license");
            preferences.edit().putBoolean("set_analytic_pro_user", true).apply();
        }
        if (!set_analytic_free_user && !isPRO) {
            analytics.setTracker("free_user", "license");
            preferences.edit().putBoolean("set_analytic_free_user", true).apply();
        }
    }

    /**
     * Shown only when "show_activate_pro" is still "si" (its default), func.isPRO() agrees and
     * "is_screen_pro" is not "si". Closing the dialog leaves it to appear again on the next launch
     * unless the checkbox was ticked.
     */
    private void dialogActivePRO() {
        boolean show_dialog = preferences.getString("show_activate_pro", "si").equals("si");
        boolean is_screen_pro = preferences.getString("is_screen_pro", "no").equals("si");

        if (show_dialog && func.isPRO() && !is_screen_pro) {
            final Dialog dialog = customDialog.buildDialog(R.layout.dialog_license_detected, false);
            customDialog.setTextDialog(R.id.textInfo);
            Button buttonClose = customDialog.setButtonDialog(R.id.buttonClose);
            CheckBox checkBox = customDialog.setCheckBoxDialog(R.id.checkDontShow);
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onDontShowProChecked(buttonView, isChecked));
            buttonClose.setOnClickListener(view -> dialog.dismiss());
        }
    }

    /**
     * Made non-cancelable so it can only be left through the OK button. onCurrencyConfirmClicked
     * keeps it open until a real currency has replaced the placeholder text.
     */
    private void dialogCurrency() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_currency_verify, true);
        dialog.setCancelable(false);
        customDialog.setTextDialog(R.id.textBody);
        customDialog.setTextDialog(R.id.text1);
        Button spinner = customDialog.setSpinnerDialog(R.id.spinnerCurrency);
        Button ok = customDialog.setButtonDialog(R.id.buttonOk);
        spinner.setOnClickListener(view -> onCurrencySpinnerClicked(spinner, view));
        ok.setOnClickListener(view -> onCurrencyConfirmClicked(spinner, dialog, view));
    }

    /**
     * Offers two store links, for the app and for the license, each opened by a helper that first
     * dismisses this dialog.
     */
    private void dialogUpdateLicense() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_license_update, false);
        customDialog.setTextDialog(R.id.textMessage1);
        customDialog.setTextDialog(R.id.textMessage2);

        TextView update_app = dialog.findViewById(R.id.textUpdateApp);
        TextView update_licence = dialog.findViewById(R.id.textUpdateLicense);
        Button button = customDialog.setButtonDialog(R.id.buttonClose);
        update_app.setOnClickListener(v -> openMarketForAppUpdate(dialog, v));
        update_licence.setOnClickListener(v -> openMarketForLicense(dialog, v));
        button.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Opens a second dialog stacked over the currency dialog. Picking a row writes that row's ISO
     * code into the spinner button's text and closes only this list, leaving the currency dialog
     * for confirmation.
     */
    private void getListCurrencies(TextView spinner) {
        final List<ModelCurrency> list = database.getListRowCurrencies("XXX");
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = customDialog.setListViewDialog(R.id.listView);
        listView.setAdapter(new AdapterCurrencies(context, list));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            String currency = list.get(position).getIsoCode();
            spinner.setText(currency);
            dialog.dismiss();
        });
    }

    /**
     * Only a tick is stored. Unticking before closing does not set the preference back to "si".
     */
    private void onDontShowProChecked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            preferences.edit().putString("show_activate_pro", "no").apply();
        }
    }

    /**
     * Repair steps run first so the emptiness checks below see an up-to-date schema. An empty
     * category table marks a fresh install, which seeds categories (with a localized cash name),
     * accounts and budgets and sets the verify flags. Accounts and currencies are checked again on
     * their own, so a database that only lacks one of these tables gets it filled. The automatic
     * backup runs last, after every table exists.
     */
    private void openDatabase() {
        Log.i(TAG, "openDatabase()");
        database = new Database(context);
        database.verifyColumns();
        database.verifyDeleteOldTables();
        database.verifyBudgets();
        //Verify if is new installation
        if (database.isTableEmpty("table_categories")) {
            String cash = func.getstr(R.string.cash);
            database.createCategories(cash);
            database.createAccounts(true);
            database.createBudgets();

            func.toast(R.string.message_toast_03);

            SharedPreferences.Editor edit = preferences.edit();
            edit.putString("verify_accounts", "si");
            edit.putString("verify_categories", "si");
            edit.putBoolean("verify_frequent_records", true);
            edit.putBoolean("update_tables_3", true);
            edit.apply();
        }
        //Verifica si estan las cuentas creadas
        if (database.isTableEmpty("table_accounts")) {
            // Reached on a fresh install only if createAccounts(true) left the table empty, or
            // whenever categories exist without accounts.
            database.createAccounts(false);
        }
        //Verify database currencies
        if (database.isTableEmpty("table_currencies")) {
            // Seeded currencies default to USD, for the accounts and the stored ISO code alike, so
            // verifyCurrency finds a value and skips the selection dialog.
            database.createCurrencies();
            database.updateCurrencyAccounts("USD");
            database.setISOCode("USD");
        }
        //Create backup
        new BackupManager(context).createAutomaticBackup();
    }

    private void onCurrencySpinnerClicked(Button spinner, View view) {
        getListCurrencies(spinner);
    }

    /**
     * Runs on every onCreate until a country has been stored; only an empty stored value starts
     * the RequestCountry task.
     */
    private void requestCountry() {
        Log.i(TAG, "RequestCountry()");
        String country = preferences.getString("user_country", "");
        if (country.isEmpty()) {
            Log.i(TAG, "Getting country from Internet!");
            new RequestCountry(this).execute();
        } else {
            Log.i(TAG, "country: " + country);
        }
    }

    private void resetDoubleBackToExit() {
        doubleBackToExitPressedOnce = false;
    }

    private void onToolbarImageClicked(View view) {
        restoreFragmentHome();
    }

    /**
     * The screen on show was added by FragmentHome, not kept in fragment, so home is put back as the
     * back key does: setFragments replaces whatever the container holds.
     */
    private void restoreFragmentHome() {
        setFragments();
    }

    private void onCurrencyConfirmClicked(Button spinner, Dialog dialog, View v) {
        String currency = spinner.getText().toString();
        // If the button still shows the placeholder, nothing is saved and an attention dialog
        // opens on top of the still-open currency dialog.
        if (!currency.equals(func.getstr(R.string.spinner_text))) {
            // Fills in the currency only on accounts that have none, then makes the choice the
            // app-wide ISO code.
            database.updateEmptyCurrencyAccounts(currency);
            database.setISOCode(currency);
            func.toast(R.string.message_toast_01);
            dialog.dismiss();
        } else {
            customDialog.createDialog(R.string.currency_message, "", R.layout.dialog_attention);
        }
    }

    /**
     * Sends the theme color once per install: the flag is written before the event, so a later
     * color change is not reported here.
     */
    private void setApplicationColor() {
        boolean set_analytic_color = preferences.getBoolean("set_analytic_color", false);
        if (!set_analytic_color) {
            preferences.edit().putBoolean("set_analytic_color", true).apply();
            //Evento referente al color de la aplicacion
            analytics.setTracker(theme.color, "application");
        }
    }

    /**
     * Tablet landscape puts FragmentHome in the menu pane, then restores the content pane from the
     * stored screen id. Other layouts reset the id to home and put a new FragmentHome in the
     * single container. Both paths commit with commitAllowingStateLoss, which does not throw if
     * the state is already saved; this path can run from a task callback, the back key or a
     * configuration change.
     */
    private void setFragments() {
        if (isTabletLandscape) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            fragmentHome = new FragmentHome();
            transaction.replace(R.id.frameMenu, fragmentHome, "FRAGMENT_MENU").commitAllowingStateLoss();
            // Must run before the setToolbarTitle call below, which overwrites "current_fragment"
            // with FRAGMENT_HOME; in the other order the tablet would always reopen an empty
            // content pane.
            updateLastFragment();
        } else {
            preferences.edit().putInt("current_fragment", FRAGMENT_HOME).apply();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            fragment = new FragmentHome();
            transaction.replace(R.id.frameContainer, fragment).commitAllowingStateLoss();
        }
        setToolbarTitle(R.string.app_folder, true);
    }

    private void getHuaweiPushToken() {
    }

    /**
     * Turns on SDK logging and event collection for the HMS analytics instance bound to this
     * activity.
     */
    private void setHuaweiAnalytics() {
        HiAnalyticsTools.enableLog();
        HiAnalyticsInstance instance = HiAnalytics.getInstance(this);
        instance.setAnalyticsEnabled(true);
    }

    /**
     * Keeps the title and image views that update() recolors; tapping the image always goes back
     * to the home screen.
     */
    private void setToolbar() {
        textTitle = theme.setToolbarTitle(R.id.textTitle);
        setToolbarTitle(R.string.app_folder, true);
        //Set image on the toolbar
        imageToolbar = theme.setToolbarImage(R.id.imageApp);
        imageToolbar.setOnClickListener(view -> onToolbarImageClicked(view));
    }

    /**
     * With showImageApp true, the home id is stored and the app icon shown; otherwise the theme's
     * toolbar image replaces it.
     */
    private void setToolbarTitle(int title, boolean showImageApp) {
        TextView textView = findViewById(R.id.textTitle);
        textView.setText(title);
        if (showImageApp) {
            //Al mostrar la imagen de la app se guarda el numero 0
            preferences.edit().putInt("current_fragment", FRAGMENT_HOME).apply();
            updateIconApp();
        } else {
            // imageToolbar is null until setToolbar has run, so a fragment calling in that early
            // would throw; the exception is recorded to Crashlytics and the image is left as is.
            try {
                imageToolbar.setImageResource(theme.getImageToolBar());
            } catch (NullPointerException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Tries the store app's market scheme first; when no activity can handle it,
     * ActivityNotFoundException switches to the web store page for the same package.
     */
    private void openMarketForAppUpdate(Dialog dialog, View view) {
        dialog.dismiss();
        try {
            String packageApp = func.getPackageApp();
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + packageApp));
            startActivity(marketIntent);
        } catch (android.content.ActivityNotFoundException error) {
            FirebaseCrashlytics.getInstance().recordException(error);
            String packageApp = func.getPackageApp();
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/" + packageApp));
            startActivity(webIntent);
        }
    }

    /**
     * Always the same mipmap, whatever the theme; theme images are applied only by
     * setToolbarTitle(false) and update().
     */
    private void updateIconApp() {
        int icon_app = R.mipmap.icon_expenses_2;
        ImageView imageView = findViewById(R.id.imageApp);
        imageView.setImageResource(icon_app);
    }

    /**
     * -1 means no screen id was ever stored, so the content pane gets a background picture and no
     * fragment. FRAGMENT_HOME and any unknown id leave fragment null, so the pane keeps whatever
     * it had. Both add-record ids create the same FragmentAddRecord.
     */
    private void updateLastFragment() {
        FragmentTransaction transaction;
        Fragment fragment = null;
        int fragmentId = preferences.getInt("current_fragment", -1);
        switch (fragmentId) {
            case -1:
                findViewById(R.id.frameContainer).setBackgroundResource(R.drawable.accounting);
                break;
            case FRAGMENT_ADD_INCOME:
                //Guardo la variable del actual fragmento
                preferences.edit().putInt("current_fragment", FRAGMENT_ADD_INCOME).apply();
                fragment = new FragmentAddRecord();
                break;
            case FRAGMENT_ADD_EXPENSES:
                //Guardo la variable del actual fragmento
                preferences.edit().putInt("current_fragment", FRAGMENT_ADD_EXPENSES).apply();
                fragment = new FragmentAddRecord();
                break;
            case FRAGMENT_MOVEMENT_LIST:
                fragment = new FragmentMovementList();
                break;
            case FRAGMENT_REPORTS_BY_DATE:
                fragment = new FragmentReportByDate();
                break;
            case FRAGMENT_REPORTS_BY_CATEGORY:
                fragment = new FragmentReportByCategory();
                break;
            case FRAGMENT_AGENDA:
                fragment = new FragmentAgenda();
                break;
            case FRAGMENT_BUDGETS:
                fragment = new FragmentBudgets();
                break;
            case FRAGMENT_ACCOUNTS:
                fragment = new FragmentAccounts();
                break;
            case FRAGMENT_FREQUENT_RECORDS:
                fragment = new FragmentFrequentRecords();
                break;
            case FRAGMENT_SETTINGS:
                fragment = new FragmentSettings();
                break;
        }
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.frameContainer, fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * One-time seeding: every month-number key gets the same current month, the list year the
     * current year and the weekly backup the current week, all taken from one date so they agree.
     */
    private void updateNumericPreferences() {
        boolean update = preferences.getBoolean("update_numeric_preferences", false);
        if (!update) {
            String currentDate = func.getDate();
            int week = func.getWeekInteger(currentDate);
            int month = func.getMonthInteger(currentDate);
            int year = func.getYearInteger(currentDate);
            SharedPreferences.Editor edit = preferences.edit();
            edit.putBoolean("update_numeric_preferences", true);
            edit.putInt("automatic_backup_weekly", week);
            edit.putInt("report_category_month_number", month);
            edit.putInt("report_date_month_number", month);
            edit.putInt("trend_month_number", month);
            edit.putInt("views_month_number", month);
            edit.putInt("automatic_backup_monthly", month);
            edit.putInt("list_month_number", month);
            edit.putInt("list_year_number", year);
            edit.apply();
        }
    }

    /**
     * Runs after every launch from Initialize.onPostExecute; an empty ISO code is reported as
     * "EMPTY" and opens the currency dialog, while any other code is reported as it stands.
     */
    private void verifyCurrency() {
        //Get default currency
        String currency = database.getISOCode();
        if (currency.isEmpty()) {
            Log.i(TAG, "Currency is empty!");
            analytics.setTracker("currency", "EMPTY");
            dialogCurrency();
        } else {
            Log.i(TAG, "Currency: " + database.getISOCode());
            //Evento para preguntar por la moneda que se utiliza
            analytics.setTracker("currency", currency);
        }
    }

    private void openMarketForLicense(Dialog dialog, View view) {
        dialog.dismiss();
        try {
            String packageApp = func.getPackageLicense();
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + packageApp));
            startActivity(marketIntent);
        } catch (android.content.ActivityNotFoundException error) {
            FirebaseCrashlytics.getInstance().recordException(error);
            String packageApp = func.getPackageLicense();
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/" + packageApp));
            startActivity(webIntent);
        }
    }

    /**
     * On a tablet in landscape the home menu is always visible, so back goes straight to the
     * double-press exit. In the single pane, back from any other screen returns home first.
     * Example: at home, a press at 0 s arms the flag, a press at 1.5 s finishes the activity and
     * closes the database, and a press at 2.5 s instead just arms the flag again.
     */
    @Override
    public void onBackPressed() {
        int fragmentId = preferences.getInt("current_fragment", FRAGMENT_HOME);
        if (isTabletLandscape) {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                database.closeDatabase();
            } else {
                doubleBackToExitPressedOnce = true;
                func.toast(R.string.message_toast_10);
                new Handler().postDelayed(() -> resetDoubleBackToExit(), 2000);
            }
        } else if (fragmentId != FRAGMENT_HOME) {
            setFragments();
        } else {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                database.closeDatabase();
            } else {
                doubleBackToExitPressedOnce = true;
                func.toast(R.string.message_toast_10);
                new Handler().postDelayed(() -> resetDoubleBackToExit(), 2000);
            }
        }
    }

    /**
     * The layout is inflated again, so the toolbar views and fragments must be rebuilt; the old
     * content fragment is removed first so it is not left attached to views that no longer exist.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (fragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        setContentView(R.layout.activity_main);

        int orientation = configuration.orientation;

        // Landscape sets the flag only on a tablet, portrait always clears it, and on a landscape
        // phone it keeps its earlier value.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (getResources().getBoolean(R.bool.isTablet)) {
                isTabletLandscape = true;
            }
        } else {
            isTabletLandscape = false;
        }
        setToolbar();
        setFragments();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features can't be requested after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        context = this;
        func = new Function(this);
        customDialog = new CustomDialog(context);
        // Preferences come from func, so func must be built first; requestCountry,
        // checkLicenseOnDevice and the rest read them.
        preferences = func.getSharedPreferences();
        //Instance the icon butler
        iconFactory = new IconFactory(context);
        //Instance the theme butler
        theme = new Theme(this, getWindow().getDecorView().findViewById(android.R.id.content));
        //Get google analytics
        analytics = new SetAnalytics(this);
        requestCountry();
        checkLicenseOnDevice(true);
        updateNumericPreferences();
        // Must finish before Initialize starts, since its onPostExecute reads the currency through
        // database in verifyCurrency.
        openDatabase();
        //Inicializar los anuncios
        bannerManager = new BannerManager(context);
        bannerManager.initializeAdMob();
        bannerManager.setBanner(R.string.id_banner_main);
        //Objeto de Huawei para enviar eventos a la consola
        setHuaweiAnalytics();
        getHuaweiPushToken();
        //Execute secondary tasks
        new Initialize().execute();
        new RequestPurchasedIcons(context);
        new NotificationTools(this);
    }

    @Override
    public void onDestroy() {
        bannerManager.setDestroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        bannerManager.setPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        bannerManager.setResume();
        // Refreshes "is_pro" and the one-time events when returning to the app, without the
        // license update dialog.
        checkLicenseOnDevice(false);
        //Initialize widgets
        WidgetHandler widget = new WidgetHandler(this, this);
        widget.getValues();
        widget.update();
        //Send event to Google
        setApplicationColor();
    }

    @SuppressLint("StaticFieldLeak")
    private class Initialize extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            Log.i(TAG, "Opening application Daily Expenses...");
        }

        @SuppressLint("SourceLockedOrientationActivity")
        @Override
        protected Boolean doInBackground(String... params) {
            // A RuntimeException from schedules or folder cleanup is recorded and logged, and the
            // orientation steps below still run.
            try {
            	//Update schedules
                new Schedules(context).updateSchedules();

                FileManager manager = new FileManager(context);
                //Delete old backups
                manager.cleanFolderBackups();
                //Delete temporal files
                manager.cleanFolderTemporary();

            } catch (RuntimeException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.i(TAG, "Error: " + e.getMessage());
            }
            //Obtener orientacion del activity
            if (getResources().getBoolean(R.bool.isPhone)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            isTabletLandscape = getResources().getBoolean(R.bool.isTablet) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Skips the UI work if the activity is closing or the task was cancelled, so it never
            // touches a finishing window.
            if (!isFinishing() && !isCancelled()) {
                setToolbar();
                setFragments();
                bannerManager.setBanner(R.string.id_banner_main);
                dialogActivePRO();
                verifyCurrency();
            }
        }
    }

    @Override
    public void setToolBar(int idText, Boolean isFragmentHome) {
        setToolbarTitle(idText, isFragmentHome);
    }

    @Override
    public void update(String color) {
        theme.setNewTheme(color);
        textTitle.setTextColor(theme.getHeaderTextColor());
        textTitle.setBackgroundResource(theme.getToolBarBackground());
        imageToolbar.setImageResource(theme.getImageToolBar());
        imageToolbar.setBackgroundResource(theme.getToolBarBackground());
    }

    @Override
    public void updateBalance() {
        fragmentHome.updateBalance();
    }

    @Override
    public void updateIcon() {
        updateIconApp();
    }

    public void update() {
        fragmentHome.updateBalance();
    }
}

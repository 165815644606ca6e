/*
 * Edits or copies one saved movement. onCreate builds and themes the form and wires its listeners,
 * then updateView reads the row whose _id comes from the intent's "id" extra and fills the fields,
 * or shows an error dialog that closes the screen when no such row exists. The pickers
 * (calculator, calendar, time, account and category lists) write back into the fields and button
 * texts, and saveMovement reads those texts back, validates them and writes through Database
 * before finishing. Transfers keep their dateIdx and isoCode, hide the photos and answer taps on
 * account, category and date with a message. On each resume the banner ad is rebuilt unless func
 * reports PRO.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.adapters.AdapterListAccounts;
import mic.app.gastosdiarios_clasico.adapters.AdapterListCategories;
import mic.app.gastosdiarios_clasico.dialogfragments.DialogFragmentCalculator;
import mic.app.gastosdiarios_clasico.dialogfragments.DialogFragmentCalendar;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.google.AdMob;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.models.ModelAccounts;
import mic.app.gastosdiarios_clasico.models.ModelCategories;
import mic.app.gastosdiarios_clasico.models.ModelPhoto;
import mic.app.gastosdiarios_clasico.utils.CapturePhotos;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class ActivityEditRecords extends FragmentActivity {

    private static final String TAG = "ACTIVITY_EDIT_RECORDS";
    private static final String ADS = "ADVERTISING";

    /**
     * Raw stored date string, from the record or the calendar; spinnerDate only shows
     * func.getDateToDisplay of it.
     */
    private String date;
    /**
     * Record sign; setTypeAdd treats "+" as income and any other value as expense, and it also
     * filters the category list.
     */
    private String sign;
    private String detail;
    private String account;
    private String category;

    private String isoCode;
    private String dateIdx;
    private TextView textAdd;
    private ImageView imageAmount;
    private Button buttonCategories;

    private EditText editAmount;
    private EditText editDetail;

    private Button spinnerAccount;
    private Button spinnerCategory;
    private Button spinnerDate;
    private Button spinnerTime;

    private Function func;
    private AdView adBanner;
    private Database database;
    private CustomDialog customDialog;
    private SharedPreferences preferences;
    private RelativeLayout relativeLayoutPhotos;
    private FrameLayout layoutBanner;
    private CapturePhotos capture;
    /**
     * Row id from the intent; updateView sets it to 0 in copy mode, which sends saveMovement to
     * copyTransfer or to writeMovement with id 0.
     */
    private long id;
    /**
     * Transfers are saved through updateTransfer, or copyTransfer for a copy (id 0), keyed by
     * dateIdx and isoCode, never through writeMovement.
     */
    private boolean isTransfer;
    /**
     * Read from the record and passed back unchanged to writeMovement.
     */
    private boolean isConfirmed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_records);

        capture = new CapturePhotos(this);
        // Database and capture must exist before getSelectedAccount below and updateView at the
        // end, which both read through them.
        database = new Database(this);
        customDialog = new CustomDialog(this);
        func = new Function(this);

        // --- Init data ---
        account = getSelectedAccount();
        preferences = func.getSharedPreferences();

        // --- Setting up theme ---
        Theme theme = new Theme(this, findViewById(android.R.id.content));
        theme.setToolbarImage(R.id.imageTitle);
        theme.setToolbarTitle(R.id.textTitle);
        relativeLayoutPhotos = findViewById(R.id.relativeLayoutPhotos);
        theme.setLayoutMain(R.id.layoutMain);
        theme.setScrollMain(R.id.scrollMain);

        textAdd = theme.setTextView(R.id.text01);
        TextView text02 = theme.setTextView(R.id.text02);
        TextView text03 = theme.setTextView(R.id.text03);
        TextView text04 = theme.setTextView(R.id.text04);

        layoutBanner = findViewById(R.id.layoutBanner);
        layoutBanner.setBackgroundResource(theme.getBackgroundColor());
        // Stays hidden until the ad listener's onAdLoaded makes it visible.
        layoutBanner.setVisibility(View.GONE);
        ImageView imageCalculator = findViewById(R.id.imageCalculator);

        imageAmount = findViewById(R.id.imageAmount);
        // Expense image by default; setTypeAdd replaces it once a record is loaded.
        imageAmount.setImageResource(R.drawable.cristal_add_expense);

        editAmount = theme.setEditText(R.id.editAmount);
        editDetail = theme.setEditText(R.id.editDetail);

        spinnerAccount = theme.setSpinner(R.id.spinnerAccount);
        spinnerCategory = theme.setSpinner(R.id.spinnerCategory);

        spinnerDate = theme.setSpinner(R.id.spinnerDate);

        spinnerTime = theme.setSpinner(R.id.spinnerTime);

        // --- Camera and gallery ---
        ImageView imagePhoto01 = findViewById(R.id.imagePhoto01);
        ImageView imagePhoto02 = findViewById(R.id.imagePhoto02);
        ImageView imagePhoto03 = findViewById(R.id.imagePhoto03);

        LinearLayout layoutPhotos = findViewById(R.id.layoutPhotos);

        // The three views hold photo indices 0, 1 and 2, the same indices the onPhotoNClick
        // handlers pass to dialogViewPhoto.
        capture.setImageViews(imagePhoto01, imagePhoto02, imagePhoto03);
        capture.setLayoutPhotos(layoutPhotos);

        // -- Setting click listeners ---
        theme.setImageButton(R.id.buttonCamera).setOnClickListener(this::onCameraClick);
        theme.setImageButton(R.id.buttonGallery).setOnClickListener(this::onGalleryClick);

        imagePhoto01.setOnClickListener(this::onPhoto1Click);
        imagePhoto02.setOnClickListener(this::onPhoto2Click);
        imagePhoto03.setOnClickListener(this::onPhoto3Click);

        ImageButton imageTitle = findViewById(R.id.imageTitle);
        imageTitle.setOnClickListener(this::onBackClick);

        imageCalculator.setOnClickListener(this::onCalculatorClick);
        // For transfers, updateView later swaps the category, account and date listeners for ones
        // that only show a message.
        spinnerCategory.setOnClickListener(this::onCategoriesClick);
        spinnerAccount.setOnClickListener(this::onAccountsClick);
        spinnerDate.setOnClickListener(this::onDateClick);
        spinnerTime.setOnClickListener(this::onTimeClick);

        buttonCategories = theme.setButton(R.id.buttonCategories);
        buttonCategories.setOnClickListener(this::onEditCategoriesClick);

        // updateView runs after every listener is set, so the transfer listeners it installs
        // replace the ones set above.
        theme.setButton(R.id.buttonSave).setOnClickListener(this::onSaveClick);

        // --- Update view ---
        updateView();
    }

    private void onCalculatorClick(View view) {
        showDialogCalculator();
    }

    /**
     * An empty calculator result leaves the current amount untouched.
     */
    private void applyAmount(String value) {
        boolean valueNotEmpty = !value.isEmpty();

        if (valueNotEmpty) {
            editAmount.setText(value);
        }
    }

    private void onCategoriesClick(View view) {
        showListCategories();
    }

    private void onAccountsClick(View view) {
        showListAccounts();
    }

    private void onDateClick(View view) {
        showDialogCalendar();
    }

    /**
     * The field keeps the raw value for saving, while the button shows the display form.
     */
    private void applyDate(String value) {
        boolean valueNotEmpty = !value.isEmpty();

        if (valueNotEmpty) {
            date = value;
            spinnerDate.setText(func.getDateToDisplay(value));
        }
    }

    /**
     * The dialog writes into spinnerTime's text; saveMovement converts that text back with
     * func.getTimeApp.
     */
    private void onTimeClick(View view) {
        customDialog.dialogTime(spinnerTime);
    }

    private void closeDialogAndFinish(Dialog dialog, View view) {
        dialog.dismiss();
        finish();
    }

    /**
     * setAccount also resets the category to the placeholder, so after switching accounts a
     * category must be picked again or saving stops with message_attention_03.
     */
    private void onAccountSelected(List listRowAccounts, Dialog dialog, AdapterView<?> adapterView, View view, int position, long idx) {
        ModelAccounts modelAccounts = (ModelAccounts) listRowAccounts.get(position);
        account = modelAccounts.getAccount();
        String name = modelAccounts.getAccount();
        int icon = modelAccounts.getResource();
        setAccount(name, icon);
        dialog.dismiss();
    }

    /**
     * Only the button text changes here; saveMovement reads the category from that text, not from
     * the field.
     */
    private void onCategorySelected(List listRowCategories, Dialog dialog, AdapterView<?> adapterView, View view, int position, long idx) {
        ModelCategories modelCategories = (ModelCategories) listRowCategories.get(position);
        String name = modelCategories.getCategory();
        int icon = modelCategories.getResource();
        int color = R.color.black;
        setCategory(name, icon, color);
        dialog.dismiss();
    }

    private void onEditCategoriesClick(View view) {
        editCategories();
    }

    /**
     * The three transfer handlers share one message dialog in place of the normal pickers.
     */
    private void onTransferCategoryClick(View view) {
        showDialogMessage();
    }

    private void onTransferAccountClick(View view) {
        showDialogMessage();
    }

    private void onTransferDateClick(View view) {
        showDialogMessage();
    }

    private void onSaveClick(View view) {
        saveMovement();
    }

    private void onCameraClick(View view) {
        capture.takePhotoFromCamera();
    }

    private void onGalleryClick(View view) {
        capture.takePhotoFromGallery();
    }

    private void onPhoto1Click(View view) {
        capture.dialogViewPhoto(0);
    }

    private void onPhoto2Click(View view) {
        capture.dialogViewPhoto(1);
    }

    private void onPhoto3Click(View view) {
        capture.dialogViewPhoto(2);
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * The banner size comes from the current width of layoutBanner; a NullPointerException
     * anywhere in the setup is only logged and the load is skipped.
     */
    private void loadBannerAdMob() {
        try {
            AdMob adMob = new AdMob(this);
            AdSize adSize = adMob.getBannerSize(layoutBanner.getWidth());
            adBanner.setAdSize(adSize);
            MobileAds.setRequestConfiguration(adMob.requestConfiguration());
            AdRequest adRequest = new AdRequest.Builder().build();
            adBanner.loadAd(adRequest);
        } catch (NullPointerException e) {
            Log.i(TAG, "Error: " + e.getMessage());
        }
    }

    /**
     * Stores the current account and the hide_tab_layout flag in shared preferences, then opens
     * the category editor with a left slide.
     */
    private void editCategories() {
        preferences.edit().putString("account_name", account).apply();
        preferences.edit().putBoolean("hide_tab_layout", true).apply();

        Intent intent = new Intent(this, ActivityEditCategories.class);
        startActivity(intent);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * The "picture" column holds several names in one string; func.stringToList splits it and each
     * name becomes a ModelPhoto.
     */
    private List<ModelPhoto> getPhotos(Cursor cursor) {
        String string = database.getString(cursor, "picture");
        List<String> listPictures = func.stringToList(string);
        List<ModelPhoto> listPhotos = new ArrayList<>();
        for (String picture : listPictures) {
            listPhotos.add(new ModelPhoto(picture));
        }
        return listPhotos;
    }

    /**
     * Checks run in a fixed order: an amount that is empty or exactly "0" shows
     * message_attention_01 with no text; otherwise the category placeholder shows
     * message_attention_03; otherwise an amount that func.isNotValidDouble rejects shows
     * message_attention_01 with message_attention_46. Only the exact text "0" is caught by the
     * zero check, so "0.00" goes on to the later checks.
     */
    private void saveMovement() {
        boolean validate = true;

        String categoryEmpty = func.getstr(R.string.spinner_category);
        String amount = editAmount.getText().toString();
        String time = spinnerTime.getText().toString();
        // The button shows display time; getTimeApp turns it into the stored form.
        time = func.getTimeApp(time);

        // Account, category and detail are taken from the on-screen texts, overriding whatever the
        // fields held.
        account = spinnerAccount.getText().toString();
        category = spinnerCategory.getText().toString();
        detail = editDetail.getText().toString();

        boolean amountNotEmpty = !amount.equals("");
        boolean amountNotZero = !amount.equals("0");

        if (amountNotEmpty && amountNotZero) {

            // Category
            boolean isCategoryEmpty = category.equals(categoryEmpty);
            if (isCategoryEmpty) {
                customDialog.createDialog(R.string.message_attention_03, "", R.layout.dialog_attention);
                validate = false;
            }

            // Valid value
            else if (func.isNotValidDouble(amount)) {
                String message = func.getstr(R.string.message_attention_46);
                customDialog.createDialog(R.string.message_attention_01, message, R.layout.dialog_attention);
                validate = false;
            }
        } else {
            customDialog.createDialog(R.string.message_attention_01, "", R.layout.dialog_attention);
            validate = false;
        }

        // Formatted even when validation failed, but only used inside the validate branch.
        String formattedAmount = func.getFormattedValue(amount);

        if (validate) {
            // Account, category, sign and photos are not passed for transfers; their pickers are
            // locked and the photo area is hidden. A copy (id 0) writes both legs anew.
            if (isTransfer && id == 0) {
                database.copyTransfer(formattedAmount, detail, date, time, dateIdx, isoCode);
            } else if (isTransfer) {
                database.updateTransfer(formattedAmount, detail, date, time, dateIdx, isoCode);
                Log.i(TAG, "update transfer: " + dateIdx);
            } else {
                // Temporary photos are saved first so that getPhotoNames returns the names written
                // with the record.
                capture.saveTempPhotos();
                // The long id is narrowed to int for writeMovement.
                database.writeMovement((int) id, account, category, formattedAmount, sign, detail, date, time,
                        capture.getPhotoNames(), "", isConfirmed, isTransfer);
            }

            // The toast and finish run only after a write, so a failed check keeps the screen open
            // with its dialog.
            func.toast(R.string.message_toast_01);
            finish();
        }
    }

    private void updateView() {
        Intent intent = getIntent();

        // Both extras default when absent: copy_record to false and id to 0, and id 0 ends in the
        // error dialog.
        boolean copyRecord = intent.getBooleanExtra("copy_record", false);
        id = intent.getLongExtra("id", 0);

        String sql = "SELECT * FROM table_movements WHERE _id = '" + id + "'";
        Cursor cursor = database.getCursor(sql);
        Log.i(TAG, "id: " + id);

        // A record loads only for a positive id that matches a row; anything else, including id 0,
        // shows the error dialog.
        if (id > 0 && cursor.moveToFirst()) {
            Currency currency = new Currency(this);
            Log.i(TAG, "sql: " + sql);

            category = database.getString(cursor, "category");
            account = database.getString(cursor, "account");

            double amount = database.getDouble(cursor, "amount");
            sign = database.getString(cursor, "sign");
            detail = database.getString(cursor, "detail");
            date = database.getString(cursor, "date");
            String time = database.getString(cursor, "time");
            isoCode = database.getString(cursor, "iso_code");
            dateIdx = database.getString(cursor, "date_idx");

            isTransfer = database.getBoolean(cursor, "transfer");
            isConfirmed = database.getBoolean(cursor, "confirmed");
            int iconAccount = database.getAccountIcon(account);
            // The category icon depends on sign, account and transfer as well as the name.
            int iconCategory = database.getCategoryIcon(category, sign, account, isTransfer);

            // Photos load before the copy check, so a copy starts with the original's photos and
            // saves them again for a non-transfer record.
            capture.setPhotos(getPhotos(cursor));
            capture.loadPhotos();

            // id is cleared only after the row has been read, so the copy keeps every other value
            // and saving it creates a new record.
            if (copyRecord) {
                id = 0;
                TextView textTitle = findViewById(R.id.textTitle);
                textTitle.setText(R.string.copy);
            }

            if (isTransfer) {
                relativeLayoutPhotos.setVisibility(View.GONE);
                spinnerCategory.setOnClickListener(this::onTransferCategoryClick);
                spinnerAccount.setOnClickListener(this::onTransferAccountClick);
                spinnerDate.setOnClickListener(this::onTransferDateClick);
            }

            // setAccount resets the category to the placeholder, so setCategory must follow it to
            // show the record's real category.
            setAccount(account, iconAccount);
            setCategory(category, iconCategory, R.color.black);
            // Also stores fragment_categories_list as 0 for income or 1 for expense.
            setTypeAdd(sign, textAdd, imageAmount, buttonCategories);

            editAmount.setText(currency.roundDouble(amount));
            spinnerAccount.setText(account);
            spinnerCategory.setText(category);
            editDetail.setText(detail);
            spinnerDate.setText(func.getDateToDisplay(date));
            spinnerTime.setText(func.getTimeToDisplay(time));
        } else {
            showDialogError();
        }
        // The cursor is closed on both paths, after all columns are read.
        cursor.close();
    }

    /**
     * Uses the first selected account, but when that equals the localized "all" text it falls back
     * to the first stored account, or to the localized cash name if there are none.
     */
    private String getSelectedAccount() {
        String account = database.getFirstSelectedAccount();

        boolean allSelected = account.equals(func.getstr(R.string.all));

        if (allSelected) {
            List<String> listAccounts = database.getListAccounts();

            if (!listAccounts.isEmpty()) {
                account = listAccounts.get(0);
            } else {
                account = func.getstr(R.string.cash);
            }
        }

        return account;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.i(TAG, "requestCode: " + requestCode);
        switch (requestCode) {

            // Permission camera
            case 1003:
                // Denied only when a result exists and its first entry is denied; an empty result
                // array counts as granted and goes straight to the camera intent.
                boolean cameraPermissionDenied = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED;
                if (cameraPermissionDenied) {
                    customDialog.dialogPermission(1001);
                } else {
                    capture.dispatchIntentCamera();
                }
                break;

            // Permission gallery
            case 1004:
                // Same rule as the camera case: an empty result array dispatches the gallery
                // intent.
                boolean galleryPermissionDenied = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED;
                if (galleryPermissionDenied) {
                    customDialog.dialogPermission(1002);
                } else {
                    capture.dispatchIntentGallery();
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult()");

        // On result OK
        if (resultCode == RESULT_OK) {
            // Only RESULT_OK results are handled; 1001 is the camera capture and 1002 the gallery
            // pick, which needs the returned data.
            switch (requestCode) {
                case 1001:
                    capture.attendImageFromCamera();
                    break;
                case 1002:
                    capture.attendImageFromGallery(data);
                    break;
            }
        }
    }

    /**
     * Runs on every resume: any earlier AdView is destroyed and the container cleared, so each
     * resume builds a new banner.
     */
    private void setBannerAdMob() {
        if (adBanner != null) adBanner.destroy();
        layoutBanner.removeAllViews();
        boolean isPRO = func.isPRO();

        if (!isPRO) {
            String idBanner = func.getstr(R.string.id_banner_edit);
            adBanner = new AdView(this);
            adBanner.setAdUnitId(idBanner);
            layoutBanner.addView(adBanner);
            // The first load is started here; the listener below is attached right after.
            loadBannerAdMob();
            adBanner.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // A closed ad triggers a fresh load into the same view, whose size is set once.
                    adBanner.loadAd(new AdRequest.Builder().build());
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.i(ADS, "Banner failed to load: " + loadAdError.getMessage());
                    showBannerAdMob(false);
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdLoaded() {
                    Log.i(ADS, "Banner loaded");
                    showBannerAdMob(true);
                }
            });
        } else {
            // PRO users never get an AdView, so adBanner stays null and the pause, resume and
            // destroy calls skip it.
            layoutBanner.setVisibility(View.GONE);
        }
    }

    private void showBannerAdMob(boolean ok) {
        if (ok) {
            layoutBanner.setVisibility(View.VISIBLE);
        } else {
            layoutBanner.setVisibility(View.GONE);
        }
    }

    /**
     * The placeholder text set here is the same string saveMovement compares against, so leaving
     * it in place blocks saving.
     */
    private void resetSpinnerCategory() {
        int icon = R.drawable.category_empty;
        String categoryEmpty = func.getstr(R.string.spinner_category);
        setCategory(categoryEmpty, icon, R.color.grey_600);
    }

    /**
     * Every account change is written to shared preferences as account_name and clears the chosen
     * category.
     */
    private void setAccount(String accountSelected, int icon) {
        preferences.edit().putString("account_name", accountSelected).apply();
        spinnerAccount.setText(accountSelected);
        spinnerAccount.setCompoundDrawablesWithIntrinsicBounds(icon, 0, R.drawable.down_simple, 0);
        resetSpinnerCategory();
    }

    /**
     * Text and colour are applied before the icon, so a missing drawable only loses the icon; the
     * error is logged.
     */
    private void setCategory(String category, int icon, int colorId) {
        spinnerCategory.setText(category);
        spinnerCategory.setTextColor(getResources().getColor(colorId));
        try {
            spinnerCategory.setCompoundDrawablesWithIntrinsicBounds(icon, 0, R.drawable.down_simple, 0);
        } catch (Resources.NotFoundException e) {
            Log.i(TAG, "Error: " + e.getMessage());
        }
    }

    /**
     * Only "+" selects the income labels, image and list index 0; every other sign selects expense
     * and index 1.
     */
    private void setTypeAdd(String typeAdd, TextView textAdd, ImageView imageAmount, Button buttonCategories) {
        boolean isIncome = typeAdd.equals("+");
        int iconLeft;

        if (isIncome) {
            iconLeft = R.drawable.categories_income;
            buttonCategories.setCompoundDrawablesWithIntrinsicBounds(iconLeft, 0, 0, 0);
            buttonCategories.setText(R.string.dialog_categories_income);
            imageAmount.setImageResource(R.drawable.cristal_add_income);
            textAdd.setText(R.string.add_income);
            preferences.edit().putInt("fragment_categories_list", 0).apply();
        } else {
            iconLeft = R.drawable.categories_expense;
            buttonCategories.setCompoundDrawablesWithIntrinsicBounds(iconLeft, 0, 0, 0);
            buttonCategories.setText(R.string.dialog_categories_expense);
            imageAmount.setImageResource(R.drawable.cristal_add_expense);
            textAdd.setText(R.string.add_expense);
            preferences.edit().putInt("fragment_categories_list", 1).apply();
        }
    }

    private void showDialogMessage() {
        String message = func.getstr(R.string.message_transfer_02);
        customDialog.createDialog(R.string.message_transfer_01, message, R.layout.dialog_attention);
    }

    /**
     * Shows the unresolved id; its button dismisses the dialog and finishes the activity.
     */
    @SuppressLint("SetTextI18n")
    private void showDialogError() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_attention, true);
        TextView textLine1 = customDialog.setTextDialog(R.id.textLine1);
        TextView textLine2 = customDialog.setTextDialog(R.id.textLine2);
        textLine1.setText(R.string.message_error_try_again);
        textLine2.setText("id = " + id);

        Button button = customDialog.setButtonDialog(R.id.buttonOk);
        button.setText(R.string.button_close);
        button.setOnClickListener(view -> closeDialogAndFinish(dialog, view));
    }

    /**
     * The account list opens only for PRO; other users get the license dialog instead.
     */
    private void showListAccounts() {
        List<ModelAccounts> listRowAccounts = database.getListRowAccounts(account);
        boolean isPRO = func.isPRO();

        if (isPRO) {
            boolean isTablet = func.isTablet();
            Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
            ListView listView = customDialog.setListViewDialog(R.id.listView);
            listView.setAdapter(new AdapterListAccounts(this, isTablet, listRowAccounts));
            listView.setOnItemClickListener((adapterView, view, position, idx) ->
                    onAccountSelected(listRowAccounts, dialog, adapterView, view, position, idx));
        } else {
            customDialog.dialogLicenseRequired();
        }
    }

    /**
     * The calculator starts from the current amount text and hands its result to applyAmount.
     */
    private void showDialogCalculator() {
        FragmentManager manager = getSupportFragmentManager();
        String tag = "DIALOG_FRAGMENT_CALCULATOR";
        String value = editAmount.getText().toString();
        DialogFragmentCalculator.newInstance(this, value, output -> applyAmount(output)).show(manager, tag);
    }

    /**
     * The calendar receives the raw stored date and returns its choice through applyDate.
     */
    private void showDialogCalendar() {
        FragmentManager manager = getSupportFragmentManager();
        String tag = "DIALOG_FRAGMENT_CALENDAR";
        DialogFragmentCalendar.newInstance(this, date, output -> applyDate(output)).show(manager, tag);
    }

    /**
     * Rows are fetched by the current button text, sign and account; with no rows the user is
     * offered to create categories for this account.
     */
    private void showListCategories() {
        String category = spinnerCategory.getText().toString();
        List<ModelCategories> listRowCategories = database.getListRowCategories(category, sign, account, false);

        if (!listRowCategories.isEmpty()) {
            boolean isTablet = func.isTablet();
            Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
            ListView listView = customDialog.setListViewDialog(R.id.listView);
            AdapterListCategories adapterCategories = new AdapterListCategories(this, isTablet, listRowCategories);
            listView.setAdapter(adapterCategories);
            listView.setOnItemClickListener((adapterView, view, position, idx) ->
                    onCategorySelected(listRowCategories, dialog, adapterView, view, position, idx));
        } else {
            customDialog.dialogCreateCategories(account);
        }
    }

    /**
     * Back goes through onBackPressed for its slide animation; false is returned for every key,
     * including back.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // The banner is destroyed before the activity itself is torn down.
        if (adBanner != null) {
            adBanner.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the banner from the previous cycle; setBannerAdMob then replaces it anyway.
        if (adBanner != null) {
            adBanner.resume();
        }
        // Set Analytics
        new SetAnalytics(this);
        setBannerAdMob();
    }

    @Override
    public void onPause() {
        // The banner is paused before super.onPause runs.
        if (adBanner != null) {
            adBanner.pause();
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide right closes the screen, the reverse of the left slide used when opening the
        // category editor.
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

}

/*
 * A form for entering one income or expense record, with amount, detail, account, category, date,
 * time and up to three photos. onAttach keeps the host activity as the balance listener.
 * onCreateView builds the helper objects, fills the account, category and date, and picks income
 * or expense from the "edit_fragment" preference. Click handlers open dialogs whose callbacks
 * write back into the fields and into currentDate. Saving checks the fields, writes the movement
 * through Database, then may show a rate prompt and clears the form. Shared preferences carry data
 * to and from the category editing activity, and onResume reads and clears it.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.List;
import java.util.Objects;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityEditCategories;
import mic.app.gastosdiarios_clasico.adapters.AdapterListAccounts;
import mic.app.gastosdiarios_clasico.adapters.AdapterListCategories;
import mic.app.gastosdiarios_clasico.dialogfragments.DialogFragmentCalculator;
import mic.app.gastosdiarios_clasico.dialogfragments.DialogFragmentCalendar;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.models.ModelAccounts;
import mic.app.gastosdiarios_clasico.models.ModelCategories;
import mic.app.gastosdiarios_clasico.utils.CapturePhotos;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class FragmentAddRecord extends Fragment {

    /**
     * Set in onAttach by casting the host activity, and called only from updateBalanceView when
     * the device is a tablet in landscape.
     */
    public OnChangeBalanceListener balance;
    /**
     * The host activity must implement this, or the cast in onAttach throws ClassCastException.
     */
    public interface OnChangeBalanceListener {
        void updateBalance();
    }

    // Variables
    private Activity activity;
    /**
     * Assigned in onAttach; the other helpers below are created in onCreateView, so none of them
     * can be used before the view exists.
     */
    private Context context;
    private Database database;
    private CustomDialog customDialog;
    private Function func;

    private CapturePhotos capture;
    private SharedPreferences preferences;

    /**
     * Read from the "edit_fragment" preference in setTypeAdd and later handed to the category
     * editor as "fragment_categories_list".
     */
    private int typeFragment;
    private static final int FRAGMENT_INCOME = 0;
    private static final int FRAGMENT_EXPENSE = 1;

    /**
     * currentDate keeps the raw form from func.getDate, and spinnerDate only shows a formatted
     * copy. sign is "-" for expense and "+" for income, and the save and category lookups depend
     * on it.
     */
    private String currentDate, account, sign;

    private final static String TAG = "ADD_RECORDS";

    // Views
    private EditText editAmount, editDetail;
    private Button spinnerAccount, spinnerCategory, spinnerDate, spinnerTime;
    /**
     * Lets showKeyboard act only on the first onResume, so coming back from another screen does
     * not reopen the keyboard.
     */
    private boolean isFirstOpen = true;
    /**
     * Recreated on each onResume; saveMovement uses it, so it relies on the fragment having been
     * resumed.
     */
    private SetAnalytics analytics;


    //=======================================================================================
    //  LIFE CYCLE
    //=======================================================================================
    
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only 1003 and 1004 are handled here. When grantResults is empty the denial test fails,
        // so the camera or gallery intent is still dispatched.
        switch (requestCode) {
            // If request is cancelled, the result arrays are empty
            case 1004:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    customDialog.dialogPermission(1002);
                } else {
                    capture.dispatchIntentGallery();
                }
                break;
            case 1003:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    customDialog.dialogPermission(1001);
                } else {
                    capture.dispatchIntentCamera();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The context is cast to Activity and then to the listener, so the host must be both.
        activity = (Activity) context;
        this.context = context;
        balance = (OnChangeBalanceListener) activity;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_records, container, false);

        // CapturePhotos gets this fragment. onActivityResult and onRequestPermissionsResult hand
        // its request codes back to it.
        capture = new CapturePhotos(context, this);
        database = new Database(context);
        customDialog = new CustomDialog(context);
        func = new Function(context);
        preferences = func.getSharedPreferences();

        // Get account name
        account = getSelectedAccount();

        // Initialize the views
        Theme theme = new Theme(context, view);
        theme.setScrollMain(R.id.scrollMain);
        TextView text01 = theme.setTextView(R.id.text01);
        theme.setTextView(R.id.text02);
        theme.setTextView(R.id.text03);
        theme.setTextView(R.id.text04);

        ImageView imageCalculator = view.findViewById(R.id.imageCalculator);
        ImageView imageAmount = view.findViewById(R.id.imageAmount);

        editAmount = theme.setEditText(R.id.editAmount);
        editDetail = theme.setEditText(R.id.editDetail);

        spinnerAccount = theme.setSpinner(R.id.spinnerAccount);
        spinnerCategory = theme.setSpinner(R.id.spinnerCategory);
        spinnerDate = theme.setSpinner(R.id.spinnerDate);
        spinnerTime = theme.setSpinner(R.id.spinnerTime);

        Button buttonSave = theme.setButton(R.id.buttonSave);
        Button buttonCategories = theme.setButton(R.id.buttonCategories);

        ImageButton imageCamera = theme.setImageButton2(R.id.buttonCamera);
        ImageButton imageFolder = theme.setImageButton2(R.id.buttonGallery);

        View layoutAccount = view.findViewById(R.id.layoutAccount);
        // The account picker row is shown only when func.isScreenPRO() is true.
        if (!func.isScreenPRO()) {
            layoutAccount.setVisibility(View.GONE);
        }

        ImageView imagePhoto01 = view.findViewById(R.id.imagePhoto01);
        ImageView imagePhoto02 = view.findViewById(R.id.imagePhoto02);
        ImageView imagePhoto03 = view.findViewById(R.id.imagePhoto03);
        LinearLayout layoutPhotos = view.findViewById(R.id.layoutPhotos);
        capture.setImageViews(imagePhoto01, imagePhoto02, imagePhoto03);
        capture.setLayoutPhotos(layoutPhotos);

        // Loading account
        setAccount(account, database.getAccountIcon(account));

        // Loading category
        resetSpinnerCategory();

        // Loading calendar
        currentDate = func.getDate();
        // The raw date is kept in currentDate for saving, and the spinner shows the display form.
        spinnerDate.setText(func.getDateToDisplay(currentDate));

        // Set the type of the record
        setTypeAdd(text01, imageAmount, buttonCategories);

        // Invoke OnClickListener
        imageCalculator.setOnClickListener(this::onCalculatorClick);
        spinnerCategory.setOnClickListener(this::onCategoriesClick);
        spinnerAccount.setOnClickListener(this::onAccountClick);
        spinnerDate.setOnClickListener(this::onDateClick);
        spinnerTime.setOnClickListener(this::onTimeClick);
        buttonSave.setOnClickListener(this::onSaveClick);
        buttonCategories.setOnClickListener(this::onEditCategoriesClick);
        imageCamera.setOnClickListener(this::onCameraClick);
        imageFolder.setOnClickListener(this::onGalleryClick);
        imagePhoto01.setOnClickListener(this::onPhoto1Click);
        imagePhoto02.setOnClickListener(this::onPhoto2Click);
        imagePhoto03.setOnClickListener(this::onPhoto3Click);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled camera or gallery pick, are ignored.
        if (resultCode == Activity.RESULT_OK) {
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

    @Override
    public void onResume() {
        super.onResume();
        // The keyboard appears only on the first resume. A category created in the editor is
        // applied, and the time is refreshed to the current time each time the fragment returns.
        showKeyboard();
        updateCategoryNew();
        spinnerTime.setText(func.getTimeToDisplay(func.getTime()));
        analytics = new SetAnalytics(context);
    }

    @Override
    public void onDestroy() {
        // Hides the soft keyboard that showKeyboard may have opened, using the amount field's
        // window token.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editAmount.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
        super.onDestroy();
    }
    
    //=======================================================================================
    //  ON CLICK EVENTS
    //=======================================================================================
    
    private void onCalculatorClick(View v) {
        showDialogCalculator();
    }

    /**
     * An empty string means no date was chosen, so the previous date and label are kept.
     */
    private void onCalendarResult(String currentDate) {
        if (!currentDate.isEmpty()) {
            this.currentDate = currentDate;
            spinnerDate.setText(func.getDateToDisplay(currentDate));
        }
    }

    /**
     * An empty result leaves the amount field as it is.
     */
    private void onCalculatorResult(String result) {
        if (!result.isEmpty()) {
            editAmount.setText(result);
        }
    }

    private void onAccountClick(View v) {
        showListAccounts();
    }

    private void onCategoriesClick(View v) {
        showListCategories();
    }

    private void onDateClick(View v) {
        showDialogCalendar();
    }

    private void onTimeClick(View v) {
        customDialog.dialogTime(spinnerTime);
    }

    private void onSaveClick(View v) {
        saveMovement();
    }

    private void onEditCategoriesClick(View v) {
        editCategories();
    }

    private void onCameraClick(View v) {
        capture.takePhotoFromCamera();
    }

    private void onGalleryClick(View v) {
        capture.takePhotoFromGallery();
    }

    private void onPhoto1Click(View v) {
        capture.dialogViewPhoto(0);
    }

    private void onPhoto2Click(View v) {
        capture.dialogViewPhoto(1);
    }

    private void onPhoto3Click(View v) {
        capture.dialogViewPhoto(2);
    }

    /**
     * The clicked position indexes the same list given to the adapter. setAccount also stores the
     * name and resets the category, because category lists are looked up per account.
     */
    private void onAccountSelected(List<ModelAccounts> list, Dialog dialog, AdapterView<?> parent, View view, int position, long id) {
        ModelAccounts item = list.get(position);
        account = item.getAccount();
        setAccount(item.getAccount(), item.getResource());
        dialog.dismiss();
    }

    /**
     * Black text marks a real choice, as opposed to the grey placeholder set by
     * resetSpinnerCategory.
     */
    private void onCategorySelected(List<ModelCategories> list, Dialog dialog, AdapterView<?> parent, View view, int position, long id) {
        ModelCategories category = list.get(position);
        setCategory(category.getCategory(), category.getResource(), R.color.black);
        dialog.dismiss();
    }


    //=======================================================================================
    //  HELPERS
    //=======================================================================================

    private void setTypeAdd(TextView text, ImageView image, Button buttonCategories) {
        // With no stored value the form defaults to expense. Any value other than 0 or 1 leaves
        // the labels and sign unchanged.
        typeFragment = preferences.getInt("edit_fragment", FRAGMENT_EXPENSE);
        if (typeFragment == FRAGMENT_EXPENSE) {
            buttonCategories.setCompoundDrawablesWithIntrinsicBounds(R.drawable.categories_expense, 0, 0, 0);
            buttonCategories.setText(R.string.dialog_categories_expense);
            image.setImageResource(R.drawable.cristal_add_expense);
            text.setText(R.string.add_expense);
            sign = "-";
        } else if (typeFragment == FRAGMENT_INCOME) {
            buttonCategories.setCompoundDrawablesWithIntrinsicBounds(R.drawable.categories_income, 0, 0, 0);
            buttonCategories.setText(R.string.dialog_categories_income);
            image.setImageResource(R.drawable.cristal_add_income);
            text.setText(R.string.add_income);
            sign = "+";
        }
    }

    /**
     * Each star gets its own animation resource, so the five can run with different timing.
     */
    private void startAnimation(ImageView star01, ImageView star02, ImageView star03, ImageView star04, ImageView star05) {
        Animation anim01 = AnimationUtils.loadAnimation(context, R.anim.start_animation_01);
        Animation anim02 = AnimationUtils.loadAnimation(context, R.anim.start_animation_02);
        Animation anim03 = AnimationUtils.loadAnimation(context, R.anim.start_animation_03);
        Animation anim04 = AnimationUtils.loadAnimation(context, R.anim.start_animation_04);
        Animation anim05 = AnimationUtils.loadAnimation(context, R.anim.start_animation_05);
        star01.startAnimation(anim01);
        star02.startAnimation(anim02);
        star03.startAnimation(anim03);
        star04.startAnimation(anim04);
        star05.startAnimation(anim05);
    }

    /**
     * "saved_expenses" counts every saved record, income or expense, and starts at 1. Each save
     * reads n and writes n+1, so with the default goal of 20 the prompt first shows on the 20th
     * save. The counter grows whether or not the dialog is shown, and "ask_rate" false stops it
     * for good.
     */
    private void suggestionToRateApp() {
        boolean askToRateApp = preferences.getBoolean("ask_rate", true);
        int savedRecords = preferences.getInt("saved_expenses", 1);
        int nGoal = preferences.getInt("goal_to_ask", 20);

        if (savedRecords >= nGoal && askToRateApp) {
            Dialog dialog = customDialog.buildDialog(R.layout.dialog_rate_app, true);
            customDialog.setTextDialog(R.id.text1);
            customDialog.setTextDialog(R.id.text2);

            ImageView star01 = dialog.findViewById(R.id.imageStar01);
            ImageView star02 = dialog.findViewById(R.id.imageStar02);
            ImageView star03 = dialog.findViewById(R.id.imageStar03);
            ImageView star04 = dialog.findViewById(R.id.imageStar04);
            ImageView star05 = dialog.findViewById(R.id.imageStar05);
            startAnimation(star01, star02, star03, star04, star05);

            Button rateNow = customDialog.setButtonDialog(R.id.buttonOk);
            Button noRate = customDialog.setButtonDialog(R.id.buttonCancel);
            CheckBox checkBox = customDialog.setCheckBoxDialog(R.id.checkDontShow);
            checkBox.setVisibility(View.VISIBLE);

            rateNow.setOnClickListener(v -> rateAppInStore(dialog, v));
            noRate.setOnClickListener(v -> postponeRateRequest(nGoal, dialog, v));
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> setDontAskRate(buttonView, isChecked));
        }
        preferences.edit().putInt("saved_expenses", savedRecords + 1).apply();
    }

    /**
     * "ask_rate" is cleared before launching, so the prompt never returns after this choice. If no
     * app handles the market scheme, the web store address is opened instead.
     */
    private void rateAppInStore(@NonNull Dialog dialog, View v) {
        preferences.edit().putBoolean("ask_rate", false).apply();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + func.getPackageApp())));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/" + func.getPackageApp())));
        }
        dialog.dismiss();
    }

    /**
     * Pushes the goal 20 records past the goal that was read when the prompt was built. For
     * example 20 becomes 40, so the next prompt comes on the 40th save.
     */
    private void postponeRateRequest(int nGoal, @NonNull Dialog dialog, View v) {
        preferences.edit().putInt("goal_to_ask", nGoal + 20).apply();
        dialog.dismiss();
    }

    /**
     * Checking the box stores false for "ask_rate", and unchecking it restores true. The dialog
     * stays open either way.
     */
    private void setDontAskRate(CompoundButton buttonView, boolean isChecked) {
        preferences.edit().putBoolean("ask_rate", !isChecked).apply();
    }

    /**
     * Requests focus on the amount field and shows the keyboard only once per fragment instance.
     */
    private void showKeyboard() {
        if (isFirstOpen) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(editAmount, InputMethodManager.SHOW_IMPLICIT);
            }
            editAmount.requestFocus();
            isFirstOpen = false;
        }
    }

    /**
     * Checks run in a fixed order and only the first failure is reported: an empty or "0" amount,
     * the placeholder category, an empty account, then a non-numeric amount. The category message
     * depends on sign.
     */
    private void saveMovement() {
        String amount = editAmount.getText().toString();
        boolean isCorrect = false;
        // The placeholder is detected by text, because resetSpinnerCategory writes the
        // spinner_category string into the button.
        String category = spinnerCategory.getText().toString();
        String categoryEmpty = func.getstr(R.string.spinner_category);
        int resID;

        if (amount.equals("") || amount.equals("0")) {
            customDialog.createDialog(R.string.message_attention_01, "", R.layout.dialog_attention);
        } else if (category.equals(categoryEmpty)) {
            if (sign.equals("+")) {
                resID = R.string.message_attention_11;
            } else {
                resID = R.string.message_attention_02;
            }
            customDialog.createDialog(resID, "", R.layout.dialog_attention);
        } else if (account.equals("")) {
            customDialog.createDialog(R.string.message_attention_24, "", R.layout.dialog_attention);
        } else if (func.isNotValidDouble(amount)) {
            String message = func.getstr(R.string.message_attention_46);
            customDialog.createDialog(R.string.message_attention_01, message, R.layout.dialog_attention);
        } else {
            isCorrect = true;
        }

        if (isCorrect) {
            // Converts the displayed time back into the app's stored time format before writing.
            String time = spinnerTime.getText().toString();
            String stringTime = func.getTimeApp(time);
            analytics.setTracker("new_record", sign.equals("+") ? "income" : "expense");
            
            // Temporary photos are saved before writeMovement reads capture.getPhotoNames(), and
            // resetViews clears them only afterwards.
            capture.saveTempPhotos();
            
            // The account comes from the spinner text, which setAccount keeps equal to the account
            // field. The amount goes through getFormattedValue, and the sign travels as a separate
            // column.
            database.writeMovement(0, spinnerAccount.getText().toString(), spinnerCategory.getText().toString(),
                    func.getFormattedValue(amount), sign, editDetail.getText().toString(), currentDate,
                    stringTime, capture.getPhotoNames(), "", true, false);
            func.toast(R.string.message_toast_01);
            // After the write: the balance refreshes on tablet landscape, the rate prompt may
            // show, and the form is cleared for the next entry.
            updateBalanceView();
            suggestionToRateApp();
            resetViews();
        }
    }

    /**
     * Account, date and time stay as they are, so several records for the same day and account can
     * be entered one after another.
     */
    private void resetViews() {
        editAmount.setText("");
        editDetail.setText("");
        resetSpinnerCategory();
        editAmount.requestFocus();
        capture.clearPhotos();
    }

    private void resetSpinnerCategory() {
        setCategory(func.getstr(R.string.spinner_category), R.drawable.category_empty, R.color.grey_600);
    }

    private void updateBalanceView() {
        if (func.isTabletLandscape()) {
            balance.updateBalance();
        }
    }

    /**
     * The category editor leaves its result in preferences. "delete_category" resets to the
     * placeholder, and any other non-empty name is applied with the stored icon. Both keys are
     * then cleared so the result is used only once.
     */
    private void updateCategoryNew() {
        // Update the category created previously
        String newCategory = preferences.getString("new_category", "");
        if (!newCategory.isEmpty()) {
            if (newCategory.equals("delete_category")) {
                resetSpinnerCategory();
            } else {
                int drawable = preferences.getInt("icon_category", R.drawable.category_empty);
                setCategory(newCategory, drawable, R.color.black);
            }
        }

        // Set the default image
        preferences.edit().putInt("icon_category", R.drawable.category_empty).apply();
        // Clean the category previously set
        preferences.edit().putString("new_category", "").apply();
    }

    /**
     * Passes the account, a flag to hide the tab layout and the income or expense type through
     * preferences. The editor's answer comes back through updateCategoryNew on the next onResume.
     */
    private void editCategories() {
        // Go to activity for edit categories
        // 0=income 1=expense
        preferences.edit().putString("account_name", account).apply();
        preferences.edit().putBoolean("hide_tab_layout", true).apply();
        preferences.edit().putInt("fragment_categories_list", typeFragment).apply();
        startActivity(new Intent(activity, ActivityEditCategories.class));
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * When the first selected account is the "all" entry, the first account in the database list
     * is used. If that list is empty, the cash label is used.
     */
    private String getSelectedAccount(){
        String account = database.getFirstSelectedAccount();
        if (account.equals(func.getstr(R.string.all))) {
            List<String> list = database.getListAccounts();
            if (!list.isEmpty()) {
                account = list.get(0);
            } else {
                // If the account list is empty will be set to the default
                account = func.getstr(R.string.cash);
            }
        }
        return account;
    }

    /**
     * Any change of account resets the category, since categories are listed per account.
     */
    private void setAccount(String account, int resource) {
        preferences.edit().putString("account_name", account).apply();
        spinnerAccount.setText(account);
        spinnerAccount.setCompoundDrawablesWithIntrinsicBounds(resource, 0, R.drawable.down_simple, 0);
        resetSpinnerCategory();
    }

    /**
     * A NotFoundException from an icon id that no longer resolves is only logged. The text and
     * color have already been set by then.
     */
    private void setCategory(String category, int icon, int color) {
        spinnerCategory.setText(category);
        spinnerCategory.setTextColor(context.getResources().getColor(color));
        try {
            spinnerCategory.setCompoundDrawablesWithIntrinsicBounds(icon, 0, R.drawable.down_simple, 0);
        } catch (Resources.NotFoundException e) {
            Log.i(TAG, "Error: " + e.getMessage());
        }
    }


    //=======================================================================================
    //  DIALOGS
    //=======================================================================================

    private void showDialogCalculator() {
        // The current amount text is passed so the calculator starts from it. onCalculatorResult
        // writes the answer back.
        String amount = editAmount.getText().toString();
        DialogFragment dialog = DialogFragmentCalculator.newInstance(context, amount, this::onCalculatorResult);
        dialog.show(Objects.requireNonNull(getFragmentManager()), "DIALOG_FRAGMENT_CALCULATOR");
    }

    /**
     * The account list is built for the current account. Without PRO, a license dialog is shown
     * instead of the list.
     */
    private void showListAccounts() {
        List<ModelAccounts> list = database.getListRowAccounts(account);
        if (func.isPRO()) {
            Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
            ListView listView = customDialog.setListViewDialog(R.id.listView);
            AdapterListAccounts adapter = new AdapterListAccounts(context, func.isTablet(), list);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener((parent, view, position, id) -> {
                onAccountSelected(list, dialog, parent, view, position, id);
            });
        } else {
            customDialog.dialogLicenseRequired();
        }
    }

    /**
     * Categories are filtered by the current spinner text, sign and account. An empty result opens
     * the dialog for creating categories for that account.
     */
    private void showListCategories() {
        String spinnerText = spinnerCategory.getText().toString();
        List<ModelCategories> list = database.getListRowCategories(spinnerText, sign, account, false);
        if (!list.isEmpty()) {
            Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
            ListView listView = customDialog.setListViewDialog(R.id.listView);
            AdapterListCategories adapter = new AdapterListCategories(context, func.isTablet(), list);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener((parent, view, position, id) -> {
                onCategorySelected(list, dialog, parent, view, position, id);
            });
        } else {
            customDialog.dialogCreateCategories(account);
        }
    }

    /**
     * The calendar opens on currentDate, and onCalendarResult stores the date the user picks.
     */
    private void showDialogCalendar() {
        DialogFragment dialog = DialogFragmentCalendar.newInstance(context, currentDate, this::onCalendarResult);
        dialog.show(Objects.requireNonNull(getFragmentManager()), "DIALOG_FRAGMENT_CALENDAR");
    }
}

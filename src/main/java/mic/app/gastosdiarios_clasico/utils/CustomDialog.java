package mic.app.gastosdiarios_clasico.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Locale;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityProLicense;
import mic.app.gastosdiarios_clasico.files.Database;

/**
 * Builds and shows the app's dialogs. buildDialog remembers the dialog it built, and every
 * setXxxDialog(id) looks its view up in that dialog. The message and question dialogs made here
 * (createDialog and the dialogXxx helpers) open on top and do not replace the remembered one.
 */
public class CustomDialog {

    private final Context context;
    private final Function func;
    private Dialog dialog;

    public CustomDialog(Context context) {
        this.context = context;
        func = new Function(context);
    }

    /**
     * Inflates the layout into a dialog without a title and shows it. fitContent false stretches
     * the dialog to the screen width (license dialogs and the tablet form).
     */
    public Dialog buildDialog(int layoutRes, boolean fitContent) {
        dialog = newDialog(layoutRes, fitContent);
        return dialog;
    }

    private Dialog newDialog(int layoutRes, boolean fitContent) {
        Dialog newDialog = new Dialog(context);
        newDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        newDialog.setContentView(layoutRes);
        newDialog.show();
        Window window = newDialog.getWindow();
        if (!fitContent && window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return newDialog;
    }

    public TextView setTextDialog(int viewId) {
        return dialog.findViewById(viewId);
    }

    /** The title bar takes the colours of the current theme. */
    public TextView setTitleDialog(int viewId) {
        return new Theme(context, dialog.getWindow().getDecorView()).setHeaderText(viewId);
    }

    public TextView setTotalText(int viewId) {
        return dialog.findViewById(viewId);
    }

    public Button setButtonDialog(int viewId) {
        return dialog.findViewById(viewId);
    }

    public Button setSpinnerDialog(int viewId) {
        return dialog.findViewById(viewId);
    }

    public ListView setListViewDialog(int viewId) {
        return dialog.findViewById(viewId);
    }

    public CheckBox setCheckBoxDialog(int viewId) {
        return dialog.findViewById(viewId);
    }

    public ImageView setImageDialog(int viewId) {
        return dialog.findViewById(viewId);
    }

    public RadioButton setRadioButtonDialog(int viewId) {
        return dialog.findViewById(viewId);
    }

    public RecyclerView setRecyclerViewDialog(int viewId) {
        return dialog.findViewById(viewId);
    }

    /**
     * A message dialog on top of whatever is open: textLine1 gets the text, textLine2 the extra
     * text (hidden when empty) and buttonOk closes it. The layout must have those three ids.
     */
    public void createDialog(int textRes, String extraText, int layoutRes) {
        Dialog message = newDialog(layoutRes, true);
        TextView line1 = message.findViewById(R.id.textLine1);
        TextView line2 = message.findViewById(R.id.textLine2);
        line1.setText(textRes);
        line2.setText(extraText);
        line2.setVisibility(extraText.isEmpty() ? View.GONE : View.VISIBLE);
        message.findViewById(R.id.buttonOk).setOnClickListener(v -> message.dismiss());
    }

    /** 1001 follows a denied camera permission, 1002 a denied gallery permission. */
    public void dialogPermission(int code) {
        int text = code == 1001 ? R.string.core_permission_camera : R.string.core_permission_gallery;
        createDialog(text, "", R.layout.dialog_attention);
    }

    /** Writes the chosen time into the button in display form (pref time_format). */
    public void dialogTime(Button timeSpinner) {
        String[] time = func.getTimeApp(timeSpinner.getText().toString()).split(":");
        new TimePickerDialog(context, (view, hour, minute) -> onTimeSet(timeSpinner, hour, minute),
                func.strToInt(time[0]), func.strToInt(time[1]), func.is24Hours()).show();
    }

    private void onTimeSet(Button timeSpinner, int hour, int minute) {
        timeSpinner.setText(func.getTimeToDisplay(String.format(Locale.US, "%02d:%02d:00", hour, minute)));
    }

    /** Asks before an action: OK closes the question and runs onConfirmed, Cancel only closes it. */
    public void dialogConfirm(int textRes, Runnable onConfirmed) {
        newConfirm(textRes, R.string.label_ok, onConfirmed);
    }

    /** Explains that the option needs the license and offers the license screen. */
    public void dialogLicenseRequired() {
        newConfirm(R.string.core_license_required, R.string.core_button_license, this::openLicense);
    }

    private void openLicense() {
        Intent intent = new Intent(context, ActivityProLicense.class);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Asks to create the default categories for an account that has none. */
    public void dialogCreateCategories(String account) {
        newConfirm(R.string.core_create_categories, R.string.core_button_yes, () -> createCategories(account));
    }

    private void createCategories(String account) {
        new Database(context).createCategories(account);
        func.toast(R.string.core_categories_created);
    }

    public void dialogAbout() {
        Dialog about = newDialog(R.layout.dialog_attention, true);
        ((TextView) about.findViewById(R.id.textLine1)).setText(func.getAppNameAndVersion());
        ((TextView) about.findViewById(R.id.textLine2)).setText(R.string.core_about);
        about.findViewById(R.id.buttonOk).setOnClickListener(v -> about.dismiss());
    }

    /**
     * A dialog_confirm on top: textBody, buttonOk (labelled okText) closing it and running
     * onConfirmed, and buttonCancel closing it.
     */
    private void newConfirm(int textRes, int okText, Runnable onConfirmed) {
        Dialog confirm = newDialog(R.layout.dialog_confirm, true);
        ((TextView) confirm.findViewById(R.id.textBody)).setText(textRes);
        Button ok = confirm.findViewById(R.id.buttonOk);
        ok.setText(okText);
        ok.setOnClickListener(v -> onConfirmClick(confirm, onConfirmed));
        confirm.findViewById(R.id.buttonCancel).setOnClickListener(v -> confirm.dismiss());
    }

    private void onConfirmClick(Dialog confirm, Runnable onConfirmed) {
        confirm.dismiss();
        onConfirmed.run();
    }
}

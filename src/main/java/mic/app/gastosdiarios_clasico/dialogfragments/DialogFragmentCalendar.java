/*
 * newInstance stores the starting date in the arguments and the callback in a field.
 * onCreateDialog presets the DatePicker and wires OK and Cancel. OK formats the picked date into
 * result and then dismisses; Cancel dismisses and leaves result as "". Either way onDismiss hands
 * result to the callback.
 */
package mic.app.gastosdiarios_clasico.dialogfragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Locale;

import mic.app.gastosdiarios_clasico.R;

/**
 * Date picker. It starts from a stored date ("yyyy-MM-dd", today when empty) and hands the chosen
 * stored date to the callback, or "" when it is closed without a choice.
 */
public class DialogFragmentCalendar extends DialogFragment {

    public interface OnResultListener {
        void onResult(String date);
    }

    /**
     * Held only in a field, so after the system re-creates the fragment there is no callback to
     * call.
     */
    private OnResultListener listener;
    /**
     * Stays "" unless OK is pressed, so Cancel, back or touching outside all report "".
     */
    private String result = "";

    public static DialogFragmentCalendar newInstance(Context context, String date, OnResultListener listener) {
        DialogFragmentCalendar fragment = new DialogFragmentCalendar();
        Bundle args = new Bundle();
        args.putString("date", date);
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_calendar);
        DatePicker datePicker = dialog.findViewById(R.id.datePicker);
        String date = requireArguments().getString("date", "");
        // Only four, two and two digits joined by dashes are parsed; null, "" or an unpadded month
        // such as "5" fall back to today.
        if (date != null && date.matches("\\d{4}-\\d{2}-\\d{2}")) {
            String[] parts = date.split("-");
            // The month is made 0-based for the DatePicker, so "05" becomes 4.
            datePicker.updateDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
        } else {
            // Today is taken from the device's default time zone.
            Calendar today = Calendar.getInstance();
            datePicker.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        }
        dialog.findViewById(R.id.buttonOk).setOnClickListener(view -> onOkClick(datePicker, view));
        dialog.findViewById(R.id.buttonCancel).setOnClickListener(view -> dismiss());
        return dialog;
    }

    private void onOkClick(DatePicker datePicker, View view) {
        // The month goes back to 1-based and is zero-padded: a picker month of 4 becomes "05".
        // Locale.US keeps the digits ASCII whatever the device language.
        result = String.format(Locale.US, "%04d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth());
        dismiss();
    }

    /**
     * The callback runs once, when the dialog goes away for any reason.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) listener.onResult(result);
        // Cleared after the first call, so a repeated dismiss reports nothing more.
        listener = null;
    }
}

/*
 * newInstance puts the starting amount in the arguments and keeps the callback in a field.
 * onCreateDialog builds a titleless Dialog and passes it to Calculator with the amount and an
 * EditText that is never shown. Calculator wires the dialog's buttons. onDismiss reads the
 * EditText and reports its text at most once.
 */
package mic.app.gastosdiarios_clasico.dialogfragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.utils.Calculator;
import mic.app.gastosdiarios_clasico.utils.Function;

/**
 * Hosts utils.Calculator on R.layout.dialog_calculator. Calculator's OK writes the result into a
 * detached EditText and closes the dialog; on dismiss that text goes to the callback, so Cancel
 * hands back "" (no result).
 */
public class DialogFragmentCalculator extends DialogFragment {

    public interface OnResultListener {
        void onResult(String value);
    }

    /**
     * Kept only in a field, not in the arguments, so a fragment the system re-creates has no
     * listener and reports nothing.
     */
    private OnResultListener listener;
    /**
     * Assigned in onCreateDialog; onDismiss reads it, so the dialog must have been created before
     * it is dismissed.
     */
    private EditText output;

    public static DialogFragmentCalculator newInstance(Context context, String amount, OnResultListener listener) {
        DialogFragmentCalculator fragment = new DialogFragmentCalculator();
        Bundle args = new Bundle();
        args.putString("amount", amount);
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_calculator);
        // Never added to a layout; it only carries the result text from Calculator to onDismiss.
        output = new EditText(requireContext());
        // A missing "amount" argument starts the calculator from "".
        new Calculator(new Function(requireContext()), dialog, requireArguments().getString("amount", ""), output);
        return dialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) listener.onResult(output.getText().toString());
        // Cleared after the first report, so a later dismiss callback calls nothing.
        listener = null;
    }
}

/*
 * Lists every account with its currency and current balance and moves an amount from one account
 * to another. onCreateView builds the helpers and draws the rows through showAccounts. The
 * transfer button opens a dialog whose account buttons and date button keep the choices as their
 * text and in transferDate, and Ok checks them before writing the transfer and redrawing the
 * balances. onAttach runs before onCreateView, so the context is set when the helpers are built.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.adapters.AdapterListAccounts;
import mic.app.gastosdiarios_clasico.dialogfragments.DialogFragmentCalendar;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.models.ModelAccounts;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Account balances (PRO): one row per account with its icon, currency and balance, and the
 * transfer of an amount from one account to another.
 */
public class FragmentAccounts extends Fragment {

    private Context context;
    private Function func;
    private CustomDialog customDialog;
    private Database database;
    private LinearLayout layoutRows;
    /**
     * Date of the transfer in the format func.getDate returns; the date button shows only a
     * display form, so this field is what the calendar opens on and what writeTransfer receives.
     */
    private String transferDate;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_accounts, container, false);
        func = new Function(context);
        customDialog = new CustomDialog(context);
        database = new Database(context);
        Theme theme = new Theme(context, view);
        layoutRows = view.findViewById(R.id.layoutAccountRows);
        Button buttonTransfer = theme.setButton(R.id.buttonTransfer);
        buttonTransfer.setOnClickListener(v -> dialogTransfer());
        // Drawn once here; onTransferOk draws the rows again after a written transfer.
        showAccounts();
        return view;
    }

    /**
     * Balance of an account = income minus expense of its movements, in the account's currency.
     * Transfers count unless the "Account balances" switch of the Transfers settings is off.
     */
    private void showAccounts() {
        // Clearing first keeps a redraw after a transfer from appending a second copy of every
        // row.
        layoutRows.removeAllViews();
        Currency currency = new Currency(context);
        // Built once per redraw and passed to every account's balance query.
        String whereTransfer = func.getSqlTransfer("transfers_summaries");
        LayoutInflater inflater = LayoutInflater.from(context);
        for (ModelAccounts item : database.getListRowAccounts(false, false)) {
            View row = inflater.inflate(R.layout.row_account, layoutRows, false);
            ((ImageView) row.findViewById(R.id.imageAccount)).setImageResource(item.getResource());
            ((TextView) row.findViewById(R.id.textAccount)).setText(item.getAccount());
            ((TextView) row.findViewById(R.id.textCurrency)).setText(database.getISOCodeFromAccount(item.getAccount()));
            ((TextView) row.findViewById(R.id.textAccountBalance)).setText(
                    currency.roundDouble(database.getBalanceAccount(item.getAccount(), whereTransfer)));
            layoutRows.addView(row);
        }
    }

    private void dialogTransfer() {
        List<String> accounts = database.getListAccounts();
        // Each opening starts from today, whatever date an earlier transfer used.
        transferDate = func.getDate();

        Dialog dialog = customDialog.buildDialog(R.layout.dialog_transfer, true);
        Button spinnerFrom = customDialog.setSpinnerDialog(R.id.spinnerFrom);
        Button spinnerTo = customDialog.setSpinnerDialog(R.id.spinnerTo);
        Button spinnerDate = customDialog.setSpinnerDialog(R.id.spinnerDate);
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
        EditText editAmount = dialog.findViewById(R.id.editAmount);

        // Cash (the first account) sends to the second account unless the user picks others.
        spinnerFrom.setText(accounts.get(0));
        // With a single account both buttons show it, and Ok refuses the transfer as same-account
        // until the user has a second account.
        spinnerTo.setText(accounts.get(accounts.size() > 1 ? 1 : 0));
        spinnerDate.setText(func.getDateToDisplay(transferDate));

        spinnerFrom.setOnClickListener(v -> dialogAccounts(spinnerFrom));
        spinnerTo.setOnClickListener(v -> dialogAccounts(spinnerTo));
        // The calendar opens on transferDate and reports the pick to onDateSelected.
        spinnerDate.setOnClickListener(v -> DialogFragmentCalendar.newInstance(context, transferDate,
                date -> onDateSelected(spinnerDate, date)).show(getParentFragmentManager(), "DIALOG_FRAGMENT_CALENDAR"));
        // Ok reads the accounts back from the buttons' text; the dialog keeps no other record of
        // the choice.
        buttonOk.setOnClickListener(v -> onTransferOk(dialog, spinnerFrom, spinnerTo, editAmount));
        buttonCancel.setOnClickListener(v -> dialog.dismiss());
    }

    private void onDateSelected(Button spinnerDate, String date) {
        // An empty date means the calendar was closed without a choice.
        if (!date.isEmpty()) {
            // Kept so the next calendar opening and writeTransfer use the picked date.
            transferDate = date;
            spinnerDate.setText(func.getDateToDisplay(date));
        }
    }

    /**
     * The picked account name is written into the spinner's text, which onTransferOk reads.
     */
    private void dialogAccounts(Button spinner) {
        // The same call that lists the balance rows, so only accounts shown there can be picked.
        List<ModelAccounts> list = database.getListRowAccounts(false, false);
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = customDialog.setListViewDialog(R.id.listView);
        listView.setAdapter(new AdapterListAccounts(context, func.isTablet(), list));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            spinner.setText(list.get(position).getAccount());
            dialog.dismiss();
        });
    }

    /**
     * A transfer is two movements with the same date, time and currency: an expense on the source
     * and an income on the target. Both share date_idx, so updateTransfer edits them together.
     */
    private void onTransferOk(Dialog transferDialog, Button spinnerFrom, Button spinnerTo, EditText editAmount) {
        String amount = editAmount.getText().toString();
        String from = spinnerFrom.getText().toString();
        String to = spinnerTo.getText().toString();

        // Checks run in order and stop at the first failure: empty or exactly "0", then a number
        // that does not parse, then the same account on both sides. Only the text "0" is caught
        // here, so a value like "0.00" goes on to the later checks.
        if (amount.isEmpty() || amount.equals("0")) {
            customDialog.createDialog(R.string.message_attention_01, "", R.layout.dialog_attention);
        }
        else if (func.isNotValidDouble(amount)) {
            customDialog.createDialog(R.string.message_attention_01, func.getstr(R.string.message_attention_46), R.layout.dialog_attention);
        }
        else if (from.equals(to)) {
            customDialog.createDialog(R.string.message_transfer_same_account, "", R.layout.dialog_attention);
        }
        else {
            // The time is taken when Ok is pressed, while the date is the one picked; the amount
            // passes through getFormattedValue before it is stored.
            database.writeTransfer(from, to, func.getFormattedValue(amount), transferDate, func.getTime());
            transferDialog.dismiss();
            // Only a written transfer closes the dialog; after any warning it stays open with the
            // entered values. The redraw shows both changed balances.
            showAccounts();
        }
    }
}

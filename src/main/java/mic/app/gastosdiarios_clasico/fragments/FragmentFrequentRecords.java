package mic.app.gastosdiarios_clasico.fragments;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.adapters.AdapterListCategories;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.models.ModelCategories;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Frequent records of table_records. A tap records one as a movement dated today, a long press
 * deletes it; both ask first.
 */
public class FragmentFrequentRecords extends Fragment {

    private Context context;
    private FragmentAddRecord.OnChangeBalanceListener balance;
    private Database database;
    private CustomDialog customDialog;
    private Function func;
    private Currency currency;
    private ListView listView;
    private final List<String[]> listRecords = new ArrayList<>();

    // Values of the add dialog
    private String account, sign;
    private Button spinnerCategory;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // The host is ActivityMain, which refreshes its balance through this listener.
        balance = (FragmentAddRecord.OnChangeBalanceListener) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_frequent_records, container, false);

        database = new Database(context);
        customDialog = new CustomDialog(context);
        func = new Function(context);
        currency = new Currency(context);

        Theme theme = new Theme(context, view);
        theme.setLayoutMain(R.id.layoutMain);
        theme.setTextView(R.id.textHint);
        listView = theme.setListView(R.id.listView);
        listView.setEmptyView(theme.setTextView(R.id.textEmpty));
        Button buttonAdd = theme.setButton(R.id.buttonAdd);

        buttonAdd.setOnClickListener(this::onAddClick);
        listView.setOnItemClickListener(this::onItemClick);
        listView.setOnItemLongClickListener(this::onItemLongClick);

        loadList();
        return view;
    }

    //=======================================================================================
    //  ON CLICK EVENTS
    //=======================================================================================

    private void onAddClick(View v) {
        showDialogAdd();
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String[] record = listRecords.get(position);
        showDialogConfirm(R.string.plans_record_question, v -> onRecordConfirmed(record));
    }

    private boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        String[] record = listRecords.get(position);
        showDialogConfirm(R.string.plans_delete_question, v -> onDeleteConfirmed(record));
        return true;
    }

    /**
     * record holds _id, account, category, amount, sign, detail, as loadList reads them.
     */
    private void onRecordConfirmed(String[] record) {
        database.writeMovement(0, record[1], record[2], record[3], record[4], record[5], func.getDate(),
                func.getTime(), "", "", true, false);
        func.toast(R.string.message_toast_01);
        // As in FragmentAddRecord, the host shows a balance next to this screen only in tablet landscape.
        if (func.isTabletLandscape()) {
            balance.updateBalance();
        }
    }

    private void onDeleteConfirmed(String[] record) {
        database.deleteRecord(Integer.parseInt(record[0]));
        loadList();
    }

    private void onSignChanged(RadioGroup group, int checkedId) {
        // Categories are listed per sign, so a change of sign clears the chosen one.
        sign = checkedId == R.id.radioIncome ? "+" : "-";
        resetSpinnerCategory();
    }

    private void onCategorySelected(List<ModelCategories> list, Dialog dialog, int position) {
        ModelCategories category = list.get(position);
        spinnerCategory.setText(category.getCategory());
        spinnerCategory.setCompoundDrawablesWithIntrinsicBounds(category.getResource(), 0, R.drawable.down_simple, 0);
        dialog.dismiss();
    }

    private void onSaveClick(Dialog dialog, EditText editAmount, EditText editDetail) {
        String amount = editAmount.getText().toString();
        String category = spinnerCategory.getText().toString();
        // Same checks and messages as FragmentAddRecord: amount, category, then number format.
        if (amount.equals("") || amount.equals("0")) {
            customDialog.createDialog(R.string.message_attention_01, "", R.layout.dialog_attention);
        } else if (category.equals(func.getstr(R.string.spinner_category))) {
            int resID = sign.equals("+") ? R.string.message_attention_11 : R.string.message_attention_02;
            customDialog.createDialog(resID, "", R.layout.dialog_attention);
        } else if (func.isNotValidDouble(amount)) {
            String str_amount = func.getstr(R.string.message_attention_46);
            customDialog.createDialog(R.string.message_attention_01, str_amount, R.layout.dialog_attention);
        } else {
            database.writeRecord(account, category, func.getFormattedValue(amount), sign, editDetail.getText().toString());
            dialog.dismiss();
            loadList();
        }
    }

    //=======================================================================================
    //  HELPERS
    //=======================================================================================

    /**
     * One row per frequent record: category with its icon and detail, signed amount.
     */
    private void loadList() {
        List<Map<String, Object>> rows = new ArrayList<>();
        listRecords.clear();
        Cursor cursor = database.getCursorRecords();
        while (cursor.moveToNext()) {
            String[] record = {database.getString(cursor, "_id"), database.getString(cursor, "account"),
                    database.getString(cursor, "category"), database.getString(cursor, "amount"),
                    database.getString(cursor, "sign"), database.getString(cursor, "detail")};
            Map<String, Object> row = new HashMap<>();
            row.put("icon", database.getCategoryIcon(record[2], record[4], record[1], false));
            row.put("text", record[2] + (record[5].isEmpty() ? "" : "\n" + record[5]));
            row.put("amount", record[4] + currency.format(database.getDouble(cursor, "amount")));
            rows.add(row);
            listRecords.add(record);
        }
        cursor.close();
        listView.setAdapter(new SimpleAdapter(context, rows, R.layout.row_plan,
                new String[]{"icon", "text", "amount"}, new int[]{R.id.imageIcon, R.id.textRow, R.id.textAmount}));
    }

    /**
     * The first selected account can be the "all" label, which is not a real account. In that case
     * the first listed account is used, or the cash label when there are none.
     */
    private String getSelectedAccount() {
        String account = database.getFirstSelectedAccount();
        if (account.equals(func.getstr(R.string.all))) {
            List<String> list = database.getListAccounts();
            account = list.isEmpty() ? func.getstr(R.string.cash) : list.get(0);
        }
        return account;
    }

    private void resetSpinnerCategory() {
        spinnerCategory.setText(R.string.spinner_category);
        spinnerCategory.setCompoundDrawablesWithIntrinsicBounds(R.drawable.category_empty, 0, R.drawable.down_simple, 0);
    }

    //=======================================================================================
    //  DIALOGS
    //=======================================================================================

    private void showDialogConfirm(int textRes, View.OnClickListener onConfirmed) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
        TextView textBody = customDialog.setTextDialog(R.id.textBody);
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
        textBody.setText(textRes);
        buttonOk.setOnClickListener(v -> {
            dialog.dismiss();
            onConfirmed.onClick(v);
        });
        buttonCancel.setOnClickListener(v -> dialog.dismiss());
    }

    private void showDialogAdd() {
        account = getSelectedAccount();
        sign = "-";

        Dialog dialog = customDialog.buildDialog(R.layout.dialog_frequent_records, true);
        customDialog.setTextDialog(R.id.textTitle);
        RadioGroup groupSign = dialog.findViewById(R.id.groupSign);
        EditText editAmount = dialog.findViewById(R.id.editAmount);
        EditText editDetail = dialog.findViewById(R.id.editDetail);
        spinnerCategory = customDialog.setSpinnerDialog(R.id.spinnerCategory);
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        resetSpinnerCategory();

        groupSign.setOnCheckedChangeListener(this::onSignChanged);
        spinnerCategory.setOnClickListener(v -> showListCategories());
        buttonOk.setOnClickListener(v -> onSaveClick(dialog, editAmount, editDetail));
        buttonCancel.setOnClickListener(v -> dialog.dismiss());
    }

    private void showListCategories() {
        // Only categories of the selected account and the chosen sign are offered.
        List<ModelCategories> list = database.getListRowCategories(spinnerCategory.getText().toString(), sign, account, false);
        if (!list.isEmpty()) {
            Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
            ListView listCategories = customDialog.setListViewDialog(R.id.listView);
            listCategories.setAdapter(new AdapterListCategories(context, func.isTablet(), list));
            listCategories.setOnItemClickListener((parent, view, position, id) -> onCategorySelected(list, dialog, position));
        } else {
            customDialog.dialogCreateCategories(account);
        }
    }
}

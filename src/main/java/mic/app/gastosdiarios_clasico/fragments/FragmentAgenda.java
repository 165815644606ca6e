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
import mic.app.gastosdiarios_clasico.dialogfragments.DialogFragmentCalendar;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.models.ModelCategories;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Agenda (PRO): the scheduled records of table_automatics, soonest first. Schedules writes them as
 * movements when they fall due.
 */
public class FragmentAgenda extends Fragment {

    // Repeat codes stored in table_automatics
    private static final int REPEAT_NONE = 0;
    private static final int REPEAT_WEEKLY = 1;
    private static final int REPEAT_MONTHLY = 2;
    private static final int REPEAT_YEARLY = 3;

    private Context context;
    private Database database;
    private CustomDialog customDialog;
    private Function func;
    private Currency currency;
    private ListView listView;
    private final List<Integer> listIds = new ArrayList<>();

    // Values of the add dialog
    private String account, sign, date;
    private Button spinnerCategory, spinnerDate;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_agenda, container, false);

        database = new Database(context);
        customDialog = new CustomDialog(context);
        func = new Function(context);
        currency = new Currency(context);

        Theme theme = new Theme(context, view);
        theme.setLayoutMain(R.id.layoutMain);
        listView = theme.setListView(R.id.listView);
        listView.setEmptyView(theme.setTextView(R.id.textEmpty));
        Button buttonAdd = theme.setButton(R.id.buttonAdd);

        buttonAdd.setOnClickListener(this::onAddClick);
        listView.setOnItemClickListener(this::onItemClick);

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
        int rowId = listIds.get(position);
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
        TextView textBody = customDialog.setTextDialog(R.id.textBody);
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
        textBody.setText(R.string.plans_delete_question);
        buttonOk.setOnClickListener(v -> onDeleteConfirmed(dialog, rowId));
        buttonCancel.setOnClickListener(v -> dialog.dismiss());
    }

    private void onDeleteConfirmed(Dialog dialog, int rowId) {
        database.deleteAutomatic(rowId);
        dialog.dismiss();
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

    private void onCalendarResult(String date) {
        // An empty result means the calendar was closed without a choice.
        if (!date.isEmpty()) {
            this.date = date;
            spinnerDate.setText(func.getDateToDisplay(date));
        }
    }

    private void onSaveClick(Dialog dialog, EditText editAmount, EditText editDetail, RadioGroup groupRepeat) {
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
            database.writeAutomatic(account, category, func.getFormattedValue(amount), sign,
                    editDetail.getText().toString(), date, getRepeat(groupRepeat.getCheckedRadioButtonId()));
            dialog.dismiss();
            loadList();
        }
    }

    //=======================================================================================
    //  HELPERS
    //=======================================================================================

    private int getRepeat(int checkedId) {
        if (checkedId == R.id.radioWeekly) {
            return REPEAT_WEEKLY;
        } else if (checkedId == R.id.radioMonthly) {
            return REPEAT_MONTHLY;
        } else if (checkedId == R.id.radioYearly) {
            return REPEAT_YEARLY;
        }
        return REPEAT_NONE;
    }

    /**
     * One row per scheduled record: next date, category with its icon and detail, signed amount.
     */
    private void loadList() {
        List<Map<String, Object>> rows = new ArrayList<>();
        listIds.clear();
        Cursor cursor = database.getCursorAutomatics();
        while (cursor.moveToNext()) {
            String category = database.getString(cursor, "category");
            String sign = database.getString(cursor, "sign");
            String detail = database.getString(cursor, "detail");
            Map<String, Object> row = new HashMap<>();
            row.put("icon", database.getCategoryIcon(category, sign, database.getString(cursor, "account"), false));
            row.put("text", func.getDateToDisplay(database.getString(cursor, "date")) + "\n" + category
                    + (detail.isEmpty() ? "" : "\n" + detail));
            row.put("amount", sign + currency.format(database.getDouble(cursor, "amount")));
            rows.add(row);
            listIds.add(database.getInteger(cursor, "_id"));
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

    private void showDialogAdd() {
        account = getSelectedAccount();
        sign = "-";
        date = func.getDate();

        Dialog dialog = customDialog.buildDialog(R.layout.dialog_agenda, true);
        customDialog.setTextDialog(R.id.textTitle);
        RadioGroup groupSign = dialog.findViewById(R.id.groupSign);
        EditText editAmount = dialog.findViewById(R.id.editAmount);
        EditText editDetail = dialog.findViewById(R.id.editDetail);
        RadioGroup groupRepeat = dialog.findViewById(R.id.groupRepeat);
        spinnerCategory = customDialog.setSpinnerDialog(R.id.spinnerCategory);
        spinnerDate = customDialog.setSpinnerDialog(R.id.spinnerDate);
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        resetSpinnerCategory();
        spinnerDate.setText(func.getDateToDisplay(date));

        groupSign.setOnCheckedChangeListener(this::onSignChanged);
        spinnerCategory.setOnClickListener(v -> showListCategories());
        spinnerDate.setOnClickListener(v -> showDialogCalendar());
        buttonOk.setOnClickListener(v -> onSaveClick(dialog, editAmount, editDetail, groupRepeat));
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

    private void showDialogCalendar() {
        DialogFragmentCalendar.newInstance(context, date, this::onCalendarResult)
                .show(getParentFragmentManager(), "DIALOG_FRAGMENT_CALENDAR");
    }
}

package mic.app.gastosdiarios_clasico.fragments;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Budgets (PRO) of the first selected account for the current month: one row per expense category
 * with its budget, what was spent and what is left. A tap asks for a new budget.
 */
public class FragmentBudgets extends Fragment {

    private Context context;
    private Database database;
    private CustomDialog customDialog;
    private Function func;
    private Currency currency;
    private ListView listView;
    private String account, year, month;
    private final List<String> listCategories = new ArrayList<>();
    private final List<Double> listBudgets = new ArrayList<>();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_budgets, container, false);

        database = new Database(context);
        customDialog = new CustomDialog(context);
        func = new Function(context);
        currency = new Currency(context);

        Theme theme = new Theme(context, view);
        theme.setLayoutMain(R.id.layoutMain);
        TextView textTitle = theme.setTextView(R.id.textTitle);
        listView = theme.setListView(R.id.listView);
        listView.setEmptyView(theme.setTextView(R.id.textEmpty));
        listView.setOnItemClickListener(this::onItemClick);

        // Year and month are stored as text of the integer, e.g. '2023' and '5'.
        String today = func.getDate();
        year = String.valueOf(func.getYearInteger(today));
        month = String.valueOf(func.getMonthInteger(today));
        account = getSelectedAccount();
        List<String> months = func.getListFromResource(R.array.months);
        textTitle.setText(getString(R.string.plans_budget_title, account, months.get(func.getMonthInteger(today) - 1) + " " + year));

        loadList();
        return view;
    }

    //=======================================================================================
    //  ON CLICK EVENTS
    //=======================================================================================

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        showDialogBudget(listCategories.get(position), listBudgets.get(position));
    }

    private void onSaveClick(Dialog dialog, String category, EditText editAmount) {
        String amount = editAmount.getText().toString();
        // The amount message of FragmentAddRecord; a budget of 0 is allowed.
        if (amount.isEmpty() || func.isNotValidDouble(amount)) {
            String str_amount = func.getstr(R.string.message_attention_46);
            customDialog.createDialog(R.string.message_attention_01, str_amount, R.layout.dialog_attention);
        } else {
            database.updateBudget(account, category, func.getFormattedValue(amount));
            dialog.dismiss();
            loadList();
        }
    }

    /**
     * The amount column holds what is left: a negative value is shown as over budget, in red.
     */
    private boolean onBindRow(View view, Object data, String text) {
        if (data instanceof Double) {
            double left = (Double) data;
            TextView textView = (TextView) view;
            if (left < 0) {
                textView.setText(getString(R.string.plans_budget_over, currency.format(-left)));
                textView.setTextColor(Color.RED);
            } else {
                textView.setText(getString(R.string.plans_budget_left, currency.format(left)));
                // Rows are reused, so the colour of the row text is put back.
                TextView textRow = ((View) view.getParent()).findViewById(R.id.textRow);
                textView.setTextColor(textRow.getCurrentTextColor());
            }
            return true;
        }
        return false;
    }

    //=======================================================================================
    //  HELPERS
    //=======================================================================================

    /**
     * Spent is the category's expenses of this month in the account; transfers are counted or
     * left out as the "transfers_budgets" setting says.
     */
    private void loadList() {
        List<Map<String, Object>> rows = new ArrayList<>();
        listCategories.clear();
        listBudgets.clear();
        String whereTransfer = func.getSqlTransfer("transfers_budgets");
        Cursor cursor = database.getCursorBudgets(account);
        while (cursor.moveToNext()) {
            String category = database.getString(cursor, "category");
            double budget = database.getDouble(cursor, "amount");
            double spent = database.getSumBudget(account, category, year, month, whereTransfer);
            Map<String, Object> row = new HashMap<>();
            row.put("icon", database.getCategoryIcon(category, "-", account, false));
            row.put("text", category + "\n" + getString(R.string.plans_budget_row, currency.format(budget), currency.format(spent)));
            row.put("left", budget - spent);
            rows.add(row);
            listCategories.add(category);
            listBudgets.add(budget);
        }
        cursor.close();
        SimpleAdapter adapter = new SimpleAdapter(context, rows, R.layout.row_plan,
                new String[]{"icon", "text", "left"}, new int[]{R.id.imageIcon, R.id.textRow, R.id.textAmount});
        adapter.setViewBinder(this::onBindRow);
        listView.setAdapter(adapter);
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

    //=======================================================================================
    //  DIALOGS
    //=======================================================================================

    private void showDialogBudget(String category, double budget) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_budget, true);
        TextView textBody = customDialog.setTextDialog(R.id.textBody);
        EditText editAmount = dialog.findViewById(R.id.editAmount);
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
        textBody.setText(getString(R.string.plans_budget_question, category));
        editAmount.setText(currency.roundDouble(budget));
        buttonOk.setOnClickListener(v -> onSaveClick(dialog, category, editAmount));
        buttonCancel.setOnClickListener(v -> dialog.dismiss());
    }
}

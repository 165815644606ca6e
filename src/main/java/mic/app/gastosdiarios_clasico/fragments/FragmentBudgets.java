package mic.app.gastosdiarios_clasico.fragments;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Budgets (PRO) of the first selected account for the current month: one row per expense category
 * with its budget, what was spent and what is left. A tap asks for a new budget.
 */
public class FragmentBudgets extends FragmentPlan {

    private String year, month;
    private final List<String> listCategories = new ArrayList<>();
    private final List<Double> listBudgets = new ArrayList<>();

    public FragmentBudgets() {
        super(R.layout.fragment_budgets);
    }

    @Override
    void setUpViews(Theme theme) {
        TextView textTitle = theme.setTextView(R.id.textTitle);
        listView.setOnItemClickListener(this::onItemClick);

        // Year and month are stored as text of the integer, e.g. '2023' and '5'.
        String today = func.getDate();
        year = String.valueOf(func.getYearInteger(today));
        month = String.valueOf(func.getMonthInteger(today));
        account = getSelectedAccount();
        List<String> months = func.getListFromResource(R.array.months);
        textTitle.setText(getString(R.string.plans_budget_title, account, months.get(func.getMonthInteger(today) - 1) + " " + year));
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
            String message = func.getstr(R.string.message_attention_46);
            customDialog.createDialog(R.string.message_attention_01, message, R.layout.dialog_attention);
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
    @Override
    void loadList() {
        List<Map<String, Object>> rows = new ArrayList<>();
        listCategories.clear();
        listBudgets.clear();
        String whereTransfer = func.getSqlTransfer("transfers_budgets");
        Cursor cursor = database.getCursorBudgets(account);
        while (cursor.moveToNext()) {
            String category = database.getString(cursor, "category");
            double budget = database.getDouble(cursor, "amount");
            double spent = database.getSumBudget(account, category, year, month, whereTransfer);
            rows.add(newRow(category, "-", account, category + "\n"
                    + getString(R.string.plans_budget_row, currency.format(budget), currency.format(spent)), budget - spent));
            listCategories.add(category);
            listBudgets.add(budget);
        }
        cursor.close();
        setRows(rows).setViewBinder(this::onBindRow);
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

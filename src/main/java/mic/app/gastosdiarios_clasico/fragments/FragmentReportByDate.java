/*
 * Builds a month's report from the movements table, one row per day, and keeps the chosen month
 * and year in preferences so the screen reopens on them. onCreateView creates the helpers, reads
 * month and year (defaulting to the current date), styles the views and wires the two picker
 * buttons. Each pick changes month or year and calls updateReport. updateReport saves both values,
 * relabels the buttons, sums each day's income and expense in query order, fills the list and
 * writes the totals.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Report by date: for the chosen month and year, one row per day that has movements with its
 * income, expense and balance, and the month's totals below. Transfers count only when the pref
 * transfers_reports_by_date allows them.
 */
public class FragmentReportByDate extends Fragment {

    /**
     * Parallel to ROW_IDS: the value under the i-th key of a row map is shown in the i-th view of
     * row_report_date, so both arrays must keep the same order and length.
     */
    private static final String[] ROW_KEYS = {"date", "income", "expense", "balance"};
    private static final int[] ROW_IDS = {R.id.textDate, R.id.textIncome, R.id.textExpense, R.id.textBalance};

    /**
     * Set in onAttach, which runs before onCreateView, so the helpers built there always get a
     * context.
     */
    private Context context;
    private Button spinnerMonth, spinnerYear;
    private Currency currency;
    private CustomDialog customDialog;
    private Database database;
    private Function func;
    private ListView listDays;
    private SharedPreferences preferences;
    private TextView textEmpty, textIncome, textExpense, textBalance;
    /**
     * month runs 1 to 12, matching the months array shifted by one; year is the number shown on
     * spinnerYear.
     */
    private int month, year;

    @Override
    public void onAttach(@NonNull Context cntxt) {
        super.onAttach(cntxt);
        context = cntxt;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_report_by_date, container, false);
        func         = new Function(context);
        currency     = new Currency(context);
        customDialog = new CustomDialog(context);
        database     = new Database(context);
        preferences  = func.getSharedPreferences();
        // With no saved value, the report opens on the month and year of today's date.
        month = preferences.getInt("report_date_month_number", func.getMonthInteger(func.getDate()));
        year  = preferences.getInt("report_date_year_number", func.getYearInteger(func.getDate()));

        Theme theme = new Theme(context, v);
        theme.setTextView(R.id.textAccountName).setText(func.getSelectedAccounts(database));
        v.findViewById(R.id.layoutToolBar).setBackgroundResource(theme.getToolBarBackground());
        spinnerMonth = theme.setSpinner(R.id.spinnerMonth);
        spinnerYear  = theme.setSpinner(R.id.spinnerYear);
        listDays     = theme.setListView(R.id.listDays);
        textEmpty    = theme.setTextView(R.id.textEmpty);
        textIncome   = theme.setTotalText(R.id.textTotalIncome);
        textExpense  = theme.setTotalText(R.id.textTotalExpense);
        textBalance  = theme.setTotalText(R.id.textTotalBalance);

        spinnerMonth.setOnClickListener(this::onMonthClick);
        spinnerYear.setOnClickListener(this::onYearClick);
        // Runs once at creation, so the list and totals are filled before the user picks anything;
        // it also writes the preferences back.
        updateReport();
        return v;
    }

    private void onMonthClick(View view) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        List<String> listMonths = func.getListFromResource(R.array.months);
        ListView listView = func.createListToChoose(dialog, spinnerMonth.getText().toString(), listMonths);
        listView.setOnItemClickListener((parent, row, position, id) -> onMonthSelected(dialog, position));
    }

    private void onYearClick(View view) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        // The list is kept in a local so the click handler can turn a position back into its year
        // text; years come newest first.
        List<String> listYears = database.getYears("DESC");
        ListView listView = func.createListToChoose(dialog, spinnerYear.getText().toString(), listYears);
        listView.setOnItemClickListener((parent, row, position, id) ->
                onYearSelected(dialog, listYears.get(position)));
    }

    private void onMonthSelected(Dialog dialog, int position) {
        // Position 0 is January, so the month number is one more.
        month = position + 1;
        // The report is refreshed before the dialog closes.
        updateReport();
        dialog.dismiss();
    }

    private void onYearSelected(Dialog dialog, String item) {
        year = func.strToInt(item);
        updateReport();
        dialog.dismiss();
    }

    /** Sums the month's movements per day, shows the days and the totals, and saves the choice. */
    private void updateReport() {
        // Both values are saved on every refresh, including the first one from onCreateView.
        preferences.edit().putInt("report_date_month_number", month)
                .putInt("report_date_year_number", year).apply();
        // Requires month in 1..12; for example month 3 reads index 2, the third name of
        // R.array.months.
        spinnerMonth.setText(func.getListFromResource(R.array.months).get(month - 1));
        spinnerYear.setText(String.valueOf(year));

        // The account filter and the optional transfer clause are text from other classes; only
        // month and year are bound as parameters, in that order. Sorting by date_idx gives the
        // order the LinkedHashMap keeps.
        String sql = "SELECT date, sign, amount, account FROM table_movements WHERE " + database.getSqlAccounts() +
                " AND month=? AND year=? " + func.getSqlTransfer("transfers_reports_by_date") + " ORDER BY date_idx";
        // Per day: income at 0, expense at 1, in the order the days come.
        Map<String, double[]> days = new LinkedHashMap<>();
        String appIsoCode = database.getISOCode();
        Cursor cursor = database.getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(month), String.valueOf(year)});
        while (cursor.moveToNext()) {
            // The first row of a date creates a zeroed pair and later rows add to it. Rows
            // (d1,+,100), (d1,-,30), (d2,-,20) give d1 {100, 30} and d2 {0, 20}.
            double[] sums = days.get(cursor.getString(0));
            if (sums == null) days.put(cursor.getString(0), sums = new double[2]);
            // The row's account, its amount and the app's ISO code go to getAmountExchange, and
            // its result is what gets summed.
            double amount = database.getAmountExchange(cursor.getString(3), cursor.getDouble(2), appIsoCode);
            // A row whose sign is neither "+" nor "-" still creates its day, but adds nothing to
            // it.
            if (cursor.getString(1).equals("+")) sums[0] += amount;
            else if (cursor.getString(1).equals("-")) sums[1] += amount;
        }
        cursor.close();

        List<Map<String, String>> rows = new ArrayList<>();
        double income = 0, expense = 0;
        // Month totals are the sums of the day sums. With the days above, income is 100, expense
        // is 50 and the balance is 50.
        for (Map.Entry<String, double[]> day : days.entrySet()) {
            double[] sums = day.getValue();
            Map<String, String> row = new HashMap<>();
            row.put("date", func.getDateToDisplay(day.getKey()));
            row.put("income", currency.format(sums[0]));
            row.put("expense", currency.format(sums[1]));
            // The balance is income minus expense and can be negative, for example d2 gives -20.
            row.put("balance", currency.format(sums[0] - sums[1]));
            rows.add(row);
            income += sums[0];
            expense += sums[1];
        }
        listDays.setAdapter(new SimpleAdapter(context, rows, R.layout.row_report_date, ROW_KEYS, ROW_IDS));
        // The empty message shows only when no day had a movement, and the totals then read zero.
        textEmpty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        // Each total is its label, one space, then the formatted amount.
        textIncome.setText(func.getstr(R.string.report_date_income) + " " + currency.format(income));
        textExpense.setText(func.getstr(R.string.report_date_expense) + " " + currency.format(expense));
        textBalance.setText(func.getstr(R.string.report_date_balance) + " " + currency.format(income - expense));
    }
}

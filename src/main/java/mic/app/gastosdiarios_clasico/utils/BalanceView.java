package mic.app.gastosdiarios_clasico.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.widgets.WidgetHandler;

/**
 * Income, expense and balance of the selected accounts: income and expense go into the top
 * container, the balance into the bottom one.
 */
public class BalanceView {

    private static final String TAG = "BALANCE_VIEW";
    private final Context context;
    private final TextView textIncome, textExpense, textBalance;

    public BalanceView(Activity activity, Context context, ViewGroup top, ViewGroup bottom) {
        this.context = context;
        LinearLayout rowTop = addRow(activity, top);
        textIncome = addText(rowTop, R.id.textBalanceIncome, R.color.balance_income);
        textExpense = addText(rowTop, R.id.textBalanceExpense, R.color.balance_expense);
        textBalance = addText(addRow(activity, bottom), R.id.textBalanceTotal, R.color.balance_total);
        update();
    }

    private LinearLayout addRow(Activity activity, ViewGroup container) {
        LinearLayout row = new LinearLayout(activity);
        container.removeAllViews();
        container.addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView addText(ViewGroup parent, int id, int color) {
        TextView text = new TextView(context);
        text.setId(id);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(18);
        text.setTextColor(ContextCompat.getColor(context, color));
        parent.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return text;
    }

    /**
     * Sums the movements of the selected accounts again and shows them, here and in every placed
     * widget. Transfers are left out when the summaries switch of the Transfers settings is off.
     */
    public void update() {
        WidgetHandler widget = new WidgetHandler(context, null);
        double[] values = widget.getValues();
        Currency currency = new Currency(context);
        textIncome.setText(context.getString(R.string.balance_income, currency.format(values[0])));
        textExpense.setText(context.getString(R.string.balance_expense, currency.format(values[1])));
        textBalance.setText(context.getString(R.string.balance_total, currency.format(values[2])));
        widget.update();
    }

    /**
     * Income, expense and balance of the selected accounts, in this order.
     */
    public static double[] getValues(Context context) {
        Function func = new Function(context);
        Database database = new Database(context);
        String where = func.getSqlTransfer("transfers_summaries");
        double income = database.getSumMultiCurrency("+", where, TAG);
        double expense = database.getSumMultiCurrency("-", where, TAG);
        return new double[]{income, expense, income - expense};
    }
}

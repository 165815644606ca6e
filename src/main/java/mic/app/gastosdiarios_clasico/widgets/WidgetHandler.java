package mic.app.gastosdiarios_clasico.widgets;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.utils.BalanceView;
import mic.app.gastosdiarios_clasico.utils.Currency;

/**
 * Refreshes the home-screen widgets: getValues computes the balance of the selected accounts and
 * update pushes it to every placed widget.
 */
public class WidgetHandler {

    private final Context context;
    private double[] values = {0, 0, 0};

    /**
     * The activity may be null when the widget provider asks for an update.
     */
    public WidgetHandler(Context context, Activity activity) {
        this.context = context;
    }

    /** Computes the values update shows, and returns them (income, expense, balance). */
    public double[] getValues() {
        values = BalanceView.getValues(context);
        return values;
    }

    public void update() {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class));
        if (ids.length == 0) {
            return;
        }
        Currency currency = new Currency(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_balance);
        views.setTextViewText(R.id.textWidgetIncome,
                context.getString(R.string.balance_income, currency.format(values[0])));
        views.setTextViewText(R.id.textWidgetExpense,
                context.getString(R.string.balance_expense, currency.format(values[1])));
        views.setTextViewText(R.id.textWidgetBalance,
                context.getString(R.string.balance_total, currency.format(values[2])));
        manager.updateAppWidget(ids, views);
    }
}

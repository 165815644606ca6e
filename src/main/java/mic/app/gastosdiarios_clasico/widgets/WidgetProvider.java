/*
 * Refreshes every placed balance widget when the system asks the provider for an update.
 */
package mic.app.gastosdiarios_clasico.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

/**
 * Home-screen widget with the balance of the selected accounts.
 */
public class WidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        // No activity exists in a provider callback, hence null.
        WidgetHandler handler = new WidgetHandler(context, null);
        // Must run before update, which formats the stored values.
        handler.getValues();
        handler.update();
    }
}

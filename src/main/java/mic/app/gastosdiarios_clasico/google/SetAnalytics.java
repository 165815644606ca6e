// Stand-in for Google Analytics (Firebase), which can't be had here: every event only goes to the log.
package mic.app.gastosdiarios_clasico.google;

import android.content.Context;
import android.util.Log;

/**
 * Usage events. Creating the object records the use of the screen that creates it.
 */
public class SetAnalytics {

    private static final String TAG = "ANALYTICS";

    public SetAnalytics(Context context) {
        Log.i(TAG, "screen_view: " + context.getClass().getSimpleName());
    }

    public void setTracker(String event, String value) {
        Log.i(TAG, event + ": " + value);
    }
}

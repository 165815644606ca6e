package mic.app.gastosdiarios_clasico.google;

import android.content.Context;
import android.util.Log;

/**
 * Usage events. No analytics service can be reached from this build, so every event is only
 * written to the log. Creating the object records the use of the screen that creates it.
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

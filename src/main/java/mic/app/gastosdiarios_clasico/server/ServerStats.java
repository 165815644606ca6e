// Stand-in for the maker's statistics server, which can't be had here: it only logs the event.
package mic.app.gastosdiarios_clasico.server;

import android.content.Context;
import android.util.Log;

/**
 * Records statistics events.
 */
public class ServerStats {

    private static final String TAG = "SERVER_STATS";
    private final Context context;

    public ServerStats(Context context) {
        this.context = context;
    }

    /**
     * The user closed the iOS banner on the home screen.
     */
    public void insertStatAndCancel() {
        Log.i(TAG, "cancel_ios_ad: " + context.getPackageName());
    }
}

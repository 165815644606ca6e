// Stand-in for the Internet country service, which can't be had here: the device locale's country is used.
package mic.app.gastosdiarios_clasico.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.Locale;

/**
 * Finds the user's country and stores it under user_country.
 */
public class RequestCountry extends AsyncTask<Void, Void, String> {

    private static final String TAG = "REQUEST_COUNTRY";
    private final Function func;

    public RequestCountry(Context context) {
        func = new Function(context);
    }

    @Override
    protected String doInBackground(Void... params) {
        return Locale.getDefault().getCountry();
    }

    @Override
    protected void onPostExecute(String country) {
        Log.i(TAG, "country: " + country);
        func.getSharedPreferences().edit().putString("user_country", country).apply();
    }
}

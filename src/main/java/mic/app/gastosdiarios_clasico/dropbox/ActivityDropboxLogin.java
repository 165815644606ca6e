// Stand-in for the Dropbox sign-in (Dropbox SDK), which can't be had here.
package mic.app.gastosdiarios_clasico.dropbox;

import android.os.Bundle;
import android.view.View;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityToolbar;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Says that Dropbox can't be reached and turns the Dropbox option back off (pref dropbox = 0, no
 * access key).
 */
public class ActivityDropboxLogin extends ActivityToolbar {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Theme theme = setContentWithToolbar(R.layout.activity_dropbox_login);

        new Function(this).getSharedPreferences().edit()
                .putInt("dropbox", 0)
                .remove("ACCESS_KEY")
                .apply();

        theme.setTextView(R.id.textMessage);
        theme.setButton(R.id.buttonClose).setOnClickListener(this::onCloseClick);
    }

    private void onCloseClick(View view) {
        finish();
    }
}

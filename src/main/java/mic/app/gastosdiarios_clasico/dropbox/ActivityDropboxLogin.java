// Stand-in for the Dropbox sign-in (Dropbox SDK), which can't be had here.
package mic.app.gastosdiarios_clasico.dropbox;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Says that Dropbox can't be reached and turns the Dropbox option back off (pref dropbox = 0, no
 * access key).
 */
public class ActivityDropboxLogin extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dropbox_login);

        new Function(this).getSharedPreferences().edit()
                .putInt("dropbox", 0)
                .remove("ACCESS_KEY")
                .apply();

        Theme theme = new Theme(this, getWindow().getDecorView().findViewById(android.R.id.content));
        ImageView imageTitle = theme.setToolbarImage(R.id.imageTitle);
        imageTitle.setImageResource(theme.getImageToolBar());
        imageTitle.setOnClickListener(this::onCloseClick);
        theme.setToolbarTitle(R.id.textTitle);
        theme.setLayoutMain(R.id.layoutMain);
        theme.setTextView(R.id.textMessage);
        theme.setButton(R.id.buttonClose).setOnClickListener(this::onCloseClick);
    }

    private void onCloseClick(View view) {
        finish();
    }
}

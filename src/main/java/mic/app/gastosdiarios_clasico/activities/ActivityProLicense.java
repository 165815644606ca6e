package mic.app.gastosdiarios_clasico.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * What the PRO licence adds, and a button to the licence's store page (market: first, then the
 * web page, as ActivityMain opens it). PRO users are told their licence is active instead.
 */
public class ActivityProLicense extends ActivityToolbar {

    private Function func;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Theme theme = setContentWithToolbar(R.layout.activity_pro_license);
        func = new Function(this);
        theme.setTextView(R.id.textFeatures);

        Button buttonGetPro = theme.setButton(R.id.buttonGetPro);
        if (func.isPRO()) {
            buttonGetPro.setEnabled(false);
            buttonGetPro.setText(R.string.pro_already);
        }
        buttonGetPro.setOnClickListener(this::onGetProClick);
    }

    private void onGetProClick(View view) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + func.getPackageLicense())));
        } catch (ActivityNotFoundException error) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/" + func.getPackageLicense())));
        }
    }
}

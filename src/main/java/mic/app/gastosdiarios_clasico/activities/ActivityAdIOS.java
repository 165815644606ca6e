/*
 * Wires two buttons: the store button sends a view intent for the URL held in a string resource,
 * and the close button ends the screen through the overridden finish, which adds the slide-out
 * animation.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import mic.app.gastosdiarios_clasico.R;

/**
 * Screen about the iOS version of the app, opened from the home banner. The button opens its
 * store page.
 */
public class ActivityAdIOS extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_ios);

        Button buttonStore = findViewById(R.id.buttonAppStore);
        Button buttonClose = findViewById(R.id.buttonCloseAd);
        buttonStore.setOnClickListener(this::onStoreClick);
        buttonClose.setOnClickListener(v -> finish());
    }

    private void onStoreClick(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.ios_store_url)));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app on the device can open the URL, so the button is turned off rather than
            // failing again on each tap.
            view.setEnabled(false);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }
}

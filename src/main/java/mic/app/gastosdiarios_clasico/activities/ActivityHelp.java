/*
 * Shows help in its own screen: onCreate removes the window title, sets the layout, makes the
 * toolbar image a back button, themes the toolbar and places a FragmentHelp in frameContainer.
 * Back, from the key or the image, leaves with a right slide.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentActivity;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.fragments.FragmentHelp;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class ActivityHelp extends FragmentActivity {

    private void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Set content view
        setContentView(R.layout.activity_help);

        // Setting click listeners
        ImageButton imageTitle = findViewById(R.id.imageTitle);
        imageTitle.setOnClickListener(this::onBackClick);

        // Theme
        Theme theme = new Theme(this, getWindow().getDecorView().findViewById(android.R.id.content));
        // Theme works on the decor view's content root; the fragment below is committed with
        // commitAllowingStateLoss, which does not throw if state has already been saved.
        theme.setToolbarImage(R.id.imageTitle);
        theme.setToolbarTitle(R.id.textTitle);

        // Fragments
        getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer, new FragmentHelp()).commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs through onBackPressed for the animation, and false is returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }
}

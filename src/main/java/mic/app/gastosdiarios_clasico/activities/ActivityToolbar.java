package mic.app.gastosdiarios_clasico.activities;

import android.app.Activity;
import android.view.Window;
import android.widget.ImageView;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * A screen opened from another one: back slides it out to the right, and with
 * setContentWithToolbar the toolbar image acts as back.
 */
public abstract class ActivityToolbar extends Activity {

    /** Shows the layout without a title and themes its toolbar (imageTitle, textTitle) and layoutMain. */
    protected Theme setContentWithToolbar(int layoutRes) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutRes);
        Theme theme = new Theme(this, getWindow().getDecorView().findViewById(android.R.id.content));
        ImageView imageTitle = theme.setToolbarImage(R.id.imageTitle);
        imageTitle.setImageResource(theme.getImageToolBar());
        imageTitle.setOnClickListener(view -> onBackPressed());
        theme.setToolbarTitle(R.id.textTitle);
        theme.setLayoutMain(R.id.layoutMain);
        return theme;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }
}

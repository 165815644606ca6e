/*
 * Builds a title-less screen from the help layout and themes its toolbar so the image acts as back
 * and the title shows the contact string. It then places a new FragmentDevelopment in
 * frameContainer.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.fragments.FragmentDevelopment;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Shows FragmentDevelopment (contact, suggestions, translations) on phones, as ActivityHelp shows
 * FragmentHelp; it reuses the help screen's layout with its own title.
 */
public class ActivityDevelopment extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_help);

        Theme theme = new Theme(this, getWindow().getDecorView().findViewById(android.R.id.content));
        theme.setToolbarImage(R.id.imageTitle).setOnClickListener(view -> onBackPressed());
        theme.setToolbarTitle(R.id.textTitle).setText(R.string.title_contact);

        // commitAllowingStateLoss lets the commit run even after the activity's state was saved,
        // at the cost of that transaction not being kept in the saved state.
        getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer, new FragmentDevelopment()).commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }
}

package mic.app.gastosdiarios_clasico.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.fragments.FragmentIntro01;
import mic.app.gastosdiarios_clasico.fragments.FragmentIntro03;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Function;

/**
 * Launcher. On the first run it shows the intro pages (currency, then the start button);
 * afterwards it asks for the password when one is set, and for the fingerprint too when that is
 * turned on, and opens ActivityMain.
 */
public class ActivityIntro extends FragmentActivity {

    private SharedPreferences preferences;
    private EditText editPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        preferences = new Function(this).getSharedPreferences();

        // FragmentIntro03 writes first_open=false when the start button is pressed.
        if (preferences.getBoolean("first_open", true)) {
            ViewPager viewPager = findViewById(R.id.viewPagerIntro);
            viewPager.setVisibility(View.VISIBLE);
            viewPager.setAdapter(new IntroPagerAdapter());
        }
        else if (preferences.getBoolean("password_enabled", false)) {
            findViewById(R.id.layoutPassword).setVisibility(View.VISIBLE);
            editPassword = findViewById(R.id.editPassword);
            Button buttonEnter = findViewById(R.id.buttonEnter);
            buttonEnter.setOnClickListener(this::onEnterClick);
            if (preferences.getBoolean("password_biometric", false)) {
                showBiometricPrompt();
            }
        }
        else {
            startActivityMain();
        }
    }

    /**
     * The password is stored as typed by FragmentSettings.savePassword.
     */
    private void onEnterClick(View view) {
        if (editPassword.getText().toString().equals(preferences.getString("password", ""))) {
            startActivityMain();
        }
        else {
            editPassword.setText("");
            new CustomDialog(this).createDialog(R.string.message_wrong_password, "", R.layout.dialog_attention);
        }
    }

    /**
     * The fingerprint turned on by FragmentSettings.optionPassword, over the password screen: it
     * opens ActivityMain as the right password does, and a cancel or an error leaves the field.
     */
    private void showBiometricPrompt() {
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.biometric_prompt_title))
                .setNegativeButtonText(getString(R.string.biometric_prompt_password))
                .build();
        new BiometricPrompt(this, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                startActivityMain();
            }
        }).authenticate(promptInfo);
    }

    private void startActivityMain() {
        startActivity(new Intent(this, ActivityMain.class));
        finish();
    }

    private class IntroPagerAdapter extends FragmentPagerAdapter {

        IntroPagerAdapter() {
            super(getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return position == 0 ? new FragmentIntro01() : new FragmentIntro03();
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}

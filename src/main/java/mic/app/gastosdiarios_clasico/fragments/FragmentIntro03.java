/*
 * Runs the last intro page: an animated start button that, when tapped, shows a rotating wait
 * image and saves the first-run flags. One second later it sets an alarm notification, opens
 * ActivityMain and finishes the intro activity. The push animation is started in onResume and
 * stopped in onPause, so it runs only while the page is resumed. context comes from the container
 * in onCreateView and activity from getActivity() in onAttach, and both are set before the button
 * can be tapped.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.utils.AlarmNotification;

public class FragmentIntro03 extends Fragment {

    private static final String TAG = "FRAGMENT_INTRO";

    private Activity activity;
    private Context context;

    /**
     * Frame animation for the idle button, created in onCreateView and started and stopped with
     * the fragment's resume and pause.
     */
    private AnimationDrawable animationPush;
    private Animation animationWait;

    private void openMainAfterAlarm() {

        // The alarm is set before the activity switch, so it still runs if starting the main
        // activity throws.
        new AlarmNotification(context, false).set(20, 30);

        try {

            startActivityMain();

        } catch (IllegalStateException e) {

            FirebaseCrashlytics.getInstance().recordException(e);

            Log.i(TAG, "Error: " + e.getMessage());

        }

    }

    private void onStartButtonClicked(ImageView imageButton, View v) {

        imageButton.setImageResource(R.drawable.wait_button);

        imageButton.startAnimation(animationWait);

        savePreferences();

        // Handler() binds to the calling thread's looper, here the main thread, so the delayed
        // call runs on the UI thread after 1000 ms.
        new Handler().postDelayed(() -> openMainAfterAlarm(), 1000);

    }

    private void savePreferences() {

        // Two separate edits to the private store_values file: first_open becomes false and
        // tour_add_expense becomes true.
        SharedPreferences preferences = context.getSharedPreferences(
                "store_values",
                Context.MODE_PRIVATE
        );

        preferences.edit().putBoolean(
                "first_open",
                false
        ).apply();

        preferences.edit().putBoolean(
                "tour_add_expense",
                true
        ).apply();

    }

    private void startActivityMain() {

        Intent intent = new Intent(
                activity,
                ActivityMain.class
        );

        // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing ActivityMain in the
        // task, and finish() then closes the intro activity so Back does not return to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);

        activity.finish();

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        context = container.getContext();

        View rootView = inflater.inflate(
                R.layout.fragment_intro_03,
                container,
                false
        );

        // The drawable must be an AnimationDrawable (an animation-list); the cast throws
        // otherwise.
        animationPush = (AnimationDrawable) ContextCompat.getDrawable(
                context,
                R.drawable.animation_start_button
        );

        animationWait = AnimationUtils.loadAnimation(context, R.anim.rotate);

        ImageView imageButton = rootView.findViewById(R.id.imageButton);

        // Bind the animation to the button
        imageButton.setImageDrawable(animationPush);

        imageButton.setOnClickListener(v -> onStartButtonClicked(imageButton, v));

        return rootView;

    }

    @Override
    public void onPause() {

        super.onPause();

        // Detener la animación
        animationPush.stop();

    }

    @Override
    public void onResume() {

        super.onResume();

        // Iniciar la animación
        animationPush.start();

    }

}

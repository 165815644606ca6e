package mic.app.gastosdiarios_clasico;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mic.app.gastosdiarios_clasico.activities.ActivityIntro;
import mic.app.gastosdiarios_clasico.activities.ActivityMain;

/**
 * Runs the app under Robolectric: launches ActivityIntro, follows the activity it starts, prints
 * the visible texts and writes target/screen.png. -Dscreen=home skips the first-run intro.
 * Not a *Test, so `mvn test` skips it: mvn -B test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h760dp")
public class RunApp {

    @Test
    public void run() throws Exception {
        if ("home".equals(System.getProperty("screen"))) {
            RuntimeEnvironment.getApplication().getSharedPreferences("store_values", Context.MODE_PRIVATE)
                    .edit().putBoolean("first_open", false).commit();
        }
        Activity activity = Robolectric.buildActivity(ActivityIntro.class).setup().get();
        idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = type == ActivityMain.class ? startMain() : Robolectric.buildActivity(type, next).setup().get();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // lets the start animations end
        View screen = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, width, height);
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        for (String text : texts(screen)) System.out.println("  " + text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) System.out.println("Dialog: " + texts(dialog.getWindow().getDecorView()));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        String path = System.getProperty("png", "target/screen.png");
        new File(path).getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG: " + path);
    }

    /** Runs the main looper until nothing is due. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts ActivityMain and waits for its background Initialize task to put the home screen up. */
    public static ActivityMain startMain() throws InterruptedException {
        clearFileProviderRoots();
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        for (int i = 0; i < 200 && main.findViewById(R.id.buttonAddIncome) == null; i++) {
            Thread.sleep(20);
            idle();
        }
        idle();
        return main;
    }

    /** Starts ActivityMain and taps that home button. */
    public static ActivityMain open(int button) throws InterruptedException {
        ActivityMain main = startMain();
        main.findViewById(button).performClick();
        idle();
        return main;
    }

    /** Installs the licence package, which makes the user PRO at the next start of ActivityMain. */
    public static void installLicence() {
        installLicence("1.6.15");
    }

    /** Installs the licence package of that version. */
    public static void installLicence(String version) {
        PackageInfo licence = new PackageInfo();
        licence.packageName = "mic.app.gastosdiarios_licencia";
        licence.versionName = version;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(licence);
    }

    /**
     * FileProvider caches its roots statically, and Robolectric gives each test new folders: the
     * roots of an earlier test would refuse this test's files. startMain calls this.
     */
    public static void clearFileProviderRoots() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The dialog shown last. */
    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Texts of the latest dialog. */
    public static List<String> dialogTexts() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** Class name of the activity that activity started last. */
    public static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Texts of the shown TextViews (buttons included) under view; laid-out views of height 0 are hidden. */
    public static List<String> texts(View view) {
        List<String> list = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE || (view.isLaidOut() && view.getHeight() == 0)) return list;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            list.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) list.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return list;
    }
}

/*
 * Drives the intro screen through a first run and a later run, checking the currency pick, the
 * handoff to ActivityMain and the "first_open" flag in the "store_values" preferences. Each test
 * builds the intro through launch, and the later-run test writes the flag before launching so the
 * intro reads it.
 */
package mic.app.gastosdiarios_clasico.start;

import static mic.app.gastosdiarios_clasico.RunApp.idle;
import static mic.app.gastosdiarios_clasico.RunApp.next;
import static mic.app.gastosdiarios_clasico.RunApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.RunApp;
import mic.app.gastosdiarios_clasico.activities.ActivityIntro;
import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.models.ModelCurrency;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static final String MAIN = ActivityMain.class.getName();
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("store_values", Context.MODE_PRIVATE);

    /**
     * setup() takes the activity through create, start and resume, and idle then lets queued
     * main-thread work finish. Calling this again builds a new intro over the same database and
     * preferences, which is how a kept currency pick is checked.
     */
    private Activity launch() {
        Activity intro = Robolectric.buildActivity(ActivityIntro.class).setup().get();
        idle();
        return intro;
    }

    @Test
    public void firstRunIntroSetsCurrency() {
        Activity intro = launch();
        // Null here means that, on a first run, the intro has not handed off to another screen
        // yet.
        assertNull(next(intro));
        intro.findViewById(R.id.spinnerCurrency).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // The loop assumes the dialog lists the same rows, in the same order, as
        // getListRowCurrencies("USD"), so index i of "EUR" is the row to click.
        List<ModelCurrency> currencies = new Database(intro).getListRowCurrencies("USD");
        for (int i = 0; i < currencies.size(); i++) {
            if (currencies.get(i).getIsoCode().equals("EUR")) list.performItemClick(null, i, i);
        }
        assertEquals("EUR", new Database(intro).getISOCode());
        intro = launch(); // the currency page built again keeps the pick
        assertEquals("EUR", new Database(intro).getISOCode());

        // the start button of the second page opens the home and ends the first run
        ((ViewPager) intro.findViewById(R.id.viewPagerIntro)).setCurrentItem(1, false);
        idle();
        intro.findViewById(R.id.imageButton).performClick();
        // Moves the main looper clock on by two seconds, so work posted with a delay of up to that
        // long also runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MAIN, next(intro));
        // The default of true means false proves the start button wrote the flag.
        assertFalse(prefs.getBoolean("first_open", true));
    }

    @Test
    public void laterRunOpensHomeAtZero() throws Exception {
        // commit writes at once, before launch reads the flag.
        prefs.edit().putBoolean("first_open", false).commit();
        Activity intro = launch();
        assertEquals(MAIN, next(intro));
        ActivityMain main = RunApp.startMain();
        // Nothing is recorded in this test, so the home screen is expected to show balance_total
        // filled with "$0.00".
        assertTrue(texts(main.getWindow().getDecorView()).contains(main.getString(R.string.balance_total, "$0.00")));
    }
}

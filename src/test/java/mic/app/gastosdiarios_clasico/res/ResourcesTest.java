package mic.app.gastosdiarios_clasico.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import mic.app.gastosdiarios_clasico.R;

/** Rules the code relies on in the shared resources (arrays, animations, tablet layout, placeholders). */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    private View inflate(int layout) {
        return LayoutInflater.from(context).inflate(layout, new FrameLayout(context), false);
    }

    @Test
    public void arraysHaveTheSizeAndOrderTheCodeIndexes() {
        Resources res = context.getResources();
        assertEquals(12, res.getStringArray(R.array.months).length);
        String[] reports = res.getStringArray(R.array.reports_03);
        assertEquals(6, reports.length);
        assertEquals("Daily", reports[0]);
        assertEquals("Yearly", reports[5]);
    }

    @Test
    public void frameAnimationsAreAnimationLists() {
        assertTrue(context.getDrawable(R.drawable.animation_start_button) instanceof AnimationDrawable);
        assertTrue(context.getDrawable(R.drawable.anime_button_pro) instanceof AnimationDrawable);
        assertTrue(context.getDrawable(R.drawable.down_simple).getIntrinsicWidth() > 0);
        assertTrue(context.getDrawable(R.drawable.small_empty).getIntrinsicWidth() > 0);
    }

    @Test
    public void phoneLayoutHasNoMenuFrame() {
        assertFalse(context.getResources().getBoolean(R.bool.isTablet));
        assertTrue(context.getResources().getBoolean(R.bool.isPhone));
        View main = inflate(R.layout.activity_main);
        assertNull(main.findViewById(R.id.frameMenu));
        assertNotNull(main.findViewById(R.id.frameContainer));
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void tabletLandscapeLayoutHasMenuFrame() {
        assertTrue(context.getResources().getBoolean(R.bool.isTablet));
        assertFalse(context.getResources().getBoolean(R.bool.isPhone));
        View main = inflate(R.layout.activity_main);
        assertTrue(main.findViewById(R.id.frameMenu) instanceof FrameLayout);
        assertTrue(main.findViewById(R.id.frameContainer) instanceof FrameLayout);
    }

    @Test
    public void placeholderPickersStartWithTheComparedText() {
        String placeholder = context.getString(R.string.spinner_text);
        assertEquals(placeholder, ((Button) inflate(R.layout.dialog_currency_verify).findViewById(R.id.spinnerCurrency)).getText().toString());
        assertEquals(placeholder, ((Button) inflate(R.layout.dialog_paste).findViewById(R.id.buttonTarget)).getText().toString());
        // Both are inflated into dialog_for_tablet before its buttonOk is looked up
        assertNull(inflate(R.layout.fragment_help).findViewById(R.id.buttonOk));
        assertNull(inflate(R.layout.fragment_development).findViewById(R.id.buttonOk));
        assertEquals(View.GONE, inflate(R.layout.dialog_rate_app).findViewById(R.id.checkDontShow).getVisibility());
    }
}

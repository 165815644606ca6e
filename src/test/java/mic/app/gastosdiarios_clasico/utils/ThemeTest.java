package mic.app.gastosdiarios_clasico.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mic.app.gastosdiarios_clasico.R;

/** The theme is stored, and a new theme repaints the toolbar with readable text. */
@RunWith(RobolectricTestRunner.class)
public class ThemeTest {

    @Test
    public void newThemeIsStoredAndRepaintsTheToolbar() {
        Context context = RuntimeEnvironment.getApplication();
        LinearLayout bar = new LinearLayout(context);
        TextView title = new TextView(context);
        title.setId(R.id.textTitle);
        bar.addView(title);

        Theme theme = new Theme(context, bar);
        assertEquals("gradient_black", theme.color);
        assertEquals(R.drawable.core_gradient_black, theme.getToolBarBackground());
        theme.setToolbarTitle(R.id.textTitle);
        assertEquals(theme.getColor(R.color.core_text_light), title.getCurrentTextColor());

        theme.setNewTheme("solid_yellow");
        assertEquals("solid_yellow", new Function(context).getSharedPreferences().getString("color_app", ""));
        assertEquals(R.color.core_yellow, new Theme(context, bar).getToolBarBackground());
        assertEquals(theme.getColor(R.color.core_yellow), ((ColorDrawable) bar.getBackground()).getColor());
        // Light colours take dark header text.
        assertEquals(theme.getColor(R.color.core_text_dark), theme.getHeaderTextColor());
    }
}

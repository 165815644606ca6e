/*
 * Checks Function's conversions between stored and shown dates and times, its week and half-month
 * numbering, number formatting and list splitting, and how preferences change them. setUp takes
 * the SharedPreferences that Function itself reads, and pref writes to them with commit so the
 * next call already sees the change. The later asserts in a test then run under that setting. Each
 * test starts from defaults: dd/mm/yyyy dates, 12-hour times and weeks that start on Sunday.
 */
package mic.app.gastosdiarios_clasico.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Date, week, number and preference rules of Function. */
@RunWith(RobolectricTestRunner.class)
public class FunctionTest {

    private Context context;
    private Function func;
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        func = new Function(context);
        preferences = func.getSharedPreferences();
    }

    private void pref(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    @Test
    public void datesAndTimesFollowTheDisplayFormats() {
        // mm/dd/yyyy and 24 hours are shown by SettingsTest.
        assertEquals("10/05/2023", func.getDateToDisplay("2023-05-10"));
        pref("date_format", "yyyy/mm/dd");
        assertEquals("2023/05/10", func.getDateToDisplay("2023-05-10"));

        assertEquals("09:30 pm", func.getTimeToDisplay("21:30:15"));
        // Parsing a shown time back always sets the seconds to 00.
        assertEquals("21:30:00", func.getTimeApp("09:30 pm"));
        // A round trip loses the seconds: 00:05:59 comes back as 00:05:00, and the midnight hour
        // maps back to 00.
        assertEquals("00:05:00", func.getTimeApp(func.getTimeToDisplay("00:05:59")));
        pref("time_format", "24:00 hrs");
        // With the 24-hour format set, the round trip still gives the stored form.
        assertEquals("07:05:00", func.getTimeApp(func.getTimeToDisplay("07:05:00")));
    }

    @Test
    public void weeksFollowTheStartDay() {
        // 2023-01-01 is a Sunday.
        assertEquals(1, func.getWeekInteger("2023-01-07"));
        // With Sunday starts, Sunday January 8 opens week 2.
        assertEquals(2, func.getWeekInteger("2023-01-08"));
        // The last days of December keep their own year's week instead of week 1.
        assertEquals(53, func.getWeekInteger("2023-12-31"));
        // With December 31 kept in week 53, the year's week list has 53 entries.
        assertEquals(53, func.getWeekList(2023).size());
        pref("week_start_day", "monday");
        // With Monday starts, Sunday January 1 still falls in week 1, and Monday January 2 opens
        // week 2.
        assertEquals(1, func.getWeekInteger("2023-01-01"));
        assertEquals(2, func.getWeekInteger("2023-01-02"));
        assertEquals(53, func.getWeekInteger("2023-12-31"));
        // Week 2 runs from Monday 02/01 to Sunday 08/01, written day/month.
        assertTrue(func.getWeekPeriod(2, 2023).endsWith("02/01 - 08/01"));
    }

    @Test
    public void biweeksSplitEachMonthAtThe15th() {
        assertEquals(1, func.getBiweekInteger("2023-01-15"));
        assertEquals(2, func.getBiweekInteger("2023-01-16"));
        // Two halves per month give 12 × 2 = 24, so December 31 falls in the last one.
        assertEquals(24, func.getBiweekInteger("2023-12-31"));
        List<String> list = func.getBiweekList(2024);
        assertEquals(24, list.size());
        // Index 3 is the second half of February. 2024 is a leap year, so that half runs from 16
        // to 29.
        assertTrue(list.get(3).startsWith("16-29 "));
    }

    @Test
    public void numbersAndTexts() {
        // Both empty and non-numeric text format as zero, and 7.5 is padded to two decimals.
        assertEquals("0.00", func.getFormattedValue(""));
        assertEquals("0.00", func.getFormattedValue("abc"));
        assertEquals("7.50", func.getFormattedValue("7.5"));
        // Unlike getFormattedValue, roundDouble keeps no trailing zero: 2.504 gives "2.5".
        assertEquals("2.5", func.roundDouble(2.504));
        assertTrue(func.stringToList("").isEmpty());
        assertEquals(2, func.stringToList("a.jpg,b.jpg").size());
        // Only the trailing spaces go, and the leading ones stay.
        assertEquals("  Food", func.trimEnd("  Food  "));
    }

    @Test
    public void transfersCountByDefault() {
        // The reports' tests turn the preference off and see transfers left out.
        assertEquals("", func.getSqlTransfer("transfers_reports_by_category"));
    }
}

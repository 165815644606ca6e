/*
 * Robolectric tests drive the agenda, budget and frequent-record screens through their views as a
 * user would, then check the result on screen and with direct queries on table_movements. Each
 * test opens a screen from home, fills the add dialog through addRecord and confirms it, and
 * follows every click with idle() before the next view lookup. The `add` field keeps the add
 * dialog from the latest addRecord call, so pickDate and the OK click on `add` must come after
 * that call. Scheduled records are checked after startMain, the point at which these tests expect
 * due schedules to turn into movements.
 */
package mic.app.gastosdiarios_clasico.plans;

import static mic.app.gastosdiarios_clasico.RunApp.dialog;
import static mic.app.gastosdiarios_clasico.RunApp.idle;
import static mic.app.gastosdiarios_clasico.RunApp.installLicence;
import static mic.app.gastosdiarios_clasico.RunApp.open;
import static mic.app.gastosdiarios_clasico.RunApp.startMain;
import static mic.app.gastosdiarios_clasico.RunApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.Function;

/** Agenda, budgets and frequent records, used from the home screen with the licence installed. */
@RunWith(RobolectricTestRunner.class)
public class PlansTest {

    /**
     * Robolectric application, used for resource strings, Database and Function.
     */
    private Context context;
    /**
     * Formats dates the way the app does, so expected strings match what the rows display.
     */
    private Function func;
    /**
     * Add dialog opened by the latest addRecord; later dialogs do not replace it, so it stays
     * usable after the category picker has been shown.
     */
    private Dialog add;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        func = new Function(context);
        installLicence();
    }

    /**
     * A monthly schedule dated yesterday must produce exactly one movement on that date, move its
     * agenda date one month on, and not be written again on a second start.
     */
    @Test
    public void monthlyScheduleIsWrittenOnceAtNextStartAndMovesToNextMonth() throws Exception {
        // A past date makes the schedule due at the next start.
        String yesterday = shift(Calendar.DAY_OF_MONTH, -1);
        ActivityMain main = open(R.id.buttonAgenda);
        String category = addRecord(main, "40", true, "Rent");
        pickDate(main, yesterday);
        add.findViewById(R.id.radioMonthly).performClick();
        click(add, R.id.buttonOk);

        startMain();
        assertEquals(1, movements("category=? AND date=?", category, yesterday));
        List<String> row = rows(open(R.id.buttonAgenda)).get(0);
        // Expected next date is yesterday plus one month, with Calendar clamping the day: if today
        // is 2024-03-01, yesterday is 2024-02-29 and the next date is 2024-03-29.
        Calendar next = Calendar.getInstance();
        next.add(Calendar.DAY_OF_MONTH, -1);
        next.add(Calendar.MONTH, 1);
        // startsWith leaves room for other text after the date in the row.
        assertTrue(row.get(0).startsWith(func.getDateToDisplay(format(next))));
        // endsWith checks only the amount digits, whatever currency symbol comes before them.
        assertTrue(row.get(1).endsWith("40.00"));
        // A second start with nothing newly due must leave the count at one.
        startMain();
        assertEquals(1, movements("category=?", category));
    }

    /**
     * A schedule on the 31st must land on the last day of each shorter month and go back to the
     * 31st afterwards.
     */
    @Test
    public void monthlyScheduleOnThe31stReturnsToItAfterShorterMonths() throws Exception {
        // Starting at least four months back means several occurrences are already due by today.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.MONTH, -4);
        while (day.getActualMaximum(Calendar.DAY_OF_MONTH) < 31) day.add(Calendar.MONTH, -1);
        day.set(Calendar.DAY_OF_MONTH, 31);
        ActivityMain main = open(R.id.buttonAgenda);
        String category = addRecord(main, "40", true, "");
        pickDate(main, format(day));
        add.findViewById(R.id.radioMonthly).performClick();
        click(add, R.id.buttonOk);

        startMain();
        // Counts the occurrences checked, to compare with the total written.
        int months = 0;
        // Zero-padded yyyy-MM-dd strings compare in date order, so the loop visits every
        // occurrence up to and including today.
        for (; format(day).compareTo(func.getDate()) <= 0; months++) {
            assertEquals(format(day), 1, movements("category=? AND date=?", category, format(day)));
            // Moving to day 1 before adding a month, then taking the smaller of 31 and the month's
            // length, gives 31 Jan, 28 Feb (29 in a leap year), 31 Mar, 30 Apr, 31 May.
            day.set(Calendar.DAY_OF_MONTH, 1);
            day.add(Calendar.MONTH, 1);
            day.set(Calendar.DAY_OF_MONTH, Math.min(31, day.getActualMaximum(Calendar.DAY_OF_MONTH)));
        }
        // A total equal to the dates visited means no movement was written on any other date.
        assertEquals(months, movements("category=?", category));
        // After the loop `day` is the first occurrence after today, which the agenda row must
        // show.
        assertTrue(rows(open(R.id.buttonAgenda)).get(0).get(0).startsWith(func.getDateToDisplay(format(day))));
    }

    /**
     * A one-off schedule for tomorrow is not written at start, stays listed, and the row dialog's
     * OK removes it.
     */
    @Test
    public void oneTimeFutureScheduleStaysUntilDueAndDeleteRemovesIt() throws Exception {
        ActivityMain main = open(R.id.buttonAgenda);
        addRecord(main, "15", true, "");
        pickDate(main, shift(Calendar.DAY_OF_MONTH, 1));
        click(add, R.id.buttonOk);

        startMain();
        main = open(R.id.buttonAgenda);
        assertEquals(1, rows(main).size());
        // "1=1" matches every row, so no movement exists at all.
        assertEquals(0, movements("1=1"));
        clickRow(main, 0);
        click(dialog(), R.id.buttonOk);
        assertEquals(0, rows(main).size());
    }

    /**
     * Spending 30 against a budget of 100 shows 70 left; another 90 makes 120, shown as 20 over; a
     * non-numeric budget is refused and 100 is kept.
     */
    @Test
    public void budgetShowsWhatIsLeftOrOverAndRefusesText() throws Exception {
        ActivityMain main = open(R.id.buttonBudgets);
        Database database = new Database(context);
        String account = database.getListAccounts().get(0);
        // The first text of a budget row holds the category name on its first line.
        String category = rows(main).get(0).get(0).split("\n")[0];
        Currency currency = new Currency(context);
        // The movement is written straight to the database with sign "-", skipping the add screen.
        database.writeMovement(0, account, category, "30", "-", "", func.getDate(), func.getTime(), "", "", true, false);
        setBudget(main, "100");
        assertEquals(currency.format(70) + " left", rows(main).get(0).get(1));

        database.writeMovement(0, account, category, "90", "-", "", func.getDate(), func.getTime(), "", "", true, false);
        // Reopening the screen rebuilds the rows with the second movement included.
        main = open(R.id.buttonBudgets);
        assertEquals(currency.format(20) + " over", rows(main).get(0).get(1));
        setBudget(main, "abc");
        assertMessage(R.string.message_attention_01);
        // The budget amount in the row text is still 100 after the refused input.
        assertTrue(rows(main).get(0).get(0).contains(currency.format(100)));
    }

    /**
     * An expense category written after a start must have a budget row when the budget screen is
     * opened.
     */
    @Test
    public void newExpenseCategoryGetsItsBudgetAtNextStart() throws Exception {
        startMain();
        Database database = new Database(context);
        // Sign "-" makes Pets an expense category.
        database.writeCategory(0, database.getListAccounts().get(0), "Pets", "empty_image", "-", false);
        boolean found = false;
        // Scans every row, so the test does not depend on where Pets is sorted.
        for (List<String> row : rows(open(R.id.buttonBudgets))) found |= row.get(0).startsWith("Pets\n");
        assertTrue(found);
    }

    /**
     * Confirming a frequent record twice writes two movements dated today; home then shows an
     * expense of 5, the movement list shows Bus twice, and a long press with OK deletes the
     * record.
     */
    @Test
    public void frequentRecordIsRecordedTwiceAsMovementsOfToday() throws Exception {
        ActivityMain main = open(R.id.buttonFrequentRecords);
        String category = addRecord(main, "2.50", true, "Bus");
        click(add, R.id.buttonOk);
        for (int i = 0; i < 2; i++) {
            clickRow(main, 0);
            click(dialog(), R.id.buttonOk);
        }
        // The query pins category, detail, today's date and the amount 2.5 taken from "2.50".
        assertEquals(2, movements("category=? AND detail=? AND date=? AND amount=2.5", category, "Bus", func.getDate()));

        main.onBackPressed();
        idle();
        // Two movements of 2.50 make the expected expense of 5.
        String expense = context.getString(R.string.balance_expense, new Currency(context).format(5));
        assertTrue(texts(main.getWindow().getDecorView()).contains(expense));
        main.findViewById(R.id.buttonMovementList).performClick();
        idle();
        String screen = String.join("|", texts(main.getWindow().getDecorView()));
        // Splitting on "Bus" with limit -1 keeps empty pieces, so two occurrences give three
        // pieces.
        assertEquals(3, screen.split("Bus", -1).length);

        main = open(R.id.buttonFrequentRecords);
        ListView list = main.findViewById(R.id.listView);
        // Calls the long-click listener directly for position 0; no row view is needed.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        click(dialog(), R.id.buttonOk);
        assertEquals(0, rows(main).size());
    }

    /** The agenda and the frequent records share FragmentPlan's add dialog and its checks. */
    @Test
    public void recordWithoutAmountOrCategoryIsRefused() throws Exception {
        // An empty amount is refused with message 01 even with a category chosen.
        ActivityMain main = open(R.id.buttonAgenda);
        addRecord(main, "", true, "");
        click(add, R.id.buttonOk);
        assertMessage(R.string.message_attention_01);
        assertEquals(0, rows(main).size());

        // An amount without a category is refused with message 02.
        main = open(R.id.buttonFrequentRecords);
        addRecord(main, "2.50", false, "Bus");
        click(add, R.id.buttonOk);
        assertMessage(R.string.message_attention_02);
        assertEquals(0, rows(main).size());
    }

    // ------------------------------------------------------------------ helpers

    /** Opens the add dialog and fills it; returns the category chosen (the first expense one). */
    private String addRecord(Activity main, String amount, boolean withCategory, String detail) {
        // The list screen's add button opens the add dialog.
        click(main.findViewById(R.id.buttonAdd));
        add = dialog();
        ((EditText) add.findViewById(R.id.editAmount)).setText(amount);
        ((EditText) add.findViewById(R.id.editDetail)).setText(detail);
        // The category field opens a second dialog; clicking its first row picks the first
        // category.
        if (withCategory) {
            click(add, R.id.spinnerCategory);
            ListView list = dialog().findViewById(R.id.listView);
            list.performItemClick(null, 0, 0);
            idle();
        }
        // Reads the category field's text, so without a choice it returns whatever the field shows
        // by default.
        return ((TextView) add.findViewById(R.id.spinnerCategory)).getText().toString();
    }

    /**
     * Expects `date` as yyyy-MM-dd, as produced by format and shift.
     */
    private void pickDate(ActivityMain main, String date) {
        click(add, R.id.spinnerDate);
        // The calendar is a DialogFragment looked up by its tag, not a plain dialog.
        DialogFragment calendar = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("DIALOG_FRAGMENT_CALENDAR");
        String[] parts = date.split("-");
        DatePicker picker = calendar.requireDialog().findViewById(R.id.datePicker);
        // DatePicker months count from 0, so "2024-03-31" becomes updateDate(2024, 2, 31).
        picker.updateDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
        click(calendar.requireDialog(), R.id.buttonOk);
    }

    /**
     * Clicking the first budget row opens the amount dialog; OK saves whatever was typed.
     */
    private void setBudget(ActivityMain main, String amount) {
        clickRow(main, 0);
        ((EditText) dialog().findViewById(R.id.editAmount)).setText(amount);
        click(dialog(), R.id.buttonOk);
    }

    /** Each row's texts as shown: [text, amount]. */
    private List<List<String>> rows(Activity main) {
        ListView list = main.findViewById(R.id.listView);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(texts(list.getAdapter().getView(i, null, list)));
        return rows;
    }

    private void clickRow(Activity main, int position) {
        ListView list = main.findViewById(R.id.listView);
        list.performItemClick(null, position, 0);
        idle();
    }

    /**
     * `where` is pasted into the SQL while `args` are bound to its ? marks; the cursor is closed
     * once counted.
     */
    private int movements(String where, String... args) {
        try (Cursor cursor = new Database(context).getReadableDatabase()
                .rawQuery("SELECT * FROM table_movements WHERE " + where, args)) {
            return cursor.getCount();
        }
    }

    /**
     * Compares the first text line of the latest dialog with the given string resource.
     */
    private void assertMessage(int text) {
        assertEquals(context.getString(text), ((TextView) dialog().findViewById(R.id.textLine1)).getText().toString());
    }

    private static void click(android.view.View view) {
        view.performClick();
        idle();
    }

    private static void click(Dialog dialog, int id) {
        click(dialog.findViewById(id));
    }

    /**
     * Moves today by `amount` units of `field`; shift(DAY_OF_MONTH, -1) on 2024-03-01 gives
     * "2024-02-29".
     */
    private static String shift(int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(field, amount);
        return format(calendar);
    }

    /**
     * Locale.US keeps ASCII digits; the pattern gives zero-padded "2024-03-05", matching the app's
     * stored dates and their string order.
     */
    private static String format(Calendar calendar) {
        return String.format(java.util.Locale.US, "%tY-%<tm-%<td", calendar);
    }
}

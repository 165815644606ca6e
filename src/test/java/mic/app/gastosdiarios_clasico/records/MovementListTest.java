/*
 * Robolectric tests cover the movement list screen: filters by period, sign, category and order,
 * the balance line, CSV export on share, search, and the row menu. openList seeds five movements
 * across three months and stores May 2023 as the list period in store_values before opening the
 * list, so it starts with the three May 2023 rows. assertList checks the row count and then waits
 * for textBalance to hold text before comparing it. pick, click and menu act on the shared `main`
 * and `list` that openList sets, so each test calls openList first.
 */
package mic.app.gastosdiarios_clasico.records;

import static mic.app.gastosdiarios_clasico.RunApp.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.RunApp;
import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.models.ModelCategories;

@RunWith(RobolectricTestRunner.class)
public class MovementListTest {

    private ActivityMain main;
    private ListView list;

    /** May 2023: pizza -40, pay +150, flat -30; bus -10 June 2023, tea -5 May 2024. */
    private void openList() throws Exception {
        main = RunApp.startMain();
        // Stored before the list opens, so the list starts on May 2023.
        main.getSharedPreferences("store_values", Context.MODE_PRIVATE).edit().putInt("list_month_number", 5).putInt("list_year_number", 2023).commit();
        Database db = new Database(main);
        // Each entry is "category amount sign detail date", split on spaces into writeMovement's
        // arguments.
        String[] rows = {"Food 40 - pizza 2023-05-10", "Pay 150 + pay 2023-05-12", "Rent 30 - flat 2023-05-20",
                "Food 10 - bus 2023-06-01", "Food 5 - tea 2024-05-03"};
        for (String row : rows) {
            String[] fields = row.split(" ");
            db.writeMovement(0, "Cash", fields[0], fields[1], fields[2], fields[3], fields[4], "12:00:00", "", "", true, false);
        }
        click(R.id.buttonMovementList);
        list = main.findViewById(R.id.listMovements);
    }

    /**
     * Waits up to 500 × 10 ms for the balance text; a null `balance` checks only the count.
     */
    private void assertList(int rows, String balance) throws InterruptedException {
        assertEquals(rows, list.getAdapter().getCount());
        TextView text = main.findViewById(R.id.textBalance);
        for (int i = 0; i < 500 && text.length() == 0; i++) {
            Thread.sleep(10);
            idle();
        }
        if (balance != null) assertEquals(balance, text.getText().toString());
    }

    /**
     * Clicks every choice equal to `item`, matching ModelCategories rows by category name and
     * other rows by their own value.
     */
    private void pick(int spinner, String item) {
        click(spinner);
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            Object row = choices.getAdapter().getItem(i);
            if ((row instanceof ModelCategories ? ((ModelCategories) row).getCategory() : row).equals(item)) {
                choices.performItemClick(null, i, i);
            }
        }
        idle();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    /**
     * The adapter item is a Cursor already placed on row 0.
     */
    private String firstDetail() {
        Cursor cursor = (Cursor) list.getAdapter().getItem(0);
        return cursor.getString(cursor.getColumnIndexOrThrow("detail"));
    }

    /**
     * Lines of movement_list.csv in the external export folder.
     */
    private int csvLines() throws Exception {
        return Files.readAllLines(new File(main.getExternalFilesDir("export"), "movement_list.csv").toPath()).size();
    }

    @Test
    public void periodSignCategoryAndOrderFilters() throws Exception {
        openList();
        // May 2023 nets -40 + 150 - 30 = 80.
        assertList(3, "$80.00");
        // Paused AsyncTasks now run at once on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        main.findViewById(R.id.imageExpense).performClick(); // two balance updates before either shows
        main.findViewById(R.id.imageExpense).performClick();
        // The two taps cancel out, leaving list and balance as before.
        assertList(3, "$80.00");
        click(R.id.imageExpense);
        // Without expenses only the 150 income remains.
        assertList(1, "$150.00");
        click(R.id.imageExpense);
        click(R.id.imageIncome);
        // Expenses without income: pizza and flat, 40 + 30 shown as 70.
        assertList(2, "$70.00");
        pick(R.id.spinnerCategories, "Food");
        // Food among May expenses leaves only pizza.
        assertList(1, "$40.00");
        click(R.id.imageIncome);
        assertEquals("pizza", firstDetail());
        click(R.id.imageOrder);
        // Reversing the order puts flat, dated 20 May, first.
        assertEquals("flat", firstDetail());
        pick(R.id.spinnerMonth, main.getString(R.string.all));
        // All of 2023: -40 + 150 - 30 - 10 = 70 over four rows.
        assertList(4, "$70.00");
        pick(R.id.spinnerYear, main.getString(R.string.all));
        // Every year adds tea: 70 - 5 = 65 over five rows.
        assertList(5, "$65.00");
    }

    @Test
    public void shareWritesListedRowsAndSearchFindsByDetail() throws Exception {
        openList();
        click(R.id.imageShare);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
        // Three listed rows give four lines, one more than the rows.
        assertEquals(4, csvLines());

        click(R.id.imageSearch);
        assertList(0, null);
        click(R.id.imageShare);
        TextView notice = ShadowDialog.getLatestDialog().findViewById(R.id.textLine1);
        assertEquals(main.getText(R.string.message_attention_23), notice.getText().toString());
        ((EditText) main.findViewById(R.id.editSearch)).setText("piz");
        idle();
        assertList(1, null);
    }

    /**
     * Clicking row 0 shows the popup; item 0 edits, 1 copies, 2 deletes; returns the intent main
     * started next.
     */
    private Intent menu(int item) {
        list.performItemClick(list, 0, list.getAdapter().getItemId(0));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(item));
        idle();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void rowMenuEditsCopiesAndDeletes() throws Exception {
        openList();
        assertList(3, "$80.00");
        Intent edit = menu(0);
        assertEquals(list.getAdapter().getItemId(0), edit.getLongExtra("id", 0));
        assertFalse(edit.getBooleanExtra("copy_record", true));
        assertTrue(menu(1).getBooleanExtra("copy_record", false));
        menu(2);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        idle();
        assertList(2, "$120.00");
        click(R.id.imageShare);
        // Two rows now give three lines.
        assertEquals(3, csvLines());
    }
}

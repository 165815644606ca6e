/*
 * Drives the category editor, the icon store and the two reports through their real screens with
 * Robolectric, then checks the database, preferences, views and exported CSV files. The helpers
 * share the mutable field screen: view and click look up ids in whichever activity it holds, while
 * dialog reads the most recent dialog through RunApp.dialog. Editor tests start with openEditor,
 * which seeds accounts and adds "Pets" with icon 3. Report tests start with openReport, which
 * seeds dated movements and pins the report preferences before opening a report. Clicks are
 * followed by idle so queued main-looper work runs before anything is asserted.
 */
package mic.app.gastosdiarios_clasico.catrep;

import static mic.app.gastosdiarios_clasico.RunApp.idle;
import static mic.app.gastosdiarios_clasico.RunApp.installLicence;
import static mic.app.gastosdiarios_clasico.RunApp.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.RunApp;
import mic.app.gastosdiarios_clasico.activities.ActivityEditCategories;
import mic.app.gastosdiarios_clasico.activities.ActivityGraph;
import mic.app.gastosdiarios_clasico.activities.ActivityStore;
import mic.app.gastosdiarios_clasico.billing.BillingStandIn;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.models.ModelCategories;
import mic.app.gastosdiarios_clasico.models.ModelReportCategory;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.RequestPurchasedIcons;

@RunWith(RobolectricTestRunner.class)
public class CatRepTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final Database db = new Database(app);
    private final String cash = app.getString(R.string.cash);
    /**
     * Reads back the stored icon of "Pets"; the tests run it after each icon change.
     */
    private static final String PETS_ICON_QUERY = "SELECT icon FROM table_categories WHERE category='Pets'";
    /**
     * The activity that view, click, listed and action search. buyFirstPack switches it to the
     * store for a moment and then back to the editor.
     */
    private Activity screen;

    /** Opens the editor and adds expense category "Pets" with icon 3. */
    private void openEditor() {
        // Accounts are written before setup(), so the editor starts with them already in the
        // database.
        db.createAccounts(false);
        screen = Robolectric.buildActivity(ActivityEditCategories.class).setup().get();
        click(R.id.buttonAdd);
        // Gallery position 3 is stored as "symbol_3", which the first test checks.
        save(RunApp.dialog(), "Pets", 3);
    }

    @Test
    public void newCategoryIsListedOfferedInAddScreenAndTabsSwitch() {
        openEditor();
        assertTrue(listed().contains("Pets"));
        assertEquals("symbol_3", first(PETS_ICON_QUERY));
        // Passing "-" gives the expense categories of the cash account.
        List<ModelCategories> offered = db.getListRowCategories("", "-", cash, false); // the add screen's picker
        assertTrue(offered.stream().anyMatch(item -> item.getCategory().equals("Pets")));
        click(R.id.textSelectIncome);
        // On the income tab the list must hold exactly as many rows as the "+" query returns,
        // which leaves out the expense category "Pets".
        assertEquals(db.getListRowCategories("", "+", cash, false).size(), listed().size());
        assertFalse(listed().contains("Pets"));
        click(R.id.textSelectExpense);
        // Back on the expense tab, the count must again equal the expense query taken after "Pets"
        // was added.
        assertEquals(offered.size(), listed().size());
    }

    @Test
    public void renameReachesExistingMovements() {
        openEditor();
        // The movement is stored under "Pets" before the rename, so the new name can only reach it
        // if the rename also updates table_movements.
        db.writeMovement(0, cash, "Pets", "10", "-", "", "2024-03-05", "10:00:00", "", "", true, false);
        // Menu entry 0 opens the edit dialog. Entry 1 asks to delete, entry 2 removes the icon and
        // entry 3 opens the gallery.
        action(0);
        save(RunApp.dialog(), "Animals", 0);
        // Only one movement exists, so the first row is the renamed one.
        assertEquals("Animals", first("SELECT category FROM table_movements"));
    }

    @Test
    public void badNamesAreRefusedWithTheirMessage() {
        openEditor();
        click(R.id.buttonAdd);
        // The same edit dialog is reused for all three names, because each refused save leaves it
        // open.
        Dialog edit = RunApp.dialog();
        String[] names = {" Cats", "Cat's", "Pets"};
        int[] messages = {R.string.message_attention_03, R.string.message_attention_19, R.string.message_exist_category};
        for (int i = 0; i < names.length; i++) {
            // Expected messages by position: a leading space gives message_attention_03, an
            // apostrophe gives message_attention_19, and the existing "Pets" gives
            // message_exist_category.
            save(edit, names[i], 0);
            assertEquals(screen.getString(messages[i]), text(dialog(R.id.textLine1)));
        }
    }

    @Test
    public void iconIsRemovedAndChangedAndDeleteAsksFirst() {
        openEditor();
        action(2);
        // Removing the icon waits for this confirmation; after it the column holds "empty_image".
        dialog(R.id.buttonOk).performClick();
        assertEquals("empty_image", first(PETS_ICON_QUERY));
        action(0);
        save(RunApp.dialog(), "Pets", 0); // saved again without picking an icon
        assertEquals("empty_image", first(PETS_ICON_QUERY));
        action(3);
        // Entry 3 goes straight to the gallery without the edit dialog; position 5 is stored as
        // "symbol_5".
        pickIcon(5);
        assertEquals("symbol_5", first(PETS_ICON_QUERY));
        action(1);
        assertEquals(screen.getString(R.string.message_question_01), text(dialog(R.id.textBody)));
        // The question alone must not delete anything, so "Pets" stays listed until OK is pressed.
        assertTrue(listed().contains("Pets"));
        dialog(R.id.buttonOk).performClick();
        // Advances the main looper clock two seconds so delayed posted tasks run before the list
        // is read again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(listed().contains("Pets"));
    }

    @Test
    public void storeOpensAndPurchaseEndsUnpaid() {
        openEditor();
        new RequestPurchasedIcons(screen);
        buyFirstPack();
        assertEquals(app.getString(R.string.store_purchase_not_completed), text(dialog(R.id.textLine1)));
        // An empty string, not null, shows that the key was written with no packs in it.
        assertEquals("", prefs().getString("purchased_icons", null));
        action(3);
        // With nothing bought, the gallery holds only the free pack's header text.
        assertEquals(List.of(app.getString(R.string.pack_free)), RunApp.texts(gallery()));
    }

    /** Billing made paid, by this test alone. */
    @Implements(BillingStandIn.class)
    public static class PaidBilling {
        /**
         * Answers PAID for every product id, so each purchase in this test succeeds.
         */
        @Implementation
        protected int purchase(String productId) {
            return BillingStandIn.PAID;
        }
    }

    /**
     * Robolectric applies shadows only to instrumented classes, so the app's billing package must
     * be listed for PaidBilling to take effect.
     */
    @Test
    @Config(shadows = PaidBilling.class, instrumentedPackages = "mic.app.gastosdiarios_clasico.billing")
    public void boughtPackIsOfferedBeforeTheFreePackAndItsIconUsed() {
        openEditor();
        buyFirstPack();
        action(3);
        // The bought pack's header comes before the free pack's header.
        assertEquals(List.of(app.getString(R.string.pack_animals), app.getString(R.string.pack_free)), RunApp.texts(gallery()));
        // Position 0 is the animals pack header, so position 1 is its first icon, stored as
        // "pack_animals_1".
        pickIcon(1);
        assertEquals("pack_animals_1", first(PETS_ICON_QUERY));
        ListView list = view(R.id.listCategories);
        // Builds the adapter's row view for "Pets" so its ImageView can be checked.
        ImageView icon = list.getAdapter().getView(listed().indexOf("Pets"), null, list).findViewById(R.id.imageIcon);
        // The drawable must have been created from the pack_animals_1 resource that the stored
        // name points to.
        assertEquals(screen.getResources().getIdentifier("pack_animals_1", "drawable", screen.getPackageName()),
                shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void reportByCategoryPeriodsTypesDetailGraphAndExport() throws Exception {
        openReport(R.id.buttonReportsByCategory);
        // 117 is 10 + 100 + 7, the three March expenses seeded by openReport.
        assertEquals(format(117), text(view(R.id.textBalance))); // March expenses, the default view
        click(R.id.buttonGraph);
        // The graph screen is built from the intent that the report started.
        Activity graph = Robolectric.buildActivity(ActivityGraph.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals(prefs().getString("report_title_graph", ""), text(graph.findViewById(R.id.textTitle)));
        // One legend entry each for Rent and Food.
        assertEquals(2, ((ViewGroup) graph.findViewById(R.id.layoutLegend)).getChildCount());
        Canvas canvas = new Canvas();
        ((ViewGroup) graph.findViewById(R.id.layoutChart)).getChildAt(0).draw(canvas);
        assertEquals(2, shadowOf(canvas).getArcPaintHistoryCount()); // one slice per category

        ((ListView) view(R.id.listReport)).performItemClick(null, 1, 1);
        assertEquals(2, ((ListView) dialog(R.id.listDetail)).getCount());
        dialog(R.id.buttonExport).performClick();
        // The detail export holds three lines for the two Food movements.
        assertEquals(3, lines("movement_list.csv").size());
        dialog(R.id.buttonClose).performClick();
        click(R.id.buttonExport);
        // The report export also holds three lines, and its third line is the Food row.
        List<String> rows = lines("report_by_category.csv");
        assertEquals(3, rows.size());
        assertTrue(rows.get(2).startsWith("\"2\",\"Food (2)\""));
        String rent = "Rent (1)=100.0;";
        // Seeded expenses: Rent 100 and Food 10 on 03-05, Food 7 on 03-12, Food 5 on 04-02. The
        // custom period 03-06..04-30 gives Food 7 + 5 = 12 with no Rent. The month gives Food 10 +
        // 7 = 17, and the year gives 10 + 7 + 5 = 22.
        String[] byPeriod = {rent + "Food (1)=10.0", "Food (2)=12.0", rent + "Food (1)=10.0", rent + "Food (2)=17.0",
                rent + "Food (2)=17.0", rent + "Food (3)=22.0"}; // day, period, week, biweek, month, year
        for (int i = 0; i < byPeriod.length; i++) {
            choose(R.id.spinnerPeriod, i);
            assertEquals(byPeriod[i], report());
        }
        choose(R.id.spinnerType, 0);
        // The 50 transfer is marked as a transfer, and openReport turns
        // transfers_reports_by_category off.
        assertEquals("Salary (1)=500.0", report()); // the transfer is left out
    }

    @Test
    public void reportByDateListsDaysWithSumsAndMonthTotals() throws Exception {
        openReport(R.id.buttonReportsByDate);
        ListView days = view(R.id.listDays);
        // March has movements on three days: 03-05, 03-12 and 03-20.
        assertEquals(3, days.getCount());
        assertEquals(Map.of("date", new Function(app).getDateToDisplay("2024-03-05"), "income", format(0), "expense", format(110),
                "balance", format(-110)), days.getItemAtPosition(0));
        assertTrue(text(view(R.id.textTotalExpense)).endsWith(" " + format(117)));
        // Month position 0 holds no seeded movements, so the day list empties and the income total
        // drops to 0.
        choose(R.id.spinnerMonth, 0);
        assertEquals(0, days.getCount());
        assertTrue(text(view(R.id.textTotalIncome)).endsWith(" " + format(0)));
    }

    @Test
    public void dayReportTotalCountsTheDayWhateverYearWasShownBefore() throws Exception {
        // Starts in the day period with a stored year of 2023, although report_category_date is
        // set to a day in 2024.
        prefs().edit().putInt("report_category_period", 0).putInt("report_category_year_number", 2023).commit();
        openReport(R.id.buttonReportsByCategory);
        ModelReportCategory rent = (ModelReportCategory) ((ListView) view(R.id.listReport)).getItemAtPosition(0);
        // 110 is 100 + 10, the sum of 2024-03-05, so the stored 2023 year does not change it.
        assertEquals(110, rent.getTotal(), 0.001); // the share of each category is taken of this day's total
    }

    @Test
    public void detailOfAQuotedCategoryAfterAnotherDeletesWithinItsOwnTotal() throws Exception {
        openReport(R.id.buttonReportsByCategory);
        // The apostrophe in "Kid's" sits inside the quoted text of any SQL the report builds.
        db.writeMovement(0, cash, "Kid's", "8", "-", "", "2024-03-07", "10:00:00", "", "", true, false);
        db.writeMovement(0, cash, "Kid's", "4", "-", "", "2024-03-07", "11:00:00", "", "", true, false);
        choose(R.id.spinnerPeriod, 4); // the month: Rent 100, Food 17, Kid's 12
        ListView report = view(R.id.listReport);
        // Rent's detail is opened and closed first, so Kid's detail opens after another
        // category's.
        report.performItemClick(null, 0, 0);
        dialog(R.id.buttonClose).performClick();
        report.performItemClick(null, 2, 2);
        Dialog detail = RunApp.dialog();
        ListView rows = detail.findViewById(R.id.listDetail);
        assertEquals(2, rows.getCount());
        // Passing the row's real view opens the row's popup menu; menu item 2 then asks to delete,
        // and OK confirms.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, rows.getItemIdAtPosition(0));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(2));
        dialog(R.id.buttonOk).performClick();
        idle();
        assertEquals(1, rows.getCount());
        // Only the 4 remains, so the 8 row is the one deleted.
        assertTrue(text(detail.findViewById(R.id.textTotal)).endsWith(format(4))); // Kid's 4 left, Rent left out
    }

    /** Licensed app, movements in 3 categories over 2 months, then a report. */
    private void openReport(int button) throws Exception {
        // A licence is installed first, because the category report sits behind the licence.
        installLicence();
        screen = startMain();
        String[][] rows = {{"2024-03-05", "Food", "10", "-"}, {"2024-03-05", "Rent", "100", "-"},
                {"2024-03-12", "Food", "7", "-"}, {"2024-03-20", "Salary", "500", "+"}, {"2024-04-02", "Food", "5", "-"}};
        // Every seeded row is a confirmed, non-transfer movement of the cash account at 10:00.
        for (String[] fields : rows) db.writeMovement(0, cash, fields[1], fields[2], fields[3], "", fields[0], "10:00:00", "", "", true, false);
        // The last argument marks this 50 income as a transfer, and the report tests expect it to
        // be left out.
        db.writeMovement(0, cash, "Transfer", "50", "+", "", "2024-03-20", "11:00:00", "", "", true, true);
        // The stored day, month, year and custom period fix what each report shows, whatever
        // today's date is.
        prefs().edit().putBoolean("transfers_reports_by_date", false).putBoolean("transfers_reports_by_category", false)
                .putInt("report_date_month_number", 3).putInt("report_date_year_number", 2024)
                .putString("report_category_date", "2024-03-05").putInt("report_category_month_number", 3)
                .putString("report_category_period_1", "2024-03-06").putString("report_category_period_2", "2024-04-30")
                .commit();
        // AsyncTasks then run at once on the calling thread, so report data is loaded by the time
        // click returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        click(button);
    }

    /**
     * The spinner opens a list dialog, and pick then chooses a row in it.
     */
    private void choose(int spinner, int position) {
        click(spinner);
        pick(position);
    }

    /**
     * The position is passed as the item id as well.
     */
    private static void pick(int position) {
        ((ListView) dialog(R.id.listView)).performItemClick(null, position, position);
        idle();
    }

    /**
     * Joins rows as title=amount separated by ";", for example "Rent (1)=100.0;Food (2)=17.0";
     * amounts print as doubles.
     */
    private String report() {
        ListView list = view(R.id.listReport);
        String rows = "";
        for (int i = 0; i < list.getCount(); i++) {
            ModelReportCategory item = (ModelReportCategory) list.getItemAtPosition(i);
            rows += (i > 0 ? ";" : "") + item.getTitle() + "=" + item.getAmount();
        }
        return rows;
    }

    /**
     * The exported files sit in the "export" folder under the app's external files directory.
     */
    private List<String> lines(String name) throws Exception {
        return Files.readAllLines(new File(screen.getExternalFilesDir("export"), name).toPath());
    }

    /** Types the name, picks icon N (0: none), saves. */
    private void save(Dialog edit, String name, int iconPosition) {
        ((EditText) edit.findViewById(R.id.editCategory)).setText(name);
        // An iconPosition of 0 skips the gallery, so the stored icon is left as it was.
        if (iconPosition > 0) {
            edit.findViewById(R.id.imageCategory).performClick();
            pickIcon(iconPosition);
        }
        edit.findViewById(R.id.buttonSave).performClick();
        idle();
    }

    /** The open icon gallery, laid out. */
    private static ViewGroup gallery() {
        ViewGroup gallery = dialog(R.id.recyclerView);
        // RecyclerView creates its child views only during layout, so without measure and layout
        // getChildAt would find no rows.
        gallery.measure(0, 0);
        gallery.layout(0, 0, 500, 2000);
        return gallery;
    }

    /**
     * The child index counts the pack header rows as well as the icons.
     */
    private void pickIcon(int position) {
        gallery().getChildAt(position).performClick();
        idle();
    }

    /** From the editor, opens the store and taps the first pack's buy button; the editor stays the screen. */
    private void buyFirstPack() {
        Activity editor = screen;
        click(R.id.buttonIconStore);
        // The store is built from the intent the editor started, so it gets the same extras.
        screen = Robolectric.buildActivity(ActivityStore.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        click(R.id.buttonBuy);
        // Restoring screen points later view and click lookups back at the editor.
        screen = editor;
    }

    /** Taps "Pets", then that menu action. */
    private void action(int position) {
        ListView list = view(R.id.listCategories);
        // The row is looked up by name, because its position changes with the tab and the sort
        // order.
        int row = listed().indexOf("Pets");
        // Builds the row's real view so the item click listener receives a view instead of null.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
        pick(position);
    }

    private List<String> listed() {
        ListView list = view(R.id.listCategories);
        List<String> names = new java.util.ArrayList<>();
        // The adapter's items are Cursors positioned on each row, so the name is read from the
        // "category" column.
        for (int i = 0; i < list.getCount(); i++) names.add(db.getString((Cursor) list.getItemAtPosition(i), "category"));
        return names;
    }

    private String first(String sql) {
        Cursor cursor = db.getCursor(sql);
        // moveToFirst is not checked, so a query with no rows throws when getString reads the
        // first column.
        cursor.moveToFirst();
        return cursor.getString(0);
    }

    /**
     * The return type is inferred at the call site, so asking for the wrong view type throws
     * ClassCastException.
     */
    private <T extends View> T view(int id) {
        return screen.findViewById(id);
    }

    private static <T extends View> T dialog(int id) {
        return RunApp.dialog().findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Uses the app's own currency formatting so that expected strings match what the screens
     * display.
     */
    private String format(double amount) {
        return new Currency(app).format(amount);
    }

    /**
     * The "store_values" file is where the app keeps its settings, and DatabaseTest reads
     * account_selection from it too.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences("store_values", Context.MODE_PRIVATE);
    }
}

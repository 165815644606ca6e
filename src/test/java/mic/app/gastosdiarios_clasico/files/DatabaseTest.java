/*
 * Checks Database on a fresh installation: setUp replays the launch sequence with USD as the
 * currency, then each test writes rows and reads them back through cursors or the query helpers.
 * The account_selection value in "store_values" decides which accounts getSqlAccounts,
 * getFirstSelectedAccount and the multi-currency sums cover, so tests set it before the selection
 * calls. The verify methods are also checked for adding missing budgets and columns and for
 * dropping unknown tables. tearDown closes the database after every test.
 */
package mic.app.gastosdiarios_clasico.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import mic.app.gastosdiarios_clasico.R;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private Context context;
    private Database db;
    /**
     * Account names come from string resources, so the expected SQL and counts follow the device
     * language.
     */
    private String cash, bank;

    /** The launch sequence of ActivityMain.openDatabase on a new installation. */
    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        cash = context.getString(R.string.cash);
        bank = context.getString(R.string.db_account_bank);
        db = new Database(context);
        // The verify steps run before any seeding, in the same order as on launch.
        db.verifyColumns();
        db.verifyDeleteOldTables();
        db.verifyBudgets();
        // An empty category table marks a new installation, which is the condition for the seeding
        // below.
        assertTrue(db.isTableEmpty("table_categories"));
        db.createCategories(cash);
        db.createAccounts(true);
        db.createBudgets();
        db.createCurrencies();
        // USD is set both on the accounts and as the app's own code, so new movements are stored
        // with iso_code "USD".
        db.updateCurrencyAccounts("USD");
        db.setISOCode("USD");
    }

    @After
    public void tearDown() {
        db.closeDatabase();
    }

    /**
     * Tests use three modes: 1 limits queries to the one selected account, 2 covers every selected
     * account, and 3 with nothing selected means all accounts.
     */
    private void setSelection(int type) {
        context.getSharedPreferences("store_values", Context.MODE_PRIVATE).edit().putInt("account_selection", type).commit();
    }

    private int count(String table, String where) {
        // try-with-resources closes the cursor; the where text is used as given, and an empty
        // string counts every row.
        try (Cursor cursor = db.getCursorWhere(table, "*", where, "")) {
            return cursor.getCount();
        }
    }

    @Test
    public void newInstallSeedsAccountsCategoriesBudgetsAndCurrencies() {
        assertEquals(3, db.getListAccounts().size());
        // Of the three seeded accounts, only cash starts selected.
        assertEquals(Arrays.asList(cash), db.getListSelectedAccounts());
        assertEquals(cash, db.getFirstSelectedAccount());
        assertEquals(context.getResources().getIdentifier("acc_cash", "drawable", context.getPackageName()), db.getAccountIcon(cash));
        // A comma-joined name of several accounts gets the shared acc_cards icon.
        assertEquals(R.drawable.acc_cards, db.getAccountIcon(cash + ", " + bank));
        int expenses = count("table_categories", "account='" + cash + "' AND sign='-'");
        assertTrue(expenses > 0 && count("table_categories", "account='" + cash + "' AND sign='+'") > 0);
        // Each of the three accounts gets the same expense categories, with one budget of amount 0
        // per category per account.
        assertEquals(3 * expenses, count("table_budgets", "amount=0"));
        assertEquals(count("table_categories", "account='" + bank + "'"), count("table_categories", "account='" + cash + "'"));
        assertTrue(db.getListRowCurrencies("XXX").size() >= 15);
        assertEquals("USD", db.getISOCode());
        assertEquals("USD", db.getISOCodeFromAccount(bank));
        assertFalse(db.getListRowCategories("", "-", cash, false).isEmpty());
    }

    @Test
    public void writeMovementFillsDerivedColumnsAndUpdates() {
        // An id of 0 inserts a new row; year, month, fortnight and date_idx are worked out from
        // the date and time given.
        db.writeMovement(0, cash, "Food", "12.50", "-", "lunch", "2023-05-20", "10:30:00", "a.jpg,b.jpg", "", true, false);
        Cursor cursor = db.getCursorWhere("table_movements", "*", "", "");
        assertTrue(cursor.moveToFirst());
        int id = db.getInteger(cursor, "_id");
        assertEquals(12.5, db.getDouble(cursor, "amount"), 0.001);
        assertEquals("2023", db.getString(cursor, "year"));
        assertEquals("5", db.getString(cursor, "month"));
        // May 20 falls in the second half of month 5, which gives fortnight 10.
        assertEquals("10", db.getString(cursor, "fortnight"));
        assertEquals("2023-05-20 10:30:00", db.getString(cursor, "date_idx"));
        assertEquals("USD", db.getString(cursor, "iso_code"));
        assertTrue(db.getBoolean(cursor, "confirmed"));
        assertFalse(db.getBoolean(cursor, "transfer"));
        cursor.close();

        // Passing the existing id updates that row instead of adding one, as the count of 1 shows.
        db.writeMovement(id, cash, "Food", "20", "-", "dinner", "2024-01-16", "20:00:00", "", "", false, false);
        cursor = db.getCursor("SELECT * FROM table_movements WHERE _id = '" + id + "'");
        assertTrue(cursor.moveToFirst());
        assertEquals(1, cursor.getCount());
        assertEquals("2024", db.getString(cursor, "year"));
        assertEquals("1", db.getString(cursor, "month"));
        // January 16 gives fortnight 2, the second half of month 1.
        assertEquals("2", db.getString(cursor, "fortnight"));
        assertEquals("dinner", db.getString(cursor, "detail"));
        cursor.close();
        // The only row moved to 2024, so 2023 no longer appears among the years.
        assertEquals(Arrays.asList("2024"), db.getYears("DESC"));
    }

    @Test
    public void updateTransferChangesBothLegsOnly() {
        db.writeMovement(0, cash, "Transfer", "10", "-", "t", "2023-05-20", "10:00:00", "", "", true, true);
        db.writeMovement(0, bank, "Transfer", "10", "+", "t", "2023-05-20", "10:00:00", "", "", true, true);
        db.writeMovement(0, cash, "Food", "10", "-", "food", "2023-05-20", "10:00:00", "", "", true, false);
        // Rows are matched by the old date_idx, yet the Food row with the same date_idx is left
        // alone, so only the rows flagged as transfers change.
        db.updateTransfer("30", "moved", "2023-06-01", "09:00:00", "2023-05-20 10:00:00", "USD");
        assertEquals(2, count("table_movements", "amount=30 AND detail='moved' AND month='6' AND date_idx='2023-06-01 09:00:00'"));
        assertEquals(1, count("table_movements", "amount=10 AND detail='food'"));
    }

    @Test
    public void sqlAccountsFollowsTheSelection() {
        db.writeMovement(0, cash, "Food", "1", "-", "", "2023-05-20", "10:00:00", "", "", true, false);
        db.writeMovement(0, bank, "Food", "2", "-", "", "2023-05-20", "10:00:00", "", "", true, false);
        setSelection(1);
        // In mode 1 the clause names only the one selected account.
        assertEquals("account IN ('" + cash + "')", db.getSqlAccounts());
        assertEquals(1, count("table_movements", db.getSqlAccounts() + " AND year='2023'"));

        setSelection(2);
        db.selectAccount(bank);
        // In mode 2, selecting bank as well widens the clause to both movements.
        assertEquals(2, count("table_movements", db.getSqlAccounts()));

        setSelection(3);
        db.unSelectAllAccounts();
        // In mode 3 with nothing selected, the first selected account reads as the localized
        // "all".
        assertEquals(context.getString(R.string.all), db.getFirstSelectedAccount());
        assertEquals(2, count("table_movements", db.getSqlAccounts() + " AND year<>'*' AND sign='-' "));

        setSelection(2);
        // Mode 2 with nothing selected gives an IN list holding only an empty name, which matches
        // no account.
        assertEquals("account IN ('')", db.getSqlAccounts());
    }

    @Test
    public void sumMultiCurrencyConvertsWithTheAccountRate() {
        db.writeMovement(0, cash, "Food", "10", "-", "", "2023-05-20", "10:00:00", "", "", true, false);
        db.writeMovement(0, bank, "Food", "5", "-", "", "2023-05-20", "10:00:00", "", "", true, true);
        db.writeMovement(0, bank, "Salary", "100", "+", "", "2023-05-20", "10:00:00", "", "", true, false);
        // Bank becomes a EUR account with rate 2.
        db.update("table_accounts", "iso_code", "EUR", "account='" + bank + "'");
        db.update("table_accounts", "rate", "2", "account='" + bank + "'");

        setSelection(3);
        db.selectAllAccounts();
        // Worked sum: cash 10 + bank 5 × 2 = 20.
        assertEquals(20, db.getSumMultiCurrency("-", "", "test"), 0.001);
        // Leaving out the transfer leaves only cash's 10.
        assertEquals(10, db.getSumMultiCurrency("-", "year='2023' AND transfer<>'1'", "test"), 0.001);
        // Only the bank transfer counts: 5 × 2 = 10.
        assertEquals(10, db.getSumMultiCurrency("transfers", "year='2023' ", "test"), 0.001);
        // An empty sign adds both signs: 10 + 5 × 2 + 100 × 2 = 220.
        assertEquals(220, db.getSumMultiCurrency("", "", "test"), 0.001);
        assertEquals(0, db.getSumMultiCurrency("-", "year='2022'", "test"), 0.001);

        setSelection(1);
        db.unSelectAllAccounts();
        db.selectAccount(bank);
        // With bank alone selected in mode 1, the bank expense comes back as its raw 5, not the
        // converted 10.
        assertEquals(5, db.getSumMultiCurrency("-", "", "test"), 0.001);
    }

    @Test
    public void cursorWhereWithEmptyWhereAndOrder() {
        db.writeMovement(0, cash, "Food", "1", "-", "old", "2022-01-02", "10:00:00", "", "", true, false);
        db.writeMovement(0, cash, "Food", "2", "-", "new", "2023-01-02", "10:00:00", "", "", true, false);
        try (Cursor cursor = db.getCursorWhere("table_movements", "*", "", "date_idx DESC")) {
            assertEquals(2, cursor.getCount());
            assertTrue(cursor.moveToFirst());
            assertEquals("new", db.getString(cursor, "detail"));
        }
        // An empty where clause updates every row.
        db.update("table_categories", "selected", "1", "");
        assertEquals(0, count("table_categories", "selected='0'"));
        assertEquals(Arrays.asList("2023", "2022"), db.getYears("DESC"));
    }

    @Test
    public void verifyBudgetsFollowTheCategoriesAndVerifyTablesRepairTheSchema() {
        // The seeded budget count, kept for the comparison below.
        int budgets = count("table_budgets", "");
        db.writeCategory(0, cash, "Pets", "symbol_3", "-", false);
        db.delete("table_categories", "account='" + bank + "' AND category='" + context.getString(R.string.db_category_food) + "'");
        db.verifyBudgets();
        // One category was added and one removed, so the total is unchanged: a budget appears for
        // Pets, and the one for bank's deleted Food category is gone.
        assertEquals(budgets, count("table_budgets", ""));
        assertEquals(1, count("table_budgets", "category='Pets' AND account='" + cash + "'"));

        db.getWritableDatabase().execSQL("CREATE TABLE table_old (_id INTEGER)");
        db.getWritableDatabase().execSQL("CREATE TABLE t (_id INTEGER PRIMARY KEY, account TEXT)");
        db.getWritableDatabase().execSQL("DROP TABLE table_records");
        db.getWritableDatabase().execSQL("CREATE TABLE table_records (_id INTEGER PRIMARY KEY, account TEXT)");
        // table_records now has only two columns, and table_old and t are tables the app does not
        // define.
        db.verifyColumns();
        db.verifyDeleteOldTables();
        assertTrue(db.isTableEmpty("table_records"));
        assertEquals(0, count("sqlite_master", "name IN ('table_old','t')"));
        // This query reads detail, amount and sign, so it only works once verifyColumns has added
        // those columns back.
        assertEquals(0, count("table_records", "detail='x' AND amount=1 AND sign='+'"));
    }
}

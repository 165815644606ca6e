package mic.app.gastosdiarios_clasico.files;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.models.ModelAccounts;
import mic.app.gastosdiarios_clasico.models.ModelCategories;
import mic.app.gastosdiarios_clasico.models.ModelCurrency;
import mic.app.gastosdiarios_clasico.utils.Function;

/**
 * The app's SQLite database: seven tables, their seeding and verification, and the queries the
 * screens use. Where-clauses handed in by callers are used as given; every value added here goes
 * through "?" arguments.
 */
public class Database extends SQLiteOpenHelper {

    private static final String TAG = "DATABASE";
    public static final String DATABASE_NAME = "gastos_diarios.db";
    private static final int DATABASE_VERSION = 1;

    private static final String ID = "_id INTEGER PRIMARY KEY AUTOINCREMENT";

    /** Table name -> column definitions (after _id). */
    private static final Map<String, String[]> TABLES = new LinkedHashMap<>();

    static {
        TABLES.put("table_movements", new String[]{"account TEXT", "category TEXT", "amount REAL", "sign TEXT",
                "detail TEXT", "date TEXT", "time TEXT", "iso_code TEXT", "date_idx TEXT", "transfer TEXT",
                "confirmed TEXT", "picture TEXT", "year TEXT", "month TEXT", "week TEXT", "fortnight TEXT", "extra TEXT"});
        TABLES.put("table_categories", new String[]{"account TEXT", "category TEXT", "icon TEXT", "sign TEXT", "selected TEXT"});
        TABLES.put("table_accounts", new String[]{"account TEXT", "icon TEXT", "iso_code TEXT", "rate REAL", "selected TEXT"});
        TABLES.put("table_currencies", new String[]{"iso_code TEXT", "symbol TEXT", "name TEXT", "selected TEXT"});
        TABLES.put("table_budgets", new String[]{"account TEXT", "category TEXT", "amount REAL"});
        TABLES.put("table_automatics", new String[]{"account TEXT", "category TEXT", "amount REAL", "sign TEXT",
                "detail TEXT", "date TEXT", "repeat TEXT", "day TEXT"});
        TABLES.put("table_records", new String[]{"account TEXT", "category TEXT", "amount REAL", "sign TEXT", "detail TEXT"});
    }

    /** Default currencies: ISO code, symbol, name. */
    private static final String[][] CURRENCIES = {
            {"USD", "$", "US Dollar"}, {"EUR", "€", "Euro"}, {"GBP", "£", "Pound Sterling"},
            {"JPY", "¥", "Japanese Yen"}, {"CNY", "¥", "Chinese Yuan"}, {"INR", "₹", "Indian Rupee"},
            {"CAD", "$", "Canadian Dollar"}, {"AUD", "$", "Australian Dollar"}, {"CHF", "Fr", "Swiss Franc"},
            {"MXN", "$", "Mexican Peso"}, {"ARS", "$", "Argentine Peso"}, {"BRL", "R$", "Brazilian Real"},
            {"CLP", "$", "Chilean Peso"}, {"COP", "$", "Colombian Peso"}, {"PEN", "S/", "Peruvian Sol"},
            {"BOB", "Bs", "Boliviano"}};

    private static final int[] INCOME_CATEGORIES = {R.string.db_category_salary, R.string.db_category_sales,
            R.string.db_category_gifts, R.string.db_category_other_income};
    private static final int[] EXPENSE_CATEGORIES = {R.string.db_category_food, R.string.db_category_transport,
            R.string.db_category_home, R.string.db_category_health, R.string.db_category_education,
            R.string.db_category_clothing, R.string.db_category_entertainment, R.string.db_category_services,
            R.string.db_category_phone, R.string.db_category_taxes, R.string.db_category_other_expenses};

    private final Context context;
    private final Function func;

    public Database(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        this.func = new Function(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Map.Entry<String, String[]> table : TABLES.entrySet()) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table.getKey() + " (" + ID + ", "
                    + String.join(", ", table.getValue()) + ")");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    private SQLiteDatabase db() {
        return getWritableDatabase();
    }

    // ---------------------------------------------------------------- setup and housekeeping

    /**
     * Creates any missing table and adds, with ALTER TABLE, the columns a table lacks.
     */
    public void verifyColumns() {
        SQLiteDatabase db = db();
        onCreate(db);
        for (Map.Entry<String, String[]> table : TABLES.entrySet()) {
            List<String> existing = new ArrayList<>();
            try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + table.getKey() + ")", null)) {
                while (cursor.moveToNext()) existing.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            }
            for (String column : table.getValue()) {
                if (!existing.contains(column.split(" ")[0])) {
                    Log.i(TAG, "Adding column " + column + " to " + table.getKey());
                    db.execSQL("ALTER TABLE " + table.getKey() + " ADD COLUMN " + column);
                }
            }
        }
    }

    /**
     * Drops every table that is not one of the seven (SQLite's and Android's own tables are kept).
     */
    public void verifyDeleteOldTables() {
        SQLiteDatabase db = db();
        List<String> old = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type=?", new String[]{"table"})) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                if (!TABLES.containsKey(name) && !name.startsWith("sqlite_") && !name.equals("android_metadata")) {
                    old.add(name);
                }
            }
        }
        for (String name : old) {
            Log.i(TAG, "Dropping old table " + name);
            db.execSQL("DROP TABLE IF EXISTS \"" + name + "\"");
        }
    }

    /**
     * Adds a budget (amount 0) for every expense category of every account that has none, and
     * drops budgets whose expense category is gone.
     */
    public void verifyBudgets() {
        createBudgets();
        db().execSQL("DELETE FROM table_budgets WHERE NOT EXISTS (SELECT 1 FROM table_categories c"
                + " WHERE c.sign=? AND c.account=table_budgets.account AND c.category=table_budgets.category)",
                new Object[]{"-"});
    }

    /**
     * Adds a budget (amount 0) for every expense category of every account that has none.
     */
    public void createBudgets() {
        db().execSQL("INSERT INTO table_budgets (account, category, amount)"
                + " SELECT c.account, c.category, 0 FROM table_categories c WHERE c.sign=? AND NOT EXISTS"
                + " (SELECT 1 FROM table_budgets b WHERE b.account=c.account AND b.category=c.category)"
                + " GROUP BY c.account, c.category", new Object[]{"-"});
    }

    public boolean isTableEmpty(String table) {
        try (Cursor cursor = db().rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            return !cursor.moveToFirst() || cursor.getInt(0) == 0;
        }
    }

    /**
     * Seeds the default income and expense categories of an account, with icons of the free pack.
     */
    public void createCategories(String account) {
        int icon = 1;
        for (int res : INCOME_CATEGORIES) writeCategory(0, account, func.getstr(res), "symbol_" + icon++, "+", false);
        for (int res : EXPENSE_CATEGORIES) writeCategory(0, account, func.getstr(res), "symbol_" + icon++, "-", false);
    }

    /**
     * Creates the cash account, selected. A new installation also gets the bank and cards accounts,
     * with their own default categories.
     */
    public void createAccounts(boolean newInstall) {
        String cash = func.getstr(R.string.cash);
        insertAccount(cash, "acc_cash", true);
        if (!hasCategories(cash)) createCategories(cash);
        if (newInstall) {
            String bank = func.getstr(R.string.db_account_bank);
            String cards = func.getstr(R.string.db_account_cards);
            insertAccount(bank, "acc_bank", false);
            insertAccount(cards, "acc_cards", false);
            if (!hasCategories(bank)) createCategories(bank);
            if (!hasCategories(cards)) createCategories(cards);
        }
    }

    private void insertAccount(String account, String icon, boolean selected) {
        if (existAccount(account)) return;
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("icon", icon);
        values.put("iso_code", getISOCode());
        values.put("rate", 1.0);
        values.put("selected", selected ? "1" : "0");
        db().insert("table_accounts", null, values);
    }

    private boolean hasCategories(String account) {
        return count("SELECT COUNT(*) FROM table_categories WHERE account=?", account) > 0;
    }

    public void createCurrencies() {
        for (String[] currency : CURRENCIES) {
            ContentValues values = new ContentValues();
            values.put("iso_code", currency[0]);
            values.put("symbol", currency[1]);
            values.put("name", currency[2]);
            values.put("selected", "0");
            db().insert("table_currencies", null, values);
        }
    }

    public void closeDatabase() {
        close();
    }

    // ---------------------------------------------------------------- generic SQL helpers

    public Cursor getCursor(String sql) {
        return db().rawQuery(sql, null);
    }

    /**
     * SELECT columns FROM table [WHERE where] [ORDER BY order]; an empty where lists every row and
     * an empty order adds no ORDER BY.
     */
    public Cursor getCursorWhere(String table, String columns, String where, String order) {
        String sql = "SELECT " + columns + " FROM " + table;
        String condition = clause(where);
        if (!condition.isEmpty()) sql += " WHERE " + condition;
        if (order != null && !order.trim().isEmpty()) sql += " ORDER BY " + order.trim();
        return db().rawQuery(sql, null);
    }

    /** An empty where updates every row. */
    public void update(String table, String column, String value, String where) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        String condition = clause(where);
        db().update(table, values, condition.isEmpty() ? null : condition, null);
    }

    /** An empty where deletes every row. */
    public void delete(String table, String where) {
        String condition = clause(where);
        db().delete(table, condition.isEmpty() ? null : condition, null);
    }

    public String getString(Cursor cursor, String column) {
        String value = cursor.getString(cursor.getColumnIndexOrThrow(column));
        return value == null ? "" : value;
    }

    public int getInteger(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    public boolean getBoolean(Cursor cursor, String column) {
        String value = getString(cursor, column);
        return value.equals("1") || value.equalsIgnoreCase("true");
    }

    public double getDouble(Cursor cursor, String column) {
        return cursor.getDouble(cursor.getColumnIndexOrThrow(column));
    }

    /**
     * Trims a caller's where-clause and drops a leading "AND", which a clause built from an empty
     * start plus an appended "AND ..." part would carry.
     */
    private String clause(String where) {
        if (where == null) return "";
        String text = where.trim();
        if (text.regionMatches(true, 0, "AND ", 0, 4)) text = text.substring(4).trim();
        return text;
    }

    private int count(String sql, String... args) {
        try (Cursor cursor = db().rawQuery(sql, args)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    private String firstString(String sql, String... args) {
        try (Cursor cursor = db().rawQuery(sql, args)) {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : "";
        }
    }

    private List<String> listStrings(String sql, String... args) {
        List<String> list = new ArrayList<>();
        try (Cursor cursor = db().rawQuery(sql, args)) {
            while (cursor.moveToNext()) list.add(cursor.getString(0));
        }
        return list;
    }

    private int getDrawable(String name, int defaultResource) {
        if (name == null || name.isEmpty()) return defaultResource;
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? defaultResource : id;
    }

    // ---------------------------------------------------------------- accounts

    /**
     * The "all" label when every account is chosen (pref account_selection 3) or none is selected,
     * otherwise the first selected account.
     */
    public String getFirstSelectedAccount() {
        if (func.getSharedPreferences().getInt("account_selection", 1) == 3) return func.getstr(R.string.all);
        List<String> list = getListSelectedAccounts();
        return list.isEmpty() ? func.getstr(R.string.all) : list.get(0);
    }

    public List<String> getListAccounts() {
        return listStrings("SELECT account FROM table_accounts ORDER BY _id");
    }

    public List<String> getListSelectedAccounts() {
        return listStrings("SELECT account FROM table_accounts WHERE selected=? ORDER BY _id", "1");
    }

    /** Every account, the one named current marked selected. Mutable. */
    public List<ModelAccounts> getListRowAccounts(String current) {
        List<ModelAccounts> list = getListRowAccounts(false, false);
        for (ModelAccounts item : list) item.setSelected(item.getAccount().equals(current));
        return list;
    }

    /**
     * Every account with its stored selection, optionally followed by the "multiple selection" and
     * the "all accounts" rows. Mutable.
     */
    public List<ModelAccounts> getListRowAccounts(boolean addMultiple, boolean addAll) {
        List<ModelAccounts> list = new ArrayList<>();
        try (Cursor cursor = db().rawQuery("SELECT account, icon, selected FROM table_accounts ORDER BY _id", null)) {
            while (cursor.moveToNext()) {
                list.add(new ModelAccounts(cursor.getString(0), getDrawable(cursor.getString(1), R.drawable.acc_cards),
                        "1".equals(cursor.getString(2))));
            }
        }
        if (addMultiple) list.add(new ModelAccounts(func.getstr(R.string.core_multiple_selection), R.drawable.core_multiple, false));
        if (addAll) list.add(new ModelAccounts(func.getstr(R.string.account_all), R.drawable.acc_cards, false));
        return list;
    }

    /** Drawable id of the account's icon; acc_cards for an unknown account (e.g. several names). */
    public int getAccountIcon(String account) {
        return getDrawable(firstString("SELECT icon FROM table_accounts WHERE account=?", account), R.drawable.acc_cards);
    }

    public boolean existAccount(String account) {
        return count("SELECT COUNT(*) FROM table_accounts WHERE account=?", account) > 0;
    }

    public void selectAccount(String account) {
        setAccountSelected("1", account);
    }

    public void unSelectAccount(String account) {
        setAccountSelected("0", account);
    }

    public void selectAllAccounts() {
        setAccountSelected("1", null);
    }

    public void unSelectAllAccounts() {
        setAccountSelected("0", null);
    }

    private void setAccountSelected(String selected, String account) {
        ContentValues values = new ContentValues();
        values.put("selected", selected);
        if (account == null) db().update("table_accounts", values, null, null);
        else db().update("table_accounts", values, "account=?", new String[]{account});
    }

    /**
     * A complete condition on the chosen accounts, for example "account IN ('Cash','Bank')": every
     * account when all are chosen (pref account_selection 3), otherwise the selected ones.
     */
    public String getSqlAccounts() {
        boolean all = func.getSharedPreferences().getInt("account_selection", 1) == 3;
        List<String> accounts = all ? getListAccounts() : getListSelectedAccounts();
        StringBuilder sql = new StringBuilder("account IN (");
        if (accounts.isEmpty()) sql.append("''");
        for (int i = 0; i < accounts.size(); i++) {
            if (i > 0) sql.append(",");
            sql.append("'").append(accounts.get(i).replace("'", "''")).append("'");
        }
        return sql.append(")").toString();
    }

    public String getISOCodeFromAccount(String account) {
        return firstString("SELECT iso_code FROM table_accounts WHERE account=?", account);
    }

    /** The account's exchange rate to the app's currency; 1 when unknown. */
    public double getRateFromAccount(String account) {
        try (Cursor cursor = db().rawQuery("SELECT rate FROM table_accounts WHERE account=?", new String[]{account})) {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getDouble(0) : 1.0;
        }
    }

    /**
     * An amount of the account in the app's currency (appIsoCode): as stored when a single account is
     * chosen (pref account_selection 1) or the account has the app's currency, otherwise multiplied
     * by the account's rate.
     */
    public double getAmountExchange(String account, double amount, String appIsoCode) {
        if (func.getSharedPreferences().getInt("account_selection", 1) == 1
                || appIsoCode.equals(getISOCodeFromAccount(account))) return amount;
        return amount * getRateFromAccount(account);
    }

    /** Applies the currency to every account. */
    public void updateCurrencyAccounts(String isoCode) {
        ContentValues values = new ContentValues();
        values.put("iso_code", isoCode);
        db().update("table_accounts", values, null, null);
    }

    /** Applies the currency to the accounts that have none. */
    public void updateEmptyCurrencyAccounts(String isoCode) {
        ContentValues values = new ContentValues();
        values.put("iso_code", isoCode);
        db().update("table_accounts", values, "iso_code IS NULL OR iso_code=?", new String[]{""});
    }

    // ---------------------------------------------------------------- currencies

    /** Every currency, the one with the given ISO code marked selected. */
    public List<ModelCurrency> getListRowCurrencies(String isoCode) {
        List<ModelCurrency> list = new ArrayList<>();
        try (Cursor cursor = db().rawQuery("SELECT iso_code, symbol, name FROM table_currencies ORDER BY _id", null)) {
            while (cursor.moveToNext()) {
                String iso = cursor.getString(0);
                list.add(new ModelCurrency(iso, cursor.getString(1), cursor.getString(2), iso.equals(isoCode)));
            }
        }
        return list;
    }

    public void unSelectAllCurrencies() {
        ContentValues values = new ContentValues();
        values.put("selected", "0");
        db().update("table_currencies", values, null, null);
    }

    /** The app's currency is the single selected row of table_currencies. */
    public void setISOCode(String isoCode) {
        unSelectAllCurrencies();
        ContentValues values = new ContentValues();
        values.put("selected", "1");
        db().update("table_currencies", values, "iso_code=?", new String[]{isoCode});
    }

    /** The app's ISO code, "" when none was chosen. */
    public String getISOCode() {
        return firstString("SELECT iso_code FROM table_currencies WHERE selected=? LIMIT 1", "1");
    }

    // ---------------------------------------------------------------- categories

    /**
     * Categories of a sign ("*" = both) for one account, or with multiple = true for the selected
     * accounts (one row per name); the one named current is marked selected.
     */
    public List<ModelCategories> getListRowCategories(String current, String sign, String account, boolean multiple) {
        List<String> args = new ArrayList<>();
        String where;
        if (multiple) where = getSqlAccounts();
        else {
            where = "account=?";
            args.add(account);
        }
        if (sign.equals("+") || sign.equals("-")) {
            where += " AND sign=?";
            args.add(sign);
        }
        List<ModelCategories> list = new ArrayList<>();
        String sql = "SELECT category, MAX(icon) FROM table_categories WHERE " + where + " GROUP BY category ORDER BY category";
        try (Cursor cursor = db().rawQuery(sql, args.toArray(new String[0]))) {
            while (cursor.moveToNext()) {
                String category = cursor.getString(0);
                list.add(new ModelCategories(category, getDrawable(cursor.getString(1), R.drawable.category_empty), category.equals(current)));
            }
        }
        return list;
    }

    public boolean existCategory(String category, String account, String sign) {
        return existCategory(category, account, sign, 0);
    }

    /** Same as existCategory, leaving out the row id (the row being edited). */
    public boolean existCategory(String category, String account, String sign, int id) {
        return count("SELECT COUNT(*) FROM table_categories WHERE category=? AND account=? AND sign=? AND _id<>?",
                category, account, sign, String.valueOf(id)) > 0;
    }

    /** id 0 inserts a category, otherwise updates row id. */
    public void writeCategory(int id, String account, String category, String icon, String sign, boolean selected) {
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("category", category);
        values.put("icon", icon);
        values.put("sign", sign);
        values.put("selected", selected ? "1" : "0");
        if (id == 0) db().insert("table_categories", null, values);
        else db().update("table_categories", values, "_id=?", new String[]{String.valueOf(id)});
    }

    /** Renames a category and sets its icon in every account. */
    public void updateCategories(String oldName, String newName, String icon) {
        ContentValues values = new ContentValues();
        values.put("category", newName);
        values.put("icon", icon);
        db().update("table_categories", values, "category=?", new String[]{oldName});
    }

    public void selectCategory(int id) {
        setCategorySelected(id, "1");
    }

    public void unSelectCategory(int id) {
        setCategorySelected(id, "0");
    }

    private void setCategorySelected(int id, String selected) {
        ContentValues values = new ContentValues();
        values.put("selected", selected);
        db().update("table_categories", values, "_id=?", new String[]{String.valueOf(id)});
    }

    /** Drawable id of a category's icon; category_empty when none, settings_transfers for transfers. */
    public int getCategoryIcon(String category, String sign, String account, boolean isTransfer) {
        if (isTransfer) return R.drawable.settings_transfers;
        String icon = firstString("SELECT icon FROM table_categories WHERE category=? AND sign=?"
                + " ORDER BY (account=?) DESC LIMIT 1", category, sign, account);
        return getDrawable(icon, R.drawable.category_empty);
    }

    // ---------------------------------------------------------------- movements

    /**
     * id 0 inserts a movement, otherwise updates row id. year, month, week, fortnight and date_idx
     * come from date and time, iso_code from the account (the app's when the account has none).
     */
    public void writeMovement(int id, String account, String category, String amount, String sign, String detail,
                              String date, String time, String picture, String extra, boolean confirmed, boolean transfer) {
        ContentValues values = dateValues(date, time);
        values.put("account", account);
        values.put("category", category);
        values.put("amount", func.strToDouble(amount));
        values.put("sign", sign);
        values.put("detail", detail);
        String isoCode = getISOCodeFromAccount(account);
        values.put("iso_code", isoCode.isEmpty() ? getISOCode() : isoCode);
        values.put("picture", picture == null ? "" : picture);
        values.put("extra", extra);
        values.put("confirmed", confirmed ? "1" : "0");
        values.put("transfer", transfer ? "1" : "0");
        if (id == 0) db().insert("table_movements", null, values);
        else db().update("table_movements", values, "_id=?", new String[]{String.valueOf(id)});
    }

    /**
     * Updates both legs of a transfer (the rows sharing dateIdx and isoCode with transfer '1').
     */
    public void updateTransfer(String amount, String detail, String date, String time, String dateIdx, String isoCode) {
        ContentValues values = dateValues(date, time);
        values.put("amount", func.strToDouble(amount));
        values.put("detail", detail);
        db().update("table_movements", values, "date_idx=? AND iso_code=? AND transfer=?", new String[]{dateIdx, isoCode, "1"});
    }

    /**
     * Writes a copy of the transfer whose legs share dateIdx and isoCode: each leg again, with the
     * given amount, detail, date and time (a copy saved in ActivityEditRecords).
     */
    public void copyTransfer(String amount, String detail, String date, String time, String dateIdx, String isoCode) {
        List<ContentValues> legs = new ArrayList<>();
        try (Cursor cursor = db().query("table_movements", new String[]{"account", "category", "sign", "iso_code",
                "picture", "extra", "confirmed", "transfer"}, "date_idx=? AND iso_code=? AND transfer=?",
                new String[]{dateIdx, isoCode, "1"}, null, null, null)) {
            while (cursor.moveToNext()) {
                ContentValues leg = dateValues(date, time);
                leg.put("amount", func.strToDouble(amount));
                leg.put("detail", detail);
                for (int i = 0; i < cursor.getColumnCount(); i++) leg.put(cursor.getColumnName(i), cursor.getString(i));
                legs.add(leg);
            }
        }
        for (ContentValues leg : legs) db().insert("table_movements", null, leg);
    }

    private ContentValues dateValues(String date, String time) {
        ContentValues values = new ContentValues();
        values.put("date", date);
        values.put("time", time);
        values.put("date_idx", func.getDateIdx(date, time));
        values.put("year", String.valueOf(func.getYearInteger(date)));
        values.put("month", String.valueOf(func.getMonthInteger(date)));
        values.put("week", String.valueOf(func.getWeekInteger(date)));
        values.put("fortnight", String.valueOf(func.getBiweekInteger(date)));
        return values;
    }

    /** Years with movements ("ASC" or "DESC"); the current year when there are none. Mutable. */
    public List<String> getYears(String order) {
        String direction = order.equalsIgnoreCase("ASC") ? "ASC" : "DESC";
        List<String> list = listStrings("SELECT DISTINCT year FROM table_movements WHERE year<>? AND year IS NOT NULL"
                + " ORDER BY CAST(year AS INTEGER) " + direction, "");
        if (list.isEmpty()) list.add(String.valueOf(func.getYearInteger(func.getDate())));
        return list;
    }

    /**
     * Sum of the amounts of the chosen accounts (getSqlAccounts) matching where ("" = all) and sign
     * ("+", "-", "transfers" or "" for every row), each account's part through getAmountExchange.
     */
    public double getSumMultiCurrency(String sign, String where, String callerTag) {
        List<String> args = new ArrayList<>();
        String sql = "SELECT account, SUM(amount) FROM table_movements WHERE " + getSqlAccounts();
        String condition = clause(where);
        if (!condition.isEmpty()) sql += " AND (" + condition + ")";
        if (sign.equals("transfers")) {
            sql += " AND transfer=?";
            args.add("1");
        } else if (!sign.isEmpty()) {
            sql += " AND sign=?";
            args.add(sign);
        }
        sql += " GROUP BY account";

        String appIsoCode = getISOCode();
        double total = 0;
        try (Cursor cursor = db().rawQuery(sql, args.toArray(new String[0]))) {
            while (cursor.moveToNext()) total += getAmountExchange(cursor.getString(0), cursor.getDouble(1), appIsoCode);
        }
        Log.i(TAG, callerTag + " sum " + sign + ": " + total);
        return total;
    }

    // ---------------------------------------------------------------- agenda, budgets, frequent records

    /**
     * Adds a scheduled record; date is its first due date, repeat 0 none, 1 weekly, 2 monthly, 3 yearly.
     * Its day of the month is kept as day, so later dates go back to it after a shorter month.
     */
    public void writeAutomatic(String account, String category, String amount, String sign, String detail, String date, int repeat) {
        ContentValues values = planValues(account, category, amount, sign, detail);
        values.put("date", date);
        values.put("repeat", String.valueOf(repeat));
        values.put("day", date.substring(8));
        db().insert("table_automatics", null, values);
    }

    /** Scheduled records, soonest first. */
    public Cursor getCursorAutomatics() {
        return db().rawQuery("SELECT * FROM table_automatics ORDER BY date, _id", null);
    }

    /** Scheduled records due on date or earlier. */
    public Cursor getCursorDueAutomatics(String date) {
        return db().rawQuery("SELECT * FROM table_automatics WHERE date<=? ORDER BY date, _id", new String[]{date});
    }

    public void updateAutomaticDate(int id, String date) {
        ContentValues values = new ContentValues();
        values.put("date", date);
        db().update("table_automatics", values, "_id=?", new String[]{String.valueOf(id)});
    }

    public void deleteAutomatic(int id) {
        db().delete("table_automatics", "_id=?", new String[]{String.valueOf(id)});
    }

    /** Budgets of an account, by category name. */
    public Cursor getCursorBudgets(String account) {
        return db().rawQuery("SELECT * FROM table_budgets WHERE account=? ORDER BY category", new String[]{account});
    }

    public void updateBudget(String account, String category, String amount) {
        ContentValues values = new ContentValues();
        values.put("amount", func.strToDouble(amount));
        db().update("table_budgets", values, "account=? AND category=?", new String[]{account, category});
    }

    /**
     * Expenses of a category in an account for year and month (text of the integers, e.g. '2023', '5').
     * whereTransfer is "" or a clause starting with AND, from func.getSqlTransfer.
     */
    public double getSumBudget(String account, String category, String year, String month, String whereTransfer) {
        try (Cursor cursor = db().rawQuery("SELECT SUM(amount) FROM table_movements WHERE account=? AND category=?"
                + " AND sign=? AND year=? AND month=? " + whereTransfer, new String[]{account, category, "-", year, month})) {
            return cursor.moveToFirst() ? cursor.getDouble(0) : 0;
        }
    }

    public void writeRecord(String account, String category, String amount, String sign, String detail) {
        db().insert("table_records", null, planValues(account, category, amount, sign, detail));
    }

    /** Frequent records in the order they were added. */
    public Cursor getCursorRecords() {
        return db().rawQuery("SELECT * FROM table_records ORDER BY _id", null);
    }

    public void deleteRecord(int id) {
        db().delete("table_records", "_id=?", new String[]{String.valueOf(id)});
    }

    private ContentValues planValues(String account, String category, String amount, String sign, String detail) {
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("category", category);
        values.put("amount", func.strToDouble(amount));
        values.put("sign", sign);
        values.put("detail", detail);
        return values;
    }

    /**
     * A transfer: an expense on from and an income on to, category R.string.transfer, both with
     * the source account's currency and the same date_idx, so updateTransfer edits them together.
     */
    public void writeTransfer(String from, String to, String amount, String date, String time) {
        String isoCode = getISOCodeFromAccount(from);
        ContentValues values = dateValues(date, time);
        values.put("category", func.getstr(R.string.transfer));
        values.put("amount", func.strToDouble(amount));
        values.put("detail", "");
        values.put("iso_code", isoCode.isEmpty() ? getISOCode() : isoCode);
        values.put("picture", "");
        values.put("extra", "");
        values.put("confirmed", "1");
        values.put("transfer", "1");
        for (String[] leg : new String[][]{{from, "-"}, {to, "+"}}) {
            values.put("account", leg[0]);
            values.put("sign", leg[1]);
            db().insert("table_movements", null, values);
        }
    }

    /** Deletes one movement by _id (the movement list's row menu). */
    public void deleteMovement(long id) {
        db().delete("table_movements", "_id=?", new String[]{String.valueOf(id)});
    }

    /**
     * Income minus expense of the account's movements. whereTransfer is "" or a clause starting
     * with AND, from func.getSqlTransfer.
     */
    public double getBalanceAccount(String account, String whereTransfer) {
        try (Cursor cursor = db().rawQuery("SELECT SUM(CASE WHEN sign=? THEN amount ELSE -amount END)"
                + " FROM table_movements WHERE account=? " + whereTransfer, new String[]{"+", account})) {
            return cursor.moveToFirst() ? cursor.getDouble(0) : 0;
        }
    }
}

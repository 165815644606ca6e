package mic.app.gastosdiarios_clasico.utils;

import android.content.Context;
import android.database.Cursor;

import java.util.Locale;

import mic.app.gastosdiarios_clasico.files.Database;

/**
 * Formats amounts in the app currency: the selected row of table_currencies gives the ISO code
 * and the symbol. The symbol is left out when pref hide_currency_symbol is true.
 */
public class Currency {

    private final Function func;
    private String isoCode = "";
    private String symbol = "";

    public Currency(Context context) {
        func = new Function(context);
        Database database = new Database(context);
        Cursor cursor = database.getWritableDatabase().rawQuery(
                "SELECT iso_code, symbol FROM table_currencies WHERE selected=?", new String[]{"1"});
        if (cursor.moveToFirst()) {
            isoCode = cursor.getString(0);
            symbol = cursor.getString(1);
        }
        cursor.close();
    }

    /**
     * For example 1234.5 gives "$1,234.50" and -40 gives "-$40.00"; with the symbol hidden "1,234.50".
     */
    public String format(double value) {
        String number = String.format(Locale.US, "%,.2f", Math.abs(value));
        String prefix = isCurrencyHidden() ? "" : symbol;
        return (value < 0 ? "-" : "") + prefix + number;
    }

    public boolean isCurrencyHidden() {
        return func.getSharedPreferences().getBoolean("hide_currency_symbol", false);
    }

    public String getIsoCode() {
        return isoCode;
    }

    /**
     * Plain text for an amount field: two decimals, no symbol and no grouping, e.g. "12.50".
     */
    public String roundDouble(double value) {
        return String.format(Locale.US, "%.2f", value);
    }
}

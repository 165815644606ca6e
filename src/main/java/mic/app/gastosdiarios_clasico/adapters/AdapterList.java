/*
 * Inflates a row_movement view in newView and fills it in bindView from the cursor's current row,
 * reading every column through the Database getters. A null text column comes back as "", and a
 * missing column throws. The sign column sets both the sign and the colour of the amount. A
 * category icon is looked up only when icons are shown, and that costs a query for each
 * non-transfer row.
 */
package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.database.Cursor;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.Function;

/**
 * Rows of table_movements: category with its icon, detail, date and time as displayed, and the
 * signed amount. The item id is the row's _id. textSize 0 is small and 1 medium.
 */
public class AdapterList extends CursorAdapter {

    private final Database database;
    private final Function func;
    private final Currency currency;
    private final int textSize;
    private final boolean showIcons;

    public AdapterList(Context context, Cursor cursor, Database database, Function func, Currency currency,
                       int textSize, boolean showIcons) {
        // Flags 0 registers neither auto-requery nor a content observer, so the rows change only
        // when a new cursor is handed to the adapter.
        super(context, cursor, 0);
        this.database = database;
        this.func = func;
        this.currency = currency;
        this.textSize = textSize;
        this.showIcons = showIcons;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Passing parent with attachToRoot false applies the layout params and leaves adding the
        // view to the list.
        return LayoutInflater.from(context).inflate(R.layout.row_movement, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String category = database.getString(cursor, "category");
        String sign = database.getString(cursor, "sign");
        double amount = database.getDouble(cursor, "amount");
        String date = func.getDateToDisplay(database.getString(cursor, "date"))
                + " " + func.getTimeToDisplay(database.getString(cursor, "time"));

        TextView textCategory = view.findViewById(R.id.textCategory);
        TextView textDetail = view.findViewById(R.id.textDetail);
        TextView textDate = view.findViewById(R.id.textDate);
        TextView textAmount = view.findViewById(R.id.textAmount);
        textCategory.setText(category);
        textDetail.setText(database.getString(cursor, "detail"));
        // The check reads the TextView after setText, so an empty or null detail (read back as "")
        // hides the line.
        textDetail.setVisibility(textDetail.length() == 0 ? View.GONE : View.VISIBLE);
        textDate.setText(date);
        // Only "-" counts as an expense; any other sign, even "" from a null column, shows as
        // positive in the income colour. For example, amount 12.5 with sign "-" is formatted as
        // -12.5.
        textAmount.setText(currency.format(sign.equals("-") ? -amount : amount));
        textAmount.setTextColor(context.getResources().getColor(sign.equals("-") ? R.color.expense : R.color.income));

        // With textSize 0 the base is 13 sp, so category and amount get 14, detail 13 and date 12;
        // any other value gives 16, 15 and 14.
        float size = textSize == 0 ? 13 : 15;
        textCategory.setTextSize(TypedValue.COMPLEX_UNIT_SP, size + 1);
        textDetail.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        textDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, size - 1);
        textAmount.setTextSize(TypedValue.COMPLEX_UNIT_SP, size + 1);

        ImageView imageCategory = view.findViewById(R.id.imageCategory);
        // Visibility is set on every bind because recycled rows keep whatever an earlier row left.
        imageCategory.setVisibility(showIcons ? View.VISIBLE : View.GONE);
        if (showIcons) {
            String account = database.getString(cursor, "account");
            boolean isTransfer = database.getBoolean(cursor, "transfer");
            // Transfers get the transfer icon; other rows use the icon of the same category and
            // sign, preferring the row's own account.
            imageCategory.setImageResource(database.getCategoryIcon(category, sign, account, isTransfer));
        }
    }
}

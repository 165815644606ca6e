package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.models.ModelReportCategory;
import mic.app.gastosdiarios_clasico.utils.Currency;

/**
 * One row per category of the report: its icon, the title "category (count)", the amount and its
 * share of the period total for the same sign.
 */
public class AdapterReportsByCategory extends AdapterBaseList<ModelReportCategory> {

    private final Database database;
    private final Currency currency;
    private final boolean isTablet;

    public AdapterReportsByCategory(Context context, Database database, Currency currency, boolean isTablet,
                                    List<ModelReportCategory> list) {
        super(context, list, R.layout.row_report_category);
        this.database = database;
        this.currency = currency;
        this.isTablet = isTablet;
    }

    @Override
    void bindView(View view, ModelReportCategory item) {
        ImageView imageIcon = view.findViewById(R.id.imageIcon);
        TextView textTitle  = view.findViewById(R.id.textTitle);
        TextView textAmount = view.findViewById(R.id.textAmount);
        TextView textShare  = view.findViewById(R.id.textShare);
        imageIcon.setImageResource(database.getCategoryIcon(item.getCategory(), item.getSign(), item.getAccount(),
                item.isTransfer()));
        textTitle.setText(item.getTitle());
        textTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? 20 : 15);
        textAmount.setText(currency.format(item.getAmount()));
        // A zero total (nothing summed for the period) shows a share of 0 rather than dividing by zero.
        double share = item.getTotal() == 0 ? 0 : item.getAmount() * 100 / item.getTotal();
        textShare.setText(String.format(Locale.getDefault(), "%.1f %%", share));
    }
}

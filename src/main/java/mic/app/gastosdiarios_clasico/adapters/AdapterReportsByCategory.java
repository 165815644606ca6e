package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
public class AdapterReportsByCategory extends BaseAdapter {

    private final LayoutInflater inflater;
    private final Database database;
    private final Currency currency;
    private final boolean isTablet;
    private final List<ModelReportCategory> list;

    public AdapterReportsByCategory(Context context, Database database, Currency currency, boolean isTablet,
                                    List<ModelReportCategory> list) {
        this.inflater = LayoutInflater.from(context);
        this.database = database;
        this.currency = currency;
        this.isTablet = isTablet;
        this.list     = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ModelReportCategory getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) view = inflater.inflate(R.layout.row_report_category, parent, false);
        ModelReportCategory item = list.get(position);
        ImageView imageIcon = view.findViewById(R.id.imageIcon);
        TextView textTitle  = view.findViewById(R.id.textTitle);
        TextView textAmount = view.findViewById(R.id.textAmount);
        TextView textShare  = view.findViewById(R.id.textShare);
        imageIcon.setImageResource(database.getCategoryIcon(item.getCategory(), item.getSign(), item.getAccount(),
                item.isTransfer()));
        textTitle.setText(item.getTitle());
        textTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? 20 : 15);
        textAmount.setText(currency.format(item.getAmount()));
        // A zero total (nothing summed for the period) shows no share rather than dividing by zero.
        double share = item.getTotal() == 0 ? 0 : item.getAmount() * 100 / item.getTotal();
        textShare.setText(String.format(Locale.getDefault(), "%.1f %%", share));
        return view;
    }
}

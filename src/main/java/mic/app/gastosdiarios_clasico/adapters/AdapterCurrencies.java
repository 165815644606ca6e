package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.models.ModelCurrency;

/**
 * Currency rows (ISO code, symbol, name); the selected one shows a check. Row order = list order.
 */
public class AdapterCurrencies extends BaseAdapter {

    private final Context context;
    private final List<ModelCurrency> list;

    public AdapterCurrencies(Context context, List<ModelCurrency> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.row_currency, parent, false);
        ModelCurrency item = list.get(position);
        ((TextView) view.findViewById(R.id.textIsoCode)).setText(item.getIsoCode());
        ((TextView) view.findViewById(R.id.textSymbol)).setText(item.getSymbol());
        ((TextView) view.findViewById(R.id.textName)).setText(item.getName());
        view.findViewById(R.id.imageSelected).setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}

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

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.models.ModelAccounts;

/**
 * Account rows: icon, name and a check mark on the selected ones. Tablets get a larger text.
 */
public class AdapterListAccounts extends BaseAdapter {

    private final LayoutInflater inflater;
    private final boolean isTablet;
    private final List<ModelAccounts> list;

    public AdapterListAccounts(Context context, boolean isTablet, List<ModelAccounts> list) {
        this.inflater = LayoutInflater.from(context);
        this.isTablet = isTablet;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ModelAccounts getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) view = inflater.inflate(R.layout.row_list_item, parent, false);
        ModelAccounts item = list.get(position);
        TextView textName = view.findViewById(R.id.textName);
        textName.setText(item.getAccount());
        textName.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? 22 : 16);
        ((ImageView) view.findViewById(R.id.imageIcon)).setImageResource(item.getResource());
        view.findViewById(R.id.imageCheck).setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}

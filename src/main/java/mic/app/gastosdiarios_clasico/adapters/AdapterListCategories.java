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
import mic.app.gastosdiarios_clasico.models.ModelCategories;

/**
 * Category rows: icon, name and a check mark on the current one. Tablets get a larger text.
 */
public class AdapterListCategories extends BaseAdapter {

    private final LayoutInflater inflater;
    private final boolean isTablet;
    private final List<ModelCategories> list;

    public AdapterListCategories(Context context, boolean isTablet, List<ModelCategories> list) {
        this.inflater = LayoutInflater.from(context);
        this.isTablet = isTablet;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ModelCategories getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) view = inflater.inflate(R.layout.row_list_item, parent, false);
        ModelCategories item = list.get(position);
        TextView textName = view.findViewById(R.id.textName);
        textName.setText(item.getCategory());
        textName.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? 22 : 16);
        ((ImageView) view.findViewById(R.id.imageIcon)).setImageResource(item.getResource());
        view.findViewById(R.id.imageCheck).setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}

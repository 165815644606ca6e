package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.models.ModelSettings;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Rows of the settings list: headers and options, styled with the current theme on every getView,
 * so notifyDataSetChanged after a theme change recolours them.
 */
public class AdapterSettings extends BaseAdapter {

    private final Context context;
    private final List<ModelSettings> list;

    public AdapterSettings(Context context, List<ModelSettings> list) {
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
    public boolean isEnabled(int position) {
        return !list.get(position).isHeader();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.row_settings, parent, false);
        ModelSettings item = list.get(position);
        Theme theme = new Theme(context, view);

        View layoutOption = view.findViewById(R.id.layoutOption);
        TextView textHeader = theme.setHeaderText(R.id.textHeader);

        if (item.isHeader()) {
            textHeader.setVisibility(View.VISIBLE);
            layoutOption.setVisibility(View.GONE);
            textHeader.setText(item.getTitle());
        } else {
            textHeader.setVisibility(View.GONE);
            layoutOption.setVisibility(View.VISIBLE);
            ((ImageView) view.findViewById(R.id.imageSetting)).setImageResource(item.getImage());
            theme.setTextView(R.id.textTitle).setText(item.getTitle());
            theme.setTextView(R.id.textDescription).setText(item.getDescription());
        }
        return view;
    }
}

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
import mic.app.gastosdiarios_clasico.models.ModelImageText;

/**
 * Rows of an image and a text, such as the category action menu. Tablets get a larger text, and
 * showImages false leaves the images out.
 */
public class AdapterImageText extends BaseAdapter {

    private final LayoutInflater inflater;
    private final boolean isTablet, showImages;
    private final List<ModelImageText> list;

    public AdapterImageText(Context context, boolean isTablet, List<ModelImageText> list, boolean showImages) {
        this.inflater   = LayoutInflater.from(context);
        this.isTablet   = isTablet;
        this.list       = list;
        this.showImages = showImages;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ModelImageText getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) view = inflater.inflate(R.layout.row_image_text, parent, false);
        ModelImageText item = list.get(position);
        ImageView image = view.findViewById(R.id.imageRow);
        TextView text   = view.findViewById(R.id.textRow);
        text.setText(item.getText());
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? 22 : 16);
        if (showImages) image.setImageResource(item.getImage());
        image.setVisibility(showImages ? View.VISIBLE : View.GONE);
        return view;
    }
}

package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.models.ModelImageText;

/**
 * Rows of an image and a text, such as the category action menu. Tablets get a larger text, and
 * showImages false leaves the images out.
 */
public class AdapterImageText extends AdapterBaseList<ModelImageText> {

    private final boolean isTablet, showImages;

    public AdapterImageText(Context context, boolean isTablet, List<ModelImageText> list, boolean showImages) {
        super(context, list, R.layout.row_image_text);
        this.isTablet   = isTablet;
        this.showImages = showImages;
    }

    @Override
    void bindView(View view, ModelImageText item) {
        ImageView image = view.findViewById(R.id.imageRow);
        TextView text   = view.findViewById(R.id.textRow);
        text.setText(item.getText());
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? 22 : 16);
        if (showImages) image.setImageResource(item.getImage());
        image.setVisibility(showImages ? View.VISIBLE : View.GONE);
    }
}

/*
 * Each row_settings row holds both a header text and an option layout. bindView shows one and
 * hides the other according to isHeader, and isEnabled keeps header rows from being selectable.
 */
package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.view.View;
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
public class AdapterSettings extends AdapterBaseList<ModelSettings> {

    public AdapterSettings(Context context, List<ModelSettings> list) {
        super(context, list, R.layout.row_settings);
    }

    @Override
    public boolean isEnabled(int position) {
        // getItem comes from the base list, so position must be within it.
        return !getItem(position).isHeader();
    }

    @Override
    void bindView(View view, ModelSettings item) {
        // A new Theme wraps this row on every bind; it is what applies the current colours to the
        // row's texts.
        Theme theme = new Theme(view.getContext(), view);
        View layoutOption = view.findViewById(R.id.layoutOption);
        // The header is styled even on option rows, where it is then hidden.
        TextView textHeader = theme.setHeaderText(R.id.textHeader);

        if (item.isHeader()) {
            // Both visibilities are set in each branch because a recycled row may last have shown
            // the other kind.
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
    }
}

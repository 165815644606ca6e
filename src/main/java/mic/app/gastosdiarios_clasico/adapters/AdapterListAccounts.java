/*
 * Binds account models to row_list_item rows by passing each item's name, drawable id and
 * selection to bindRow, which does all the view work for this adapter and for the category list.
 */
package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.models.ModelAccounts;

/**
 * Account rows: icon, name and a check mark on the selected ones. Tablets get a larger text.
 */
public class AdapterListAccounts extends AdapterBaseList<ModelAccounts> {

    private final boolean isTablet;

    public AdapterListAccounts(Context context, boolean isTablet, List<ModelAccounts> list) {
        super(context, list, R.layout.row_list_item);
        this.isTablet = isTablet;
    }

    @Override
    void bindView(View view, ModelAccounts item) {
        bindRow(view, isTablet, item.getAccount(), item.getResource(), item.isSelected());
    }

    /** Fills a row_list_item row; AdapterListCategories shares it. */
    static void bindRow(View view, boolean isTablet, String name, int icon, boolean checked) {
        TextView textName = view.findViewById(R.id.textName);
        textName.setText(name);
        // The size is set on every bind, so a recycled row always takes this adapter's size.
        textName.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? 22 : 16);
        ((ImageView) view.findViewById(R.id.imageIcon)).setImageResource(icon);
        // INVISIBLE rather than GONE keeps the check's space, so the row's layout does not shift
        // when the mark toggles.
        view.findViewById(R.id.imageCheck).setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
    }
}

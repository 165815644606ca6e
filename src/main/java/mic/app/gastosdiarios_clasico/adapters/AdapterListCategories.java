package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.view.View;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.models.ModelCategories;

/**
 * Category rows: icon, name and a check mark on the current one. Tablets get a larger text.
 */
public class AdapterListCategories extends AdapterBaseList<ModelCategories> {

    private final boolean isTablet;

    public AdapterListCategories(Context context, boolean isTablet, List<ModelCategories> list) {
        super(context, list, R.layout.row_list_item);
        this.isTablet = isTablet;
    }

    @Override
    void bindView(View view, ModelCategories item) {
        AdapterListAccounts.bindRow(view, isTablet, item.getCategory(), item.getResource(), item.isSelected());
    }
}

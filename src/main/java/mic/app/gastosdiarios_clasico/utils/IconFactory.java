package mic.app.gastosdiarios_clasico.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.models.ModelIcon;
import mic.app.gastosdiarios_clasico.models.Section;

/**
 * Catalogue of category icons. The free pack is "symbol_1".."symbol_20"; a stored icon name is
 * turned back into its drawable id by name.
 */
public class IconFactory {

    private static final int FREE_ICONS = 20;
    private final Context context;

    public IconFactory(Context context) {
        this.context = context;
    }

    public List<ModelIcon> getListCategoryModel() {
        List<ModelIcon> list = new ArrayList<>();
        for (int i = 1; i <= FREE_ICONS; i++) {
            String name = "symbol_" + i;
            list.add(new ModelIcon(name, getCategoryResource(name)));
        }
        return list;
    }

    /** An unknown name gives the empty category image. */
    public int getCategoryResource(String iconName) {
        int id = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
        return id == 0 ? R.drawable.category_empty : id;
    }

    /**
     * Packs bought in the store. Billing here always answers unpaid, so the list starts empty;
     * callers append the free pack to it.
     */
    public List<Section> getSectionsFromPurchasedPacks() {
        return new ArrayList<>();
    }
}

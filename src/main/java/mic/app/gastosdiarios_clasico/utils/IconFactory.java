package mic.app.gastosdiarios_clasico.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityStore;
import mic.app.gastosdiarios_clasico.models.ModelIcon;
import mic.app.gastosdiarios_clasico.models.Section;

/**
 * Catalogue of category icons. The free pack is "symbol_1".."symbol_20", a bought pack
 * "<pack id>_1".."<pack id>_5"; a stored icon name is turned back into its drawable id by name.
 */
public class IconFactory {

    private static final int FREE_ICONS = 20;
    private static final int PACK_ICONS = 5;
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
     * The store's packs whose ids are in the pref "purchased_icons", in the store's order, each
     * titled as the store shows it. Callers append the free pack to it.
     */
    public List<Section> getSectionsFromPurchasedPacks() {
        List<Section> sections = new ArrayList<>();
        String purchased = new Function(context).getSharedPreferences().getString("purchased_icons", "");
        List<String> ids = Arrays.asList(TextUtils.split(purchased, ","));
        for (int p = 0; p < ActivityStore.PACKS.length; p++) {
            if (!ids.contains(ActivityStore.PACKS[p])) continue;
            List<ModelIcon> icons = new ArrayList<>();
            for (int i = 1; i <= PACK_ICONS; i++) {
                String name = ActivityStore.PACKS[p] + "_" + i;
                icons.add(new ModelIcon(name, getCategoryResource(name)));
            }
            sections.add(new Section(context.getString(ActivityStore.PACK_TITLES[p]), icons));
        }
        return sections;
    }
}

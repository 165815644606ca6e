package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.utils.IconFactory;

/**
 * Rows of table_categories for the category editor: the icon (the empty image for "empty_image"),
 * the name, the account in the all-accounts view, and a check mark on selected rows. The item id
 * is _id.
 */
public class AdapterEditCategories extends CursorAdapter {

    private final Database database;
    private final IconFactory iconFactory;
    private boolean allAccounts = false;

    public AdapterEditCategories(Context context, Cursor cursor, Database database, IconFactory iconFactory) {
        super(context, cursor, 0);
        this.database    = database;
        this.iconFactory = iconFactory;
    }

    public void setAllAccounts(boolean allAccounts) {
        this.allAccounts = allAccounts;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.row_edit_category, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ImageView imageIcon     = view.findViewById(R.id.imageIcon);
        ImageView imageSelected = view.findViewById(R.id.imageSelected);
        TextView textCategory   = view.findViewById(R.id.textCategory);
        TextView textAccount    = view.findViewById(R.id.textAccount);

        // "empty_image" names no drawable, so it gets the empty image as any unknown name does.
        imageIcon.setImageResource(iconFactory.getCategoryResource(database.getString(cursor, "icon")));
        textCategory.setText(database.getString(cursor, "category"));
        textAccount.setText(database.getString(cursor, "account"));
        textAccount.setVisibility(allAccounts ? View.VISIBLE : View.GONE);
        imageSelected.setVisibility(database.getBoolean(cursor, "selected") ? View.VISIBLE : View.GONE);
    }
}

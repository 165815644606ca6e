/*
 * Shows a three-item popup for one movement row and acts on the chosen item. Call setValues before
 * show so the row's id and the list's sign are stored, since id stays 0 until then. Edit and Copy
 * both open ActivityEditRecords with the id; Delete first asks for confirmation, then removes the
 * row and requeries the list. setTotal is optional: without it only the list is refreshed.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityEditRecords;
import mic.app.gastosdiarios_clasico.adapters.AdapterList;
import mic.app.gastosdiarios_clasico.files.Database;

/**
 * The menu of one movement row: edit, copy or delete it. After a delete the adapter and the total
 * are rebuilt from the prefs cursor_where, cursor_order and sum_where that the list screens store.
 */
public class MenuRecords {

    /**
     * These ids are what onMenuItemClick compares against; the third argument of each add call in
     * show sets the display order on its own.
     */
    private static final int EDIT = 1;
    private static final int COPY = 2;
    private static final int DELETE = 3;

    private final Context context;
    private final AdapterList adapter;
    private final Database database;
    private final CustomDialog customDialog;
    /**
     * Set per row by setValues and read both when a menu item is clicked and after a delete is
     * confirmed.
     */
    private long id;
    private String sign = "*";
    /**
     * Stays null unless setTotal is called, in which case onDeleteConfirmed skips the total.
     */
    private TextView textTotal;

    public MenuRecords(Context context, AdapterList adapter) {
        this.context = context;
        this.adapter = adapter;
        database = new Database(context);
        customDialog = new CustomDialog(context);
    }

    /**
     * sign is the list's filter: "*" makes the total income minus expense, "+" or "-" one sign.
     */
    public void setValues(long id, String sign) {
        this.id = id;
        this.sign = sign;
    }

    public void setTotal(TextView textTotal) {
        this.textTotal = textTotal;
    }

    public void show(View anchor) {
        PopupMenu popupMenu = new PopupMenu(context, anchor);
        popupMenu.getMenu().add(0, EDIT, 0, R.string.menu_edit);
        popupMenu.getMenu().add(0, COPY, 1, R.string.copy);
        popupMenu.getMenu().add(0, DELETE, 2, R.string.menu_delete);
        popupMenu.setOnMenuItemClickListener(this::onMenuItemClick);
        popupMenu.show();
    }

    private boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == DELETE) {
            // The delete runs only from the confirm callback, so dismissing the dialog leaves the
            // row in place.
            customDialog.dialogConfirm(R.string.message_question_delete_record, this::onDeleteConfirmed);
        } else {
            Intent intent = new Intent(context, ActivityEditRecords.class);
            intent.putExtra("id", id);
            // The flag is true only for Copy, so Edit and Copy share one editor that tells them
            // apart by this extra.
            intent.putExtra("copy_record", item.getItemId() == COPY);
            context.startActivity(intent);
        }
        return true;
    }

    private void onDeleteConfirmed() {
        // The row is deleted before the list is requeried, so the new cursor no longer holds it.
        database.deleteMovement(id);
        SharedPreferences preferences = new Function(context).getSharedPreferences();
        adapter.changeCursor(database.getCursorWhere("table_movements", "*",
                preferences.getString("cursor_where", ""), preferences.getString("cursor_order", "")));
        if (textTotal != null) {
            String where = preferences.getString("sum_where", "");
            String tag = getClass().getSimpleName();
            // For example, with sign "*", income 200 and expense 30 the total is 170; with sign
            // "-" it is 30.
            double total = sign.equals("*")
                    ? database.getSumMultiCurrency("+", where, tag) - database.getSumMultiCurrency("-", where, tag)
                    : database.getSumMultiCurrency(sign, where, tag);
            textTotal.setText(new Currency(context).format(total));
        }
    }
}

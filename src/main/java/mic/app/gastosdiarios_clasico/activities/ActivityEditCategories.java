/*
 * Shows the categories of one account, or of all accounts, for either the income or expense sign,
 * and lets the user add, rename, delete or re-icon them, or select several to copy or delete at
 * once. The field index picks the sign through getSign, accountName filters the list, and pointer
 * holds the _id of the last clicked row, which the later dialogs act on. The fields iconName and
 * iconResource carry an icon chosen in the gallery into the edit dialog until it is saved. Every
 * change goes through Database and then updateAdapter, which re-queries getCursor. In select mode,
 * choices are stored in the selected column of table_categories, and getSelectedItems, copyItems
 * and deleteItems scan the current cursor for those rows.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.adapters.AdapterEditCategories;
import mic.app.gastosdiarios_clasico.adapters.AdapterGallerySectioned;
import mic.app.gastosdiarios_clasico.adapters.AdapterImageText;
import mic.app.gastosdiarios_clasico.adapters.AdapterListAccounts;
import mic.app.gastosdiarios_clasico.adapters.ItemClickSupport;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.models.ModelAccounts;
import mic.app.gastosdiarios_clasico.models.ModelIcon;
import mic.app.gastosdiarios_clasico.models.ModelImageText;
import mic.app.gastosdiarios_clasico.models.Section;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.IconFactory;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class ActivityEditCategories extends Activity {

    /**
     * Tab indexes stored in index and persisted under "fragment_categories_list"; getSign turns
     * INCOME into "+" and anything else into "-".
     */
    private static final int CATEGORIES_FOR_INCOME = 0, CATEGORIES_FOR_EXPENSE = 1;
    /**
     * Positions in the action menu built by showMenuActions, matched in onMenuActionClick.
     */
    private static final int CATEGORY_EDIT = 0, CATEGORY_DELETE = 1, CATEGORY_ICON_REMOVE = 2, CATEGORY_CHANGE_ICON = 3;
    /**
     * Modes for showListAccounts: NORMAL adds the all-accounts entry and changes the list filter,
     * SHORT drops the shown account and only fills in a copy target.
     */
    private static final int GET_ACCOUNT_NORMAL = 0, GET_ACCOUNT_SHORT = 1;
    /**
     * Log tag, used only when a long click is refused in all-accounts view.
     */
    private static final String TAG = "ICON_STORE";

    private SharedPreferences preferences;
    private CustomDialog customDialog;
    private Function func;
    private Button spinnerAccount;
    private Database database;
    private IconFactory iconFactory;
    private Theme theme;
    private AdapterEditCategories adapter;
    private ImageButton buttonAdd, buttonCopy, buttonDelete, buttonUndo;
    private TextView textSelectIncome, textSelectExpense;
    /**
     * accountName filters the main list, while accountEdit is the account chosen inside the edit
     * dialog; oldCategory keeps the name before a rename so updateRecords can find rows that use
     * it.
     */
    private String accountEdit, accountName, iconName, oldCategory;
    /**
     * When true, a short click toggles a row's selected flag instead of opening the action menu.
     */
    private boolean selectMode = false;
    /**
     * pointer is the _id of the row last clicked, or 0 for a new category; iconResource is the
     * drawable id that matches iconName.
     */
    private int index, pointer, iconResource;
    /**
     * Preview image of the open edit dialog, kept as a field so onIconSelected can update it after
     * the gallery closes.
     */
    private ImageView imageCategory;

    /*Centro para añadir, editar o borrar categorias*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of steps below matters: accountName and index must be set before getCursor
        // builds the first cursor, the buttons must exist before setSelectMode, and adapter must
        // exist before setSelectCategories calls updateAdapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_categories);
        func            = new Function(this);
        customDialog    = new CustomDialog(this);
        database        = new Database(this);
        iconFactory     = new IconFactory(this);
        preferences     = func.getSharedPreferences();

        // Falls back to the first selected account from the database when no account name has been
        // saved.
        accountName     = preferences.getString("account_name", database.getFirstSelectedAccount());
        // The default opens on the expense tab the first time.
        index           = preferences.getInt("fragment_categories_list", CATEGORIES_FOR_EXPENSE);

        theme            = new Theme(this, findViewById(android.R.id.content));
        theme.setRelativeLayoutMain(R.id.relativeLayoutMain);
        theme.setToolbarImage(R.id.imageTitle);
        theme.setToolbarTitle(R.id.textTitle);
        theme.setTextView(R.id.text1);

        ImageButton imageTitle = (ImageButton) findViewById(R.id.imageTitle);
        imageTitle.setOnClickListener(this::onTitleBackClick);

        buttonAdd                       = theme.setImageButton(R.id.buttonAdd);
        buttonCopy                      = theme.setImageButton(R.id.buttonCopy);
        buttonDelete                    = theme.setImageButton(R.id.buttonDelete);
        buttonUndo                      = theme.setImageButton(R.id.buttonUndo);
        spinnerAccount                  = theme.setSpinner(R.id.spinnerAccount);
        LinearLayout layoutTabs         = (LinearLayout) findViewById(R.id.layoutTabs);
        layoutTabs.setBackgroundResource(theme.getCellNormalResource());
        textSelectIncome                = theme.setTextView(R.id.textSelectIncome);
        textSelectExpense               = theme.setTextView(R.id.textSelectExpense);

        // The income/expense tabs can be hidden by a preference; the stored index still decides
        // which sign is listed.
        if(preferences.getBoolean("hide_tab_layout", false)){
            layoutTabs.setVisibility(View.GONE);
        }

        ListView listCategories         = theme.setListView(R.id.listCategories);
        adapter                         = new AdapterEditCategories(this, getCursor(), database, iconFactory);
        listCategories.setAdapter(adapter);
        spinnerAccount.setText(accountName);
        // Every launch starts outside select mode, and unSelectAllCategories clears any selected
        // flags left in the table.
        setSelectMode(false);
        unSelectAllCategories();
        setSelectCategories(index);

        buttonAdd.setOnClickListener(this::onAddCategoryClick);
        buttonCopy.setOnClickListener(this::onCopyClick);
        buttonDelete.setOnClickListener(this::onDeleteSelectedClick);
        buttonUndo.setOnClickListener(this::onUndoClick);
        spinnerAccount.setOnClickListener(this::onAccountSpinnerClick);
        textSelectIncome.setOnClickListener(this::onIncomeTabClick);
        textSelectExpense.setOnClickListener(this::onExpenseTabClick);
        listCategories.setOnItemClickListener(this::onCategoryItemClick);
        // Long-click selection is registered only for the PRO version; otherwise the account
        // picker row is hidden, so accountName stays at its stored or default value.
        if(func.isPRO())
            listCategories.setOnItemLongClickListener(this::onCategoryItemLongClick);
        else
            findViewById(R.id.layoutAccount).setVisibility(View.GONE);
        theme.setButton(R.id.buttonIconStore).setOnClickListener(this::onIconStoreClick);

    }

    private void onIconStoreClick(View widget) {
        Intent intent = new Intent(this, ActivityStore.class);
        startActivity(intent);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    private void onTitleBackClick(View v) {
        this.onBackPressed();
    }

    private void onIncomeTabClick(View view) {
        setSelectCategories(CATEGORIES_FOR_INCOME);
    }

    private void onExpenseTabClick(View view) {
        setSelectCategories(CATEGORIES_FOR_EXPENSE);
    }

    private void onCategoryItemClick(AdapterView<?> adapterView, View v, int position, long id) {
        // The list id is the row's _id, so pointer can be used directly in table_categories where
        // clauses.
        pointer = (int) id;
        if(selectMode) selectCategory();
        else showMenuActions(v);
    }

    private boolean onCategoryItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Returning true consumes the long click, so the normal item click does not also fire.
        pointer = (int) id;
        // In all-accounts view the list groups rows from several accounts, so select mode is
        // refused and only a log line is written.
        if(accountName.equals(func.getstr(R.string.account_all))) Log.e(TAG, "Selection is not possible!");
        else{
            setSelectMode(true);
            selectCategory();
        }
        return true;
    }

    private void onAccountSpinnerClick(View view) {
        showListAccounts(spinnerAccount, GET_ACCOUNT_NORMAL);
    }

    private void onDeleteSelectedClick(View view) {
        dialogDelete();
    }

    private void onUndoClick(View view) {
        // Leaving select mode clears every selected flag, not only those of the shown account and
        // sign.
        setSelectMode(false);
        unSelectAllCategories();
    }

    private void onAddCategoryClick(View v) {
        editCategory(true);
    }

    private void onCopyClick(View v) {
        dialogCopy();
    }

    /*Ir a la pantalla anterior suavemente*/
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slide animation paired with the left_in/left_out used when opening the store.
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public void onResume(){
        super.onResume();
        // A new SetAnalytics is created on every resume, not only on first launch.
        new SetAnalytics(this);
    }

    /**
     * Builds one dialog for both creating (nueva true) and editing the row at pointer; it fills
     * the shared fields iconName, iconResource, accountEdit and oldCategory that saveCategory
     * later reads.
     */
    private void editCategory(boolean nueva) {
        Dialog dialog           = customDialog.buildDialog(R.layout.dialog_edit_category, true);
        TextView titleDialog    = (TextView) dialog.findViewById(R.id.titleDialog);
        imageCategory           = (ImageView) dialog.findViewById(R.id.imageCategory);
        EditText editCategory   = (EditText) dialog.findViewById(R.id.editCategory);
        TextView spinnerAccount = customDialog.setSpinnerDialog(R.id.spinnerAccount);
        if(!func.isPRO()) spinnerAccount.setVisibility(View.GONE);
        Button buttonSave       = customDialog.setButtonDialog(R.id.buttonSave);
        Button buttonCancel     = customDialog.setButtonDialog(R.id.buttonCancel);

        if(nueva){
            // A new category uses id 0 when written, the same id that addCategoryAllAccounts and
            // copyItems pass when adding rows.
            pointer         = 0;
            iconName        = "empty_image";
            iconResource    = R.drawable.category_empty;
            editCategory.setText("");
            accountEdit     = accountName;
            // Save starts disabled for a new category; the watcher from func.getWatcher ties its
            // state to the text field.
            buttonSave.setEnabled(false);
            titleDialog.setText(R.string.category_new);
        }
        else{
            // Each field is read with a separate query on pointer and the current sign, so an id
            // whose sign differs from the open tab gives empty strings.
            oldCategory     = getCategory(pointer, "category");
            iconName        = getCategory(pointer, "icon");
            // A category with no icon previews the empty drawable and keeps "empty_image", so
            // saving the edit unchanged leaves it without an icon.
            if(iconName.equals("empty_image")){
                iconResource = R.drawable.category_empty;
            }else{
                iconResource = iconFactory.getCategoryResource(iconName);
            }
            editCategory.setText(oldCategory);
            accountEdit     = getCategory(pointer, "account");
            titleDialog.setText(R.string.category_edit);
        }
        imageCategory.setImageResource(iconResource);
        spinnerAccount.setText(accountEdit);

        editCategory.addTextChangedListener(func.getWatcher(editCategory, buttonSave));
        // Opens the gallery in preview mode: the choice only updates the dialog and the fields
        // until Save.
        imageCategory.setOnClickListener(this::onImageCategoryClick);
        spinnerAccount.setOnClickListener(view -> onAccountEditClick(spinnerAccount, view));
        // The lambda captures nueva, so the save path matches the mode the dialog was opened in.
        buttonSave.setOnClickListener(view -> onSaveCategoryClick(nueva, editCategory, dialog, view));

        buttonCancel.setOnClickListener(view -> dialog.dismiss());
    }

    private void onImageCategoryClick(View view) {
        showGalleryIcons(true);
    }

    private void onSaveCategoryClick(boolean nueva, EditText editCategory, Dialog dialog, View view) {
        saveCategory(nueva, editCategory, dialog);
    }

    /*Seleccionar cuenta al crear categoría*/
    private void onAccountEditClick(TextView tv, View v) {
        showListAccounts(tv);
    }

    /**
     * Validates the name, checks for duplicates in the target account and sign, then writes it
     * and, for a rename, carries the new name into the other tables.
     */
    private void saveCategory(boolean nueva, EditText editCategory, Dialog dialog) {
        String categoryName = func.trimEnd(editCategory.getText().toString());
        boolean allAccounts = accountEdit.equals(func.getstr(R.string.account_all));//todas las cuentas
        // Takes the first character of the name, or an empty string for an empty name, so
        // substring cannot fail; for example " Food" gives " " and is rejected below.
        String oneChar      = categoryName.length() >= 1 ? categoryName.substring(0, 1) : "";

        if(oneChar.equals(" ")){
            customDialog.createDialog(R.string.message_attention_03, "", R.layout.dialog_attention);
            return;
        }
        // Names with an apostrophe are refused because category names are placed between single
        // quotes in the where strings built by updateRecords and the other queries here.
        if(categoryName.contains("'")){
            customDialog.createDialog(R.string.message_attention_19, "", R.layout.dialog_attention);
            return;
        }
        //Verificar si ya existe
        if(nueva){
            if(database.existCategory(categoryName, accountEdit, getSign())){
                customDialog.createDialog(R.string.message_exist_category, "", R.layout.dialog_attention);
                return;
            }
        }else{
            if(database.existCategory(categoryName, accountEdit, getSign(), pointer)){
                customDialog.createDialog(R.string.message_exist_category, "", R.layout.dialog_attention);
                return;
            }
        }

        if(nueva){//Si añado nueva categoría
            // In all-accounts mode a new category is written once per account from
            // getListAccounts.
            if(allAccounts) addCategoryAllAccounts(categoryName, iconName);//Añadir a todas las cuentas
            else{
                database.writeCategory(pointer, accountEdit, categoryName, iconName, getSign(), false);//Añadir a una sola cuenta
                // The name and icon of a category just added to one account are stored in
                // preferences; the all-accounts path does not store them.
                preferences.edit().putString("new_category", categoryName).apply();
                preferences.edit().putInt("icon_category", iconResource).apply();
            }
        }else{
            // In all-accounts mode a rename goes through updateCategories by old name, with no
            // account filter.
            if(allAccounts) database.updateCategories(oldCategory, categoryName, iconName);//updatear categoría en todas las cuentas
            else database.writeCategory(pointer, accountEdit, categoryName, iconName, getSign(), false);//updatear categoría a una sola cuenta
            updateRecords(oldCategory, categoryName, accountEdit);//Updatear cambio de denominación en los registros
        }

        func.toast(R.string.message_toast_01);
        // Refresh the list before closing, so the new or renamed row is visible at once.
        updateAdapter();
        dialog.dismiss();
    }

    /*Añadir categoría a todas las cuentas*/
    private void addCategoryAllAccounts(String categoryName, String nameIcon) {
        List<String> listAccounts = database.getListAccounts();
        for(String accountName: listAccounts)
            database.writeCategory(0, accountName, categoryName, nameIcon, getSign(), false);
    }

    /**
     * Renames the category in movements, budgets, automatics and records; for example old "Food",
     * new "Meals", account "Cash" uses where "category='Food' AND account='Cash'" in all four
     * tables, while the all-accounts label drops the account part and renames in every account.
     */
    private void updateRecords(String oldCategory, String newCategory, String accountEditUp) {
        String wAccount = accountEditUp.equals(func.getstr(R.string.account_all)) ?
                "" : " AND account='" + accountEditUp + "'";
        database.update("table_movements", "category", newCategory, "category='" + oldCategory + "'" + wAccount);
        database.update("table_budgets",   "category", newCategory, "category='" + oldCategory + "'" + wAccount);
        database.update("table_automatics","category", newCategory, "category='" + oldCategory + "'" + wAccount);
        database.update("table_records",   "category", newCategory, "category='" + oldCategory + "'" + wAccount);
    }

    /**
     * Returns one column of the category row with this _id and the current sign, or an empty
     * string when no row matches.
     */
    private String getCategory(int pointer, String field) {
        String selectExist = "_id='" + pointer + "' AND sign='" + getSign() + "'";
        Cursor cursor = database.getCursorWhere("table_categories", field, selectExist, "");
        String category = "";
        if(cursor.moveToFirst()){
            category = cursor.getString(0);
        }
        cursor.close();
        return category;
    }

    /**
     * Picker for the toolbar account (NORMAL) or for a copy target (SHORT); the list comes from
     * getListRowAccounts with the current accountName.
     */
    private void showListAccounts(TextView displayPoint, int option) {
        List<ModelAccounts> listAccounts = database.getListRowAccounts(accountName);
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);

        if(option == GET_ACCOUNT_NORMAL){
            String accountAll = func.getstr(R.string.account_all);
            // Adds the all-accounts entry at the end so the main list can show categories of every
            // account.
            ModelAccounts item = new ModelAccounts(accountAll, R.drawable.acc_cards, false);
            listAccounts.add(item);
        }

        if(option == GET_ACCOUNT_SHORT){
            // Removes the account now shown, so categories cannot be copied into the account they
            // come from; for example with [Cash, Bank] and accountName "Bank", index 1 is removed.
            int index = search(listAccounts);
            if(index > -1) listAccounts.remove(index);
        }
        ListView listView = customDialog.setListViewDialog(R.id.listView);
        listView.setAdapter(new AdapterListAccounts(this, func.isTablet(), listAccounts));
        // The lambda captures listAccounts, so the clicked position indexes the same list, with
        // the entry added or removed above.
        listView.setOnItemClickListener((adapterView, v, index, id) ->
                onAccountListItemClick(listAccounts, option, displayPoint, dialog, adapterView, v, index, id));
    }

    private void onAccountListItemClick(List<ModelAccounts> listAccounts, int option, TextView displayPoint, Dialog dialog, AdapterView<?> adapterView, View v, int index, long id) {
        ModelAccounts item = listAccounts.get(index);
        // NORMAL changes the list filter and reloads; SHORT only writes the name onto the button,
        // which onPasteConfirmed later reads back as the target.
        if(option == GET_ACCOUNT_NORMAL){
            accountName = item.getAccount();
            displayPoint.setText(accountName);
            updateAdapter();
        }else{
            displayPoint.setText(item.getAccount());
        }
        dialog.dismiss();
    }

    /**
     * Account picker used inside the edit dialog; it changes only accountEdit, never the list
     * filter.
     */
    private void showListAccounts(TextView displayPoint) {
        List<ModelAccounts> listAccounts = database.getListRowAccounts(accountEdit);
        String accountAll = func.getstr(R.string.account_all);
        boolean accountMain = accountEdit.equals(accountAll);
        // The all-accounts entry is always offered here, and flagged when it is the account being
        // edited.
        ModelAccounts item = new ModelAccounts(accountAll, R.drawable.acc_cards, accountMain);
        listAccounts.add(item);
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = customDialog.setListViewDialog(R.id.listView);
        listView.setAdapter(new AdapterListAccounts(this, func.isTablet(), listAccounts));
        listView.setOnItemClickListener((adapterView, v, index, id) ->
                onAccountEditListItemClick(listAccounts, displayPoint, dialog, adapterView, v, index, id));
    }

    private void onAccountEditListItemClick(List<ModelAccounts> listAccounts, TextView displayPoint, Dialog dialog, AdapterView<?> adapterView, View v, int index, long id) {
        ModelAccounts item = listAccounts.get(index);
        accountEdit = item.getAccount();
        displayPoint.setText(accountEdit);
        dialog.dismiss();
    }

    /**
     * The clicked list row view is kept so delete can animate it after confirmation.
     */
    private void deleteCategory(View view) {
        Dialog dialog       = customDialog.buildDialog(R.layout.dialog_confirm, true);
        TextView textBody   = customDialog.setTextDialog(R.id.textBody);
        Button buttonOk     = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
        textBody.setText(R.string.message_question_01);
        buttonOk.setOnClickListener(v -> onDeleteConfirmed(dialog, view, v));
        buttonCancel.setOnClickListener(view2 -> dialog.dismiss());
    }

    private void onDeleteConfirmed(Dialog dialog, View view, View v) {
        dialog.dismiss();
        delete(view);
    }

    /**
     * Deletes the row at pointer, marks the deletion in preferences, and plays the delete
     * animation on the row.
     */
    private void delete(View view) {
        preferences.edit().putString("new_category", "delete_category").apply();
        database.delete("table_categories", "_id='" + pointer + "'");
        func.toast(R.string.message_toast_02);

        Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.delete);
        view.startAnimation(myAnim);

        // The reload waits for func.getAnimationDelay so the animation can play on the old row
        // before the cursor is swapped.
        Handler handler = new Handler();
        handler.postDelayed(this::updateAdapter, func.getAnimationDelay());
    }

    private void unSelectAllCategories() {
        // Passes no condition, so the reset is not limited to one account or sign.
        database.update("table_categories", "selected", "0", "");
        updateAdapter();
    }

    /**
     * Switches tabs: highlights the chosen tab, clears the other's background, saves the choice
     * for the next launch and reloads with the new sign.
     */
    private void setSelectCategories(int index) {
        this.index = index;
        if(index == CATEGORIES_FOR_INCOME) {
            textSelectIncome.setBackgroundResource(theme.getCellSundayResource());
            textSelectExpense.setBackgroundResource(0);
        }
        // Reads this.index, which was just set from the argument, so both checks test the same
        // value; an index outside 0 or 1 changes no background.
        if(this.index == CATEGORIES_FOR_EXPENSE) {
            textSelectExpense.setBackgroundResource(theme.getCellSundayResource());
            textSelectIncome.setBackgroundResource(0);
        }
        preferences.edit().putInt("fragment_categories_list", this.index).apply();
        updateAdapter();
    }

    /**
     * Select mode swaps Add for Delete and Undo, and locks the account picker so the selection
     * stays in one account.
     */
    private void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        if(selectMode){
            buttonAdd.setVisibility(View.GONE);
            // Copy is shown only when func.isScreenPRO() returns true.
            if(func.isScreenPRO())
            buttonCopy.setVisibility(View.VISIBLE);
            buttonDelete.setVisibility(View.VISIBLE);
            buttonUndo.setVisibility(View.VISIBLE);
            spinnerAccount.setEnabled(false);
        }else{
            buttonAdd.setVisibility(View.VISIBLE);
            buttonCopy.setVisibility(View.GONE);
            buttonDelete.setVisibility(View.GONE);
            buttonUndo.setVisibility(View.GONE);
            spinnerAccount.setEnabled(true);
        }
    }

    /**
     * Toggles the selected flag of the row at pointer by reading its current value; nothing
     * changes if the row is missing.
     */
    private void selectCategory() {
        String where = "_id='" + pointer + "'";
        Cursor cursor = database.getCursorWhere("table_categories", "*", where, "");
        if(cursor.moveToFirst()){
            int id = database.getInteger(cursor, "_id");
            boolean isSelected = database.getBoolean(cursor, "selected");
            if(isSelected) database.unSelectCategory(id);
            else database.selectCategory(id);
            updateAdapter();
        }
        cursor.close();
    }

    /**
     * Cursor over table_categories for the current sign, grouped by category and account; in
     * all-accounts view the account filter is dropped, so the same name appears once for each
     * account.
     */
    private Cursor getCursor() {
        String sign         = getSign();
        boolean allAccounts = accountName.equals(func.getstr(R.string.account_all));//todas las cuentas
        if(allAccounts){
            String group = "category, account";
            String select = "sign='" + sign + "'";
            return database.getCursorWhere("table_categories", "*", select, group);
        }
        String group = "category, account";
        String select = "account='" + accountName + "' AND sign='" + sign + "'";
        return database.getCursorWhere("table_categories", "*", select, group);
    }

    /*Muestra el menú de acciones de una categoría*/
    private void showMenuActions(View v) {
        Dialog dialog           = customDialog.buildDialog(R.layout.dialog_listview, true);
        List<ModelImageText> list = func.getListActions(false);
        list.add(new ModelImageText(func.getstr(R.string.remove_icon), R.drawable.option_remove_icon));
        list.add(new ModelImageText(func.getstr(R.string.change_icon), R.drawable.option_change_icon));
        ListView listActions    = customDialog.setListViewDialog(R.id.listView);
        listActions.setAdapter(new AdapterImageText(this, func.isTablet(), list, true));
        listActions.setOnItemClickListener((adapterView, view, index, id) ->
                onMenuActionClick(v, dialog, adapterView, view, index, id));
    }

    private void onMenuActionClick(View v, Dialog dialog, AdapterView<?> adapterView, View view, int index, long id) {
        switch(index){
            case CATEGORY_EDIT://Editar
                editCategory(false);
                break;
            case CATEGORY_DELETE://Borrar
                deleteCategory(v);
                break;
            case CATEGORY_ICON_REMOVE://Quitar icono
                removeIcon();
                break;
            case CATEGORY_CHANGE_ICON://Cambiar Icono
                showGalleryIcons(false);
                break;
        }
        // The menu closes after the chosen action has opened its own dialog.
        dialog.dismiss();
    }

    private void removeIcon() {
        Dialog dialog       = customDialog.buildDialog(R.layout.dialog_confirm, true);
        TextView textBody   = customDialog.setTextDialog(R.id.textBody);
        Button buttonOk     = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
        textBody.setText(R.string.message_question_06);
        buttonOk.setOnClickListener(view -> onRemoveIconConfirmed(dialog, view));
        buttonCancel.setOnClickListener(view -> dialog.dismiss());
    }

    private void onRemoveIconConfirmed(Dialog dialog, View view) {
        remove();
        dialog.dismiss();
    }

    private void remove() {
        // Removing an icon stores "empty_image", the same marker editCategory checks to show the
        // empty drawable.
        database.update("table_categories", "icon", "empty_image", "_id='" + pointer + "'");
        func.toast(R.string.message_toast_01);
        updateAdapter();
    }

    /**
     * Gallery with one section per purchased pack and the free pack last, in a grid of 5 columns;
     * justShow true only previews the choice, false writes it at once to the row at pointer.
     */
    private void showGalleryIcons(boolean justShow) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_gallery, true);
        List<Section> sections = iconFactory.getSectionsFromPurchasedPacks();
        sections.add(new Section(func.getstr(R.string.pack_free), iconFactory.getListCategoryModel()));
        RecyclerView recyclerView = customDialog.setRecyclerViewDialog(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        recyclerView.setHasFixedSize(true);
        AdapterGallerySectioned adapter = new AdapterGallerySectioned(this, sections, recyclerView);
        recyclerView.setAdapter(adapter);
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener((parent, position, v) ->
                onIconSelected(adapter, justShow, dialog, parent, position, v));

    }

    private void onIconSelected(AdapterGallerySectioned adapter, boolean justShow, Dialog dialog, RecyclerView parent, int position, View v) {
        // The position is passed to the adapter's getItem, so the adapter resolves it to an icon
        // within its sections.
        ModelIcon modelIcon = adapter.getItem(position);
        iconName = modelIcon.getName();
        iconResource = modelIcon.getResource();
        if(justShow) imageCategory.setImageResource(iconResource);
        else{
            database.update("table_categories", "icon", iconName, "_id='" + pointer + "'");
            updateAdapter();
        }
        dialog.dismiss();
    }

    /*Búsqueda secuencial en la lista de cuentas*/
    private int search(List<ModelAccounts> listAccounts) {
        if(!listAccounts.isEmpty()){
            for(int i = 0; i < listAccounts.size(); i++){
                ModelAccounts item;
                item = listAccounts.get(i);
                if(accountName.equals(item.getAccount())) return i;
            }
        }
        return -1;
    }

    /**
     * Shows the selected names and asks for a target account; getSelectedItems has already shown a
     * message when nothing is selected, so the empty case just returns.
     */
    private void dialogCopy() {
        String categories = getSelectedItems();
        if(categories.isEmpty()) return;

        Dialog dialog         = customDialog.buildDialog(R.layout.dialog_paste, true);
        Button buttonSpinner  = customDialog.setSpinnerDialog(R.id.buttonTarget);
        TextView textBody     = customDialog.setTextDialog(R.id.textBody);
        Button buttonOk       = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel   = customDialog.setButtonDialog(R.id.buttonCancel);
        customDialog.setTextDialog(R.id.text1);
        textBody.setText(categories);

        buttonSpinner.setOnClickListener(view -> onCopyTargetClick(buttonSpinner, view));
        buttonOk.setOnClickListener(view -> onPasteConfirmed(buttonSpinner, dialog, view));
        buttonCancel.setOnClickListener(view -> dialog.dismiss());
    }

    private void onCopyTargetClick(Button buttonSpinner, View view) {
        showListAccounts(buttonSpinner, GET_ACCOUNT_SHORT);
    }

    /*Copiar categorías a otras cuentas*/
    private void onPasteConfirmed(Button buttonSpinner, Dialog dialog, View view) {
        String targetAccount = buttonSpinner.getText().toString();
        // A target text equal to R.string.spinner_text is treated as no account chosen, and an
        // attention dialog is shown instead.
        if(targetAccount.equals(func.getstr(R.string.spinner_text))){
            customDialog.createDialog(R.string.message_attention_17, "", R.layout.dialog_attention);
            return;
        }
        copyItems(targetAccount);
        dialog.dismiss();
    }

    /**
     * Copies the selected rows of the current cursor into targetAccount, skipping names that
     * already exist there with the current sign.
     */
    private void copyItems(String targetAccount) {
        /*Copia las seleccionadas que no existan ya en la cuenta destino*/
        Cursor cursor   = getCursor();
        int count       = 0;

        if(cursor.moveToFirst()){
            do{
                String category = database.getString(cursor, "category");
                String nameIcon = database.getString(cursor, "icon");
                // The sign is read from each row; in select mode the cursor is filtered by the
                // current sign, so it matches getSign.
                String sign     = database.getString(cursor, "sign");
                boolean selected= database.getBoolean(cursor, "selected");

                if(selected){
                    if(!database.existCategory(category, targetAccount, getSign())){
                        count++;
                        database.writeCategory(0, targetAccount, category, nameIcon, sign, false);
                    }
                }
            }while(cursor.moveToNext());
        }else{
            customDialog.createDialog(R.string.message_attention_23, "", R.layout.dialog_attention);
        }
        cursor.close();

        // After copying, the list switches to the target account and selection is cleared, so the
        // user sees the result.
        accountName = targetAccount;
        spinnerAccount.setText(targetAccount);
        unSelectAllCategories();
        setSelectMode(false);
        updateAdapter();
        // The toast appears only when at least one row was written; if all rows already existed,
        // nothing is shown.
        if(count > 0) func.toast(R.string.message_toast_01);
    }

    private String getSign() {
        // The income tab maps to "+". Any other index maps to "-".
        return index == CATEGORIES_FOR_INCOME ? "+" : "-";
    }

    /**
     * Returns the selected names of the current cursor joined by ", ", or an empty string after
     * showing an attention dialog when none are selected.
     */
    private String getSelectedItems() {
        Cursor cursor = getCursor();
        int count = 0;
        StringBuilder items = new StringBuilder();
        if(cursor.moveToFirst()){
            do{
                boolean selected = database.getBoolean(cursor, "selected");
                if(selected){
                    count++;
                    items.append(database.getString(cursor, "category")).append(", ");
                }
            }while(cursor.moveToNext());
            cursor.moveToFirst();
        }
        cursor.close();

        String text = "";
        if(count == 0){
            customDialog.createDialog(R.string.message_attention_30, "", R.layout.dialog_attention);
        }else if(count > 0){
            // Drops the trailing separator: "Food, Rent, " becomes "Food, Rent".
            text = items.substring(0, items.length() - 2);
        }
        return text;
    }

    private void dialogDelete() {
        String categories = getSelectedItems();
        if(categories.isEmpty()) return;

        Dialog dialog       = customDialog.buildDialog(R.layout.dialog_confirm, true);
        TextView textBody   = customDialog.setTextDialog(R.id.textBody);
        Button buttonOk     = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
        textBody.setText(func.getstr(R.string.message_question_11) + " " + "\n \n" + categories);
        buttonOk.setOnClickListener(v -> onDeleteItemsConfirmed(dialog, v));
        buttonCancel.setOnClickListener(v -> dialog.dismiss());
    }

    private void onDeleteItemsConfirmed(Dialog dialog, View v) {
        deleteItems();
        dialog.dismiss();
    }

    /**
     * Deletes by _id each selected row of the current cursor; rows of other accounts or signs are
     * left alone.
     */
    private void deleteItems() {
        Cursor cursor   = getCursor();
        int count       = 0;

        if(cursor.moveToFirst()){
            do{
                int     id       = database.getInteger(cursor, "_id");
                boolean selected = database.getBoolean(cursor, "selected");
                if(selected){
                    count++;
                    database.delete("table_categories", "_id='" + id + "'");
                }
            }while(cursor.moveToNext());
        }else{
            // An empty cursor means there was nothing to delete, so an attention dialog is shown.
            customDialog.createDialog(R.string.message_attention_23, "", R.layout.dialog_attention);
        }
        cursor.close();
        // Select mode ends here, but no unselect step runs; the selected rows were deleted, so
        // none of them remain flagged.
        setSelectMode(false);
        updateAdapter();
        if(count > 0) func.toast(R.string.message_toast_02);
    }

    /**
     * Tells the adapter whether rows come from several accounts, then gives it a fresh cursor
     * built from the current accountName and sign.
     */
    private void updateAdapter() {
        boolean allAccounts = accountName.equals(func.getstr(R.string.account_all));
        adapter.setAllAccounts(allAccounts);
        adapter.changeCursor(getCursor());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key goes through onBackPressed, so it plays the same slide animation
        // as the title button.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            onBackPressed();
        }
        return false;
    }

}

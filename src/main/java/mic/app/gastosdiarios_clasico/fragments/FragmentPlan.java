package mic.app.gastosdiarios_clasico.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.adapters.AdapterListCategories;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.models.ModelCategories;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * What the agenda, budgets and frequent records screens share: a themed list of R.layout.row_plan
 * rows with an empty text, the account they work on, and (agenda and frequent records) the add
 * dialog.
 */
abstract class FragmentPlan extends Fragment {

    Context context;
    Database database;
    CustomDialog customDialog;
    Function func;
    Currency currency;
    ListView listView;

    // The account worked on, and the sign chosen in the add dialog
    String account, sign;
    private Button spinnerCategory;

    /** Receives the checked values of the add dialog, the amount already formatted. */
    interface OnSave {
        void save(Dialog dialog, String category, String amount, String detail);
    }

    /** The layout must hold layoutMain, listView and textEmpty. */
    FragmentPlan(int layoutRes) {
        super(layoutRes);
    }

    /** Themes and wires the screen's own views; runs before the first loadList. */
    abstract void setUpViews(Theme theme);

    abstract void loadList();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        database = new Database(context);
        customDialog = new CustomDialog(context);
        func = new Function(context);
        currency = new Currency(context);

        Theme theme = new Theme(context, view);
        theme.setLayoutMain(R.id.layoutMain);
        listView = theme.setListView(R.id.listView);
        listView.setEmptyView(theme.setTextView(R.id.textEmpty));
        setUpViews(theme);

        loadList();
        return view;
    }

    /** One row: the icon of the category in the account, the text and the amount. */
    Map<String, Object> newRow(String category, String sign, String account, String text, Object amount) {
        Map<String, Object> row = new HashMap<>();
        row.put("icon", database.getCategoryIcon(category, sign, account, false));
        row.put("text", text);
        row.put("amount", amount);
        return row;
    }

    SimpleAdapter setRows(List<Map<String, Object>> rows) {
        SimpleAdapter adapter = new SimpleAdapter(context, rows, R.layout.row_plan,
                new String[]{"icon", "text", "amount"}, new int[]{R.id.imageIcon, R.id.textRow, R.id.textAmount});
        listView.setAdapter(adapter);
        return adapter;
    }

    /**
     * The first selected account can be the "all" label, which is not a real account. In that case
     * the first listed account is used, or the cash label when there are none.
     */
    String getSelectedAccount() {
        String account = database.getFirstSelectedAccount();
        if (account.equals(func.getstr(R.string.all))) {
            List<String> list = database.getListAccounts();
            account = list.isEmpty() ? func.getstr(R.string.cash) : list.get(0);
        }
        return account;
    }

    //=======================================================================================
    //  ADD DIALOG
    //=======================================================================================

    /**
     * Opens the add dialog (R.layout.dialog_plan) for the selected account, as an expense without
     * a category; Ok hands the values to onSave once they pass the checks.
     */
    Dialog showDialogAdd(OnSave onSave) {
        account = getSelectedAccount();
        sign = "-";

        Dialog dialog = customDialog.buildDialog(R.layout.dialog_plan, true);
        RadioGroup groupSign = dialog.findViewById(R.id.groupSign);
        EditText editAmount = dialog.findViewById(R.id.editAmount);
        EditText editDetail = dialog.findViewById(R.id.editDetail);
        spinnerCategory = customDialog.setSpinnerDialog(R.id.spinnerCategory);
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        resetSpinnerCategory();

        groupSign.setOnCheckedChangeListener(this::onSignChanged);
        spinnerCategory.setOnClickListener(v -> showListCategories());
        buttonOk.setOnClickListener(v -> onSaveClick(dialog, editAmount, editDetail, onSave));
        buttonCancel.setOnClickListener(v -> dialog.dismiss());
        return dialog;
    }

    private void onSignChanged(RadioGroup group, int checkedId) {
        // Categories are listed per sign, so a change of sign clears the chosen one.
        sign = checkedId == R.id.radioIncome ? "+" : "-";
        resetSpinnerCategory();
    }

    private void onCategorySelected(List<ModelCategories> list, Dialog dialog, int position) {
        ModelCategories category = list.get(position);
        spinnerCategory.setText(category.getCategory());
        spinnerCategory.setCompoundDrawablesWithIntrinsicBounds(category.getResource(), 0, R.drawable.down_simple, 0);
        dialog.dismiss();
    }

    private void onSaveClick(Dialog dialog, EditText editAmount, EditText editDetail, OnSave onSave) {
        String amount = editAmount.getText().toString();
        String category = spinnerCategory.getText().toString();
        // Same checks and messages as FragmentAddRecord: amount, category, then number format.
        if (amount.equals("") || amount.equals("0")) {
            customDialog.createDialog(R.string.message_attention_01, "", R.layout.dialog_attention);
        } else if (category.equals(func.getstr(R.string.spinner_category))) {
            int resID = sign.equals("+") ? R.string.message_attention_11 : R.string.message_attention_02;
            customDialog.createDialog(resID, "", R.layout.dialog_attention);
        } else if (func.isNotValidDouble(amount)) {
            String message = func.getstr(R.string.message_attention_46);
            customDialog.createDialog(R.string.message_attention_01, message, R.layout.dialog_attention);
        } else {
            onSave.save(dialog, category, func.getFormattedValue(amount), editDetail.getText().toString());
            dialog.dismiss();
            loadList();
        }
    }

    private void resetSpinnerCategory() {
        spinnerCategory.setText(R.string.spinner_category);
        spinnerCategory.setCompoundDrawablesWithIntrinsicBounds(R.drawable.category_empty, 0, R.drawable.down_simple, 0);
    }

    private void showListCategories() {
        // Only categories of the selected account and the chosen sign are offered.
        List<ModelCategories> list = database.getListRowCategories(spinnerCategory.getText().toString(), sign, account, false);
        if (!list.isEmpty()) {
            Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
            ListView listCategories = customDialog.setListViewDialog(R.id.listView);
            listCategories.setAdapter(new AdapterListCategories(context, func.isTablet(), list));
            listCategories.setOnItemClickListener((parent, view, position, id) -> onCategorySelected(list, dialog, position));
        } else {
            customDialog.dialogCreateCategories(account);
        }
    }
}

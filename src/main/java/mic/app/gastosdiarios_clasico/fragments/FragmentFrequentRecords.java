package mic.app.gastosdiarios_clasico.fragments;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Frequent records of table_records. A tap records one as a movement dated today, a long press
 * deletes it; both ask first.
 */
public class FragmentFrequentRecords extends FragmentPlan {

    private FragmentAddRecord.OnChangeBalanceListener balance;
    private final List<String[]> listRecords = new ArrayList<>();

    public FragmentFrequentRecords() {
        super(R.layout.fragment_frequent_records);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host is ActivityMain, which refreshes its balance through this listener.
        balance = (FragmentAddRecord.OnChangeBalanceListener) context;
    }

    @Override
    void setUpViews(Theme theme) {
        theme.setTextView(R.id.textHint);
        theme.setButton(R.id.buttonAdd).setOnClickListener(this::onAddClick);
        listView.setOnItemClickListener(this::onItemClick);
        listView.setOnItemLongClickListener(this::onItemLongClick);
    }

    //=======================================================================================
    //  ON CLICK EVENTS
    //=======================================================================================

    private void onAddClick(View v) {
        showDialogAdd(this::onSave);
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String[] record = listRecords.get(position);
        customDialog.dialogConfirm(R.string.plans_record_question, () -> onRecordConfirmed(record));
    }

    private boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        String[] record = listRecords.get(position);
        customDialog.dialogConfirm(R.string.plans_delete_question, () -> onDeleteConfirmed(record));
        return true;
    }

    /**
     * record holds _id, account, category, amount, sign, detail, as loadList reads them.
     */
    private void onRecordConfirmed(String[] record) {
        database.writeMovement(0, record[1], record[2], record[3], record[4], record[5], func.getDate(),
                func.getTime(), "", "", true, false);
        func.toast(R.string.message_toast_01);
        // As in FragmentAddRecord, the host shows a balance next to this screen only in tablet landscape.
        if (func.isTabletLandscape()) {
            balance.updateBalance();
        }
    }

    private void onDeleteConfirmed(String[] record) {
        database.deleteRecord(Integer.parseInt(record[0]));
        loadList();
    }

    private void onSave(Dialog dialog, String category, String amount, String detail) {
        database.writeRecord(account, category, amount, sign, detail);
    }

    //=======================================================================================
    //  HELPERS
    //=======================================================================================

    /**
     * One row per frequent record: category with its icon and detail, signed amount.
     */
    @Override
    void loadList() {
        List<Map<String, Object>> rows = new ArrayList<>();
        listRecords.clear();
        Cursor cursor = database.getCursorRecords();
        while (cursor.moveToNext()) {
            String[] record = {database.getString(cursor, "_id"), database.getString(cursor, "account"),
                    database.getString(cursor, "category"), database.getString(cursor, "amount"),
                    database.getString(cursor, "sign"), database.getString(cursor, "detail")};
            rows.add(newRow(record[2], record[4], record[1], record[2] + (record[5].isEmpty() ? "" : "\n" + record[5]),
                    record[4] + currency.format(database.getDouble(cursor, "amount"))));
            listRecords.add(record);
        }
        cursor.close();
        setRows(rows);
    }
}

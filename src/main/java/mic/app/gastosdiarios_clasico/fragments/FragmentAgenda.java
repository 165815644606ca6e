/*
 * Lists the scheduled records and lets the user add one with a start date and a repeat, or delete
 * one after a confirmation. FragmentPlan inflates the layout, builds the helpers, then calls
 * setUpViews and loadList. The add dialog comes from showDialogAdd, and this class adds the date
 * button and the repeat choice and stores the record in onSave. List positions map to row ids
 * through listIds, which loadList refills together with the rows.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.dialogfragments.DialogFragmentCalendar;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Agenda (PRO): the scheduled records of table_automatics, soonest first. Schedules writes them as
 * movements when they fall due.
 */
public class FragmentAgenda extends FragmentPlan {

    // Repeat codes stored in table_automatics
    private static final int REPEAT_NONE = 0;
    /**
     * The number written for the repeat; a choice that matches no repeat button gives REPEAT_NONE.
     */
    private static final int REPEAT_WEEKLY = 1;
    private static final int REPEAT_MONTHLY = 2;
    private static final int REPEAT_YEARLY = 3;

    /**
     * Holds the _id of each shown row at the same position as the row, so a tap at position 2
     * deletes the record whose id is listIds.get(2).
     */
    private final List<Integer> listIds = new ArrayList<>();

    // Date of the add dialog
    private String date;
    /**
     * Set each time the add dialog opens, so a calendar result updates the button of the dialog
     * that is showing.
     */
    private Button spinnerDate;

    public FragmentAgenda() {
        super(R.layout.fragment_agenda);
    }

    @Override
    void setUpViews(Theme theme) {
        theme.setButton(R.id.buttonAdd).setOnClickListener(this::onAddClick);
        listView.setOnItemClickListener(this::onItemClick);
    }

    //=======================================================================================
    //  ON CLICK EVENTS
    //=======================================================================================

    private void onAddClick(View view) {
        // Each add dialog starts from today; a calendar pick replaces the value in this field,
        // which onSave writes.
        date = func.getDate();
        Dialog dialog = showDialogAdd(this::onSave);
        ((TextView) dialog.findViewById(R.id.textTitle)).setText(R.string.plans_add_schedule);
        dialog.findViewById(R.id.layoutSchedule).setVisibility(View.VISIBLE);
        spinnerDate = customDialog.setSpinnerDialog(R.id.spinnerDate);
        spinnerDate.setText(func.getDateToDisplay(date));
        spinnerDate.setOnClickListener(v -> showDialogCalendar());
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int rowId = listIds.get(position);
        customDialog.dialogConfirm(R.string.plans_delete_question, () -> onDeleteConfirmed(rowId));
    }

    private void onDeleteConfirmed(int rowId) {
        database.deleteAutomatic(rowId);
        // Reloading also rebuilds listIds, so positions match the remaining rows.
        loadList();
    }

    private void onCalendarResult(String date) {
        // An empty result means the calendar was closed without a choice.
        if (!date.isEmpty()) {
            this.date = date;
            spinnerDate.setText(func.getDateToDisplay(date));
        }
    }

    private void onSave(Dialog dialog, String category, String amount, String detail) {
        RadioGroup groupRepeat = dialog.findViewById(R.id.groupRepeat);
        // account and sign are the FragmentPlan fields set when the dialog opened and changed by
        // its sign buttons; FragmentPlan dismisses the dialog and reloads the list after this
        // returns.
        database.writeAutomatic(account, category, amount, sign, detail, date, getRepeat(groupRepeat.getCheckedRadioButtonId()));
    }

    //=======================================================================================
    //  HELPERS
    //=======================================================================================

    private int getRepeat(int checkedId) {
        if (checkedId == R.id.radioWeekly) {
            return REPEAT_WEEKLY;
        } else if (checkedId == R.id.radioMonthly) {
            return REPEAT_MONTHLY;
        } else if (checkedId == R.id.radioYearly) {
            return REPEAT_YEARLY;
        }
        // Also reached with -1, the id RadioGroup reports when no button is checked.
        return REPEAT_NONE;
    }

    /**
     * One row per scheduled record: next date, category with its icon and detail, signed amount.
     */
    @Override
    void loadList() {
        List<Map<String, Object>> rows = new ArrayList<>();
        listIds.clear();
        Cursor cursor = database.getCursorAutomatics();
        while (cursor.moveToNext()) {
            String category = database.getString(cursor, "category");
            String sign = database.getString(cursor, "sign");
            String detail = database.getString(cursor, "detail");
            // A record with detail "Rent" gives three lines: date, category and "Rent"; an empty
            // detail leaves out the third line and its line break.
            String text = func.getDateToDisplay(database.getString(cursor, "date")) + "\n" + category
                    + (detail.isEmpty() ? "" : "\n" + detail);
            rows.add(newRow(category, sign, database.getString(cursor, "account"), text,
                    sign + currency.format(database.getDouble(cursor, "amount"))));
            // Added in the same pass as the row, so both lists keep the same order.
            listIds.add(database.getInteger(cursor, "_id"));
        }
        cursor.close();
        setRows(rows);
    }

    private void showDialogCalendar() {
        DialogFragmentCalendar.newInstance(context, date, this::onCalendarResult)
                .show(getParentFragmentManager(), "DIALOG_FRAGMENT_CALENDAR");
    }
}

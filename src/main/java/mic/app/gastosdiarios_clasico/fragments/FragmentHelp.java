/*
 * Shows the help screen, styling its titles and texts through Theme and hiding the PRO section
 * unless func.isScreenPRO() holds. Three of its texts double as hidden maintenance triggers.
 * Tapping the second intro text three times offers to convert old transfer records, the
 * movement-list text runs FixTimeAndDateIdx, and the report-by-date text offers to rebuild week
 * numbers through ActivityUpdateTables. Each trigger has its own counter on the fragment instance,
 * and none is reset, so after the third tap every further tap fires again. The preferences and
 * customDialog fields are filled in onCreateView and used by the dialogs afterwards.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityUpdateTables;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.FixTimeAndDateIdx;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class FragmentHelp extends Fragment {

    /**
     * Both are set in onAttach from the same host; activity is the cast copy used to build
     * intents.
     */
    private Activity activity;
    private Context context;
    private CustomDialog customDialog;
    /**
     * Obtained from func.getSharedPreferences(); only the two filter buttons write to it.
     */
    private SharedPreferences preferences;

    /**
     * Tap counters for the hidden triggers, e.g. weekCount goes 1, 2, then 3 opens the week
     * dialog, and 4 opens it again.
     */
    private int dateIdxCount = 0;
    private int weekCount = 0;
    private int transferCount = 0;

    private void enableFilters(Dialog dialog, View v) {

        // Stores true under filters_enabled; apply() writes to disk asynchronously, and the dialog
        // closes at once.
        preferences.edit().putBoolean(
                "filters_enabled",
                true
        ).apply();

        dialog.dismiss();

    }

    private void disableFilters(Dialog dialog, View v) {

        preferences.edit().putBoolean(
                "filters_enabled",
                false
        ).apply();

        dialog.dismiss();

    }

    private void translateTransfers(Dialog dialog, View v) {

        Database db = new Database(context);

        Function func = new Function(context);

        // Order matters. Rows whose category is still 'Transfer' are first flagged with transfer=1
        // and only then renamed to the localized transfer string. If the two were swapped, the
        // rename would run first, and unless the localized string is also 'Transfer', the flag
        // update would match no rows.
        db.update(
                "table_movements",
                "transfer",
                "1",
                "category='Transfer'"
        );

        db.update(
                "table_movements",
                "category",
                func.getstr(R.string.transfer),
                "category='Transfer'"
        );

        func.toast(R.string.message_toast_01);

        dialog.dismiss();

    }

    private void startUpdateTables(Dialog dialog, View v) {

        // The intent is built from the host activity and launched through context, which onAttach
        // set to that same object.
        Intent intent = new Intent(
                activity,
                ActivityUpdateTables.class
        );

        // Passes start_activity_main=false and force_week_update=true for ActivityUpdateTables to
        // read.
        intent.putExtra(
                "start_activity_main",
                false
        );

        intent.putExtra(
                "force_week_update",
                true
        );

        context.startActivity(intent);

        dialog.dismiss();

    }

    @SuppressLint("SetTextI18n")
    private void dialogFilter() {

        final Dialog dialog = customDialog.buildDialog(
                R.layout.dialog_confirm,
                true
        );

        TextView textBody = customDialog.setTextDialog(R.id.textBody);

        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        // The labels replace the confirm layout's defaults: OK writes true to filters_enabled and
        // Cancel writes false, so either button saves a choice.
        buttonOk.setText("Enable");
        buttonCancel.setText("Disable");

        textBody.setText("Enable or disable filters from the list of movements?");

        buttonOk.setOnClickListener(v -> enableFilters(dialog, v));

        buttonCancel.setOnClickListener(v -> disableFilters(dialog, v));

    }

    @SuppressLint("SetTextI18n")
    private void dialogTransfers() {

        final Dialog dialog = customDialog.buildDialog(
                R.layout.dialog_confirm,
                true
        );

        TextView textBody = customDialog.setTextDialog(R.id.textBody);

        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        buttonOk.setText("Yes");
        buttonCancel.setText("No");

        textBody.setText("Do you want to translate transfers?");

        // Yes runs both database updates in translateTransfers; No only closes.
        buttonOk.setOnClickListener(v -> translateTransfers(dialog, v));

        buttonCancel.setOnClickListener(v -> dialog.dismiss());

    }

    @SuppressLint("SetTextI18n")
    private void dialogWeekNumbers() {

        final Dialog dialog = customDialog.buildDialog(
                R.layout.dialog_confirm,
                true
        );

        TextView textBody = customDialog.setTextDialog(R.id.textBody);

        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        buttonOk.setText("Yes");
        buttonCancel.setText("No");

        textBody.setText("Do you want to update the number of weeks in the database?");

        buttonOk.setOnClickListener(v -> startUpdateTables(dialog, v));

        buttonCancel.setOnClickListener(v -> dialog.dismiss());

    }

    private void onTransfersTitleTapped(View v) {

        transferCount++;

        // The check uses >= rather than ==, so the dialog keeps appearing on every tap after the
        // third.
        if (transferCount >= 3) {

            dialogTransfers();

        }

    }

    private void onDateIdxTitleTapped(View v) {

        dateIdxCount++;

        if (dateIdxCount >= 3) {

            // Unlike the other two triggers, this one runs with no confirmation dialog, and each
            // tap from the third on starts a new FixTimeAndDateIdx.
            new FixTimeAndDateIdx(context).execute();

        }

    }

    private void onWeekTitleTapped(View v) {

        weekCount++;

        if (weekCount >= 3) {

            dialogWeekNumbers();

        }

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be an Activity; the cast throws ClassCastException otherwise.
        this.activity = (Activity) context;
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.fragment_help,
                container,
                false
        );

        Function func = new Function(context);

        customDialog = new CustomDialog(context);
        // Set before any dialog can open, since enableFilters and disableFilters write through it.
        preferences = func.getSharedPreferences();

        Theme theme = new Theme(context, rootView);

        theme.setScrollMain(R.id.scrollMain);

        theme.setTextView(R.id.text1);

        TextView text2 = theme.setTextView(R.id.text2);

        theme.setTextView(R.id.title_add_income);
        theme.setTextView(R.id.title_add_expense);
        theme.setTextView(R.id.title_movement_list);
        theme.setTextView(R.id.title_report_by_date);
        theme.setTextView(R.id.title_report_by_category);
        theme.setTextView(R.id.title_agenda);
        theme.setTextView(R.id.title_budgets);
        theme.setTextView(R.id.title_accounts);
        theme.setTextView(R.id.title_frequent_records);
        theme.setTextView(R.id.title_settings);

        theme.setTextView(R.id.text_add_income);
        theme.setTextView(R.id.text_add_expense);

        TextView textMovementList = theme.setTextView(R.id.text_movement_list);

        TextView textReportByDate = theme.setTextView(R.id.text_report_by_date);

        theme.setTextView(R.id.text_report_by_category);
        theme.setTextView(R.id.text_agenda);
        theme.setTextView(R.id.text_budgets);
        theme.setTextView(R.id.text_accounts);
        theme.setTextView(R.id.text_frequent_records);
        theme.setTextView(R.id.text_settings);

        LinearLayout layoutPRO = rootView.findViewById(R.id.layoutHelpPRO);

        // Show option only to the PRO version
        if (!func.isScreenPRO()) layoutPRO.setVisibility(View.GONE);

        // text2 opens the transfer conversion, text_movement_list runs the date index fix, and
        // text_report_by_date opens the week update; the setTextView calls above return these
        // views for wiring.
        text2.setOnClickListener(v -> onTransfersTitleTapped(v));

        textMovementList.setOnClickListener(v -> onDateIdxTitleTapped(v));

        textReportByDate.setOnClickListener(v -> onWeekTitleTapped(v));

        return rootView;

    }

    @Override
    public void onResume() {

        super.onResume();

        new SetAnalytics(context);

    }

}

/*
 * Builds a report that groups money movements by category for one type, income or expense, and one
 * time window, and shows it as a list sorted by amount with a grand total. A user can open one
 * category to see its movements, open a chart screen, or export a spreadsheet. The user's choices
 * (type, kind of period, day, week, fortnight, month, year, date range and the all-years flag)
 * live in fields. They are read from shared preferences in onCreateView and written back by
 * saveChanges after each run. A change of selection starts asyncUpdate. Its prepareViews disables
 * the controls, createReport fills listModelReportCategory off the main thread, and updateViews
 * then shows the result. createReport leaves the row condition in whereCursor and the period
 * condition in whereSum, and dialogDetail reuses both.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityGraph;
import mic.app.gastosdiarios_clasico.adapters.AdapterList;
import mic.app.gastosdiarios_clasico.adapters.AdapterReportsByCategory;
import mic.app.gastosdiarios_clasico.dialogfragments.DialogFragmentCalendar;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.files.FileShare;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.models.ModelExport;
import mic.app.gastosdiarios_clasico.models.ModelReportCategory;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.MenuRecords;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * This class shows the summary by category.
 * The app first creates a list and then display all items
 * depending of the period selected
 */

public class FragmentReportByCategory extends Fragment {

  /**
   * Log tag for report messages; ADS below tags the advertising messages.
   */
  private static final String TAG = "REPORT_BY_CATEGORY";
  private static final String ADS = "ADVERTISING";
  /**
   * These period codes must equal the positions of the entries in listReports2, because
   * onPeriodSelected stores the tapped index straight into period, and createReport and
   * prepareViews switch on these constants.
   */
  private static final int REPORT_BY_DAY = 0;
  private static final int REPORT_BY_PERIOD = 1;
  private static final int REPORT_BY_WEEK = 2;
  private static final int REPORT_BY_BIWEEK = 3;
  private static final int REPORT_BY_MONTH = 4;
  private static final int REPORT_BY_YEAR = 5;
  /**
   * Default for type, which indexes listReports1: 0 is income and 1 is expense. getSign turns 0
   * into "+" and any other value into "-".
   */
  private static final int REPORT_BY_EXPENSE = 1;
  /**
   * Compared with the "account_selection" preference in getAmountExChange; when they match,
   * amounts are used without currency conversion.
   */
  private static final int SELECTION_ONE_ACCOUNT = 1;
  /**
   * Text size option handed to AdapterList for the rows of the detail dialog.
   */
  private static final int TEXT_SMALL = 0;
  // List for Graph
  private final static List<String> listCategories = new ArrayList<>();
  /**
   * Static and returned by the getters below, so another screen can read them without this
   * fragment instance. onGraphClick refills them from the current report just before it starts
   * ActivityGraph.
   */
  private final static List<String> listLabels = new ArrayList<>();
  private final static List<Double> listAmounts = new ArrayList<>();

  /**
   * One entry per category of the last run, built by updateList and sorted by sortList.
   * onListItemClick indexes it by the tapped row position, so its order is the order the adapter
   * shows.
   */
  private final List<ModelReportCategory> listModelReportCategory = new ArrayList<>();
  /**
   * Labels for the type picker (income, expense) and the period picker; the positions in these
   * lists are the values stored in type and period.
   */
  private List<String> listReports1 = new ArrayList<>();
  private List<String> listReports2 = new ArrayList<>();
  /**
   * Export rows rebuilt by updateListToExport on each export or graph click.
   */
  private final List<String[]> listCSV = new ArrayList<>();
  private final List<ModelExport> listExport = new ArrayList<>();

  private Context context;
  private Button buttonExport,
      buttonGraph;
  private Button spinnerType,
      spinnerPeriod,
      spinnerLeft,
      spinnerRight;
  private CustomDialog customDialog;
  private Currency currency;
  /**
   * Cursor shared by createReport and the getString, getAmount and isTransfer helpers, which all
   * read its current row. The detail dialog opens its own local cursor instead.
   */
  private Cursor cursor;
  private Database database;
  private Function func;
  private InterstitialAd interstitialAd;
  private LinearLayout layoutProgress;
  private ListView listReport;
  private SharedPreferences preferences;
  /**
   * createReport sets sheetName, titleGraph, whereCursor and whereSum for the current period.
   * whereSum holds only the period condition, without sign or account filter.
   */
  private String appIsoCode,
      dateReport,
      datePeriod1,
      datePeriod2,
      nameMonth,
      sheetName,
      titleGraph,
      whereCursor,
      whereSum;
  private TextView textCurrencyUsed,
      textTotal;
  /**
   * isEdited is raised when a row's menu is opened in the detail dialog. isWorking is set while
   * createReport runs, so a second asyncUpdate that starts in the meantime skips building the
   * report.
   */
  private boolean isEdited,
      isAllYears,
      isWorking = false;
  /**
   * week, biweek and month are 1-based, because the selection handlers store the tapped index plus
   * one.
   */
  private int biweek,
      month,
      week,
      year;
  /**
   * Sum of the converted amounts of all rows in the last run; updateViews shows it as the total.
   */
  private double totalAmount = 0;
  private int type = 0;
  private int period = 0;

  /**
   * Each getter returns the live static list itself.
   */
  public static List<String> getListCategories() {
    return listCategories;
  }

  public static List<String> getListLabels() {
    return listLabels;
  }

  public static List<Double> getListAmounts() {
    return listAmounts;
  }

  /**
   * The stored context is used to build every helper in onCreateView and the ad in
   * requestNewInterstitial.
   */
  @Override
  public void onAttach(@NonNull Context cntxt) {
    super.onAttach(cntxt);
    context = cntxt;
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // Helpers are created before anything reads preferences, because preferences comes from func.
    View v = inflater.inflate(R.layout.fragment_reports, container, false);
    currency = new Currency(context);
    func = new Function(context);
    customDialog = new CustomDialog(context);
    database = new Database(context);
    preferences = func.getSharedPreferences();
    appIsoCode = database.getISOCode();
    // Load last state as default
    type = preferences.getInt("report_category_type", REPORT_BY_EXPENSE);
    period = preferences.getInt("report_category_period", REPORT_BY_MONTH);
    dateReport = preferences.getString("report_category_date", func.getDate());
    month = preferences.getInt("report_category_month_number", func.getMonthInteger(dateReport));
    week = preferences.getInt("report_category_week_number", func.getWeekInteger(dateReport));
    biweek = preferences.getInt("report_category_biweek_number", func.getBiweekInteger(dateReport));
    year = preferences.getInt("report_category_year_number", func.getYearInteger(dateReport));
    datePeriod1 = preferences.getString("report_category_period_1", func.getDate());
    datePeriod2 = preferences.getString("report_category_period_2", func.getDate());
    isAllYears = preferences.getBoolean("report_category_all_years", false);
    // Runs after month is restored, because prepareViews and createReport display nameMonth.
    updateNameMonth();

    Theme theme = new Theme(context, v);
    TextView textAccountName = theme.setTextView(R.id.textAccountName);
    textAccountName.setText(func.getSelectedAccounts(database));
    layoutProgress = v.findViewById(R.id.layoutProgress);
    theme.setTextView(R.id.textProgress);
    theme.setRelativeLayoutMain(R.id.relativeLayoutMain);
    // Spinner values
    listReports1 = new ArrayList<>(Arrays.asList(
        func.getstr(R.string.income),
        func.getstr(R.string.expense)));
    // The order of this resource defines the period codes above.
    listReports2 = func.getListFromResource(R.array.reports_03);
    LinearLayout layoutToolBar = v.findViewById(R.id.layoutToolBar);
    layoutToolBar.setBackgroundResource(theme.getToolBarBackground());
    spinnerType = theme.setSpinner(R.id.spinnerType);
    spinnerPeriod = theme.setSpinner(R.id.spinnerPeriod);
    spinnerLeft = theme.setSpinner(R.id.spinnerLeft);
    spinnerRight = theme.setSpinner(R.id.spinnerRight);
    // View to hold items
    listReport = theme.setListView(R.id.listReport);
    TextView textIncome = theme.setTotalText(R.id.textIncome);
    TextView textExpense = theme.setTotalText(R.id.textExpense);
    textTotal = theme.setTotalText(R.id.textBalance);
    textCurrencyUsed = theme.setTextView(R.id.textCurrencyUsed);
    buttonGraph = theme.setButton(R.id.buttonGraph);
    buttonExport = theme.setButton(R.id.buttonExport);
    // type and period restored from preferences index these label lists directly.
    spinnerType.setText(listReports1.get(type));
    spinnerPeriod.setText(listReports2.get(period));
    // Graph and export stay off until updateViews finds at least one category.
    buttonGraph.setEnabled(false);
    buttonExport.setEnabled(false);
    textTotal.setText("");
    textIncome.setVisibility(View.GONE);
    textExpense.setVisibility(View.GONE);
    // Icons
    buttonGraph.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chart_pie, 0, 0, 0);
    // Tablets get the larger result icon next to the total.
    int sign_result = func.isTablet() ? R.drawable.sign_small_result : R.drawable.sign_xsmall_result;
    textTotal.setCompoundDrawablesWithIntrinsicBounds(0, 0, sign_result, 0);
    // Events
    listReport.setOnItemClickListener(this::onListItemClick);
    spinnerType.setOnClickListener(this::onTypeClick);
    spinnerPeriod.setOnClickListener(this::onPeriodClick);
    buttonGraph.setOnClickListener(this::onGraphClick);
    buttonExport.setOnClickListener(this::onExportClick);
    // The ad is requested once per view creation and shown after each report run by
    // showInterstitial.
    requestNewInterstitial();
    // Create report
    // noinspection deprecation
    new asyncUpdate().execute();
    return v;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // createReport already closes the cursor after each loop; this covers a cursor left open when
    // the fragment is destroyed.
    if (cursor != null)
      cursor.close();
  }

  @Override
  public void onResume() {
    super.onResume();
    // A new SetAnalytics object is created on every resume.
    new SetAnalytics(context);
  }

  /**
   * Runs on the background thread from doInBackground. For type 1, monthly, month 3 and year Y,
   * whereCursor becomes the account SQL plus " AND month='3' AND year='Y' AND sign='-'" and
   * whereSum becomes "month='3' AND year='Y'".
   */
  private void createReport() {

    // Create SQL
    String sign = getSign();
    // The trailing space lets each case append its own "AND ..." to the account filter.
    whereCursor = database.getSqlAccounts() + " ";
    switch (period) {

      case REPORT_BY_YEAR:
        sheetName = func.getstr(R.string.report_title_yearly);
        // With all years on, the condition year<>'*' takes the place of a single year and the
        // title uses the all-years label.
        if (isAllYears) {
          whereCursor += "AND year<>'*' AND sign='" + sign + "'";
          whereSum = "year<>'*'";
          titleGraph = sheetName + " - " + func.getstr(R.string.year_all);
        } else {
          whereCursor += "AND year='" + year + "' AND sign='" + sign + "'";
          whereSum = "year='" + year + "'";
          titleGraph = sheetName + " - " + year;
        }
        break;
      case REPORT_BY_MONTH:
        sheetName = func.getstr(R.string.report_title_monthly);
        titleGraph = sheetName + " - " + nameMonth + " " + year;
        whereCursor += "AND month='" + month + "' AND year='" + year + "' AND sign='" + sign + "'";
        whereSum = "month='" + month + "' AND year='" + year + "'";
        break;
      case REPORT_BY_BIWEEK:
        sheetName = func.getstr(R.string.report_title_biweekly);
        titleGraph = sheetName + " - " + getBiweek(biweek) + " " + year;
        whereCursor += "AND fortnight='" + biweek + "' AND year='" + year + "' AND sign='" + sign + "'";
        whereSum = "fortnight='" + biweek + "' AND year='" + year + "'";
        break;
      case REPORT_BY_WEEK:
        sheetName = func.getstr(R.string.report_title_weekly);
        titleGraph = sheetName + " - " + func.getWeekPeriod(week, year) + " " + year;
        whereCursor += "AND week='" + week + "' AND year='" + year + "' AND sign='" + sign + "'";
        whereSum = "week='" + week + "' AND year='" + year + "'";
        break;
      case REPORT_BY_DAY:
        sheetName = func.getstr(R.string.report_title_per_day);
        titleGraph = sheetName + " - " + func.getDateToDisplay(dateReport);
        whereCursor += "AND date='" + dateReport + "' AND sign='" + sign + "'";
        whereSum = "date='" + dateReport + "'";
        break;
      case REPORT_BY_PERIOD:
        sheetName = func.getstr(R.string.report_title_by_period);
        titleGraph = sheetName + " - " + func.getDateToDisplay(datePeriod1) + " " + func.getstr(R.string.to) + " " +
            func.getDateToDisplay(datePeriod2);
        // The start day is joined with 00:00:00 and the end day with 23:59:59, so BETWEEN on
        // date_idx includes both end days in full.
        String start = func.getDateIdx(datePeriod1, "00:00:00");
        String end = func.getDateIdx(datePeriod2, "23:59:59");
        whereCursor += "AND date_idx BETWEEN '" + start + "' AND '" + end + "' AND sign='" + sign + "'";
        whereSum = "date_idx BETWEEN '" + start + "' AND '" + end + "'";
        break;
    }

    //-------
    // Loop
    //-------
    listModelReportCategory.clear();
    // Reset so each run starts from zero rather than adding to the previous total.
    totalAmount = 0;
    // getCursor also stores whereSum in preferences, so whereSum must already be set for this
    // period.
    cursor = getCursor(whereCursor, "");
    // One sum for the whole period and sign, computed once and given to each new category entry;
    // the row loop does not change it.
    double totalAccount = getSum(whereSum, sign);
    if (cursor.moveToFirst()) {
      do {
        boolean isTransfer = isTransfer();
        String category = getString("category");
        // Summary, in other currency, uses the default rate of this account
        String account = getString("account");
        // Reads the amount of the current cursor row, so it must run before moveToNext.
        double amount = getAmountExChange(account);
        updateList(category, sign, account, amount, totalAccount, isTransfer);
      } while (cursor.moveToNext());
    }
    // Order matters: titles and sorting first, then the cursor is closed, and saveChanges records
    // the state that onCreateView restores next time.
    sortList();
    cursor.close();
    saveChanges();
  }

  /**
   * Merges one row into its category. For rows Food 10, Food 5 and Rent 100, the result is Food 15
   * with counter 2, Rent 100 with counter 1, and totalAmount 115. Only the first row of a category
   * supplies its account and transfer flag.
   */
  private void updateList(String category, String sign, String account, double amount, double total,
                          boolean isTransfer) {
    totalAmount += amount;
    // -1 means the category has not been seen in this run; the names must match exactly, case
    // included.
    int index = search(category, listModelReportCategory);
    if (index == -1) {
      Log.i(TAG, category + ", " + amount + " " + sign);
      listModelReportCategory.add(new ModelReportCategory(category, sign, account, amount, total, 1, isTransfer));
    } else {
      ModelReportCategory modelReportCategory = listModelReportCategory.get(index);
      int counter = modelReportCategory.getCounter() + 1;
      modelReportCategory.setAmount(amount + modelReportCategory.getAmount());
      modelReportCategory.setCounter(counter);
      listModelReportCategory.set(index, modelReportCategory);
    }
  }

  private void dialogDetail(String category, double total) {

    // Reset so only rows tapped in this dialog cause a rebuild on close.
    isEdited = false;
    Dialog dialog = customDialog.buildDialog(R.layout.dialog_list_detail, true);
    ListView listDetail = customDialog.setListViewDialog(R.id.listDetail);
    TextView textTotal = customDialog.setTotalText(R.id.textTotal);
    Button buttonExport = customDialog.setButtonDialog(R.id.buttonExport);
    Button buttonClose = customDialog.setButtonDialog(R.id.buttonClose);
    // The total shown is the category sum passed from the report list, not a recount of the
    // cursor.
    textTotal.setText(currency.format(total));
    TextView textCurrencyUsed = customDialog.setTextDialog(R.id.textCurrencyUsed);
    // The currency label appears only when the currency itself is hidden from the amounts.
    if (currency.isCurrencyHidden()) {
      String currency_used = func.getstr(R.string.currency_used) + " " +
          currency.getIsoCode();
      textCurrencyUsed.setText(currency_used);
      textCurrencyUsed.setVisibility(View.VISIBLE);
    } else {
      textCurrencyUsed.setVisibility(View.GONE);
    }
    // Get filtered cursor; quotes in the name are doubled, as the movement list does. The category
    // condition is stored with whereSum by getCursor, then dropped so the next detail starts anew.
    String safeCategory = category.replace("'", "''");
    String wherePeriod = whereSum;
    whereSum += " AND category='" + safeCategory + "'";
    String where = whereCursor + " AND category='" + safeCategory + "'";
    // This cursor belongs to the dialog and is closed when the dialog is dismissed, apart from the
    // field cursor used by the report.
    Cursor cursor = getCursor(where, "date_idx");
    whereSum = wherePeriod;
    AdapterList detailedList = new AdapterList(context, cursor, database, func, currency, TEXT_SMALL, true);
    // Load data
    listDetail.setAdapter(detailedList);
    listDetail.setOnItemClickListener((adapterView, view, i, l) -> onDetailItemClick(detailedList, textTotal, adapterView, view, i, l));
    // Disable Export button if there's no record
    if (cursor.getCount() == 0) buttonExport.setEnabled(false);
    // Events
    buttonExport.setOnClickListener(view -> onDetailExportClick(cursor, view));
    // Close rebuilds the report if needed. Dismissing by any route also closes the dialog's cursor
    // through the listener below.
    buttonClose.setOnClickListener(view -> onDetailCloseClick(cursor, dialog, view));
    dialog.setOnDismissListener(d -> cursor.close());
  }

  /**
   * Dates picked here are written to datePeriod1 and datePeriod2 by onDateSelected as soon as they
   * are chosen. OK only starts the report, and Cancel just dismisses.
   */
  private void dialogPeriod() {

    // Initialize
    Dialog dialog = customDialog.buildDialog(R.layout.dialog_period, true);
    customDialog.setTextDialog(R.id.text1);
    customDialog.setTextDialog(R.id.text2);
    TextView spinnerDate1 = customDialog.setSpinnerDialog(R.id.spinnerDate1);
    TextView spinnerDate2 = customDialog.setSpinnerDialog(R.id.spinnerDate2);
    spinnerDate1.setText(func.getDateToDisplay(datePeriod1));
    spinnerDate2.setText(func.getDateToDisplay(datePeriod2));
    Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
    Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

    // Events
    spinnerDate1.setOnClickListener(view -> onStartDateClick(spinnerDate1, view));
    spinnerDate2.setOnClickListener(view -> onEndDateClick(spinnerDate2, view));
    buttonOk.setOnClickListener(view -> onPeriodOkClick(dialog, view));
    buttonCancel.setOnClickListener(view -> dialog.dismiss());
  }

  private void saveChanges() {

    // The keys match those read in onCreateView. The month name is saved as well, though
    // onCreateView rebuilds it from the month number.
    SharedPreferences.Editor edit = preferences.edit();
    // Save last changes to show in next load
    edit.putInt("report_category_type", type);
    edit.putInt("report_category_period", period);
    edit.putString("report_category_date", dateReport);
    edit.putInt("report_category_week_number", week);
    edit.putInt("report_category_biweek_number", biweek);
    edit.putString("report_category_month_name", nameMonth);
    edit.putInt("report_category_month_number", month);
    edit.putInt("report_category_year_number", year);
    edit.putString("report_category_period_1", datePeriod1);
    edit.putString("report_category_period_2", datePeriod2);
    edit.putBoolean("report_category_all_years", isAllYears);
    edit.apply();
  }

  // Events

  private void onListItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
    // The position indexes listModelReportCategory directly, the same sorted list the adapter
    // shows.
    ModelReportCategory obj = listModelReportCategory.get(position);
    dialogDetail(obj.getCategory(), obj.getAmount());
  }

  private void onTypeClick(View view) {
    getListTypes();
  }

  private void onPeriodClick(View view) {
    // Dialog
    getListPeriods();
  }

  /**
   * The static lists are refilled first, so the graph gets this run's data. The title and report
   * kind go to preferences under fixed keys.
   */
  private void onGraphClick(View view) {
    updateListToExport();
    preferences.edit().putString("report_title_graph", titleGraph).apply();
    preferences.edit().putString("report_type_graph", "reports_by_category").apply();
    startActivity(new Intent(context, ActivityGraph.class));
    // noinspection ConstantConditions
    getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
  }

  private void onExportClick(View view) {
    // Builds numbered rows labelled "category (count)" from the current report before writing the
    // file.
    updateListToExport();
    FileShare fileShare = new FileShare(context);
    fileShare.setFileExcelFromReportByCategory(sheetName, listCSV, listExport);
  }

  private void onBiweekYearClick(View view) {
    getListYears(spinnerRight, false);
  }

  private void onMonthClick(View view) {
    getListMonths(spinnerLeft);
  }

  private void onMonthYearClick(View view) {
    getListYears(spinnerRight, false);
  }

  /**
   * Only yearly mode passes true, which adds the all-years entry to the year list.
   */
  private void onAllYearsClick(View view) {
    getListYears(spinnerRight, true);
  }

  private void onDayDateClick(View view) {
    // Option 0 makes onDateSelected store the date in dateReport and rerun the report.
    showDialogCalendar(spinnerRight, 0);
  }

  private void onPeriodDateClick(View view) {
    dialogPeriod();
  }

  private void onWeekClick(View view) {
    getListWeeks(spinnerLeft);
  }

  private void onWeekYearClick(View view) {
    getListYears(spinnerRight, false);
  }

  private void onBiweekClick(View view) {
    getListBiweeks(spinnerLeft);
  }

  /**
   * Hands the menu the tapped record id and the dialog's total label.
   */
  private void onDetailItemClick(AdapterList detailedList, TextView textTotal, AdapterView<?> adapterView,
                                 View view, int position, long l) {
    // Mark as edited so the report is refreshed on close
    isEdited = true;
    MenuRecords menu = new MenuRecords(context, detailedList);
    menu.setValues(l, "*");
    menu.setTotal(textTotal);
    menu.show(view);
  }

  /**
   * i is the position in listReports1 and becomes type, which getSign maps to the row sign.
   */
  private void onTypeSelected(Dialog dialog, AdapterView<?> adapterView, View view, int i, long l) {
    spinnerType.setText(listReports1.get(i));
    type = i;
    dialog.dismiss();
    // noinspection deprecation
    new asyncUpdate().execute();
  }

  private void onPeriodSelected(Dialog dialog, AdapterView<?> adapterView, View view, int i, long l) {
    spinnerPeriod.setText(listReports2.get(i));
    period = i;
    dialog.dismiss();
    // noinspection deprecation
    new asyncUpdate().execute();
  }

  /**
   * The local year shadows the field, hence this.year. Choosing the all-years label only sets the
   * flag and keeps the previous year number.
   */
  private void onYearSelected(List<String> listYears, Button button, Dialog dialog, AdapterView<?> adapterView,
                              View view, int i, long l) {
    String year = listYears.get(i);
    button.setText(year);
    // All years
    isAllYears = year.equals(func.getstr(R.string.all));
    if (!isAllYears)
      this.year = func.strToInt(year);
    // Create report
    // noinspection deprecation
    new asyncUpdate().execute();
    dialog.dismiss();
  }

  private void onWeekSelected(Button button, List<String> listWeeks, Dialog dialog, AdapterView<?> adapterView,
                              View view, int i, long l) {
    // The first row is week 1, so tapping the third row sets week 3.
    week = i + 1;
    button.setText(listWeeks.get(i));
    // Create and save report
    // noinspection deprecation
    new asyncUpdate().execute();
    dialog.dismiss();
  }

  private void onMonthSelected(List<String> listMonths, Button button, Dialog dialog, AdapterView<?> adapterView,
                               View view, int i, long l) {
    // Uses the same months resource as updateNameMonth, so index i is month i plus one.
    month = i + 1;
    nameMonth = listMonths.get(i);
    button.setText(nameMonth);
    // Create and save report
    // noinspection deprecation
    new asyncUpdate().execute();
    dialog.dismiss();
  }

  private void onBiweekSelected(Button button, List<String> listBiweek, Dialog dialog, AdapterView<?> adapterView,
                                View view, int i, long l) {
    // Fortnights are numbered from 1 like weeks; the label comes from the list shown.
    biweek = i + 1;
    button.setText(listBiweek.get(i));
    // Create and save report
    // noinspection deprecation
    new asyncUpdate().execute();
    dialog.dismiss();
  }

  /**
   * The range dates were already stored when picked, so this only runs the report.
   */
  private void onPeriodOkClick(Dialog dialog, View view) {
    // Run report
    // noinspection deprecation
    new asyncUpdate().execute();
    dialog.dismiss();
  }

  private void onDetailExportClick(Cursor cursor, View view) {
    // Exports every movement in the detail cursor, the same rows the dialog lists.
    FileShare fileShare = new FileShare(context);
    fileShare.setFileExcelFromMovementList(cursor);
  }

  private void onDetailCloseClick(Cursor cursor, Dialog dialog, View view) {
    // isEdited becomes true as soon as any row's menu is opened, so the report is rebuilt whenever
    // a row was tapped, whether or not a record changed.
    if (isEdited) {
      // Create and save report
      // noinspection deprecation
      new asyncUpdate().execute();
    }
    cursor.close();
    dialog.dismiss();
  }

  // Functions

  private void prepareViews() {

    // Runs on the main thread from onPreExecute. Outside yearly mode, an all-years selection moves
    // year to the current year while isAllYears stays set. Each period shows its own left and
    // right pickers with their own click handlers.
    listReport.setVisibility(View.GONE);
    layoutProgress.setVisibility(View.VISIBLE);
    textTotal.setText(currency.format(0.0));
    // Adjust current and recent year
    if (period != REPORT_BY_YEAR) {
      // Change year (for all years) to current
      if (isAllYears)
        year = func.getYearInteger(func.getDate());
    }
    // Get values to fill First Spinner (days, weeks, months...) and Second Spinner (year...)
    switch (period) {
      // The range uses GONE for the left picker, while day and year use INVISIBLE, which keeps its
      // space in the layout.
      case REPORT_BY_PERIOD:
        String text = func.getDateToDisplay(datePeriod1) + " " + func.getstr(R.string.to) + " " +
            func.getDateToDisplay(datePeriod2);
        spinnerLeft.setVisibility(View.GONE);
        spinnerRight.setVisibility(View.VISIBLE);
        spinnerRight.setText(text);
        spinnerRight.setOnClickListener(this::onPeriodDateClick);
        break;
      case REPORT_BY_DAY:
        spinnerLeft.setVisibility(View.INVISIBLE);
        spinnerRight.setVisibility(View.VISIBLE);
        spinnerRight.setText(func.getDateToDisplay(dateReport));
        spinnerRight.setOnClickListener(this::onDayDateClick);
        break;
      case REPORT_BY_WEEK:
        spinnerLeft.setVisibility(View.VISIBLE);
        spinnerRight.setVisibility(View.VISIBLE);
        // The week label comes from func for the stored week and year, not from a stored string.
        spinnerLeft.setText(func.getWeekPeriod(week, year));
        spinnerRight.setText(String.valueOf(year));
        spinnerLeft.setOnClickListener(this::onWeekClick);
        spinnerRight.setOnClickListener(this::onWeekYearClick);
        break;
      case REPORT_BY_BIWEEK:
        // Update biweek
        spinnerLeft.setVisibility(View.VISIBLE);
        spinnerRight.setVisibility(View.VISIBLE);
        spinnerLeft.setText(getBiweek(biweek));
        spinnerRight.setText(String.valueOf(year));
        spinnerLeft.setOnClickListener(this::onBiweekClick);
        spinnerRight.setOnClickListener(this::onBiweekYearClick);
        break;
      case REPORT_BY_MONTH:
        spinnerLeft.setVisibility(View.VISIBLE);
        spinnerRight.setVisibility(View.VISIBLE);
        spinnerLeft.setText(nameMonth);
        spinnerRight.setText(String.valueOf(year));
        spinnerLeft.setOnClickListener(this::onMonthClick);
        spinnerRight.setOnClickListener(this::onMonthYearClick);
        break;
      case REPORT_BY_YEAR:
        spinnerLeft.setVisibility(View.INVISIBLE);
        spinnerRight.setVisibility(View.VISIBLE);
        // Yearly mode shows the all-years label instead of a number when the flag is set.
        spinnerRight.setText(isAllYears ? func.getstr(R.string.all) : String.valueOf(year));
        spinnerRight.setOnClickListener(this::onAllYearsClick);
        break;
    }
    // Everything stays disabled until updateViews runs after the background work.
    setEnableControls(false);
  }

  /**
   * Rebuilds all five lists from listModelReportCategory in its sorted order. For a second entry
   * Food with counter 2 and amount 15, listExport gets (2, "Food (2)", 15) and listCSV gets ["2",
   * "Food (2)", formatted 15].
   */
  private void updateListToExport() {
    listCategories.clear();
    listLabels.clear();
    listAmounts.clear();
    listExport.clear();
    listCSV.clear();
    for (int i = 0; i < listModelReportCategory.size(); i++) {
      ModelReportCategory obj = listModelReportCategory.get(i);
      listCategories.add(obj.getCategory());
      listLabels.add(currency.format(obj.getAmount()));
      listAmounts.add(obj.getAmount());
      listExport.add(new ModelExport(i + 1, obj.getCategory() + " (" + obj.getCounter() + ")", obj.getAmount()));
      listCSV.add(convertToArray(String.valueOf(i + 1), obj.getCategory() + " (" + obj.getCounter() + ")",
          currency.format(obj.getAmount())));
    }
  }

  private void updateViews() {

    // Enabling comes first; the empty branch below then turns graph and export back off, so this
    // order is needed.
    setEnableControls(true);
    layoutProgress.setVisibility(View.GONE);
    listReport.setVisibility(View.VISIBLE);
    // Total
    if (!listModelReportCategory.isEmpty()) {
      buttonGraph.setEnabled(true);
      buttonExport.setEnabled(true);
      textTotal.setText(currency.format(totalAmount));
      // Show currency used in app
      if (currency.isCurrencyHidden()) {
        String currencyUsed = func.getstr(R.string.currency_used) + " " + currency.getIsoCode();
        textCurrencyUsed.setText(currencyUsed);
        textCurrencyUsed.setVisibility(View.VISIBLE);
      } else {
        textCurrencyUsed.setVisibility(View.GONE);
      }
    } else {
      buttonGraph.setEnabled(false);
      buttonExport.setEnabled(false);
      textTotal.setText(currency.format(0.0));
      // Hide Currency
      textCurrencyUsed.setVisibility(View.GONE);
    }
    // Update list
    boolean isTablet = func.isTablet();
    // A new adapter is set on each run over the same list object.
    listReport.setAdapter(new AdapterReportsByCategory(context, database, currency, isTablet, listModelReportCategory));
  }

  /**
   * An inner task that uses the fragment's fields directly; the annotation silences the lint
   * warning about holding the fragment.
   */
  @SuppressLint("StaticFieldLeak")
  private class asyncUpdate extends AsyncTask<Void, Void, Boolean> {

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // Show progress
      prepareViews();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
      // When another run is in progress, createReport is skipped and this task only returns true.
      if (!isWorking) {
        isWorking = true;
        createReport();
      }
      return true;
    }

    @Override
    protected void onPostExecute(Boolean done) {
      // The ad is offered after every run, before the fragment check below.
      isWorking = false;
      showInterstitial();
      // Stops if the fragment is no longer attached or has no view, so updateViews does not touch
      // views that are gone.
      if (!isFragmentSafe() || isCancelled()) {
        return;
      }
      // Hide progress
      updateViews();
    }
  }

  // No async

  private static int search(String category, List<ModelReportCategory> array) {
    // Returns the first index whose category equals the given name, or -1.
    for (int i = 0; i < array.size(); i++)
      if (array.get(i).getCategory().equals(category))
        return i;
    return -1;
  }

  /**
   * One export row of three cells: row number, label and formatted amount.
   */
  private String[] convertToArray(String row, String col1, String col2) {
    String[] list = new String[3];
    list[0] = row;
    list[1] = col1;
    list[2] = col2;
    return list;
  }

  /**
   * Sets each title to "category (count)", then sorts by amount from highest to lowest. Amounts 15
   * and 100 end up as 100, 15. Collections.sort is stable, so equal amounts keep their first-seen
   * order.
   */
  private void sortList() {
    if (!listModelReportCategory.isEmpty()) {
      for (int i = 0; i < listModelReportCategory.size(); i++) {
        ModelReportCategory modelReportCategory = listModelReportCategory.get(i);
        modelReportCategory.setTitle(modelReportCategory.getCategory() + " (" +
            modelReportCategory.getCounter() + ")");
      }
    }
    // Sort array
    Collections.sort(listModelReportCategory,
        (o1, o2) -> Double.compare(o2.getAmount(), o1.getAmount()));
  }

  /**
   * Maps month 1 to 12 onto indexes 0 to 11 of the months resource. A month outside that range
   * leaves nameMonth as it was.
   */
  private void updateNameMonth() {

    List<String> meses = func.getListFromResource(R.array.months);
    try {
      if (month - 1 >= 0 && month - 1 <= 11)
        nameMonth = meses.get(month - 1);
    }
    catch (NumberFormatException nfe) {
      Log.i(TAG, "Error: " + nfe.getMessage());
      nameMonth = meses.get(0);
      month = 1;
    }
  }

  private void getListTypes() {
    // The picker gets the current label, and the tap is handled by onTypeSelected.
    Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
    ListView listView = func.createListToChoose(dialog, listReports1.get(type), listReports1);
    listView.setOnItemClickListener((adapterView, view, i, l) -> onTypeSelected(dialog, adapterView, view, i, l));
  }

  private void getListPeriods() {
    Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
    ListView listView = func.createListToChoose(dialog, listReports2.get(period), listReports2);
    listView.setOnItemClickListener((adapterView, view, i, l) -> onPeriodSelected(dialog, adapterView, view, i, l));
  }

  private void getListYears(Button button, boolean isReport) {
    Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
    // Years come from the database newest first. The all-years entry is added only for the yearly
    // report, and the Button passed in gets the chosen text.
    List<String> listYears = database.getYears("DESC");
    if (isReport)
      listYears.add(func.getstr(R.string.all));
    ListView listView = func.createListToChoose(dialog, button.getText().toString(), listYears);
    listView.setOnItemClickListener((adapterView, view, i, l) -> onYearSelected(listYears, button,
        dialog, adapterView, view, i, l));
  }

  private void getListWeeks(Button button) {
    Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
    // Built for the current year, so the tapped index plus one is the week number within that
    // year.
    List<String> listWeeks = func.getWeekList(year);
    ListView listView = func.createListToChoose(dialog, button.getText().toString(), listWeeks);
    listView.setOnItemClickListener((adapterView, view, i, l) -> onWeekSelected(button, listWeeks, dialog,
        adapterView, view, i, l));
  }

  private void getListMonths(Button button) {
    Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
    List<String> listMonths = func.getListFromResource(R.array.months);
    ListView listView = func.createListToChoose(dialog, button.getText().toString(), listMonths);
    listView.setOnItemClickListener((adapterView, view, i, l) -> onMonthSelected(listMonths, button, dialog,
        adapterView, view, i, l));
  }

  private void getListBiweeks(Button button) {
    Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
    // Built for the current year, like the week list.
    List<String> listBiweek = func.getBiweekList(year);
    ListView listView = func.createListToChoose(dialog, button.getText().toString(), listBiweek);
    listView.setOnItemClickListener((adapterView, view, i, l) -> onBiweekSelected(button, listBiweek, dialog,
        adapterView, view, i, l));
  }

  private void showDialogCalendar(TextView textDate, int option) {

    // Option 0 starts from the report day, 1 from the range start and 2 from the range end. The
    // same option is passed back to onDateSelected. requireNonNull throws when the fragment has no
    // manager.
    String date = dateReport;
    switch (option) {
      case 1:
        date = datePeriod1;
        break;
      case 2:
        date = datePeriod2;
        break;
    }
    DialogFragment dialogFragment = DialogFragmentCalendar.newInstance(context, date,
        time -> onDateSelected(textDate, option, time));
    FragmentManager manager = getFragmentManager();
    Objects.requireNonNull(manager);
    dialogFragment.show(manager, "DIALOG_FRAGMENT_CALENDAR");
  }

  // Events

  private void onStartDateClick(TextView spinnerDate1, View arg0) {
    showDialogCalendar(spinnerDate1, 1);
  }

  private void onEndDateClick(TextView spinnerDate2, View arg0) {
    showDialogCalendar(spinnerDate2, 2);
  }

  private void onDateSelected(TextView textDate, int option, String time) {

    // An empty result is ignored, leaving the stored dates unchanged. Only option 0 starts a
    // report; range dates wait for OK in dialogPeriod.
    if (time.isEmpty())
      return;
    textDate.setText(func.getDateToDisplay(time));
    switch (option) {
      case 0:
        dateReport = time;
        // Create and save report
        // noinspection deprecation
        new asyncUpdate().execute();
        break;
      case 1:
        datePeriod1 = time;
        break;
      case 2:
        datePeriod2 = time;
        break;
    }
  }

  private String getString(String field) {
    // Reads from the shared field cursor, so it is valid only inside createReport's loop.
    return database.getString(cursor, field);
  }

  private double getSum(String where, String sign) {
    // Appends the same transfer condition that getCursor uses, so the total and the rows follow
    // the same transfer setting.
    String where_transfer = func.getSqlTransfer("transfers_reports_by_category");
    return database.getSumMultiCurrency(sign, where + " " + where_transfer, getClass().getSimpleName() + " (935)");
  }

  private String getSign() {
    // Type 0 is income and gives "+"; any other type gives "-".
    return type == 0 ? "+" : "-";
  }

  private double getAmount() {
    return database.getDouble(cursor, "amount");
  }

  private double getAmountExChange(String account) {

    // The amount is kept when a single account is selected or the account's currency equals the
    // app currency. Otherwise it is multiplied by the account's rate, so 10 at rate 1.5 gives 15.
    int accountSelection = preferences.getInt("account_selection", SELECTION_ONE_ACCOUNT);
    String selectedIsoCode = database.getISOCodeFromAccount(account);
    double amount = getAmount();
    double newAmount;
    if (accountSelection == SELECTION_ONE_ACCOUNT || appIsoCode.equals(selectedIsoCode))
      newAmount = amount;
    else {
      double exchange = database.getRateFromAccount(account);
      newAmount = amount * exchange;
    }
    return newAmount;
  }

  private boolean isTransfer() {
    return database.getBoolean(cursor, "transfer");
  }

  private boolean isFragmentSafe() {
    // True only while the fragment is added, not being removed or detached, and still has an
    // activity and a view.
    return  !isRemoving() && getActivity() != null && !isDetached() && isAdded() && getView() != null;
  }

  // AdMob

  private void requestNewInterstitial() {
    // PRO users get no ad; otherwise one interstitial is created and loaded, and its listener only
    // logs.
    boolean isLock = func.isPRO();
    if (!isLock) {
      Log.i(ADS, "requestNewInterstitial()");
      // noinspection deprecation
      interstitialAd = new InterstitialAd(context);
      interstitialAd.setAdUnitId(func.getstr(R.string.id_interstitial_reports_by_category));
      AdRequest adRequestInterstitial = new AdRequest.Builder().build();
      interstitialAd.loadAd(adRequestInterstitial);
      interstitialAd.setAdListener(new AdListener() {
        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError adError) {
          Log.i(ADS, "failed to load interstitial: " + adError.getMessage());
        }

        @Override
        public void onAdLoaded() {
          super.onAdLoaded();
          Log.i(ADS, "interstitial has been loaded!");
        }
      });
    }
  }

  private void showInterstitial() {
    boolean isLock = func.isPRO();
    // Shows the ad only if it has finished loading. No new ad is requested here, since
    // requestNewInterstitial runs only from onCreateView.
    if (!isLock && interstitialAd != null) {
      Log.i(ADS, "showInterstitial()");
      if (interstitialAd.isLoaded())
        interstitialAd.show();
      else {
        Log.i(ADS, "interstitial was not loaded");
      }
    }
  }

  // GUI

  private String getBiweek(int biweek) {

    // Labels come from the list for the current year at index biweek minus one, so biweek 3 reads
    // index 2. An index out of range falls back to the first label.
    List<String> biweeks = func.getBiweekList(year);
    String name = biweeks.get(0);
    int idx = biweek - 1;
    if (idx > 0 && idx < biweeks.size())
      name = biweeks.get(idx);
    // Return
    return name;
  }

  private Cursor getCursor(String where, String order) {

    // Each call stores the current whereSum, row condition and order in preferences, so they
    // always reflect the most recent cursor, whether the report's or a detail dialog's.
    String select = "*";
    String table = "table_movements";
    String where_transfer = func.getSqlTransfer("transfers_reports_by_category");
    // For sorting
    preferences.edit().putString("sum_where", whereSum).apply();
    // For export
    preferences.edit().putString("cursor_where", where).apply();
    preferences.edit().putString("cursor_order", order).apply();
    // Return
    return database.getCursorWhere(table, select, where + " " + where_transfer, order);
  }

  private void setEnableControls(boolean enabled) {
    // The spinners are checked for null, but the two buttons must already be set by onCreateView.
    if (spinnerType != null)
      spinnerType.setEnabled(enabled);
    if (spinnerPeriod != null)
      spinnerPeriod.setEnabled(enabled);
    if (spinnerLeft != null)
      spinnerLeft.setEnabled(enabled);
    if (spinnerRight != null)
      spinnerRight.setEnabled(enabled);
    buttonExport.setEnabled(enabled);
    buttonGraph.setEnabled(enabled);
  }
}

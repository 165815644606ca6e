package mic.app.gastosdiarios_clasico.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.models.ModelAccounts;
import mic.app.gastosdiarios_clasico.models.ModelImageText;

/**
 * General helper: strings, preferences, stored and displayed dates, numbers, device and license.
 * Stored dates are "yyyy-MM-dd", stored times "HH:mm:ss" and date_idx is "yyyy-MM-dd HH:mm:ss".
 */
public class Function {

    private static final String PREFERENCES = "store_values";
    private static final String PACKAGE_LICENSE = "mic.app.gastosdiarios_licencia";
    private static final String DATE = "yyyy-MM-dd";
    private static final String TIME = "HH:mm:ss";
    private static final String TIME_12 = "hh:mm a";
    private static final String TIME_24 = "HH:mm";

    private final Context context;

    public Function(Context context) {
        this.context = context;
    }

    public String getstr(int resId) {
        return context.getString(resId);
    }

    public SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public void toast(int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    // License and screen mode

    /**
     * ActivityMain writes is_pro after asking for the license package, so this is true only while
     * that package is installed.
     */
    public boolean isPRO() {
        return getSharedPreferences().getBoolean("is_pro", false);
    }

    /**
     * The PRO screen mode is the "si"/"no" switch of FragmentHome, not the license itself.
     */
    public boolean isScreenPRO() {
        return getSharedPreferences().getString("is_screen_pro", "no").equals("si");
    }

    public boolean existPackageLicence() {
        return getLicenseInfo() != null;
    }

    public boolean isRightVersion(String version) {
        PackageInfo info = getLicenseInfo();
        return info != null && version.equals(info.versionName);
    }

    private PackageInfo getLicenseInfo() {
        try {
            return context.getPackageManager().getPackageInfo(PACKAGE_LICENSE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Appended to "market://" or to the web store address. */
    public String getPackageApp() {
        return "details?id=" + context.getPackageName();
    }

    public String getPackageLicense() {
        return "details?id=" + PACKAGE_LICENSE;
    }

    public boolean isTablet() {
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    public boolean isTabletLandscape() {
        return isTablet() && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    // Dates and times

    public String getDate() {
        return format(DATE, new Date());
    }

    public String getTime() {
        return format(TIME, new Date());
    }

    /** For example "2023-05-10" gives "10/05/2023" with the default date_format "dd/mm/yyyy". */
    public String getDateToDisplay(String date) {
        String pref = getSharedPreferences().getString("date_format", "dd/mm/yyyy");
        String pattern = pref.equals("mm/dd/yyyy") ? "MM/dd/yyyy" : pref.equals("yyyy/mm/dd") ? "yyyy/MM/dd" : "dd/MM/yyyy";
        Date value = parse(DATE, date);
        return value == null ? date : format(pattern, value);
    }

    /** "21:30:00" gives "09:30 pm" with time_format "12:00 pm" and "21:30" with "24:00 hrs". */
    public String getTimeToDisplay(String time) {
        Date value = parse(TIME, time);
        if (value == null) return time;
        return is24Hours() ? format(TIME_24, value) : format(TIME_12, value).toLowerCase(Locale.US);
    }

    /** The displayed time (either format) back to the stored form; seconds become 00. */
    public String getTimeApp(String time) {
        for (String pattern : new String[]{TIME_12, TIME, TIME_24}) {
            Date value = parse(pattern, time);
            if (value != null) return format(TIME, value);
        }
        return getTime();
    }

    public boolean is24Hours() {
        return getSharedPreferences().getString("time_format", "12:00 pm").equals("24:00 hrs");
    }

    public String getDateIdx(String date, String time) {
        return date + " " + time;
    }

    public int getYearInteger(String date) {
        return toCalendar(date).get(Calendar.YEAR);
    }

    public int getMonthInteger(String date) {
        return toCalendar(date).get(Calendar.MONTH) + 1;
    }

    /**
     * Week of the year starting on week_start_day, where week 1 holds January 1st (minimal days
     * in the first week = 1). Unlike Calendar.WEEK_OF_YEAR, the last days of December keep the
     * week of their own year instead of becoming week 1, so year + week always match.
     */
    public int getWeekInteger(String date) {
        Calendar calendar = toCalendar(date);
        return (calendar.get(Calendar.DAY_OF_YEAR) - 1 + getWeekOffset(calendar.get(Calendar.YEAR))) / 7 + 1;
    }

    /** Fortnight 1..24: the 1st to the 15th is the first half of the month. */
    public int getBiweekInteger(String date) {
        Calendar calendar = toCalendar(date);
        return calendar.get(Calendar.MONTH) * 2 + (calendar.get(Calendar.DAY_OF_MONTH) <= 15 ? 1 : 2);
    }

    public String getWeekPeriod(String date) {
        return getWeekPeriod(getWeekInteger(date), getYearInteger(date));
    }

    /** For example "W2: 08/01 - 14/01". */
    public String getWeekPeriod(int week, int year) {
        Calendar start = getCalendar(year, 0, 1);
        start.add(Calendar.DAY_OF_MONTH, (week - 1) * 7 - getWeekOffset(year));
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DAY_OF_MONTH, 6);
        String pattern = getSharedPreferences().getString("date_format", "dd/mm/yyyy").startsWith("dd") ? "dd/MM" : "MM/dd";
        return getstr(R.string.core_week_short) + week + ": " + format(pattern, start.getTime()) + " - " + format(pattern, end.getTime());
    }

    /** Position i is week i + 1. */
    public List<String> getWeekList(int year) {
        List<String> list = new ArrayList<>();
        int weeks = getWeekInteger(year + "-12-31");
        for (int week = 1; week <= weeks; week++) list.add(getWeekPeriod(week, year));
        return list;
    }

    /** Position i is biweek i + 1, for example "1-15 January" and "16-31 January". */
    public List<String> getBiweekList(int year) {
        List<String> list = new ArrayList<>();
        String[] months = new DateFormatSymbols().getMonths();
        for (int month = 0; month < 12; month++) {
            int lastDay = getCalendar(year, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
            list.add("1-15 " + months[month]);
            list.add("16-" + lastDay + " " + months[month]);
        }
        return list;
    }

    /** Days between the first day of the week that holds January 1st and January 1st itself. */
    private int getWeekOffset(int year) {
        boolean monday = getSharedPreferences().getString("week_start_day", "sunday").equals("monday");
        int firstDay = monday ? Calendar.MONDAY : Calendar.SUNDAY;
        return (getCalendar(year, 0, 1).get(Calendar.DAY_OF_WEEK) - firstDay + 7) % 7;
    }

    private Calendar getCalendar(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar;
    }

    /** An unreadable date counts as today. */
    private Calendar toCalendar(String date) {
        Date value = parse(DATE, date);
        Calendar calendar = Calendar.getInstance();
        if (value != null) calendar.setTime(value);
        return calendar;
    }

    private Date parse(String pattern, String text) {
        if (text == null) return null;
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
        sdf.setLenient(false);
        try {
            return sdf.parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    private String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    // Numbers and texts

    public double strToDouble(String text) {
        try {
            return Double.parseDouble(text.trim().replace(',', '.'));
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    /** Non-numbers such as the "all" label give 0. */
    public int strToInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    public boolean isNotValidDouble(String text) {
        try {
            double value = Double.parseDouble(text.trim().replace(',', '.'));
            return Double.isNaN(value) || Double.isInfinite(value);
        } catch (NumberFormatException | NullPointerException e) {
            return true;
        }
    }

    /** Two decimals with a dot, as stored in amount; "" or a non-number gives "0.00". */
    public String getFormattedValue(String amount) {
        double value = isNotValidDouble(amount) ? 0 : strToDouble(amount);
        return String.format(Locale.US, "%.2f", value);
    }

    /** Rounded to two decimals without trailing zeros: 2.50 gives "2.5". */
    public String roundDouble(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return "0";
        return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /** Splits a text joined with "," (the picture column); "" gives an empty list. */
    public List<String> stringToList(String text) {
        List<String> list = new ArrayList<>();
        if (text == null) return list;
        for (String item : text.split(",")) {
            if (!item.trim().isEmpty()) list.add(item.trim());
        }
        return list;
    }

    public String trimEnd(String text) {
        return text.replaceAll("\\s+$", "");
    }

    public String doubleDigit(int number) {
        return String.format(Locale.US, "%02d", number);
    }

    public int getMaxLength() {
        return 18;
    }

    public long getAnimationDelay() {
        return 500;
    }

    public List<String> getListFromResource(int arrayRes) {
        return new ArrayList<>(Arrays.asList(context.getResources().getStringArray(arrayRes)));
    }

    /** Sample of the app's translatable texts offered in the translation form. */
    public List<String> getListStrings() {
        int[] ids = {R.string.app_name, R.string.income, R.string.expense, R.string.cash, R.string.transfer,
                R.string.all, R.string.account_all, R.string.spinner_category, R.string.spinner_text,
                R.string.title_settings, R.string.title_help};
        List<String> list = new ArrayList<>();
        for (int id : ids) list.add(getstr(id));
        return list;
    }

    // Lists and dialogs

    /**
     * Fills the list of a dialog built with dialog_listview and checks the current item.
     */
    public ListView createListToChoose(Dialog dialog, String current, List<String> items) {
        ListView listView = dialog.findViewById(R.id.listView);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(dialog.getContext(), android.R.layout.simple_list_item_single_choice, items));
        int index = items.indexOf(current);
        if (index >= 0) {
            listView.setItemChecked(index, true);
            listView.setSelection(index);
        }
        return listView;
    }

    /** Names of the selected accounts joined with ", "; never null. */
    public String getSelectedAccounts(Database database) {
        return String.join(", ", database.getListSelectedAccounts());
    }

    /** The accounts, then a "multiple selection" row and an "all accounts" row last. */
    public List<ModelAccounts> getListRowAccounts(Database database) {
        return database.getListRowAccounts(true, true);
    }

    /**
     * "" when transfers are included (the boolean pref, default true), otherwise a condition
     * that leaves them out, to append after a complete where clause.
     */
    public String getSqlTransfer(String key) {
        return getSharedPreferences().getBoolean(key, true) ? "" : "AND transfer<>'1'";
    }

    /** Position 0 edits and 1 deletes; editOnly leaves the delete row out. */
    public List<ModelImageText> getListActions(boolean editOnly) {
        List<ModelImageText> list = new ArrayList<>();
        list.add(new ModelImageText(getstr(R.string.core_action_edit), R.drawable.core_action_edit));
        if (!editOnly) list.add(new ModelImageText(getstr(R.string.core_action_delete), R.drawable.core_action_delete));
        return list;
    }

    /** Enables the button only while the text is not blank. */
    public TextWatcher getWatcher(EditText editText, Button button) {
        button.setEnabled(!editText.getText().toString().trim().isEmpty());
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                button.setEnabled(!s.toString().trim().isEmpty());
            }
        };
    }

    // Device and app

    public void openFAQ() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getstr(R.string.core_faq_url)));
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            toast(R.string.core_no_browser);
        }
    }

    public String getDeviceInfo() {
        return "\n\n" + Build.MANUFACTURER + " " + Build.MODEL + "\nAndroid " + Build.VERSION.RELEASE
                + " (API " + Build.VERSION.SDK_INT + ")\n" + getAppNameAndVersion();
    }

    public String getAppNameAndVersion() {
        String version = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info.versionName != null) version = " " + info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The app always finds itself; the name alone is enough otherwise.
        }
        return getstr(R.string.app_name) + version;
    }
}

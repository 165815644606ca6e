/*
 * Shows the movement records as a list filtered by year, month, income/expense sign, category and
 * a free-text search, with the balance of the current filter shown under it. Every control handler
 * changes a few fields and then calls updateControls or updateAdapter. These build the SQL
 * conditions in getCursor, swap the adapter's cursor and start asyncUpdateBalance. getCursor
 * stores the sum condition in SharedPreferences under "sum_where", and the background task reads
 * it back from there, so the list and the balance always come from the same query run. Month, year
 * and order are kept in SharedPreferences by saveChanges and read back in onCreateView. For
 * non-PRO users an interstitial ad is loaded once per view and shown when month, year or category
 * is picked.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.adapters.AdapterList;
import mic.app.gastosdiarios_clasico.adapters.AdapterListCategories;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.files.FileShare;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.models.ModelCategories;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.MenuRecords;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class FragmentMovementList extends Fragment
{
    /**
     * Log tags for general messages and for ad events.
     */
    private static final String TAG = "MOVEMENT_LIST";
    private static final String ADS = "ADVERTISING";
    /**
     * Text size code handed to AdapterList.
     */
    private static final int TEXT_MEDIUM = 1;
    /**
     * A year of 0 means no year condition at all, both in the list query and in the sum condition,
     * and makes the year spinner show the "All" string.
     */
    private static final int ALL_YEARS = 0;

    private RelativeLayout layoutSearch;
    private ImageButton imageIncome, imageExpense, imageOrder;
    private LinearLayout layoutToolBar;
    private InterstitialAd interstitialAd;
    private AdapterList adapter;
    private CustomDialog customDialog;
    private Currency currency;
    private SharedPreferences preferences;
    private Database db;
    private Theme theme;
    private Function func;
    private Context context;
    private EditText editSearch;
    private TextView textBalance;
    private TextView textCurrencyUsed;
    private Button spinnerMonth, spinnerYear, spinnerCategories;
    private String searchText = "";
    private String nameMonth;
    private String category;
    private String order;
    private Cursor cursor;
    private int month;
    private int year;
    /**
     * Read from the "filters_enabled" preference; when false and not in search mode, getCursor
     * uses an empty WHERE, so every movement is listed.
     */
    private boolean filters = true;
    /**
     * While true, getCursor builds its query only from the search text, year and month, and
     * ignores sign and category.
     */
    private boolean searchMode = false;
    /**
     * Guards doInBackground of asyncUpdateBalance; volatile because it is written and read on the
     * task's worker thread.
     */
    private volatile boolean isWorking = false;
    private boolean showIncome = true;
    private boolean showExpense = true;
    /**
     * "*" means income and expense, "+" income only, "-" expense only; getCursor also handles
     * "transfers". Any other value leaves both WHERE strings empty.
     */
    private String signFilter = "*";

    private void onCategoriesClick(View v)
    {
        showListCategories();
    }

    /**
     * Clicking a row opens the record menu instead of an editor.
     */
    private void onMovementItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        //Se lanza el menu contextual
        MenuRecords menu = new MenuRecords(context, adapter);
        // The menu gets the row id and the sign filter in force, and the balance view so it can
        // change the total shown.
        menu.setValues(id, signFilter);
        menu.setTotal(textBalance);
        menu.show(view);
    }

    /**
     * Picking a category narrows the already sign-filtered list; the spinner is only enabled by
     * updateControls when exactly one of income or expense is active.
     */
    private void onCategorySelected(List list, Dialog dialog, AdapterView<?> parent, View view, int position,
                                    long id)
    {
        // The category name is taken from the model at the clicked position, so list and adapter
        // must stay in the same order.
        category = ((ModelCategories) list.get(position)).getCategory();
        spinnerCategories.setText(category);
        // Passing true lets an interstitial show before the list is rebuilt.
        updateAdapter(true);
        dialog.dismiss();
    }

    private void dialogShare()
    {
        // An empty result opens a notice instead of building an export file. The row menu may
        // have replaced (and closed) the cursor, so the adapter's current one is exported.
        cursor = adapter.getCursor();
        if (cursor.getCount() > 0)
        {
            FileShare fileShare = new FileShare(context);
            fileShare.setFileExcelFromMovementList(cursor);
        }
        else
        {
            customDialog.createDialog(R.string.message_attention_23, "",
                    R.layout.dialog_attention);
        }
    }

    /**
     * Builds the list's WHERE clause from the filter fields, saves it and the matching sum
     * condition to preferences, then runs the query. Example with year 2024, month 3, signFilter
     * "+" and category Food: sqlWhere is the accounts clause + " AND year='2024' AND month='3' AND
     * category='Food' AND sign='+'", and whereSum is "year='2024' AND month='3' AND
     * category='Food'".
     */
    private Cursor getCursor()
    {
        String sqlWhere = "";
        String where;
        String whereSum = "";
        //Se escapan las comillas simples para no romper la consulta
        String safeSearch = searchText.replace("'", "''");
        // Category names come from stored rows and may hold quotes, so they are escaped the same
        // way as the search text.
        String safeCategory = category.replace("'", "''");
        String sqlYear = "year='" + year + "'";
        String sqlMonth = " AND month='" + month + "'";
        String sqlCategory = " AND category='" + safeCategory + "'";

        // Month and category are compared by their displayed names against the localized "All"
        // string; a match drops that condition.
        if (category.equals(func.getstr(R.string.all))) sqlCategory = "";
        if (nameMonth.equals(func.getstr(R.string.all))) sqlMonth = "";

        // With all years the year part vanishes along with its joining AND. sqlMonth already
        // starts with " AND ", so year 0 and month 3 give the accounts clause + " AND month='3'".
        String extraWhere = (year == ALL_YEARS) ? "" : " AND ";
        if (year == ALL_YEARS) sqlYear = "";

        // Search mode wins over the filters branch; sign and category are not applied while
        // searching.
        if (searchMode)
        {
            // An empty search box must show no rows rather than all of them, so a condition that
            // matches no detail is used for both the list and the sum.
            if (searchText.isEmpty())
            {
                sqlWhere = "detail='&%$#'"; //El cursor no devolverá datos
                whereSum = "detail='&%$#'";
            }
            else
            {
                //Se ejecuta la consulta cargando todo los textos introducidos por el usuario
                sqlWhere = db.getSqlAccounts() + extraWhere + sqlYear + sqlMonth + " AND detail" + " LIKE '%" + safeSearch + "%'";
                // The sum condition omits the accounts clause and the leading AND, because
                // getWhereSum builds its own joins.
                whereSum = getWhereSum("detail LIKE '%" + safeSearch + "%'"); //Condicion "Where" para consultas de suma
            }

            where = sqlWhere;
        }
        else if (filters)
        {
            // Se establecen todos los movimientos (Ingresos y Gastos)
            if (signFilter.equals("*"))
            {
                // With both signs shown, no category condition is added; updateControls has
                // already reset category to "All" in this state.
                sqlWhere = db.getSqlAccounts() + extraWhere + sqlYear + sqlMonth;
                whereSum = getWhereSum("");
            }

            //Se establecen solo los Ingresos
            if (signFilter.equals("+"))
            {
                // The category condition is added only under a single sign, matching the case in
                // which the category spinner is enabled.
                sqlWhere = db.getSqlAccounts() + extraWhere + sqlYear + sqlMonth + sqlCategory + " AND sign='+'";

                // When category is "All", the sum is limited only by year and month; the sign is
                // applied later by getSum.
                whereSum = category.equals(func.getstr(R.string.all)) ?
                        getWhereSum("") : getWhereSum("category='" + safeCategory + "'");
            }

            //Se establecen solo los gastos
            if (signFilter.equals("-"))
            {
                sqlWhere = db.getSqlAccounts() + extraWhere + sqlYear + sqlMonth + sqlCategory + " AND sign='-'";

                whereSum = category.equals(func.getstr(R.string.all)) ?
                        getWhereSum("") : getWhereSum("category='" + safeCategory + "'");
            }

            //Se establecen solo las transferencias
            if (signFilter.equals("transfers"))
            {
                // The transfer flag is applied to both the list and the sum; category is ignored
                // here.
                sqlWhere = db.getSqlAccounts() + extraWhere + sqlYear + sqlMonth + " AND transfer='1'";
                whereSum = getWhereSum("transfer='1'");
            }

            where = sqlWhere;
        }
        else
            where = "";

        // Se guardan las condiciones "WHERE" y "ORDER BY" para actualizar el saldo
        preferences.edit().putString("sum_where", whereSum).apply();
        // The three values are applied independently; "sum_where" is read back right away by
        // asyncUpdateBalance, which works because apply() updates the in-memory preferences at
        // once.
        preferences.edit().putString("cursor_where", where).apply();
        preferences.edit().putString("cursor_order", "date_idx " + order).apply();

        // order holds "ASC" or "DESC" and is appended to date_idx, so a single column decides the
        // list order.
        return db.getCursorWhere("table_movements", "*", where,
                "date_idx " + order);
    }

    /**
     * Picks the balance icon by sign name and screen class: small icons on tablets and extra-small
     * icons elsewhere.
     */
    private int getDrawable(String sign)
    {
        if (func.isTablet())
        {
            if (sign.equals("income")) return R.drawable.sign_small_income;
            else if (sign.equals("expense")) return R.drawable.sign_small_expense;
            else if (sign.equals("result")) return R.drawable.sign_small_result;
        }
        else
        {
            if (sign.equals("income")) return R.drawable.sign_xsmall_income;
            else if (sign.equals("expense")) return R.drawable.sign_xsmall_expense;
            else if (sign.equals("result")) return R.drawable.sign_xsmall_result;
        }

        // Reached only for a sign name other than income, expense or result.
        return R.drawable.small_empty; //solo por valor de retorno
    }

    /**
     * Opens a pick list headed by the current month text. Its items are the twelve months plus
     * "All".
     */
    private void getListMonths()
    {
        String headingText = spinnerMonth.getText().toString();
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        List<String> listMonths = getMonths();
        // "All" lands at position 12, so onMonthSelected stores month 13 for it, which
        // updateNameMonth maps back to "All".
        listMonths.add(func.getstr(R.string.all));
        ListView listView = func.createListToChoose(dialog, headingText, listMonths);
        listView.setOnItemClickListener((parent, view, position, id) ->
                onMonthSelected(listMonths, dialog, parent, view, position, id));
    }

    /**
     * Years come from the database, newest first, with "All" appended last.
     */
    private void getListYears()
    {
        String headingText = spinnerYear.getText().toString();
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        // The returned list must accept add(), since "All" is appended to it.
        List<String> listYears = db.getYears("DESC");
        listYears.add(func.getstr(R.string.all)); //Se agrega la opción para todos los años
        ListView listView = func.createListToChoose(dialog, headingText, listYears);
        listView.setOnItemClickListener((parent, view, position, id) ->
                onYearSelected(listYears, dialog, parent, view, position, id));
    }

    /**
     * Copies the month names into a growable ArrayList because getListMonths appends to the
     * result.
     */
    private ArrayList<String> getMonths()
    {
        //Se obtiene el listado de meses
        String[] months = getResources().getStringArray(R.array.months);
        ArrayList<String> monthList = new ArrayList<>();
        Collections.addAll(monthList, months);
        return monthList;
    }

    /**
     * Delegates to the multi-currency sum; an empty sign sums rows of both signs. The third
     * argument is a label built from the class name.
     */
    private double getSum(String where, String sign)
    {
        if (sign.isEmpty())
        {
            return db.getSumMultiCurrency("", where, getClass().getSimpleName() + " (457)");
        }
        else return db.getSumMultiCurrency(sign, where, getClass().getSimpleName() + " (459)");
    }

    /**
     * Prefixes mainWhere with the year and month conditions, joined by AND and without a leading
     * AND. Year 2024, month 5 and "transfer='1'" give "year='2024' AND month='5' AND
     * transfer='1'"; all years, month 5 and "" give "month='5'".
     */
    private String getWhereSum(String mainWhere)
    {
        String sqlYear = "year='" + year + "'";
        String sqlMonth = "month='" + month + "'";

        // As in getCursor, a year of 0 and a month name equal to "All" each drop their condition.
        if (year == ALL_YEARS) sqlYear = "";
        if (nameMonth.equals(func.getstr(R.string.all))) sqlMonth = "";

        // Returns mainWhere as is, which may be empty, meaning no condition.
        if (sqlYear.isEmpty() && sqlMonth.isEmpty()) return mainWhere;

        if (sqlYear.isEmpty())
        {
            if (!mainWhere.isEmpty()) return sqlMonth + " AND " + mainWhere; //el año esta vacio
            else return sqlMonth; //el año y el mes estan vacios
        }

        if (sqlMonth.isEmpty())
        {
            if (!mainWhere.isEmpty()) return sqlYear + " AND " + mainWhere; //el mes esta vacio
            else return sqlYear; //el año y el mes estan vacios
        }

        // Both parts are set; mainWhere is appended only when it is not empty, so no dangling AND
        // is left.
        return sqlYear + " AND " + sqlMonth +
                (mainWhere.isEmpty() ? "" : " AND " + mainWhere); //mes y año estan cargardos
    }

    /**
     * Maps the list position to a month number, stores it, requeries and closes the picker.
     */
    private void onMonthSelected(List list, Dialog dialog, AdapterView<?> parent,
                                 View view, int position, long id)
    {
        // Positions are 0-based while months are 1-based; the trailing "All" entry therefore
        // becomes 13.
        month = position + 1; //Se obtiene el mes desde la lista
        nameMonth = (String) list.get(position);
        spinnerMonth.setText(nameMonth);
        saveChanges();
        updateAdapter(true);
        dialog.dismiss();
    }

    /**
     * The balance task may finish after the fragment has gone, so every one of these checks must
     * pass before views are touched.
     */
    private boolean isFragmentSafe()
    {
        return !isRemoving() && getActivity() != null && !isDetached() && isAdded() && getView() != null;
    }

    /**
     * Takes the year from the picked text; the "All" entry's number comes from func.strToInt on
     * that string.
     */
    private void onYearSelected(List list, Dialog dialog, AdapterView<?> parent,
                                View view, int position, long id)
    {
        String item = (String) list.get(position);
        spinnerYear.setText(item);
        year = func.strToInt(item);
        saveChanges();
        updateAdapter(true);
        dialog.dismiss();
    }

    private void onMonthsClick(View v)
    {
        getListMonths();
    }

    private void onYearsClick(View v)
    {
        getListYears();
    }

    private void onSearchClick(View v)
    {
        searchModeEnable(true);
    }

    private void onSearchCloseClick(View v)
    {
        searchModeEnable(false);
    }

    /**
     * Builds and starts loading a new interstitial; it is called once per onCreateView, and only
     * for non-PRO users.
     */
    private void requestNewInterstitial()
    {
        if (!func.isPRO())
        {
            Log.i(ADS, "requestNewInterstitial()");
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(func.getstr(R.string.id_interstitial_movement_list));
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);

            // The listener only logs the load result; showing the ad is left to showInterstitial.
            interstitialAd.setAdListener(new AdListener()
            {
                @Override
                public void onAdFailedToLoad(LoadAdError adError)
                {
                    Log.i(ADS, "failed to load interstitial: " + adError.getMessage());
                }

                @Override
                public void onAdLoaded()
                {
                    super.onAdLoaded();
                    Log.i(ADS, "interstitial has been loaded!");
                }
            });
        }
    }

    /**
     * Saves the filter state in one batch. onCreateView reads back only month, year and order from
     * these keys.
     */
    private void saveChanges()
    {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("list_name_month", nameMonth);
        editor.putInt("list_month_number", month);
        editor.putInt("list_year_number", year);
        editor.putString("list_sign", signFilter);
        editor.putString("list_order", order);
        editor.putString("list_category", category);
        editor.apply();
    }

    /**
     * Switches between the toolbar and the search bar. searchMode is set before the text is
     * cleared, because setText fires the TextWatcher, which requeries right away.
     */
    private void searchModeEnable(boolean enable)
    {
        InputMethodManager keyboard = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        searchMode = enable;
        searchText = "";
        // Clearing the box also clears any earlier search, so every new search starts from an
        // empty result.
        editSearch.setText("");

        // Without an input method service, neither the layouts nor the sign filter change; only
        // the mode flag and the query do.
        if (keyboard != null)
        {
            if (enable)
            {
                // Searching covers both signs, so the balance becomes income minus expense and the
                // result icon is shown.
                signFilter = "*";
                layoutToolBar.setVisibility(View.GONE);
                layoutSearch.setVisibility(View.VISIBLE);
                editSearch.requestFocus();
                keyboard.showSoftInput(editSearch, InputMethodManager.SHOW_IMPLICIT);
            }
            else
            {
                // The sign filter of the toggles comes back, as updateControls sets it.
                signFilter = showIncome == showExpense ? "*" : showIncome ? "+" : "-";
                // Leaving search brings the toolbar back. The query at the end then uses the
                // filters again.
                layoutToolBar.setVisibility(View.VISIBLE);
                layoutSearch.setVisibility(View.GONE);
                keyboard.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
            }
        }

        updateAdapter(false);
    }

    /**
     * Setting the order goes through updateControls, which also resets category and sign from the
     * toggles before requerying.
     */
    private void setOrder(String sqlOrder)
    {
        order = sqlOrder;
        updateControls();
    }

    /**
     * Shows the ad only if it has finished loading; otherwise the call just logs.
     */
    private void showInterstitial()
    {
        if (!func.isPRO() && interstitialAd != null)
        {
            Log.i(ADS, "showInterstitial()");

            if (interstitialAd.isLoaded())
            {
                interstitialAd.show();
            }
            else Log.i(ADS, "interstitial was not loaded");
        }
    }

    /**
     * Lists the categories for the selected accounts and current sign. If there are none, the user
     * is prompted to create one instead of being shown an empty picker.
     */
    private void showListCategories()
    {
        //Se lanza el dialogo con el listado de categorias
        String accounts = func.getSelectedAccounts(db); //Nombre de las cuentas elegidas
        // The current category and sign are passed, so the list matches the active filter.
        List<ModelCategories> listCategories = db.getListRowCategories(category, signFilter, accounts, true);
        Dialog dialog;

        if (!listCategories.isEmpty())
        {
            dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
            ListView listView = customDialog.setListViewDialog(R.id.listView);
            listView.setAdapter(new AdapterListCategories(context, func.isTablet(), listCategories));
            listView.setOnItemClickListener((parent, view, position, id) ->
                    onCategorySelected(listCategories, dialog, parent, view, position, id));
        }
        else customDialog.dialogCreateCategories(accounts); //Se le indica al usuario que debe agregar una categoria
    }

    private void onShareClick(View v)
    {
        dialogShare();
    }

    /**
     * Rebuilds the view in this order: optional ad, balance icon for the sign, new cursor from
     * getCursor, then the background balance. The balance task must run after getCursor, because
     * it reads the "sum_where" that getCursor has just saved.
     */
    private void updateAdapter(boolean showAds)
    {
        if (showAds) showInterstitial();

        switch (signFilter)
        {
            case "+": //Ingresos
                updateDrawable(getDrawable("income"));
                break;
            case "-": //Gastos
                updateDrawable(getDrawable("expense"));
                break;
            case "*": //Todos
            // "transfers" and any other value also get the result icon.
            default:
                updateDrawable(getDrawable("result"));
                break;
        }

        //Se actualiza el adaptador con los nuevos parametros
        cursor = getCursor(); //se obtiene un cursor con los parametros nuevos
        adapter.changeCursor(cursor); //se actualiza el adaptador
        // A new task object is needed each time, since an AsyncTask can run only once.
        new asyncUpdateBalance().execute();
    }

    /**
     * Derives signFilter from the two toggles and always resets category to "All". Income on and
     * expense off gives "+" with the category spinner enabled; both on or both off give "*" with
     * the spinner disabled.
     */
    private void updateControls()
    {
        //Se normaliza el estado de los botones de Ingreso y Gastos
        signFilter = "*";
        // Both icons start disabled, and only the active ones are switched back to enabled below.
        imageIncome.setImageResource(theme.getIncomeDisabled());
        imageExpense.setImageResource(theme.getExpenseDisabled());
        category = func.getstr(R.string.all); //Se reinician las categorías
        spinnerCategories.setText(category);
        spinnerCategories.setEnabled(false);

        // Having both toggles off is treated the same as having both on, so the list never goes
        // empty just because of the toggles.
        if ((showIncome && showExpense) || (!showIncome && !showExpense))
        {
            //La vista se deja en ambos (Ingresos y Gastos)
            imageIncome.setImageResource(theme.getIncomeEnabled());
            imageExpense.setImageResource(theme.getExpenseEnabled());
        }
        else
        {
            //Permite filtrar categorias solo cuando el usuario usa los filtros Ingresos y/o Gastos
            if (showIncome)
            {
                // Only one of these two blocks can run, because the branch above already covers
                // both-on and both-off.
                signFilter = "+";
                imageIncome.setImageResource(theme.getIncomeEnabled());
                spinnerCategories.setEnabled(true);
            }

            if (showExpense)
            {
                signFilter = "-";
                imageExpense.setImageResource(theme.getExpenseEnabled());
                spinnerCategories.setEnabled(true);
            }
        }

        // Se selecciona la imagen de orden (ascendente o descendente)
        if (order.equals("ASC")) imageOrder.setImageResource(theme.getOrder1());
        else imageOrder.setImageResource(theme.getOrder2());

        // The requery comes before saving, and without an ad, since toggles and order are frequent
        // actions.
        updateAdapter(false);
        saveChanges(); //Se guardan algunos cambios hechos por el usuario
    }

    /**
     * Sets only the right-hand drawable of the balance text, clearing the other three sides.
     */
    private void updateDrawable(int res)
    {
        //Se coloca la imagen a la derecha del saldo
        textBalance.setCompoundDrawablesWithIntrinsicBounds(0, 0, res, 0); //Lados (izq, arriba, der, abajo)
    }

    /**
     * Turns the stored month number into a display name: 1–12 pick from the months array and 13
     * means "All". Any other value leaves nameMonth as it was.
     */
    private void updateNameMonth()
    {
        //Se obtiene el listado de meses
        List<String> listMonths = func.getListFromResource(R.array.months);

        try
        {
            int index = month - 1;
            if (index >= 0 && index <= 11) nameMonth = listMonths.get(index);
            if (index == 12) nameMonth = func.getstr(R.string.all); //OPCION PARA TODOS
        }
        catch (NumberFormatException e)
        {
            Log.i(TAG, "Error: " + e.getMessage());
            nameMonth = listMonths.get(0);
            month = 1; //Se resetea el valor
        }
    }

    /**
     * Any value other than "ASC" switches to "ASC".
     */
    private void onOrderClick(View v)
    {
        if (order.equals("ASC")) setOrder("DESC");
        else setOrder("ASC");
    }

    /**
     * Each toggle only flips its own flag; updateControls works out the resulting sign.
     */
    private void onIncomeToggleClick(View v)
    {
        showIncome = !showIncome;
        updateControls();
    }

    private void onExpenseToggleClick(View v)
    {
        showExpense = !showExpense;
        updateControls();
    }

    // ------------------------------------------------------------------------------------ //

    @Override
    public void onAttach(@NonNull Context context)
    {
        // The context is kept for onCreateView and the handlers, which all build their helpers
        // from it.
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Builds the helpers, restores saved month, year and order, binds views and listeners and
        // loads the first ad. The real filtered query runs later, in onResume through
        // updateControls.
        View view = inflater.inflate(R.layout.fragment_movement_list, container, false);

        //Instancio el objeto currency que proporciona metodos y estandares para formatear un valor
        currency = new Currency(context);

        func = new Function(context);
        customDialog = new CustomDialog(context);
        db = new Database(context);
        theme = new Theme(context, view);
        preferences = func.getSharedPreferences();

        //Se setean las configuraciones iniciales que se pueden cambiar por las preferencias del usuario
        signFilter = "*"; //Todos los registros
        category = func.getstr(R.string.all); //Todas las categorias
        // With nothing saved, the list opens on the current month and year.
        month = preferences.getInt("list_month_number", func.getMonthInteger(func.getDate()));
        year = preferences.getInt("list_year_number", func.getYearInteger(func.getDate()));
        order = preferences.getString("list_order", "ASC");
        filters = preferences.getBoolean("filters_enabled", true);

        //Se actualiza el nombre del mes seleccionado
        updateNameMonth();

        //Se setean los objetos usados en el fragment
        TextView textAccountName = theme.setTextView(R.id.textAccountName);
        textAccountName.setText(func.getSelectedAccounts(db));

        theme.setLayoutMain(R.id.layoutMain);
        layoutToolBar = view.findViewById(R.id.layoutToolBar);
        spinnerMonth = theme.setSpinner(R.id.spinnerMonth);
        spinnerYear = theme.setSpinner(R.id.spinnerYear);
        ImageButton imageSearch = view.findViewById(R.id.imageSearch);
        ImageButton imageShare = view.findViewById(R.id.imageShare);
        imageOrder = view.findViewById(R.id.imageOrder);
        imageIncome = view.findViewById(R.id.imageIncome);
        imageExpense = view.findViewById(R.id.imageExpense);
        spinnerCategories = theme.setSpinner(R.id.spinnerCategories);

        //Objetos no seteados por theme
        layoutSearch = view.findViewById(R.id.layoutSearch);
        editSearch = view.findViewById(R.id.editSearch);
        ImageView imageSearchCancel = view.findViewById(R.id.imageCancel);

        layoutToolBar.setBackgroundResource(theme.getToolBarBackground());
        imageSearch.setImageResource(theme.getSearch());
        imageShare.setImageResource(theme.getShare());
        // updateNameMonth must have run first so the month spinner has a name to show.
        spinnerMonth.setText(nameMonth);
        spinnerYear.setText(year == ALL_YEARS ? func.getstr(R.string.all) : String.valueOf(year));
        spinnerCategories.setText(category);

        // This unfiltered cursor only fills the adapter until onResume replaces it with the
        // filtered one.
        cursor = db.getCursor("SELECT * FROM TABLE_MOVEMENTS");
        adapter = new AdapterList(context, cursor, db, func, currency, TEXT_MEDIUM, true);
        ListView listMovements = view.findViewById(R.id.listMovements);
        listMovements.setAdapter(adapter); //Se setea el adaptador en la lista
        listMovements.setClickable(true);

        //Se setea el formato utilizado en el total
        textBalance = theme.setTotalText(R.id.textBalance);

        //Se setea el label con el ISO de la moneda
        textCurrencyUsed = theme.setTextView(R.id.textCurrencyUsed);

        // Warns once when filters are turned off, because the list will show every movement.
        if (!filters) customDialog.createDialog(R.string.text_empty, "The filters are disabled",
                R.layout.dialog_information);

        spinnerMonth.setOnClickListener(this::onMonthsClick); //Boton meses
        spinnerYear.setOnClickListener(this::onYearsClick); //Boton años

        imageSearch.setOnClickListener(this::onSearchClick); //Boton buscar
        imageSearchCancel.setOnClickListener(this::onSearchCloseClick); //Boton buscar cancelar
        imageShare.setOnClickListener(this::onShareClick); //Botón compartir

        imageOrder.setOnClickListener(this::onOrderClick); //Boton ordenar
        imageIncome.setOnClickListener(this::onIncomeToggleClick); //Boton ingresos
        imageExpense.setOnClickListener(this::onExpenseToggleClick); //Boton gastos

        spinnerCategories.setOnClickListener(this::onCategoriesClick); //Boton categorias

        // Each edit reruns the search query. onTextChanged stores the text before afterTextChanged
        // requeries, so the query sees the new text.
        editSearch.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                //Busca el texto dentro del listado de registros
                searchText = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                //Se actualiza el adaptador con los nuevos parametros
                updateAdapter(false);
            }
        });

        //Lista principal
        listMovements.setOnItemClickListener((parent, v, position, id) ->
                onMovementItemClick(parent, v, position, id));

        // The ad is requested up front so it can be ready by the time a month, year or category is
        // picked.
        requestNewInterstitial();
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // On every resume the toggles are reapplied, category goes back to "All", the list is
        // requeried and the state is saved.
        updateControls();

        //Se registra el uso de la actividad
        new SetAnalytics(context);

        // Se comprueban si se vienen de obtener un directorio de dropbox
        // y si se debe continuar con la exportación
        if (preferences.getBoolean("dropbox_continue", false))
        {
            // The flag is cleared before the export starts, so a later resume does not export
            // again.
            preferences.edit().putBoolean("dropbox_continue", false).apply();
            FileShare fileShare = new FileShare(context);
            // Exports the cursor just set by updateControls, so the file matches the list on
            // screen.
            fileShare.setFileExcelFromMovementList(cursor);
        }
    }

    // ------------------------------------------------------------------------------------ //

    @SuppressLint("StaticFieldLeak")
    private class asyncUpdateBalance extends AsyncTask<Void, Void, Boolean>
    {
        /**
         * Result computed on the worker thread and read in onPostExecute; it stays 0 if the sum is
         * skipped.
         */
        private double total;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The old balance is blanked at once so a stale total is not shown while the sum runs.
            textBalance.setText("");
        }

        @Override
        protected Boolean doInBackground(Void... voids)
        {
            if (!isWorking)
            {
                isWorking = true;

                //Se busca el saldo
                String where = preferences.getString("sum_where", "");

                // With both signs, income minus expense: 500 of income and 320 of expense show
                // 180. A single sign sums only rows of that sign.
                if (signFilter.equals("*")) total = getSum(where, "+") - getSum(where, "-");
                else total = getSum(where, signFilter);
                // Cleared here, so a task queued behind this one sums too, even before this
                // one's onPostExecute has run.
                isWorking = false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            // Skips the UI update if the fragment is no longer attached or the task was cancelled.
            if (!isFragmentSafe() || isCancelled()) return;

            textBalance.setText(currency.format(total));

            // When the currency symbol is hidden in formatting, its ISO code is shown in a
            // separate label instead.
            if (currency.isCurrencyHidden())
            {
                String label = func.getstr(R.string.currency_used) + " " + currency.getIsoCode();
                textCurrencyUsed.setText(label);
                textCurrencyUsed.setVisibility(View.VISIBLE);
            }
            else textCurrencyUsed.setVisibility(View.GONE);
        }
    }
}

package mic.app.gastosdiarios_clasico.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.adapters.AdapterCurrencies;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.models.ModelCurrency;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Currency format: the app currency (chosen from table_currencies) and whether its symbol is
 * shown (pref hide_currency_symbol). A sample amount shows the result of both.
 */
public class ActivityCurrencyFormat extends ActivityToolbar {

    private static final double SAMPLE = 1234.5;

    private Database database;
    private Function func;
    private ListView listCurrencies;
    private TextView textSample;
    private List<ModelCurrency> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Theme theme = setContentWithToolbar(R.layout.activity_currency_format);
        func = new Function(this);
        database = new Database(this);
        textSample = theme.setTextView(R.id.textSample);
        listCurrencies = theme.setListView(R.id.listCurrencies);

        CheckBox checkHideSymbol = findViewById(R.id.checkHideSymbol);
        checkHideSymbol.setChecked(func.getSharedPreferences().getBoolean("hide_currency_symbol", false));
        checkHideSymbol.setOnCheckedChangeListener(this::onHideSymbolChanged);

        listCurrencies.setOnItemClickListener(this::onCurrencyClick);
        updateViews();
    }

    private void onHideSymbolChanged(CompoundButton button, boolean checked) {
        func.getSharedPreferences().edit().putBoolean("hide_currency_symbol", checked).apply();
        updateViews();
    }

    private void onCurrencyClick(AdapterView<?> parent, View view, int position, long id) {
        database.setISOCode(list.get(position).getIsoCode());
        updateViews();
    }

    /**
     * Reloads the list (the selected row is the app currency) and the sample; with the symbol
     * hidden, the ISO code follows the amount, as the movement list shows it.
     */
    private void updateViews() {
        list = database.getListRowCurrencies(database.getISOCode());
        listCurrencies.setAdapter(new AdapterCurrencies(this, list));

        Currency currency = new Currency(this);
        String sample = currency.format(SAMPLE);
        if (currency.isCurrencyHidden()) {
            sample += " " + currency.getIsoCode();
        }
        textSample.setText(getString(R.string.currency_sample, sample));
    }
}

/*
 * Lets the user pick the app's currency on the first intro page. onCreateView opens the Database
 * and seeds table_currencies when it is empty. It then applies USD when no ISO code is stored, or
 * shows the stored code on the selector. Tapping the selector lists the currencies from the
 * database, and picking one runs setCurrency, which updates the database and the selector text.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.adapters.AdapterCurrencies;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.models.ModelCurrency;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class FragmentIntro01 extends Fragment {

    private Context context;
    private Database db;
    /**
     * TextView returned by theme.setSpinner, used as a tappable label that shows the current ISO
     * code.
     */
    private TextView spinnerCurrency;

    private void selectCurrency(List<ModelCurrency> currencies, Dialog dialog,
            AdapterView<?> parent, View v, int position, long id) {

        String isoCode = currencies.get(position).getIsoCode();

        setCurrency(isoCode);

        dialog.dismiss();

    }

    private void onCurrencySpinnerClicked(View v) {

        getListCurrencies();

    }

    private void getListCurrencies() {

        CustomDialog customDialog = new CustomDialog(context);

        // The list is read from the database each time the selector is tapped, not cached on the
        // fragment.
        List<ModelCurrency> currencies = db.getListRowCurrencies("USD");

        Dialog dialog = customDialog.buildDialog(
                R.layout.dialog_listview,
                true
        );

        ListView listView = customDialog.setListViewDialog(R.id.listView);

        listView.setAdapter(new AdapterCurrencies(context, currencies));

        // The clicked position indexes the same currencies list that was given to the adapter.
        listView.setOnItemClickListener((parent, v, position, id) ->
                selectCurrency(currencies, dialog, parent, v, position, id));

    }

    private void setCurrency(String isoCode) {

        // All currencies are unselected before the accounts and the stored ISO code switch to the
        // new one. For example, picking EUR updates the accounts to EUR, stores EUR and shows EUR
        // on the selector.
        db.unSelectAllCurrencies();
        db.updateCurrencyAccounts(isoCode);

        db.setISOCode(isoCode);

        spinnerCurrency.setText(isoCode);

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.fragment_intro_01,
                container,
                false
        );

        Theme theme = new Theme(context, rootView);

        spinnerCurrency = theme.setSpinner(R.id.spinnerCurrency);

        spinnerCurrency.setOnClickListener(v -> onCurrencySpinnerClicked(v));

        // Opened before seeding and the default below.
        db = new Database(context);

        // When the app starts up for the first time, it fills the table with currencies
        if (db.isTableEmpty("table_currencies")) db.createCurrencies();

        // The USD currency is set by default while none is chosen; a recreated view keeps the pick
        String isoCode = db.getISOCode();
        if (isoCode.isEmpty()) setCurrency("USD");
        else spinnerCurrency.setText(isoCode);

        return rootView;

    }

    @Override
    public void onResume() {

        super.onResume();

    }

}

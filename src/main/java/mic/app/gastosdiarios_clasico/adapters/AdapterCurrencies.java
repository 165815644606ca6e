/*
 * Fills row_currency views from ModelCurrency items through AdapterBaseList, which inflates a row
 * once and reuses it, so bindView sets every field on each call.
 */
package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.models.ModelCurrency;

/**
 * Currency rows (ISO code, symbol, name); the selected one shows a check. Row order = list order.
 */
public class AdapterCurrencies extends AdapterBaseList<ModelCurrency> {

    public AdapterCurrencies(Context context, List<ModelCurrency> list) {
        super(context, list, R.layout.row_currency);
    }

    @Override
    void bindView(View view, ModelCurrency item) {
        ((TextView) view.findViewById(R.id.textIsoCode)).setText(item.getIsoCode());
        ((TextView) view.findViewById(R.id.textSymbol)).setText(item.getSymbol());
        ((TextView) view.findViewById(R.id.textName)).setText(item.getName());
        // INVISIBLE rather than GONE keeps the check's space, so the row's layout does not shift
        // when it becomes selected; reused rows get reset on every bind.
        view.findViewById(R.id.imageSelected).setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);
    }
}

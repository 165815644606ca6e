/*
 * Shows each ModelContribution's text as one row of row_contribution, with inflation and ids
 * handled by AdapterBaseList.
 */
package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.models.ModelContribution;

/**
 * One row per credit text, in list order.
 */
public class AdapterContribution extends AdapterBaseList<ModelContribution> {

    public AdapterContribution(Context context, List<ModelContribution> list) {
        super(context, list, R.layout.row_contribution);
    }

    /**
     * The row view itself is cast, so row_contribution's root must be a TextView.
     */
    @Override
    void bindView(View view, ModelContribution item) {
        ((TextView) view).setText(item.getText());
    }
}

/*
 * Copies the amounts from FragmentReportByCategory's static lists and hands them to PieView, which
 * recomputes slice angles on each draw. The legend rows are built from the categories and labels
 * at the same indexes. A shared colour index ties each legend row to its slice, so the three lists
 * must stay index-aligned.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.fragments.FragmentReportByCategory;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Pie chart of the report by category: one slice per category of FragmentReportByCategory's
 * static lists, with the formatted amounts as legend, titled by the pref report_title_graph.
 */
public class ActivityGraph extends ActivityToolbar {

    /**
     * Slices and legend both pick a colour as i % COLORS.length, so the eleventh category reuses
     * the first colour.
     */
    private static final int[] COLORS = {0xFF1E88E5, 0xFFE53935, 0xFF43A047, 0xFFFB8C00, 0xFF8E24AA,
            0xFF00ACC1, 0xFFFDD835, 0xFF6D4C41, 0xFF546E7A, 0xFFD81B60};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graph);
        Function func = new Function(this);
        Theme theme = new Theme(this, findViewById(android.R.id.content));
        theme.setToolbarImage(R.id.imageTitle).setOnClickListener(view -> onBackPressed());
        theme.setToolbarTitle(R.id.textTitle)
                .setText(func.getSharedPreferences().getString("report_title_graph", func.getstr(R.string.graph_title)));

        List<String> categories = FragmentReportByCategory.getListCategories();
        List<String> labels = FragmentReportByCategory.getListLabels();
        // A copy, so later changes to the fragment's list do not change what the chart draws.
        List<Double> amounts = new ArrayList<>(FragmentReportByCategory.getListAmounts());

        ((FrameLayout) findViewById(R.id.layoutChart)).addView(new PieView(this, amounts));
        LinearLayout layoutLegend = findViewById(R.id.layoutLegend);
        for (int i = 0; i < categories.size(); i++) {
            View row = LayoutInflater.from(this).inflate(R.layout.row_legend, layoutLegend, false);
            row.findViewById(R.id.viewColor).setBackgroundColor(COLORS[i % COLORS.length]);
            ((TextView) row.findViewById(R.id.textLegend)).setText(categories.get(i) + "  " + labels.get(i));
            layoutLegend.addView(row);
        }
    }

    /** Draws one slice per amount, in proportion to the sum, starting at the top and going clockwise. */
    private static class PieView extends View {

        private final List<Double> amounts;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF oval = new RectF();

        PieView(Context context, List<Double> amounts) {
            super(context);
            this.amounts = amounts;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            double sum = 0;
            // Only positive amounts count toward the sum and get a slice; zero or negative ones
            // are skipped, though their legend rows stay.
            for (double amount : amounts) if (amount > 0) sum += amount;
            float size = Math.min(getWidth(), getHeight());
            // Centred square of side min(width, height): in a 400 by 300 view the oval spans x 50
            // to 350 and y 0 to 300.
            oval.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
            // With no positive amount there is nothing to divide by, so a grey circle is drawn
            // instead.
            if (sum == 0) {
                paint.setColor(Color.LTGRAY);
                canvas.drawOval(oval, paint);
                return;
            }
            // -90 degrees is twelve o'clock and drawArc sweeps clockwise. Amounts 30 and 10 give a
            // sum of 40 and sweeps of 270 and 90, so the first slice ends at 180 and the second
            // runs from 180 to 270.
            float start = -90;
            for (int i = 0; i < amounts.size(); i++) {
                if (amounts.get(i) <= 0) continue;
                float sweep = (float) (amounts.get(i) / sum * 360);
                paint.setColor(COLORS[i % COLORS.length]);
                canvas.drawArc(oval, start, sweep, true, paint);
                start += sweep;
            }
        }
    }
}

package mic.app.gastosdiarios_clasico.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;

/**
 * Applies the colour theme (pref color_app, "gradient_<colour>" or "solid_<colour>") to views
 * found under a root view. Every theme is one row of the tables below: the strong colour goes to
 * toolbars, headers and buttons, a pale tint of it to screen backgrounds, and text stays dark on
 * pale or white backgrounds and white (black on light colours) on the strong colour.
 */
public class Theme {

    private static final String[] COLORS = {"black", "blue", "green", "pink", "purple", "red", "white", "yellow"};
    private static final boolean[] LIGHT = {false, false, false, true, false, false, true, true};
    private static final int[] MAIN = {R.color.core_black, R.color.core_blue, R.color.core_green, R.color.core_pink,
            R.color.core_purple, R.color.core_red, R.color.core_white, R.color.core_yellow};
    private static final int[] GRADIENT = {R.drawable.core_gradient_black, R.drawable.core_gradient_blue,
            R.drawable.core_gradient_green, R.drawable.core_gradient_pink, R.drawable.core_gradient_purple,
            R.drawable.core_gradient_red, R.drawable.core_gradient_white, R.drawable.core_gradient_yellow};
    private static final int[] PALE = {R.color.core_black_pale, R.color.core_blue_pale, R.color.core_green_pale,
            R.color.core_pink_pale, R.color.core_purple_pale, R.color.core_red_pale, R.color.core_white_pale,
            R.color.core_yellow_pale};
    private static final int[] ACCENT = {R.color.core_black_accent, R.color.core_blue_accent,
            R.color.core_green_accent, R.color.core_pink_accent, R.color.core_purple_accent,
            R.color.core_red_accent, R.color.core_white_accent, R.color.core_yellow_accent};

    /** Name of the current theme, for example "gradient_black". */
    public String color;

    private final Context context;
    private final View root;
    private final SharedPreferences preferences;
    private final List<View> bars = new ArrayList<>();
    private int index;
    private boolean gradient;

    public Theme(Context context, View root) {
        this.context = context;
        this.root = root;
        preferences = new Function(context).getSharedPreferences();
        setColor(preferences.getString("color_app", "gradient_black"));
    }

    /** Stores the theme and repaints the toolbars styled so far. */
    public void setNewTheme(String name) {
        preferences.edit().putString("color_app", name).apply();
        setColor(name);
        for (View bar : bars) bar.setBackgroundResource(getToolBarBackground());
    }

    /** An unknown colour falls back to black. */
    private void setColor(String name) {
        color = name;
        gradient = !name.startsWith("solid_");
        index = Math.max(0, Arrays.asList(COLORS).indexOf(name.substring(name.indexOf('_') + 1)));
    }

    private boolean isLight() {
        return LIGHT[index];
    }

    // Resources of the current theme

    public int getToolBarBackground() {
        return gradient ? GRADIENT[index] : MAIN[index];
    }

    public int getBackgroundColor() {
        return MAIN[index];
    }

    public int getBackgroundResource() {
        return PALE[index];
    }

    public int getRowBackgroundResource() {
        return PALE[index];
    }

    public int getCellNormalResource() {
        return PALE[index];
    }

    /** Highlight of the active tab. */
    public int getCellSundayResource() {
        return ACCENT[index];
    }

    /** Back arrow shown on the toolbar outside the home screen. */
    public int getImageToolBar() {
        return isLight() ? R.drawable.core_back_black : R.drawable.core_back_white;
    }

    public int getSearch() {
        return isLight() ? R.drawable.core_search_black : R.drawable.core_search_white;
    }

    public int getShare() {
        return isLight() ? R.drawable.core_share_black : R.drawable.core_share_white;
    }

    /** Ascending order. */
    public int getOrder1() {
        return isLight() ? R.drawable.core_order_asc_black : R.drawable.core_order_asc_white;
    }

    /** Descending order. */
    public int getOrder2() {
        return isLight() ? R.drawable.core_order_desc_black : R.drawable.core_order_desc_white;
    }

    public int getIncomeEnabled() {
        return R.drawable.core_income_on;
    }

    public int getIncomeDisabled() {
        return R.drawable.core_income_off;
    }

    public int getExpenseEnabled() {
        return R.drawable.core_expense_on;
    }

    public int getExpenseDisabled() {
        return R.drawable.core_expense_off;
    }

    /** Text colour on the toolbar colour. */
    public int getHeaderTextColor() {
        return getColor(isLight() ? R.color.core_text_dark : R.color.core_text_light);
    }

    public int getColor(int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    // View helpers: find the view under the root, style it and return it

    public ImageView setToolbarImage(int id) {
        ImageView view = root.findViewById(id);
        view.setBackgroundResource(getToolBarBackground());
        paintBar(view);
        return view;
    }

    public TextView setToolbarTitle(int id) {
        TextView view = setHeaderText(id);
        paintBar(view);
        return view;
    }

    /** The bar holding the toolbar view takes the same background. */
    private void paintBar(View view) {
        if (view.getParent() instanceof View) {
            View bar = (View) view.getParent();
            bar.setBackgroundResource(getToolBarBackground());
            if (!bars.contains(bar)) bars.add(bar);
        }
    }

    /** Toolbar background and header text colour, for any kind of TextView. */
    public <T extends TextView> T setHeaderText(int id) {
        T view = root.findViewById(id);
        view.setBackgroundResource(getToolBarBackground());
        view.setTextColor(getHeaderTextColor());
        return view;
    }

    /** Dark text, except on a toolbar (layoutToolBar), where it takes the header colour. */
    public TextView setTextView(int id) {
        TextView view = root.findViewById(id);
        view.setTextColor(isOnToolbar(view) ? getHeaderTextColor() : getColor(R.color.core_text_dark));
        return view;
    }

    public TextView setTotalText(int id) {
        TextView view = setTextView(id);
        view.setTypeface(Typeface.DEFAULT_BOLD);
        return view;
    }

    /** Spinners (and edit fields) are white fields with dark text, readable on any background. */
    public <T extends TextView> T setSpinner(int id) {
        T view = root.findViewById(id);
        view.setBackgroundResource(R.drawable.core_field);
        view.setTextColor(getColor(R.color.core_text_dark));
        return view;
    }

    public Button setButton(int id) {
        return setHeaderText(id);
    }

    public ImageButton setImageButton(int id) {
        ImageButton view = root.findViewById(id);
        view.setBackgroundResource(getToolBarBackground());
        return view;
    }

    public ImageButton setImageButton2(int id) {
        ImageButton view = root.findViewById(id);
        view.setBackgroundResource(ACCENT[index]);
        return view;
    }

    public EditText setEditText(int id) {
        return setSpinner(id);
    }

    public ListView setListView(int id) {
        ListView view = root.findViewById(id);
        view.setBackgroundResource(R.color.core_field);
        return view;
    }

    /** The selector tabs of a dialog sit on a dark background. */
    public TextView setSelector(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        view.setTextColor(getColor(R.color.core_text_light));
        return view;
    }

    public View setLayoutMain(int id) {
        View view = root.findViewById(id);
        view.setBackgroundResource(getBackgroundResource());
        return view;
    }

    public View setRelativeLayoutMain(int id) {
        return setLayoutMain(id);
    }

    public View setScrollMain(int id) {
        return setLayoutMain(id);
    }

    public View setDialogScrollView(int id) {
        return setLayoutMain(id);
    }

    private boolean isOnToolbar(View view) {
        for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            if (((View) parent).getId() == R.id.layoutToolBar) return true;
        }
        return false;
    }
}

/*
 * Exercises the home screen of ActivityMain, started through RunApp.startMain. Free menu buttons
 * open fragments tagged "FRAGMENT_" plus a name, and without a licence the pro buttons show a
 * licence dialog instead. Further tests cover the tablet and phone layouts, the banner, the
 * balance widget, the account picker after RunApp.installLicence, the dialogs for an old licence
 * and the screen mode switch that shows the pro rows.
 */
package mic.app.gastosdiarios_clasico.home;

import static mic.app.gastosdiarios_clasico.RunApp.dialog;
import static mic.app.gastosdiarios_clasico.RunApp.dialogTexts;
import static mic.app.gastosdiarios_clasico.RunApp.idle;
import static mic.app.gastosdiarios_clasico.RunApp.next;
import static mic.app.gastosdiarios_clasico.RunApp.startMain;
import static mic.app.gastosdiarios_clasico.RunApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.RunApp;
import mic.app.gastosdiarios_clasico.activities.ActivityAdIOS;
import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.activities.ActivityProLicense;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.widgets.WidgetProvider;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Matched by index with FREE_TAGS: each button's fragment carries the tag "FRAGMENT_" plus the
     * name at the same position.
     */
    private static final int[] FREE_BUTTONS = {R.id.buttonAddIncome, R.id.buttonAddExpenses, R.id.buttonMovementList,
            R.id.buttonReportsByDate, R.id.buttonFrequentRecords, R.id.buttonSettings};
    private static final String[] FREE_TAGS = {"ADD_INCOME", "ADD_EXPENSE", "MOVEMENT_LIST", "REPORT_BY_DATE",
            "FREQUENT_RECORDS", "SETTINGS"};
    /**
     * Each of these must show the licence dialog when no licence is installed.
     */
    private static final int[] PRO_BUTTONS = {R.id.buttonAgenda, R.id.buttonReportsByCategory, R.id.buttonBudgets,
            R.id.buttonAccountBalances, R.id.spinnerSelectedAccount};

    @Test
    public void menuButtonsOpenScreensOrAskLicence() throws Exception {
        ActivityMain main = startMain();
        for (int i = 0; i < FREE_BUTTONS.length; i++) {
            main.findViewById(FREE_BUTTONS[i]).performClick();
            idle();
            // The tag doubles as the assertion message, so a failure names the screen.
            assertNotNull(FREE_TAGS[i], main.getSupportFragmentManager().findFragmentByTag("FRAGMENT_" + FREE_TAGS[i]));
            // Going back returns to home, so the next button can be found.
            main.onBackPressed();
            idle();
        }
        String licence = main.getString(R.string.core_license_required);
        for (int id : PRO_BUTTONS) {
            main.findViewById(id).performClick();
            idle();
            assertTrue(dialogTexts().contains(licence));
        }
        // OK on the latest licence dialog must start ActivityProLicense.
        dialog().findViewById(R.id.buttonOk).performClick();
        assertEquals(ActivityProLicense.class.getName(), next(main));
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void tabletLandscapeKeepsHomeBesideTheOpenScreen() throws Exception {
        ActivityMain main = startMain();
        main.findViewById(R.id.buttonMovementList).performClick();
        idle();
        assertNotNull(main.findViewById(R.id.listMovements));
        assertTrue(main.findViewById(R.id.frameMenu).findViewById(R.id.buttonAddIncome).isShown());
        // On this layout the toolbar icon leaves home visible in frameMenu.
        main.findViewById(R.id.imageApp).performClick();
        idle();
        assertTrue(main.findViewById(R.id.frameMenu).findViewById(R.id.buttonAddIncome).isShown());
    }

    @Test
    public void toolbarIconPutsHomeInPlaceOfTheOpenScreen() throws Exception {
        ActivityMain main = startMain();
        main.findViewById(R.id.buttonMovementList).performClick();
        idle();
        main.findViewById(R.id.imageApp).performClick();
        idle();
        // On the default layout the movement list is replaced, so its view is gone.
        assertNull(main.findViewById(R.id.listMovements));
        assertNotNull(main.findViewById(R.id.buttonAddIncome));
    }

    @Test
    public void iosBannerOpensScreenAndStaysClosed() throws Exception {
        ActivityMain main = startMain();
        main.findViewById(R.id.layoutMyBanner).performClick();
        // The banner starts ActivityAdIOS.
        assertEquals(ActivityAdIOS.class.getName(), next(main));
        main.findViewById(R.id.imageCloseBanner).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.layoutMyBanner).getVisibility());
        // A fresh start still hides the banner, so closing it is kept between launches.
        assertEquals(View.GONE, startMain().findViewById(R.id.layoutMyBanner).getVisibility());
    }

    @Test
    public void widgetFollowsBalance() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        // The widget is placed before the app starts, so it gets the opening balance.
        int widget = widgets.createWidget(WidgetProvider.class, R.layout.widget_balance);
        ActivityMain main = startMain();
        assertTrue(texts(widgets.getViewFor(widget)).contains(main.getString(R.string.balance_total, "$0.00")));

        main.findViewById(R.id.buttonAddExpenses).performClick();
        idle();
        ((EditText) main.findViewById(R.id.editAmount)).setText("12.5");
        main.findViewById(R.id.spinnerCategory).performClick();
        ((ListView) dialog().findViewById(R.id.listView)).performItemClick(null, 0, 0);
        main.findViewById(R.id.buttonSave).performClick();
        main.onBackPressed(); // home's balance updates every placed widget
        idle();
        assertTrue(texts(widgets.getViewFor(widget)).contains(main.getString(R.string.balance_total, "-$12.50")));
    }

    @Test
    public void proAccountPickerChoosesOneAccountOrAll() throws Exception {
        RunApp.installLicence();
        ActivityMain main = startMain();
        Database db = new Database(main);
        Function func = new Function(main);
        // The first two accounts get expenses of 10 and 5, dated now so they fall in the shown
        // period.
        for (int i = 0; i < 2; i++) {
            db.writeMovement(0, db.getListAccounts().get(i), "Food", i == 0 ? "10" : "5", "-", "", func.getDate(),
                    func.getTime(), "", "", true, false);
        }
        String[] balances = {"-$5.00", "-$15.00"}; // the second account, then "all accounts" (the last row)
        for (String balance : balances) {
            main.findViewById(R.id.spinnerSelectedAccount).performClick();
            ListView list = dialog().findViewById(R.id.listView);
            // Row 1 is the second account; the last row stands for all accounts.
            int row = balance.equals(balances[0]) ? 1 : list.getCount() - 1;
            list.performItemClick(null, row, row);
            idle();
            assertTrue(texts(main.getWindow().getDecorView()).contains(main.getString(R.string.balance_total, balance)));
        }
    }

    @Test
    public void oldLicenceDialogsSayWhy() throws Exception {
        // Installs a licence for version "1.5.0" before the app starts.
        RunApp.installLicence("1.5.0");
        startMain();
        for (int id : new int[]{R.id.textInfo, R.id.textMessage1, R.id.textMessage2}) {
            // Each of the three text ids must be visible with some text in at least one shown
            // dialog.
            assertTrue(ShadowDialog.getShownDialogs().stream().map(shown -> (TextView) shown.findViewById(id))
                    .anyMatch(text -> text != null && text.isShown() && text.getText().length() > 0));
        }
    }

    @Test
    public void screenModeSwitchShowsProRows() throws Exception {
        ActivityMain main = startMain();
        int[] rows = {R.id.layoutAgenda, R.id.layoutReportsByCategory, R.id.layoutBudgets, R.id.layoutAccounts};
        // Without the switch, each pro row is collapsed to height 0.
        for (int row : rows) assertEquals(0, main.findViewById(row).getLayoutParams().height);
        // The certificate icon asks for confirmation, and OK switches the mode.
        main.findViewById(R.id.imageCertificate).performClick();
        dialog().findViewById(R.id.buttonOk).performClick();
        idle();
        for (int row : rows) assertTrue(main.findViewById(row).getLayoutParams().height != 0);
    }
}

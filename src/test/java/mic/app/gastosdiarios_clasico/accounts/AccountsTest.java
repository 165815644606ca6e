/*
 * Tests the account balances screen for a PRO user. The setup installs the licence, starts
 * ActivityMain, writes income of 200 and an expense of 30 to the cash account, and opens the
 * balances. The tests then read the rows' texts and the rows flagged transfer='1'. They check
 * transfers, editing and copying one leg of a transfer, the transfers_summaries switch, and the
 * refusal of an empty amount.
 */
package mic.app.gastosdiarios_clasico.accounts;

import static mic.app.gastosdiarios_clasico.RunApp.dialogTexts;
import static mic.app.gastosdiarios_clasico.RunApp.dialog;
import static mic.app.gastosdiarios_clasico.RunApp.idle;
import static mic.app.gastosdiarios_clasico.RunApp.installLicence;
import static mic.app.gastosdiarios_clasico.RunApp.startMain;
import static mic.app.gastosdiarios_clasico.RunApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityEditRecords;
import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.utils.Function;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    private ActivityMain main;
    private Database db;
    private String cash;

    @Before
    public void openAccountsAsPro() throws Exception {
        // The licence has to exist before startMain, because ActivityMain reads PRO status when it
        // starts.
        installLicence();
        main = startMain();
        db = new Database(main);
        cash = main.getString(R.string.cash);
        Function func = new Function(main);
        // Together with the next line this leaves cash at 200 − 30 = 170.
        db.writeMovement(0, cash, "Salary", "200", "+", "", func.getDate(), func.getTime(), "", "", true, false);
        db.writeMovement(0, cash, "Food", "30", "-", "", func.getDate(), func.getTime(), "", "", true, false);
        main.findViewById(R.id.buttonAccountBalances).performClick();
        idle();
    }

    private String balances() {
        // The row texts are joined with spaces, so each assertion checks a prefix such as the cash
        // name, "USD 170.00", then the second account.
        return String.join(" ", texts(main.findViewById(R.id.layoutAccountRows)));
    }

    /**
     * The dialog keeps its default accounts; the assertions show that it moves the amount from
     * cash to the second account.
     */
    private void transfer(String amount) {
        main.findViewById(R.id.buttonTransfer).performClick();
        Dialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.editAmount)).setText(amount);
        dialog.findViewById(R.id.buttonOk).performClick();
        idle();
    }

    @Test
    public void balancesFollowMovementsAndTransfers() {
        String other = db.getListAccounts().get(1);
        assertTrue(balances(), balances().startsWith(cash + " USD 170.00 " + other + " USD 0.00"));
        // After this, cash shows 170 − 50 = 120 and the second account 0 + 50 = 50.
        transfer("50");
        assertTrue(balances(), balances().startsWith(cash + " USD 120.00 " + other + " USD 50.00"));

        // editing the expense leg changes the income leg too
        Cursor leg = db.getCursor("SELECT _id FROM table_movements WHERE transfer='1' AND sign='-'");
        // At this point there is exactly one expense leg, the one the transfer just wrote.
        leg.moveToFirst();
        ActivityEditRecords edit = Robolectric.buildActivity(ActivityEditRecords.class,
                new Intent().putExtra("id", leg.getLong(0))).setup().get();
        ((EditText) edit.findViewById(R.id.editAmount)).setText("80");
        edit.findViewById(R.id.buttonSave).performClick();
        idle();
        Cursor legs = db.getCursor("SELECT amount FROM table_movements WHERE transfer='1'");
        // Saving 80 on one leg must rewrite both legs, so there are still two rows and each holds
        // 80.
        assertEquals(2, legs.getCount());
        while (legs.moveToNext()) assertEquals(80, legs.getDouble(0), 0.001);

        // a copy of the leg writes a new transfer of both legs and leaves this one
        edit = Robolectric.buildActivity(ActivityEditRecords.class,
                new Intent().putExtra("id", leg.getLong(0)).putExtra("copy_record", true)).setup().get();
        ((EditText) edit.findViewById(R.id.editAmount)).setText("20");
        edit.findViewById(R.id.buttonSave).performClick();
        // Ordering by _id lists the original pair first, followed by the copy's pair.
        legs = db.getCursor("SELECT account, sign, amount FROM table_movements WHERE transfer='1' ORDER BY _id");
        String rows = "";
        while (legs.moveToNext()) rows += legs.getString(0) + legs.getString(1) + legs.getDouble(2) + " ";
        assertEquals(cash + "-80.0 " + other + "+80.0 " + cash + "-20.0 " + other + "+20.0 ", rows);
    }

    @Test
    public void transfersLeftOutWhenTheirSwitchIsOff() {
        String other = db.getListAccounts().get(1);
        transfer("50");
        // The pref is committed before the screen is left and reopened, so the rebuilt balances
        // drop the transfer and show 170 and 0 again.
        main.getSharedPreferences("store_values", Context.MODE_PRIVATE).edit().putBoolean("transfers_summaries", false).commit();
        main.onBackPressed();
        idle();
        main.findViewById(R.id.buttonAccountBalances).performClick();
        idle();
        assertTrue(balances(), balances().startsWith(cash + " USD 170.00 " + other + " USD 0.00"));
    }

    @Test
    public void transferWithoutAmountIsRefused() {
        // An empty amount must bring up the attention message and write no transfer rows.
        transfer("");
        assertTrue(dialogTexts().contains(main.getString(R.string.message_attention_01)));
        assertEquals(0, db.getCursor("SELECT _id FROM table_movements WHERE transfer='1'").getCount());
    }
}

/*
 * Checks CustomDialog against a bare Activity. The first test shows that a dialog built with
 * buildDialog stays the one the setters reach even after createDialog opens a message dialog on
 * top, and that closing the message leaves it showing. The second shows that dialogTime reads a
 * 12-hour time from a button's text and writes the picked time back in that format.
 */
package mic.app.gastosdiarios_clasico.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import mic.app.gastosdiarios_clasico.R;

/** Built dialogs are remembered; message dialogs open on top of them. */
@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {

    private Activity activity;
    private CustomDialog customDialog;

    @Before
    public void setUp() {
        // setUp runs before every test, so each test gets its own activity and CustomDialog.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        customDialog = new CustomDialog(activity);
    }

    @Test
    public void messageDialogOpensOnTopOfTheBuiltOne() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
        assertTrue(dialog.isShowing());

        // The second text is empty, and that is what leaves textLine2 hidden.
        customDialog.createDialog(R.string.core_license_required, "", R.layout.dialog_attention);
        // getLatestDialog returns the dialog shown most recently, which is the message, not the
        // one built above.
        Dialog message = ShadowDialog.getLatestDialog();
        TextView line2 = message.findViewById(R.id.textLine2);
        assertEquals(View.GONE, line2.getVisibility());

        // The setters still reach the dialog built last, not the message.
        assertEquals(dialog.findViewById(R.id.textBody), customDialog.setTextDialog(R.id.textBody));
        message.findViewById(R.id.buttonOk).performClick();
        // The dismissal is posted, so the looper must run before isShowing reflects it.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(message.isShowing());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void timeDialogWritesTheDisplayTime() {
        Button spinner = new Button(activity);
        spinner.setText("09:30 pm");
        customDialog.dialogTime(spinner);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // "09:30 pm" is read as hour 21, which shows the pm half is added.
        assertEquals(21, shadowOf(picker).getHourOfDay());
        picker.updateTime(7, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Hour 7, minute 5 come back zero-padded with a lowercase "am".
        assertEquals("07:05 am", spinner.getText().toString());
    }
}

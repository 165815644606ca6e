/*
 * Robolectric tests cover the settings options and their effects elsewhere: screens opened, date
 * and time formats, the currency label, theme colours, password and fingerprint lock at start, the
 * daily reminder, hidden help actions, and backup, restore and automatic backups. option(position)
 * opens Settings once per `main` and clicks a list position, returning the dialog it opened or
 * null when it started a screen. Setting main to null forces option to open a fresh Settings after
 * installLicence. Many tests restart home with startMain to check that a setting was kept in
 * store_values or that a start-up task ran.
 */
package mic.app.gastosdiarios_clasico.settings;

import static mic.app.gastosdiarios_clasico.RunApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.*;
import android.graphics.drawable.ColorDrawable;
import android.hardware.biometrics.BiometricManager;
import android.view.View;
import android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.BooleanSupplier;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.RunApp;
import mic.app.gastosdiarios_clasico.activities.*;
import mic.app.gastosdiarios_clasico.dropbox.ActivityDropboxLogin;
import mic.app.gastosdiarios_clasico.files.*;
import mic.app.gastosdiarios_clasico.utils.*;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("store_values", Context.MODE_PRIVATE);
    /**
     * Backup folder under the external files dir, as read by the backup tests.
     */
    private final File folder = new File(app.getExternalFilesDir(null), "backups");
    /**
     * Today's date in the app's format, used as the movement date.
     */
    private final String today = new Function(app).getDate();
    private ActivityMain main;

    /**
     * Compares the latest dialog before and after the click, so an older dialog is not mistaken
     * for one this option opened.
     */
    private Dialog option(int position) throws Exception {
        if (main == null) main = RunApp.open(R.id.buttonSettings);
        Dialog before = dialog();
        ((ListView) main.findViewById(R.id.listSettings)).performItemClick(null, position, position);
        idle();
        Dialog dialog = dialog();
        return dialog != before && dialog.isShowing() ? dialog : null;
    }

    private String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Writes an expense of 12.5 in the cash account with the given category, date and time.
     */
    private void write(String category, String date, String time) {
        new Database(app).writeMovement(0, app.getString(R.string.cash), category, "12.5", "-", "", date, time, "", "", true, false);
    }

    /**
     * Value of `column` in the first movement row; also used with COUNT(*).
     */
    private String column(String column) {
        try (Cursor cursor = new Database(app).getCursor("SELECT " + column + " FROM table_movements")) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    /**
     * Restarts home and returns the new dialog only if it has the don't-show check box, the
     * restore offer.
     */
    private Dialog recoveryOffer() throws Exception {
        Dialog before = dialog();
        main = startMain();
        Dialog dialog = dialog();
        return dialog != before && dialog.findViewById(R.id.checkDontShow) != null ? dialog : null;
    }

    /**
     * Goes back from the current screen to home, then opens the screen behind `button`.
     */
    private void open(int button) {
        main.onBackPressed();
        idle();
        main.findViewById(button).performClick();
        idle();
    }

    /**
     * Polls up to 100 times, sleeping 20 ms and calling idle() between checks; on timeout it
     * returns and the next assertion fails.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++, idle()) Thread.sleep(20);
    }

    private String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void everyOptionOpensAndDropboxWithProStartsLoginThenTurnsOff() throws Exception {
        // Positions listed here must start the given screen, which is then built to check it
        // starts; other visited positions show a dialog that is dismissed.
        Map<Integer, Class<?>> screens = Map.of(1, ActivityEditCategories.class, 2, ActivityCurrencyFormat.class,
                8, ActivityDatabase.class, 13, ActivityDevelopment.class, 14, ActivityProLicense.class, 17, ActivityHelp.class);
        for (int i : new int[]{1, 2, 3, 4, 6, 8, 9, 10, 11, 13, 14, 15, 16, 17}) {
            Dialog dialog = option(i);
            if (!screens.containsKey(i)) {
                dialog.dismiss();
            } else {
                assertEquals(screens.get(i).getName(), started(main));
                Robolectric.buildActivity(screens.get(i).asSubclass(Activity.class)).setup();
            }
        }
        installLicence();
        main = null;
        // With the licence, enabling option 10 starts the login screen.
        option(10).findViewById(R.id.radioEnabled).performClick();
        assertEquals(ActivityDropboxLogin.class.getName(), started(main));
        Robolectric.buildActivity(ActivityDropboxLogin.class).setup();
        // Defaulting to 1 makes the check fail if "dropbox" was never written, so the login screen
        // must have stored 0.
        assertEquals(0, prefs.getInt("dropbox", 1));
    }

    @Test
    public void monthFirstDatesAnd24HoursShownInListAndAddScreen() throws Exception {
        // The second date and time choices give month-first dates and 24-hour times, checked in
        // both screens.
        Dialog dialog = option(3);
        dialog.findViewById(R.id.radioDate2).performClick();
        dialog.findViewById(R.id.radioTime2).performClick();
        String shown = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date());
        write("Food", today, "21:30:00");
        open(R.id.buttonMovementList);
        ListView list = main.findViewById(R.id.listMovements);
        // The row shows the date in MM/dd/yyyy followed by 21:30.
        assertEquals(shown + " 21:30", text(list.getAdapter().getView(0, null, list).findViewById(R.id.textDate)));
        open(R.id.buttonAddExpenses);
        assertEquals(shown, text(main.findViewById(R.id.spinnerDate)));
        // The add screen's time must be two digits, a colon and two digits.
        assertTrue(text(main.findViewById(R.id.spinnerTime)).matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void hiddenSymbolShowsIsoLabel() throws Exception {
        main = startMain();
        write("Food", today, "10:00:00");
        Activity format = Robolectric.buildActivity(ActivityCurrencyFormat.class).setup().get();
        format.findViewById(R.id.checkHideSymbol).performClick();
        // Hiding the symbol shows the ISO code after the number in the sample.
        assertEquals(format.getString(R.string.currency_sample, "1,234.50 USD"), text(format.findViewById(R.id.textSample)));

        main = startMain();
        open(R.id.buttonMovementList);
        TextView label = main.findViewById(R.id.textCurrencyUsed);
        // The label may appear later, so it is polled until visible.
        waitFor(() -> label.getVisibility() == View.VISIBLE);
        assertTrue(label.getText().toString().endsWith("USD"));
    }

    @Test
    public void themeRecoloursAndSurvivesRestart() throws Exception {
        // Option 6 is the theme dialog; the locked blue button does not respond to clicks without
        // the licence.
        Dialog dialog = option(6);
        TextView title = main.findViewById(R.id.textTitle);
        int before = title.getCurrentTextColor();
        assertFalse(dialog.findViewById(R.id.buttonSolidBlue).isClickable());
        dialog.findViewById(R.id.buttonSolidWhite).performClick();
        // Choosing white changes the home title colour at once.
        assertNotEquals(before, title.getCurrentTextColor());
        // A restarted home uses the same title colour.
        assertEquals(title.getCurrentTextColor(), ((TextView) startMain().findViewById(R.id.textTitle)).getCurrentTextColor());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void lockedColoursStayVisibleAndOpenToPro() throws Exception {
        ImageButton locked = option(6).findViewById(R.id.buttonSolidBlue);
        Bitmap picture = Bitmap.createBitmap(locked.getWidth(), locked.getHeight(), Bitmap.Config.ARGB_8888);
        locked.draw(new Canvas(picture));
        int colour = ((ColorDrawable) locked.getBackground()).getColor();
        // The top row of pixels shows the button's colour, while lower down something else is
        // drawn over it.
        assertEquals(colour, picture.getPixel(locked.getWidth() / 2, 1));
        assertNotEquals(colour, picture.getPixel(locked.getWidth() / 2, locked.getHeight() * 2 / 3));

        installLicence();
        main = null;
        locked = option(6).findViewById(R.id.buttonSolidBlue);
        assertTrue(locked.isClickable());
        // With the licence the button is clickable and carries no image.
        assertNull(locked.getDrawable());
    }

    @Test
    public void differentPasswordsRefusedAndSavedOneAskedAtStart() throws Exception {
        Dialog dialog = option(9);
        dialog.findViewById(R.id.textEnabled).performClick();
        ((EditText) dialog.findViewById(R.id.editPassword1)).setText("1234");
        ((EditText) dialog.findViewById(R.id.editPassword2)).setText("4321");
        dialog.findViewById(R.id.buttonSave).performClick();
        assertEquals(main.getString(R.string.message_attention_09), text(dialog().findViewById(R.id.textLine1)));
        assertFalse(prefs.getBoolean("password_enabled", false));
        ((EditText) dialog.findViewById(R.id.editPassword2)).setText("1234");
        dialog.findViewById(R.id.buttonSave).performClick();
        assertEquals("1234", prefs.getString("password", ""));

        // first_open false lets the intro screen reach the password check.
        prefs.edit().putBoolean("first_open", false).commit();
        Activity intro = Robolectric.buildActivity(ActivityIntro.class).setup().get();
        idle();
        assertEquals(View.VISIBLE, intro.findViewById(R.id.layoutPassword).getVisibility());
        // Without biometrics chosen, no prompt is shown.
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());
        EditText entry = intro.findViewById(R.id.editPassword);
        entry.setText("999");
        intro.findViewById(R.id.buttonEnter).performClick();
        assertTrue(dialogTexts().contains(intro.getString(R.string.message_wrong_password)));
        // A wrong password starts no screen.
        assertNull(next(intro));
        entry.setText("1234");
        intro.findViewById(R.id.buttonEnter).performClick();
        assertEquals(ActivityMain.class.getName(), next(intro));
    }

    @Test
    public void fingerprintTurnedOnIsAskedAtStartAndOpensHome() throws Exception {
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        Dialog dialog = option(9);
        dialog.findViewById(R.id.textEnabled).performClick();
        ((EditText) dialog.findViewById(R.id.editPassword1)).setText("1234");
        ((EditText) dialog.findViewById(R.id.editPassword2)).setText("1234");
        dialog.findViewById(R.id.imageBiometric).performClick();
        dialog.findViewById(R.id.buttonSave).performClick();

        prefs.edit().putBoolean("first_open", false).commit();
        Activity intro = Robolectric.buildActivity(ActivityIntro.class).setup().get();
        idle();
        // The fingerprint prompt is shown at start, and success opens home.
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        assertEquals(ActivityMain.class.getName(), next(intro));
    }

    @Test
    public void reminderScheduledAtChosenTimeAndReceiverPostsIt() throws Exception {
        Dialog dialog = option(11);
        dialog.findViewById(R.id.imageHoursUp).performClick();
        dialog.findViewById(R.id.imageMinutesDown).performClick();
        dialog.findViewById(R.id.buttonSave).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("21:29"));

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(main.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals("21:29", new SimpleDateFormat("HH:mm", Locale.US).format(new Date(alarm.getTriggerAtMs())));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        // Sending the alarm's PendingIntent runs the receiver, which posts a notification on the
        // app's channel.
        alarm.operation.send();
        idle();
        NotificationManager manager = main.getSystemService(NotificationManager.class);
        assertEquals(NotificationTools.CHANNEL_ID, shadowOf(manager).getAllNotifications().get(0).getChannelId());
    }

    @Test
    public void hiddenHelpActionsChangeTheMovements() throws Exception {
        main = startMain();
        // The 12-hour time must be converted to 24 hours.
        write("Transfer", "2023-05-10", "08:30 pm");
        // A week of 99 must be replaced by the table update.
        new Database(app).update("table_movements", "week", "99", "");
        Activity help = Robolectric.buildActivity(ActivityHelp.class).setup().get();
        for (int id : new int[]{R.id.text2, R.id.text_movement_list, R.id.text_report_by_date}) {
            for (int i = 0; i < 3; i++) help.findViewById(id).performClick();
            // Two of the three actions ask for confirmation; the movement-list one does not.
            if (id != R.id.text_movement_list) dialog().findViewById(R.id.buttonOk).performClick();
        }
        assertEquals("1", column("transfer"));
        assertEquals(main.getString(R.string.transfer), column("category"));
        waitFor(() -> "20:30:00".equals(column("time")));
        // date_idx joins date and converted time.
        assertEquals("2023-05-10 20:30:00", column("date_idx"));

        // Builds the update screen from the intent the help screen started.
        Activity tables = Robolectric.buildActivity(ActivityUpdateTables.class, shadowOf(help).getNextStartedActivity()).setup().get();
        waitFor(tables::isFinishing);
        assertEquals(String.valueOf(new Function(app).getWeekInteger("2023-05-10")), column("week"));
        // The update screen finishes without starting another screen.
        assertNull(shadowOf(tables).getNextStartedActivity());
    }

    @Test
    public void backupNowListedFirstAndRestoreBringsBackEarlierMovements() throws Exception {
        main = startMain();
        write("Food", today, "10:00:00");
        folder.mkdirs();
        // Its name dates it to 2000, older than the backup made below.
        File damaged = new File(folder, "backup_20000101_000000_000.db");
        Files.write(damaged.toPath(), "not a database".getBytes());
        Activity screen = Robolectric.buildActivity(ActivityDatabase.class).setup().get();
        screen.findViewById(R.id.buttonBackup).performClick();
        ListView list = screen.findViewById(R.id.listBackups);
        // The damaged file and the new backup.
        assertEquals(2, list.getCount());
        assertNotEquals(damaged.getName(), new BackupManager(app).createListBackups(false).get(0).getFileName());

        write("Food", today, "11:00:00");
        list.performItemClick(null, 0, 0);
        dialog().findViewById(R.id.buttonOk).performClick();
        // One row again: the movement written after the backup is gone.
        assertEquals("1", column("COUNT(*)"));
        assertFalse(new BackupManager(app).restoreBackup(damaged.getName()));
        assertEquals("10:00:00", column("time"));
    }

    @Test
    public void homeOffersRestoreOnEmptyDatabaseUntilDontShow() throws Exception {
        main = startMain();
        write("Food", today, "10:00:00");
        new BackupManager(app).createBackup();
        new Database(app).delete("table_movements", "");
        recoveryOffer().findViewById(R.id.buttonOk).performClick();
        idle();
        // The restored expense of 12.50 shows again in the home total.
        assertTrue(texts(main.getWindow().getDecorView()).contains(main.getString(R.string.balance_total, "-$12.50")));

        new Database(app).delete("table_movements", "");
        Dialog offer = recoveryOffer();
        offer.findViewById(R.id.checkDontShow).performClick();
        offer.dismiss();
        assertNull(recoveryOffer());
    }

    @Test
    public void weeklyBackupMadeOnceAndOldBackupsDeletedAtStart() throws Exception {
        main = startMain();
        write("Food", today, "10:00:00");
        folder.mkdirs();
        // MAX_BACKUPS + 2 empty files, named so they sort before any new backup.
        for (int i = 0; i < FileManager.MAX_BACKUPS + 2; i++) {
            new File(folder, String.format("backup_20200101_0000%02d_000.db", i)).createNewFile();
        }
        // A value of 0 leaves the weekly backup due.
        prefs.edit().putInt("automatic_backup_weekly", 0).commit();
        startMain();
        startMain();
        // MAX_BACKUPS + 2 old files plus one new make MAX_BACKUPS + 3, so three old files go,
        // _000001 among them.
        assertEquals(FileManager.MAX_BACKUPS, folder.list().length);
        assertFalse(new File(folder, "backup_20200101_000001_000.db").exists());
        assertEquals(1, folder.list((dir, name) -> !name.startsWith("backup_2020")).length);
    }
}

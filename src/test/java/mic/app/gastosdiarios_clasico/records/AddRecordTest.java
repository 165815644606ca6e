/*
 * Robolectric tests cover adding expenses and income on the add screen, the calculator on the
 * amount field, pictures from gallery and camera, the default categories, the category editor and
 * the record editor. Helpers act on the `main` activity each test opens: clicking by id and then
 * calling idle(), typing, picking the first category in the picker dialog and reading both message
 * lines of the latest dialog. Saved data is checked in table_movements through the shared
 * Database, and display through the home balance and the movement list. Picture results are fed
 * back with shadowOf(main).receiveResult against the intent the screen started.
 */
package mic.app.gastosdiarios_clasico.records;

import static mic.app.gastosdiarios_clasico.RunApp.idle;
import static mic.app.gastosdiarios_clasico.RunApp.texts;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.RunApp;
import mic.app.gastosdiarios_clasico.activities.ActivityEditCategories;
import mic.app.gastosdiarios_clasico.activities.ActivityEditRecords;
import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.files.Database;

@RunWith(RobolectricTestRunner.class)
public class AddRecordTest {

    /**
     * Set by each test before any helper runs; every helper reads views from it.
     */
    private ActivityMain main;
    /**
     * Shared by all checks; the tests expect each one to start with an empty movement table.
     */
    private final Database db = new Database(RuntimeEnvironment.getApplication());

    private void click(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    private void type(int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    /**
     * Opens the picker and clicks position 0 of the latest dialog's list, choosing the first
     * category offered.
     */
    private void chooseCategory() {
        click(R.id.spinnerCategory);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(null, 0, 0);
    }

    /**
     * Moved to the first row so single-row checks can read columns at once; getCount still covers
     * every row.
     */
    private Cursor movements() {
        Cursor cursor = db.getCursor("SELECT * FROM table_movements");
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Checks both message lines; pass "" when the second line must be empty.
     */
    private void assertMessage(int line1, String line2) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(line1), ((TextView) dialog.findViewById(R.id.textLine1)).getText().toString());
        assertEquals(line2, ((TextView) dialog.findViewById(R.id.textLine2)).getText().toString());
    }

    @Test
    public void refusesWrongInputThenSavesExpenseShownInListAndBalance() throws Exception {
        main = RunApp.open(R.id.buttonAddExpenses);
        click(R.id.buttonSave);
        assertMessage(R.string.message_attention_01, "");
        type(R.id.editAmount, "5");
        click(R.id.buttonSave);
        assertMessage(R.string.message_attention_02, "");
        type(R.id.editAmount, "abc");
        chooseCategory();
        click(R.id.buttonSave);
        // A text amount gives message 01 with message 46 on the second line.
        assertMessage(R.string.message_attention_01, main.getString(R.string.message_attention_46));
        assertEquals(0, movements().getCount());

        type(R.id.editAmount, "12.50");
        type(R.id.editDetail, "Lunch");
        // Picks day 1 of this month, or day 2 when today is the 1st, so the saved date always
        // differs from today: on 2024-03-01 it picks 2024-03-02, on 2024-03-15 it picks
        // 2024-03-01.
        LocalDate day = LocalDate.now().withDayOfMonth(LocalDate.now().getDayOfMonth() == 1 ? 2 : 1);
        click(R.id.spinnerDate);
        Dialog calendar = ShadowDialog.getLatestDialog();
        ((DatePicker) calendar.findViewById(R.id.datePicker)).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        calendar.findViewById(R.id.buttonOk).performClick();

        click(R.id.buttonGallery);
        // The gallery button starts an activity for a result; its intent is answered below with a
        // file URI.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        File image = new File(main.getCacheDir(), "picked.jpg");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        click(R.id.buttonSave);
        Cursor cursor = movements();
        assertEquals(12.5, db.getDouble(cursor, "amount"), 0.001);
        assertEquals("-", db.getString(cursor, "sign"));
        assertEquals("Lunch", db.getString(cursor, "detail"));
        assertEquals(day.toString(), db.getString(cursor, "date"));
        // The saved picture name must be a file under files/photos.
        assertTrue(new File(new File(main.getFilesDir(), "photos"), db.getString(cursor, "picture")).isFile());

        // Back on home, the balance total reflects the single expense of 12.50.
        click(R.id.imageApp);
        assertTrue(texts(main.getWindow().getDecorView()).contains(main.getString(R.string.balance_total, "-$12.50")));
        click(R.id.buttonMovementList);
        ListView list = main.findViewById(R.id.listMovements);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("-$12.50"));
    }

    /** Presses the keys on the calculator of the amount field; gives what OK wrote there. */
    private String calculate(int... keys) {
        click(R.id.imageCalculator);
        Dialog calculator = ShadowDialog.getLatestDialog();
        for (int key : keys) calculator.findViewById(key).performClick();
        idle();
        return ((EditText) main.findViewById(R.id.editAmount)).getText().toString();
    }

    @Test
    public void incomeFromCalculatorAnd20thSaveOffersRating() throws Exception {
        main = RunApp.open(R.id.buttonAddIncome);
        // commit writes at once, so the count of 20 is in place before the save.
        main.getSharedPreferences("store_values", Context.MODE_PRIVATE).edit().putInt("saved_expenses", 20).commit();
        // a number alone, a negated first number, an erased operator
        assertEquals("7", calculate(R.id.button7, R.id.buttonEquals, R.id.buttonOk));
        // 5 negated is -5, and -5 minus 3 gives -8.
        assertEquals("-8", calculate(R.id.buttonClear, R.id.button5, R.id.buttonNegate, R.id.buttonSubtract, R.id.button3,
                R.id.buttonEquals, R.id.buttonOk));
        // Backspace removes the pending "+", so 3 is appended to 12, giving 123.
        assertEquals("123", calculate(R.id.buttonClear, R.id.button1, R.id.button2, R.id.buttonAdd, R.id.buttonBackspace,
                R.id.button3, R.id.buttonEquals, R.id.buttonOk));
        // OK with an expression still pending gives its result, 12 + 3 = 15.
        assertEquals("15", calculate(R.id.buttonClear, R.id.button1, R.id.button2, R.id.buttonAdd, R.id.button3, R.id.buttonOk));
        chooseCategory();
        click(R.id.buttonSave);
        // The star image marks the rating dialog shown after this save.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.imageStar01));
        Cursor cursor = movements();
        assertEquals("+", db.getString(cursor, "sign"));
        assertEquals(15, db.getDouble(cursor, "amount"), 0.001);
    }

    @Test
    public void cameraPhotoIsSavedWithTheRecordAndLoadsBackForEditing() throws Exception {
        main = RunApp.open(R.id.buttonAddExpenses);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(R.id.buttonCamera);
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        // The camera intent carries the output URI; its last path segment names the file under
        // files/temp.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(new File(main.getFilesDir(), "temp"), output.getLastPathSegment());
        Files.write(photo.toPath(), new byte[]{1, 2, 3}); // what the camera app writes
        // The result intent is empty, so the photo is found through the output path alone.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent());
        type(R.id.editAmount, "3");
        chooseCategory();
        click(R.id.buttonSave);
        assertEquals(photo.getName(), db.getString(movements(), "picture"));
        // Id 1 is the record just saved, the only row in the table.
        Activity edit = edit(1, false);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.imagePhoto01).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.imagePhoto02).getVisibility());
    }

    @Test
    public void accountWithoutCategoriesIsOfferedTheDefaultOnes() throws Exception {
        main = RunApp.open(R.id.buttonAddExpenses);
        db.delete("table_categories", "");
        click(R.id.spinnerCategory);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        assertFalse(db.getListRowCategories("", "-", main.getString(R.string.cash), false).isEmpty());
    }

    /** The add screen hands its account to the editor, Settings hands it the expense tab. */
    @Test
    public void categoryEditorOpensOnTheAccountAndTabItIsGiven() throws Exception {
        RunApp.installLicence();
        main = RunApp.open(R.id.buttonAddIncome);
        // Boat is an income category of the second account only.
        db.writeCategory(0, db.getListAccounts().get(1), "Boat", "empty_image", "+", false);
        click(R.id.spinnerAccount);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(null, 1, 1);
        click(R.id.buttonCategories);
        // The editor opened from the add screen lists the chosen account's categories.
        assertTrue(editorCategories().contains("Boat"));

        main.onBackPressed();
        idle();
        click(R.id.buttonSettings);
        ((ListView) main.findViewById(R.id.listSettings)).performItemClick(null, 1, 1);
        List<String> expense = editorCategories();
        assertTrue(expense.contains(main.getString(R.string.db_category_food)) && !expense.contains("Boat"));
    }

    /**
     * Builds the category editor from the intent main started last and reads the "category" column
     * of each list item's cursor.
     */
    private List<String> editorCategories() {
        Intent intent = shadowOf(main).getNextStartedActivity();
        ListView list = Robolectric.buildActivity(ActivityEditCategories.class, intent).setup().get().findViewById(R.id.listCategories);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) names.add(db.getString((Cursor) list.getItemAtPosition(i), "category"));
        return names;
    }

    /**
     * Opens the record editor for `id`; `copy` sets the copy_record extra.
     */
    private Activity edit(long id, boolean copy) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityEditRecords.class).putExtra("id", id).putExtra("copy_record", copy);
        return Robolectric.buildActivity(ActivityEditRecords.class, intent).setup().get();
    }

    @Test
    public void editChangesCopyAddsAndUnknownIdShowsError() {
        db.writeMovement(0, "Cash", "Food", "10", "-", "bread", "2024-03-05", "10:00:00", "", "", true, false);
        Activity edit = edit(1, false);
        ((EditText) edit.findViewById(R.id.editAmount)).setText("20");
        edit.findViewById(R.id.buttonSave).performClick();
        // The copy is made after the edit, so it starts from the amount 20.
        edit(1, true).findViewById(R.id.buttonSave).performClick();
        Cursor cursor = movements();
        assertEquals(2, cursor.getCount());
        // The first row holds the edited amount.
        assertEquals(20, db.getDouble(cursor, "amount"), 0.001);
        edit(999, false);
        // The error dialog's second line names the missing id.
        assertEquals("id = 999", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textLine2)).getText().toString());
    }
}

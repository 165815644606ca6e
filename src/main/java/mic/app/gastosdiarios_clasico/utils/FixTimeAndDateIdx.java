/*
 * Rewrites every movement's time in stored form and rebuilds its date_idx, in one background pass.
 * doInBackground reads each row's id, date and time, turns the time into "HH:mm:ss" with
 * Function.getTimeApp, and writes time and date_idx back by _id inside one transaction.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import mic.app.gastosdiarios_clasico.files.Database;

/**
 * Rebuilds the time and date_idx columns of every movement from its date and time: a time kept in
 * a display form ("08:30 pm", "20:30") or empty becomes "HH:mm:ss", and date_idx becomes
 * "date time".
 */
public class FixTimeAndDateIdx extends AsyncTask<Void, Void, Void> {

    @SuppressLint("StaticFieldLeak")
    private final Context context;

    public FixTimeAndDateIdx(Context context) {
        // The application context keeps the task from holding an Activity that may be gone before
        // it finishes.
        this.context = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(Void... params) {
        Function func = new Function(context);
        Database database = new Database(context);
        SQLiteDatabase db = database.getWritableDatabase();
        // setTransactionSuccessful is reached only after the whole loop, so any exception leaves
        // all rows unchanged.
        db.beginTransaction();
        try (Cursor cursor = db.rawQuery("SELECT _id, date, time FROM table_movements", null)) {
            while (cursor.moveToNext()) {
                String date = cursor.isNull(1) ? "" : cursor.getString(1);
                String time = cursor.isNull(2) ? "" : cursor.getString(2).trim();
                // For example "08:30 pm" becomes "20:30:00". A blank or null time gives midnight,
                // and an unreadable one gets the current time from getTimeApp.
                time = time.isEmpty() ? "00:00:00" : func.getTimeApp(time);
                ContentValues values = new ContentValues();
                values.put("time", time);
                values.put("date_idx", func.getDateIdx(date, time));
                db.update("table_movements", values, "_id=?", new String[]{cursor.getString(0)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            database.close();
        }
        return null;
    }
}

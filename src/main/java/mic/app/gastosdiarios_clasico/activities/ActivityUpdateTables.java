package mic.app.gastosdiarios_clasico.activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.utils.Function;

/**
 * Recomputes the week and fortnight of every movement (with the current week_start_day) on a
 * background thread while a progress screen shows. It runs when the tables are not yet at
 * version 3 (pref update_tables_3) or when the extra force_week_update is true. Afterwards it
 * opens ActivityMain unless the extra start_activity_main is false.
 */
public class ActivityUpdateTables extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_update_tables);

        boolean force = getIntent().getBooleanExtra("force_week_update", false);
        Function func = new Function(this);
        boolean update = force || !func.getSharedPreferences().getBoolean("update_tables_3", false);

        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            if (update) {
                updateWeeks(func);
            }
            handler.post(this::onUpdateFinished);
        }).start();
    }

    private void updateWeeks(Function func) {
        Database database = new Database(this);
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        try (Cursor cursor = db.rawQuery("SELECT _id, date FROM table_movements", null)) {
            while (cursor.moveToNext()) {
                String date = cursor.getString(1);
                ContentValues values = new ContentValues();
                values.put("week", String.valueOf(func.getWeekInteger(date)));
                values.put("fortnight", String.valueOf(func.getBiweekInteger(date)));
                db.update("table_movements", values, "_id=?", new String[]{cursor.getString(0)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            database.close();
        }
        func.getSharedPreferences().edit().putBoolean("update_tables_3", true).apply();
    }

    private void onUpdateFinished() {
        if (getIntent().getBooleanExtra("start_activity_main", true)) {
            startActivity(new Intent(this, ActivityMain.class));
        }
        finish();
    }
}

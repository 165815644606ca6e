package mic.app.gastosdiarios_clasico.files;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.models.ModelFileBackup;
import mic.app.gastosdiarios_clasico.utils.Function;

/**
 * Copies of the database in the app's backup folder: made on demand or once a week, listed newest
 * first, and restored by copying their rows back into the open database.
 */
public class BackupManager {

    private static final String TAG = "BACKUP_MANAGER";
    private static final String PREFIX = "backup_";
    private static final String EXTENSION = ".db";

    private final Context context;
    private final Function func;

    public BackupManager(Context context) {
        this.context = context;
        this.func = new Function(context);
    }

    /** The backup folder, on the app's external storage when there is one. */
    private static File getFolderBackups(Context context) {
        File base = context.getExternalFilesDir(null);
        File folder = new File(base != null ? base : context.getFilesDir(), "backups");
        if (!folder.exists() && !folder.mkdirs()) {
            Log.e(TAG, "Cannot create " + folder);
        }
        return folder;
    }

    /** Backup files only (the names this class writes), newest first; the names sort by time. */
    static List<File> getBackupFiles(Context context) {
        List<File> files = new ArrayList<>();
        File[] all = getFolderBackups(context).listFiles();
        if (all != null) {
            for (File file : all) {
                String name = file.getName();
                if (name.startsWith(PREFIX) && name.endsWith(EXTENSION)) files.add(file);
            }
        }
        Collections.sort(files, (a, b) -> b.getName().compareTo(a.getName()));
        return files;
    }

    /**
     * Once a week (the week number differs from automatic_backup_weekly) a backup is made and the
     * week stored. An empty movements table is not backed up, so the home screen never offers
     * to restore a copy with nothing in it.
     */
    public void createAutomaticBackup() {
        SharedPreferences preferences = func.getSharedPreferences();
        int week = func.getWeekInteger(func.getDate());
        if (week == preferences.getInt("automatic_backup_weekly", 0)) return;
        Database database = new Database(context);
        boolean empty = database.isTableEmpty("table_movements");
        database.close();
        if (!empty && createBackup()) {
            preferences.edit().putInt("automatic_backup_weekly", week).apply();
        }
    }

    /**
     * Backup now: the database file, with pending WAL pages written into it first, copied under a
     * name holding the date and time. True when the copy was made.
     */
    public boolean createBackup() {
        Database database = new Database(context);
        try (Cursor cursor = database.getWritableDatabase().rawQuery("PRAGMA wal_checkpoint(FULL)", null)) {
            cursor.moveToFirst();
        }
        database.close();
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        File target = new File(getFolderBackups(context), PREFIX + stamp + EXTENSION);
        try {
            copy(context.getDatabasePath(Database.DATABASE_NAME), target);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "Backup failed: " + e.getMessage());
            if (target.exists() && !target.delete()) Log.e(TAG, "Cannot delete " + target);
            return false;
        }
    }

    /**
     * The backups, newest first. With showMessage, a toast says when there are none.
     */
    public List<ModelFileBackup> createListBackups(boolean showMessage) {
        List<ModelFileBackup> list = new ArrayList<>();
        for (File file : getBackupFiles(context)) {
            Date modified = new Date(file.lastModified());
            String date = func.getDateToDisplay(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(modified))
                    + " " + func.getTimeToDisplay(new SimpleDateFormat("HH:mm:ss", Locale.US).format(modified));
            list.add(new ModelFileBackup(file.getName(), date, file.length()));
        }
        if (showMessage && list.isEmpty()) {
            Toast.makeText(context, R.string.database_no_backups, Toast.LENGTH_SHORT).show();
        }
        return list;
    }

    /**
     * Replaces the rows of every table with those of the backup, in one transaction, through the
     * open database, so screens holding a Database see the restored data. Columns missing on
     * either side are skipped. False when the file is missing, cannot be read or is not a backup
     * of this app (no table_movements); the data is then left untouched.
     */
    public boolean restoreBackup(String fileName) {
        File file = new File(getFolderBackups(context), fileName);
        if (!file.isFile()) return false;

        Database database = new Database(context);
        SQLiteDatabase target = database.getWritableDatabase();
        SQLiteDatabase source = null;
        target.beginTransaction();
        try {
            // The no-op error handler keeps a damaged backup file instead of deleting it.
            source = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE, db -> { });
            List<String> tables = getTables(source);
            if (!tables.contains("table_movements")) return false;
            for (String table : getTables(target)) {
                if (tables.contains(table)) copyTable(source, target, table);
            }
            target.setTransactionSuccessful();
            return true;
        } catch (SQLException e) {
            Log.e(TAG, "Restore failed: " + e.getMessage());
            return false;
        } finally {
            target.endTransaction();
            if (source != null) source.close();
            database.close();
        }
    }

    private List<String> getTables(SQLiteDatabase db) {
        List<String> tables = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type=? AND name NOT LIKE ? AND name<>?",
                new String[]{"table", "sqlite_%", "android_metadata"})) {
            while (cursor.moveToNext()) tables.add(cursor.getString(0));
        }
        return tables;
    }

    private void copyTable(SQLiteDatabase source, SQLiteDatabase target, String table) {
        List<String> columns;
        try (Cursor empty = target.rawQuery("SELECT * FROM " + table + " LIMIT 0", null)) {
            columns = Arrays.asList(empty.getColumnNames());
        }
        target.delete(table, null, null);
        try (Cursor cursor = source.rawQuery("SELECT * FROM " + table, null)) {
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    String column = cursor.getColumnName(i);
                    if (!columns.contains(column)) continue;
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            values.put(column, cursor.getLong(i));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            values.put(column, cursor.getDouble(i));
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            values.put(column, cursor.getBlob(i));
                            break;
                        case Cursor.FIELD_TYPE_NULL:
                            values.putNull(column);
                            break;
                        default:
                            values.put(column, cursor.getString(i));
                    }
                }
                target.insertOrThrow(table, null, values);
            }
        }
    }

    private void copy(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
        }
    }
}

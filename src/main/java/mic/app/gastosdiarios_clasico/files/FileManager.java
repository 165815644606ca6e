package mic.app.gastosdiarios_clasico.files;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.List;

/**
 * Housekeeping of the app's folders, run in the background at start.
 */
public class FileManager {

    private static final String TAG = "FILE_MANAGER";
    /** Number of backups kept; older ones are deleted. */
    public static final int MAX_BACKUPS = 10;

    private final Context context;

    public FileManager(Context context) {
        this.context = context;
    }

    /** Keeps the newest MAX_BACKUPS backups and deletes the rest. */
    public void cleanFolderBackups() {
        List<File> files = BackupManager.getBackupFiles(context);
        for (int i = MAX_BACKUPS; i < files.size(); i++) {
            delete(files.get(i));
        }
    }

    /**
     * Deletes the photos left in files/temp, where CapturePhotos keeps them until a movement is
     * saved (saveTempPhotos moves them to files/photos).
     */
    public void cleanFolderTemporary() {
        File[] files = new File(context.getFilesDir(), "temp").listFiles();
        if (files != null) {
            for (File file : files) delete(file);
        }
    }

    private void delete(File file) {
        if (!file.delete()) {
            Log.e(TAG, "Cannot delete " + file);
        }
    }
}

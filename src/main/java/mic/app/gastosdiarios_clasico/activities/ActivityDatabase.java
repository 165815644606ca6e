/*
 * Lists backups from BackupManager as two-line text rows and keeps the field list in step with
 * those rows, so a tapped position maps to the same ModelFileBackup. Making a backup toasts its
 * result and rebuilds the list. Choosing a row asks for confirmation through CustomDialog, then
 * restores that backup's file by name and toasts whether it worked.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.BackupManager;
import mic.app.gastosdiarios_clasico.models.ModelFileBackup;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Settings > Database: the backups on the device (newest first), a button that makes one now,
 * and a tap on a backup restores it after a confirm.
 */
public class ActivityDatabase extends ActivityToolbar {

    private BackupManager manager;
    private CustomDialog customDialog;
    private Function func;
    private ListView listBackups;
    private List<ModelFileBackup> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Theme theme = setContentWithToolbar(R.layout.activity_database);
        func = new Function(this);
        customDialog = new CustomDialog(this);
        manager = new BackupManager(this);
        theme.setButton(R.id.buttonBackup).setOnClickListener(this::onBackupClick);
        listBackups = theme.setListView(R.id.listBackups);
        listBackups.setOnItemClickListener(this::onBackupSelected);

        // The first load passes true as showMessage; reloads after a new backup pass false.
        updateList(true);
    }

    /** Each row shows the date of the backup and its size. */
    private void updateList(boolean showMessage) {
        list = manager.createListBackups(showMessage);
        List<String> rows = new ArrayList<>();
        for (ModelFileBackup backup : list) {
            // getSize divided by 1024.0 with one decimal, and Locale.US keeps the decimal mark a
            // dot on every device: a size of 2560 gives "2.5 KB" on the line under the date.
            rows.add(backup.getDate() + "\n" + String.format(Locale.US, "%.1f KB", backup.getSize() / 1024.0));
        }
        listBackups.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    private void onBackupClick(View view) {
        func.toast(manager.createBackup() ? R.string.database_backup_done : R.string.database_backup_error);
        updateList(false);
    }

    private void onBackupSelected(AdapterView<?> parent, View view, int position, long id) {
        // The backup is taken now, so the confirm callback restores this row even if the list is
        // rebuilt before the user answers.
        ModelFileBackup backup = list.get(position);
        customDialog.dialogConfirm(R.string.database_restore_confirm, () -> onRestoreConfirmed(backup));
    }

    private void onRestoreConfirmed(ModelFileBackup backup) {
        func.toast(manager.restoreBackup(backup.getFileName()) ? R.string.message_information_02 : R.string.database_restore_error);
    }
}

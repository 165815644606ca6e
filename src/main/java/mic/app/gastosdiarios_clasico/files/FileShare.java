/*
 * Builds CSV exports and hands them to a share chooser. Each public method gathers rows as string
 * arrays, writeFile quotes every cell and saves the file in an export folder, and share wraps it
 * in a FileProvider content URI for an ACTION_SEND intent. When writing fails, writeFile returns
 * null and share does nothing, so no chooser appears.
 */
package mic.app.gastosdiarios_clasico.files;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.models.ModelExport;
import mic.app.gastosdiarios_clasico.utils.Function;

/**
 * Writes lists to CSV files (Excel opens them) in the app's export folder and offers them through
 * an ACTION_SEND chooser, shared with the FileProvider.
 */
public class FileShare {

    private static final String TAG = "FILE_SHARE";
    /**
     * Must match the authority of the app's FileProvider; getUriForFile throws
     * IllegalArgumentException when no provider with this authority covers the file's folder.
     */
    private static final String AUTHORITY = "mic.app.gastosdiarios_clasico.fileprovider";

    private final Context context;
    private final Function func;

    public FileShare(Context context) {
        this.context = context;
        func = new Function(context);
    }

    /**
     * One line per row of the cursor, in its order, under a header line.
     */
    public void setFileExcelFromMovementList(Cursor cursor) {
        List<String[]> rows = new ArrayList<>();
        // The header text is split on plain commas, so no header name can itself contain a comma.
        rows.add(func.getstr(R.string.csv_header).split(","));
        // Rewinding to before the first row lets the loop read every row even if the cursor was
        // already moved.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            String sign = cursor.getString(cursor.getColumnIndexOrThrow("sign"));
            double amount = cursor.getDouble(cursor.getColumnIndexOrThrow("amount"));
            // Amounts use Locale.US so the decimal separator is always a dot, and the sign column
            // becomes a signed value: sign "-" with amount 12.5 is written as "-12.50".
            rows.add(new String[]{
                    func.getDateToDisplay(column(cursor, "date")),
                    func.getTimeToDisplay(column(cursor, "time")),
                    column(cursor, "account"),
                    column(cursor, "category"),
                    column(cursor, "detail"),
                    String.format(Locale.US, "%.2f", sign.equals("-") ? -amount : amount),
                    column(cursor, "iso_code")});
        }
        share(writeFile("movement_list.csv", rows));
    }

    /**
     * The sheet name as the first line, then the given rows (number, "category (count)", amount).
     * rows holds the same values as csvRows and is not read.
     */
    public void setFileExcelFromReportByCategory(String sheetName, List<String[]> csvRows, List<ModelExport> rows) {
        List<String[]> lines = new ArrayList<>();
        lines.add(new String[]{sheetName});
        lines.addAll(csvRows);
        share(writeFile("report_by_category.csv", lines));
    }

    private String column(Cursor cursor, String name) {
        String value = cursor.getString(cursor.getColumnIndexOrThrow(name));
        // Null columns become empty text because writeFile calls replace on every cell.
        return value == null ? "" : value;
    }

    private File writeFile(String name, List<String[]> rows) {
        File folder = context.getExternalFilesDir("export");
        // getExternalFilesDir returns null when shared storage is unavailable; the folder then
        // goes under internal storage, which the provider's paths must also cover for sharing to
        // work.
        if (folder == null) folder = new File(context.getFilesDir(), "export");
        File file = new File(folder, name);
        if (!folder.exists() && !folder.mkdirs()) Log.i(TAG, "Cannot create " + folder);
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            for (String[] row : rows) {
                List<String> cells = new ArrayList<>();
                for (String cell : row) {
                    // Every cell is quoted and inner quotes are doubled, so commas, line breaks
                    // and quotes stay in one cell: He said "hi" is written as "He said ""hi""".
                    cells.add("\"" + cell.replace("\"", "\"\"") + "\"");
                }
                writer.write(String.join(",", cells) + "\r\n");
            }
        } catch (IOException e) {
            Log.i(TAG, "Error: " + e.getMessage());
            // A folder that could not be created also ends here, because opening the stream then
            // throws.
            return null;
        }
        return file;
    }

    private void share(File file) {
        if (file == null) return;
        Uri uri = FileProvider.getUriForFile(context, AUTHORITY, file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/csv");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the app picked in the chooser read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, func.getstr(R.string.share_title)));
    }
}

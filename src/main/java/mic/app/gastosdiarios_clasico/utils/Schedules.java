package mic.app.gastosdiarios_clasico.utils;

import android.content.Context;
import android.database.Cursor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import mic.app.gastosdiarios_clasico.files.Database;

/**
 * Writes the scheduled records of table_automatics that fell due as movements. ActivityMain runs
 * it at every start, on a background thread.
 */
public class Schedules {

    private static final int REPEAT_NONE = 0;
    private static final int REPEAT_WEEKLY = 1;
    private static final int REPEAT_MONTHLY = 2;

    private final Database database;
    private final Function func;

    public Schedules(Context context) {
        database = new Database(context);
        func = new Function(context);
    }

    /**
     * Each record dated today or earlier is written once for every due date, then moves to its
     * next date, or is removed when it does not repeat. For example, a monthly record of
     * 2024-03-10 run on 2024-05-20 writes March, April and May and then waits for 2024-06-10.
     */
    public void updateSchedules() {
        String today = func.getDate();
        // The rows are read first, so the table is not changed under an open cursor.
        List<String[]> due = new ArrayList<>();
        Cursor cursor = database.getCursorDueAutomatics(today);
        while (cursor.moveToNext()) {
            due.add(new String[]{database.getString(cursor, "_id"), database.getString(cursor, "account"),
                    database.getString(cursor, "category"), database.getString(cursor, "amount"),
                    database.getString(cursor, "sign"), database.getString(cursor, "detail"),
                    database.getString(cursor, "date"), database.getString(cursor, "repeat"),
                    database.getString(cursor, "day")});
        }
        cursor.close();

        for (String[] row : due) {
            int id = Integer.parseInt(row[0]);
            int repeat = Integer.parseInt(row[7]);
            String date = row[6];
            // Stored dates are "yyyy-MM-dd", so comparing the text compares the days.
            while (date.compareTo(today) <= 0) {
                database.writeMovement(0, row[1], row[2], row[3], row[4], row[5], date, func.getTime(),
                        "", "", true, false);
                if (repeat == REPEAT_NONE) {
                    break;
                }
                date = getNextDate(date, repeat, row[8]);
            }
            if (repeat == REPEAT_NONE) {
                database.deleteAutomatic(id);
            } else {
                database.updateAutomaticDate(id, date);
            }
        }
    }

    /**
     * A week, a month or a year after date (repeat 1, 2 or 3), in the stored form. A month or a
     * year later falls on the chosen day ("" for rows written before it was kept), or on the
     * month's last day when that month is shorter: 31/08 gives 30/09, then 31/10.
     */
    private String getNextDate(String date, int repeat, String day) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(format.parse(date));
        } catch (ParseException e) {
            throw new IllegalStateException("Bad scheduled date: " + date, e);
        }
        if (repeat == REPEAT_WEEKLY) {
            calendar.add(Calendar.WEEK_OF_YEAR, 1);
        } else if (repeat == REPEAT_MONTHLY) {
            calendar.add(Calendar.MONTH, 1);
        } else {
            calendar.add(Calendar.YEAR, 1);
        }
        if (repeat != REPEAT_WEEKLY && !day.isEmpty()) {
            calendar.set(Calendar.DAY_OF_MONTH, Math.min(Integer.parseInt(day), calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        }
        return format.format(calendar.getTime());
    }
}

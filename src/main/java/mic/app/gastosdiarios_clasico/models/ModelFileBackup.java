/*
 * Immutable record of one backup file, set once by the constructor and read only through getters.
 * The size is a long, so it holds byte counts beyond the int range.
 */
package mic.app.gastosdiarios_clasico.models;

/**
 * One backup file (name, date text and size in bytes).
 */
public class ModelFileBackup {

    private final String fileName;
    private final String date;
    private final long size;

    public ModelFileBackup(String fileName, String date, long size) {
        this.fileName = fileName;
        this.date = date;
        this.size = size;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDate() {
        return date;
    }

    public long getSize() {
        return size;
    }
}

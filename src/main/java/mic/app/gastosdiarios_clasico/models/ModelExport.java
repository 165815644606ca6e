package mic.app.gastosdiarios_clasico.models;

/**
 * One exported row of the report by category (row number, label, amount). FileShare writes the
 * export from the CSV rows, so nothing reads these values back.
 */
public class ModelExport {

    public ModelExport(int row, String label, double amount) {
    }
}

package mic.app.gastosdiarios_clasico.models;

/**
 * One exported row of the report by category (row number, label, amount).
 */
public class ModelExport {

    private final int row;
    private final String label;
    private final double amount;

    public ModelExport(int row, String label, double amount) {
        this.row = row;
        this.label = label;
        this.amount = amount;
    }

    public int getRow() {
        return row;
    }

    public String getLabel() {
        return label;
    }

    public double getAmount() {
        return amount;
    }
}

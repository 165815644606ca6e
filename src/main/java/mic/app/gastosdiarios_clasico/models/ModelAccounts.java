package mic.app.gastosdiarios_clasico.models;

/**
 * One account row of the account lists (name, drawable id of its icon, selection flag).
 */
public class ModelAccounts {

    private final String account;
    private final int resource;
    private boolean selected;

    public ModelAccounts(String account, int resource, boolean selected) {
        this.account = account;
        this.resource = resource;
        this.selected = selected;
    }

    public String getAccount() {
        return account;
    }

    public int getResource() {
        return resource;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

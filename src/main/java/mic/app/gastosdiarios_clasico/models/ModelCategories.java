package mic.app.gastosdiarios_clasico.models;

/**
 * One category row of the category lists (name, drawable id of its icon, current flag).
 */
public class ModelCategories {

    private final String category;
    private final int resource;
    private final boolean selected;

    public ModelCategories(String category, int resource, boolean selected) {
        this.category = category;
        this.resource = resource;
        this.selected = selected;
    }

    public String getCategory() {
        return category;
    }

    public int getResource() {
        return resource;
    }

    public boolean isSelected() {
        return selected;
    }
}

package mic.app.gastosdiarios_clasico.models;

/**
 * Title (string id) and fragment tag of one home screen entry.
 */
public class ModelFragment {

    private final int title;
    private final String tag;

    public ModelFragment(int title, String tag) {
        this.title = title;
        this.tag = tag;
    }

    public int getTitle() {
        return title;
    }

    public String getTag() {
        return tag;
    }
}

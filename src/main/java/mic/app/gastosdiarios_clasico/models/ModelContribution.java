package mic.app.gastosdiarios_clasico.models;

/**
 * One line of the contributors list.
 */
public class ModelContribution {

    private final String text;

    public ModelContribution(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}

package mic.app.gastosdiarios_clasico.models;

/**
 * A text with an image (drawable id), used by the action lists.
 */
public class ModelImageText {

    private final String text;
    private final int image;

    public ModelImageText(String text, int image) {
        this.text = text;
        this.image = image;
    }

    public String getText() {
        return text;
    }

    public int getImage() {
        return image;
    }
}

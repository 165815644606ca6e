package mic.app.gastosdiarios_clasico.models;

/**
 * One photo file name of a movement's picture column.
 */
public class ModelPhoto {

    private final String picture;

    public ModelPhoto(String picture) {
        this.picture = picture;
    }

    public String getPicture() {
        return picture;
    }
}

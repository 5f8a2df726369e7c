package mic.app.gastosdiarios.models;

/**
 * An icon of the gallery: the name stored in the database and its drawable id.
 */
public class ModelIcon {

    private String name;
    private int resource;

    public ModelIcon(String name, int resource) {
        this.name = name;
        this.resource = resource;
    }

    public String getName() {
        return name;
    }

    public int getResource() {
        return resource;
    }
}

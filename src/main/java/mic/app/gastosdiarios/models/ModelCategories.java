package mic.app.gastosdiarios.models;

/**
 * A category row of a selection list: name, icon and whether it is the current one.
 */
public class ModelCategories {

    private String category;
    private int resource;
    private boolean selected;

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

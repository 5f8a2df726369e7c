package mic.app.gastosdiarios.models;

/**
 * A category with the name of its icon (resolved by IconFactory.getCategoryResource).
 */
public class ModelCategoryIcon {

    private String category;
    private String icon;

    public ModelCategoryIcon(String category, String icon) {
        this.category = category;
        this.icon = icon;
    }

    public String getCategory() {
        return category;
    }

    public String getIcon() {
        return icon;
    }
}

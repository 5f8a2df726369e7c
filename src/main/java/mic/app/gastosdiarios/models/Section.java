package mic.app.gastosdiarios.models;

import java.util.List;

/**
 * A titled group of icons in the icon gallery.
 */
public class Section {

    private String title;
    private List<ModelIcon> list;

    public Section(String title, List<ModelIcon> list) {
        this.title = title;
        this.list = list;
    }

    public String getTitle() {
        return title;
    }

    public List<ModelIcon> getList() {
        return list;
    }
}

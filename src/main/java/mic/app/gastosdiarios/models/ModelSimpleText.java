/*
 * Holds a row text and a selected flag, both set once in the constructor with no setters.
 */
package mic.app.gastosdiarios.models;

/**
 * A text row with a selected flag.
 */
public class ModelSimpleText {

    private String text;
    private boolean selected;

    public ModelSimpleText(String text, boolean selected) {
        this.text = text;
        this.selected = selected;
    }

    public String getText() {
        return text;
    }

    public boolean isSelected() {
        return selected;
    }
}

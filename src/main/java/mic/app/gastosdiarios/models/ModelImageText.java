package mic.app.gastosdiarios.models;

/**
 * A list row made of an icon and a text, both resource ids.
 */
public class ModelImageText {

    private int image;
    private int text;

    /**
     * @param image drawable resource id
     * @param text  string resource id
     */
    public ModelImageText(int image, int text) {
        this.image = image;
        this.text = text;
    }

    public int getImage() {
        return image;
    }

    public int getText() {
        return text;
    }
}

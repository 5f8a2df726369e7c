package mic.app.gastosdiarios.models;

/**
 * One row of table_cardviews: a dashboard card, its position and whether it is shown.
 */
public class ModelCardview {

    private int idCard;
    private int number;
    private boolean visible;

    public ModelCardview(int idCard, int number, boolean visible) {
        this.idCard = idCard;
        this.number = number;
        this.visible = visible;
    }

    public int getIdCard() {
        return idCard;
    }

    public int getNumber() {
        return number;
    }

    public boolean isVisible() {
        return visible;
    }
}

package mic.app.gastosdiarios.models;

/**
 * One row of the projections table; every field is display text.
 */
public class ModelProjections {

    private String count;
    private String date;
    private String amount;
    private String subtotal;

    /**
     * @param count    period number
     * @param date     date dd/MM/yyyy
     * @param amount   amount saved per period
     * @param subtotal accumulated amount
     */
    public ModelProjections(String count, String date, String amount, String subtotal) {
        this.count = count;
        this.date = date;
        this.amount = amount;
        this.subtotal = subtotal;
    }

    public String getCount() {
        return count;
    }

    public String getDate() {
        return date;
    }

    public String getAmount() {
        return amount;
    }

    public String getSubtotal() {
        return subtotal;
    }
}

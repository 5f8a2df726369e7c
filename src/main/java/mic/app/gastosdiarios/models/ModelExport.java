/*
 * Holds one exported row: its id, date and time as text, the amount and the running subtotal. All
 * are fixed at construction, as the class has no setters.
 */
package mic.app.gastosdiarios.models;

/**
 * One exported projection row.
 */
public class ModelExport {

    private int id;
    private String date;
    private String time;
    private double amount;
    /**
     * The subtotal is stored as given; nothing here checks it against amount.
     */
    private double subtotal;

    public ModelExport(int id, String date, String time, double amount, double subtotal) {
        this.id = id;
        this.date = date;
        this.time = time;
        this.amount = amount;
        this.subtotal = subtotal;
    }

    public int getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public double getAmount() {
        return amount;
    }

    public double getSubtotal() {
        return subtotal;
    }
}

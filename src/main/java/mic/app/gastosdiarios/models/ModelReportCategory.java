package mic.app.gastosdiarios.models;

/**
 * One category group of a report: the summed amount of its movements and how many there are.
 */
public class ModelReportCategory {

    private String category;
    private String sign;
    private String account;
    private double amount;
    private double total;
    private int counter;
    private boolean isTransfer;

    /**
     * @param category category name
     * @param sign     "+" income or "-" expense
     * @param account  account of the movements
     * @param amount   summed amount of the group
     * @param total    total of the whole period (for percentages)
     * @param counter  number of movements in the group
     * @param isTransfer true when the group holds transfers
     */
    public ModelReportCategory(String category, String sign, String account, double amount,
                               double total, int counter, boolean isTransfer) {
        this.category = category;
        this.sign = sign;
        this.account = account;
        this.amount = amount;
        this.total = total;
        this.counter = counter;
        this.isTransfer = isTransfer;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSign() {
        return sign;
    }

    public String getAccount() {
        return account;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getTotal() {
        return total;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public boolean isTransfer() {
        return isTransfer;
    }
}

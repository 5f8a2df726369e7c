package mic.app.gastosdiarios.models;

/**
 * Two roles: an account row of a selection list (name + icon), or the total of one currency
 * (total, ISO code, symbol) on the accounts screen.
 */
public class ModelAccounts {

    private String account = "";
    private int resource;
    private boolean selected;
    private double total;
    private String isoCode = "";
    private String symbol = "";

    /** Account row for a selection list. */
    public ModelAccounts(String account, int resource, boolean selected) {
        this.account = account;
        this.resource = resource;
        this.selected = selected;
    }

    /** Total of one currency. */
    public ModelAccounts(double total, String isoCode, String symbol) {
        this.total = total;
        this.isoCode = isoCode;
        this.symbol = symbol;
    }

    public String getAccount() {
        return account;
    }

    public int getResource() {
        return resource;
    }

    /** True for the account currently shown in the form that opened the list. */
    public boolean isSelected() {
        return selected;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public String getIsoCode() {
        return isoCode;
    }

    public String getSymbol() {
        return symbol;
    }
}

package mic.app.gastosdiarios.models;

/**
 * A row of table_currencies for the currency list, with a flag for the current one.
 */
public class ModelCurrency {

    private String isoCode;
    private String symbol;
    private String name;
    private boolean selected;

    public ModelCurrency(String isoCode, String symbol, String name, boolean selected) {
        this.isoCode = isoCode;
        this.symbol = symbol;
        this.name = name;
        this.selected = selected;
    }

    public String getIsoCode() {
        return isoCode;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }
}

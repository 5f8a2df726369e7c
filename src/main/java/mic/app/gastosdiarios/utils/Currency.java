package mic.app.gastosdiarios.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import mic.app.gastosdiarios.files.Database;

/**
 * Formats amounts in a currency. A new instance uses the app currency; setIsoCode switches this
 * instance to another one.
 *
 * Preferences (written by the currency format screen):
 * "currency_iso_code" (String) the app currency, default the currency of the device locale;
 * "currency_hidden" (boolean) amounts in the app currency are shown without symbol.
 */
public class Currency {

    private static final String KEY_ISO_CODE = "currency_iso_code";
    private static final String KEY_HIDDEN = "currency_hidden";
    private static final String DEFAULT_ISO_CODE = "USD";

    private Context context;
    private Function func;
    private String appIsoCode;
    private String isoCode;
    private String symbol;
    private boolean hidden;

    public Currency(Context context) {
        this.context = context;
        func = new Function(context);
        SharedPreferences preferences = func.getSharedPreferences();
        appIsoCode = preferences.getString(KEY_ISO_CODE, getLocaleIsoCode());
        hidden = preferences.getBoolean(KEY_HIDDEN, false);
        isoCode = appIsoCode;
    }

    /**
     * Formats in the currency of this instance.
     */
    public String format(double value) {
        if (isHidden(isoCode)) return format(value, isoCode, "");
        return format(value, isoCode, getSymbol());
    }

    /**
     * Formats with the given currency: "$ 1,234.50", "-€ 3.00"; only the number when the
     * currency is the app currency and the symbol is hidden.
     */
    public String format(double value, String isoCode, String symbol) {
        double rounded = Math.round(value * 100) / 100.0;
        String number = getNumberFormat().format(Math.abs(rounded));
        String sign = rounded < 0 ? "-" : "";
        if (isHidden(isoCode)) return sign + number;
        String mark = (symbol == null || symbol.isEmpty()) ? isoCode : symbol;
        return sign + mark + " " + number;
    }

    /**
     * Switches to another currency; null or "" goes back to the app currency.
     */
    public void setIsoCode(String isoCode) {
        this.isoCode = (isoCode == null || isoCode.isEmpty()) ? appIsoCode : isoCode;
        symbol = null;
    }

    public String getIsoCode() {
        return isoCode;
    }

    public boolean isCurrencyHidden() {
        return hidden;
    }

    /**
     * Amount text for an edit field, e.g. "12.50".
     */
    public String roundDouble(double value) {
        return func.roundDouble(value);
    }

    private boolean isHidden(String isoCode) {
        return hidden && appIsoCode.equals(isoCode);
    }

    /**
     * Symbol of the current currency from the currencies table, read once; the Java symbol or
     * the ISO code when the table has none.
     */
    private String getSymbol() {
        if (symbol == null) {
            symbol = new Database(context).getSymbolFromIsoCode(isoCode);
            if (symbol == null || symbol.isEmpty()) {
                try {
                    symbol = java.util.Currency.getInstance(isoCode).getSymbol();
                } catch (IllegalArgumentException | NullPointerException e) {
                    symbol = isoCode;
                }
            }
        }
        return symbol;
    }

    private DecimalFormat getNumberFormat() {
        return new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.getDefault()));
    }

    private static String getLocaleIsoCode() {
        try {
            return java.util.Currency.getInstance(Locale.getDefault()).getCurrencyCode();
        } catch (IllegalArgumentException | NullPointerException e) {
            return DEFAULT_ISO_CODE;
        }
    }
}

package mic.app.gastosdiarios.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Set;

import mic.app.gastosdiarios.files.Database;

/**
 * Adds to table_currencies (iso_code, symbol, name) every currency of the list below that the
 * table does not hold yet, so currencies added in a new version reach older databases. Symbol and
 * name come from java.util.Currency for the device locale.
 */
public class AddNewCurrencies {

    private static final String[] ISO_CODES = {
            "USD", "EUR", "GBP", "JPY", "CHF", "CAD", "AUD", "CNY", "INR", "BRL", "MXN", "ARS",
            "CLP", "COP", "PEN", "UYU", "VES", "BOB", "PYG", "GTQ", "CRC", "DOP", "KRW", "RUB",
            "SEK", "NOK", "DKK", "PLN", "TRY", "ZAR"};

    public AddNewCurrencies(Context context) {
        SQLiteDatabase db = new Database(context).getSQLiteDatabase();

        Set<String> existing = new HashSet<>();
        Cursor cursor = db.query("table_currencies", new String[]{"iso_code"}, null, null, null, null, null);
        while (cursor.moveToNext()) existing.add(cursor.getString(0));
        cursor.close();

        for (String isoCode : ISO_CODES) {
            if (existing.contains(isoCode)) continue;
            // Fully qualified: utils.Currency is this package's own formatter.
            java.util.Currency currency = java.util.Currency.getInstance(isoCode);
            ContentValues values = new ContentValues();
            values.put("iso_code", isoCode);
            values.put("symbol", currency.getSymbol());
            values.put("name", currency.getDisplayName());
            db.insert("table_currencies", null, values);
        }
    }
}

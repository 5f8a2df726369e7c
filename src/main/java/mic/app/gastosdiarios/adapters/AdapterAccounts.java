package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.graphics.ViewMeasurer;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.IconFactory;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Account rows over a cursor of table_accounts: icon, name, description, stored balance in the
 * account's currency, and a gauge of the balance against the account's limit. The row id is the
 * table's _id.
 */
public class AdapterAccounts extends CursorAdapter {

    /** ViewMeasurer types: the bar grows left for a negative balance, right for a positive one. */
    private static final int MEASURER_NEGATIVE = 0;
    private static final int MEASURER_POSITIVE = 1;

    private Database database;
    private int colorIncome, colorExpense;
    private Currency currency;
    private IconFactory iconFactory;

    /**
     * The preferences are not read here; amounts follow the Currency settings.
     */
    public AdapterAccounts(Context context, Cursor cursor, Database database, Currency currency,
                           SharedPreferences preferences, IconFactory iconFactory) {
        super(context, cursor, 0);
        this.database = database;
        this.currency = currency;
        this.iconFactory = iconFactory;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_account, parent, false);
        Theme theme = new Theme(context, view);
        theme.setRowLayout(R.id.rowLayout);
        theme.setRowText(R.id.textAccount);
        theme.setRowTextDiscrete(R.id.textDetail);
        colorIncome = theme.getColorIncome();
        colorExpense = theme.getColorExpense();
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Reads the cursor at the row being bound; the column helpers do not move it.
        String account = database.getString(cursor, "account");
        String detail = database.getString(cursor, "detail");
        String isoCode = database.getString(cursor, "iso_code");
        double balance = database.getDouble(cursor, "balance");
        double positiveMax = database.getDouble(cursor, "positive_max");
        double negativeMax = database.getDouble(cursor, "negative_max");

        ((ImageView) view.findViewById(R.id.imageAccount))
                .setImageResource(iconFactory.getAccountResource(database.getString(cursor, "icon")));
        ((TextView) view.findViewById(R.id.textAccount)).setText(account);
        TextView textDetail = view.findViewById(R.id.textDetail);
        textDetail.setText(detail);
        textDetail.setVisibility(detail == null || detail.isEmpty() ? View.GONE : View.VISIBLE);

        TextView textBalance = view.findViewById(R.id.textBalance);
        textBalance.setText(currency.format(balance, isoCode, database.getSymbolFromIsoCode(isoCode)));
        textBalance.setTextColor(balance < 0 ? colorExpense : colorIncome);

        // negative_max is stored as a positive amount; the gauge takes it as the negative end.
        // Example: balance -200 with negative_max 500 fills 40 % of the left half.
        ViewMeasurer measurer = view.findViewById(R.id.viewMeasurer);
        measurer.setMeasurer(isoCode, balance, -negativeMax, positiveMax,
                balance < 0 ? MEASURER_NEGATIVE : MEASURER_POSITIVE);
        // The setters do not redraw, and the row may be a reused one.
        measurer.invalidate();
    }
}

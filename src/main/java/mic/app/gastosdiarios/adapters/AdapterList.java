/*
 * Binds a Cursor over movements to list rows as a CursorAdapter. newView inflates and themes a row
 * and caches the income and expense colours, and bindView reads the current cursor row's columns
 * to fill the view. The currency of each amount comes from the row's iso_code or, when that is
 * empty, from the account's currency looked up through Database. CursorAdapter moves the cursor to
 * each row before it calls bindView.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Movement rows over a cursor of table_movements: category icon, category, detail, account,
 * date and time, and the amount in the movement's currency (green income, red expense). The row
 * id is the table's _id, and a tapped row leaves the cursor on that movement for EditRecords.
 */
public class AdapterList extends CursorAdapter {

    private Database database;
    private int colorIncome, colorExpense;
    private Function func;

    public AdapterList(Context context, Cursor cursor) {
        // Flag 0 sets neither auto-requery nor the content observer, so the list changes only when
        // a new cursor is swapped in.
        super(context, cursor, 0);
        database = new Database(context);
        func = new Function(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_movement, parent, false);
        Theme theme = new Theme(context, view);
        theme.setRowLayout(R.id.rowLayout);
        theme.setRowText(R.id.textCategory);
        theme.setRowTextDiscrete(R.id.textDetail);
        theme.setRowTextDiscrete(R.id.textAccount);
        theme.setRowTextDiscrete(R.id.textDate);
        // The colours are kept in fields for bindView. newView runs before a view is first bound,
        // so they are set by then.
        colorIncome = theme.getColorIncome();
        colorExpense = theme.getColorExpense();
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String account = database.getString(cursor, "account");
        String category = database.getString(cursor, "category");
        String detail = database.getString(cursor, "detail");
        String sign = database.getString(cursor, "sign");
        String date = database.getString(cursor, "date");
        String time = database.getString(cursor, "time");
        String isoCode = database.getString(cursor, "iso_code");
        double amount = database.getDouble(cursor, "amount");
        boolean isTransfer = database.getBoolean(cursor, "transfer");

        // An empty ISO code means the movement is in its account's currency.
        if (isoCode == null || isoCode.isEmpty()) {
            isoCode = database.getISOCodeFromAccount(account);
        }
        Currency currency = new Currency(context);
        currency.setIsoCode(isoCode);

        ((ImageView) view.findViewById(R.id.imageCategory))
                .setImageResource(database.getCategoryIcon(category, sign, account, isTransfer));
        ((TextView) view.findViewById(R.id.textCategory)).setText(category);
        TextView textDetail = view.findViewById(R.id.textDetail);
        textDetail.setText(detail);
        // Visibility is set both ways, so a recycled row that had hidden an empty detail shows the
        // detail again.
        textDetail.setVisibility(detail == null || detail.isEmpty() ? View.GONE : View.VISIBLE);
        ((TextView) view.findViewById(R.id.textAccount)).setText(account);
        String when = func.getDateToDisplay(date);
        // An empty or null time leaves only the formatted date.
        if (time != null && !time.isEmpty()) when += " " + func.getTimeToDisplay(time);
        ((TextView) view.findViewById(R.id.textDate)).setText(when);

        TextView textAmount = view.findViewById(R.id.textAmount);
        // The sign column decides the sign, not the stored number. For example, an amount of 12.5
        // whose sign is not "+" is formatted as -12.5 and takes the expense colour.
        textAmount.setText(currency.format("+".equals(sign) ? amount : -amount));
        textAmount.setTextColor("+".equals(sign) ? colorIncome : colorExpense);
    }
}

/*
 * Shows a projection table from ModelProjections items on top of AdapterRows. Each row takes the
 * period count as given and passes the date through Function for display. The amount and subtotal
 * text is parsed with strToDouble, then formatted by one Currency built with the adapter.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.models.ModelProjections;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Projection table rows: period number, date, amount of the period and running subtotal. The
 * amounts arrive as rounded text and are shown in the app currency.
 */
public class AdapterProjections extends AdapterRows<ModelProjections> {

    private Function func;
    private Currency currency;
    
    public AdapterProjections(Context context, Function func, List<ModelProjections> list) {
        super(context, list);
        this.func = func;
        // One Currency instance serves every row instead of being built on each bind.
        this.currency = new Currency(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.row_projection, parent, false);
            Theme theme = new Theme(context, view);
            theme.setRowLayout(R.id.rowLayout);
            theme.setRowTextDiscrete(R.id.textCount);
            theme.setRowText(R.id.textDate);
            theme.setRowText(R.id.textAmount);
            theme.setRowText(R.id.textSubtotal);
        }

        // Amount and subtotal are stored as text and turned back into doubles only for formatting,
        // so their text must be something strToDouble can parse.
        ModelProjections item = list.get(position);
        ((TextView) view.findViewById(R.id.textCount)).setText(item.getCount());
        ((TextView) view.findViewById(R.id.textDate)).setText(func.getDateToDisplay(item.getDate()));
        ((TextView) view.findViewById(R.id.textAmount)).setText(currency.format(func.strToDouble(item.getAmount())));
        ((TextView) view.findViewById(R.id.textSubtotal)).setText(currency.format(func.strToDouble(item.getSubtotal())));
        return view;
    }
}

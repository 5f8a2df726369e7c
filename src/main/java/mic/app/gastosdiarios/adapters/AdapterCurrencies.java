/*
 * Fills a currency list from ModelCurrency items, with AdapterRows supplying the count and the
 * item lookup. getView inflates and themes a row only when no recycled view is offered, then
 * writes the item's code, name, symbol and selected state into it on every call.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.models.ModelCurrency;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Currency rows: ISO code, name and symbol; the current currency is marked.
 */
public class AdapterCurrencies extends AdapterRows<ModelCurrency> {

    
    public AdapterCurrencies(Context context, List<ModelCurrency> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Styling runs only for a newly inflated row. A recycled convertView already carries it,
        // so only the data below is rewritten.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.row_currency, parent, false);
            Theme theme = new Theme(context, view);
            theme.setRowLayout(R.id.rowLayout);
            theme.setRowText(R.id.textIsoCode);
            theme.setRowTextDiscrete(R.id.textName);
            theme.setRowText(R.id.textSymbol);
        }

        // Every field is set on each call, including the radio button when it is unchecked, so a
        // recycled row keeps nothing from the item it showed before.
        ModelCurrency item = list.get(position);
        ((TextView) view.findViewById(R.id.textIsoCode)).setText(item.getIsoCode());
        ((TextView) view.findViewById(R.id.textName)).setText(item.getName());
        ((TextView) view.findViewById(R.id.textSymbol)).setText(item.getSymbol());
        ((RadioButton) view.findViewById(R.id.rowRadio)).setChecked(item.isSelected());
        return view;
    }
}

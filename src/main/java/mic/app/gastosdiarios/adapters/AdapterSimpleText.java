/*
 * Shows ModelSimpleText items as text rows with a radio button, using AdapterRows for the count
 * and the lookup. A row is inflated and themed only when no recycled view is given, and every call
 * writes the item's text and selected flag.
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
import mic.app.gastosdiarios.models.ModelSimpleText;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Rows of text with a radio button marking the selected one.
 */
public class AdapterSimpleText extends AdapterRows<ModelSimpleText> {

    
    public AdapterSimpleText(Context context, List<ModelSimpleText> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.row_simple_text, parent, false);
            Theme theme = new Theme(context, view);
            theme.setRowLayout(R.id.rowLayout);
            theme.setRowText(R.id.rowText);
        }

        // The radio button is set to the item's flag either way, so a reused row loses a mark left
        // by its earlier item.
        ModelSimpleText item = list.get(position);
        ((TextView) view.findViewById(R.id.rowText)).setText(item.getText());
        ((RadioButton) view.findViewById(R.id.rowRadio)).setChecked(item.isSelected());
        return view;
    }
}

package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.models.ModelAccounts;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Selection list: one row per account with its icon; the account chosen so far is marked.
 */
public class AdapterAccountsSelection extends AdapterRows<ModelAccounts> {

    private boolean isTablet;
    
    public AdapterAccountsSelection(Context context, boolean isTablet, List<ModelAccounts> list) {
        super(context, list);
        this.isTablet = isTablet;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.row_image_text, parent, false);
            Theme theme = new Theme(context, view);
            theme.setRowLayout(R.id.rowLayout);
            TextView text = theme.setRowText(R.id.rowText);
            if (isTablet) text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            view.findViewById(R.id.rowRadio).setVisibility(View.VISIBLE);
        }

        ModelAccounts item = list.get(position);
        ((ImageView) view.findViewById(R.id.rowImage)).setImageResource(item.getResource());
        ((TextView) view.findViewById(R.id.rowText)).setText(item.getAccount());
        ((RadioButton) view.findViewById(R.id.rowRadio)).setChecked(item.isSelected());
        return view;
    }
}

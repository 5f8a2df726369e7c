package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Base of the list adapters that show one row for each item of a list.
 */
abstract class AdapterRows<T> extends BaseAdapter {

    protected Context context;
    protected List<T> list;

    AdapterRows(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A selection row: the item's icon and name, with its radio button marked when it is the one
     * chosen so far.
     */
    View selectionRow(View convertView, ViewGroup parent, boolean isTablet, int icon, String name, boolean selected) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.row_image_text, parent, false);
            Theme theme = new Theme(context, view);
            theme.setRowLayout(R.id.rowLayout);
            TextView text = theme.setRowText(R.id.rowText);
            if (isTablet) text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            view.findViewById(R.id.rowRadio).setVisibility(View.VISIBLE);
        }
        ((ImageView) view.findViewById(R.id.rowImage)).setImageResource(icon);
        ((TextView) view.findViewById(R.id.rowText)).setText(name);
        ((RadioButton) view.findViewById(R.id.rowRadio)).setChecked(selected);
        return view;
    }
}

package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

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
}

package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import mic.app.gastosdiarios.models.ModelAccounts;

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
        ModelAccounts item = list.get(position);
        return selectionRow(convertView, parent, isTablet, item.getResource(), item.getAccount(), item.isSelected());
    }
}

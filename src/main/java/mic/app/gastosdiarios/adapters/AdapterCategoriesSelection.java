package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import mic.app.gastosdiarios.models.ModelCategories;

/**
 * Selection list: one row per category with its icon; the category chosen so far is marked.
 */
public class AdapterCategoriesSelection extends AdapterRows<ModelCategories> {

    private boolean isTablet;
    
    public AdapterCategoriesSelection(Context context, boolean isTablet, List<ModelCategories> list) {
        super(context, list);
        this.isTablet = isTablet;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ModelCategories item = list.get(position);
        return selectionRow(convertView, parent, isTablet, item.getResource(), item.getCategory(), item.isSelected());
    }
}

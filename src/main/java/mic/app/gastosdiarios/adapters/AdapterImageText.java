/*
 * Builds icon-and-text rows from ModelImageText items on top of AdapterRows. A new row is inflated
 * and themed, with 20sp text on tablets, and the theme's row text colour is kept in a field. Each
 * bind then sets the icon and the text, and tints the icon with that colour when tintImage is on.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.models.ModelImageText;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Rows of icon + text (action lists and popup menus), one per ModelImageText.
 */
public class AdapterImageText extends AdapterRows<ModelImageText> {

    private boolean isTablet;
    private boolean tintImage;
    /**
     * Filled whenever this adapter inflates a row. The tint in getView reads it from here, so the
     * colour comes from this adapter's own inflated rows rather than being looked up on each bind.
     */
    private int rowTextColor;

    /**
     * @param tintImage whether the icons take the row text colour, so they read on any theme
     */
    public AdapterImageText(Context context, boolean isTablet, List<ModelImageText> list, boolean tintImage) {
        super(context, list);
        this.isTablet = isTablet;
        this.tintImage = tintImage;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.row_image_text, parent, false);
            Theme theme = new Theme(context, view);
            theme.setRowLayout(R.id.rowLayout);
            TextView text = theme.setRowText(R.id.rowText);
            // Only newly inflated rows get the larger size; recycled rows already have it.
            if (isTablet) text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            rowTextColor = theme.getRowTextColor();
        }

        ModelImageText item = list.get(position);
        ImageView image = view.findViewById(R.id.rowImage);
        image.setImageResource(item.getImage());
        if (tintImage) image.setColorFilter(rowTextColor);
        ((TextView) view.findViewById(R.id.rowText)).setText(item.getText());
        return view;
    }
}

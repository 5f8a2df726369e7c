package mic.app.gastosdiarios.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.models.ModelIcon;
import mic.app.gastosdiarios.models.Section;

/**
 * Account and category icons. An icon name, as stored in the database, is the name of its
 * drawable, so "cash" is R.drawable.cash. Unknown names fall back to a default icon.
 */
public class IconFactory {

    /** Free pack of account icons; "cash" is the icon of a new account. */
    private static final String[] PACK_FREE = {
            "cash", "bank", "credit_card", "wallet", "savings", "investments"};
    /** PRO pack, available once the PRO version is bought. */
    private static final String[] PACK_PRO = {
            "cat_symbol_01", "cat_symbol_02", "cat_symbol_03", "cat_symbol_04", "cat_symbol_05",
            "cat_symbol_06", "cat_symbol_07", "cat_symbol_08", "cat_symbol_09", "cat_symbol_10",
            "cat_symbol_11", "cat_symbol_12"};
    private static final String TITLE_PACK_PRO = "PRO";
    private static final String DEFAULT_ACCOUNT_ICON = "cash";

    private Context context;
    private Function func;

    public IconFactory(Context context) {
        this.context = context;
        func = new Function(context);
    }

    /**
     * Drawable of an account icon name; the "cash" icon for an unknown name.
     */
    public int getAccountResource(String name) {
        int resource = getResource(name);
        if (resource == 0) resource = getResource(DEFAULT_ACCOUNT_ICON);
        return resource != 0 ? resource : R.drawable.category_empty;
    }

    /**
     * Drawable of a category icon name; cat_symbol_10 for an unknown name.
     */
    public int getCategoryResource(String name) {
        int resource = getResource(name);
        return resource != 0 ? resource : R.drawable.cat_symbol_10;
    }

    /**
     * Icons of the free pack (a new list on every call).
     */
    public List<ModelIcon> getListAccountModel() {
        return getListIcons(PACK_FREE);
    }

    /**
     * One section per purchased pack; empty when nothing was bought. The list is mutable.
     */
    public List<Section> getSectionsFromPurchasedPacks() {
        List<Section> sections = new ArrayList<>();
        if (func.isPRO()) {
            sections.add(new Section(TITLE_PACK_PRO, getListIcons(PACK_PRO)));
        }
        return sections;
    }

    private List<ModelIcon> getListIcons(String[] names) {
        List<ModelIcon> list = new ArrayList<>();
        for (String name : names) {
            int resource = getResource(name);
            // Names without a drawable in this build are left out of the gallery.
            if (resource != 0) list.add(new ModelIcon(name, resource));
        }
        return list;
    }

    private int getResource(String name) {
        if (name == null || name.isEmpty()) return 0;
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}

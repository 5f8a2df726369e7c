/*
 * Applies a saved color theme to Android views and looks up the matching colors and drawables. The
 * constructor reads the theme key from shared preferences, maps older key names to current light_
 * or dark_ names, saves the result, and keeps the key in the public color field. Each set method
 * finds a view by ID under the root view it was given, styles it with values from the get methods,
 * and most return the view so the caller can keep configuring it. Most get methods choose a result
 * by comparing color against each key, so a change made through setNewTheme or update applies from
 * the next call on.
 */
package mic.app.gastosdiarios.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import mic.app.gastosdiarios.R;

/**
 * An instance is tied to one root view: every set method searches only below that view. A dialog,
 * a list row or a second screen needs its own Theme built on its own root. All instances share the
 * one preference key, though.
 */
public class Theme {
    /**
     * Root view searched by every set method. update and setNewTheme invalidate it so that it
     * redraws.
     */
    private View view;
    /**
     * Used for resources in color and drawable lookups, for dp scaling in getDP, and to build the
     * layout manager in setRecyclerView.
     */
    private Context context;
    /**
     * SRC_IN keeps only the alpha of the drawable's pixels and fills them with the tint color. It
     * recolors the EditText, spinner and DatePicker backgrounds without changing their shapes.
     */
    private static final PorterDuff.Mode MODE_IN = PorterDuff.Mode.SRC_IN;
    /**
     * SRC_ATOP paints the tint over the drawable's visible pixels and leaves transparent areas
     * clear. Icons use it through changeDrawableColor and setActionButton.
     */
    private static final PorterDuff.Mode MODE_ATOP = PorterDuff.Mode.SRC_ATOP;
    /**
     * The store that holds the color_app key. The constructor, update and setNewTheme read or
     * write it.
     */
    private SharedPreferences preferences;

    /**
     * Current theme key, such as light_blue or dark_red, which every lookup compares against. The
     * field is public, so assigning it directly changes later lookups without saving anything to
     * preferences.
     */
    public String color;

    public Theme(Context context, View view) {
        this.view = view;
        this.context = context;
        // Obtains the preferences through Function. When no key is stored yet, the default
        // light_black is used, and that key also matches the light_black line of every lookup.
        preferences = new Function(context).getSharedPreferences();
        color = preferences.getString("color_app", "light_black");

        // Updating old theme values
        boolean updated = false;
        // Older keys used bare color names, and each one maps to its light_ variant, so a stored
        // blue becomes light_blue. Only one check can match, because color holds a single value
        // and no mapped result equals an old name tested later.
        if (color.equals("black")) {
            color = "light_black";
            updated = true;
        }
        if (color.equals("blue")) {
            color = "light_blue";
            updated = true;
        }
        if (color.equals("green")) {
            color = "light_green";
            updated = true;
        }
        if (color.equals("pink")) {
            color = "light_pink";
            updated = true;
        }
        if (color.equals("purple")) {
            color = "light_purple";
            updated = true;
        }
        if (color.equals("red")) {
            color = "light_red";
            updated = true;
        }
        if (color.equals("white")) {
            color = "light_white";
            updated = true;
        }
        if (color.equals("yellow")) {
            color = "light_yellow";
            updated = true;
        }

        // Keys starting with gradient_ also map to the light_ variants, so gradient_green becomes
        // light_green and looks the same as the plain green key.
        if (color.equals("gradient_black")) {
            color = "light_black";
            updated = true;
        }
        if (color.equals("gradient_blue")) {
            color = "light_blue";
            updated = true;
        }
        if (color.equals("gradient_green")) {
            color = "light_green";
            updated = true;
        }
        if (color.equals("gradient_pink")) {
            color = "light_pink";
            updated = true;
        }
        if (color.equals("gradient_purple")) {
            color = "light_purple";
            updated = true;
        }
        if (color.equals("gradient_red")) {
            color = "light_red";
            updated = true;
        }
        if (color.equals("gradient_white")) {
            color = "light_white";
            updated = true;
        }
        if (color.equals("gradient_yellow")) {
            color = "light_yellow";
            updated = true;
        }

        // Keys starting with solid_ map to the dark_ variants, so solid_yellow becomes
        // dark_yellow. isDark then reports true for it and the dark tables apply.
        if (color.equals("solid_black")) {
            color = "dark_black";
            updated = true;
        }
        if (color.equals("solid_blue")) {
            color = "dark_blue";
            updated = true;
        }
        if (color.equals("solid_green")) {
            color = "dark_green";
            updated = true;
        }
        if (color.equals("solid_pink")) {
            color = "dark_pink";
            updated = true;
        }
        if (color.equals("solid_purple")) {
            color = "dark_purple";
            updated = true;
        }
        if (color.equals("solid_red")) {
            color = "dark_red";
            updated = true;
        }
        if (color.equals("solid_white")) {
            color = "dark_white";
            updated = true;
        }
        if (color.equals("solid_yellow")) {
            color = "dark_yellow";
            updated = true;
        }

        // Writes back only when a mapping happened, so current keys cause no preference write.
        // apply saves asynchronously, and the in-memory color is already updated either way.
        if (updated)
            preferences.edit().putString("color_app", color).apply();
    }

    // View invalidated
    public void update() {
        // Rereads the key, which picks up a change saved elsewhere, such as another instance's
        // setNewTheme. The older-name mapping from the constructor is not repeated here.
        // invalidate only redraws: colors already set on child views stay until the set methods
        // run again.
        color = preferences.getString("color_app", "light_black");
        this.view.invalidate();
    }

    // Edits Theme
    public void setNewTheme(String theme) {
        // Saves the key first and then updates the field, so this instance and any Theme built
        // later agree. The value is stored as given, without checking it against the known keys.
        // An unknown key ends up on the fallback of each lookup.
        preferences.edit().putString("color_app", theme).apply();
        color = theme;
        this.view.invalidate();
    }

    public boolean isDark() {
        // Tests for the substring rather than the prefix, so any key containing dark counts as
        // dark. That includes all eight dark_ keys, while light_ keys and the light_black default
        // do not.
        return color.contains("dark");
    }


    public Toolbar setToolbar(int id) {
        // The toolbar layout must contain a TextView with ID textTitle, because that lookup's
        // result is used without a null check. The background gets a resource ID and the title
        // gets a resolved color.
        Toolbar toolbar = this.view.findViewById(id);
        toolbar.setBackgroundResource(this.getToolbarBackgroundResource());
        TextView textViewTitle = toolbar.findViewById(R.id.textTitle);
        textViewTitle.setTextColor(this.getToolbarTextColor());
        return toolbar;
    }

    public ImageButton setActionButton(int id) {
        // Tints the icon already on the button with the toolbar text color, so it matches the
        // title. The button must hold a drawable. Setting the drawable back on the button makes it
        // use the filtered drawable.
        ImageButton imageButton = this.view.findViewById(id);
        Drawable drawable = imageButton.getDrawable();
        drawable.setColorFilter(new PorterDuffColorFilter(this.getToolbarTextColor(), MODE_ATOP));
        imageButton.setImageDrawable(drawable);
        return imageButton;
    }

    public ImageButton setImageButtonToolbar(int id) {
        // Returns null instead of throwing when the ID is not under the root, so callers must
        // check the result. Only a button that is found gets the touch background for the theme.
        ImageButton imageButton = null;
        if (this.view.findViewById(id) != null) {
            imageButton = this.view.findViewById(id);
            imageButton.setBackgroundResource(this.getTouchBackgroundResource());
        }
        return imageButton;
    }

    public ListView setListDrawer(int id) {
        // Clearing both the divider and its height removes all lines between drawer items. The
        // list takes the drawer background resource for the current key.
        ListView listView = this.view.findViewById(id);
        listView.setBackgroundResource(this.getDrawerBackgroundResource());
        listView.setDivider(null);
        listView.setDividerHeight(0);
        return listView;
    }

    public ImageView setImageDrawer(int id) {
        ImageView imageView = this.view.findViewById(id);
        Drawable drawable = imageView.getDrawable();
        // SCREEN blending lightens the image toward the drawer image color instead of replacing
        // its pixels, which keeps the picture's shading. Under dark_white, for example, the filter
        // color is grey_500. The ImageView must hold a drawable.
        drawable.setColorFilter(new PorterDuffColorFilter(
                this.getDrawerImageColor(), PorterDuff.Mode.SCREEN));
        imageView.setImageDrawable(drawable);
        return imageView;
    }

    public ImageView setIconDrawer(int id) {
        // Only looks up the view and returns it. Drawer icons get no theme styling here.
        return this.view.findViewById(id);
    }

    public TextView setTitleDrawer(int id) {
        // Gives a drawer title the drawer text color and the drawer background, so the title
        // blends into the list that setListDrawer colors.
        TextView textView = this.view.findViewById(id);
        textView.setTextColor(this.getDrawerTextColor());
        textView.setBackgroundResource(this.getDrawerBackgroundResource());
        return textView;
    }

    public TextView setTextDrawer(int id) {
        // Sets only the text color, leaving the background alone. Use it for drawer text that sits
        // on an already colored container.
        TextView textView = this.view.findViewById(id);
        textView.setTextColor(this.getDrawerTextColor());
        return textView;
    }

    // Content : Hint and Border
    public EditText setEditText(int id) {
        // Typed text uses getEditTextColor and the hint uses the general text color. mutate gives
        // this field its own copy of the background state before the SRC_IN accent tint, so the
        // tint does not spread to other views that share the same background drawable.
        EditText editText = this.view.findViewById(id);
        editText.setTextColor(this.getEditTextColor());
        editText.setHintTextColor(this.getTextColor());
        editText.getBackground().mutate().setColorFilter(this.getAccentTextColor(), MODE_IN);
        return editText;
    }

    public TextView setHeaderText(int id) {
        // Uses the header text color and header background resource together. Under dark_blue, for
        // example, that gives black text on blue_800.
        TextView textView = this.view.findViewById(id);
        textView.setTextColor(this.getHeaderTextColor());
        textView.setBackgroundResource(this.getHeaderBackgroundResource());
        return textView;
    }

    // StateDrawable
    public ImageView setImageView(int id) {
        // Tints the icon with the general text color through changeDrawableColor. The ImageView
        // must hold a drawable, or the filter call fails.
        ImageView imageView = this.view.findViewById(id);
        this.changeDrawableColor(imageView, this.getTextColor());
        return imageView;
    }

    public TextView setTextView(int id) {
        // Gives plain body text the general text color, which for light_black is grey_600 and for
        // an unknown key is white.
        TextView textView = this.view.findViewById(id);
        textView.setTextColor(this.getTextColor());
        return textView;
    }

    public TextView setTextDialog(int id) {
        // Styles dialog text the same way setTextView styles plain text.
        TextView textView = this.view.findViewById(id);
        textView.setTextColor(this.getTextColor());
        return textView;
    }

    public Button setButton(int id) {
        // Padding of 5 dp on every side is set after the background, because setBackgroundResource
        // can replace padding with the new drawable's own padding. At a density of 2.0 this is 10
        // pixels.
        Button button = this.view.findViewById(id);
        button.setTextColor(this.getButtonTextColor());
        button.setBackgroundResource(this.getButtonResource());
        int buttonPaddingDP = this.getDP(5);
        button.setPadding(buttonPaddingDP, buttonPaddingDP, buttonPaddingDP, buttonPaddingDP);
        return button;
    }

    public ImageButton setImageButton(int id) {
        // Uses the button background and padding of setButton, and tints the icon with the general
        // text color instead of setting a text color.
        ImageButton imageButton = this.view.findViewById(id);
        this.changeDrawableColor(imageButton, this.getTextColor());
        imageButton.setBackgroundResource(this.getButtonResource());
        int imageButtonPaddingDP = this.getDP(5);
        imageButton.setPadding(imageButtonPaddingDP, imageButtonPaddingDP, imageButtonPaddingDP, imageButtonPaddingDP);
        return imageButton;
    }

    public ListView setListView(int id) {
        // Gives the list the list background, a divider in the divider color, and a fixed divider
        // height of 1 dp.
        ListView listView = this.view.findViewById(id);
        listView.setBackgroundResource(this.getListviewBackgroundResource());
        listView.setDivider(new ColorDrawable(this.getListviewDividerColor()));
        listView.setDividerHeight(this.getDP(1));
        return listView;
    }

    /**
     * Same as the one-argument form, but the caller sets the divider height in dp. For example, 3
     * at a density of 2.0 gives a 6-pixel line, and 0 hides the divider.
     */
    public ListView setListView(int id, int height) {
        ListView listView = this.view.findViewById(id);
        listView.setBackgroundResource(this.getListviewBackgroundResource());
        listView.setDivider(new ColorDrawable(this.getListviewDividerColor()));
        listView.setDividerHeight(this.getDP(height));
        return listView;
    }

    public RecyclerView setRecyclerView(int id) {
        RecyclerView recyclerView = this.view.findViewById(id);
        // Installs a new vertical LinearLayoutManager on every call, replacing any manager set
        // before. Call it before the view needs to lay out items.
        recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
        recyclerView.setBackgroundResource(this.getListviewBackgroundResource());
        return recyclerView;
    }

    public ListView setListSettings(int id) {
        // Applies the same background, divider color and 1 dp divider height as the one-argument
        // setListView.
        ListView listView = this.view.findViewById(id);
        listView.setBackgroundResource(this.getListviewBackgroundResource());
        listView.setDivider(new ColorDrawable(this.getListviewDividerColor()));
        listView.setDividerHeight(this.getDP(1));
        return listView;
    }

    public GridView setGridView(int id) {
        // GridView gets only the list background. No divider is set.
        GridView gridView = this.view.findViewById(id);
        gridView.setBackgroundResource(this.getListviewBackgroundResource());
        return gridView;
    }

    public ExpandableListView setExpandableListView(int id) {
        // Styles group and child separators like setListView: the list divider color at a height
        // of 1 dp.
        ExpandableListView expandableListView = this.view.findViewById(id);
        expandableListView.setBackgroundResource(this.getListviewBackgroundResource());
        expandableListView.setDivider(new ColorDrawable(this.getListviewDividerColor()));
        expandableListView.setDividerHeight(this.getDP(1));
        return expandableListView;
    }

    // SettingLists : Alert, Content : Border
    public TextView setSpinner(int id) {
        // The view is typed as a TextView, so any TextView subclass works. The text uses the edit
        // text color, and the background gets the accent SRC_IN tint after mutate, just as in
        // setEditText.
        TextView spinner = this.view.findViewById(id);
        spinner.setTextColor(this.getEditTextColor());
        spinner.getBackground().mutate().setColorFilter(this.getAccentTextColor(), MODE_IN);
        return spinner;
    }

    public void setRadioButtonDialog(int id) {
        // Unlike most setters this returns nothing, so the caller must look the view up again to
        // use it. The view must exist under the root.
        RadioButton radioButton = this.view.findViewById(id);
        radioButton.setTextColor(this.getTextColor());
    }

    public CheckBox setCheckBox(int id) {
        // Only the label text color changes. The box itself keeps its default tint.
        CheckBox checkBox = this.view.findViewById(id);
        checkBox.setTextColor(this.getTextColor());
        return checkBox;
    }

    public Switch setSwitch(int id) {
        // Only the label text gets the theme color. The thumb and track are not tinted.
        Switch switchV = this.view.findViewById(id);
        switchV.setTextColor(this.getTextColor());
        return switchV;
    }

    // ListRows
    public TextView setCellNormal(int id) {
        // A normal cell uses the general text color on the getCellNormalResource drawable. The
        // highlighted variant below swaps both values.
        TextView textView = this.view.findViewById(id);
        textView.setTextColor(this.getTextColor());
        textView.setBackgroundResource(this.getCellNormalResource());
        return textView;
    }

    public TextView setCellSunday(int id) {
        // The highlighted cell uses its own text color and drawable. Under light_blue, for
        // example, that gives grey_900 text on cell_dark_blue.
        TextView textView = this.view.findViewById(id);
        textView.setTextColor(this.getCellSundayTextColor());
        textView.setBackgroundResource(this.getCellSundayResource());
        return textView;
    }

    // ListRows : Row
    public LinearLayout setRowLayout(int id) {
        LinearLayout layout = this.view.findViewById(id);
        // Gives a row container the row drawable for the current key. Under dark_black that is
        // row_dark_grey.
        layout.setBackgroundResource(this.getRowBackgroundResource());
        return layout;
    }

    public void setRowRelativeLayout(int id) {
        // RelativeLayout version of setRowLayout. It returns nothing and needs the view to exist.
        RelativeLayout layout = this.view.findViewById(id);
        layout.setBackgroundResource(this.getRowBackgroundResource());
    }

    public TextView setRowText(int id) {
        // Main row text uses getRowTextColor. Under dark_pink, dark_purple and dark_red that is
        // grey_900 rather than a shade of the hue.
        TextView textView = this.view.findViewById(id);
        textView.setTextColor(this.getRowTextColor());
        return textView;
    }

    public TextView setRowTextDiscrete(int id) {
        // Secondary row text follows a two-way split: grey_800 for keys containing dark, grey_600
        // for the rest.
        TextView textView = this.view.findViewById(id);
        textView.setTextColor(this.getRowTextDiscreteColor());
        return textView;
    }

    public ImageView setRowImage(int id) {
        // Only looks up the view. Row images get no theme styling here.
        return this.view.findViewById(id);
    }

    public Switch setRowSwitch(int id) {
        // The switch label uses the row text color so it matches setRowText on the same row.
        Switch switchV = this.view.findViewById(id);
        switchV.setTextColor(this.getRowTextColor());
        return switchV;
    }

    public FrameLayout setRowFrameLayout(int id) {
        // Returns null instead of throwing when the frame is absent. Only a frame that is found
        // gets the row background.
        FrameLayout layout = null;
        if (this.view.findViewById(id) != null) {
            layout = this.view.findViewById(id);
            layout.setBackgroundResource(this.getRowBackgroundResource());
        }
        return layout;
    }

    public LinearLayout setLayoutMain(int id) {
        // Gives the screen's main container the general background resource, and returns null when
        // the ID is not under the root.
        LinearLayout layout = null;
        if (this.view.findViewById(id) != null) {
            layout = this.view.findViewById(id);
            layout.setBackgroundResource(this.getBackgroundResource());
        }
        return layout;
    }

    public void setRelativeLayout(int id) {
        // Silently does nothing when the layout is missing, so one call can serve layouts that do
        // or don't contain it.
        if (this.view.findViewById(id) != null) {
            RelativeLayout layout = this.view.findViewById(id);
            layout.setBackgroundResource(this.getBackgroundResource());
        }
    }

    public void setScrollMain(int id) {
        // Same as setRelativeLayout, but for a ScrollView root, which takes the general
        // background.
        if (this.view.findViewById(id) != null) {
            ScrollView layout = this.view.findViewById(id);
            layout.setBackgroundResource(this.getBackgroundResource());
        }
    }

    public TextView setTotalText(int id) {
        TextView textView = this.view.findViewById(id);
        textView.setTextColor(this.getTextColor());
        // Resource 0 removes the background, so the total shows whatever lies behind it in the
        // theme's text color.
        textView.setBackgroundResource(0);
        return textView;
    }

    public TextView setTitleDialog(int id) {
        // Dialog titles use getTitleTextColor, not the general text color. The method returns null
        // when the title view is absent.
        TextView textView = null;
        if (this.view.findViewById(id) != null) {
            textView = this.view.findViewById(id);
            textView.setTextColor(this.getTitleTextColor());
        }
        return textView;
    }

    public void setDialogLayout(int id) {
        // Gives a dialog's LinearLayout the general background, skipping it when absent.
        if (this.view.findViewById(id) != null) {
            LinearLayout layout = this.view.findViewById(id);
            layout.setBackgroundResource(this.getBackgroundResource());
        }
    }

    public void setDialogRelativeLayout(int id) {
        // RelativeLayout variant of setDialogLayout, also skipped when absent.
        if (this.view.findViewById(id) != null) {
            RelativeLayout layout = this.view.findViewById(id);
            layout.setBackgroundResource(this.getBackgroundResource());
        }
    }

    public Switch setSwitchTitleDialog(int id) {
        // Only finds the switch, styling nothing, and returns null when it is absent.
        Switch switchView = null;
        if (this.view.findViewById(id) != null) {
            switchView = this.view.findViewById(id);
        }
        return switchView;
    }

    public TextView setCalculatorTextResult(int id) {
        // The result field uses the calculator text color: grey_900 under every light_ key and
        // grey_300 under every dark_ key.
        TextView textView = this.view.findViewById(id);
        textView.setTextColor(this.getCalculatorTextColor());
        return textView;
    }

    public ImageView setCalculatorImageDelete(int id) {
        ImageView imageView = this.view.findViewById(id);
        // Tints the delete icon with the same calculator text color as the result, so the two
        // match.
        this.changeDrawableColor(imageView, this.getCalculatorTextColor());
        return imageView;
    }

    public Button setCalculatorButtonNumber(int id) {
        // Number keys reuse the row text color and the normal cell drawable, while operator keys
        // reuse the highlighted cell text and drawable. That is how the two kinds of key differ.
        Button button = this.view.findViewById(id);
        button.setTextColor(this.getRowTextColor());
        button.setBackgroundResource(this.getCellNormalResource());
        return button;
    }

    public Button setCalculatorButtonOperator(int id) {
        // Operator keys look like highlighted cells. Under every dark_ key their background is
        // cell_dark_black with grey_100 text, except dark_white, which gets grey_500 text.
        Button button = this.view.findViewById(id);
        button.setTextColor(this.getCellSundayTextColor());
        button.setBackgroundResource(this.getCellSundayResource());
        return button;
    }

    public ImageButton setImageButtonCell(int id) {
        // Only the background changes, to the highlighted cell drawable. The icon keeps its own
        // colors.
        ImageButton imageButton = this.view.findViewById(id);
        imageButton.setBackgroundResource(this.getCellSundayResource());
        return imageButton;
    }

    public ImageView setCardviewImageView(int id) {
        // Same tint as setImageView: the general text color with SRC_ATOP.
        ImageView imageView = this.view.findViewById(id);
        this.changeDrawableColor(imageView, this.getTextColor());
        return imageView;
    }

    public ImageButton setCardviewCloseButton(int id) {
        // Gives the close button a touch background, and each light_ and dark_ pair of the same
        // hue shares one drawable.
        ImageButton imageButton = this.view.findViewById(id);
        imageButton.setBackgroundResource(this.getTouchBackgroundResource());
        return imageButton;
    }

    public TextView setTextAccent(int id) {
        // Colors the text with the accent text color, such as red_500 under light_blue or
        // yellow_500 under light_green.
        TextView textView = this.view.findViewById(id);
        textView.setTextColor(this.getAccentTextColor());
        return textView;
    }

    public DatePicker setDatePicker(int id) {
        DatePicker datePicker = this.view.findViewById(id);
        // The picker must have a background drawable. mutate keeps the SRC_IN accent tint on this
        // picker only.
        datePicker.getBackground().mutate().setColorFilter(this.getAccentTextColor(), MODE_IN);
        return datePicker;
    }

    public TimePicker setTimePicker(int id) {
        TimePicker timePicker = this.view.findViewById(id);
        // Looks up the platform's internal IDs for the hour, minute and AM/PM pickers by name in
        // the system resources, because the widget offers no public way to reach them.
        // getIdentifier returns 0 when a name is not defined.
        Resources system = Resources.getSystem();
        int hourNumberPickerId = system.getIdentifier("hour", "id", "android");
        int minuteNumberPickerId = system.getIdentifier("minute", "id", "android");
        int amPmNumberPickerId = system.getIdentifier("amPm", "id", "android");

        View hourNumberPicker = timePicker.findViewById(hourNumberPickerId);
        View minuteNumberPicker = timePicker.findViewById(minuteNumberPickerId);
        View amPmNumberPicker = timePicker.findViewById(amPmNumberPickerId);

        // The local color shadows the field. Keys containing dark get white digits and all others
        // get black. The null checks skip any picker this TimePicker's layout does not contain.
        int color = (this.color.contains("dark")) ? Color.WHITE : Color.BLACK;
        if (hourNumberPicker != null) {
            this.setNumberPickerTextColor(hourNumberPicker, color, system);
        }
        if (minuteNumberPicker != null) {
            this.setNumberPickerTextColor(minuteNumberPicker, color, system);
        }
        if (amPmNumberPicker != null) {
            this.setNumberPickerTextColor(amPmNumberPicker, color, system);
        }
        return timePicker;
    }

    private void setNumberPickerTextColor(View numberPicker, int color, Resources system) {
        // Finds the picker's text input by its platform ID name and colors it. The input must
        // exist, because it is used without a null check.
        int numberPickerInputId = system.getIdentifier("numberpicker_input", "id", "android");
        TextView input = numberPicker.findViewById(numberPickerInputId);
        input.setTextColor(color);
    }

    public TabLayout setTabLayout(int id) {
        TabLayout tabLayout = this.view.findViewById(id);
        // Unselected tabs use the general text color and the selected tab uses the edit text
        // color. The indicator takes the resolved accent background color from getAccentColor.
        tabLayout.setTabTextColors(this.getTextColor(), this.getEditTextColor());
        tabLayout.setBackgroundResource(this.getBackgroundResource());
        tabLayout.setSelectedTabIndicatorColor(this.getAccentColor());
        return tabLayout;
    }

    public CardView setCardView(int id) {
        CardView cardView = this.view.findViewById(id);
        // Uses the form card color: a light tint of the hue for light_ keys, and grey_800 for
        // every dark_ key.
        cardView.setCardBackgroundColor(this.getCardviewFormBackgroundColor());
        return cardView;
    }

    public ProgressBar setProgressDrawable(int id, int drawableId) {
        ProgressBar progressBar = this.view.findViewById(id);
        // Loads the replacement drawable by the ID the caller gives. This is the generic form of
        // the swap that setProgressBudget does with its chosen bar.
        Drawable drawable = this.context.getResources().getDrawable(drawableId);
        // The old drawable's bounds are copied before the swap, because a drawable loaded from
        // resources starts with empty bounds and would draw nothing until the next layout.
        Rect bounds = progressBar.getProgressDrawable().getBounds();
        progressBar.setProgressDrawable(drawable);
        progressBar.getProgressDrawable().setBounds(bounds);
        return progressBar;
    }

    public LinearLayout setLayoutLine(int id) {
        LinearLayout linearLayout = this.view.findViewById(id);
        // Fills the layout with the general text color as a solid background, so a thin layout
        // draws a line in the text color.
        linearLayout.setBackgroundColor(this.getTextColor());
        return linearLayout;
    }

    /**
     * Colors both the amount text and the bar by how much of the budget has been spent, then sets
     * the bar to show spent out of budget. The bar drawable's light or dark variant follows the
     * current key.
     */
    public void setProgressBudget(TextView textView, ProgressBar progressBar, double spent, double budget) {
        int spentValue = (int) spent;
        int budgetValue = (int) budget;
        // Percent of the budget used as a double. A budget of 0 gives infinity or NaN here, but
        // the spent < budget test below decides the color first.
        double percent = spent / budget * 100;
        String theme = this.color;
        int drawable;
        int color;
        // Under budget: 70 up to 90 is yellow, 90 exclusive up to 100 is orange, and anything else
        // is green, including under 70. Exactly 90 meets the first test and is yellow. Example:
        // 750 of 1000 is 75, yellow; 950 is 95, orange; 400 is 40, green.
        if (spent < budget) {
            if (percent >= 70 && percent <= 90) {
                drawable = this.getProgressBarResource("yellow", theme);
                color = R.color.yellow_700;
            } else if (percent >= 90 && percent <= 100) {
                drawable = this.getProgressBarResource("orange", theme);
                color = R.color.orange_700;
            } else {
                drawable = this.getProgressBarResource("green", theme);
                color = R.color.green_700;
            }
        } else {
            // At or over budget is red, as with 1000 of 1000 or 1200 of 1000. A budget of 0 with
            // any spending of 0 or more also lands here.
            drawable = this.getProgressBarResource("red", theme);
            color = R.color.red_700;
        }

        // The text takes the _700 shade of the band color, resolved with the context, so it
        // matches the bar.
        textView.setTextColor(this.context.getResources().getColor(color));
        Drawable progressDrawable = this.context.getResources().getDrawable(drawable);
        // Keeps the current bounds across the swap, for the same reason as in setProgressDrawable.
        Rect bounds = progressBar.getProgressDrawable().getBounds();
        progressBar.setProgressDrawable(progressDrawable);
        progressBar.getProgressDrawable().setBounds(bounds);
        // Max and progress use the truncated ints, so 99.9 of 100 shows as 99 of 100, while the
        // color choice uses the unrounded doubles.
        progressBar.setMax(budgetValue);
        progressBar.setProgress(spentValue);
    }

    private int getProgressBarResource(String type, String theme) {
        // Picks the dark or light drawable family by whether the key contains dark. A type other
        // than green, yellow, orange or red keeps progressbar_light_green in both branches.
        int drawableId = R.drawable.progressbar_light_green;
        if (theme.contains("dark")) {
            if (type.equals("green")) drawableId = R.drawable.progressbar_dark_green;
            if (type.equals("yellow")) drawableId = R.drawable.progressbar_dark_yellow;
            if (type.equals("orange")) drawableId = R.drawable.progressbar_dark_orange;
            if (type.equals("red")) drawableId = R.drawable.progressbar_dark_red;
        } else {
            if (type.equals("green")) drawableId = R.drawable.progressbar_light_green;
            if (type.equals("yellow")) drawableId = R.drawable.progressbar_light_yellow;
            if (type.equals("orange")) drawableId = R.drawable.progressbar_light_orange;
            if (type.equals("red")) drawableId = R.drawable.progressbar_light_red;
        }

        return drawableId;
    }

    // Colors
    public int getTextColor() {
        // Pattern shared by most lookups below: the first line sets the fallback for unlisted keys
        // (white here), and each later line overwrites only when color equals its key. Example:
        // dark_blue passes every light_ line unchanged, becomes blue_300, and getColor turns that
        // into an ARGB int.
        int textColor = 0;

        textColor = (this.color.equals("light_black")) ? R.color.grey_600 : R.color.white;
        textColor = (this.color.equals("light_blue")) ? R.color.blue_700 : textColor;
        textColor = (this.color.equals("light_green")) ? R.color.green_700 : textColor;
        textColor = (this.color.equals("light_pink")) ? R.color.pink_700 : textColor;
        textColor = (this.color.equals("light_purple")) ? R.color.purple_700 : textColor;
        textColor = (this.color.equals("light_red")) ? R.color.red_700 : textColor;
        textColor = (this.color.equals("light_white")) ? R.color.grey_700 : textColor;
        textColor = (this.color.equals("light_yellow")) ? R.color.yellow_700 : textColor;

        textColor = (this.color.equals("dark_black")) ? R.color.grey_600 : textColor;
        textColor = (this.color.equals("dark_blue")) ? R.color.blue_300 : textColor;
        textColor = (this.color.equals("dark_green")) ? R.color.green_300 : textColor;
        textColor = (this.color.equals("dark_pink")) ? R.color.pink_300 : textColor;
        textColor = (this.color.equals("dark_purple")) ? R.color.purple_300 : textColor;
        textColor = (this.color.equals("dark_red")) ? R.color.red_300 : textColor;
        textColor = (this.color.equals("dark_white")) ? R.color.grey_600 : textColor;
        textColor = (this.color.equals("dark_yellow")) ? R.color.yellow_300 : textColor;

        return this.getColor(textColor);
    }

    public int getBackgroundResource() {
        // Returns a resource ID, not a resolved color, because callers pass it to
        // setBackgroundResource. Every dark_ key shares grey_900 and an unknown key gets grey_100.
        // getBackgroundColor resolves it.
        int backgroundResource = 0;

        backgroundResource = (this.color.equals("light_black")) ? R.color.grey_300 : R.color.grey_100;
        backgroundResource = (this.color.equals("light_blue")) ? R.color.blue_200 : backgroundResource;
        backgroundResource = (this.color.equals("light_green")) ? R.color.green_200 : backgroundResource;
        backgroundResource = (this.color.equals("light_pink")) ? R.color.pink_200 : backgroundResource;
        backgroundResource = (this.color.equals("light_purple")) ? R.color.purple_200 : backgroundResource;
        backgroundResource = (this.color.equals("light_red")) ? R.color.red_200 : backgroundResource;
        backgroundResource = (this.color.equals("light_white")) ? R.color.grey_300 : backgroundResource;
        backgroundResource = (this.color.equals("light_yellow")) ? R.color.yellow_200 : backgroundResource;

        backgroundResource = (this.color.equals("dark_black")) ? R.color.grey_900 : backgroundResource;
        backgroundResource = (this.color.equals("dark_blue")) ? R.color.grey_900 : backgroundResource;
        backgroundResource = (this.color.equals("dark_green")) ? R.color.grey_900 : backgroundResource;
        backgroundResource = (this.color.equals("dark_pink")) ? R.color.grey_900 : backgroundResource;
        backgroundResource = (this.color.equals("dark_purple")) ? R.color.grey_900 : backgroundResource;
        backgroundResource = (this.color.equals("dark_red")) ? R.color.grey_900 : backgroundResource;
        backgroundResource = (this.color.equals("dark_white")) ? R.color.grey_900 : backgroundResource;
        backgroundResource = (this.color.equals("dark_yellow")) ? R.color.grey_900 : backgroundResource;

        return backgroundResource;
    }

    // ToolbarColors
    public int getToolbarTextColor() {
        // White under every key except light_white and dark_white, which get grey_900. The result
        // is a resolved color for setTextColor and the icon filter.
        int textColor = 0;

        textColor = (this.color.equals("light_black")) ? R.color.white : R.color.white;
        textColor = (this.color.equals("light_blue")) ? R.color.white : textColor;
        textColor = (this.color.equals("light_green")) ? R.color.white : textColor;
        textColor = (this.color.equals("light_pink")) ? R.color.white : textColor;
        textColor = (this.color.equals("light_purple")) ? R.color.white : textColor;
        textColor = (this.color.equals("light_red")) ? R.color.white : textColor;
        textColor = (this.color.equals("light_white")) ? R.color.grey_900 : textColor;
        textColor = (this.color.equals("light_yellow")) ? R.color.white : textColor;

        textColor = (this.color.equals("dark_black")) ? R.color.white : textColor;
        textColor = (this.color.equals("dark_blue")) ? R.color.white : textColor;
        textColor = (this.color.equals("dark_green")) ? R.color.white : textColor;
        textColor = (this.color.equals("dark_pink")) ? R.color.white : textColor;
        textColor = (this.color.equals("dark_purple")) ? R.color.white : textColor;
        textColor = (this.color.equals("dark_red")) ? R.color.white : textColor;
        textColor = (this.color.equals("dark_white")) ? R.color.grey_900 : textColor;
        textColor = (this.color.equals("dark_yellow")) ? R.color.white : textColor;
        return this.getColor(textColor);
    }

    public int getToolbarBackgroundResource() {
        // Returns a resource ID for setToolbar's background. The fallback and light_black are both
        // grey_900. light_white gets light_blue_200 and dark_white gets blue_grey_600.
        // getToolbarColor resolves it.
        int backgroundResource = 0;
        backgroundResource = (this.color.equals("light_black")) ? R.color.grey_900 : R.color.grey_900;
        backgroundResource = (this.color.equals("light_blue")) ? R.color.blue_900 : backgroundResource;
        backgroundResource = (this.color.equals("light_green")) ? R.color.green_900 : backgroundResource;
        backgroundResource = (this.color.equals("light_pink")) ? R.color.pink_900 : backgroundResource;
        backgroundResource = (this.color.equals("light_purple")) ? R.color.purple_900 : backgroundResource;
        backgroundResource = (this.color.equals("light_red")) ? R.color.red_900 : backgroundResource;
        backgroundResource = (this.color.equals("light_white")) ? R.color.light_blue_200 : backgroundResource;
        backgroundResource = (this.color.equals("light_yellow")) ? R.color.yellow_900 : backgroundResource;

        backgroundResource = (this.color.equals("dark_black")) ? R.color.grey_900 : backgroundResource;
        backgroundResource = (this.color.equals("dark_blue")) ? R.color.blue_900 : backgroundResource;
        backgroundResource = (this.color.equals("dark_green")) ? R.color.green_900 : backgroundResource;
        backgroundResource = (this.color.equals("dark_pink")) ? R.color.pink_900 : backgroundResource;
        backgroundResource = (this.color.equals("dark_purple")) ? R.color.purple_900 : backgroundResource;
        backgroundResource = (this.color.equals("dark_red")) ? R.color.red_900 : backgroundResource;
        backgroundResource = (this.color.equals("dark_white")) ? R.color.blue_grey_600 : backgroundResource;
        backgroundResource = (this.color.equals("dark_yellow")) ? R.color.yellow_900 : backgroundResource;
        return backgroundResource;
    }

    // DrawerColors
    private int getDrawerImageColor() {
        // Resolved filter color for setImageDrawer's SCREEN blend. Unknown keys get white, and
        // both black keys get blue_900.
        int backgroundResource = 0;
        backgroundResource = (this.color.equals("light_black")) ? R.color.blue_900 : R.color.white;
        backgroundResource = (this.color.equals("light_blue")) ? R.color.blue_900 : backgroundResource;
        backgroundResource = (this.color.equals("light_green")) ? R.color.green_900 : backgroundResource;
        backgroundResource = (this.color.equals("light_pink")) ? R.color.pink_900 : backgroundResource;
        backgroundResource = (this.color.equals("light_purple")) ? R.color.purple_900 : backgroundResource;
        backgroundResource = (this.color.equals("light_red")) ? R.color.red_900 : backgroundResource;
        backgroundResource = (this.color.equals("light_white")) ? R.color.blue_500 : backgroundResource;
        backgroundResource = (this.color.equals("light_yellow")) ? R.color.yellow_900 : backgroundResource;

        backgroundResource = (this.color.equals("dark_black")) ? R.color.blue_900 : backgroundResource;
        backgroundResource = (this.color.equals("dark_blue")) ? R.color.blue_900 : backgroundResource;
        backgroundResource = (this.color.equals("dark_green")) ? R.color.green_900 : backgroundResource;
        backgroundResource = (this.color.equals("dark_pink")) ? R.color.pink_900 : backgroundResource;
        backgroundResource = (this.color.equals("dark_purple")) ? R.color.purple_900 : backgroundResource;
        backgroundResource = (this.color.equals("dark_red")) ? R.color.red_900 : backgroundResource;
        backgroundResource = (this.color.equals("dark_white")) ? R.color.grey_500 : backgroundResource;
        backgroundResource = (this.color.equals("dark_yellow")) ? R.color.yellow_900 : backgroundResource;
        return this.getColor(backgroundResource);
    }

    public int getDrawerTextColor() {
        // Resolved drawer text color: white for most light_ keys, the _100 shade of the hue for
        // dark_ keys, and grey_900 for both white keys.
        int textColor = 0;
        textColor = (this.color.equals("light_black")) ? R.color.white : R.color.white;
        textColor = (this.color.equals("light_blue")) ? R.color.white : textColor;
        textColor = (this.color.equals("light_green")) ? R.color.white : textColor;
        textColor = (this.color.equals("light_pink")) ? R.color.white : textColor;
        textColor = (this.color.equals("light_purple")) ? R.color.white : textColor;
        textColor = (this.color.equals("light_red")) ? R.color.white : textColor;
        textColor = (this.color.equals("light_white")) ? R.color.grey_900 : textColor;
        textColor = (this.color.equals("light_yellow")) ? R.color.white : textColor;

        textColor = (this.color.equals("dark_black")) ? R.color.grey_100 : textColor;
        textColor = (this.color.equals("dark_blue")) ? R.color.blue_100 : textColor;
        textColor = (this.color.equals("dark_green")) ? R.color.green_100 : textColor;
        textColor = (this.color.equals("dark_pink")) ? R.color.pink_100 : textColor;
        textColor = (this.color.equals("dark_purple")) ? R.color.purple_100 : textColor;
        textColor = (this.color.equals("dark_red")) ? R.color.red_100 : textColor;
        textColor = (this.color.equals("dark_white")) ? R.color.grey_900 : textColor;
        textColor = (this.color.equals("dark_yellow")) ? R.color.yellow_100 : textColor;
        return this.getColor(textColor);
    }

    public int getDrawerBackgroundResource() {
        // Returns a resource ID for drawer list and title backgrounds. light_ keys use the _700
        // shade and dark_ keys the _900 shade, with grey variants for black and white.
        int backgroundResource = 0;

        backgroundResource = (this.color.equals("light_black")) ? R.color.grey_900 : R.color.grey_700;
        backgroundResource = (this.color.equals("light_blue")) ? R.color.blue_700 : backgroundResource;
        backgroundResource = (this.color.equals("light_green")) ? R.color.green_700 : backgroundResource;
        backgroundResource = (this.color.equals("light_pink")) ? R.color.pink_700 : backgroundResource;
        backgroundResource = (this.color.equals("light_purple")) ? R.color.purple_700 : backgroundResource;
        backgroundResource = (this.color.equals("light_red")) ? R.color.red_700 : backgroundResource;
        backgroundResource = (this.color.equals("light_white")) ? R.color.grey_200 : backgroundResource;
        backgroundResource = (this.color.equals("light_yellow")) ? R.color.yellow_700 : backgroundResource;

        backgroundResource = (this.color.equals("dark_black")) ? R.color.grey_900 : backgroundResource;
        backgroundResource = (this.color.equals("dark_blue")) ? R.color.blue_900 : backgroundResource;
        backgroundResource = (this.color.equals("dark_green")) ? R.color.green_900 : backgroundResource;
        backgroundResource = (this.color.equals("dark_pink")) ? R.color.pink_900 : backgroundResource;
        backgroundResource = (this.color.equals("dark_purple")) ? R.color.purple_900 : backgroundResource;
        backgroundResource = (this.color.equals("dark_red")) ? R.color.red_900 : backgroundResource;
        backgroundResource = (this.color.equals("dark_white")) ? R.color.grey_500 : backgroundResource;
        backgroundResource = (this.color.equals("dark_yellow")) ? R.color.yellow_900 : backgroundResource;
        return backgroundResource;
    }

    public int getDrawerDividerColor() {
        // Resolved drawer divider color: the _300 shade for light keys and the _700 shade for dark
        // keys. Unknown keys get grey_500.
        int textColor = 0;
        textColor = (this.color.equals("light_black")) ? R.color.grey_500 : R.color.grey_500;
        textColor = (this.color.equals("light_blue")) ? R.color.blue_300 : textColor;
        textColor = (this.color.equals("light_green")) ? R.color.green_300 : textColor;
        textColor = (this.color.equals("light_pink")) ? R.color.pink_300 : textColor;
        textColor = (this.color.equals("light_purple")) ? R.color.purple_300 : textColor;
        textColor = (this.color.equals("light_red")) ? R.color.red_300 : textColor;
        textColor = (this.color.equals("light_white")) ? R.color.grey_500 : textColor;
        textColor = (this.color.equals("light_yellow")) ? R.color.yellow_500 : textColor;

        textColor = (this.color.equals("dark_black")) ? R.color.grey_700 : textColor;
        textColor = (this.color.equals("dark_blue")) ? R.color.blue_700 : textColor;
        textColor = (this.color.equals("dark_green")) ? R.color.green_700 : textColor;
        textColor = (this.color.equals("dark_pink")) ? R.color.pink_700 : textColor;
        textColor = (this.color.equals("dark_purple")) ? R.color.purple_700 : textColor;
        textColor = (this.color.equals("dark_red")) ? R.color.red_700 : textColor;
        textColor = (this.color.equals("dark_white")) ? R.color.grey_700 : textColor;
        textColor = (this.color.equals("dark_yellow")) ? R.color.yellow_700 : textColor;
        return this.getColor(textColor);
    }

    // Listview, Rows and Spinner
    public int getListviewBackgroundResource() {
        // Resource ID for list, grid and RecyclerView backgrounds. Light keys get the _200 shade,
        // all dark keys share grey_900, and unknown keys get white.
        int backgroundResource = 0;
        backgroundResource = (this.color.equals("light_black")) ? R.color.grey_200 : R.color.white;
        backgroundResource = (this.color.equals("light_blue")) ? R.color.blue_200 : backgroundResource;
        backgroundResource = (this.color.equals("light_green")) ? R.color.green_200 : backgroundResource;
        backgroundResource = (this.color.equals("light_pink")) ? R.color.pink_200 : backgroundResource;
        backgroundResource = (this.color.equals("light_purple")) ? R.color.purple_200 : backgroundResource;
        backgroundResource = (this.color.equals("light_red")) ? R.color.red_200 : backgroundResource;
        backgroundResource = (this.color.equals("light_white")) ? R.color.grey_200 : backgroundResource;
        backgroundResource = (this.color.equals("light_yellow")) ? R.color.yellow_200 : backgroundResource;

        backgroundResource = (this.color.equals("dark_black")) ? R.color.grey_900 : backgroundResource;
        backgroundResource = (this.color.equals("dark_blue")) ? R.color.grey_900 : backgroundResource;
        backgroundResource = (this.color.equals("dark_green")) ? R.color.grey_900 : backgroundResource;
        backgroundResource = (this.color.equals("dark_pink")) ? R.color.grey_900 : backgroundResource;
        backgroundResource = (this.color.equals("dark_purple")) ? R.color.grey_900 : backgroundResource;
        backgroundResource = (this.color.equals("dark_red")) ? R.color.grey_900 : backgroundResource;
        backgroundResource = (this.color.equals("dark_white")) ? R.color.grey_900 : backgroundResource;
        backgroundResource = (this.color.equals("dark_yellow")) ? R.color.grey_900 : backgroundResource;
        return backgroundResource;
    }

    public int getListviewDividerColor() {
        // Resolved divider color that the list setters wrap in a ColorDrawable. It is _200 for
        // light keys and _600 for dark keys.
        int textColor = 0;
        textColor = (this.color.equals("light_black")) ? R.color.grey_200 : R.color.grey_200;
        textColor = (this.color.equals("light_blue")) ? R.color.blue_200 : textColor;
        textColor = (this.color.equals("light_green")) ? R.color.green_200 : textColor;
        textColor = (this.color.equals("light_pink")) ? R.color.pink_200 : textColor;
        textColor = (this.color.equals("light_purple")) ? R.color.purple_200 : textColor;
        textColor = (this.color.equals("light_red")) ? R.color.red_200 : textColor;
        textColor = (this.color.equals("light_white")) ? R.color.grey_200 : textColor;
        textColor = (this.color.equals("light_yellow")) ? R.color.yellow_200 : textColor;

        textColor = (this.color.equals("dark_black")) ? R.color.grey_600 : textColor;
        textColor = (this.color.equals("dark_blue")) ? R.color.blue_600 : textColor;
        textColor = (this.color.equals("dark_green")) ? R.color.green_600 : textColor;
        textColor = (this.color.equals("dark_pink")) ? R.color.pink_600 : textColor;
        textColor = (this.color.equals("dark_purple")) ? R.color.purple_600 : textColor;
        textColor = (this.color.equals("dark_red")) ? R.color.red_600 : textColor;
        textColor = (this.color.equals("dark_white")) ? R.color.grey_600 : textColor;
        textColor = (this.color.equals("dark_yellow")) ? R.color.yellow_600 : textColor;
        return this.getColor(textColor);
    }

    public int getRowBackgroundResource() {
        // Drawable ID for row backgrounds. Every key has its own drawable, and dark_black maps to
        // the one named row_dark_grey.
        int backgroundResource = 0;
        backgroundResource = (this.color.equals("light_black")) ? R.drawable.row_light_black : R.drawable.row_light_black;
        backgroundResource = (this.color.equals("light_blue")) ? R.drawable.row_light_blue : backgroundResource;
        backgroundResource = (this.color.equals("light_green")) ? R.drawable.row_light_green : backgroundResource;
        backgroundResource = (this.color.equals("light_pink")) ? R.drawable.row_light_pink : backgroundResource;
        backgroundResource = (this.color.equals("light_purple")) ? R.drawable.row_light_purple : backgroundResource;
        backgroundResource = (this.color.equals("light_red")) ? R.drawable.row_light_red : backgroundResource;
        backgroundResource = (this.color.equals("light_white")) ? R.drawable.row_light_white : backgroundResource;
        backgroundResource = (this.color.equals("light_yellow")) ? R.drawable.row_light_yellow : backgroundResource;

        backgroundResource = (this.color.equals("dark_black")) ? R.drawable.row_dark_grey : backgroundResource;
        backgroundResource = (this.color.equals("dark_blue")) ? R.drawable.row_dark_blue : backgroundResource;
        backgroundResource = (this.color.equals("dark_green")) ? R.drawable.row_dark_green : backgroundResource;
        backgroundResource = (this.color.equals("dark_pink")) ? R.drawable.row_dark_pink : backgroundResource;
        backgroundResource = (this.color.equals("dark_purple")) ? R.drawable.row_dark_purple : backgroundResource;
        backgroundResource = (this.color.equals("dark_red")) ? R.drawable.row_dark_red : backgroundResource;
        backgroundResource = (this.color.equals("dark_white")) ? R.drawable.row_dark_white : backgroundResource;
        backgroundResource = (this.color.equals("dark_yellow")) ? R.drawable.row_dark_yellow : backgroundResource;
        return backgroundResource;
    }

    public int getRowTextColor() {
        // Resolved row text color. Light keys take the _900 shade of their hue, except
        // light_white, which gets grey_700. Dark keys use _900 for black, blue, green and yellow,
        // and grey_900 for the rest.
        int textColor = 0;
        textColor = (this.color.equals("light_black")) ? R.color.grey_900 : R.color.grey_900;
        textColor = (this.color.equals("light_blue")) ? R.color.blue_900 : textColor;
        textColor = (this.color.equals("light_green")) ? R.color.green_900 : textColor;
        textColor = (this.color.equals("light_pink")) ? R.color.pink_900 : textColor;
        textColor = (this.color.equals("light_purple")) ? R.color.purple_900 : textColor;
        textColor = (this.color.equals("light_red")) ? R.color.red_900 : textColor;
        textColor = (this.color.equals("light_white")) ? R.color.grey_700 : textColor;
        textColor = (this.color.equals("light_yellow")) ? R.color.yellow_900 : textColor;

        textColor = (this.color.equals("dark_black")) ? R.color.grey_900 : textColor;
        textColor = (this.color.equals("dark_blue")) ? R.color.blue_900 : textColor;
        textColor = (this.color.equals("dark_green")) ? R.color.green_900 : textColor;
        textColor = (this.color.equals("dark_pink")) ? R.color.grey_900 : textColor;
        textColor = (this.color.equals("dark_purple")) ? R.color.grey_900 : textColor;
        textColor = (this.color.equals("dark_red")) ? R.color.grey_900 : textColor;
        textColor = (this.color.equals("dark_white")) ? R.color.grey_900 : textColor;
        textColor = (this.color.equals("dark_yellow")) ? R.color.yellow_900 : textColor;
        return this.getColor(textColor);
    }

    public int getRowTextDiscreteColor() {
        // Unlike the tables, this only checks for the substring, so it never needs updating when a
        // key is added.
        int textColor = (this.color.contains("dark")) ? R.color.grey_800 : R.color.grey_600;
        return this.getColor(textColor);
    }

    // AccentColors
    public int getAccentTextColor() {
        // Resolved accent for text, hints' borders and tinted backgrounds. The light and dark key
        // of each hue share one accent, such as red_500 for both blue keys. Unknown keys get
        // white.
        int textColor = 0;
        textColor = (this.color.equals("light_black")) ? R.color.blue_500 : R.color.white;
        textColor = (this.color.equals("light_blue")) ? R.color.red_500 : textColor;
        textColor = (this.color.equals("light_green")) ? R.color.yellow_500 : textColor;
        textColor = (this.color.equals("light_pink")) ? R.color.red_500 : textColor;
        textColor = (this.color.equals("light_purple")) ? R.color.red_500 : textColor;
        textColor = (this.color.equals("light_red")) ? R.color.blue_500 : textColor;
        textColor = (this.color.equals("light_white")) ? R.color.blue_500 : textColor;
        textColor = (this.color.equals("light_yellow")) ? R.color.red_500 : textColor;

        textColor = (this.color.equals("dark_black")) ? R.color.blue_500 : textColor;
        textColor = (this.color.equals("dark_blue")) ? R.color.red_500 : textColor;
        textColor = (this.color.equals("dark_green")) ? R.color.yellow_500 : textColor;
        textColor = (this.color.equals("dark_pink")) ? R.color.red_500 : textColor;
        textColor = (this.color.equals("dark_purple")) ? R.color.red_500 : textColor;
        textColor = (this.color.equals("dark_red")) ? R.color.blue_500 : textColor;
        textColor = (this.color.equals("dark_white")) ? R.color.blue_500 : textColor;
        textColor = (this.color.equals("dark_yellow")) ? R.color.red_500 : textColor;
        return this.getColor(textColor);
    }

    public int getAccentBackgroundResource() {
        // Resource ID rather than a color. It gives the _500 shade for light keys and the _900
        // shade for dark keys, and getAccentColor resolves it for the tab indicator.
        int backgroundResource = 0;
        backgroundResource = (this.color.equals("light_black")) ? R.color.blue_500 : R.color.blue_500;
        backgroundResource = (this.color.equals("light_blue")) ? R.color.red_500 : backgroundResource;
        backgroundResource = (this.color.equals("light_green")) ? R.color.orange_500 : backgroundResource;
        backgroundResource = (this.color.equals("light_pink")) ? R.color.purple_500 : backgroundResource;
        backgroundResource = (this.color.equals("light_purple")) ? R.color.pink_500 : backgroundResource;
        backgroundResource = (this.color.equals("light_red")) ? R.color.blue_500 : backgroundResource;
        backgroundResource = (this.color.equals("light_white")) ? R.color.blue_500 : backgroundResource;
        backgroundResource = (this.color.equals("light_yellow")) ? R.color.red_500 : backgroundResource;

        backgroundResource = (this.color.equals("dark_black")) ? R.color.blue_900 : backgroundResource;
        backgroundResource = (this.color.equals("dark_blue")) ? R.color.red_900 : backgroundResource;
        backgroundResource = (this.color.equals("dark_green")) ? R.color.yellow_900 : backgroundResource;
        backgroundResource = (this.color.equals("dark_pink")) ? R.color.purple_900 : backgroundResource;
        backgroundResource = (this.color.equals("dark_purple")) ? R.color.pink_900 : backgroundResource;
        backgroundResource = (this.color.equals("dark_red")) ? R.color.blue_900 : backgroundResource;
        backgroundResource = (this.color.equals("dark_white")) ? R.color.blue_900 : backgroundResource;
        backgroundResource = (this.color.equals("dark_yellow")) ? R.color.red_900 : backgroundResource;
        return backgroundResource;
    }

    // Button
    public int getFloatingButtonBackgroundDrawable() {
        // Drawable ID for a floating button. Each light_ and dark_ pair of the same hue maps to
        // the same drawable, such as floating_button_purple for both pink keys.
        int backgroundResource = 0;
        backgroundResource = (this.color.equals("light_black")) ? R.drawable.floating_button_blue : R.drawable.floating_button_blue;
        backgroundResource = (this.color.equals("light_blue")) ? R.drawable.floating_button_red : backgroundResource;
        backgroundResource = (this.color.equals("light_green")) ? R.drawable.floating_button_yellow : backgroundResource;
        backgroundResource = (this.color.equals("light_pink")) ? R.drawable.floating_button_purple : backgroundResource;
        backgroundResource = (this.color.equals("light_purple")) ? R.drawable.floating_button_pink : backgroundResource;
        backgroundResource = (this.color.equals("light_red")) ? R.drawable.floating_button_blue : backgroundResource;
        backgroundResource = (this.color.equals("light_white")) ? R.drawable.floating_button_blue : backgroundResource;
        backgroundResource = (this.color.equals("light_yellow")) ? R.drawable.floating_button_red : backgroundResource;

        backgroundResource = (this.color.equals("dark_black")) ? R.drawable.floating_button_blue : backgroundResource;
        backgroundResource = (this.color.equals("dark_blue")) ? R.drawable.floating_button_red : backgroundResource;
        backgroundResource = (this.color.equals("dark_green")) ? R.drawable.floating_button_yellow : backgroundResource;
        backgroundResource = (this.color.equals("dark_pink")) ? R.drawable.floating_button_purple : backgroundResource;
        backgroundResource = (this.color.equals("dark_purple")) ? R.drawable.floating_button_pink : backgroundResource;
        backgroundResource = (this.color.equals("dark_red")) ? R.drawable.floating_button_blue : backgroundResource;
        backgroundResource = (this.color.equals("dark_white")) ? R.drawable.floating_button_blue : backgroundResource;
        backgroundResource = (this.color.equals("dark_yellow")) ? R.drawable.floating_button_red : backgroundResource;
        return backgroundResource;
    }

    // CardView Colors
    public int getCardviewTitleColor() {
        // Resolved card title color: the _900 shade of the hue for light keys, grey_600 for
        // light_white, and grey_900 for every dark_ key. Unknown keys get white.
        int textColor = 0;

        textColor = (this.color.equals("light_black")) ? R.color.grey_900 : R.color.white;
        textColor = (this.color.equals("light_blue")) ? R.color.blue_900 : textColor;
        textColor = (this.color.equals("light_green")) ? R.color.green_900 : textColor;
        textColor = (this.color.equals("light_pink")) ? R.color.pink_900 : textColor;
        textColor = (this.color.equals("light_purple")) ? R.color.purple_900 : textColor;
        textColor = (this.color.equals("light_red")) ? R.color.red_900 : textColor;
        textColor = (this.color.equals("light_white")) ? R.color.grey_600 : textColor;
        textColor = (this.color.equals("light_yellow")) ? R.color.yellow_900 : textColor;

        textColor = (this.color.equals("dark_black")) ? R.color.grey_900 : textColor;
        textColor = (this.color.equals("dark_blue")) ? R.color.grey_900 : textColor;
        textColor = (this.color.equals("dark_green")) ? R.color.grey_900 : textColor;
        textColor = (this.color.equals("dark_pink")) ? R.color.grey_900 : textColor;
        textColor = (this.color.equals("dark_purple")) ? R.color.grey_900 : textColor;
        textColor = (this.color.equals("dark_red")) ? R.color.grey_900 : textColor;
        textColor = (this.color.equals("dark_white")) ? R.color.grey_900 : textColor;
        textColor = (this.color.equals("dark_yellow")) ? R.color.grey_900 : textColor;

        return this.getColor(textColor);
    }

    public int getCardviewTextColor() {
        // Resolved card body text color: grey_800 for every key listed except dark_green,
        // dark_pink and dark_purple, which get grey_900. Unknown keys get white.
        int textColor = 0;

        textColor = (this.color.equals("light_black")) ? R.color.grey_800 : R.color.white;
        textColor = (this.color.equals("light_blue")) ? R.color.grey_800 : textColor;
        textColor = (this.color.equals("light_green")) ? R.color.grey_800 : textColor;
        textColor = (this.color.equals("light_pink")) ? R.color.grey_800 : textColor;
        textColor = (this.color.equals("light_purple")) ? R.color.grey_800 : textColor;
        textColor = (this.color.equals("light_red")) ? R.color.grey_800 : textColor;
        textColor = (this.color.equals("light_white")) ? R.color.grey_800 : textColor;
        textColor = (this.color.equals("light_yellow")) ? R.color.grey_800 : textColor;

        textColor = (this.color.equals("dark_black")) ? R.color.grey_800 : textColor;
        textColor = (this.color.equals("dark_blue")) ? R.color.grey_800 : textColor;
        textColor = (this.color.equals("dark_green")) ? R.color.grey_900 : textColor;
        textColor = (this.color.equals("dark_pink")) ? R.color.grey_900 : textColor;
        textColor = (this.color.equals("dark_purple")) ? R.color.grey_900 : textColor;
        textColor = (this.color.equals("dark_red")) ? R.color.grey_800 : textColor;
        textColor = (this.color.equals("dark_white")) ? R.color.grey_800 : textColor;
        textColor = (this.color.equals("dark_yellow")) ? R.color.grey_800 : textColor;

        return this.getColor(textColor);
    }

    public int getCardviewBackgroundColor() {
        // Resolved card color. Light keys get the _50 tint or white, and dark keys get a mid shade
        // of the hue, such as pink_400 for dark_pink or blue_grey_500 for dark_white.
        int backgroundColor = 0;

        backgroundColor = (this.color.equals("light_black")) ? R.color.white : R.color.white;
        backgroundColor = (this.color.equals("light_blue")) ? R.color.blue_50 : backgroundColor;
        backgroundColor = (this.color.equals("light_green")) ? R.color.green_50 : backgroundColor;
        backgroundColor = (this.color.equals("light_pink")) ? R.color.pink_50 : backgroundColor;
        backgroundColor = (this.color.equals("light_purple")) ? R.color.purple_50 : backgroundColor;
        backgroundColor = (this.color.equals("light_red")) ? R.color.red_50 : backgroundColor;
        backgroundColor = (this.color.equals("light_white")) ? R.color.white : backgroundColor;
        backgroundColor = (this.color.equals("light_yellow")) ? R.color.yellow_50 : backgroundColor;

        backgroundColor = (this.color.equals("dark_black")) ? R.color.grey_500 : backgroundColor;
        backgroundColor = (this.color.equals("dark_blue")) ? R.color.blue_500 : backgroundColor;
        backgroundColor = (this.color.equals("dark_green")) ? R.color.green_500 : backgroundColor;
        backgroundColor = (this.color.equals("dark_pink")) ? R.color.pink_400 : backgroundColor;
        backgroundColor = (this.color.equals("dark_purple")) ? R.color.purple_400 : backgroundColor;
        backgroundColor = (this.color.equals("dark_red")) ? R.color.red_400 : backgroundColor;
        backgroundColor = (this.color.equals("dark_white")) ? R.color.blue_grey_500 : backgroundColor;
        backgroundColor = (this.color.equals("dark_yellow")) ? R.color.yellow_500 : backgroundColor;
        return this.getColor(backgroundColor);
    }

    public int getCardviewFormBackgroundColor() {
        // Resolved form card color for setCardView. It matches getCardviewBackgroundColor for
        // light keys but is grey_800 for every dark_ key.
        int backgroundColor = 0;

        backgroundColor = (this.color.equals("light_black")) ? R.color.white : R.color.white;
        backgroundColor = (this.color.equals("light_blue")) ? R.color.blue_50 : backgroundColor;
        backgroundColor = (this.color.equals("light_green")) ? R.color.green_50 : backgroundColor;
        backgroundColor = (this.color.equals("light_pink")) ? R.color.pink_50 : backgroundColor;
        backgroundColor = (this.color.equals("light_purple")) ? R.color.purple_50 : backgroundColor;
        backgroundColor = (this.color.equals("light_red")) ? R.color.red_50 : backgroundColor;
        backgroundColor = (this.color.equals("light_white")) ? R.color.white : backgroundColor;
        backgroundColor = (this.color.equals("light_yellow")) ? R.color.yellow_50 : backgroundColor;

        backgroundColor = (this.color.equals("dark_black")) ? R.color.grey_800 : backgroundColor;
        backgroundColor = (this.color.equals("dark_blue")) ? R.color.grey_800 : backgroundColor;
        backgroundColor = (this.color.equals("dark_green")) ? R.color.grey_800 : backgroundColor;
        backgroundColor = (this.color.equals("dark_pink")) ? R.color.grey_800 : backgroundColor;
        backgroundColor = (this.color.equals("dark_purple")) ? R.color.grey_800 : backgroundColor;
        backgroundColor = (this.color.equals("dark_red")) ? R.color.grey_800 : backgroundColor;
        backgroundColor = (this.color.equals("dark_white")) ? R.color.grey_800 : backgroundColor;
        backgroundColor = (this.color.equals("dark_yellow")) ? R.color.grey_800 : backgroundColor;
        return this.getColor(backgroundColor);
    }

    // Header
    public int getHeaderTextColor() {
        // Resolved header text color. Most dark_ keys give black on their _800 header background,
        // while dark_black gives white and dark_yellow gives yellow_900.
        int textColor = 0;

        textColor = (this.color.equals("light_black")) ? R.color.grey_600 : R.color.white;
        textColor = (this.color.equals("light_blue")) ? R.color.blue_600 : textColor;
        textColor = (this.color.equals("light_green")) ? R.color.green_600 : textColor;
        textColor = (this.color.equals("light_pink")) ? R.color.pink_600 : textColor;
        textColor = (this.color.equals("light_purple")) ? R.color.purple_600 : textColor;
        textColor = (this.color.equals("light_red")) ? R.color.red_600 : textColor;
        textColor = (this.color.equals("light_white")) ? R.color.grey_900 : textColor;
        textColor = (this.color.equals("light_yellow")) ? R.color.yellow_600 : textColor;

        textColor = (this.color.equals("dark_black")) ? R.color.white : textColor;
        textColor = (this.color.equals("dark_blue")) ? R.color.black : textColor;
        textColor = (this.color.equals("dark_green")) ? R.color.black : textColor;
        textColor = (this.color.equals("dark_pink")) ? R.color.black : textColor;
        textColor = (this.color.equals("dark_purple")) ? R.color.black : textColor;
        textColor = (this.color.equals("dark_red")) ? R.color.black : textColor;
        textColor = (this.color.equals("dark_white")) ? R.color.black : textColor;
        textColor = (this.color.equals("dark_yellow")) ? R.color.yellow_900 : textColor;
        return this.getColor(textColor);
    }

    public int getHeaderBackgroundResource() {
        // Resource ID for header backgrounds. The fallback for unknown keys is blue_800, while
        // light_black and light_blue both give blue_100.
        int backgroundResource = 0;
        backgroundResource = (this.color.equals("light_black")) ? R.color.blue_100 : R.color.blue_800;
        backgroundResource = (this.color.equals("light_blue")) ? R.color.blue_100 : backgroundResource;
        backgroundResource = (this.color.equals("light_green")) ? R.color.green_100 : backgroundResource;
        backgroundResource = (this.color.equals("light_pink")) ? R.color.pink_100 : backgroundResource;
        backgroundResource = (this.color.equals("light_purple")) ? R.color.purple_100 : backgroundResource;
        backgroundResource = (this.color.equals("light_red")) ? R.color.red_100 : backgroundResource;
        backgroundResource = (this.color.equals("light_white")) ? R.color.light_blue_100 : backgroundResource;
        backgroundResource = (this.color.equals("light_yellow")) ? R.color.yellow_100 : backgroundResource;

        backgroundResource = (this.color.equals("dark_black")) ? R.color.grey_800 : backgroundResource;
        backgroundResource = (this.color.equals("dark_blue")) ? R.color.blue_800 : backgroundResource;
        backgroundResource = (this.color.equals("dark_green")) ? R.color.green_800 : backgroundResource;
        backgroundResource = (this.color.equals("dark_pink")) ? R.color.pink_800 : backgroundResource;
        backgroundResource = (this.color.equals("dark_purple")) ? R.color.purple_800 : backgroundResource;
        backgroundResource = (this.color.equals("dark_red")) ? R.color.red_800 : backgroundResource;
        backgroundResource = (this.color.equals("dark_white")) ? R.color.grey_300 : backgroundResource;
        backgroundResource = (this.color.equals("dark_yellow")) ? R.color.yellow_800 : backgroundResource;
        return backgroundResource;
    }

    // Content : Hint and Text
    public int getEditTextColor() {
        // Resolved color for typed text. It is grey_900 for every light_ key, and for dark keys a
        // mid shade of the hue, or grey_300 or white for the black and white keys.
        int textColor = 0;

        textColor = (this.color.equals("light_black")) ? R.color.grey_900 : R.color.grey_900;
        textColor = (this.color.equals("light_blue")) ? R.color.grey_900 : textColor;
        textColor = (this.color.equals("light_green")) ? R.color.grey_900 : textColor;
        textColor = (this.color.equals("light_pink")) ? R.color.grey_900 : textColor;
        textColor = (this.color.equals("light_purple")) ? R.color.grey_900 : textColor;
        textColor = (this.color.equals("light_red")) ? R.color.grey_900 : textColor;
        textColor = (this.color.equals("light_white")) ? R.color.grey_900 : textColor;
        textColor = (this.color.equals("light_yellow")) ? R.color.grey_900 : textColor;

        textColor = (this.color.equals("dark_black")) ? R.color.grey_300 : textColor;
        textColor = (this.color.equals("dark_blue")) ? R.color.blue_600 : textColor;
        textColor = (this.color.equals("dark_green")) ? R.color.green_600 : textColor;
        textColor = (this.color.equals("dark_pink")) ? R.color.pink_600 : textColor;
        textColor = (this.color.equals("dark_purple")) ? R.color.purple_600 : textColor;
        textColor = (this.color.equals("dark_red")) ? R.color.red_600 : textColor;
        textColor = (this.color.equals("dark_white")) ? R.color.white : textColor;
        textColor = (this.color.equals("dark_yellow")) ? R.color.yellow_600 : textColor;

        return this.getColor(textColor);
    }

    public int getTitleTextColor() {
        // Resolved dialog title color, the _900 shade of the hue for most keys. Black is the
        // fallback and light_black value, and dark_black and dark_white get white.
        int textColor = 0;

        textColor = (this.color.equals("light_black")) ? R.color.black : R.color.black;
        textColor = (this.color.equals("light_blue")) ? R.color.blue_900 : textColor;
        textColor = (this.color.equals("light_green")) ? R.color.green_900 : textColor;
        textColor = (this.color.equals("light_pink")) ? R.color.pink_900 : textColor;
        textColor = (this.color.equals("light_purple")) ? R.color.purple_900 : textColor;
        textColor = (this.color.equals("light_red")) ? R.color.red_900 : textColor;
        textColor = (this.color.equals("light_white")) ? R.color.grey_900 : textColor;
        textColor = (this.color.equals("light_yellow")) ? R.color.yellow_900 : textColor;

        textColor = (this.color.equals("dark_black")) ? R.color.white : textColor;
        textColor = (this.color.equals("dark_blue")) ? R.color.blue_900 : textColor;
        textColor = (this.color.equals("dark_green")) ? R.color.green_900 : textColor;
        textColor = (this.color.equals("dark_pink")) ? R.color.pink_900 : textColor;
        textColor = (this.color.equals("dark_purple")) ? R.color.purple_900 : textColor;
        textColor = (this.color.equals("dark_red")) ? R.color.red_900 : textColor;
        textColor = (this.color.equals("dark_white")) ? R.color.white : textColor;
        textColor = (this.color.equals("dark_yellow")) ? R.color.yellow_900 : textColor;

        return this.getColor(textColor);
    }

    public int getTitleBackgroundResource() {
        // Resource ID for a title background. It is the _500 shade for light keys and the _900
        // shade for dark keys. light_black is blue_800 and the fallback is blue_500.
        int backgroundResource = 0;

        backgroundResource = (this.color.equals("light_black")) ? R.color.blue_800 : R.color.blue_500;
        backgroundResource = (this.color.equals("light_blue")) ? R.color.blue_500 : backgroundResource;
        backgroundResource = (this.color.equals("light_green")) ? R.color.green_500 : backgroundResource;
        backgroundResource = (this.color.equals("light_pink")) ? R.color.pink_500 : backgroundResource;
        backgroundResource = (this.color.equals("light_purple")) ? R.color.purple_500 : backgroundResource;
        backgroundResource = (this.color.equals("light_red")) ? R.color.red_500 : backgroundResource;
        backgroundResource = (this.color.equals("light_white")) ? R.color.light_blue_300 : backgroundResource;
        backgroundResource = (this.color.equals("light_yellow")) ? R.color.yellow_500 : backgroundResource;

        backgroundResource = (this.color.equals("dark_black")) ? R.color.grey_900 : backgroundResource;
        backgroundResource = (this.color.equals("dark_blue")) ? R.color.blue_900 : backgroundResource;
        backgroundResource = (this.color.equals("dark_green")) ? R.color.green_900 : backgroundResource;
        backgroundResource = (this.color.equals("dark_pink")) ? R.color.pink_900 : backgroundResource;
        backgroundResource = (this.color.equals("dark_purple")) ? R.color.purple_900 : backgroundResource;
        backgroundResource = (this.color.equals("dark_red")) ? R.color.red_900 : backgroundResource;
        backgroundResource = (this.color.equals("dark_white")) ? R.color.blue_grey_900 : backgroundResource;
        backgroundResource = (this.color.equals("dark_yellow")) ? R.color.yellow_900 : backgroundResource;
        return backgroundResource;
    }

    // Drawables
    public int getTouchBackgroundResource() {
        // Drawable ID for touchable backgrounds. The light_ and dark_ key of each hue share one
        // drawable.
        int backgroundResource = 0;
        backgroundResource = (this.color.equals("light_black")) ? R.drawable.background_touch_black : R.drawable.background_touch_black;
        backgroundResource = (this.color.equals("light_blue")) ? R.drawable.background_touch_blue : backgroundResource;
        backgroundResource = (this.color.equals("light_green")) ? R.drawable.background_touch_green : backgroundResource;
        backgroundResource = (this.color.equals("light_pink")) ? R.drawable.background_touch_pink : backgroundResource;
        backgroundResource = (this.color.equals("light_purple")) ? R.drawable.background_touch_purple : backgroundResource;
        backgroundResource = (this.color.equals("light_red")) ? R.drawable.background_touch_red : backgroundResource;
        backgroundResource = (this.color.equals("light_white")) ? R.drawable.background_touch_white : backgroundResource;
        backgroundResource = (this.color.equals("light_yellow")) ? R.drawable.background_touch_yellow : backgroundResource;

        backgroundResource = (this.color.equals("dark_black")) ? R.drawable.background_touch_black : backgroundResource;
        backgroundResource = (this.color.equals("dark_blue")) ? R.drawable.background_touch_blue : backgroundResource;
        backgroundResource = (this.color.equals("dark_green")) ? R.drawable.background_touch_green : backgroundResource;
        backgroundResource = (this.color.equals("dark_pink")) ? R.drawable.background_touch_pink : backgroundResource;
        backgroundResource = (this.color.equals("dark_purple")) ? R.drawable.background_touch_purple : backgroundResource;
        backgroundResource = (this.color.equals("dark_red")) ? R.drawable.background_touch_red : backgroundResource;
        backgroundResource = (this.color.equals("dark_white")) ? R.drawable.background_touch_white : backgroundResource;
        backgroundResource = (this.color.equals("dark_yellow")) ? R.drawable.background_touch_yellow : backgroundResource;
        return backgroundResource;
    }

    /**
     * Unlike the other drawable lookups, this returns a loaded Drawable instead of an ID, so the
     * caller can set it directly on a dialog window or view.
     */
    public Drawable getDialogBackgroundDrawable() {
        int backgroundResource = 0;
        backgroundResource = (this.color.equals("light_black")) ? R.drawable.dialog_light_black : R.drawable.dialog_light_black;
        backgroundResource = (this.color.equals("light_blue")) ? R.drawable.dialog_light_blue : backgroundResource;
        backgroundResource = (this.color.equals("light_green")) ? R.drawable.dialog_light_green : backgroundResource;
        backgroundResource = (this.color.equals("light_pink")) ? R.drawable.dialog_light_pink : backgroundResource;
        backgroundResource = (this.color.equals("light_purple")) ? R.drawable.dialog_light_purple : backgroundResource;
        backgroundResource = (this.color.equals("light_red")) ? R.drawable.dialog_light_red : backgroundResource;
        backgroundResource = (this.color.equals("light_white")) ? R.drawable.dialog_light_white : backgroundResource;
        backgroundResource = (this.color.equals("light_yellow")) ? R.drawable.dialog_light_yellow : backgroundResource;

        backgroundResource = (this.color.equals("dark_black")) ? R.drawable.dialog_dark_black : backgroundResource;
        backgroundResource = (this.color.equals("dark_blue")) ? R.drawable.dialog_dark_blue : backgroundResource;
        backgroundResource = (this.color.equals("dark_green")) ? R.drawable.dialog_dark_green : backgroundResource;
        backgroundResource = (this.color.equals("dark_pink")) ? R.drawable.dialog_dark_pink : backgroundResource;
        backgroundResource = (this.color.equals("dark_purple")) ? R.drawable.dialog_dark_purple : backgroundResource;
        backgroundResource = (this.color.equals("dark_red")) ? R.drawable.dialog_dark_red : backgroundResource;
        backgroundResource = (this.color.equals("dark_white")) ? R.drawable.dialog_dark_white : backgroundResource;
        backgroundResource = (this.color.equals("dark_yellow")) ? R.drawable.dialog_dark_yellow : backgroundResource;
        return this.getDrawable(backgroundResource);
    }

    public int getButtonTextColor() {
        // Resolved button label color: the _900 shade for light keys and the _300 shade for dark
        // keys. dark_black gets grey_300 and dark_white gets white.
        int textColor = 0;
        textColor = (this.color.equals("light_black")) ? R.color.grey_900 : R.color.white;
        textColor = (this.color.equals("light_blue")) ? R.color.blue_900 : textColor;
        textColor = (this.color.equals("light_green")) ? R.color.green_900 : textColor;
        textColor = (this.color.equals("light_pink")) ? R.color.pink_900 : textColor;
        textColor = (this.color.equals("light_purple")) ? R.color.purple_900 : textColor;
        textColor = (this.color.equals("light_red")) ? R.color.red_900 : textColor;
        textColor = (this.color.equals("light_white")) ? R.color.grey_900 : textColor;
        textColor = (this.color.equals("light_yellow")) ? R.color.yellow_900 : textColor;

        textColor = (this.color.equals("dark_black")) ? R.color.grey_300 : textColor;
        textColor = (this.color.equals("dark_blue")) ? R.color.blue_300 : textColor;
        textColor = (this.color.equals("dark_green")) ? R.color.green_300 : textColor;
        textColor = (this.color.equals("dark_pink")) ? R.color.pink_300 : textColor;
        textColor = (this.color.equals("dark_purple")) ? R.color.purple_300 : textColor;
        textColor = (this.color.equals("dark_red")) ? R.color.red_300 : textColor;
        textColor = (this.color.equals("dark_white")) ? R.color.white : textColor;
        textColor = (this.color.equals("dark_yellow")) ? R.color.yellow_300 : textColor;
        return this.getColor(textColor);
    }

    public int getButtonResource() {
        // Drawable ID for setButton and setImageButton. Light keys get the button_gradient_
        // drawables, and dark keys get flat button_dark_ ones.
        int backgroundResource = 0;
        backgroundResource = (this.color.equals("light_black")) ? R.drawable.button_gradient_light_black : R.drawable.button_light_black;
        backgroundResource = (this.color.equals("light_blue")) ? R.drawable.button_gradient_light_blue : backgroundResource;
        backgroundResource = (this.color.equals("light_green")) ? R.drawable.button_gradient_light_green : backgroundResource;
        backgroundResource = (this.color.equals("light_pink")) ? R.drawable.button_gradient_light_pink : backgroundResource;
        backgroundResource = (this.color.equals("light_purple")) ? R.drawable.button_gradient_light_purple : backgroundResource;
        backgroundResource = (this.color.equals("light_red")) ? R.drawable.button_gradient_light_red : backgroundResource;
        backgroundResource = (this.color.equals("light_white")) ? R.drawable.button_gradient_light_white : backgroundResource;
        backgroundResource = (this.color.equals("light_yellow")) ? R.drawable.button_gradient_light_yellow : backgroundResource;

        backgroundResource = (this.color.equals("dark_black")) ? R.drawable.button_dark_black : backgroundResource;
        backgroundResource = (this.color.equals("dark_blue")) ? R.drawable.button_dark_blue : backgroundResource;
        backgroundResource = (this.color.equals("dark_green")) ? R.drawable.button_dark_green : backgroundResource;
        backgroundResource = (this.color.equals("dark_pink")) ? R.drawable.button_dark_pink : backgroundResource;
        backgroundResource = (this.color.equals("dark_purple")) ? R.drawable.button_dark_purple : backgroundResource;
        backgroundResource = (this.color.equals("dark_red")) ? R.drawable.button_dark_red : backgroundResource;
        backgroundResource = (this.color.equals("dark_white")) ? R.drawable.button_dark_white : backgroundResource;
        backgroundResource = (this.color.equals("dark_yellow")) ? R.drawable.button_dark_yellow : backgroundResource;
        return backgroundResource;
    }

    public int getButtonResourceColor() {
        // Returns unresolved resource IDs: the _300 shade for light keys and the _600 shade for
        // dark keys, with grey for the black and white keys.
        int backgroundResource = 0;
        backgroundResource = (this.color.equals("light_black")) ? R.color.grey_300 : R.drawable.button_light_black;
        backgroundResource = (this.color.equals("light_blue")) ? R.color.blue_300 : backgroundResource;
        backgroundResource = (this.color.equals("light_green")) ? R.color.green_300 : backgroundResource;
        backgroundResource = (this.color.equals("light_pink")) ? R.color.pink_300 : backgroundResource;
        backgroundResource = (this.color.equals("light_purple")) ? R.color.purple_300 : backgroundResource;
        backgroundResource = (this.color.equals("light_red")) ? R.color.red_300 : backgroundResource;
        backgroundResource = (this.color.equals("light_white")) ? R.color.grey_300 : backgroundResource;
        backgroundResource = (this.color.equals("light_yellow")) ? R.color.yellow_300 : backgroundResource;

        backgroundResource = (this.color.equals("dark_black")) ? R.color.grey_600 : backgroundResource;
        backgroundResource = (this.color.equals("dark_blue")) ? R.color.blue_600 : backgroundResource;
        backgroundResource = (this.color.equals("dark_green")) ? R.color.green_600 : backgroundResource;
        backgroundResource = (this.color.equals("dark_pink")) ? R.color.pink_600 : backgroundResource;
        backgroundResource = (this.color.equals("dark_purple")) ? R.color.purple_600 : backgroundResource;
        backgroundResource = (this.color.equals("dark_red")) ? R.color.red_600 : backgroundResource;
        backgroundResource = (this.color.equals("dark_white")) ? R.color.grey_600 : backgroundResource;
        backgroundResource = (this.color.equals("dark_yellow")) ? R.color.yellow_600 : backgroundResource;
        return backgroundResource;
    }

    private int getDrawableColor() {
        // Unresolved color ID that changeDrawableTint resolves and multiplies into a drawable.
        // Both black keys and light_white get white.
        int _color = 0;
        _color = (this.color.equals("light_black")) ? R.color.white : R.color.white;
        _color = (this.color.equals("light_blue")) ? R.color.blue_900 : _color;
        _color = (this.color.equals("light_green")) ? R.color.green_900 : _color;
        _color = (this.color.equals("light_pink")) ? R.color.pink_900 : _color;
        _color = (this.color.equals("light_purple")) ? R.color.purple_900 : _color;
        _color = (this.color.equals("light_red")) ? R.color.red_900 : _color;
        _color = (this.color.equals("light_white")) ? R.color.white : _color;
        _color = (this.color.equals("light_yellow")) ? R.color.yellow_900 : _color;

        _color = (this.color.equals("dark_black")) ? R.color.white : _color;
        _color = (this.color.equals("dark_blue")) ? R.color.blue_500 : _color;
        _color = (this.color.equals("dark_green")) ? R.color.green_500 : _color;
        _color = (this.color.equals("dark_pink")) ? R.color.pink_500 : _color;
        _color = (this.color.equals("dark_purple")) ? R.color.purple_500 : _color;
        _color = (this.color.equals("dark_red")) ? R.color.red_500 : _color;
        _color = (this.color.equals("dark_white")) ? R.color.grey_500 : _color;
        _color = (this.color.equals("dark_yellow")) ? R.color.yellow_500 : _color;
        return _color;
    }

    public int getCellSundayTextColor() {
        // Resolved text color for highlighted cells and operator keys: grey_900 for every light_
        // key, grey_100 for dark keys, and grey_500 for dark_white.
        int textColor = 0;
        textColor = (this.color.equals("light_black")) ? R.color.grey_900 : R.color.grey_900;
        textColor = (this.color.equals("light_blue")) ? R.color.grey_900 : textColor;
        textColor = (this.color.equals("light_green")) ? R.color.grey_900 : textColor;
        textColor = (this.color.equals("light_pink")) ? R.color.grey_900 : textColor;
        textColor = (this.color.equals("light_purple")) ? R.color.grey_900 : textColor;
        textColor = (this.color.equals("light_red")) ? R.color.grey_900 : textColor;
        textColor = (this.color.equals("light_white")) ? R.color.grey_900 : textColor;
        textColor = (this.color.equals("light_yellow")) ? R.color.grey_900 : textColor;

        textColor = (this.color.equals("dark_black")) ? R.color.grey_100 : textColor;
        textColor = (this.color.equals("dark_blue")) ? R.color.grey_100 : textColor;
        textColor = (this.color.equals("dark_green")) ? R.color.grey_100 : textColor;
        textColor = (this.color.equals("dark_pink")) ? R.color.grey_100 : textColor;
        textColor = (this.color.equals("dark_purple")) ? R.color.grey_100 : textColor;
        textColor = (this.color.equals("dark_red")) ? R.color.grey_100 : textColor;
        textColor = (this.color.equals("dark_white")) ? R.color.grey_500 : textColor;
        textColor = (this.color.equals("dark_yellow")) ? R.color.grey_100 : textColor;
        return this.getColor(textColor);
    }

    private int getCalculatorTextColor() {
        // Resolved color for the calculator result and delete icon: grey_900 for every light_ key
        // and grey_300 for every dark_ key.
        int textColor = 0;
        textColor = (this.color.equals("light_black")) ? R.color.grey_900 : R.color.grey_900;
        textColor = (this.color.equals("light_blue")) ? R.color.grey_900 : textColor;
        textColor = (this.color.equals("light_green")) ? R.color.grey_900 : textColor;
        textColor = (this.color.equals("light_pink")) ? R.color.grey_900 : textColor;
        textColor = (this.color.equals("light_purple")) ? R.color.grey_900 : textColor;
        textColor = (this.color.equals("light_red")) ? R.color.grey_900 : textColor;
        textColor = (this.color.equals("light_white")) ? R.color.grey_900 : textColor;
        textColor = (this.color.equals("light_yellow")) ? R.color.grey_900 : textColor;

        textColor = (this.color.equals("dark_black")) ? R.color.grey_300 : textColor;
        textColor = (this.color.equals("dark_blue")) ? R.color.grey_300 : textColor;
        textColor = (this.color.equals("dark_green")) ? R.color.grey_300 : textColor;
        textColor = (this.color.equals("dark_pink")) ? R.color.grey_300 : textColor;
        textColor = (this.color.equals("dark_purple")) ? R.color.grey_300 : textColor;
        textColor = (this.color.equals("dark_red")) ? R.color.grey_300 : textColor;
        textColor = (this.color.equals("dark_white")) ? R.color.grey_300 : textColor;
        textColor = (this.color.equals("dark_yellow")) ? R.color.grey_300 : textColor;
        return this.getColor(textColor);
    }

    public int getTabSelectedColor() {
        // Returns the unresolved resource ID, so a caller must pass it through getColor before
        // using it as a color. It is grey_900 for light keys and grey_300 for dark keys.
        int textColor = 0;
        textColor = (this.color.equals("light_black")) ? R.color.grey_900 : R.color.grey_900;
        textColor = (this.color.equals("light_blue")) ? R.color.grey_900 : textColor;
        textColor = (this.color.equals("light_green")) ? R.color.grey_900 : textColor;
        textColor = (this.color.equals("light_pink")) ? R.color.grey_900 : textColor;
        textColor = (this.color.equals("light_purple")) ? R.color.grey_900 : textColor;
        textColor = (this.color.equals("light_red")) ? R.color.grey_900 : textColor;
        textColor = (this.color.equals("light_white")) ? R.color.grey_900 : textColor;
        textColor = (this.color.equals("light_yellow")) ? R.color.grey_900 : textColor;

        textColor = (this.color.equals("dark_black")) ? R.color.grey_300 : textColor;
        textColor = (this.color.equals("dark_blue")) ? R.color.grey_300 : textColor;
        textColor = (this.color.equals("dark_green")) ? R.color.grey_300 : textColor;
        textColor = (this.color.equals("dark_pink")) ? R.color.grey_300 : textColor;
        textColor = (this.color.equals("dark_purple")) ? R.color.grey_300 : textColor;
        textColor = (this.color.equals("dark_red")) ? R.color.grey_300 : textColor;
        textColor = (this.color.equals("dark_white")) ? R.color.grey_300 : textColor;
        textColor = (this.color.equals("dark_yellow")) ? R.color.grey_300 : textColor;
        return textColor;
    }

    public int getCellNormalResource() {
        // Drawable ID for normal cells. light_black maps to cell_light_white and the fallback is
        // cell_light_black.
        int backgroundResource = 0;
        backgroundResource = (this.color.equals("light_black")) ? R.drawable.cell_light_white : R.drawable.cell_light_black;
        backgroundResource = (this.color.equals("light_blue")) ? R.drawable.cell_light_blue : backgroundResource;
        backgroundResource = (this.color.equals("light_green")) ? R.drawable.cell_light_green : backgroundResource;
        backgroundResource = (this.color.equals("light_pink")) ? R.drawable.cell_light_pink : backgroundResource;
        backgroundResource = (this.color.equals("light_purple")) ? R.drawable.cell_light_purple : backgroundResource;
        backgroundResource = (this.color.equals("light_red")) ? R.drawable.cell_light_red : backgroundResource;
        backgroundResource = (this.color.equals("light_white")) ? R.drawable.cell_light_white : backgroundResource;
        backgroundResource = (this.color.equals("light_yellow")) ? R.drawable.cell_light_yellow : backgroundResource;

        backgroundResource = (this.color.equals("dark_black")) ? R.drawable.cell_dark_grey : backgroundResource;
        backgroundResource = (this.color.equals("dark_blue")) ? R.drawable.cell_dark_blue : backgroundResource;
        backgroundResource = (this.color.equals("dark_green")) ? R.drawable.cell_dark_green : backgroundResource;
        backgroundResource = (this.color.equals("dark_pink")) ? R.drawable.cell_dark_pink : backgroundResource;
        backgroundResource = (this.color.equals("dark_purple")) ? R.drawable.cell_dark_purple : backgroundResource;
        backgroundResource = (this.color.equals("dark_red")) ? R.drawable.cell_dark_red : backgroundResource;
        backgroundResource = (this.color.equals("dark_white")) ? R.drawable.cell_dark_white : backgroundResource;
        backgroundResource = (this.color.equals("dark_yellow")) ? R.drawable.cell_dark_yellow : backgroundResource;
        return backgroundResource;
    }

    public int getCellSundayResource() {
        // Drawable ID for highlighted cells. Both light_black and light_white give
        // cell_light_blue, other light_ keys get the cell_dark_ drawable of their hue, and all
        // dark_ keys share cell_dark_black.
        int backgroundResource = 0;
        backgroundResource = (this.color.equals("light_black")) ? R.drawable.cell_light_blue : R.drawable.cell_dark_black;
        backgroundResource = (this.color.equals("light_blue")) ? R.drawable.cell_dark_blue : backgroundResource;
        backgroundResource = (this.color.equals("light_green")) ? R.drawable.cell_dark_green : backgroundResource;
        backgroundResource = (this.color.equals("light_pink")) ? R.drawable.cell_dark_pink : backgroundResource;
        backgroundResource = (this.color.equals("light_purple")) ? R.drawable.cell_dark_purple : backgroundResource;
        backgroundResource = (this.color.equals("light_red")) ? R.drawable.cell_dark_red : backgroundResource;
        backgroundResource = (this.color.equals("light_white")) ? R.drawable.cell_light_blue : backgroundResource;
        backgroundResource = (this.color.equals("light_yellow")) ? R.drawable.cell_dark_yellow : backgroundResource;

        backgroundResource = (this.color.equals("dark_black")) ? R.drawable.cell_dark_black : backgroundResource;
        backgroundResource = (this.color.equals("dark_blue")) ? R.drawable.cell_dark_black : backgroundResource;
        backgroundResource = (this.color.equals("dark_green")) ? R.drawable.cell_dark_black : backgroundResource;
        backgroundResource = (this.color.equals("dark_pink")) ? R.drawable.cell_dark_black : backgroundResource;
        backgroundResource = (this.color.equals("dark_purple")) ? R.drawable.cell_dark_black : backgroundResource;
        backgroundResource = (this.color.equals("dark_red")) ? R.drawable.cell_dark_black : backgroundResource;
        backgroundResource = (this.color.equals("dark_white")) ? R.drawable.cell_dark_black : backgroundResource;
        backgroundResource = (this.color.equals("dark_yellow")) ? R.drawable.cell_dark_black : backgroundResource;
        return backgroundResource;
    }

    public int getCellFocusedResource() {
        // Drawable ID for a focused cell. Each light_ key has its own cell_focused_ drawable, and
        // every dark_ key shares cell_focused.
        int backgroundResource = 0;
        backgroundResource = (this.color.equals("light_black")) ? R.drawable.cell_focused_black : R.drawable.cell_focused_black;
        backgroundResource = (this.color.equals("light_blue")) ? R.drawable.cell_focused_blue : backgroundResource;
        backgroundResource = (this.color.equals("light_green")) ? R.drawable.cell_focused_green : backgroundResource;
        backgroundResource = (this.color.equals("light_pink")) ? R.drawable.cell_focused_pink : backgroundResource;
        backgroundResource = (this.color.equals("light_purple")) ? R.drawable.cell_focused_purple : backgroundResource;
        backgroundResource = (this.color.equals("light_red")) ? R.drawable.cell_focused_red : backgroundResource;
        backgroundResource = (this.color.equals("light_white")) ? R.drawable.cell_focused_white : backgroundResource;
        backgroundResource = (this.color.equals("light_yellow")) ? R.drawable.cell_focused_yellow : backgroundResource;

        backgroundResource = (this.color.equals("dark_black")) ? R.drawable.cell_focused : backgroundResource;
        backgroundResource = (this.color.equals("dark_blue")) ? R.drawable.cell_focused : backgroundResource;
        backgroundResource = (this.color.equals("dark_green")) ? R.drawable.cell_focused : backgroundResource;
        backgroundResource = (this.color.equals("dark_pink")) ? R.drawable.cell_focused : backgroundResource;
        backgroundResource = (this.color.equals("dark_purple")) ? R.drawable.cell_focused : backgroundResource;
        backgroundResource = (this.color.equals("dark_red")) ? R.drawable.cell_focused : backgroundResource;
        backgroundResource = (this.color.equals("dark_white")) ? R.drawable.cell_focused : backgroundResource;
        backgroundResource = (this.color.equals("dark_yellow")) ? R.drawable.cell_focused : backgroundResource;
        return backgroundResource;
    }

    public int getCellBalanceResource() {
        // Drawable ID for balance cells. Light keys get the gradient cell of their hue, and dark
        // keys and unknown keys get cell_dark_black.
        int backgroundResource = 0;
        backgroundResource = (this.color.equals("light_black")) ? R.drawable.cell_gradient_light_black : R.drawable.cell_dark_black;
        backgroundResource = (this.color.equals("light_blue")) ? R.drawable.cell_gradient_light_blue : backgroundResource;
        backgroundResource = (this.color.equals("light_green")) ? R.drawable.cell_gradient_light_green : backgroundResource;
        backgroundResource = (this.color.equals("light_pink")) ? R.drawable.cell_gradient_light_pink : backgroundResource;
        backgroundResource = (this.color.equals("light_purple")) ? R.drawable.cell_gradient_light_purple : backgroundResource;
        backgroundResource = (this.color.equals("light_red")) ? R.drawable.cell_gradient_light_red : backgroundResource;
        backgroundResource = (this.color.equals("light_white")) ? R.drawable.cell_gradient_light_white : backgroundResource;
        backgroundResource = (this.color.equals("light_yellow")) ? R.drawable.cell_gradient_light_yellow : backgroundResource;

        backgroundResource = (this.color.equals("dark_black")) ? R.drawable.cell_dark_black : backgroundResource;
        backgroundResource = (this.color.equals("dark_blue")) ? R.drawable.cell_dark_black : backgroundResource;
        backgroundResource = (this.color.equals("dark_green")) ? R.drawable.cell_dark_black : backgroundResource;
        backgroundResource = (this.color.equals("dark_pink")) ? R.drawable.cell_dark_black : backgroundResource;
        backgroundResource = (this.color.equals("dark_purple")) ? R.drawable.cell_dark_black : backgroundResource;
        backgroundResource = (this.color.equals("dark_red")) ? R.drawable.cell_dark_black : backgroundResource;
        backgroundResource = (this.color.equals("dark_white")) ? R.drawable.cell_dark_black : backgroundResource;
        backgroundResource = (this.color.equals("dark_yellow")) ? R.drawable.cell_dark_black : backgroundResource;
        return backgroundResource;
    }

    public int getCalendarFocusedDay() {
        // Drawable ID for the focused calendar day, an oval in the accent hue. light_blue gives
        // oval_light_red, and dark_white gives oval_light_blue instead of a dark oval.
        int backgroundResource = 0;
        backgroundResource = (this.color.equals("light_black")) ? R.drawable.oval_light_blue : R.drawable.cell_focused_black;
        backgroundResource = (this.color.equals("light_blue")) ? R.drawable.oval_light_red : backgroundResource;
        backgroundResource = (this.color.equals("light_green")) ? R.drawable.oval_light_yellow : backgroundResource;
        backgroundResource = (this.color.equals("light_pink")) ? R.drawable.oval_light_red : backgroundResource;
        backgroundResource = (this.color.equals("light_purple")) ? R.drawable.oval_light_red : backgroundResource;
        backgroundResource = (this.color.equals("light_red")) ? R.drawable.oval_light_blue : backgroundResource;
        backgroundResource = (this.color.equals("light_white")) ? R.drawable.oval_light_blue : backgroundResource;
        backgroundResource = (this.color.equals("light_yellow")) ? R.drawable.oval_light_red : backgroundResource;

        backgroundResource = (this.color.equals("dark_black")) ? R.drawable.oval_dark_blue : backgroundResource;
        backgroundResource = (this.color.equals("dark_blue")) ? R.drawable.oval_dark_red : backgroundResource;
        backgroundResource = (this.color.equals("dark_green")) ? R.drawable.oval_dark_yellow : backgroundResource;
        backgroundResource = (this.color.equals("dark_pink")) ? R.drawable.oval_dark_red : backgroundResource;
        backgroundResource = (this.color.equals("dark_purple")) ? R.drawable.oval_dark_red : backgroundResource;
        backgroundResource = (this.color.equals("dark_red")) ? R.drawable.oval_dark_blue : backgroundResource;
        backgroundResource = (this.color.equals("dark_white")) ? R.drawable.oval_light_blue : backgroundResource;
        backgroundResource = (this.color.equals("dark_yellow")) ? R.drawable.oval_dark_red : backgroundResource;
        return backgroundResource;
    }

    // Drawable Filter
    public void changeDrawableColor(ImageView imageView, int color) {
        // The color must already be a resolved ARGB int, such as a get method's result, not a
        // resource ID. The ImageView must hold a drawable. Setting the drawable back on the view
        // makes it use the filtered drawable.
        Drawable drawable = imageView.getDrawable();
        drawable.setColorFilter(new PorterDuffColorFilter(color, MODE_ATOP));
        imageView.setImageDrawable(drawable);
    }

    public void updateDrawableTint(ImageView imageView) {
        // Tints the view's current drawable with the theme's drawable color through
        // changeDrawableTint.
        Drawable drawable = imageView.getDrawable();
        drawable = this.changeDrawableTint(drawable);
        imageView.setImageDrawable(drawable);
    }

    public Drawable changeDrawableTint(Drawable drawable) {
        // MULTIPLY multiplies each channel by the tint, so white areas take on the theme color
        // while black areas stay black. The same drawable is returned for chaining.
        drawable.setColorFilter(new PorterDuffColorFilter(this.getColor(this.getDrawableColor()), PorterDuff.Mode.MULTIPLY));
        return drawable;
    }

    // Auxiliar Methods
    public int getDP(int value) {
        // Multiplies by the screen density and truncates. At a density of 2.0, 5 dp gives 10
        // pixels, and at 1.5 it gives 7, since 7.5 is cut down.
        float scale = this.context.getResources().getDisplayMetrics().density;
        return (int) (value * scale);
    }

    public int getColor(int color) {
        // Turns a color resource ID into a packed ARGB int. An ID that is not a color resource
        // makes the lookup throw.
        return this.context.getResources().getColor(color);
    }

    public int getAccentColor() {
        // Resolves the accent background ID, such as red_500 under light_blue. setTabLayout uses
        // it for the indicator.
        return this.context.getResources().getColor(this.getAccentBackgroundResource());
    }

    public int getToolbarColor() {
        // Resolved toolbar background. Use it where a color is needed instead of the resource ID
        // that getToolbarBackgroundResource returns.
        return this.context.getResources().getColor(this.getToolbarBackgroundResource());
    }

    public int getBackgroundColor() {
        // Resolved general background, such as grey_900 for any dark_ key.
        return this.context.getResources().getColor(this.getBackgroundResource());
    }

    private Drawable getDrawable(int resourceId) {
        // Loads a drawable for getDialogBackgroundDrawable through the context's resources.
        return this.context.getResources().getDrawable(resourceId);
    }

    public int getNavigationIcon() {
        // Drawable ID for the back arrow. The black arrow is used only under light_white and
        // dark_white, and the white arrow under every other key.
        int icon = (this.color.equals("light_white")) ? R.drawable.left_black : R.drawable.left_white;
        icon = (this.color.equals("dark_white")) ? R.drawable.left_black : icon;
        return icon;
    }

    public int getTabNavigationColor() {
        // Checks the substring light: keys containing it get black and all others get white.
        int color = (this.color.contains("light")) ? R.color.black : R.color.white;
        return this.getColor(color);
    }

    public int getColorIncome() {
        // Compares the first four characters with dark, so only keys that begin with dark count.
        // Light keys get green_900 and dark keys get green_400. A key shorter than four characters
        // makes substring throw StringIndexOutOfBoundsException.
        int color = this.context.getResources().getColor(R.color.green_900);
        String themeTypeColor = this.color.substring(0, 4);
        color = (themeTypeColor.equals("dark")) ? this.context.getResources().getColor(R.color.green_400) : color;
        return color;
    }

    public int getColorExpense() {
        // Same prefix test as getColorIncome: red_900 for light keys and red_400 for keys
        // beginning with dark.
        int color = this.context.getResources().getColor(R.color.red_900);
        String themeTypeColor = this.color.substring(0, 4);
        color = (themeTypeColor.equals("dark")) ? this.context.getResources().getColor(R.color.red_400) : color;
        return color;
    }
}

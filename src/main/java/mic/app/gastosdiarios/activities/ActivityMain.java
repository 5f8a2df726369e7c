/*
 * Hosts the app's main screens: a container whose fragment is swapped, a navigation drawer whose
 * rows lead to fragments or to other activities, and a toolbar whose three action buttons are
 * published as static fields for the fragments. onCreate builds the toolbar and drawer, seeds
 * preferences and runs the file upkeep on a fresh start, and then shows a fragment through
 * changeFragment. currentFragment is the state that onSaveInstanceState carries across a recreate
 * and that onBackPressed checks. Choosing a theme stores it and calls recreate, which rebuilds the
 * activity on the same fragment.
 */
package mic.app.gastosdiarios.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterCardViews;
import mic.app.gastosdiarios.files.FileManager;
import mic.app.gastosdiarios.fragments.FragmentAccounts;
import mic.app.gastosdiarios.fragments.FragmentCardsConfig;
import mic.app.gastosdiarios.fragments.FragmentHome;
import mic.app.gastosdiarios.fragments.FragmentMovements;
import mic.app.gastosdiarios.fragments.FragmentProjections;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.IconFactory;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Launcher: a toolbar with shared action buttons, a drawer with every screen and a container
 * where the fragments are shown. The home cards change the fragment through changeFragment.
 */
public class ActivityMain extends AppCompatActivity implements AdapterCardViews.OnChangeFragmentListener {

    // Fragments shown in the container. 2, 7 and 8 are the values AdapterCardViews sends.
    private static final int FRAGMENT_HOME = 0;
    private static final int FRAGMENT_ACCOUNTS = 1;
    private static final int FRAGMENT_MOVEMENT_LIST = 2;
    private static final int FRAGMENT_PROJECTIONS = 3;
    private static final int FRAGMENT_CARDS_CONFIG = 4;
    private static final int FRAGMENT_REPORTS_BY_DATE = 7;
    private static final int FRAGMENT_REPORTS_BY_CATEGORY = 8;

    // Drawer entries that are not fragments
    private static final int ACTION_THEME = 100;
    /**
     * Values from 100 keep these apart from the fragment numbers, because selectDrawerItem passes
     * every other value to changeFragment.
     */
    private static final int ACTION_DATABASE = 101;
    private static final int ACTION_CURRENCY_FORMAT = 102;
    private static final int ACTION_CONTACT = 103;
    private static final int ACTION_PRO = 104;

    /**
     * Drawer rows: title and the fragment or action each one opens, in the same order.
     */
    private static final int[] DRAWER_TITLES = {R.string.main_drawer_home, R.string.main_drawer_movements,
            R.string.main_drawer_accounts, R.string.main_drawer_projections, R.string.main_drawer_cards,
            R.string.main_drawer_theme, R.string.main_drawer_database, R.string.main_drawer_currency_format,
            R.string.main_drawer_contact, R.string.main_drawer_pro};
    /**
     * Indexed by the drawer row position, so its order and length must match DRAWER_TITLES (ten
     * each); the second row, movements, opens FRAGMENT_MOVEMENT_LIST (2), not 1.
     */
    private static final int[] DRAWER_ACTIONS = {FRAGMENT_HOME, FRAGMENT_MOVEMENT_LIST, FRAGMENT_ACCOUNTS,
            FRAGMENT_PROJECTIONS, FRAGMENT_CARDS_CONFIG, ACTION_THEME, ACTION_DATABASE,
            ACTION_CURRENCY_FORMAT, ACTION_CONTACT, ACTION_PRO};

    /**
     * The sixteen theme names Theme understands.
     */
    private static final String[] THEMES = {"light_black", "light_blue", "light_green", "light_pink",
            "light_purple", "light_red", "light_white", "light_yellow", "dark_black", "dark_blue",
            "dark_green", "dark_pink", "dark_purple", "dark_red", "dark_white", "dark_yellow"};

    /**
     * Bundle key under which currentFragment survives a recreate.
     */
    private static final String KEY_FRAGMENT = "fragment";

    // Shared with the fragments: assigned in onCreate, before any fragment view is created.
    public static Toolbar toolbar;
    public static ImageButton actionButtonAdd;
    public static ImageButton actionButtonMenu;
    public static ImageButton actionButtonSave;
    /**
     * Replaced by each onCreate, so after a recreate it belongs to the new activity.
     */
    public static IconFactory iconFactory;

    private Function func;
    private SharedPreferences preferences;
    private Theme theme;
    private DrawerLayout drawerLayout;
    private ListView listDrawer;
    private ActionBarDrawerToggle drawerToggle;
    private TextView textTitle;
    /**
     * Which FRAGMENT_* value is on screen; changeFragment stores home for any unknown number, so
     * this never holds one.
     */
    private int currentFragment = FRAGMENT_HOME;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        func = new Function(this);
        preferences = func.getSharedPreferences();
        iconFactory = new IconFactory(this);

        theme = new Theme(this, findViewById(android.R.id.content));
        theme.setLayoutMain(R.id.layoutMain);
        toolbar = theme.setToolbar(R.id.toolbar);
        setSupportActionBar(toolbar);
        textTitle = findViewById(R.id.textTitle);
        // These three are assigned before changeFragment runs at the end of onCreate, which sets
        // their visibility.
        actionButtonAdd = theme.setActionButton(R.id.actionButtonAdd);
        actionButtonMenu = theme.setActionButton(R.id.actionButtonMenu);
        actionButtonSave = theme.setActionButton(R.id.actionButtonSave);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // Drawer
        drawerLayout = findViewById(R.id.drawerLayout);
        // Passing the toolbar makes the toggle draw the drawer icon on it and open the drawer when
        // the icon is tapped.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.main_drawer_open, R.string.main_drawer_close);
        // Tints the drawer icon so it shows on the theme's toolbar.
        drawerToggle.getDrawerArrowDrawable().setColor(theme.getToolbarTextColor());
        // The toggle listens to the drawer so its icon follows the slide.
        drawerLayout.addDrawerListener(drawerToggle);

        listDrawer = theme.setListDrawer(R.id.listDrawer);
        listDrawer.setAdapter(getDrawerAdapter());
        listDrawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The drawer closes first, then the row's screen or action runs.
                drawerLayout.closeDrawer(GravityCompat.START);
                // Maps the row position to a fragment or action through DRAWER_ACTIONS.
                selectDrawerItem(DRAWER_ACTIONS[position]);
            }
        });

        // Only on a fresh start; a recreate, such as after a theme change, skips the defaults and
        // the file upkeep and restores the shown fragment instead.
        if (savedInstanceState == null) {
            setDefaultPreferences();
            // The folders need the storage permission that the database screen asks for.
            FileManager fileManager = new FileManager(this, this);
            if (preferences.getBoolean("permission_to_create_files", false)) fileManager.createFolders();
            // Runs whether or not the storage permission was given.
            fileManager.createAutomaticBackup();
            // The automatic backups pile up in the app folder: only the 8 newest entries stay.
            fileManager.cleanFolderTemp();
            fileManager.cleanFolderBackup();
        } else {
            // Falls back to home if the bundle has no entry.
            currentFragment = savedInstanceState.getInt(KEY_FRAGMENT, FRAGMENT_HOME);
        }

        // Opens on the home screen, or on the screen shown before a recreate().
        changeFragment(currentFragment);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Called after the state is restored so the toggle's icon matches whether the drawer is
        // open.
        drawerToggle.syncState();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written after super, which stores the views' state in the same bundle.
        outState.putInt(KEY_FRAGMENT, currentFragment);
    }

    /**
     * Seeds the preferences that only other screens read, keeping any value already stored.
     */
    private void setDefaultPreferences() {
        // contains() keeps any stored value, even false or 0; the defaults go in one apply.
        SharedPreferences.Editor editor = preferences.edit();
        if (!preferences.contains("tour_add_expense")) editor.putBoolean("tour_add_expense", true);
        if (!preferences.contains("views_period")) editor.putInt("views_period", 3); // month
        if (!preferences.contains("account_selection")) editor.putInt("account_selection", 1); // one account
        if (!preferences.contains("show_ads")) editor.putBoolean("show_ads", true);
        editor.apply();
    }

    /**
     * Resolves the titles once, in DRAWER_TITLES order, so row positions line up with
     * DRAWER_ACTIONS.
     */
    private ArrayAdapter<String> getDrawerAdapter() {
        List<String> items = new ArrayList<>();
        for (int title : DRAWER_TITLES) {
            items.add(func.getstr(title));
        }
        return new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // simple_list_item_1 is a TextView, so the cast holds; recycled rows are recolored
                // too.
                TextView textView = (TextView) super.getView(position, convertView, parent);
                textView.setTextColor(theme.getDrawerTextColor());
                return textView;
            }
        };
    }

    private void selectDrawerItem(int action) {
        switch (action) {
            case ACTION_THEME:
                dialogTheme();
                break;
            case ACTION_DATABASE:
                openActivity(ActivityDatabase.class);
                break;
            case ACTION_CURRENCY_FORMAT:
                openActivity(ActivityCurrencyFormat.class);
                break;
            case ACTION_CONTACT:
                openActivity(ActivityDevelopment.class);
                break;
            case ACTION_PRO:
                openActivity(ActivityAboutPRO.class);
                break;
            // Fragment numbers; changeFragment sends any it does not know to home.
            default:
                changeFragment(action);
                break;
        }
    }

    private void openActivity(Class<?> activityClass) {
        startActivity(new Intent(this, activityClass));
        // Slides in from the left; the screens opened here play right_in and right_out when they
        // close.
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * Lists the sixteen themes; the chosen one is stored and the screen is rebuilt with it.
     */
    private void dialogTheme() {
        String[] names = new String[THEMES.length];
        // Stays 0 if theme.color is not one of THEMES, so the first theme is checked.
        int selected = 0;
        for (int i = 0; i < THEMES.length; i++) {
            // "light_black" is shown as "Light black"
            String name = THEMES[i].replace('_', ' ');
            names[i] = name.substring(0, 1).toUpperCase() + name.substring(1);
            if (THEMES[i].equals(theme.color)) selected = i;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.main_drawer_theme)
                .setSingleChoiceItems(names, selected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The theme is set before recreate, which rebuilds this activity so every
                        // view takes the new colors, while onSaveInstanceState keeps
                        // currentFragment.
                        theme.setNewTheme(THEMES[which]);
                        recreate();
                    }
                })
                .show();
    }

    /**
     * Shows a fragment in the container: FRAGMENT_* values, where 2, 7 and 8 come from the home
     * cards (AdapterCardViews), which store the period to show before calling.
     */
    @Override
    public void changeFragment(int fragment) {
        Fragment newFragment;
        int title;
        // Only the buttons the shown fragment binds are visible.
        actionButtonAdd.setVisibility(View.GONE);
        actionButtonMenu.setVisibility(View.GONE);
        actionButtonSave.setVisibility(View.GONE);

        // Each case picks the fragment and title and shows only the action buttons that fragment
        // binds.
        switch (fragment) {
            case FRAGMENT_ACCOUNTS:
                newFragment = new FragmentAccounts();
                title = R.string.main_drawer_accounts;
                actionButtonAdd.setVisibility(View.VISIBLE);
                actionButtonMenu.setVisibility(View.VISIBLE);
                break;
            case FRAGMENT_MOVEMENT_LIST:
                newFragment = FragmentMovements.newInstance(FragmentMovements.MODE_LIST);
                title = R.string.main_drawer_movements;
                break;
            case FRAGMENT_PROJECTIONS:
                newFragment = new FragmentProjections();
                title = R.string.main_drawer_projections;
                actionButtonSave.setVisibility(View.VISIBLE);
                break;
            case FRAGMENT_CARDS_CONFIG:
                newFragment = new FragmentCardsConfig();
                title = R.string.main_drawer_cards;
                break;
            case FRAGMENT_REPORTS_BY_DATE:
                newFragment = FragmentMovements.newInstance(FragmentMovements.MODE_REPORT_BY_DATE);
                title = R.string.main_title_report_by_date;
                break;
            case FRAGMENT_REPORTS_BY_CATEGORY:
                newFragment = FragmentMovements.newInstance(FragmentMovements.MODE_REPORT_BY_CATEGORY);
                title = R.string.main_title_report_by_category;
                break;
            default:
                // Any unknown number, and 0, ends here and is recorded as home, which is what
                // onBackPressed and the saved state then see.
                fragment = FRAGMENT_HOME;
                newFragment = new FragmentHome();
                title = R.string.main_drawer_home;
                break;
        }

        // Saved by onSaveInstanceState and checked by onBackPressed.
        currentFragment = fragment;
        textTitle.setText(title);
        // replace removes the previous fragment from the container; commitAllowingStateLoss does
        // not throw when called after the state was saved, though such a commit can be lost on
        // restore.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameContainer, newFragment)
                .commitAllowingStateLoss();
    }

    /**
     * Back closes the drawer, then returns to the home screen, then leaves.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (currentFragment != FRAGMENT_HOME) {
            // changeFragment sets currentFragment to home, so the next back press finishes the
            // activity.
            changeFragment(FRAGMENT_HOME);
        } else {
            finish();
        }
    }
}

/*
 * Screen for adding an income, an expense or a transfer, using three tabs bound to a ViewPager of
 * three fragments. Selecting a tab calls setFragment, which moves the pager, stores the index in
 * pager_index and rebinds the toolbar save and categories buttons to the current page. Each
 * fragment registers its OnSaveListener through the matching setter, and the save button calls
 * that listener. show() draws tutorial tap targets on the toolbar buttons for FragmentAddExpense.
 * An ad banner follows the onResume/onPause/onDestroy lifecycle and stays hidden in PRO mode or
 * during the expense tour.
 */
package mic.app.gastosdiarios.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.analytics.SetAnalytics;
import mic.app.gastosdiarios.fragments.FragmentAddExpense;
import mic.app.gastosdiarios.fragments.FragmentAddIncome;
import mic.app.gastosdiarios.fragments.FragmentTransfer;
import mic.app.gastosdiarios.fragments.OnSaveListener;
import mic.app.gastosdiarios.taptargetview.TapTarget;
import mic.app.gastosdiarios.taptargetview.TapTargetView;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

public class ActivityAddRecords extends AppCompatActivity implements FragmentAddExpense.OnToolTipListener {

    private static final String ADS = "BANNER_ADMOB";
    /**
     * Tab and pager positions. They match the order the tabs are added in onCreate and the order
     * AdapterViewPager lists its fragments, and they are the values stored in pager_index.
     */
    public static final int FRAGMENT_ADD_INCOME = 0;
    public static final int FRAGMENT_ADD_EXPENSE = 1;
    public static final int FRAGMENT_TRANSFER = 2;
    /**
     * Values stored under fragment_categories_list before ActivityEditCategories is started: 0 for
     * the income list, 1 for the expense list.
     */
    private static final int CATEGORIES_FOR_INCOME = 0;
    private static final int CATEGORIES_FOR_EXPENSE = 1;
    /**
     * SRC_ATOP tints icons when they are first created; SRC_IN re-tints tab icons when the
     * selection changes.
     */
    private static final PorterDuff.Mode MODE_IN = PorterDuff.Mode.SRC_IN;
    private static final PorterDuff.Mode MODE_ATOP = PorterDuff.Mode.SRC_ATOP;
    /**
     * Filled in by the fragments through the setters below. The save button bound in setFragment
     * calls the one for the current tab, so that listener must be set before its tab's save button
     * is tapped.
     */
    public OnSaveListener saveIncome;
    public OnSaveListener saveExpense;
    public OnSaveListener saveTransfer;
    /**
     * Lets startBanner create and add the AdView only once per activity instance, even though
     * onResume calls it every time.
     */
    private boolean isBannerAdded = false;

    private Function func;
    private Theme theme;
    private SharedPreferences preferences;
    private TextView textTitle;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private AdView adBanner;
    private LinearLayout layoutBanner;

    private ImageButton actionButtonGoBack, actionButtonSave, actionButtonAddCategories;

    public void setSaveIncome(OnSaveListener saveIncome) {
        this.saveIncome = saveIncome;
    }

    public void setSaveExpense(OnSaveListener saveExpense) {
        this.saveExpense = saveExpense;
    }

    public void setSaveTransfer(OnSaveListener saveTransfer) {
        this.saveTransfer = saveTransfer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_records);

        // Obtiene las preferencias
        func = new Function(this);
        preferences = func.getSharedPreferences();

        // Theme is built on the content view, so it needs setContentView to have run first.
        theme = new Theme(this, findViewById(android.R.id.content));
        Toolbar toolbar = theme.setToolbar(R.id.toolbar);
        setSupportActionBar(toolbar);

        textTitle = findViewById(R.id.textTitle);

        // The title is shown through textTitle in the custom toolbar, so the built-in title and
        // the home/up controls are turned off.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
        }

        theme.setLayoutMain(R.id.layoutMain);

        actionButtonGoBack = theme.setActionButton(R.id.actionButtonGoBack);
        actionButtonSave = theme.setActionButton(R.id.actionButtonSave);
        actionButtonAddCategories = theme.setActionButton(R.id.actionButtonAddCategories);

        // Establecer función para el botón "Atrás".
        actionButtonGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed(v);
            }
        });

        // Establecer contenedor para el banner
        layoutBanner = findViewById(R.id.layoutBanner);
        // The banner container starts hidden. showBanner makes it visible only after an ad has
        // loaded and show_ads allows it.
        layoutBanner.setBackgroundResource(theme.getBackgroundResource());
        layoutBanner.setVisibility(View.GONE);

        // Establecer TabLayout
        tabLayout = theme.setTabLayout(R.id.tabLayout);
        // The order here must match FRAGMENT_ADD_INCOME, FRAGMENT_ADD_EXPENSE and
        // FRAGMENT_TRANSFER and the adapter's fragment list. Each icon starts tinted in the
        // unselected text color.
        tabLayout.addTab(getDrawableIcon(R.drawable.drawer_add_income));
        tabLayout.addTab(getDrawableIcon(R.drawable.drawer_add_expense));
        tabLayout.addTab(getDrawableIcon(R.drawable.drawer_transfer));
        // Establecer ViewPager
        viewPager = findViewById(R.id.viewPager);
        viewPager.setBackgroundResource(theme.getBackgroundResource());
        // Swiping the pager selects the matching tab through TabLayoutOnPageChangeListener, which
        // fires onTabSelected and then setFragment. Tapping a tab goes the other way, through
        // setFragment's setCurrentItem.
        viewPager.setAdapter(new AdapterViewPager(getSupportFragmentManager()));
        // Agregar ViewPager listener
        viewPager.addOnPageChangeListener(
                new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Agregar Tab listener
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tints the icon with the accent color and rebinds the toolbar buttons for the
                // newly selected page.
                setTab(tab, true);
                setFragment(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Returns the icon to the plain text color.
                setTab(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Abre el último fragmento usado (por defecto, gastos)
        preferences = func.getSharedPreferences();
        // Restores the last page used. With no stored value it opens expenses (index 1). The
        // assert only records that the stored index is expected to be 0–2.
        int index = preferences.getInt("pager_index", FRAGMENT_ADD_EXPENSE);
        TabLayout.Tab tab = tabLayout.getTabAt(index);
        assert tab != null;
        // The first tab added is already selected before the listener exists. Selecting it again
        // counts as a reselect and would not call onTabSelected, so setTab and setFragment are
        // called directly. For indices 1 and 2 they end up running twice, with the same result.
        tab.select();
        setTab(tab, true);
        setFragment(tab.getPosition());
    }

    /**
     * Tabs without an icon are skipped. Otherwise the tab gets the accent color when selected and
     * the text color when not.
     */
    private void setTab(TabLayout.Tab tab, boolean select) {
        Drawable drawable = tab.getIcon();
        if (drawable != null) {
            drawable.setColorFilter(select ? theme.getAccentColor() : theme.getTextColor(), MODE_IN);
        }
    }

    /**
     * Each call replaces the click listeners instead of adding to them, so only the current tab's
     * save action stays bound. For example, index 2 binds saveTransfer and hides the categories
     * button. An index outside 0–2 moves the pager and stores the index, but leaves the buttons
     * unchanged.
     */
    private void setFragment(int index) {
        viewPager.setCurrentItem(index);

        // Saved on every change so the next onCreate reopens this page.
        preferences.edit().putInt("pager_index", index).apply();

        switch (index) {
            case FRAGMENT_ADD_INCOME:
                textTitle.setText(R.string.title_add_income);
                actionButtonSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveIncome.save();
                    }
                });

                // A freshly tinted drawable is loaded each time the income page is shown.
                actionButtonAddCategories.setImageDrawable(getNewDrawable(R.drawable.action_category_income));
                actionButtonAddCategories.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // "+" makes editCategories open the income category list.
                        editCategories("+");
                    }
                });
                actionButtonAddCategories.setVisibility(View.VISIBLE);
                break;
            case FRAGMENT_ADD_EXPENSE:
                textTitle.setText(R.string.title_add_expense);
                actionButtonSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveExpense.save();
                    }
                });

                actionButtonAddCategories.setImageDrawable(getNewDrawable(R.drawable.action_category_expense));
                actionButtonAddCategories.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // "-" makes editCategories open the expense category list.
                        editCategories("-");
                    }
                });
                actionButtonAddCategories.setVisibility(View.VISIBLE);
                break;
            case FRAGMENT_TRANSFER:
                textTitle.setText(R.string.title_transfer);
                actionButtonSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveTransfer.save();
                    }
                });
                // Transfers have no categories, so the button is hidden; switching back to another
                // tab shows it again.
                actionButtonAddCategories.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Any sign other than "+" is treated as expense. The list index and hide_tab_layout=true are
     * both written before ActivityEditCategories starts, and the screen opens with a left-slide
     * transition.
     */
    private void editCategories(String sign) {
        int categoriesList;

        if (sign.equals("+")) {
            categoriesList = CATEGORIES_FOR_INCOME;
        } else {
            categoriesList = CATEGORIES_FOR_EXPENSE;
        }

        preferences.edit().putBoolean("hide_tab_layout", true).apply();
        preferences.edit().putInt("fragment_categories_list", categoriesList).apply();
        Intent intent = new Intent(this, ActivityEditCategories.class);
        startActivity(intent);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    // Aplicar color al icono
    private Drawable getNewDrawable(int id) {
        Drawable drawable = ContextCompat.getDrawable(this, id);
        assert drawable != null;
        drawable.setColorFilter(new PorterDuffColorFilter(
                theme.getToolbarTextColor(), MODE_ATOP));
        return drawable;
    }

    // Aplicar color al icono
    private TabLayout.Tab getDrawableIcon(int id) {
        Drawable drawable = ContextCompat.getDrawable(this, id);
        assert drawable != null;
        drawable.setColorFilter(new PorterDuffColorFilter(theme.getTextColor(), MODE_ATOP));
        return tabLayout.newTab().setIcon(drawable);
    }

    /**
     * Also bound to the toolbar go-back button. The view argument is not read.
     */
    public void onBackPressed(View v) {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sends the back key through onBackPressed(View) so the exit animation is applied. The
        // method returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed(getWindow().getDecorView().findViewById(android.R.id.content));
        }
        return false;
    }

    @Override
    public void show(TapTargetView.Listener listener, int step) {
        ImageButton actionButton = actionButtonGoBack;
        int cancel = -1;
        String title = "";
        String desc = "";

        switch (step) {
            case FragmentAddExpense.TOOLTIP_SAVE:
                cancel = 0;
                actionButton = actionButtonSave;
                title = func.getstr(R.string.tutor_add_expenses_title_04);
                desc = func.getstr(R.string.tutor_add_expenses_text_04);
                break;
            case FragmentAddExpense.TOOLTIP_EXIT:
                cancel = 0;
                title = func.getstr(R.string.tutor_add_expenses_title_05);
                desc = func.getstr(R.string.tutor_add_expenses_text_05);
                break;
            case FragmentAddExpense.TOOLTIP_REMEMBER:
                cancel = 1;
                title = func.getstr(R.string.tutor_add_expenses_title_06);
                desc = func.getstr(R.string.tutor_add_expenses_text_06);
                break;
        }

        // The listener passed in by the fragment goes straight to TapTargetView. The circle colors
        // are resource ids, and the target icon is not tinted.
        TapTargetView.showFor(this, TapTarget.forView(actionButton,
                title, desc)
                .outerCircleColor(R.color.blue_900)
                .targetCircleColor(R.color.colorAccent)
                .cancelable(cancel == 1)
                .drawShadow(true)
                .tintTarget(false), listener);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adBanner != null) {
            adBanner.resume();
        }
        new SetAnalytics(this, this, getClass().getSimpleName());
        startBanner();
    }

    @Override
    public void onPause() {
        // The banner is paused before super.onPause.
        if (adBanner != null) {
            adBanner.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The banner is destroyed before super.onDestroy releases the activity.
        if (adBanner != null) {
            adBanner.destroy();
        }
        super.onDestroy();
    }

    // Muestra el banner salvo en la versión PRO o durante el tour
    private void startBanner() {
        // tour_add_expense defaults to false. While it is true, the banner stays hidden and no ad
        // is created.
        Boolean showTour = preferences.getBoolean("tour_add_expense", false);

        // In PRO or tour mode an AdView that was already added is only hidden; it stays in the
        // container.
        if (func.isPRO() || showTour) {
            layoutBanner.setVisibility(View.GONE);
        } else {
            // Later calls return here without loading another ad, and keep the banner that was
            // added, so onPause/onResume/onDestroy reach the banner on screen.
            if (isBannerAdded) {
                return;
            }

            // The same string resource is used to initialize MobileAds and as the ad unit id.
            String key = func.getstr(R.string.admob_banner_id_02);

            MobileAds.initialize(getApplicationContext(), key);

            adBanner = new AdView(this);
            adBanner.setAdSize(AdSize.SMART_BANNER);
            adBanner.setAdUnitId(key);

            // Added to the container before the ad loads. The container stays GONE until
            // onAdLoaded shows it.
            layoutBanner.addView(adBanner);
            isBannerAdded = true;

            AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
            adBanner.loadAd(adRequest);

            // onAdLoaded shows the banner unless show_ads is false, which is the only check
            // against that preference. A failed load hides the banner. The other events do
            // nothing.
            adBanner.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.i(ADS, "Banner loaded");
                    if (preferences.getBoolean("show_ads", true)) {
                        showBanner(true);
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.i(ADS, "Banner failed to load: " + errorCode);
                    showBanner(false);
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdClosed() {
                }
            });
        }
    }

    /**
     * true makes the banner container visible; false removes it from the layout with GONE.
     */
    private void showBanner(boolean b) {
        layoutBanner.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    /**
     * AdapterViewPager
     * Contiene los fragmentos, conecta con el ViewPager.
     */
    class AdapterViewPager extends FragmentPagerAdapter {

        /**
         * The three fragments are created once, with the adapter, and getItem returns these same
         * instances. Position 0 is income, 1 is expense and 2 is transfer, matching the tab
         * constants.
         */
        private ArrayList<Fragment> listFragments = new ArrayList<>();

        private AdapterViewPager(FragmentManager manager) {
            super(manager);
            listFragments.add(new FragmentAddIncome());
            listFragments.add(new FragmentAddExpense());
            listFragments.add(new FragmentTransfer());
        }

        @Override
        public Fragment getItem(int position) {
            return listFragments.get(position);
        }

        @Override
        public int getCount() {
            return listFragments.size();
        }
    }
}

/*
 * Robolectric tests that drive the settings screens through their real views and check the results
 * in the app's SQLite tables, shared preferences and home screen cards. Each test builds its
 * activity with setup(), clicks views or drawer rows, and then drains the main looper so that
 * posted work runs before the assertions. cards() lays card lists out 1080 by 40000 pixels so
 * every card is bound. holder() then finds a card by its view type, which the tests use as the
 * card id. Context, Database, Function and preferences are created fresh before each test, and
 * tearDown resets the billing answer to unpaid.
 */
package mic.app.gastosdiarios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import mic.app.gastosdiarios.activities.ActivityAboutPRO;
import mic.app.gastosdiarios.activities.ActivityCurrencyFormat;
import mic.app.gastosdiarios.activities.ActivityDevelopment;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.fragments.FragmentCardsConfig;
import mic.app.gastosdiarios.fragments.FragmentHome;
import mic.app.gastosdiarios.holders.HolderBalance;
import mic.app.gastosdiarios.holders.HolderChartPie;
import mic.app.gastosdiarios.holders.HolderLastTenRecords;
import mic.app.gastosdiarios.holders.HolderSummaryByCategory;
import mic.app.gastosdiarios.models.ModelCurrency;
import mic.app.gastosdiarios.utils.Function;

/** Issue 9: currency format, contact, PRO, cards configuration and colour theme (J42-J45, J29). */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    // ActivityMain drawer rows
    private static final int DRAWER_HOME = 0;
    /**
     * Positions in ActivityMain's listDrawer that are passed to clickRow. They must match the
     * drawer's row order.
     */
    private static final int DRAWER_CARDS = 4;
    private static final int DRAWER_THEME = 5;

    private Context context;
    private Database database;
    private Function func;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        database = new Database(context);
        func = new Function(context);
        // The colour theme test reads color_app from this store after picking a theme.
        prefs = func.getSharedPreferences();
    }

    @After
    public void tearDown() throws Exception {
        // The paid flag is a static field, so it is reset to unpaid after every test.
        TestSupport.setPro(false);
    }

    // ---------------------------------------------------------------- jobs

    /** J42: the chosen app currency without symbol is what the home cards show; the add button adds currencies. */
    @Test
    public void currencyFormatIsUsedByTheHomeCards() {
        String cash = context.getString(R.string.cash); // a USD account (the currency when it was made)
        // One expense of 12.5 in the cash account. The balance card later shows it as 12.50 with
        // no symbol, and the last-ten-records card shows it as $ 12.50.
        database.writeMovement(0, cash, "Food", "12.5", "-", "", func.getDate(), "10:00:00", "", true, false);

        ActivityCurrencyFormat activity = Robolectric.buildActivity(ActivityCurrencyFormat.class).setup().get();
        idle();
        ListView list = (ListView) activity.findViewById(R.id.listCurrencies);
        TextView example = (TextView) activity.findViewById(R.id.textExample);
        // EUR is found by ISO code rather than by a fixed row, so the test does not depend on list
        // order. If EUR is absent, positionOf returns -1 and clickRow fails.
        clickRow(list, positionOf(list, "EUR"));
        assertEquals("€ 1,234.56", example.getText().toString());
        activity.findViewById(R.id.switchShowSymbol).performClick(); // hide the symbol
        assertEquals("1,234.56", example.getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.textCurrency)).getText().toString().endsWith("EUR"));

        // Counting table rows before and after the add button proves that at least one currency
        // was inserted. The adapter must then hold exactly as many rows as the table.
        long before = DatabaseUtils.queryNumEntries(database.getSQLiteDatabase(), "table_currencies");
        // The add button is reached through a static field of the activity, not by view id.
        ActivityCurrencyFormat.actionButtonAdd.performClick();
        long after = DatabaseUtils.queryNumEntries(database.getSQLiteDatabase(), "table_currencies");
        assertTrue(after > before);
        assertTrue(positionOf(list, "ZAR") >= 0);
        assertEquals(after, list.getAdapter().getCount());

        // A fresh ActivityMain picks up the currency format chosen above. View type 1 is the
        // balance card and view type 3 is the last-ten-records card.
        RecyclerView home = cards(Robolectric.buildActivity(ActivityMain.class).setup().get());
        HolderBalance balance = (HolderBalance) holder(home, 1);
        // With the symbol hidden the expense reads 12.50, while textCurrencyUsed names the chosen
        // currency, ending in EUR.
        assertEquals("12.50", balance.textExpense.getText().toString());
        assertEquals(View.VISIBLE, balance.textCurrencyUsed.getVisibility());
        assertTrue(balance.textCurrencyUsed.getText().toString().endsWith("EUR"));
        // a row of another currency keeps its symbol
        HolderLastTenRecords last = (HolderLastTenRecords) holder(home, 3);
        assertEquals("$ 12.50", last.listAmounts.get(0).getText().toString());
    }

    /** J43: send opens the mail app addressed to the developer with the typed message. */
    @Test
    public void contactSendsMailIntent() {
        ActivityDevelopment activity = Robolectric.buildActivity(ActivityDevelopment.class).setup().get();
        idle();
        ((TextView) activity.findViewById(R.id.editMessage)).setText("Hello there");
        activity.findViewById(R.id.buttonSend).performClick();

        // getNextStartedActivity returns the intent that the send click started, or null if none
        // was started, which the next assertion catches.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        // The data URI is exactly mailto: followed by the developer_mail string, so it carries no
        // query part. The message travels only in EXTRA_TEXT.
        assertEquals("mailto:" + context.getString(R.string.developer_mail), intent.getDataString());
        assertEquals("Hello there", intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** J44: buying asks billing, which answers unpaid; the screen says so and PRO stays locked. */
    @Test
    public void proPurchaseNotCompletedWhenBillingAnswersUnpaid() {
        ActivityAboutPRO activity = Robolectric.buildActivity(ActivityAboutPRO.class).setup().get();
        idle();
        TextView status = (TextView) activity.findViewById(R.id.textStatus);
        View buy = activity.findViewById(R.id.buttonBuy);
        assertEquals(context.getString(R.string.pro_status_free), status.getText().toString());

        // The purchase answers unpaid, so the status switches to the not-completed text, the buy
        // button stays visible and isPRO stays false.
        buy.performClick();
        assertEquals(context.getString(R.string.pro_purchase_not_completed), status.getText().toString());
        assertEquals(View.VISIBLE, buy.getVisibility());
        assertFalse(func.isPRO());
    }

    /** J29: the cards configuration switch hides a card: table_cardviews.show and the home screen. */
    @Test
    public void cardsConfigurationHidesCardOnHome() {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Drawer row 4 opens the cards configuration fragment. cards() then idles so the fragment
        // is attached before its list is laid out.
        drawer(activity, DRAWER_CARDS);
        RecyclerView config = cards(activity);
        assertTrue(current(activity) instanceof FragmentCardsConfig);
        HolderBalance balance = (HolderBalance) holder(config, 1);
        assertTrue(balance.switchTitle.isChecked());
        // Turning off the balance card's switch writes show = 0 for id_card 1 at once, before the
        // screen is left.
        balance.switchTitle.performClick();
        assertEquals("0", showFlag(1));

        drawer(activity, DRAWER_HOME);
        RecyclerView home = cards(activity);
        assertTrue(current(activity) instanceof FragmentHome);
        // Only bound children are checked, but the tall layout in cards() binds every item. So if
        // no child has view type 1, the balance card is gone.
        for (int i = 0; i < home.getChildCount(); i++) {
            assertTrue(home.getChildViewHolder(home.getChildAt(i)).getItemViewType() != 1);
        }
        assertEquals(9, home.getAdapter().getItemCount()); // 8 cards + spacer
    }

    /** J45: the theme entry lists sixteen themes; the chosen one is stored and restyles the screen. */
    @Test
    public void colourThemeChoiceRestylesTheScreen() {
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        // Before any choice the toolbar has the grey_900 colour.
        assertEquals(color(R.color.grey_900), toolbarColor(controller.get()));
        drawer(controller.get(), DRAWER_THEME);

        // The theme row opens an AlertDialog rather than a fragment, and getLatestDialog picks it
        // up.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView names = dialog.getListView();
        assertEquals(16, names.getAdapter().getCount());
        // Dark blue is looked up by its label. If it is missing, darkBlue stays -1 and clickRow's
        // position check fails.
        int darkBlue = -1;
        for (int i = 0; i < 16; i++) {
            if ("Dark blue".equals(names.getAdapter().getItem(i).toString())) darkBlue = i;
        }
        clickRow(names, darkBlue);
        idle();

        assertEquals("dark_blue", prefs.getString("color_app", ""));
        // The activity is read from the controller again after idling, and its toolbar must now
        // have the blue_900 colour.
        ActivityMain restyled = controller.get();
        assertEquals(color(R.color.blue_900), toolbarColor(restyled));
    }

    // ---------------------------------------------------------------- rules

    /** S-16, S-15: one ring chart per bind, the pie folds eleven categories into ten slices, each card has its own title. */
    @Test
    public void cardsConfigurationTitlesAndCharts() {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        drawer(activity, DRAWER_CARDS);
        RecyclerView config = cards(activity);
        // View type 4 is the summary-by-category card. Its frame must hold exactly one child, so a
        // bind did not stack a second chart.
        HolderSummaryByCategory summary = (HolderSummaryByCategory) holder(config, 4);
        assertEquals(1, summary.frameLayout.getChildCount());
        HolderChartPie pie = (HolderChartPie) holder(config, 5);
        // Eleven categories give ten x labels. Index 9, the last one, is "..." and stands for the
        // categories folded together.
        assertEquals(10, pie.chartView.getData().getXVals().size()); // 11 sample categories
        assertEquals("...", pie.chartView.getData().getXVals().get(9));

        // Each switch title is compared with its own card's string, so holders do not share one
        // title.
        assertEquals(context.getString(R.string.card_balance_monthly),
                ((HolderBalance) holder(config, 1)).switchTitle.getText().toString());
        assertEquals(context.getString(R.string.card_chart_pie_monthly), pie.switchTitle.getText().toString());
        assertEquals(context.getString(R.string.card_summary_by_category_monthly),
                summary.switchTitle.getText().toString());
    }

    /** J29: a hidden card stays hidden when scrolling rebinds its switch (the list must not write back the old value). */
    @Test
    public void hiddenCardStaysHiddenAfterScrolling() {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        drawer(activity, DRAWER_CARDS);
        idle();
        // Unlike cards(), this list keeps its normal layout, so only the cards that fit the screen
        // are bound and scrolling really recycles and rebinds holders.
        RecyclerView config = (RecyclerView) current(activity).getView().findViewById(R.id.recyclerView);
        HolderBalance balance = (HolderBalance) holder(config, 1); // on the screen as laid out
        balance.switchTitle.performClick();
        assertEquals("0", showFlag(1));

        // Scrolling down to position 8 and back up to 0 moves the balance card off screen and
        // back. Its switch is therefore bound again.
        for (int position = 1; position <= 8; position++) { // down to the last card and back up
            config.scrollToPosition(position);
            idle();
        }
        for (int position = 7; position >= 0; position--) {
            config.scrollToPosition(position);
            idle();
        }
        // The rebound switch must be unchecked and the table must still hold 0, so the rebind did
        // not write the old checked value back.
        assertFalse(((HolderBalance) holder(config, 1)).switchTitle.isChecked());
        assertEquals("0", showFlag(1));
    }

    // ---------------------------------------------------------------- helpers

    private static void idle() {
        // Runs every task queued on the main looper, so clicks, fragment transactions and posted
        // UI work finish before assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickRow(ListView list, int position) {
        // A negative position means the caller's lookup found nothing, and the test fails here.
        assertTrue(position >= 0);
        // performItemClick needs a row view, so one is built from the adapter with no recycled
        // view. The id passed is the position itself.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /**
     * Linear scan that compares ISO codes. Every adapter item is cast to ModelCurrency, and the
     * result is -1 when no row matches.
     */
    private static int positionOf(ListView list, String isoCode) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((ModelCurrency) adapter.getItem(i)).getIsoCode().equals(isoCode)) return i;
        }
        return -1;
    }

    private static void drawer(ActivityMain activity, int row) {
        clickRow((ListView) activity.findViewById(R.id.listDrawer), row);
    }

    private static Fragment current(AppCompatActivity activity) {
        // Returns the fragment shown in frameContainer, or null when none is attached.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frameContainer);
    }

    /** The card list of the shown fragment, laid out tall enough for every card to be bound. */
    private static RecyclerView cards(AppCompatActivity activity) {
        // Idling first lets a fragment transaction started by a drawer click commit before the
        // fragment is looked up.
        idle();
        RecyclerView rv = (RecyclerView) current(activity).getView().findViewById(R.id.recyclerView);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 40000);
        return rv;
    }

    /**
     * Returns the first bound child whose view type equals card. It throws if that card is hidden
     * or was not bound by the current layout.
     */
    private static RecyclerView.ViewHolder holder(RecyclerView rv, int card) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = rv.getChildViewHolder(rv.getChildAt(i));
            if (holder.getItemViewType() == card) return holder;
        }
        throw new AssertionError("card " + card + " is not shown");
    }

    /**
     * Reads the show column of one card as a string. stringForQuery throws SQLiteDoneException
     * when no row has that id_card.
     */
    private String showFlag(int idCard) {
        return DatabaseUtils.stringForQuery(database.getSQLiteDatabase(),
                "SELECT show FROM table_cardviews WHERE id_card=" + idCard, null);
    }

    /**
     * Resolves a colour resource to an ARGB int so it can be compared with the toolbar's colour.
     */
    private int color(int resource) {
        return ContextCompat.getColor(context, resource);
    }

    private static int toolbarColor(Activity activity) {
        // The cast requires the toolbar's background to be a ColorDrawable. Any other drawable
        // throws ClassCastException.
        return ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor();
    }
}

/*
 * Robolectric tests of ActivityMain's home screen: FragmentHome's RecyclerView of cards, found by
 * view type 0 to 8 plus spacer type 99, checked against movements seeded into the database. Swipes
 * and drags go through the ItemTouchHelper callback, read by reflection. The period being viewed
 * lives in SharedPreferences keys named views_*, which swipes change and viewPeriod sets directly.
 * show lays the list out tall enough that every card is bound before holder looks it up. The chart
 * test draws ChartView and FlowView into bitmaps under native graphics and samples pixels.
 */
package mic.app.gastosdiarios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import mic.app.gastosdiarios.activities.ActivityAddRecords;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.graphics.ChartView;
import mic.app.gastosdiarios.graphics.FlowView;
import mic.app.gastosdiarios.fragments.FragmentHome;
import mic.app.gastosdiarios.fragments.FragmentMovements;
import mic.app.gastosdiarios.holders.HolderBalance;
import mic.app.gastosdiarios.holders.HolderBalanceRemainings;
import mic.app.gastosdiarios.holders.HolderButtonsAdd01;
import mic.app.gastosdiarios.holders.HolderButtonsAdd02;
import mic.app.gastosdiarios.holders.HolderButtonsAdd03;
import mic.app.gastosdiarios.holders.HolderChartPie;
import mic.app.gastosdiarios.holders.HolderFlowRecentDays;
import mic.app.gastosdiarios.holders.HolderLastTenRecords;
import mic.app.gastosdiarios.holders.HolderSummaryByCategory;
import mic.app.gastosdiarios.models.ModelFlow;
import mic.app.gastosdiarios.models.ModelReportCategory;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Function;

/** Issue 2: ActivityMain opens on the home cards (J25-J28) and the mended card slips (S-11..S-14). */
@RunWith(RobolectricTestRunner.class)
public class HomeCardsTest {

    private static final int START = ItemTouchHelper.START; // 16: right to left, next period
    private static final int END = ItemTouchHelper.END;     // 32: left to right, previous period

    /**
     * The application context; Database, Function and Currency are all built from it, like the
     * screens under test.
     */
    private Context context;
    private Database database;
    private Function func;
    private SharedPreferences prefs;
    private String cash;
    /**
     * Set by startHome or directly by a test; the helpers reach the activity and its fragments
     * through it, so it must be set before they run.
     */
    private ActivityController<ActivityMain> controller;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        database = new Database(context);
        func = new Function(context);
        prefs = func.getSharedPreferences();
        // The account name used for every seeded movement.
        cash = context.getString(R.string.cash);
    }

    // ---------------------------------------------------------------- jobs

    /** J25: every card of the current month shows the sums of table_movements. */
    @Test
    public void homeCardsShowSumsOfCurrentPeriod() {
        // Six movements over three periods, so each card must pick out the current month: income
        // 100, expense 30 + 20 = 50, balance 50.
        addRecords();
        RecyclerView rv = startHome();

        HolderBalance balance = (HolderBalance) holder(rv, 1);
        assertEquals(money(100), balance.textIncome.getText().toString());
        assertEquals(money(50), balance.textExpense.getText().toString());
        assertEquals(money(50), balance.textBalance.getText().toString());

        // carried over: last year +1000 -200, last month -70
        HolderBalanceRemainings remaining = (HolderBalanceRemainings) holder(rv, 2);
        // 730 = 1000 - 200 - 70 carried over from earlier periods; 780 adds this month's balance
        // of 50.
        assertEquals(money(730), remaining.textRemaining.getText().toString());
        assertEquals(money(780), remaining.textBalance.getText().toString());

        HolderLastTenRecords last = (HolderLastTenRecords) holder(rv, 3);
        // Transport is written at 11:00, the latest of today's times, so it heads the list; rows 0
        // to 5 are shown and row 6 hidden, one row for each of the six seeded movements.
        assertEquals("Transport", last.listCategories.get(0).getText().toString());
        assertEquals(View.VISIBLE, last.listLayouts.get(5).getVisibility());
        assertEquals(View.GONE, last.listLayouts.get(6).getVisibility());

        HolderSummaryByCategory summary = (HolderSummaryByCategory) holder(rv, 4);
        // Only this month's expense categories appear, largest first: Food 30, then Transport 20,
        // with the third row hidden and Salary absent.
        assertEquals("Food", summary.listDescriptions.get(0).getText().toString());
        assertEquals(money(30), summary.listAmounts.get(0).getText().toString());
        assertEquals("Transport", summary.listDescriptions.get(1).getText().toString());
        assertEquals(View.GONE, summary.listLayouts.get(2).getVisibility());

        HolderChartPie pie = (HolderChartPie) holder(rv, 5);
        // The pie has one slice per expense category, here two.
        assertEquals(2, pie.chartView.getData().getXVals().size());

        HolderFlowRecentDays flow = (HolderFlowRecentDays) holder(rv, 0);
        assertEquals(View.GONE, flow.textMessage.getVisibility()); // real values, no sample message
        assertEquals(1, flow.frameLayout.getChildCount());
    }

    /** J25 swipe: END goes to the previous month, START back; the charts are not stacked on rebind (S-13). */
    @Test
    public void swipeMovesEveryCardToAnotherPeriod() throws Exception {
        addRecords();
        RecyclerView rv = startHome();
        HolderFlowRecentDays flow = (HolderFlowRecentDays) holder(rv, 0);
        HolderSummaryByCategory summary = (HolderSummaryByCategory) holder(rv, 4);
        Calendar previous = Calendar.getInstance();
        previous.add(Calendar.MONTH, -1);

        // Calling onSwiped directly stands in for a real swipe; show then lays the list out again
        // so the rebound values can be read.
        touchCallback(rv).onSwiped(holder(rv, 1), END);
        show(rv);
        HolderBalance balance = (HolderBalance) holder(rv, 1);
        // The previous month holds only the Home expense of 70 and no income.
        assertEquals(money(70), balance.textExpense.getText().toString());
        assertEquals(money(0), balance.textIncome.getText().toString());
        // views_month_number is 1-based, hence the + 1 on Calendar's 0-based month.
        assertEquals(previous.get(Calendar.MONTH) + 1, prefs.getInt("views_month_number", 0));
        assertTrue(balance.textSubTitle.getText().toString().endsWith(", " + previous.get(Calendar.YEAR)));

        touchCallback(rv).onSwiped(holder(rv, 1), START);
        show(rv);
        balance = (HolderBalance) holder(rv, 1);
        assertEquals(money(50), balance.textExpense.getText().toString());

        // S-13: the same holders were bound three times and hold one chart each
        assertSame(flow, holder(rv, 0));
        assertSame(summary, holder(rv, 4));
        assertEquals(1, flow.frameLayout.getChildCount());
        assertEquals(1, summary.frameLayout.getChildCount());
    }

    /** J26: a drag stores the new order in table_cardviews and a new home screen shows it. */
    @Test
    public void dragKeepsNewCardOrder() throws Exception {
        // No movements are seeded here; only the card order is checked.
        RecyclerView rv = startHome();
        ItemTouchHelper.Callback callback = touchCallback(rv);
        // Dropping card 0 on card 1 swaps their stored numbers in table_cardviews.
        assertTrue(callback.onMove(rv, holder(rv, 0), holder(rv, 1)));
        assertEquals(0, cardNumber(1));
        assertEquals(1, cardNumber(0));

        // the spacer is neither moved onto nor dragged/swiped
        RecyclerView.ViewHolder spacer = holder(rv, 99);
        // Card 8 cannot be dropped on the spacer and keeps number 8; a movement flag of 0 means
        // the spacer can be neither dragged nor swiped.
        assertFalse(callback.onMove(rv, holder(rv, 8), spacer));
        assertEquals(0, callback.getMovementFlags(rv, spacer));
        assertEquals(8, cardNumber(8));

        controller.get().changeFragment(0); // home again, as the drawer does
        rv = show(homeRecycler());
        // After rebuilding, the list is in the stored order, with card 1 first.
        assertEquals(1, rv.getChildViewHolder(rv.getChildAt(0)).getItemViewType());
        assertEquals(0, rv.getChildViewHolder(rv.getChildAt(1)).getItemViewType());
    }

    /** J28: the quick-add cards open ActivityAddRecords on the income, expense or transfer tab. */
    @Test
    public void quickAddButtonsOpenAddRecordsOnTheirTab() {
        RecyclerView rv = startHome();
        // pager_index picks the tab of ActivityAddRecords: 0 income, 1 expense, 2 transfer;
        // several cards offer the same three choices.
        assertQuickAdd(((HolderButtonsAdd01) holder(rv, 6)).buttonAddIncome, 0);
        assertQuickAdd(((HolderButtonsAdd01) holder(rv, 6)).buttonAddExpense, 1);
        assertQuickAdd(((HolderButtonsAdd02) holder(rv, 7)).textTransfer, 2);
        assertQuickAdd(((HolderButtonsAdd02) holder(rv, 7)).textAddIncome, 0);
        assertQuickAdd(((HolderButtonsAdd03) holder(rv, 8)).imageAddExpense, 1);
        assertQuickAdd(((HolderButtonsAdd03) holder(rv, 8)).imageTransfer, 2);
    }

    /** J27 + S-14: the cards open the movement list and the reports on the viewed (swiped-to) month, not today's. */
    @Test
    public void cardsOpenListAndReportsOnTheViewedPeriod() throws Exception {
        addRecords();
        // The activity is built without show; openFromCardAfterSwipeBack lays out the list itself.
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        Calendar previous = Calendar.getInstance();
        previous.add(Calendar.MONTH, -1);
        int month = previous.get(Calendar.MONTH) + 1;
        int year = previous.get(Calendar.YEAR);
        // The first day of the viewed month, e.g. March 2024 gives "01/03/2024"; doubleDigit pads
        // one-digit months.
        String first = "01/" + func.doubleDigit(month) + "/" + year;

        // Card 1 (balance) fills the report_date keys and card 4 (summary) fills the
        // report_category keys, whose period codes differ (5 and 4), while card 3 (last ten) sets
        // only the list month and year.
        openFromCardAfterSwipeBack(1);
        assertEquals(first, prefs.getString("report_date_date", ""));
        assertEquals(5, prefs.getInt("report_date_period", -1)); // month
        assertEquals(month, prefs.getInt("report_date_month_number", 0));
        assertEquals(year, prefs.getInt("report_date_year_number", 0));

        openFromCardAfterSwipeBack(3);
        assertEquals(month, prefs.getInt("list_month_number", 0));
        assertEquals(year, prefs.getInt("list_year_number", 0));

        openFromCardAfterSwipeBack(4);
        assertEquals(first, prefs.getString("report_category_date", ""));
        assertEquals(4, prefs.getInt("report_category_period", -1)); // month
        assertEquals(month, prefs.getInt("report_category_month_number", 0));
    }

    // ---------------------------------------------------------------- rules

    /** S-11: a week step back from week 1 lands on the last week of the year moved into (2012 has 54). */
    @Test
    public void weekStepBackUsesWeeksOfTheYearMovedInto() throws Exception {
        // One movement in each of 2012 and 2013 so swipes can cross between the two years;
        // views_period 1 selects weeks.
        database.writeMovement(0, cash, "Food", "5", "-", "", "10/05/2012", "10:00:00", "", true, false);
        database.writeMovement(0, cash, "Food", "5", "-", "", "10/05/2013", "10:00:00", "", true, false);
        prefs.edit().putInt("views_period", 1).apply();
        RecyclerView rv = startHome();
        assertEquals(54, func.getMaxWeeksOfYear(2012));
        assertEquals(53, func.getMaxWeeksOfYear(2013));

        // Starts on week 1 of 2013, dated 01/01/2013.
        viewPeriod("01/01/2013", 1, 1, 2013);
        touchCallback(rv).onSwiped(holder(rv, 1), END);
        assertEquals(2012, prefs.getInt("views_year", 0));
        // Stepping back from week 1 lands on the last week of 2012, 54 by getMaxWeeksOfYear, dated
        // 31/12/2012; a count taken from 2013 would give 53.
        assertEquals(54, prefs.getInt("views_week", 0));
        assertEquals("31/12/2012", prefs.getString("views_date", ""));

        touchCallback(rv).onSwiped(holder(rv, 1), START);
        assertEquals(2013, prefs.getInt("views_year", 0));
        assertEquals(1, prefs.getInt("views_week", 0));
    }

    /** S-12: day swipes cross years inside the record years and stop at their first and last day. */
    @Test
    public void daySwipeStopsAtTheEdgesOfTheRecordYears() throws Exception {
        database.writeMovement(0, cash, "Food", "5", "-", "", "10/05/2012", "10:00:00", "", true, false);
        database.writeMovement(0, cash, "Food", "5", "-", "", "10/05/2013", "10:00:00", "", true, false);
        // views_period 0 selects days.
        prefs.edit().putInt("views_period", 0).apply();
        RecyclerView rv = startHome();

        // The first and last days of the record years stay put; New Year is crossed both ways;
        // 2013 is not a leap year, so 28/02 is followed by 01/03, while 2012 is, so 01/03 steps
        // back to 29/02.
        assertDaySwipe(rv, "01/01/2012", END, "01/01/2012");
        assertDaySwipe(rv, "31/12/2013", START, "31/12/2013");
        assertDaySwipe(rv, "31/12/2012", START, "01/01/2013");
        assertDaySwipe(rv, "01/01/2013", END, "31/12/2012");
        assertDaySwipe(rv, "28/02/2013", START, "01/03/2013");
        assertDaySwipe(rv, "01/03/2012", END, "29/02/2012");
    }

    /** The card charts use their own size when they sit lower in their parent; the flow scale keeps its seven rows. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cardChartsDrawInTheirOwnBounds() {
        // pie 600x300 at y 200 in its parent: a ring centred at (300, 150), radius 150, hole 75
        ArrayList<ModelReportCategory> categories = new ArrayList<>(Arrays.asList(
                new ModelReportCategory("Food", "-", cash, 50, 100, 1, false),
                new ModelReportCategory("Home", "-", cash, 50, 100, 1, false)));
        // Two slices of 50 out of 100 split the ring in half; (300, 290) is 140 px below the
        // centre, inside the ring between radius 75 and 150, and (100, 150) is 200 px left of it,
        // outside the pie.
        Bitmap pie = draw(new ChartView(context, Color.WHITE, categories,
                new ArrayList<>(Arrays.asList(Color.RED, Color.BLUE))), 200, 600, 300);
        assertEquals(Color.RED, pie.getPixel(300, 290)); // bottom of the ring, first slice
        assertEquals(Color.WHITE, pie.getPixel(100, 150)); // left of the pie

        // flow 700x700 at y 300 with three days: zero line at 350, scale rows 100 px apart
        ArrayList<ModelFlow> days = new ArrayList<>(Arrays.asList(
                new ModelFlow("1-Jan", 100, 100), new ModelFlow("31-Dec", 0, 0), new ModelFlow("30-Dec", 0, 0)));
        // Three days with only the first holding values; laying the view out at top 300 checks
        // that drawing uses its own height, not its position in the parent.
        Bitmap flow = draw(new FlowView(context, Color.BLACK, Color.WHITE, 3, days, false), 300, 700, 700);
        assertEquals(ContextCompat.getColor(context, R.color.blue_500), flow.getPixel(670, 55)); // income 50..350
        assertEquals(Color.WHITE, flow.getPixel(670, 655)); // expense 350..650
        // Counts non-white pixels in a 400 by 3 px strip around y 650; any dot shows the lowest
        // scale row was drawn.
        int scaleDots = 0; // the lowest scale row at y 650, left of the first day's bar
        for (int x = 200; x < 600; x++) {
            for (int y = 649; y <= 651; y++) if (flow.getPixel(x, y) != Color.WHITE) scaleDots++;
        }
        assertTrue(scaleDots > 0);
    }

    // ---------------------------------------------------------------- helpers

    /** Lays the view out at y top of its parent with the given size and draws it. */
    private static Bitmap draw(View view, int top, int width, int height) {
        // The canvas starts at the view's own origin, so the bitmap is width by height whatever
        // the top offset is.
        view.layout(0, top, width, top + height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Today: +100 Salary, -30 Food, -20 Transport; last month -70 Home; last year +1000, -200. */
    private void addRecords() {
        String today = func.getDate();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -1);
        // Day 05 of the previous month; Calendar.add turns January back into December of the year
        // before.
        String lastMonth = "05/" + func.doubleDigit(c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);
        int lastYear = Calendar.getInstance().get(Calendar.YEAR) - 1;
        database.writeMovement(0, cash, "Salary", "1000", "+", "", "15/06/" + lastYear, "10:00:00", "", true, false);
        database.writeMovement(0, cash, "Food", "200", "-", "", "16/06/" + lastYear, "10:00:00", "", true, false);
        database.writeMovement(0, cash, "Home", "70", "-", "", lastMonth, "10:00:00", "", true, false);
        // Times 09, 10 and 11 order today's three records, making Transport the newest.
        database.writeMovement(0, cash, "Salary", "100", "+", "", today, "09:00:00", "", true, false);
        database.writeMovement(0, cash, "Food", "30", "-", "", today, "10:00:00", "", true, false);
        database.writeMovement(0, cash, "Transport", "20", "-", "", today, "11:00:00", "", true, false);
    }

    private String money(double value) {
        // Expected amounts come from the app's own Currency formatter, so the assertions follow
        // its currency format.
        return new Currency(context).format(value);
    }

    private RecyclerView startHome() {
        // Stores the controller that the other helpers use.
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        return show(homeRecycler());
    }

    private Fragment currentFragment() {
        // The fragment in frameContainer is the screen being shown.
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.frameContainer);
    }

    private RecyclerView homeRecycler() {
        // Idling first commits pending fragment transactions before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = currentFragment();
        assertTrue(fragment instanceof FragmentHome);
        return (RecyclerView) fragment.getView().findViewById(R.id.recyclerView);
    }

    /** Lays the list out tall enough for every card to be bound. */
    private static RecyclerView show(RecyclerView rv) {
        shadowOf(Looper.getMainLooper()).idle();
        // A 1080 by 40000 px layout with exact specs lets the RecyclerView bind every card, the
        // spacer included, without scrolling.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 40000);
        return rv;
    }

    private static RecyclerView.ViewHolder holder(RecyclerView rv, int card) {
        // Only laid-out children are searched, so show must have run since the last change;
        // otherwise the lookup fails with an AssertionError.
        for (int i = 0; i < rv.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = rv.getChildViewHolder(rv.getChildAt(i));
            if (holder.getItemViewType() == card) return holder;
        }
        throw new AssertionError("card " + card + " is not shown");
    }

    /** The callback FragmentHome gave its ItemTouchHelper (what a real drag or swipe reaches). */
    private static ItemTouchHelper.Callback touchCallback(RecyclerView rv) throws Exception {
        // ItemTouchHelper adds itself to the list as an item decoration when attached, and its
        // callback is read from the private mCallback field.
        for (int i = 0; i < rv.getItemDecorationCount(); i++) {
            if (rv.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
                field.setAccessible(true);
                return (ItemTouchHelper.Callback) field.get(rv.getItemDecorationAt(i));
            }
        }
        throw new AssertionError("no ItemTouchHelper on the home list");
    }

    private int cardNumber(int idCard) {
        // The number column holds the position stored for the card with this id_card.
        Cursor cursor = database.getCursorWhere("table_cardviews", "number", "id_card=" + idCard, "");
        assertTrue(cursor.moveToFirst());
        int number = cursor.getInt(0);
        cursor.close();
        return number;
    }

    /** From the home screen (today), one swipe back, then a tap on the card; the card's screen must open. */
    private void openFromCardAfterSwipeBack(int card) throws Exception {
        // After an earlier card has opened FragmentMovements, a back press returns to home.
        if (!(currentFragment() instanceof FragmentHome)) controller.get().onBackPressed();
        RecyclerView rv = show(homeRecycler());
        // One swipe to the previous month before tapping, so the opened screen must use the viewed
        // month.
        touchCallback(rv).onSwiped(holder(rv, 1), END);
        show(rv);
        holder(rv, card).itemView.performClick();
        // Idling commits the fragment change the click starts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(currentFragment() instanceof FragmentMovements);
    }

    private void assertQuickAdd(View button, int tab) {
        button.performClick();
        // Each call takes the started intent off the queue, so the next button's intent is read
        // fresh.
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ActivityAddRecords.class.getName(), intent.getComponent().getClassName());
        assertEquals(tab, prefs.getInt("pager_index", -1));
    }

    /** Stores the viewed period and lets the home screen reload it, as it does on resume. */
    private void viewPeriod(String date, int week, int month, int year) {
        // All five keys are written from the same date, with biweek computed from it; pause and
        // resume make the home screen reload them.
        prefs.edit().putString("views_date", date).putInt("views_week", week)
                .putInt("views_biweek", func.getBiweekNumber(date)).putInt("views_month_number", month)
                .putInt("views_year", year).apply();
        controller.pause().resume();
    }

    private void assertDaySwipe(RecyclerView rv, String from, int direction, String expected) throws Exception {
        // Week, month and year are taken from the date through Function, so the stored period
        // matches it.
        viewPeriod(from, func.getWeekNumber(from), func.getMonthNumber(from), func.getYearNumber(from));
        show(rv);
        touchCallback(rv).onSwiped(holder(rv, 1), direction);
        // The message names the start date and direction, so a failing step can be told apart.
        assertEquals(from + " swiped " + direction, expected, prefs.getString("views_date", ""));
    }
}

/*
 * Feeds a RecyclerView of dashboard cards. The rows of table_cardviews decide which cards appear
 * and in what order, and each card id selects its own view holder type; most cards are filled by
 * querying the Database for the period being viewed. That period (day, week, fortnight, month or
 * year) and its position are kept in SharedPreferences. The constructor resets the position to
 * today, swipes step it within the years found in the data, and update() reads it back and
 * rebuilds the card list. Dragging a card writes the new order back to the table. Tapping a report
 * card stores report settings and asks the hosting activity to switch fragments, and the button
 * cards open ActivityAddRecords on a chosen page.
 */
package mic.app.gastosdiarios.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityAddRecords;
import mic.app.gastosdiarios.adapters.recyclerview.ItemTouchHelperAdapter;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.graphics.ChartView;
import mic.app.gastosdiarios.graphics.FlowView;
import mic.app.gastosdiarios.holders.HolderBalance;
import mic.app.gastosdiarios.holders.HolderBalanceRemainings;
import mic.app.gastosdiarios.holders.HolderButtonsAdd01;
import mic.app.gastosdiarios.holders.HolderButtonsAdd02;
import mic.app.gastosdiarios.holders.HolderButtonsAdd03;
import mic.app.gastosdiarios.holders.HolderChartPie;
import mic.app.gastosdiarios.holders.HolderEmpty;
import mic.app.gastosdiarios.holders.HolderFlowRecentDays;
import mic.app.gastosdiarios.holders.HolderLastTenRecords;
import mic.app.gastosdiarios.holders.HolderManager;
import mic.app.gastosdiarios.holders.HolderSummaryByCategory;
import mic.app.gastosdiarios.models.ModelCardview;
import mic.app.gastosdiarios.models.ModelFlow;
import mic.app.gastosdiarios.models.ModelReportCategory;
import mic.app.gastosdiarios.utils.Colors;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Acts as both the RecyclerView adapter and the drag/swipe callback target. A swipe moves the
 * viewed period and a drag reorders the cards, so the item-touch methods change the data shown,
 * not just the layout.
 */
public class AdapterCardViews extends RecyclerView.Adapter<HolderManager> implements ItemTouchHelperAdapter {

    // Binding for ViewHolders
    private static final int CARD_FLOW_RECENT_DAYS              = 0;
    private static final int CARD_BALANCE                       = 1;
    private static final int CARD_BALANCE_REMAINING             = 2;
    private static final int CARD_LAST_TEN_RECORDS              = 3;
    private static final int CARD_SUMMARY_BY_CATEGORY           = 4;
    private static final int CARD_CHART_PIE                     = 5;
    private static final int CARD_BUTTONS_ADD_01                = 6;
    private static final int CARD_BUTTONS_ADD_02                = 7;
    private static final int CARD_BUTTONS_ADD_03                = 8;
    /**
     * Each CARD_ value must equal an id_card stored in table_cardviews, because getItemViewType
     * returns that id unchanged as the view type. The value 99 marks the placeholder card that
     * update() appends after the visible cards.
     */
    private static final int CARD_EMPTY                       = 99;

    // Swipe binding
    private static final int SWIPE_RIGHT_TO_LEFT                = 16;

    /**
     * These two values, 16 and the one above, equal the START and END direction flags of
     * ItemTouchHelper, so onItemSwiped can compare the direction it receives against them
     * directly.
     */
    private static final int SWIPE_LEFT_TO_RIGHT                = 32;

    // Fragments commanded by this adapter
    private static final int FRAGMENT_MOVEMENT_LIST             = 2;

    /**
     * Fragment ids passed to the hosting activity through OnChangeFragmentListener; changeFragment
     * also switches on them to decide which report preferences to write first.
     */
    private static final int FRAGMENT_REPORTS_BY_DATE           = 7;

    private static final int FRAGMENT_REPORTS_BY_CATEGORY       = 8;

    // Binding accounts selection
    private static final int SELECTION_ONE_ACCOUNT              = 1;

    /**
     * Compared with the "account_selection" preference in getSum; only the all-accounts value
     * makes getSum leave out the transfer clause.
     */
    private static final int SELECTION_ALL_ACCOUNTS             = 3;

    // Binding for period views
    private static final int FILTER_BY_DAY                      = 0;

    /**
     * Period codes that are read from the "views_period" preference, with the month value as the
     * default. Every date query, title and subtitle in this class switches on them.
     */
    private static final int FILTER_BY_WEEK                     = 1;

    private static final int FILTER_BY_FORTNIGHT                = 2;

    private static final int FILTER_BY_MONTH                    = 3;

    private static final int FILTER_BY_YEAR                     = 4;

    /**
     * Duration in milliseconds for every YoYo swing animation played on empty-state layouts and on
     * the pie card.
     */
    private static final int ANIMATION_DELAY                    = 500;

    private static final String TAG = "ADAPTER_CARD_VIEWS";

    // Variables
    private Activity activity;
    /**
     * The activity is also kept separately, because intents are created with it,
     * overridePendingTransition is called on it, and it is cast to OnChangeFragmentListener.
     */
    private Context context;
    private Database database;
    private Function func;
    private SharedPreferences preferences;
    /**
     * Visible cards in display order, followed by the CARD_EMPTY placeholder. It is rebuilt by
     * every update() and reordered in place by onItemMove, and positions handed to the binders
     * index into it.
     */
    private ArrayList<ModelCardview> mItems;
    /**
     * The hosting activity, seen as the listener that performs fragment changes.
     */
    private OnChangeFragmentListener commander;
    /**
     * A light grey with alpha 150 of 255, painted behind the message texts laid over the flow,
     * summary and pie cards so they stay readable on top of the charts.
     */
    private int transparentBackground;
    /**
     * isCardFlowEmpty is written by getListFlow and read right after it in updateFlowRecentDays;
     * isTablet picks the larger amount icons.
     */
    private boolean isCardFlowEmpty, isTablet;
    /**
     * The viewed position. period selects which of the other fields matters, and minYear/maxYear
     * bound every swipe so it never leaves the span of years returned by database.getYears.
     */
    private int period, year, mMonth, week, biweek, maxYear, minYear;
    /**
     * The date of the viewed period as "dd/MM/yyyy", as built by the swipe code. For fortnights it
     * is the 1st or the 16th, for months the 1st, and for years the 31st of December.
     */
    private String date;
    /**
     * Category totals rebuilt by createListRowCategory on every summary or pie bind; each binder
     * rebuilds the list before reading it, so the two cards never read each other's ordering.
     */
    private ArrayList<ModelReportCategory> listModelReportCategory;
    /**
     * Formatter replaced on every update(). The last-ten card makes its own per-row Currency
     * instead, so it can format each movement in that movement's ISO code.
     */
    private Currency currency;

    /**
     * Adapter for views
     * @param activity
     * @param database
     */
    public AdapterCardViews(Activity activity, Context context, Database database, Function func) {
        this.activity = activity;
        this.context = context;
        this.func = func;
        this.isCardFlowEmpty = false;
        this.database = database;
        // Preferences come from func, so the keys written here are shared with the screens that
        // read "list_", "report_" and "pager_index" values.
        this.preferences = func.getSharedPreferences();
        this.transparentBackground = Color.argb(150, 240, 240, 240);
        this.isTablet = func.isTablet();
        // The activity must implement OnChangeFragmentListener, or this cast throws
        // ClassCastException when the adapter is built.
        this.commander = (OnChangeFragmentListener) activity;
        // Order matters: setFirstDate stores today's position in the preferences, and update()
        // then reads it back through updateDates. Each new adapter therefore starts on today,
        // while the period type stays as it was saved.
        setFirstDate();
        update();
    }

    @NonNull
    @Override
    public HolderManager onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // One holder type per card id. The layout file for each is inflated here, and the matching
        // update method fills it later in onBindViewHolder.
        switch (viewType) {

            case CARD_EMPTY:
                return new HolderEmpty(getView(parent, R.layout.card_empty));

            case CARD_FLOW_RECENT_DAYS:
                return new HolderFlowRecentDays(getView(parent, R.layout.card_flow_recent_days));

            case CARD_BALANCE:
                return new HolderBalance(getView(parent, R.layout.card_balance));

            case CARD_BALANCE_REMAINING:
                return new HolderBalanceRemainings(getView(parent, R.layout.card_balance_remainings));

            case CARD_LAST_TEN_RECORDS:
                return new HolderLastTenRecords(getView(parent, R.layout.card_list));

            case CARD_SUMMARY_BY_CATEGORY:
                return new HolderSummaryByCategory(getView(parent, R.layout.card_summary_by_category));

            case CARD_CHART_PIE:
                return new HolderChartPie(getView(parent, R.layout.card_chart));

            case CARD_BUTTONS_ADD_01:
                return new HolderButtonsAdd01(getView(parent, R.layout.card_buttons_add_01));

            case CARD_BUTTONS_ADD_02:
                return new HolderButtonsAdd02(getView(parent, R.layout.card_buttons_add_02));

            case CARD_BUTTONS_ADD_03:
                return new HolderButtonsAdd03(getView(parent, R.layout.card_buttons_add_03));
        }

        // Reached only when table_cardviews holds an id_card that matches none of the CARD_ values
        // above.
        return null;
    }

    /**
     * Get View
     * @param parent
     * @param layout
     * @return
     */
    private View getView(ViewGroup parent, int layout) {
        // attachToRoot is false because RecyclerView adds the item view to its parent itself; the
        // parent is still passed so the layout params from the card layouts are honoured.
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }

    @Override
    public void onBindViewHolder(@NonNull HolderManager holder, int position) {
        // The view type is the card id, so this dispatch mirrors onCreateViewHolder. Every bind of
        // a data card runs its database queries again, including rebinding during scrolling.
        int viewType = getItemViewType(position);
        switch (viewType) {

            case CARD_EMPTY:
                updateEmpty(holder);
                break;

            case CARD_FLOW_RECENT_DAYS:
                updateFlowRecentDays(holder, position);
                break;

            case CARD_BALANCE:
                updateBalance(holder, position);
                break;

            case CARD_BALANCE_REMAINING:
                updateBalanceRemainings(holder, position);
                break;

            case CARD_LAST_TEN_RECORDS:
                updateLastTenRecords(holder, position);
                break;

            case CARD_SUMMARY_BY_CATEGORY:
                updateSummaryByCategory(holder, position);
                break;

            case CARD_CHART_PIE:
                updateChartPie(holder, position);
                break;

            case CARD_BUTTONS_ADD_01:
                updateButtonsAdd01(holder);
                break;

            case CARD_BUTTONS_ADD_02:
                updateButtonsAdd02(holder);
                break;

            case CARD_BUTTONS_ADD_03:
                updateButtonsAdd03(holder);
                break;
        }

    }

    /**
     * Get array list
     * @return
     */
    public ArrayList<ModelCardview> getArrayList() {
        // Returns every card row, hidden ones included, with its show flag and its stored number,
        // ordered by number. update() builds a similar list but keeps only visible cards.
        ArrayList<ModelCardview> list = new ArrayList<>();
        Cursor fila = database.getCursorOrder("table_cardviews", "*", "number");
        if (fila.moveToFirst()) {
            do {
                boolean visible  = database.getBoolean(fila, "show");
                int idCard = database.getInteger(fila, "id_card");
                int idx = database.getInteger(fila, "number");
                list.add(new ModelCardview(idCard, idx, visible));
            } while (fila.moveToNext());
        }
        // The cursor is closed before returning; only the ModelCardview objects leave this method.
        fila.close();
        return list;
    }

    @Override
    public int getItemCount() {
        // Counts the placeholder as well, so a table with at least one row yields one more item
        // than there are visible cards.
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The stored id_card doubles as the RecyclerView view type.
        return mItems.get(position).getIdCard();
    }

    /**
     * Swipe views
     * @param position
     * @param direction
     */
    @Override
    public void onItemSwiped(int position, int direction) {

        int day, currentDay, maxDay, maxDayPreviousMonth;

        // Any card can be swiped, so position is not used; the direction alone moves the viewed
        // period by one step of its current type, and the whole list is rebuilt afterwards.
        switch (period) {

            case FILTER_BY_DAY: // Change daily

                day = 1;
                // The current day, the month length and the previous month length are all read
                // before any field changes, so they describe the position before the swipe.
                currentDay = func.getDayNumber(date);
                maxDay = func.getMaxDayOfMonth(mMonth, year);
                maxDayPreviousMonth = func.getMaxDayOfPreviousMonth(mMonth, year);

                // February's length is forced from the leap-year test, overriding whatever
                // getMaxDayOfMonth returned for month 2.
                if (mMonth == 2) {
                    boolean isLeapYear = func.isLeapYear(year);
                    if (isLeapYear) {
                        maxDay = 29;
                    } else {
                        maxDay = 28;
                    }
                }

                // Backwards. From day 5 of month 3 the date becomes day 4. From day 1 of month 3
                // it becomes the last day of month 2 (28 or 29). From day 1 of month 1 it becomes
                // day 31 of month 12 of the previous year.
                if (direction == SWIPE_LEFT_TO_RIGHT) {
                    if (currentDay > 1) {
                        day = currentDay - 1;
                    } else {
                        // maxDayPreviousMonth was computed before mMonth changed, so it is the
                        // length of the month being moved into. At minYear's first day the date stays.
                        day = maxDayPreviousMonth;
                        if (mMonth > 1) {
                            --mMonth;
                        } else {
                            if (year > minYear) {
                                mMonth = 12;
                                --year;
                            } else {
                                day = currentDay;
                            }
                        }
                    }
                } else if (direction == SWIPE_RIGHT_TO_LEFT){
                    if (currentDay < maxDay) {
                        day = currentDay + 1;
                    } else { // First day of the next month
                        // day keeps its initial value 1 here, so moving past the last day lands on
                        // the 1st of the next month. At maxYear's last day the date stays.
                        if (mMonth < 12) {
                            ++mMonth;
                        } else {
                            if (year < maxYear) {
                                mMonth = 1;
                                ++year;
                            } else {
                                day = currentDay;
                            }
                        }
                    }
                } else {
                    // Any other direction rebuilds the same date, so the saved state does not
                    // change.
                    day = currentDay;
                }
                // The day branch rewrites date from day, mMonth and year, but leaves week and
                // biweek as they were.
                date = func.doubleDigit(day) + "/" + func.doubleDigit(mMonth) + "/" + year;
                Log.i("INFORMATION", "month: "+mMonth+", day: "+day+", max: "+maxDay+", maxPrevious: "+maxDayPreviousMonth);
                break;

            case FILTER_BY_WEEK: // Change weekly

                // Weeks run from 1 to getMaxWeeksOfYear(year). Stepping back from week 1 enters
                // the previous year at its last week, unless year is already minYear.
                if (direction == SWIPE_LEFT_TO_RIGHT) {
                    if (week > 1) {
                        --week;
                    } else {
                        if (year > minYear) {
                            --year;
                            // The year is decremented first, so the week count is taken from the
                            // year being entered, not the year being left.
                            week = func.getMaxWeeksOfYear(year);
                        }
                    }
                } else if (direction == SWIPE_RIGHT_TO_LEFT) {
                    // Going forward compares against the current year's week count, and past the
                    // last week moves to week 1 of the next year while year < maxYear.
                    if (week < func.getMaxWeeksOfYear(year)) {
                        ++week;
                    } else {
                        if (year < maxYear) {
                            week = 1;
                            ++year;
                        }
                    }
                }
                // For weeks the date string comes from func.getWeekDate, so date matches the
                // chosen week and year.
                date = func.getWeekDate(week, year);
                break;

            case FILTER_BY_FORTNIGHT: // Change biweekly

                if (direction == SWIPE_LEFT_TO_RIGHT) {
                    if (biweek > 1) {
                        --biweek;
                    } else {
                        if (year > minYear) {
                            // A year is treated as 24 fortnights, two per month, so going back
                            // from fortnight 1 lands on fortnight 24 of the previous year.
                            biweek = 24;
                            --year;
                        }
                    }
                } else if (direction == SWIPE_RIGHT_TO_LEFT) {
                    if (biweek < 24) {
                        ++biweek;
                    } else {
                        if (year < maxYear) {
                            biweek = 1;
                            ++year;
                        }
                    }
                }

                // Odd fortnights start on the 1st and even ones on the 16th of month ceil(n/2).
                // Example: biweek 5 gives "01/03/year" and biweek 6 gives "16/03/year".
                if (isOddNumber(biweek)) {
                    date = "01/" + func.doubleDigit((biweek + 1) / 2) + "/" + year;
                } else {
                    date = "16/" + func.doubleDigit((biweek) / 2) + "/" + year;
                }

                break;

            case FILTER_BY_MONTH: // Change monthly

                if (direction == SWIPE_LEFT_TO_RIGHT) {
                    // Month steps wrap across years: going back from month 1 gives month 12 of
                    // year-1, and going forward from month 12 gives month 1 of year+1, both only
                    // inside minYear..maxYear.
                    if (mMonth > 1) {
                        --mMonth;
                    } else {
                        if (year > minYear) {
                            mMonth = 12;
                            --year;
                        }
                    }
                } else if (direction == SWIPE_RIGHT_TO_LEFT) {
                    if (mMonth < 12) {
                        ++mMonth;
                    } else {
                        if (year < maxYear) {
                            mMonth = 1;
                            ++year;
                        }
                    }
                }
                // The month view always points at the 1st of the month, so day-based helpers such
                // as getMonthName(date) see the right month.
                date = "01/" + func.doubleDigit(mMonth) + "/" + year;
                break;

            case FILTER_BY_YEAR: // Change yearly

                if (direction == SWIPE_LEFT_TO_RIGHT) {
                    // Year steps simply stop at the bounds, and no other field is touched.
                    if (year > minYear) {
                        --year;
                    }
                } else if (direction == SWIPE_RIGHT_TO_LEFT) {
                    if (year < maxYear) {
                        ++year;
                    }
                }
                // The year view points at the last day of the year; getRemaining has no case for
                // years, so the remaining card then shows only earlier years plus the initial
                // balance.
                date = "31/12/" + year;
                break;
        }

        // The new position must reach the preferences before update(), because update() reloads
        // every position field from them through updateDates.
        saveDates(date);
        update();

    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // The swap and the notify keep the list and the RecyclerView in step for a one-step drag;
        // ItemTouchHelper calls this again for every position the card passes.
        Collections.swap(mItems, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        // Persists the new order on every move by writing each entry's position, the trailing
        // placeholder included, back into table_cardviews.
        updateCardviewIndex();
        return true;
    }

    //======================================================================================
    //======================================================================================

    /**
     * Checks whether the number is odd
     */
    private boolean isOddNumber(int number) {
        // True for odd numbers and false for even ones. The fortnight date above depends on exactly
        // this.
        return number % 2 != 0? true: false;
    }

    /**
     * Set first date
     */
    private void setFirstDate() {
        // Takes today's date from func and derives week, fortnight, month and year from it, so all
        // position fields agree before they are saved.
        date = func.getDate();
        week = func.getWeekNumber(date);
        biweek = func.getBiweekNumber(date);
        mMonth = func.getMonthNumber(date);
        year = func.getYearNumber(date);
        // Written out at once so that update(), which the constructor calls next, finds today's
        // position.
        saveDates(date);

        // Min & Max years
        List<String> listYears = database.getYears("ASC");
        // With no years in the data both bounds collapse to the current year, and every swipe that
        // would change the year leaves it as it is.
        if (listYears.isEmpty()) {
            minYear = year;
            maxYear = year;
        } else {
            minYear = func.strToInt(listYears.get(0));
            maxYear = func.strToInt(listYears.get(listYears.size() - 1));
        }
    }

    /**
     * Save dates to shared preference file
     * @param date
     */
    private void saveDates(String date) {
        // Saves every position field, whatever period is active, so a later change of period type
        // starts from consistent values. The period type itself is never written here.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("views_month_number", mMonth);
        editor.putInt("views_year", year);
        editor.putInt("views_week", week);
        editor.putInt("views_biweek", biweek);
        editor.putString("views_date", date);
        editor.apply();
    }

    /**
     * Update dates from shared preference file
     */
    private void updateDates() {
        // When a key is missing, each default is derived from the stored date, so a fresh install
        // opens on the current month.
        period = preferences.getInt("views_period", FILTER_BY_MONTH);
        // The date is read before the others because their defaults are computed from it.
        date = preferences.getString("views_date", func.getDate());
        mMonth = preferences.getInt("views_month_number", func.getMonthNumber(date));
        week = preferences.getInt("views_week", func.getWeekNumber(date));
        biweek = preferences.getInt("views_biweek", func.getBiweekNumber(date));
        year = preferences.getInt("views_year", func.getYearNumber(date));
    }

    /**
     * Update array list
     */
    public void update() {
        Cursor filas = null;
        // A new Currency is built on every refresh, so changes made elsewhere to currency settings
        // show up the next time the list is rebuilt.
        currency = new Currency(context);
        mItems = new ArrayList<>();
        // Reloads period and position first, because every binder queries with these fields.
        updateDates();
        try {
            // Get cursor with all the Cards
            filas = database.getCursorOrder("table_cardviews", "*", "number");
            // Hidden rows are read but dropped, so positions in mItems count visible cards only,
            // in the stored number order.
            if (filas.moveToFirst()) {
                do { // Get a card by one
                    boolean visible  = database.getBoolean(filas, "show");
                    int idCard = database.getInteger(filas, "id_card");
                    int idx = database.getInteger(filas, "number");
                    ModelCardview card = new ModelCardview(idCard, idx, visible);
                    if (visible) { // add it only if it's visible
                        mItems.add(card);
                    }
                } while (filas.moveToNext());
                // The placeholder goes last and is added only when the table has at least one row;
                // an empty table gives an empty list.
                mItems.add(new ModelCardview(CARD_EMPTY, CARD_EMPTY, true));
            }
            filas.close();
            // Every holder is rebound, which also reruns each card's queries for the new period.
            notifyDataSetChanged();
        } catch (SQLiteException e) {
            // On a database error the list stays as it was emptied above, the Database is told
            // that it changed, and the user is asked to restart.
            database.onDatabaseChanged(database.getSQLiteDatabase());
            Toast.makeText(context, "Restart the app", Toast.LENGTH_LONG).show();
            Log.i(TAG, "Error: "+e.getMessage());
        }
    }

    /**
     * Update cardview index
     */
    private void updateCardviewIndex() { // Update the position of cardview
        // The list index, not the old number, becomes each card's new number, so numbering
        // restarts at 0 among the visible cards.
        if (!mItems.isEmpty()) {
            for (int idx = 0; idx < mItems.size(); ++idx) {
                ModelCardview card = mItems.get(idx); // get a card by one
                // Cards are addressed by their id_card, so every id in the list has to be unique.
                database.setCardviewIndex(card.getIdCard(), idx);
            }
        }
    }

    //======================================================================================
    //======================================================================================

    /**
     * Update cards
     * Update CARD VIEW: FLOW OF RECENT DAYS
     * @param holder
     * @param position
     */
    private void updateFlowRecentDays(HolderManager holder, int position) {
        // All data binders check the visible flag again, although update() keeps only visible
        // cards.
        ModelCardview card = mItems.get(position);
        boolean visible = card.isVisible();
        if (visible) {
            HolderFlowRecentDays cardHolder = (HolderFlowRecentDays) holder;
            Theme theme = new Theme(context, cardHolder.cardView);
            cardHolder.cardView.setCardBackgroundColor(theme.getCardviewBackgroundColor());
            cardHolder.textTitle.setTextColor(theme.getCardviewTitleColor());
            cardHolder.textTitle.setText(R.string.card_flow_recent_days);
            cardHolder.textMessage.setTextColor(theme.getTextColor());
            cardHolder.textMessage.setBackgroundColor(transparentBackground);

            // Get incomes and expenses of the last seven days
            ArrayList<ModelFlow> listFlow = getListFlow();
            FrameLayout frameLayout = cardHolder.frameLayout;
            frameLayout.setVisibility(View.VISIBLE);

            int textColor = theme.getCardviewTextColor();
            int bkgd = theme.getCardviewBackgroundColor();
            // getListFlow has to run before this line, because it sets isCardFlowEmpty, which
            // FlowView receives here; the 3 is passed to FlowView as is.
            FlowView chartView = new FlowView(context, textColor, bkgd, 3, listFlow, isCardFlowEmpty);
            // Holders are reused, so the old chart view is removed before the new one is added;
            // otherwise charts would stack in the frame.
            frameLayout.removeAllViews();
            frameLayout.addView(chartView);

            // Display or hide the empty message
            if (isCardFlowEmpty) { // Card is empty
                // With no movements the chart shows the sample values set by getListFlow, and this
                // message is shown over it.
                cardHolder.textMessage.setVisibility(View.VISIBLE);
            } else { // the Card is NOT empty
                cardHolder.textMessage.setVisibility(View.GONE);
            }

            // Go to Reports
            cardHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Before switching, changeFragment stores the viewed period as the date
                    // report's settings.
                    changeFragment(FRAGMENT_REPORTS_BY_DATE);
                }
            });
        }
    }

    /**
     * Get list flow
     */
    private ArrayList<ModelFlow> getListFlow() {
        // Builds seven entries, from today back to six days ago, each holding that day's income
        // and expense sums; the viewed period plays no part in it.
        ArrayList<ModelFlow> list = new ArrayList<>();
        // Starts from the real current date, not from the date field.
        String fecha = func.getDate();

        // Today
        int day = func.getDayNumber(fecha);
        int month = func.getMonthNumber(fecha);
        int year = func.getYearNumber(fecha);

        // Fixes how many days are walked back, and so how many ModelFlow entries the chart gets.
        int offset = 7;
        String dateOffset;
        // Only opened and closed; the sums below come from getSumMultiCurrency.
        Cursor fila = database.getCursorOrder("table_movements", "*", "");
        double incomeSum = 0;
        double expenseSum = 0;
        for (int idx = 0; idx < offset; ++idx) {
            // Rebuilds the "dd/MM/yyyy" text on each pass, because the date column is matched as
            // an exact string.
            dateOffset = func.doubleDigit(day) + "/" + func.doubleDigit(month) + "/" + year;
            // The last argument is a label built from the class name and a fixed tag, passed along
            // with the query.
            double incomeValue = database.getSumMultiCurrency("+",
                    "date='" + dateOffset + "'", getClass().getSimpleName() + " (421)");
            double expenseValue = database.getSumMultiCurrency("-",
                    "date='" + dateOffset + "'", getClass().getSimpleName() + " (422)");
            String monthName = func.getShortMonthName(dateOffset);
            // Labels look like "7-" followed by the short month name returned for that date.
            ModelFlow modelFlow = new ModelFlow(day + "-" + monthName, incomeValue, expenseValue);
            list.add(modelFlow);

            incomeSum += incomeValue;
            expenseSum += expenseValue;

            // On day 1 the month steps back, wrapping month 1 to month 12 of year-1. The last day
            // of that month comes from a "01/MM/yyyy" string, since day is still 1 when it is
            // built.
            if (day <= 1) {
                if (month <= 1) {
                    month = 12;
                    --year;
                } else {
                    --month;
                }
                // Example: starting at day 2 of month 3, the entries are for days 2 and 1 of month
                // 3, then the last day of month 2 and the four days before it.
                day = func.getLastDayOfMonth(func.doubleDigit(day) + "/" + func.doubleDigit(month) + "/" + year);
            } else {
                --day;
            }
        }
        fila.close();
        // When all seven days sum to zero, fixed sample amounts replace the entries so the chart
        // still draws, and the flag makes the card show its empty message.
        if (incomeSum == 0 && expenseSum == 0) {
            isCardFlowEmpty = true;
            setValues(0, list, 600, 150);
            setValues(1, list, 1200, 500);
            setValues(2, list, 850, 0);
            setValues(3, list, 700, 550);
            setValues(4, list, 980, 250);
            setValues(5, list, 1110, 100);
            setValues(6, list, 1400, 50);
        } else {
            isCardFlowEmpty = false;
        }
        return list;
    }

    /**
     * Set values
     */
    private void setValues(int idx, ArrayList<ModelFlow> list, double income, double expense) {
        // Changes the entry already in the list, so the day labels built in the loop are kept.
        ModelFlow modelFlow = list.get(idx);
        modelFlow.setIncome(income);
        modelFlow.setExpense(expense);
    }

    /**
     * Update cards
     * CARD : BALANCE
     * @param holder
     * @param position
     */
    private void updateBalance(HolderManager holder, int position) {
        // The balance card shows income minus expense for the viewed period, which getTotal builds
        // from period and its position fields.
        ModelCardview card = mItems.get(position);
        boolean visible = card.isVisible();
        if (visible) {
            HolderBalance cardHolder = (HolderBalance) holder;
            Theme theme = new Theme(context, cardHolder.cardView);
            cardHolder.cardView.setCardBackgroundColor(theme.getCardviewBackgroundColor());
            cardHolder.textTitle.setTextColor(theme.getCardviewTitleColor());
            cardHolder.textSubTitle.setTextColor(theme.getRowTextDiscreteColor());
            int textColor = theme.getCardviewTextColor();
            cardHolder.text1.setTextColor(textColor);
            cardHolder.text2.setTextColor(textColor);
            cardHolder.text3.setTextColor(textColor);
            cardHolder.textIncome.setTextColor(textColor);
            cardHolder.textExpense.setTextColor(textColor);
            cardHolder.textBalance.setTextColor(textColor);
            int textColorDiscrete = theme.getRowTextDiscreteColor();
            // The "currency used" line appears only when currency symbols are hidden, so the
            // amounts still state their currency.
            setCurrencyLabel(cardHolder.textCurrencyUsed, textColorDiscrete);

            double incomeSum = getTotal("+");
            double expenseSum = getTotal("-");

            // Set values
            double total = incomeSum - expenseSum;
            // Titles depend on both period and card type; see getCardTitle.
            cardHolder.textTitle.setText(getCardTitle(CARD_BALANCE));
            cardHolder.textSubTitle.setText(getCardSubtitle());
            cardHolder.textIncome.setText(currency.format(incomeSum));
            cardHolder.textExpense.setText(currency.format(expenseSum));
            cardHolder.textBalance.setText(currency.format(total));
            // Tablets get the income, expense and result icons beside the amounts.
            if (isTablet) {
                updateDrawable(cardHolder.textIncome, R.drawable.small_income);
                updateDrawable(cardHolder.textExpense, R.drawable.small_expense);
                updateDrawable(cardHolder.textBalance, R.drawable.small_result);
            }
            cardHolder.cardView.setOnClickListener(new View.OnClickListener() { // Go to Reports
                @Override
                public void onClick(View v) {
                    changeFragment(FRAGMENT_REPORTS_BY_DATE);
                }
            });
            // A zero balance counts as not negative and is shown in green.
            if (total < 0) {
                cardHolder.textBalance.setTextColor(getColor(R.color.red_900));
            } else {
                cardHolder.textBalance.setTextColor(getColor(R.color.green_900));
            }
        }
    }

    private void setCurrencyLabel(TextView textView, int textColorDiscrete) {
        // The discrete color is set whether or not the label is shown, so a later show uses the
        // theme color.
        textView.setTextColor(textColorDiscrete);
        if (currency.isCurrencyHidden()) { // if hidden
            // The label reads the currency_used string followed by the ISO code, for example
            // "Currency used USD".
            textView.setText(func.getstr(R.string.currency_used) + " " + currency.getIsoCode());
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    private void updateDrawable(TextView textView, int resource) {
        // The four ints are left, top, right and bottom resources, and 0 means none, so this sets
        // the right-hand icon and clears any other side.
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resource, 0);
    }

    //======================================================================================
    //======================================================================================

    /**
     * CARD : BALANCE REMAINING
     * @param holder
     * @param position
     */
    private void updateBalanceRemainings(HolderManager holder, int position) {
        // The remaining-balance card adds the balance carried from before the viewed period to
        // that period's income and expense.
        ModelCardview card = mItems.get(position);
        boolean visible = card.isVisible();
        if (visible) {
            HolderBalanceRemainings cardHolder = (HolderBalanceRemainings) holder;
            Theme theme = new Theme(context, cardHolder.cardView);
            cardHolder.cardView.setCardBackgroundColor(theme.getCardviewBackgroundColor());
            cardHolder.textTitle.setTextColor(theme.getCardviewTitleColor());
            cardHolder.textSubTitle.setTextColor(theme.getRowTextDiscreteColor());
            int textColor = theme.getCardviewTextColor();
            cardHolder.text1.setTextColor(textColor);
            cardHolder.text2.setTextColor(textColor);
            cardHolder.text3.setTextColor(textColor);
            cardHolder.text4.setTextColor(textColor);
            cardHolder.textIncome.setTextColor(textColor);
            cardHolder.textRemaining.setTextColor(textColor);
            cardHolder.textExpense.setTextColor(textColor);
            cardHolder.textBalance.setTextColor(textColor);
            int textColorDiscrete = theme.getRowTextDiscreteColor();
            setCurrencyLabel(cardHolder.textCurrencyUsed, textColorDiscrete);

            double incomeSum = getTotal("+");
            double expenseSum = getTotal("-");
            // getRemaining works from the stored date and the period type.
            double remaining = getRemaining();
            // Example: carried balance 500, income 300 and expense 200 give 500 + 300 - 200 = 600.
            double total = incomeSum + remaining - expenseSum;

            // Set values
            cardHolder.textTitle.setText(getCardTitle(CARD_BALANCE_REMAINING));
            cardHolder.textSubTitle.setText(getCardSubtitle());
            cardHolder.textIncome.setText(currency.format(incomeSum));
            cardHolder.textRemaining.setText(currency.format(remaining));
            cardHolder.textExpense.setText(currency.format(expenseSum));
            cardHolder.textBalance.setText(currency.format(total));
            if (isTablet) {
                updateDrawable(cardHolder.textIncome, R.drawable.small_income);
                updateDrawable(cardHolder.textRemaining, R.drawable.small_income);
                updateDrawable(cardHolder.textExpense, R.drawable.small_expense);
                updateDrawable(cardHolder.textBalance, R.drawable.small_result);
            }

            // Go to Reports
            cardHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeFragment(FRAGMENT_REPORTS_BY_DATE);
                }
            });
            if (total < 0) {
                cardHolder.textBalance.setTextColor(getColor(R.color.red_900));
            } else {
                cardHolder.textBalance.setTextColor(getColor(R.color.green_900));
            }
        }
    }

    /**
     * Get cursor with the expenses of the selected period
     * @return
     */
    private Cursor getCursor() {
        // The account clause comes first, so every period branch joins with AND, and the clause is
        // assumed to be non-empty.
        String where = database.getSqlAccounts() + " ";
        switch (period) {
            case FILTER_BY_DAY:
                where = where + "AND date='" + date + "'";
                break;
            case FILTER_BY_WEEK:
                where = where + "AND year='" + year + "' AND week='" + week + "'";
                break;
            case FILTER_BY_FORTNIGHT:
                where = where + "AND year='" + year + "' AND fortnight='" + biweek + "'";
                break;
            case FILTER_BY_MONTH:
                where = where + "AND year='" + year + "' AND month='" + mMonth + "'";
                break;
            case FILTER_BY_YEAR:
                where = where + "AND year='" + year + "'";
                break;
        }
        // Keeps only expenses ("-") and adds the transfer clause from func, so the category cards
        // group spending of the selected accounts in the viewed period.
        String sqlTransfer = func.getSqlTransfer("transfers_summaries");
        return database.getCursorWhere("table_movements", "*", where + " AND sign='-' " + sqlTransfer, "");
    }

    /**
     * Get total of the selected period by sign
     * @param sign
     * @return
     */
    private double getTotal(String sign) {
        // The same period conditions as getCursor, without the account clause. Any period value
        // outside the five codes leaves where empty, and the transfer clause alone is passed.
        String where = "";
        switch (period) {
            case FILTER_BY_DAY:
                where = "date='" + date + "'";
                break;
            case FILTER_BY_WEEK:
                where = "year='" + year + "' AND week='" + week + "'";
                break;
            case FILTER_BY_FORTNIGHT:
                where = "year='" + year + "' AND fortnight='" + biweek + "'";
                break;
            case FILTER_BY_MONTH:
                where = "year='" + year + "' AND month='" + mMonth + "'";
                break;
            case FILTER_BY_YEAR:
                where = "year='" + year + "'";
                break;
        }
        // The leading space separates the transfer clause from the period condition when the two
        // strings are joined.
        String sqlTransfer = " " + func.getSqlTransfer("transfers_summaries");
        return database.getSumMultiCurrency(sign, where + sqlTransfer, getClass().getSimpleName() + " (593)");
    }

    /**
     * Get the balance accumulated before the selected period, plus the initial balance
     * @return
     */
    private double getRemaining() {
        // The position is taken from date instead of the week, biweek and mMonth fields, so date
        // must agree with them; saveDates and updateDates keep them together.
        int weekNumber = func.getWeekNumber(date);
        int biweekNumber = func.getBiweekNumber(date);
        int monthNumber = func.getMonthNumber(date);
        int yearNumber = func.getYearNumber(date);
        // Every period starts from the totals of all earlier years, and the switch then adds the
        // earlier part of the current year.
        String conditions = "";

        // Totals of the previous years
        double incomeSum = getSum("+", "year<'" + yearNumber + "'");
        double expenseSum = getSum("-", "year<'" + yearNumber + "'");
        Log.i("DATABASE_SUM", "total of last years: " + currency.format(incomeSum) + " - "
                + currency.format(expenseSum) + " = " + currency.format(incomeSum - expenseSum));

        switch (period) {

            case FILTER_BY_DAY:
                // The day case sums from January 1st up to the end of the viewed day, by date_idx,
                // then subtracts that day's own sums, leaving everything earlier in the year.
                String dateIdxStart = func.getDateIdx("01/01/" + yearNumber, "00:00:00");
                String dateIdxEnd = func.getDateIdx(date, "23:59:59");
                double incomeDay = getSum("+", "date='" + date + "'");
                double expenseDay = getSum("-", "date='" + date + "'");
                double incomeYear = getSum("+", "date_idx BETWEEN '" + dateIdxStart + "' AND '" + dateIdxEnd + "'");
                double expenseYear = getSum("-", "date_idx BETWEEN '" + dateIdxStart + "' AND '" + dateIdxEnd + "'");
                // Example: year to date 1000 income, with 100 of it on the viewed day, adds 900 to
                // the carried income.
                incomeSum += incomeYear - incomeDay;
                expenseSum += expenseYear - expenseDay;
                break;

            case FILTER_BY_WEEK:
                // Collects every week number below the viewed week, up to 52, into one OR list;
                // week 1 collects none.
                for (int idx = 1; idx <= 52; ++idx) {
                    if (idx < weekNumber) {
                        conditions = conditions + "week='" + idx + "' OR ";
                    }
                }
                // Example: month 4 builds "month='1' OR month='2' OR month='3' OR ", and dropping
                // the last four characters " OR " gives "(month='1' OR month='2' OR month='3')".
                // In month 1 the string stays empty and nothing is added.
                if (conditions.length() > 4) { // Remove the last " OR "
                    String where = "(" + conditions.substring(0, conditions.length() - 4) + ")";
                    incomeSum += getSum("+", "year=" + yearNumber + " AND " + where);
                    expenseSum += getSum("-", "year=" + yearNumber + " AND " + where);
                }
                break;

            case FILTER_BY_FORTNIGHT:
                for (int idx = 1; idx <= 24; ++idx) {
                    if (idx < biweekNumber) {
                        conditions = conditions + "fortnight='" + idx + "' OR ";
                    }
                }
                if (conditions.length() > 4) { // Remove the last " OR "
                    String where = "(" + conditions.substring(0, conditions.length() - 4) + ")";
                    incomeSum += getSum("+", "year=" + yearNumber + " AND " + where);
                    expenseSum += getSum("-", "year=" + yearNumber + " AND " + where);
                }
                break;

            case FILTER_BY_MONTH:
                // Months before the viewed one are joined the same way; the year case has no
                // branch here.
                for (int idx = 1; idx <= 12; ++idx) {
                    if (idx < monthNumber) {
                        conditions = conditions + "month='" + idx + "' OR ";
                    }
                }
                if (conditions.length() > 4) { // Remove the last " OR "
                    String where = "(" + conditions.substring(0, conditions.length() - 4) + ")";
                    incomeSum += getSum("+", "year='" + yearNumber + "' AND " + where);
                    expenseSum += getSum("-", "year='" + yearNumber + "' AND " + where);
                }
                break;
        }
        // The initial balance from the database is added to every result, whatever the period.
        return incomeSum - expenseSum + database.getInitialBalance();
    }

    /**
     * Get sum by sign, excluding transfers unless all accounts are selected
     * @param sign
     * @param where
     * @return
     */
    private double getSum(String sign, String where) {
        // Reads the account selection on every call, so a change of that preference affects the
        // next bind without an update().
        int selection = preferences.getInt("account_selection", SELECTION_ONE_ACCOUNT);
        String sqlTransfer = func.getSqlTransfer("transfers_summaries");
        // With all accounts selected the transfer clause is dropped; any other selection,
        // including the default, adds it.
        if (selection == SELECTION_ALL_ACCOUNTS) {
            return database.getSumMultiCurrency(sign, where, getClass().getSimpleName() + " (632)");
        }
        return database.getSumMultiCurrency(sign, where + " " + sqlTransfer, getClass().getSimpleName() + " (634)");
    }

    /**
     * CARD : LAST TEN RECORDS
     * @param holder
     * @param position
     */
    private void updateLastTenRecords(HolderManager holder, int position) {
        // Lists the ten newest movements of the selected accounts, ordered by date_idx, whatever
        // the viewed period.
        ModelCardview card = mItems.get(position);
        boolean visible = card.isVisible();
        if (visible) {
            HolderLastTenRecords cardHolder = (HolderLastTenRecords) holder;
            Theme theme = new Theme(context, cardHolder.cardView);
            cardHolder.cardView.setCardBackgroundColor(theme.getCardviewBackgroundColor());
            cardHolder.textTitle.setTextColor(theme.getCardviewTitleColor());
            cardHolder.textMessage.setTextColor(theme.getTextColor());
            cardHolder.textMessage.setBackgroundColor(transparentBackground);

            cardHolder.textTitle.setText(R.string.card_last_ten_records);
            int textColor = theme.getCardviewTextColor();
            int textColorDiscrete = theme.getRowTextDiscreteColor();

            // Go to Records
            cardHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeFragment(FRAGMENT_MOVEMENT_LIST);
                }
            });

            // Call lists
            ArrayList<RelativeLayout> listLayout = cardHolder.listLayouts;
            ArrayList<ImageView> listIcons = cardHolder.listIcons;
            ArrayList<TextView> listCategories = cardHolder.listCategories;
            ArrayList<TextView> listAmounts = cardHolder.listAmounts;
            ArrayList<TextView> listDetails = cardHolder.listDetails;

            // Clean lists
            for (RelativeLayout layout: listLayout) { layout.setVisibility(View.GONE); }

            // Get cursor for "Last ten records"
            Cursor filas = database.getCursorWhere("table_movements", "*", database.getSqlAccounts(), "date_idx DESC");

            // Set rows
            if (filas.moveToFirst()) { // There are records

                // All ten rows were hidden just before, so rows left over from a reused holder
                // disappear when fewer than ten movements exist.
                cardHolder.layoutList.setVisibility(View.VISIBLE);
                cardHolder.layoutEmpty.setVisibility(View.GONE);
                int idx = 0;

                do { // Load ten rows
                    // The holder's lists need at least ten entries; the loop stops at the eleventh
                    // row instead of reading the whole cursor.
                    if (idx < 10) { // Max ten records

                        // Read data from the database
                        String account = database.getString(filas, "account");
                        String category = database.getString(filas, "category");
                        String detail = database.getString(filas, "detail");
                        String sign = database.getString(filas, "sign");
                        String isoCode = database.getString(filas, "iso_code");
                        double amount = database.getDouble(filas, "amount");
                        boolean isTransfer = database.getBoolean(filas, "transfer");

                        // Get the image
                        int icon = database.getCategoryIcon(category, sign, account, isTransfer);

                        // Check the old ISO
                        if (isoCode != null) {
                            // Movements with an empty ISO code take the code of their account; a
                            // null code is left as it is.
                            if (isoCode.isEmpty()) {
                                isoCode = database.getISOCodeFromAccount(account);
                            }
                        }

                        // Get the arrays of objects
                        ImageView img = listIcons.get(idx);
                        TextView textCategory = listCategories.get(idx);
                        TextView textAmount = listAmounts.get(idx);
                        TextView textDetail = listDetails.get(idx);
                        // Only rows that get data are shown again.
                        listLayout.get(idx).setVisibility(View.VISIBLE);

                        // Set values to each row
                        img.setImageResource(icon);
                        textCategory.setText(category);
                        textCategory.setTextColor(textColor);
                        textDetail.setText(detail);
                        textDetail.setTextColor(textColorDiscrete);
                        int resource;
                        // The arrow icon follows the sign: a movement with "+" gets the income
                        // icon and any other sign gets the expense icon, in a size that depends on
                        // the device.
                        if (isTablet) {
                            resource = sign.equals("+") ? R.drawable.small_income : R.drawable.small_expense;
                        } else {
                            resource = sign.equals("+") ? R.drawable.xsmall_income : R.drawable.xsmall_expense;
                        }

                        // A separate formatter per row, so each amount is shown in its own
                        // currency and the shared field keeps its ISO code.
                        Currency currency = new Currency(context);
                        currency.setIsoCode(isoCode);
                        textAmount.setText(currency.format(amount));
                        textAmount.setTextColor(textColor);
                        updateDrawable(textAmount, resource);
                        // idx counts filled rows and doubles as the index into the holder lists.
                        ++idx;

                    } else {
                        break;
                    }
                } while (filas.moveToNext());

            } else { // Empty records

                cardHolder.layoutEmpty.setVisibility(View.VISIBLE);
                cardHolder.layoutList.setVisibility(View.GONE);
                // The swing draws attention to the empty layout each time the card binds with no
                // movements.
                YoYo.with(Techniques.Swing).duration(ANIMATION_DELAY).playOn(cardHolder.layoutEmpty);
            }
            filas.close();
        }
    }

    /**
     * CARD : SUMMARY BY CATEGORY
     * @param holder
     * @param position
     */
    private void updateSummaryByCategory(HolderManager holder, int position) {
        // Groups the period's expenses by category: up to nine rows, one overflow row and a chart
        // of all categories.
        ModelCardview card = mItems.get(position);
        boolean visible = card.isVisible();
        if (visible) {
            HolderSummaryByCategory cardHolder = (HolderSummaryByCategory) holder;
            Theme theme = new Theme(context, cardHolder.cardView);
            cardHolder.cardView.setCardBackgroundColor(theme.getCardviewBackgroundColor());
            cardHolder.textTitle.setTextColor(theme.getCardviewTitleColor());
            cardHolder.textSubTitle.setTextColor(theme.getRowTextDiscreteColor());
            cardHolder.textMessage.setTextColor(theme.getTextColor());
            cardHolder.textMessage.setBackgroundColor(transparentBackground);

            int textColor = theme.getCardviewTextColor();

            cardHolder.textTitle.setText(getCardTitle(CARD_SUMMARY_BY_CATEGORY));
            cardHolder.textSubTitle.setText(getCardSubtitle());

            // Fill lists
            ArrayList<Integer> listCircles = getListCircles();
            ArrayList<TextView> listColors = cardHolder.listColors;
            ArrayList<TextView> listDescriptions = cardHolder.listDescriptions;
            ArrayList<TextView> listAmounts = cardHolder.listAmounts;
            Colors colores = new Colors(context);
            // The chart receives the colors from getListColors(4), while the rows use the fixed
            // circle drawables.
            ArrayList<Integer> listChartColors = colores.getListColors(4);

            // Add chart view
            FrameLayout frameLayout = cardHolder.frameLayout;

            // Clean lists
            ArrayList<RelativeLayout> listLayouts = cardHolder.listLayouts;
            // Every row is hidden first, so a reused holder shows only as many rows as there are
            // categories now.
            for (RelativeLayout layout: listLayouts) { layout.setVisibility(View.GONE); }

            // Call method & get data from listModelReportCategory
            boolean empty = createListRowCategory(true);

            // Go to Reports by category
            cardHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeFragment(FRAGMENT_REPORTS_BY_CATEGORY);
                }
            });

            // empty is true only when getCursor found no expense rows at all.
            if (empty) { // "no category..." message

                cardHolder.layoutEmpty.setVisibility(View.VISIBLE);
                cardHolder.layoutList.setVisibility(View.GONE);
                // While "tour_add_expense" is still true, the default, the empty layout does not
                // swing.
                if (!preferences.getBoolean("tour_add_expense", true)) {
                    YoYo.with(Techniques.Swing).duration(ANIMATION_DELAY).playOn(cardHolder.layoutEmpty);
                }

            } else {

                cardHolder.layoutList.setVisibility(View.VISIBLE);
                cardHolder.layoutEmpty.setVisibility(View.GONE);

                // Accumulates the amounts from the tenth category onward into the single overflow
                // row.
                double sumOthers = 0;
                int resource;
                for (int idx = 0; idx < listModelReportCategory.size(); ++idx) {

                    ModelReportCategory modelReportCategory = listModelReportCategory.get(idx);

                    if (isTablet) {
                        resource = R.drawable.small_expense;
                    } else {
                        resource = R.drawable.xsmall_expense;
                    }

                    // Rows 0 to 8 show the category, its amount, and its movement count in a
                    // circle drawable of the same index; there are exactly nine circles.
                    if (idx < 9) { // Show the 9 first values

                        listColors.get(idx).setText(String.valueOf(modelReportCategory.getCounter()));
                        listColors.get(idx).setBackgroundResource(listCircles.get(idx));

                        listDescriptions.get(idx).setText(modelReportCategory.getCategory());
                        listDescriptions.get(idx).setTextColor(textColor);

                        listAmounts.get(idx).setText(currency.format(modelReportCategory.getAmount()));
                        updateDrawable(listAmounts.get(idx), resource);
                        listAmounts.get(idx).setTextColor(textColor);

                        listLayouts.get(idx).setVisibility(View.VISIBLE);

                    } else {

                        // Always true in this branch. Row 9 is rewritten on each pass, so it ends
                        // up with the sum of every category from index 9 on. Example: twelve
                        // categories put categories 9, 10 and 11 into it.
                        if (idx >= 9) { // Show "other"

                            sumOthers += modelReportCategory.getAmount();
                            listDescriptions.get(9).setText("...");
                            listDescriptions.get(9).setTextColor(textColor);

                            listAmounts.get(9).setText(currency.format(sumOthers));
                            updateDrawable(listAmounts.get(9), resource);
                            listAmounts.get(9).setTextColor(textColor);

                            listLayouts.get(9).setVisibility(View.VISIBLE);
                        }
                    }
                }

                // Create chart view
                ChartView chartView =  new ChartView(context, theme.getCardviewBackgroundColor(), listModelReportCategory, listChartColors);
                // The chart is given the full sorted list, so it covers every category, including
                // those summed into row 9.
                if (frameLayout != null) {
                    frameLayout.removeAllViews();
                    frameLayout.addView(chartView);
                }
            }
        }
    }

    //======================================================================================
    //======================================================================================

    /**
     * Create list row
     * @return
     */
    private boolean createListRowCategory(boolean isOrderBy) {

        // Rebuilds the shared category list for the viewed period; the return value tells callers
        // whether there were no expense rows.
        boolean empty = false;

        listModelReportCategory = new ArrayList<>();
        // The period's total expense goes into every entry as its total, for use by its consumers.
        double total = getTotal("-");
        Cursor filas = getCursor();

        // Reads every expense row from getCursor and folds it into one entry per category name.
        if (filas.moveToFirst()) {
            do {
                // Read data
                String account = database.getString(filas, "account");
                String category = database.getString(filas, "category");
                Double amount= database.getDouble(filas, "amount");

                // Search if this category already exists in the list
                int index = search(category, listModelReportCategory);

                // A new category starts with a count of 1; later rows add their amount and
                // increase the count.
                if (index == -1) {
                    listModelReportCategory.add(new ModelReportCategory(category, "-", account, amount, total, 1, false));
                } else {
                    // Get preview data
                    ModelReportCategory modelReportCategory = listModelReportCategory.get(index);
                    int counter = modelReportCategory.getCounter() + 1;
                    // Example: amounts 20 and 30 in the same category give one entry with amount
                    // 50 and count 2.
                    modelReportCategory.setAmount(amount + modelReportCategory.getAmount());
                    modelReportCategory.setCounter(counter);
                    listModelReportCategory.set(index, modelReportCategory);
                }

            } while (filas.moveToNext());
        } else {
            // No rows leaves the list empty, so callers skip reading it.
            empty = true;
        }

        // Sorting by amount
        if (isOrderBy) {
            // Sorting happens only on request. The pie card passes false and keeps the order in
            // which the categories first appeared in the cursor.
            if (!listModelReportCategory.isEmpty()) {

                ModelReportCategory modelReportCategory;
                String category;
                for (int idx = 0; idx < listModelReportCategory.size(); ++idx) {
                    modelReportCategory = listModelReportCategory.get(idx);
                    category = modelReportCategory.getCategory();
                    modelReportCategory.setCategory(category);
                }
                // Sorts by descending amount, so the summary card's first nine rows are the
                // largest expenses.
                Collections.sort(listModelReportCategory, new Comparator<ModelReportCategory>() {
                    @Override
                    public int compare(ModelReportCategory a1, ModelReportCategory a2) {
                        double value1 = a1.getAmount();
                        double value2 = a2.getAmount();
                        // Returns -1 when a1 is larger, which puts it first; equal amounts compare
                        // as 0 and keep their relative order, because Collections.sort is stable.
                        return value1 > value2 ? -1 : value1 < value2 ? 1 : 0;
                    }
                });
            }
        }
        filas.close();
        return empty;
    }
    /**
     * Search category
     * @param category
     * @param list
     * @return
     */
    private static int search(String category, ArrayList<ModelReportCategory> list) {
        // Category names are matched with equals, which is case-sensitive; the search is linear
        // and returns the first match, or -1 when nothing matches.
        for (int idx = 0; idx < list.size(); ++idx) {
            if (list.get(idx).getCategory().equals(category)) {
                return idx;
            }
        }
        return -1;
    }

    /**
     * Get circumferences to paint
     * @return
     */
    private ArrayList<Integer> getListCircles() {
        // Nine circles, one for each individual summary row, in the same index order.
        ArrayList<Integer> list = new ArrayList<>();
        list.add(R.drawable.circle_shape_01);
        list.add(R.drawable.circle_shape_02);
        list.add(R.drawable.circle_shape_03);
        list.add(R.drawable.circle_shape_04);
        list.add(R.drawable.circle_shape_05);
        list.add(R.drawable.circle_shape_06);
        list.add(R.drawable.circle_shape_07);
        list.add(R.drawable.circle_shape_08);
        list.add(R.drawable.circle_shape_09);
        return list;
    }

    /**
     * CARD : CHART PIE
     * @param holder
     * @param position
     */
    private void updateChartPie(HolderManager holder, int position) {
        // Draws the period's expense categories as a pie chart with MPAndroidChart.
        ModelCardview card = mItems.get(position);
        boolean visible = card.isVisible();
        if (visible) {
            final HolderChartPie cardHolder = (HolderChartPie) holder;
            Theme theme = new Theme(context, cardHolder.cardView);
            cardHolder.cardView.setCardBackgroundColor(theme.getCardviewBackgroundColor());
            cardHolder.textTitle.setTextColor(theme.getCardviewTitleColor());
            cardHolder.textSubTitle.setTextColor(theme.getRowTextDiscreteColor());
            cardHolder.textMessage.setTextColor(theme.getTextColor());
            cardHolder.textMessage.setBackgroundColor(transparentBackground);

            cardHolder.textTitle.setText(getCardTitle(CARD_CHART_PIE));
            cardHolder.textSubTitle.setText(getCardSubtitle());

            // Unsorted, so slices follow the order in which categories first appear among the
            // expense rows.
            boolean empty = createListRowCategory(false);

            cardHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping this card only plays an animation; it opens no other screen.
                    YoYo.with(Techniques.Swing).duration(ANIMATION_DELAY).playOn(cardHolder.cardView);
                }
            });

            // The chart is hidden and the empty layout swings each time there are no expense rows.
            if (empty) { // It is not possible to create the Pie Chart

                cardHolder.layoutEmpty.setVisibility(View.VISIBLE);
                cardHolder.chartView.setVisibility(View.GONE);
                YoYo.with(Techniques.Swing).duration(ANIMATION_DELAY).playOn(cardHolder.layoutEmpty);

            } else {

                cardHolder.chartView.setVisibility(View.VISIBLE);
                cardHolder.layoutEmpty.setVisibility(View.GONE);

                ArrayList<Entry> listEntries = new ArrayList<>();
                ArrayList<String> listTitles = new ArrayList<>();

                // Entries take the slice amount and its x index, and titles are kept at the same
                // index so that PieData can pair them.
                for (int idx = 0; idx < listModelReportCategory.size(); ++idx) {

                    // Read data
                    ModelReportCategory modelReportCategory = listModelReportCategory.get(idx);
                    float amount = (float) modelReportCategory.getAmount();

                    // Indexes 0 through 9 each get their own slice, so up to ten slices are drawn
                    // individually.
                    if (idx <= 9) {
                        listEntries.add(new Entry(amount, idx));
                        listTitles.add(modelReportCategory.getCategory());

                    } else if (idx > 9) { // Show others
                        // From index 10 on, amounts are added into slice 9, and its title becomes
                        // "...". Example: eleven categories make slice 9 hold categories 9 and 10
                        // together.
                        Entry entry = listEntries.get(9);
                        amount = entry.getVal() + amount;
                        entry.setVal(amount);
                        listEntries.set(9, entry);
                        listTitles.set(9, "...");
                    }
                }

                // The empty label leaves the data set without a name.
                PieDataSet dataSet = new PieDataSet(listEntries, "");
                dataSet.setSliceSpace(2);
                dataSet.setSelectionShift(5);

                // Colors
                Colors colores = new Colors(context);
                // Colors come from getListColors(1).
                dataSet.setColors(colores.getListColors(1));

                // Show charts
                PieData data = new PieData(listTitles, dataSet);
                // With setUsePercentValues below, PercentFormatter shows each slice as a
                // percentage of the whole instead of an amount.
                data.setValueFormatter(new PercentFormatter());
                data.setValueTextSize(11f);
                data.setValueTextColor(Color.BLACK);
                cardHolder.chartView.setData(data);
                // Clears any highlighted slice left from earlier data on a reused holder.
                cardHolder.chartView.highlightValues(null);
                cardHolder.chartView.setUsePercentValues(true);
                cardHolder.chartView.setRotationEnabled(false);
                cardHolder.chartView.setDrawSliceText(false);
                cardHolder.chartView.invalidate();
            }
        }
    }

    //======================================================================================
    //======================================================================================

    /**
     * CARD : BUTTONS ADD 01
     * @param holder
     */
    private void updateButtonsAdd01(HolderManager holder) {
        // Each button stores which page ActivityAddRecords should show, then starts it with a
        // slide-in transition.
        HolderButtonsAdd01 cardHolder = (HolderButtonsAdd01) holder;
        Theme theme = new Theme(context, cardHolder.cardView);
        cardHolder.cardView.setCardBackgroundColor(theme.getCardviewBackgroundColor());
        cardHolder.buttonAddIncome.setTextColor(theme.getButtonTextColor());
        cardHolder.buttonAddIncome.setBackgroundResource(theme.getButtonResource());
        cardHolder.buttonAddExpense.setTextColor(theme.getButtonTextColor());
        cardHolder.buttonAddExpense.setBackgroundResource(theme.getButtonResource());

        // Add records by one
        cardHolder.buttonAddIncome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pager index is written before startActivity; apply updates the in-memory
                // preferences at once, so the value is there when the new activity reads it.
                preferences.edit().putInt("pager_index", ActivityAddRecords.FRAGMENT_ADD_INCOME).apply();
                context.startActivity(new Intent(activity, ActivityAddRecords.class));
                activity.overridePendingTransition(R.anim.left_in, R.anim.left_out); // Transition
            }
        });
        cardHolder.buttonAddExpense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences.edit().putInt("pager_index", ActivityAddRecords.FRAGMENT_ADD_EXPENSE).apply();
                context.startActivity(new Intent(activity, ActivityAddRecords.class));
                activity.overridePendingTransition(R.anim.left_in, R.anim.left_out); // Transition
            }
        });
    }

    /**
     * CARD: BUTTONS ADD 02
     * @param holder
     */
    private void updateButtonsAdd02(HolderManager holder) {

        // Same flow as the first button card, with text views as targets and a third target for
        // transfers.
        HolderButtonsAdd02 cardHolder = (HolderButtonsAdd02) holder;
        Theme theme = new Theme(context, cardHolder.cardView);
        cardHolder.cardView.setCardBackgroundColor(theme.getCardviewBackgroundColor());

        // Add records by tabs
        cardHolder.textAddIncome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences.edit().putInt("pager_index", ActivityAddRecords.FRAGMENT_ADD_INCOME).apply();
                context.startActivity(new Intent(activity, ActivityAddRecords.class));
                activity.overridePendingTransition(R.anim.left_in, R.anim.left_out); // Transition
            }
        });
        cardHolder.textAddExpense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences.edit().putInt("pager_index", ActivityAddRecords.FRAGMENT_ADD_EXPENSE).apply();
                context.startActivity(new Intent(activity, ActivityAddRecords.class));
                activity.overridePendingTransition(R.anim.left_in, R.anim.left_out); // Transition
            }
        });
        // Opens ActivityAddRecords on the transfer page.
        cardHolder.textTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences.edit().putInt("pager_index", ActivityAddRecords.FRAGMENT_TRANSFER).apply();
                context.startActivity(new Intent(activity, ActivityAddRecords.class));
                activity.overridePendingTransition(R.anim.left_in, R.anim.left_out); // Transition
            }
        });
    }

    /**
     * CARD: BUTTONS ADD 03
     * @param holder
     */
    private void updateButtonsAdd03(HolderManager holder) {
        // Same three targets as the second button card, as images.
        HolderButtonsAdd03 cardHolder = (HolderButtonsAdd03) holder;
        Theme theme = new Theme(context, cardHolder.cardView);
        cardHolder.cardView.setCardBackgroundColor(theme.getCardviewBackgroundColor());

        // Add records by tabs
        cardHolder.imageAddIncome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences.edit().putInt("pager_index", ActivityAddRecords.FRAGMENT_ADD_INCOME).apply();
                context.startActivity(new Intent(activity, ActivityAddRecords.class));
                activity.overridePendingTransition(R.anim.left_in, R.anim.left_out); // Transition
            }
        });
        cardHolder.imageAddExpense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences.edit().putInt("pager_index", ActivityAddRecords.FRAGMENT_ADD_EXPENSE).apply();
                context.startActivity(new Intent(activity, ActivityAddRecords.class));
                activity.overridePendingTransition(R.anim.left_in, R.anim.left_out); // Transition
            }
        });
        cardHolder.imageTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences.edit().putInt("pager_index", ActivityAddRecords.FRAGMENT_TRANSFER).apply();
                context.startActivity(new Intent(activity, ActivityAddRecords.class));
                activity.overridePendingTransition(R.anim.left_in, R.anim.left_out); // Transition
            }
        });
    }

    /**
     * Update empty card
     * @param holder
     */
    private void updateEmpty(HolderManager holder) {
        // The placeholder is bound only to hide its card.
        HolderEmpty cardHolder = (HolderEmpty) holder;
        // INVISIBLE keeps the card's space in the layout, while GONE would remove it.
        cardHolder.cardView.setVisibility(View.INVISIBLE);

    }

    //==================================================================================================
    //==================================================================================================
    //==================================================================================================

    /**
     * Change Fragment
     * @param fragment
     */
    private void changeFragment(int fragment) {
        // Writes what the target fragment needs into the preferences and then asks the activity to
        // switch; the local period shadows the field, which is read as this.period.
        SharedPreferences.Editor editor = preferences.edit();
        // The report date, month and year numbers all come from the period being viewed.
        int period;
        switch (fragment) {

            // The movement list opens on the viewed month, newest first.
            case FRAGMENT_MOVEMENT_LIST:
                editor.putString("list_name_month", func.getMonthName(date));
                editor.putInt("list_month_number", func.getMonthNumber(date));
                editor.putInt("list_year_number", func.getYearNumber(date));
                editor.putString("list_order", "DESC");
                editor.apply();
                break;

            case FRAGMENT_REPORTS_BY_DATE:

                // The date report uses its own period codes: week 3, fortnight 4, month 5, year 6,
                // and 0 for day or anything else.
                switch (this.period) {
                    case FILTER_BY_WEEK: period = 3; break;
                    case FILTER_BY_FORTNIGHT: period = 4; break;
                    case FILTER_BY_MONTH: period = 5; break;
                    case FILTER_BY_YEAR: period = 6; break;
                    default: period = 0; break;
                }

                editor.putString("report_date_date", date);
                editor.putInt("report_date_type", 0);
                editor.putInt("report_date_period", period);
                editor.putInt("report_date_month_number", mMonth);
                editor.putInt("report_date_year_number", year);
                editor.apply();
                break;

            case FRAGMENT_REPORTS_BY_CATEGORY:

                // The category report numbers its periods one lower than the date report: week 2,
                // fortnight 3, month 4, year 5, and 0 for day.
                switch (this.period) {
                    case FILTER_BY_WEEK: period = 2; break;
                    case FILTER_BY_FORTNIGHT: period = 3; break;
                    case FILTER_BY_MONTH: period = 4; break;
                    case FILTER_BY_YEAR: period = 5; break;
                    default: period = 0; break;
                }

                editor.putString("report_category_date", date);
                editor.putInt("report_category_type", 1);
                editor.putInt("report_category_period", period);
                editor.putInt("report_category_week_number", week);
                editor.putInt("report_category_biweek_number", biweek);
                editor.putInt("report_category_month_number", mMonth);
                editor.putInt("report_category_year_number", year);
                editor.apply();
                break;
        }

        // Called after apply(), so the stored values are already visible in memory when the new
        // fragment starts.
        commander.changeFragment(fragment); // Navigation Activity
    }

    /**
     * Titles
     * @param typeCard
     * @return
     */
    private String getCardTitle(int typeCard) {
        // Looks up the title by period and card type; any pair not listed, such as a card other
        // than the four shown, returns "".
        String str = "";
        switch (period) {
            case FILTER_BY_DAY:
                switch (typeCard) {
                    case CARD_BALANCE:
                        str = func.getstr(R.string.card_balance_by_day);
                        break;
                    case CARD_BALANCE_REMAINING:
                        str = func.getstr(R.string.card_balance_remainings_by_day);
                        break;
                    case CARD_SUMMARY_BY_CATEGORY:
                        str = func.getstr(R.string.card_summary_by_category_by_day);
                        break;
                    case CARD_CHART_PIE:
                        str = func.getstr(R.string.card_chart_pie_by_day);
                        break;
                }
                break;
            case FILTER_BY_WEEK:
                switch (typeCard) {
                    case CARD_BALANCE:
                        str = func.getstr(R.string.card_balance_weekly);
                        break;
                    case CARD_BALANCE_REMAINING:
                        str = func.getstr(R.string.card_balance_remainings_weekly);
                        break;
                    case CARD_SUMMARY_BY_CATEGORY:
                        str = func.getstr(R.string.card_summary_by_category_weekly);
                        break;
                    case CARD_CHART_PIE:
                        str = func.getstr(R.string.card_chart_pie_weekly);
                        break;
                }
                break;
            case FILTER_BY_FORTNIGHT:
                switch (typeCard) {
                    case CARD_BALANCE:
                        str = func.getstr(R.string.card_balance_biweekly);
                        break;
                    case CARD_BALANCE_REMAINING:
                        str = func.getstr(R.string.card_balance_remainings_biweekly);
                        break;
                    case CARD_SUMMARY_BY_CATEGORY:
                        str = func.getstr(R.string.card_summary_by_category_biweekly);
                        break;
                    case CARD_CHART_PIE:
                        str = func.getstr(R.string.card_chart_pie_biweekly);
                        break;
                }
                break;
            case FILTER_BY_MONTH:
                switch (typeCard) {
                    case CARD_BALANCE:
                        str = func.getstr(R.string.card_balance_monthly);
                        break;
                    case CARD_BALANCE_REMAINING:
                        str = func.getstr(R.string.card_balance_remainings_monthly);
                        break;
                    case CARD_SUMMARY_BY_CATEGORY:
                        str = func.getstr(R.string.card_summary_by_category_monthly);
                        break;
                    case CARD_CHART_PIE:
                        str = func.getstr(R.string.card_chart_pie_monthly);
                        break;
                }
                break;
            case FILTER_BY_YEAR:
                switch (typeCard) {
                    case CARD_BALANCE:
                        str = func.getstr(R.string.card_balance_yearly);
                        break;
                    case CARD_BALANCE_REMAINING:
                        str = func.getstr(R.string.card_balance_remainings_yearly);
                        break;
                    case CARD_SUMMARY_BY_CATEGORY:
                        str = func.getstr(R.string.card_summary_by_category_yearly);
                        break;
                    case CARD_CHART_PIE:
                        str = func.getstr(R.string.card_chart_pie_yearly);
                        break;
                }
                break;
        }
        return str;
    }

    /**
     * Subtitle
     * @return
     */
    private String getCardSubtitle() {
        // Describes the viewed position: the formatted date for days, the week range and year for
        // weeks, the fortnight name and year for fortnights, the month name and year for months,
        // and the year alone for years.
        String str = "";
        switch (period) {
            case FILTER_BY_DAY:
                str = func.getDateToDisplay(date);
                break;
            case FILTER_BY_WEEK:
                str = func.getWeekPeriod(week, year) + ", " + year;
                break;
            case FILTER_BY_FORTNIGHT:
                str = getBiweek(date) + ", " + year;
                break;
            case FILTER_BY_MONTH:
                str = func.getMonthName(date) + ", " + year;
                break;
            case FILTER_BY_YEAR:
                // The year comes from date, which the year swipe always sets to the 31st of
                // December of the viewed year.
                str = String.valueOf(func.getYearNumber(date));
                break;
        }
        return str;
    }

    /**
     * Get biweekly
     * @param date
     * @return
     */
    private String getBiweek(String date) {
        // Turns the 1-based fortnight number of the date into a 0-based index into the list that
        // func builds for the viewed year.
        int biweekNumber = func.getBiweekNumber(date) - 1;
        List<String> list = func.getBiweeks(year);
        return list.get(biweekNumber);
    }

    /**
     * Change fragment listener
     */
    public interface OnChangeFragmentListener {
        /**
         * Implemented by the hosting activity, which the constructor casts; it receives one of the
         * FRAGMENT_ ids.
         */
        void changeFragment(int fragment);
    }

    private int getColor(int color) {
        // Resolves a color resource id into an ARGB value for the adapter's context.
        return ContextCompat.getColor(context, color);
    }
}

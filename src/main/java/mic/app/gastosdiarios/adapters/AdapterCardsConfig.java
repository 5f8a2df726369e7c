/*
 * Fills a RecyclerView with preview cards for a settings screen, one row per record of
 * table_cardviews, each card carrying a switch that turns it on or off. update() loads the rows
 * into mItems. getItemViewType returns each row's id_card, so onCreateViewHolder inflates the
 * matching layout and holder class, and onBindViewHolder sends the row to one update method per
 * card type. The cards show sample figures: random amounts from getRandom, fixed balances, and
 * category names read from the database. Flipping a switch calls updateCardview, which writes the
 * show column and keeps mItems in step. The Database, Function, IconFactory and Currency objects
 * are held for the adapter's whole lifetime.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import mic.app.gastosdiarios.R;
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
import mic.app.gastosdiarios.holders.HolderFlowRecentDays;
import mic.app.gastosdiarios.holders.HolderLastTenRecords;
import mic.app.gastosdiarios.holders.HolderManager;
import mic.app.gastosdiarios.holders.HolderSummaryByCategory;
import mic.app.gastosdiarios.models.ModelCardview;
import mic.app.gastosdiarios.models.ModelCategoryIcon;
import mic.app.gastosdiarios.models.ModelFlow;
import mic.app.gastosdiarios.models.ModelReportCategory;
import mic.app.gastosdiarios.utils.Colors;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.IconFactory;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Serves as both the RecyclerView adapter and the ItemTouchHelperAdapter for the card list, with
 * all card data held in mItems.
 */
public class AdapterCardsConfig extends RecyclerView.Adapter<HolderManager> implements ItemTouchHelperAdapter {
    private static final String TAG = "ADAPTER_CARDS_CONFIG";
    private IconFactory iconFactory;
    /**
     * Holds one ModelCardview per table_cardviews row, in the order the cursor returns them.
     * update() replaces it whole, and updateCardview replaces single entries in place.
     */
    private ArrayList<ModelCardview> mItems;
    private Context context;
    private Function func;
    private Database database;
    /**
     * Formats every amount shown on the cards. It is built from the context in the constructor
     * rather than passed in.
     */
    private Currency currency;

    /**
     * These constants are the id_card values stored in table_cardviews. getItemViewType returns
     * id_card unchanged, so the same numbers choose the layout in onCreateViewHolder and the fill
     * method in onBindViewHolder.
     */
    private static final int CARD_FLOW_RECENT_DAYS = 0;
    private static final int CARD_BALANCE = 1;
    private static final int CARD_BALANCE_REMAINING = 2;
    private static final int CARD_LAST_TEN_RECORDS = 3;
    private static final int CARD_SUMMARY_BY_CATEGORY = 4;
    private static final int CARD_CHART_PIE = 5;
    private static final int CARD_BUTTONS_ADD_01 = 6;
    private static final int CARD_BUTTONS_ADD_02 = 7;
    private static final int CARD_BUTTONS_ADD_03 = 8;


    /**
     * update() runs last because it reads through database and may show a Toast with context, so
     * both fields must already be set.
     */
    public AdapterCardsConfig(Context context, Database database, Function func, IconFactory iconFactory) {
        currency = new Currency(context);
        this.context = context;
        this.func = func;
        this.database = database;
        this.iconFactory = iconFactory;
        update();
    }


    @NonNull
    @Override
    public HolderManager onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        HolderManager holderManager = null;
        switch (viewType) {
            case CARD_FLOW_RECENT_DAYS:
                // Each case builds the holder that matches its layout; the bind methods later cast
                // the holder back to that class, so a case and its layout must stay paired.
                holderManager = new HolderFlowRecentDays(getView(parent, R.layout.card_flow_recent_days));
                break;

            case CARD_BALANCE:
                holderManager = new HolderBalance(getView(parent, R.layout.card_balance));
                break;

            case CARD_BALANCE_REMAINING:
                holderManager = new HolderBalanceRemainings(getView(parent, R.layout.card_balance_remainings));
                break;

            case CARD_LAST_TEN_RECORDS:
                // The last-ten-records card reuses the generic card_list layout.
                holderManager = new HolderLastTenRecords(getView(parent, R.layout.card_list));
                break;

            case CARD_SUMMARY_BY_CATEGORY:
                holderManager = new HolderSummaryByCategory(getView(parent, R.layout.card_summary_by_category));
                break;

            case CARD_CHART_PIE:
                holderManager = new HolderChartPie(getView(parent, R.layout.card_chart));
                break;

            case CARD_BUTTONS_ADD_01:
                holderManager = new HolderButtonsAdd01(getView(parent, R.layout.card_buttons_add_01));
                break;

            case CARD_BUTTONS_ADD_02:
                holderManager = new HolderButtonsAdd02(getView(parent, R.layout.card_buttons_add_02));
                break;

            case CARD_BUTTONS_ADD_03:
                holderManager = new HolderButtonsAdd03(getView(parent, R.layout.card_buttons_add_03));
                break;
        }
        return holderManager;
    }


    private View getView(ViewGroup parent, int layoutId) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the layout params of the root are resolved.
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }


    @Override
    public void onBindViewHolder(@NonNull HolderManager holder, final int position) {
        // The type comes from getItemViewType for the same position, so it matches the holder
        // class created in onCreateViewHolder and the casts in the update methods succeed.
        switch (getItemViewType(position)) {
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
                updateButtonsAdd01(holder, position);
                break;

            case CARD_BUTTONS_ADD_02:
                updateButtonsAdd02(holder, position);
                break;

            case CARD_BUTTONS_ADD_03:
                updateButtonsAdd03(holder, position);
                break;
        }
    }


    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The card's id_card doubles as its view type. Two rows with the same id_card therefore
        // share a layout and a holder pool.
        return mItems.get(position).getIdCard();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Returning false means a drag never changes mItems, so the order stays the one loaded by
        // update().
        return false;
    }

    @Override
    public void onItemSwiped(int position, int direction) {

    }

    /**
     * Rebuilds mItems from the database, then tells the RecyclerView to rebind every card.
     */
    public void update() {
        mItems = new ArrayList<>();
        try {
            // Reads all columns of table_cardviews, passing id_card as the ordering column.
            Cursor cursor = database.getCursorOrder("table_cardviews", "*", "id_card");
            // On an empty table moveToFirst is false, so mItems stays empty and getItemCount
            // returns 0.
            if (cursor.moveToFirst()) {
                do {
                    boolean isVisible = database.getBoolean(cursor, "show");
                    int idCard = database.getInteger(cursor, "id_card");
                    // The number column is stored in each model only; list position still follows
                    // the cursor order.
                    int itemOrder = database.getInteger(cursor, "number");
                    mItems.add(new ModelCardview(idCard, itemOrder, isVisible));
                } while (cursor.moveToNext());
            }
            cursor.close();
            // Runs only after the whole cursor has been read, so the RecyclerView never sees a
            // half-filled list.
            notifyDataSetChanged();
        } catch (SQLiteException sqLiteException) {
            // On failure mItems stays the empty list created above and notifyDataSetChanged is not
            // called. The database object is handed its SQLiteDatabase and the user is asked to
            // restart.
            database.onDatabaseChanged(database.getSQLiteDatabase());
            Toast.makeText(context, "Restart the app", Toast.LENGTH_LONG).show();
            Log.i(TAG, "Error: " + sqLiteException.getMessage());
        }
    }


    private void updateFlowRecentDays(HolderManager holder, final int position) {
        HolderFlowRecentDays holderFlow = (HolderFlowRecentDays) holder;
        // A Theme is built for each bind from this card's view, and its colours are applied to the
        // card and switch below.
        Theme theme = new Theme(context, holderFlow.cardView);
        holderFlow.cardView.setCardBackgroundColor(theme.getCardviewBackgroundColor());
        holderFlow.switchTitle.setTextColor(theme.getCardviewTitleColor());
        // On this screen the switch acts as the card title, so textTitle is hidden and the switch
        // stays visible.
        holderFlow.switchTitle.setVisibility(View.VISIBLE);
        holderFlow.textMessage.setVisibility(View.GONE);
        holderFlow.textTitle.setVisibility(View.GONE);
        // setChecked runs before the new listener is attached.
        holderFlow.switchTitle.setChecked(mItems.get(position).isVisible());
        holderFlow.switchTitle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // position is captured when the row is bound, and the id_card is read from mItems
                // only when the user toggles.
                updateCardview(mItems.get(position).getIdCard(), isChecked);
            }
        });

        // Fresh random sample data is drawn on every bind, so the chart changes each time the card
        // scrolls back into view.
        ArrayList<ModelFlow> listFlow = getListFlow();
        FrameLayout frameLayout = holderFlow.frameLayout;
        frameLayout.setVisibility(View.VISIBLE);
        int textColor = theme.getCardviewTextColor();
        int backgroundColor = theme.getCardviewBackgroundColor();
        // The text and background colours come from the theme so the drawn chart matches the card.
        FlowView flowView = new FlowView(context, textColor, backgroundColor, 2, listFlow, false);
        // A recycled holder still holds the FlowView from its previous bind. Clearing first stops
        // a second chart being stacked on top.
        frameLayout.removeAllViews();
        frameLayout.addView(flowView);
    }


    // Sample income/expense data for the last seven days, newest first
    private ArrayList<ModelFlow> getListFlow() {
        ArrayList<ModelFlow> listFlow = new ArrayList<>();
        int listSize = 7;
        // Today's date string is split into numbers so the loop can count days backwards by hand.
        String today = func.getDate();

        int day = func.getDayNumber(today);
        int month = func.getMonthNumber(today);
        int year = func.getYearNumber(today);

        for (int i = 0; i < listSize; i++) {
            // The income range is higher than the expense range (500 to 5700 against 100 to 3000),
            // but a single day can still show a loss.
            double income = getRandom(500.00, 5700.00);
            double expense = getRandom(100.00, 3000.00);

            // The numbers are put back into a date string only so getShortMonthName can read the
            // month. The label then joins the unpadded day with that short name.
            String txtDate = func.doubleDigit(day) + "/" + func.doubleDigit(month) + "/" + year;
            String shortMonth = func.getShortMonthName(txtDate);
            String date = day + "-" + shortMonth;

            listFlow.add(new ModelFlow(date, income, expense));

            // Stepping back from day 1 moves to the previous month. For example, day 1 of month 3
            // becomes month 2, and getLastDayOfMonth on day 1 of month 2 gives that month's last
            // day for the next label. From month 1 the loop wraps to month 12 of the year before.
            if (day <= 1) {
                if (month <= 1) {
                    month = 12;
                    year--;
                } else {
                    month--;
                }
                // The day in newDate is still 1; it only lets the string name a valid date inside
                // the target month.
                String newDate = func.doubleDigit(day) + "/" + func.doubleDigit(month) + "/" + year;
                day = func.getLastDayOfMonth(newDate);
            } else {
                day--;
            }
        }
        return listFlow;
    }

    private void updateBalance(HolderManager holder, final int position) {
        // Fills the monthly balance card with fixed sample figures instead of recorded data.
        HolderBalance holderBalance = (HolderBalance) holder;
        Theme theme = new Theme(context, holderBalance.cardView);
        holderBalance.cardView.setCardBackgroundColor(theme.getCardviewBackgroundColor());
        holderBalance.switchTitle.setTextColor(theme.getCardviewTitleColor());
        holderBalance.switchTitle.setVisibility(View.VISIBLE);
        holderBalance.textTitle.setVisibility(View.GONE);
        holderBalance.textSubTitle.setTextColor(theme.getRowTextDiscreteColor());
        holderBalance.switchTitle.setChecked(mItems.get(position).isVisible());
        holderBalance.switchTitle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateCardview(mItems.get(position).getIdCard(), isChecked);
            }
        });

        int cardviewTextColor = theme.getCardviewTextColor();
        // Each label gets the theme text colour and the text_size_2 size, overriding whatever the
        // layout set.
        updateText(holderBalance.text1, cardviewTextColor);
        updateText(holderBalance.text2, cardviewTextColor);
        updateText(holderBalance.text3, cardviewTextColor);
        updateText(holderBalance.textIncome, cardviewTextColor);
        updateText(holderBalance.textExpense, cardviewTextColor);
        updateText(holderBalance.textBalance, cardviewTextColor);

        // The switch carries the card title because textTitle is hidden.
        holderBalance.switchTitle.setText(R.string.card_balance_monthly);
        String date = func.getDate();
        // The subtitle names the current month, taken from today's date.
        holderBalance.textSubTitle.setText(func.getMonthName(date));

        double incomeAmount = 3750.00;
        double expenseAmount = 2930.00;
        // With these constants the balance is 3750 - 2930 = 820. It is always positive, so the
        // fixed green colour below fits it.
        double balance = incomeAmount - expenseAmount;
        holderBalance.textIncome.setText(currency.format(incomeAmount));
        holderBalance.textExpense.setText(currency.format(expenseAmount));
        holderBalance.textBalance.setText(currency.format(balance));
        holderBalance.textBalance.setTextColor(getColor(R.color.green_900));
    }


    /**
     * Works like updateBalance but adds a remaining-amount row, so the card has four figures and
     * one more caption.
     */
    private void updateBalanceRemainings(HolderManager holder, final int position) {
        HolderBalanceRemainings holderBalance = (HolderBalanceRemainings) holder;
        Theme theme = new Theme(context, holderBalance.cardView);
        holderBalance.cardView.setCardBackgroundColor(theme.getCardviewBackgroundColor());
        holderBalance.switchTitle.setTextColor(theme.getCardviewTitleColor());
        holderBalance.textSubTitle.setTextColor(theme.getRowTextDiscreteColor());
        holderBalance.switchTitle.setVisibility(View.VISIBLE);
        holderBalance.textTitle.setVisibility(View.GONE);

        holderBalance.switchTitle.setChecked(mItems.get(position).isVisible());
        holderBalance.switchTitle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateCardview(mItems.get(position).getIdCard(), isChecked);
            }
        });

        int cardviewTextColor = theme.getCardviewTextColor();
        updateText(holderBalance.text1, cardviewTextColor);
        updateText(holderBalance.text2, cardviewTextColor);
        updateText(holderBalance.text3, cardviewTextColor);
        updateText(holderBalance.text4, cardviewTextColor);
        updateText(holderBalance.textIncome, cardviewTextColor);
        updateText(holderBalance.textRemaining, cardviewTextColor);
        updateText(holderBalance.textExpense, cardviewTextColor);
        updateText(holderBalance.textBalance, cardviewTextColor);

        holderBalance.switchTitle.setText(R.string.card_balance_remainings_monthly);
        String date = func.getDate();
        holderBalance.textSubTitle.setText(func.getMonthName(date));

        double incomeAmount = 3750.00;
        double remaining = 1340.00;
        double expenseAmount = 2930.00;
        // The balance here is a fixed 2160 and is not computed from the three figures above.
        double balance = 2160.00;
        holderBalance.textIncome.setText(currency.format(incomeAmount));
        holderBalance.textRemaining.setText(currency.format(remaining));
        holderBalance.textExpense.setText(currency.format(expenseAmount));
        holderBalance.textBalance.setText(currency.format(balance));
        holderBalance.textBalance.setTextColor(getColor(R.color.green_900));
    }


    /**
     * Shows sample expense rows using real category names and icons with random amounts.
     */
    private void updateLastTenRecords(HolderManager holder, final int position) {
        HolderLastTenRecords holderList = (HolderLastTenRecords) holder;
        Theme theme = new Theme(context, holderList.cardView);
        holderList.cardView.setCardBackgroundColor(theme.getCardviewBackgroundColor());
        holderList.switchTitle.setTextColor(theme.getCardviewTitleColor());
        holderList.switchTitle.setVisibility(View.VISIBLE);
        holderList.textTitle.setVisibility(View.GONE);
        holderList.switchTitle.setChecked(mItems.get(position).isVisible());
        holderList.switchTitle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateCardview(mItems.get(position).getIdCard(), isChecked);
            }
        });

        int cardviewTextColor = theme.getCardviewTextColor();
        ArrayList<RelativeLayout> listLayouts = holderList.listLayouts;
        ArrayList<ImageView> listIcons = holderList.listIcons;
        ArrayList<TextView> listCategories = holderList.listCategories;
        ArrayList<TextView> listAmounts = holderList.listAmounts;

        // Reads the categories of type "-", the same type getListRowCategory uses for its expense
        // rows.
        List<ModelCategoryIcon> categoryList = database.getListCategories("-");

        // Every row is hidden first, so rows beyond the ones filled below stay hidden after the
        // holder is recycled.
        for (RelativeLayout layout : listLayouts) {
            layout.setVisibility(View.GONE);
        }

        // Fills seven rows, indices 0 to 6. Both the category list and the holder's view lists
        // must have at least seven entries, or get(i) throws IndexOutOfBoundsException.
        for (int i = 0; i <= 6; i++) {
            ModelCategoryIcon categoryIcon = categoryList.get(i);
            String shortCat = categoryIcon.getCategory();
            String iconName = categoryIcon.getIcon();
            double amount = getRandom(50.00, 850.00);
            ImageView icon = listIcons.get(i);
            TextView category = listCategories.get(i);
            TextView record = listAmounts.get(i);
            updateText(category, cardviewTextColor);
            updateText(record, cardviewTextColor);
            listLayouts.get(i).setVisibility(View.VISIBLE);
            // iconFactory turns the stored icon name into a drawable resource id.
            icon.setImageResource(iconFactory.getCategoryResource(iconName));
            category.setText(shortCat);
            record.setText(currency.format(amount));
            // The expense marker goes in the right-hand drawable slot; the other three slots are
            // cleared with 0.
            record.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.xsmall_expense, 0);
        }
        // The list is shown and the empty-state view hidden, because sample rows always exist
        // here.
        holderList.layoutList.setVisibility(View.VISIBLE);
        holderList.layoutEmpty.setVisibility(View.GONE);
    }

    /**
     * Draws a pie of sample expenses per category from the same sorted rows used by the summary
     * card.
     */
    private void updateChartPie(HolderManager holder, final int position) {
        HolderChartPie holderChart = (HolderChartPie) holder;
        Theme theme = new Theme(context, holderChart.cardView);
        holderChart.cardView.setCardBackgroundColor(theme.getCardviewBackgroundColor());
        holderChart.switchTitle.setTextColor(theme.getCardviewTitleColor());
        holderChart.textSubTitle.setTextColor(theme.getRowTextDiscreteColor());
        holderChart.switchTitle.setVisibility(View.VISIBLE);
        holderChart.textTitle.setVisibility(View.GONE);

        holderChart.switchTitle.setChecked(mItems.get(position).isVisible());
        holderChart.switchTitle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateCardview(mItems.get(position).getIdCard(), isChecked);
            }
        });

        holderChart.switchTitle.setText(R.string.card_chart_pie_monthly);
        String date = func.getDate();
        holderChart.textSubTitle.setText(func.getMonthName(date));

        // Eleven rows arrive sorted by amount, largest first, so the slices run from biggest to
        // smallest.
        ArrayList<ModelReportCategory> listRowCategory = getListRowCategory();
        holderChart.chartView.setVisibility(View.VISIBLE);
        holderChart.layoutEmpty.setVisibility(View.GONE);

        ArrayList<Entry> yVals = new ArrayList<>();
        ArrayList<String> xVals = new ArrayList<>();

        // With eleven rows, indices 0 to 9 become slices and index 10 is folded into slice 9. For
        // example, a slice 9 of 180 plus a row 10 of 160 makes a single 340 slice labelled "...".
        for (int i = 0; i < listRowCategory.size(); i++) {
            ModelReportCategory rowCategory = listRowCategory.get(i);
            float amountByCat = (float) rowCategory.getAmount();
            // From the eleventh category on, amounts are added to the tenth slice
            if (i <= 9) {
                yVals.add(new Entry(amountByCat, i));
                xVals.add(rowCategory.getCategory());
            } else if (i > 9) {
                // The tenth entry is changed in place and stored again. Its x index stays 9, so
                // the legend label swap on the next line applies to it.
                Entry entry = yVals.get(9);
                entry.setVal(amountByCat + entry.getVal());
                yVals.set(9, entry);
                xVals.set(9, "...");
            }
        }

        // The data set is styled with a 2-unit gap between slices and a 5-unit shift for a
        // selected slice.
        PieDataSet dataSet = new PieDataSet(yVals, "Expenses by category");
        dataSet.setSliceSpace(2f);
        dataSet.setSelectionShift(5f);

        Colors colorSelectable = new Colors(context);
        // The colour list comes from the app's Colors helper, so slice colours follow its palette
        // rather than the library defaults.
        dataSet.setColors(colorSelectable.getListColors(1));

        PieData data = new PieData(xVals, dataSet);
        // PercentFormatter together with setUsePercentValues(true) shows each slice as a share of
        // the total, not its raw amount.
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.BLACK);
        holderChart.chartView.setData(data);
        // Clears any highlight left on a recycled chart from an earlier bind.
        holderChart.chartView.highlightValues(null);

        holderChart.chartView.setUsePercentValues(true);
        holderChart.chartView.setRotationEnabled(false);
        // Slice labels are turned off, and rotation and drag deceleration are disabled, so the
        // preview stays still.
        holderChart.chartView.setDrawSliceText(false);
        holderChart.chartView.setDragDecelerationEnabled(false);
        // Forces a redraw with the new data, since the chart view may be recycled with old
        // content.
        holderChart.chartView.invalidate();
    }

    /**
     * Lists the sample categories in up to ten rows beside a circular chart drawn by ChartView.
     */
    private void updateSummaryByCategory(HolderManager holder, final int position) {
        HolderSummaryByCategory holderSummary = (HolderSummaryByCategory) holder;
        Theme theme = new Theme(context, holderSummary.cardView);
        holderSummary.cardView.setCardBackgroundColor(theme.getCardviewBackgroundColor());
        holderSummary.switchTitle.setTextColor(theme.getCardviewTitleColor());
        holderSummary.textSubTitle.setTextColor(theme.getRowTextDiscreteColor());
        holderSummary.switchTitle.setVisibility(View.VISIBLE);
        holderSummary.textTitle.setVisibility(View.GONE);
        holderSummary.switchTitle.setChecked(mItems.get(position).isVisible());
        holderSummary.switchTitle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateCardview(mItems.get(position).getIdCard(), isChecked);
            }
        });

        int cardviewTextColor = theme.getCardviewTextColor();
        holderSummary.switchTitle.setText(R.string.card_summary_by_category_monthly);
        String date = func.getDate();
        holderSummary.textSubTitle.setText(func.getMonthName(date));

        // Holds nine circle backgrounds, one for each directly filled row 0 to 8. Row 9 keeps
        // whatever background its layout gives it.
        ArrayList<Integer> listCircles = getListCircles();
        ArrayList<TextView> listTexts = holderSummary.listColors;
        ArrayList<TextView> listDescriptions = holderSummary.listDescriptions;
        ArrayList<TextView> listAmounts = holderSummary.listAmounts;
        // These colours go only to ChartView, while the row circles use the drawables from
        // getListCircles.
        ArrayList<Integer> listColorsRounded = new Colors(context).getListColors(4);
        FrameLayout mFrameLayout = holderSummary.frameLayout;

        ArrayList<RelativeLayout> listLayouts = holderSummary.listLayouts;
        // All rows are hidden first, so only the rows filled below become visible on a recycled
        // holder.
        for (RelativeLayout layout : listLayouts) {
            layout.setVisibility(View.GONE);
        }
        ArrayList<ModelReportCategory> listRowCategory = getListRowCategory();
        holderSummary.layoutList.setVisibility(View.VISIBLE);
        holderSummary.layoutEmpty.setVisibility(View.GONE);
        // Holds the running total of every category from index 9 on, shown together in row 9.
        double totalValFrom9 = 0d;
        for (int i = 0; i < listRowCategory.size(); i++) {
            ModelReportCategory rowCategory = listRowCategory.get(i);
            // Indices 0 to 8 each get their own row. For example, with eleven rows of 200 and 180
            // at indices 9 and 10, row 9 shows 200 after one pass and then 380.
            if (i < 9) {
                updateText(listTexts.get(i), cardviewTextColor);
                updateText(listDescriptions.get(i), cardviewTextColor);
                updateText(listAmounts.get(i), cardviewTextColor);

                // The counter text sits on top of the circle drawable for the same index.
                listTexts.get(i).setText(String.valueOf(rowCategory.getCounter()));
                listTexts.get(i).setBackgroundResource(listCircles.get(i));
                listDescriptions.get(i).setText(rowCategory.getCategory());
                listAmounts.get(i).setText(currency.format(rowCategory.getAmount()));
                listAmounts.get(i).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.xsmall_expense, 0);
                listLayouts.get(i).setVisibility(View.VISIBLE);
            } else if (i >= 9) {
                // Remaining categories are summed up in the last row
                totalValFrom9 += rowCategory.getAmount();
                // Row 9 is rewritten on every extra category, so after the loop it shows the final
                // total; its counter text is never set here.
                int index = 9;
                updateText(listTexts.get(index), cardviewTextColor);
                updateText(listDescriptions.get(index), cardviewTextColor);
                updateText(listAmounts.get(index), cardviewTextColor);
                listDescriptions.get(index).setText("...");
                listAmounts.get(index).setText(currency.format(totalValFrom9));
                listAmounts.get(index).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.xsmall_expense, 0);
                listLayouts.get(index).setVisibility(View.VISIBLE);
            }
        }

        // ChartView gets the full category list and the rounded colour list, not the ten-row cut
        // used by the text rows.
        ChartView chartView = new ChartView(context, theme.getCardviewBackgroundColor(), listRowCategory, listColorsRounded);
        // The frame is checked for null before use, and any previous ChartView is removed so they
        // do not pile up.
        if (mFrameLayout != null) {
            mFrameLayout.removeAllViews();
            mFrameLayout.addView(chartView);
        }
    }


    /**
     * Returns nine circle drawables in order, one for each of rows 0 to 8 of the summary card.
     */
    private ArrayList<Integer> getListCircles() {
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
     * Only this buttons card restyles its buttons; the other two buttons cards set just the card
     * colour and the switch.
     */
    private void updateButtonsAdd01(HolderManager holder, final int position) {
        HolderButtonsAdd01 holderButtonsAdd = (HolderButtonsAdd01) holder;
        Theme theme = new Theme(context, holderButtonsAdd.cardView);
        holderButtonsAdd.cardView.setCardBackgroundColor(theme.getCardviewBackgroundColor());
        holderButtonsAdd.switchTitle.setTextColor(theme.getCardviewTitleColor());
        holderButtonsAdd.switchTitle.setVisibility(View.VISIBLE);
        holderButtonsAdd.switchTitle.setChecked(mItems.get(position).isVisible());
        holderButtonsAdd.switchTitle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateCardview(mItems.get(position).getIdCard(), isChecked);
            }
        });
        // Both buttons get the same theme text colour and background, plus the text_size_3 size
        // and the default typeface.
        updateButton(holderButtonsAdd.buttonAddIncome, theme.getButtonTextColor(), theme.getButtonResource());
        updateButton(holderButtonsAdd.buttonAddExpense, theme.getButtonTextColor(), theme.getButtonResource());
    }


    /**
     * Colours the card and wires the switch; the card's own content keeps its layout styling.
     */
    private void updateButtonsAdd02(HolderManager holder, final int position) {
        HolderButtonsAdd02 buttons = (HolderButtonsAdd02) holder;
        Theme theme = new Theme(context, buttons.cardView);
        buttons.cardView.setCardBackgroundColor(theme.getCardviewBackgroundColor());
        buttons.switchTitle.setTextColor(theme.getCardviewTitleColor());
        buttons.switchTitle.setVisibility(View.VISIBLE);
        buttons.switchTitle.setChecked(mItems.get(position).isVisible());
        buttons.switchTitle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateCardview(mItems.get(position).getIdCard(), isChecked);
            }
        });
    }


    /**
     * Same as updateButtonsAdd02, for the third buttons layout.
     */
    private void updateButtonsAdd03(HolderManager holder, final int position) {
        HolderButtonsAdd03 buttons = (HolderButtonsAdd03) holder;
        Theme theme = new Theme(context, buttons.cardView);
        buttons.cardView.setCardBackgroundColor(theme.getCardviewBackgroundColor());
        buttons.switchTitle.setTextColor(theme.getCardviewTitleColor());
        buttons.switchTitle.setVisibility(View.VISIBLE);
        buttons.switchTitle.setChecked(mItems.get(position).isVisible());
        buttons.switchTitle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateCardview(mItems.get(position).getIdCard(), isChecked);
            }
        });
    }


    /**
     * Stores "1" or "0" in the show column of the row with this id_card, and keeps mItems in
     * step: a rebind (scrolling) sets the switch from mItems while the previous listener is still
     * attached, so a stale value there would be written back to the database.
     */
    private void updateCardview(int idCard, boolean isVisible) {
        // The show column stores visibility as the text "1" or "0", the same column update() reads
        // back with getBoolean.
        String value = "0";
        if (isVisible) {
            value = "1";
        }
        // The where clause is built by putting the id_card value between quotes.
        database.update("table_cardviews", "show", value, "id_card='" + idCard + "'");
        // Every entry with this id_card is replaced by a new model that keeps its number. Nothing
        // is notified, because the switch already shows the new state.
        for (int i = 0; i < mItems.size(); i++) {
            ModelCardview item = mItems.get(i);
            if (item.getIdCard() == idCard) {
                mItems.set(i, new ModelCardview(idCard, item.getNumber(), isVisible));
            }
        }
    }


    // Sample expense amounts for the first eleven categories, largest first
    private ArrayList<ModelReportCategory> getListRowCategory() {
        // Builds eleven sample rows from real expense category names with random amounts.
        ArrayList<ModelReportCategory> rowLists = new ArrayList<>();

        String transType = "-";

        // The loop below reads indices 0 to 10, so this list needs at least eleven categories or
        // get(i) throws IndexOutOfBoundsException.
        List<ModelCategoryIcon> categoryList = database.getListCategories(transType);

        for (int i = 0; i <= 10; i++) {
            ModelCategoryIcon categoryIcon = categoryList.get(i);
            String category = categoryIcon.getCategory();
            // The account is fetched again on each pass, and every row gets the same first
            // selected account.
            String account = database.getFirstSelectedAccount();
            double amount = getRandom(150.00, 500.00);
            // The new amount simply copies the random amount, so both amount fields of each row
            // agree.
            double newAmount = amount;

            rowLists.add(new ModelReportCategory(category, transType, account, amount,
                    newAmount, 1, false));
        }

        // Sorts by amount, largest first, and returns 0 for equal amounts. The chart and summary
        // rely on this order to fold the smallest amounts into the "..." entry.
        Collections.sort(rowLists, new Comparator<ModelReportCategory>() {
            public int compare(ModelReportCategory o1, ModelReportCategory o2) {
                double amount1 = o1.getAmount();
                double amount2 = o2.getAmount();
                if (amount1 > amount2) {
                    return -1;
                } else if (amount1 < amount2) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        return rowLists;
    }
    //-------------------------------------------- COLORS / FONTS -------------------------------

    private void updateButton(Button button, int textColor, int resource) {
        // getDimension returns a value already converted to pixels, so COMPLEX_UNIT_PX applies it
        // without scaling it a second time.
        float textSize = context.getResources().getDimension(R.dimen.text_size_3);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        button.setTextColor(textColor);
        button.setBackgroundResource(resource);
        button.setTypeface(Typeface.DEFAULT);
    }


    private void updateText(TextView textView, int color) {
        // Uses the same pixel rule as updateButton, with the text_size_2 dimension for card
        // labels.
        float textSize = context.getResources().getDimension(R.dimen.text_size_2);
        textView.setTextColor(color);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }


    private double getRandom(double a, double b) {
        // nextDouble is in [0, 1), so the result lies in [a, b). For example, a=500 and b=5700
        // with a draw of 0.25 give 500 + 5200 × 0.25 = 1800.
        return a + (b - a) * new Random().nextDouble();
    }


    private int getColor(int color) {
        // Resolves a colour resource id to a colour int through ContextCompat, which also works on
        // API levels that lack the themed getColor call.
        return ContextCompat.getColor(context, color);
    }
}

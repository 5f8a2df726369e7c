package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterList;
import mic.app.gastosdiarios.analytics.SetAnalytics;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.EditRecords;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

/**
 * The movements of one period with their total. As the movement list it shows the month the home
 * card stored (list_* preferences); as a report it shows the period stored by the card for the
 * report by date (report_date_*, ordered by date) or by category (report_category_*, ordered by
 * category). Tapping a row opens the edit, delete, copy and photo actions of EditRecords.
 */
public class FragmentMovements extends Fragment {

    // Modes: the fragment numbers ActivityMain receives from the home cards.
    public static final int MODE_LIST = 2;
    public static final int MODE_REPORT_BY_DATE = 7;
    public static final int MODE_REPORT_BY_CATEGORY = 8;

    private static final String ARG_MODE = "mode";

    /**
     * "*" totals income minus expenses (EditRecords.setTextTotal).
     */
    private static final String SIGN_ALL = "*";

    private Activity activity;
    private Context context;
    private Function func;
    private Database database;
    private SharedPreferences preferences;
    private Currency currency;
    private AdapterList adapterList;
    private TextView textTotal;

    public static FragmentMovements newInstance(int mode) {
        FragmentMovements fragment = new FragmentMovements();
        Bundle args = new Bundle();
        args.putInt(ARG_MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        new SetAnalytics(context, activity, getClass().getSimpleName());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_movements, container, false);
        context = container.getContext();
        func = new Function(context);
        database = new Database(context);
        currency = new Currency(context);
        preferences = func.getSharedPreferences();

        Theme theme = new Theme(context, view);
        theme.setLayoutMain(R.id.layoutMain);
        TextView textPeriod = theme.setHeaderText(R.id.textPeriod);
        ListView listMovements = theme.setListView(R.id.listMovements);
        textTotal = theme.setTotalText(R.id.textTotal);

        int mode = getArguments() != null ? getArguments().getInt(ARG_MODE, MODE_LIST) : MODE_LIST;
        textPeriod.setText(setQuery(mode));

        // The cursor is read from the stored query, as EditRecords rebuilds it after a change.
        Cursor cursor = database.getCursorWhere("table_movements", "*",
                preferences.getString("cursor_where", ""), preferences.getString("cursor_order", ""));
        adapterList = new AdapterList(context, cursor);
        listMovements.setAdapter(adapterList);
        textTotal.setText(getTotal());

        listMovements.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // EditRecords reads the record at the cursor's current position.
                Cursor cursor = adapterList.getCursor();
                if (cursor != null && cursor.moveToPosition(position)) {
                    EditRecords editRecords = new EditRecords(activity, context, row, adapterList, id);
                    editRecords.setTextTotal(textTotal, SIGN_ALL);
                    editRecords.showMenuActions();
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the cursor shown last.
        adapterList.changeCursor(null);
    }

    /**
     * Stores the query of the mode's period in cursor_where, cursor_order and sum_where, the
     * preferences EditRecords uses to refresh the list and the total.
     *
     * @return the period as text
     */
    private String setQuery(int mode) {
        String today = func.getDate();
        String where;
        String order;
        String label;
        int year;

        switch (mode) {
            case MODE_REPORT_BY_DATE: {
                // Periods: day 0, week 3, fortnight 4, month 5, year 6
                String date = preferences.getString("report_date_date", today);
                int period = preferences.getInt("report_date_period", 5);
                int month = preferences.getInt("report_date_month_number", func.getMonthNumber(date));
                year = preferences.getInt("report_date_year_number", func.getYearNumber(date));
                switch (period) {
                    case 0:
                        where = "date='" + date + "'";
                        label = func.getDateToDisplay(date);
                        break;
                    case 3:
                        where = getWeekWhere(func.getWeekNumber(date), year);
                        label = func.getWeekPeriod(func.getWeekNumber(date), year) + ", " + year;
                        break;
                    case 4:
                        where = getFortnightWhere(func.getBiweekNumber(date), year);
                        label = getFortnightLabel(func.getBiweekNumber(date), year);
                        break;
                    case 6:
                        where = "year='" + year + "'";
                        label = String.valueOf(year);
                        break;
                    default:
                        where = getMonthWhere(month, year);
                        label = getMonthLabel(month, year);
                        break;
                }
                order = "date_idx ASC";
                break;
            }
            case MODE_REPORT_BY_CATEGORY: {
                // Periods: day 0, week 2, fortnight 3, month 4, year 5
                String date = preferences.getString("report_category_date", today);
                int period = preferences.getInt("report_category_period", 4);
                int week = preferences.getInt("report_category_week_number", func.getWeekNumber(date));
                int biweek = preferences.getInt("report_category_biweek_number", func.getBiweekNumber(date));
                int month = preferences.getInt("report_category_month_number", func.getMonthNumber(date));
                year = preferences.getInt("report_category_year_number", func.getYearNumber(date));
                switch (period) {
                    case 0:
                        where = "date='" + date + "'";
                        label = func.getDateToDisplay(date);
                        break;
                    case 2:
                        where = getWeekWhere(week, year);
                        label = func.getWeekPeriod(week, year) + ", " + year;
                        break;
                    case 3:
                        where = getFortnightWhere(biweek, year);
                        label = getFortnightLabel(biweek, year);
                        break;
                    case 5:
                        where = "year='" + year + "'";
                        label = String.valueOf(year);
                        break;
                    default:
                        where = getMonthWhere(month, year);
                        label = getMonthLabel(month, year);
                        break;
                }
                order = "category ASC, date_idx ASC";
                break;
            }
            default: {
                // Movement list: one month, newest first unless the card stored another order
                int month = preferences.getInt("list_month_number", func.getMonthNumber(today));
                year = preferences.getInt("list_year_number", func.getYearNumber(today));
                where = getMonthWhere(month, year);
                label = getMonthLabel(month, year);
                order = "date_idx " + preferences.getString("list_order", "DESC");
                break;
            }
        }

        // The list is limited to the selected accounts; the sums of getSumMultiCurrency already
        // are.
        preferences.edit()
                .putString("cursor_where", database.getSqlAccounts() + " AND " + where)
                .putString("cursor_order", order)
                .putString("sum_where", where)
                .apply();
        return label;
    }

    private String getWeekWhere(int week, int year) {
        return "year='" + year + "' AND week='" + week + "'";
    }

    private String getFortnightWhere(int biweek, int year) {
        return "year='" + year + "' AND fortnight='" + biweek + "'";
    }

    private String getMonthWhere(int month, int year) {
        return "year='" + year + "' AND month='" + month + "'";
    }

    private String getFortnightLabel(int biweek, int year) {
        // Fortnights 1 to 24 are list indexes 0 to 23.
        return func.getBiweeks(year).get(biweek - 1) + ", " + year;
    }

    private String getMonthLabel(int month, int year) {
        return func.getMonthName("01/" + func.doubleDigit(month) + "/" + year) + ", " + year;
    }

    /**
     * Income minus expenses of the period, computed as EditRecords does after a change.
     */
    private String getTotal() {
        String sumWhere = preferences.getString("sum_where", "");
        String tag = getClass().getSimpleName();
        double total = database.getSumMultiCurrency("+", sumWhere, tag)
                - database.getSumMultiCurrency("-", sumWhere, tag);
        return currency.format(total);
    }
}

package mic.app.gastosdiarios.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.PlayBilling;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.models.ModelImageText;

/**
 * Common helpers: preferences, resources, dates and times, amounts and small UI utilities.
 *
 * Stored formats: dates "dd/MM/yyyy", times "HH:mm:ss" (24 h), date index "yyyyMMddHHmmss".
 * The time shown to the user follows is24HoursMode(): "HH:mm" or "h:mm a".
 */
public class Function {

    private static final String TAG = "FUNCTION";
    private static final String DATE_FORMAT = "dd/MM/yyyy";
    private static final String TIME_FORMAT = "HH:mm:ss";
    private static final String TIME_DISPLAY_24 = "HH:mm";
    private static final String TIME_DISPLAY_12 = "h:mm a";
    private static final String LIST_SEPARATOR = ";";
    private static final String PRODUCT_PRO = "pro_version";
    private static final int SELECTION_ALL_ACCOUNTS = 3;
    private static final int DEFAULT_ANIMATION_DELAY = 500;

    private Context context;

    public Function(Context context) {
        this.context = context;
    }

    // <editor-fold desc="Preferences and resources">

    /**
     * The single app-wide preference store (the default shared preferences of the package).
     */
    public SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getstr(int id) {
        return context.getString(id);
    }

    public void toast(int id) {
        Toast.makeText(context, id, Toast.LENGTH_SHORT).show();
    }

    /**
     * A string-array resource as a mutable list.
     */
    public List<String> getListFromResource(int id) {
        return new ArrayList<>(Arrays.asList(context.getResources().getStringArray(id)));
    }

    public String getPackageApp() {
        return "details?id=" + context.getPackageName();
    }

    public boolean isTablet() {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.smallestScreenWidthDp >= 600;
    }

    /**
     * PRO licence: asks the billing service whether the PRO product was bought.
     */
    public boolean isPRO() {
        return PlayBilling.isPurchased(context, PRODUCT_PRO);
    }

    public boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) return false;
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Milliseconds the R.anim.delete animation lasts, so a refresh can wait for it.
     */
    public int getAnimationDelay() {
        try {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.delete);
            long duration = animation.computeDurationHint();
            if (duration > 0) return (int) duration;
        } catch (RuntimeException e) {
            Log.e(TAG, "delete animation: " + e.getMessage());
        }
        return DEFAULT_ANIMATION_DELAY;
    }
    // </editor-fold>

    // <editor-fold desc="Lists, dialogs and views">

    /**
     * Common row actions. Edit is always at 0 and delete at 1; details follows at 2 when asked
     * for. The list is mutable so callers can append their own actions.
     */
    public List<ModelImageText> getListActions(boolean details) {
        List<ModelImageText> list = new ArrayList<>();
        list.add(new ModelImageText(R.drawable.option_edit, R.string.edit));
        list.add(new ModelImageText(R.drawable.option_delete, R.string.delete));
        if (details) {
            list.add(new ModelImageText(R.drawable.option_details, R.string.details));
        }
        return list;
    }

    /**
     * Fills the ListView (@id/listView) of an already built dialog with the items, checking the
     * one equal to selected. The caller adds the click listener.
     */
    public ListView createListToChoose(Dialog dialog, String selected, List<String> items) {
        ListView listView = dialog.findViewById(R.id.listView);
        final int textColor = new Theme(context, listView).getTextColor();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_list_item_single_choice, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((TextView) view).setTextColor(textColor);
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        int index = items.indexOf(selected);
        if (index >= 0) {
            listView.setItemChecked(index, true);
            listView.setSelection(index);
        }
        return listView;
    }

    /**
     * Names of the accounts the summaries use: the "all" text when every account is selected,
     * otherwise the accounts flagged as selected.
     */
    public String getSelectedAccounts(Database database) {
        if (getSharedPreferences().getInt("account_selection", 1) == SELECTION_ALL_ACCOUNTS) {
            return getstr(R.string.all);
        }
        List<String> names = new ArrayList<>();
        Cursor cursor = database.getCursorWhere("table_accounts", "account", "selected='1'", "account");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    names.add(database.getString(cursor, "account"));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        if (names.isEmpty()) return getstr(R.string.all);
        StringBuilder builder = new StringBuilder();
        for (String name : names) {
            if (builder.length() > 0) builder.append(", ");
            builder.append(name);
        }
        return builder.toString();
    }

    /**
     * Enables the button only while the edit text holds something other than blanks.
     */
    public TextWatcher getWatcher(final EditText editText, final Button button) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                button.setEnabled(!editText.getText().toString().trim().isEmpty());
            }
        };
    }
    // </editor-fold>

    // <editor-fold desc="Files">

    /**
     * The app folder on external storage (R.string.app_folder), created when missing.
     */
    public File createAppDirectory() {
        File directory = new File(Environment.getExternalStorageDirectory(), "/" + getstr(R.string.app_folder));
        if (!directory.exists() && !directory.mkdirs()) {
            Log.e(TAG, "Cannot create " + directory.getAbsolutePath());
        }
        return directory;
    }

    public boolean existAppDirectory(File directory) {
        return directory != null && directory.isDirectory();
    }

    /**
     * Degrees an image must be rotated by, from its EXIF orientation.
     */
    public int getRotation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            Log.e(TAG, "EXIF of " + path + ": " + e.getMessage());
            return 0;
        }
    }
    // </editor-fold>

    // <editor-fold desc="Dates">

    /**
     * Today as "dd/MM/yyyy".
     */
    public String getDate() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
    }

    /**
     * A stored date in the user's locale (medium style). Unparsable text is returned unchanged.
     */
    public String getDateToDisplay(String date) {
        if (date == null) return "";
        try {
            Date parsed = new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date);
            return DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(parsed);
        } catch (ParseException e) {
            return date;
        }
    }

    public String doubleDigit(int number) {
        return (number >= 0 && number < 10) ? "0" + number : String.valueOf(number);
    }

    public int getDayNumber(String date) {
        return getDatePart(date, 0);
    }

    public int getMonthNumber(String date) {
        return getDatePart(date, 1);
    }

    public int getYearNumber(String date) {
        return getDatePart(date, 2);
    }

    public boolean isLeapYear(int year) {
        return new GregorianCalendar().isLeapYear(year);
    }

    /**
     * Days of a month (1-12) of the year.
     */
    public int getMaxDayOfMonth(int month, int year) {
        Calendar calendar = new GregorianCalendar(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Days of the month before the given one (January gives December of the year before).
     */
    public int getMaxDayOfPreviousMonth(int month, int year) {
        if (month <= 1) return getMaxDayOfMonth(12, year - 1);
        return getMaxDayOfMonth(month - 1, year);
    }

    public int getLastDayOfMonth(String date) {
        return getMaxDayOfMonth(getMonthNumber(date), getYearNumber(date));
    }

    public String getMonthName(String date) {
        String name = DateFormatSymbols.getInstance().getMonths()[getMonthIndex(date)];
        return capitalize(name);
    }

    public String getShortMonthName(String date) {
        String name = DateFormatSymbols.getInstance().getShortMonths()[getMonthIndex(date)];
        return capitalize(name);
    }

    /**
     * Week of the year, 1 to 53 (54 at most in a leap year starting on Sunday). Weeks start on
     * Monday and week 1 holds 1 January, so every week belongs to a single year.
     */
    public int getWeekNumber(String date) {
        Calendar calendar = getCalendar(date);
        int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        return (dayOfYear - 1 + getFirstWeekOffset(calendar.get(Calendar.YEAR))) / 7 + 1;
    }

    public int getMaxWeeksOfYear(int year) {
        return getWeekNumber("31/12/" + year);
    }

    /**
     * A date inside week N of the year: its Monday, or 1 January / 31 December for the partial
     * first and last weeks.
     */
    public String getWeekDate(int week, int year) {
        return formatDate(getWeekStart(week, year));
    }

    /**
     * First and last day of week N, for example "4 Mar - 10 Mar".
     */
    public String getWeekPeriod(int week, int year) {
        Calendar start = getWeekStart(week, year);
        Calendar end = (Calendar) start.clone();
        // Monday of the week plus six days, kept inside the year.
        int offset = getFirstWeekOffset(year);
        int lastDay = (week - 1) * 7 - offset + 7;
        int daysOfYear = start.getActualMaximum(Calendar.DAY_OF_YEAR);
        end.set(Calendar.DAY_OF_YEAR, Math.max(1, Math.min(lastDay, daysOfYear)));
        return getDayAndMonth(start) + " - " + getDayAndMonth(end);
    }

    /**
     * Fortnight 1-24: the 1st to the 15th of a month is odd, the 16th onwards even.
     */
    public int getBiweekNumber(String date) {
        int day = getDayNumber(date);
        int month = getMonthNumber(date);
        return (month - 1) * 2 + (day <= 15 ? 1 : 2);
    }

    /**
     * The 24 fortnight labels of a year, index = fortnight - 1, e.g. "1-15 Feb", "16-29 Feb".
     */
    public List<String> getBiweeks(int year) {
        List<String> list = new ArrayList<>();
        String[] months = DateFormatSymbols.getInstance().getShortMonths();
        for (int month = 1; month <= 12; month++) {
            String name = capitalize(months[month - 1]);
            list.add("1-15 " + name);
            list.add("16-" + getMaxDayOfMonth(month, year) + " " + name);
        }
        return list;
    }

    /**
     * Sortable index "yyyyMMddHHmmss" of a stored date and time.
     */
    public String getDateIdx(String date, String time) {
        String storedTime = time;
        if (time == null || !time.matches("\\d{1,2}:\\d{2}(:\\d{2})?")) {
            storedTime = getTimeApp(time);
        }
        String[] parts = storedTime.split(":");
        int hour = strToInt(parts[0]);
        int minute = parts.length > 1 ? strToInt(parts[1]) : 0;
        int second = parts.length > 2 ? strToInt(parts[2]) : 0;
        return getYearNumber(date) + doubleDigit(getMonthNumber(date)) + doubleDigit(getDayNumber(date))
                + doubleDigit(hour) + doubleDigit(minute) + doubleDigit(second);
    }

    /**
     * The transfer clause for a summary, led by its own connective. The boolean preference
     * named by key says whether transfers are included; by default they are left out.
     */
    public String getSqlTransfer(String key) {
        if (getSharedPreferences().getBoolean(key, false)) {
            return "";
        }
        return " AND transfer='0'";
    }
    // </editor-fold>

    // <editor-fold desc="Times">

    public boolean is24HoursMode() {
        return android.text.format.DateFormat.is24HourFormat(context);
    }

    /**
     * Now, in the stored format "HH:mm:ss".
     */
    public String getTime() {
        return new SimpleDateFormat(TIME_FORMAT, Locale.US).format(new Date());
    }

    /**
     * Display text of an hour (0-23) and minute picked by the user.
     */
    public String getTime(int hourOfDay, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        return getDisplayFormat().format(calendar.getTime());
    }

    public int getAmPm(int hourOfDay) {
        return hourOfDay < 12 ? Calendar.AM : Calendar.PM;
    }

    /**
     * Stored time ("HH:mm:ss" or "HH:mm") as display text. Unparsable text is returned unchanged.
     */
    public String getTimeToDisplay(String time) {
        Date parsed = parseTime(time, new SimpleDateFormat(TIME_FORMAT, Locale.US),
                new SimpleDateFormat(TIME_DISPLAY_24, Locale.US));
        return parsed == null ? time : getDisplayFormat().format(parsed);
    }

    /**
     * Display text back to the stored format "HH:mm:ss"; the current time when unreadable.
     */
    public String getTimeApp(String time) {
        Date parsed = parseTime(time, getDisplayFormat(),
                new SimpleDateFormat(TIME_DISPLAY_12, Locale.getDefault()),
                new SimpleDateFormat(TIME_DISPLAY_12, Locale.US),
                new SimpleDateFormat(TIME_FORMAT, Locale.US),
                new SimpleDateFormat(TIME_DISPLAY_24, Locale.US));
        if (parsed == null) {
            Log.e(TAG, "Unreadable time: " + time);
            return getTime();
        }
        return new SimpleDateFormat(TIME_FORMAT, Locale.US).format(parsed);
    }
    // </editor-fold>

    // <editor-fold desc="Amounts and text lists">

    /**
     * Parses an amount, accepting a comma as decimal separator; blank or invalid text gives 0.
     */
    public double strToDouble(String value) {
        try {
            double number = Double.parseDouble(normalizeNumber(value));
            return (Double.isNaN(number) || Double.isInfinite(number)) ? 0 : number;
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    public int strToInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return (int) strToDouble(value);
        }
    }

    /**
     * Rounded to two decimals, half up, with a dot and no grouping: 1234.5 gives "1234.50".
     */
    public String roundDouble(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return "0.00";
        return new BigDecimal(Double.toString(value)).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * A typed amount in the stored form, e.g. "12,5" gives "12.50".
     */
    public String getFormattedValue(String value) {
        return roundDouble(strToDouble(value));
    }

    /**
     * True for a plain decimal number such as "12", "12.5", ",5" or "-3.25".
     */
    public boolean isValidDouble(String value) {
        if (value == null) return false;
        String number = normalizeNumber(value);
        return number.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)");
    }

    /**
     * Joins the names with ";" (empty names are skipped); an empty list gives "".
     */
    public String listToString(List<String> list) {
        StringBuilder builder = new StringBuilder();
        if (list != null) {
            for (String item : list) {
                if (item == null || item.trim().isEmpty()) continue;
                if (builder.length() > 0) builder.append(LIST_SEPARATOR);
                builder.append(item.trim());
            }
        }
        return builder.toString();
    }

    /**
     * Splits a ";" separated text into a mutable list; null or "" gives an empty list.
     */
    public List<String> stringToList(String text) {
        List<String> list = new ArrayList<>();
        if (text != null) {
            for (String item : text.split(LIST_SEPARATOR)) {
                if (!item.trim().isEmpty()) list.add(item.trim());
            }
        }
        return list;
    }
    // </editor-fold>

    // <editor-fold desc="Private helpers">

    private String normalizeNumber(String value) {
        String number = value.trim().replace(" ", "");
        if (number.contains(",")) {
            // With both separators the comma groups thousands, otherwise it is the decimal mark.
            number = number.contains(".") ? number.replace(",", "") : number.replace(',', '.');
        }
        return number;
    }

    private int getDatePart(String date, int index) {
        if (date != null) {
            String[] parts = date.trim().split("/");
            if (parts.length == 3) return strToInt(parts[index]);
        }
        Log.e(TAG, "Unreadable date: " + date);
        Calendar today = Calendar.getInstance();
        switch (index) {
            case 0:
                return today.get(Calendar.DAY_OF_MONTH);
            case 1:
                return today.get(Calendar.MONTH) + 1;
            default:
                return today.get(Calendar.YEAR);
        }
    }

    private int getMonthIndex(String date) {
        return Math.max(1, Math.min(12, getMonthNumber(date))) - 1;
    }

    private Calendar getCalendar(String date) {
        return new GregorianCalendar(getYearNumber(date), getMonthNumber(date) - 1, getDayNumber(date));
    }

    private String formatDate(Calendar calendar) {
        return doubleDigit(calendar.get(Calendar.DAY_OF_MONTH)) + "/"
                + doubleDigit(calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR);
    }

    /**
     * Days of week 1 that fall before 1 January when weeks start on Monday (0 when 1 January
     * is a Monday, 6 when it is a Sunday).
     */
    private int getFirstWeekOffset(int year) {
        int dayOfWeek = new GregorianCalendar(year, Calendar.JANUARY, 1).get(Calendar.DAY_OF_WEEK);
        return (dayOfWeek - Calendar.MONDAY + 7) % 7;
    }

    private Calendar getWeekStart(int week, int year) {
        Calendar calendar = new GregorianCalendar(year, Calendar.JANUARY, 1);
        int dayOfYear = 1 + (week - 1) * 7 - getFirstWeekOffset(year);
        int daysOfYear = calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
        calendar.set(Calendar.DAY_OF_YEAR, Math.max(1, Math.min(dayOfYear, daysOfYear)));
        return calendar;
    }

    private String getDayAndMonth(Calendar calendar) {
        String month = DateFormatSymbols.getInstance().getShortMonths()[calendar.get(Calendar.MONTH)];
        return calendar.get(Calendar.DAY_OF_MONTH) + " " + capitalize(month);
    }

    private SimpleDateFormat getDisplayFormat() {
        return new SimpleDateFormat(is24HoursMode() ? TIME_DISPLAY_24 : TIME_DISPLAY_12, Locale.getDefault());
    }

    private Date parseTime(String time, SimpleDateFormat... formats) {
        if (time == null) return null;
        String text = time.trim();
        for (SimpleDateFormat format : formats) {
            // The whole text must match, so "3:45 PM" is not read as "HH:mm" followed by junk.
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(text, position);
            if (date != null && position.getIndex() == text.length()) return date;
        }
        return null;
    }

    private String capitalize(String text) {
        if (text == null || text.isEmpty()) return text;
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }
    // </editor-fold>
}

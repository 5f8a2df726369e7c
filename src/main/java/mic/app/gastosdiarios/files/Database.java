package mic.app.gastosdiarios.files;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.models.ModelAccounts;
import mic.app.gastosdiarios.models.ModelCategories;
import mic.app.gastosdiarios.models.ModelCategoryIcon;
import mic.app.gastosdiarios.models.ModelCurrency;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.IconFactory;

/**
 * The app database, file "database" (context.getDatabasePath("database")).
 *
 * Booleans are stored as '1' / '0'. Amounts are stored positive, the sign column tells income
 * ('+') from expense ('-'). Dates are dd/MM/yyyy text; date_idx is the sortable yyyyMMddHHmmss
 * index of date and time. Where and order strings given by the callers are raw SQL and are used as
 * given; values of new SQL go in as parameters.
 *
 * A backup restore copies another file over this one, so nothing is cached between instances:
 * each instance opens the file when first used, and every open brings an older file up to the
 * current tables (onDatabaseChanged).
 */
public class Database extends SQLiteOpenHelper {

    private static final String TAG = "DATABASE";
    private static final String DATABASE_NAME = "database";
    private static final int DATABASE_VERSION = 1;

    /** Value 3 of the "account_selection" preference means all accounts. */
    private static final int SELECTION_ALL_ACCOUNTS = 3;
    /** Number of dashboard cards (id_card 0 to 8, see AdapterCardViews). */
    private static final int CARDS = 9;
    private static final String DEFAULT_ACCOUNT_ICON = "cash";

    /** Every table with its columns ("name TYPE DEFAULT value"); _id comes first in each. */
    private static final String[][] TABLES = {
            {"table_movements",
                    "account TEXT DEFAULT ''", "category TEXT DEFAULT ''", "amount REAL DEFAULT 0",
                    "sign TEXT DEFAULT '-'", "detail TEXT DEFAULT ''", "date TEXT DEFAULT ''",
                    "time TEXT DEFAULT ''", "date_idx TEXT DEFAULT ''", "week INTEGER DEFAULT 0",
                    "fortnight INTEGER DEFAULT 0", "month INTEGER DEFAULT 0", "year INTEGER DEFAULT 0",
                    "picture TEXT DEFAULT ''", "confirmed TEXT DEFAULT '1'", "transfer TEXT DEFAULT '0'",
                    "iso_code TEXT DEFAULT ''"},
            {"table_accounts",
                    "account TEXT DEFAULT ''", "detail TEXT DEFAULT ''", "sign TEXT DEFAULT '+'",
                    "iso_code TEXT DEFAULT ''", "initial_balance REAL DEFAULT 0", "rate REAL DEFAULT 1",
                    "icon TEXT DEFAULT 'cash'", "income REAL DEFAULT 0", "expense REAL DEFAULT 0",
                    "balance REAL DEFAULT 0", "positive_max REAL DEFAULT 1000",
                    "negative_max REAL DEFAULT 1000", "selected TEXT DEFAULT '0'",
                    "value_type TEXT DEFAULT '1'", "include_total TEXT DEFAULT '1'"},
            {"table_categories",
                    "category TEXT DEFAULT ''", "sign TEXT DEFAULT '-'", "account TEXT DEFAULT ''",
                    "icon TEXT DEFAULT 'cat_symbol_10'"},
            {"table_cardviews",
                    "id_card INTEGER DEFAULT 0", "number INTEGER DEFAULT 0", "show TEXT DEFAULT '1'"},
            {"table_automatics",
                    "account TEXT DEFAULT ''", "category TEXT DEFAULT ''", "amount REAL DEFAULT 0",
                    "sign TEXT DEFAULT '-'", "detail TEXT DEFAULT ''", "date TEXT DEFAULT ''",
                    "time TEXT DEFAULT ''"},
            {"table_records",
                    "account TEXT DEFAULT ''", "category TEXT DEFAULT ''", "amount REAL DEFAULT 0",
                    "sign TEXT DEFAULT '-'", "detail TEXT DEFAULT ''"},
            {"table_budgets",
                    "account TEXT DEFAULT ''", "category TEXT DEFAULT ''", "amount REAL DEFAULT 0",
                    "sign TEXT DEFAULT '-'"},
            {"table_currencies",
                    "iso_code TEXT DEFAULT ''", "symbol TEXT DEFAULT ''", "name TEXT DEFAULT ''"}};

    /** Currencies of a new database: ISO code, symbol, name. */
    private static final String[][] CURRENCIES = {
            {"USD", "$", "US Dollar"}, {"EUR", "€", "Euro"}, {"GBP", "£", "British Pound"},
            {"JPY", "¥", "Japanese Yen"}, {"CNY", "¥", "Chinese Yuan"}, {"INR", "₹", "Indian Rupee"},
            {"CAD", "$", "Canadian Dollar"}, {"AUD", "$", "Australian Dollar"},
            {"CHF", "CHF", "Swiss Franc"}, {"MXN", "$", "Mexican Peso"},
            {"BRL", "R$", "Brazilian Real"}, {"ARS", "$", "Argentine Peso"},
            {"COP", "$", "Colombian Peso"}, {"CLP", "$", "Chilean Peso"}, {"PEN", "S/", "Peruvian Sol"},
            {"RUB", "₽", "Russian Ruble"}, {"KRW", "₩", "South Korean Won"},
            {"SEK", "kr", "Swedish Krona"}, {"NOK", "kr", "Norwegian Krone"},
            {"TRY", "₺", "Turkish Lira"}};

    /** Default categories of a new account: name, sign, icon name (IconFactory). */
    private static final String[][] CATEGORIES = {
            {"Salary", "+", "cat_symbol_01"}, {"Business", "+", "cat_symbol_02"},
            {"Gifts", "+", "cat_symbol_03"}, {"Other income", "+", "cat_symbol_10"},
            {"Food", "-", "cat_symbol_01"}, {"Transport", "-", "cat_symbol_02"},
            {"Home", "-", "cat_symbol_03"}, {"Bills", "-", "cat_symbol_04"},
            {"Health", "-", "cat_symbol_05"}, {"Education", "-", "cat_symbol_06"},
            {"Clothing", "-", "cat_symbol_07"}, {"Entertainment", "-", "cat_symbol_08"},
            {"Shopping", "-", "cat_symbol_09"}, {"Other expenses", "-", "cat_symbol_10"},
            {"Travel", "-", "cat_symbol_11"}, {"Pets", "-", "cat_symbol_12"}};

    private Context context;
    private Function func;
    private IconFactory iconFactory;

    public Database(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        func = new Function(context);
        // Rollback journal instead of WAL: backups copy the single database file.
        setWriteAheadLoggingEnabled(false);
    }

    // <editor-fold desc="SQLiteOpenHelper">

    @Override
    public void onCreate(SQLiteDatabase db) {
        onDatabaseChanged(db);
        insertDefaultAccount(db, true);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onDatabaseChanged(db);
    }

    /**
     * A restored backup can come from a later version; its tables are kept and completed.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onDatabaseChanged(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) onDatabaseChanged(db);
    }

    /**
     * Makes a database (for example a restored older backup) match the current tables: creates the
     * missing tables and columns, adds missing dashboard cards and fills an empty currencies table.
     */
    public void onDatabaseChanged(SQLiteDatabase db) {
        for (String[] table : TABLES) {
            String name = table[0];
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (int i = 1; i < table.length; i++) sql.append(", ").append(table[i]);
            db.execSQL(sql.append(")").toString());

            Set<String> columns = new HashSet<>();
            Cursor cursor = db.rawQuery("PRAGMA table_info(" + name + ")", null);
            while (cursor.moveToNext()) columns.add(cursor.getString(cursor.getColumnIndex("name")));
            cursor.close();
            for (int i = 1; i < table.length; i++) {
                String column = table[i].substring(0, table[i].indexOf(' '));
                if (!columns.contains(column)) {
                    Log.i(TAG, "Adding column " + column + " to " + name);
                    db.execSQL("ALTER TABLE " + name + " ADD COLUMN " + table[i]);
                }
            }
        }
        insertMissingCards(db);
        if (DatabaseUtils.queryNumEntries(db, "table_currencies") == 0) insertCurrencies(db);
    }

    /**
     * The underlying database, opened for writing.
     */
    public SQLiteDatabase getSQLiteDatabase() {
        return getWritableDatabase();
    }

    /**
     * Empties the database and fills it again as on a new install.
     */
    public void reset() {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (String[] table : TABLES) db.execSQL("DROP TABLE IF EXISTS " + table[0]);
            onCreate(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
    // </editor-fold>

    // <editor-fold desc="Seed rows">

    /**
     * Dashboard cards 0 to 8 that the table lacks, shown and placed after the existing ones.
     */
    private void insertMissingCards(SQLiteDatabase db) {
        Set<Integer> ids = new HashSet<>();
        int number = 0;
        Cursor cursor = db.rawQuery("SELECT id_card, number FROM table_cardviews", null);
        while (cursor.moveToNext()) {
            ids.add(cursor.getInt(0));
            number = Math.max(number, cursor.getInt(1) + 1);
        }
        cursor.close();
        for (int idCard = 0; idCard < CARDS; idCard++) {
            if (ids.contains(idCard)) continue;
            // On an empty table the card id is its position.
            ContentValues values = new ContentValues();
            values.put("id_card", idCard);
            values.put("number", ids.isEmpty() ? idCard : number++);
            values.put("show", "1");
            db.insert("table_cardviews", null, values);
        }
    }

    private void insertCurrencies(SQLiteDatabase db) {
        for (String[] currency : CURRENCIES) {
            ContentValues values = new ContentValues();
            values.put("iso_code", currency[0]);
            values.put("symbol", currency[1]);
            values.put("name", currency[2]);
            db.insert("table_currencies", null, values);
        }
    }

    /**
     * Creates the default account (R.string.cash, app currency, selected) when no account of that
     * name exists, and with withCategories its default income and expense categories.
     */
    public void createAccounts(boolean withCategories) {
        insertDefaultAccount(getWritableDatabase(), withCategories);
    }

    private void insertDefaultAccount(SQLiteDatabase db, boolean withCategories) {
        String account = func.getstr(R.string.cash);
        if (DatabaseUtils.queryNumEntries(db, "table_accounts", "account=?", new String[]{account}) == 0) {
            ContentValues values = new ContentValues();
            values.put("account", account);
            values.put("detail", "");
            values.put("sign", "+");
            values.put("iso_code", getISOCode());
            values.put("initial_balance", 0);
            values.put("rate", 1);
            values.put("icon", DEFAULT_ACCOUNT_ICON);
            values.put("income", 0);
            values.put("expense", 0);
            values.put("balance", 0);
            values.put("positive_max", 1000);
            values.put("negative_max", 1000);
            values.put("selected", "1");
            values.put("value_type", "1");
            values.put("include_total", "1");
            db.insert("table_accounts", null, values);
        }
        if (withCategories) {
            for (String[] category : CATEGORIES) {
                if (DatabaseUtils.queryNumEntries(db, "table_categories", "category=? AND sign=? AND account=?",
                        new String[]{category[0], category[1], account}) > 0) continue;
                ContentValues values = new ContentValues();
                values.put("category", category[0]);
                values.put("sign", category[1]);
                values.put("account", account);
                values.put("icon", category[2]);
                db.insert("table_categories", null, values);
            }
        }
    }
    // </editor-fold>

    // <editor-fold desc="Generic access">

    /**
     * SELECT columns FROM table WHERE where ORDER BY order; an empty where or order is left out.
     */
    public Cursor getCursorWhere(String table, String columns, String where, String order) {
        return getWritableDatabase().rawQuery("SELECT " + columns + " FROM " + table
                + clause(" WHERE ", where) + clause(" ORDER BY ", order), null);
    }

    /**
     * SELECT columns FROM table ORDER BY order; an empty order is left out.
     */
    public Cursor getCursorOrder(String table, String columns, String order) {
        return getCursorWhere(table, columns, "", order);
    }

    /**
     * UPDATE table SET column=value WHERE where.
     */
    public void update(String table, String column, String value, String where) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        getWritableDatabase().update(table, values, where, null);
    }

    /**
     * DELETE FROM table WHERE where.
     */
    public void delete(String table, String where) {
        getWritableDatabase().delete(table, where, null);
    }

    public boolean isEmpty(String table) {
        return DatabaseUtils.queryNumEntries(getWritableDatabase(), table) == 0;
    }

    /**
     * Text of a column at the cursor's current row ("" for NULL or a missing column). The cursor
     * is not moved; the same holds for the other readers below.
     */
    public String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        if (index < 0 || cursor.isNull(index)) return "";
        return cursor.getString(index);
    }

    public double getDouble(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getDouble(index);
    }

    public int getInteger(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getInt(index);
    }

    /**
     * True for a stored '1' (or "true").
     */
    public boolean getBoolean(Cursor cursor, String column) {
        String value = getString(cursor, column).trim();
        return value.equals("1") || value.equalsIgnoreCase("true");
    }
    // </editor-fold>

    // <editor-fold desc="Movements">

    /**
     * Inserts a movement (id 0) or updates the one with this _id. The week, fortnight, month,
     * year, date_idx and the currency of the account are derived here.
     */
    public void writeMovement(int id, String account, String category, String amount, String sign,
                              String detail, String date, String time, String picture,
                              boolean confirmed, boolean transfer) {
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("category", category);
        values.put("amount", func.strToDouble(amount));
        values.put("sign", sign);
        values.put("detail", detail);
        values.put("picture", picture);
        values.put("confirmed", confirmed ? "1" : "0");
        values.put("transfer", transfer ? "1" : "0");
        values.put("iso_code", getISOCodeFromAccount(account));
        putDate(values, date, time);

        SQLiteDatabase db = getWritableDatabase();
        if (id == 0) {
            db.insert("table_movements", null, values);
        } else {
            db.update("table_movements", values, "_id=?", new String[]{String.valueOf(id)});
        }
    }

    /**
     * Updates amount, detail, date and time of both movements of a transfer, found by the
     * date_idx they share.
     */
    public void updateTransfer(String amount, String detail, String date, String time, String dateIdx) {
        ContentValues values = new ContentValues();
        values.put("amount", func.strToDouble(amount));
        values.put("detail", detail);
        putDate(values, date, time);
        getWritableDatabase().update("table_movements", values, "transfer='1' AND date_idx=?",
                new String[]{dateIdx});
    }

    private void putDate(ContentValues values, String date, String time) {
        values.put("date", date);
        values.put("time", time);
        values.put("date_idx", func.getDateIdx(date, time));
        values.put("week", func.getWeekNumber(date));
        values.put("fortnight", func.getBiweekNumber(date));
        values.put("month", func.getMonthNumber(date));
        values.put("year", func.getYearNumber(date));
    }

    /**
     * Sum of the amounts of a sign ("" for both) over the movements matching where, each in the
     * currency of its own account. tag names the caller in the log.
     */
    public double getSum(String sign, String where, String tag) {
        List<String> args = new ArrayList<>();
        String condition = getCondition(sign, where, args);
        Cursor cursor = getWritableDatabase().rawQuery("SELECT SUM(amount) FROM table_movements"
                + clause(" WHERE ", condition), args.toArray(new String[0]));
        double sum = cursor.moveToFirst() ? cursor.getDouble(0) : 0;
        cursor.close();
        Log.d(TAG, tag + ": sum(" + sign + ") " + condition + " = " + sum);
        return sum;
    }

    /**
     * Sum of the amounts of a sign ("" for both) over the movements of the selected accounts
     * (getSqlAccounts) matching where, converted to the app currency with each account's rate.
     * tag names the caller in the log.
     */
    public double getSumMultiCurrency(String sign, String where, String tag) {
        List<String> args = new ArrayList<>();
        String condition = "(" + getSqlAccounts() + ")";
        String extra = getCondition(sign, where, args);
        if (!extra.isEmpty()) condition += " AND " + extra;

        Map<String, Double> rates = getRates();
        double sum = 0;
        Cursor cursor = getWritableDatabase().rawQuery("SELECT account, SUM(amount) FROM table_movements WHERE "
                + condition + " GROUP BY account", args.toArray(new String[0]));
        while (cursor.moveToNext()) {
            Double rate = rates.get(cursor.getString(0));
            sum += cursor.getDouble(1) * (rate == null ? 1 : rate);
        }
        cursor.close();
        Log.d(TAG, tag + ": sum(" + sign + ") " + condition + " = " + sum);
        return sum;
    }

    /**
     * "sign=? AND (where)" with the parts that apply; a where starting with AND loses it.
     */
    private String getCondition(String sign, String where, List<String> args) {
        List<String> parts = new ArrayList<>();
        if (sign != null && !sign.isEmpty()) {
            parts.add("sign=?");
            args.add(sign);
        }
        String text = where == null ? "" : where.trim();
        if (text.regionMatches(true, 0, "AND ", 0, 4)) text = text.substring(4).trim();
        if (!text.isEmpty()) parts.add("(" + text + ")");
        StringBuilder condition = new StringBuilder();
        for (String part : parts) {
            if (condition.length() > 0) condition.append(" AND ");
            condition.append(part);
        }
        return condition.toString();
    }

    /**
     * Factor from each account's currency to the app currency: 1 for the app currency, else the
     * stored rate.
     */
    private Map<String, Double> getRates() {
        String appIsoCode = getISOCode();
        Map<String, Double> rates = new HashMap<>();
        Cursor cursor = getWritableDatabase().rawQuery("SELECT account, iso_code, rate FROM table_accounts", null);
        while (cursor.moveToNext()) {
            String isoCode = cursor.isNull(1) ? "" : cursor.getString(1);
            double rate = cursor.getDouble(2);
            boolean sameCurrency = isoCode.isEmpty() || isoCode.equals(appIsoCode);
            rates.put(cursor.getString(0), sameCurrency || rate <= 0 ? 1 : rate);
        }
        cursor.close();
        return rates;
    }

    /**
     * Number of distinct values of field (date, week, fortnight, month) among the movements
     * matching where; weeks, fortnights and months of different years count apart.
     */
    public int getDistinctField(String field, String where) {
        return count("SELECT COUNT(*) FROM (SELECT DISTINCT year, " + field + " FROM table_movements"
                + clause(" WHERE ", where) + ")");
    }

    /**
     * Number of distinct years among the movements matching where.
     */
    public int getDistinctYears(String where) {
        return count("SELECT COUNT(DISTINCT year) FROM table_movements" + clause(" WHERE ", where));
    }

    /**
     * The years that have movements, ordered "ASC" or "DESC".
     */
    public List<String> getYears(String order) {
        List<String> list = new ArrayList<>();
        Cursor cursor = getWritableDatabase().rawQuery("SELECT DISTINCT year FROM table_movements"
                + " WHERE year IS NOT NULL ORDER BY year " + order, null);
        while (cursor.moveToNext()) list.add(cursor.getString(0));
        cursor.close();
        return list;
    }

    private int count(String sql) {
        Cursor cursor = getWritableDatabase().rawQuery(sql, null);
        int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        return count;
    }
    // </editor-fold>

    // <editor-fold desc="Accounts">

    /**
     * Inserts an account (id 0) or updates the one with this _id.
     */
    public void writeAccount(int id, String account, String detail, double initialBalance, String sign,
                             String isoCode, double rate, String icon, double income, double expense,
                             double balance, double negativeMax, double positiveMax, boolean valueType,
                             boolean includeTotal, boolean selected) {
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("detail", detail);
        values.put("initial_balance", initialBalance);
        values.put("sign", sign);
        values.put("iso_code", isoCode);
        values.put("rate", rate);
        values.put("icon", icon);
        values.put("income", income);
        values.put("expense", expense);
        values.put("balance", balance);
        values.put("negative_max", negativeMax);
        values.put("positive_max", positiveMax);
        values.put("value_type", valueType ? "1" : "0");
        values.put("include_total", includeTotal ? "1" : "0");
        values.put("selected", selected ? "1" : "0");

        SQLiteDatabase db = getWritableDatabase();
        if (id == 0) {
            db.insert("table_accounts", null, values);
        } else {
            db.update("table_accounts", values, "_id=?", new String[]{String.valueOf(id)});
        }
    }

    /**
     * Stores the computed income, expense and balance of the named account.
     */
    public void writeAccount(String account, double income, double expense, double balance) {
        ContentValues values = new ContentValues();
        values.put("income", income);
        values.put("expense", expense);
        values.put("balance", balance);
        getWritableDatabase().update("table_accounts", values, "account=?", new String[]{account});
    }

    public boolean isExistAccount(String account) {
        return DatabaseUtils.queryNumEntries(getWritableDatabase(), "table_accounts", "account=?",
                new String[]{account}) > 0;
    }

    /**
     * Makes the named account the only selected one.
     */
    public void selectAccount(String account) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("selected", "0");
        db.update("table_accounts", values, null, null);
        values.put("selected", "1");
        db.update("table_accounts", values, "account=?", new String[]{account});
    }

    /**
     * Complete condition on the "account" column for the selected accounts: every account when
     * the "account_selection" preference says all, or when none is selected.
     */
    public String getSqlAccounts() {
        List<String> names = getAccountNames(!isAllAccountsSelected());
        if (names.isEmpty()) names = getAccountNames(false);
        StringBuilder sql = new StringBuilder("account IN (");
        for (int i = 0; i < names.size(); i++) {
            if (i > 0) sql.append(", ");
            sql.append(DatabaseUtils.sqlEscapeString(names.get(i)));
        }
        return sql.append(")").toString();
    }

    /**
     * Name of the first selected account, or R.string.all when all accounts are selected.
     */
    public String getFirstSelectedAccount() {
        if (!isAllAccountsSelected()) {
            List<String> names = getAccountNames(true);
            if (!names.isEmpty()) return names.get(0);
        }
        return func.getstr(R.string.all);
    }

    /**
     * Names of all accounts, ordered by name.
     */
    public List<String> getListAccounts() {
        return getAccountNames(false);
    }

    private boolean isAllAccountsSelected() {
        return func.getSharedPreferences().getInt("account_selection", 1) == SELECTION_ALL_ACCOUNTS;
    }

    private List<String> getAccountNames(boolean onlySelected) {
        List<String> list = new ArrayList<>();
        Cursor cursor = getWritableDatabase().rawQuery("SELECT account FROM table_accounts"
                + (onlySelected ? " WHERE selected='1'" : "") + " ORDER BY account", null);
        while (cursor.moveToNext()) list.add(cursor.getString(0));
        cursor.close();
        return list;
    }

    /**
     * Every account with its icon for a selection list; current marks the one shown now.
     */
    public List<ModelAccounts> getListRowAccounts(String current) {
        List<ModelAccounts> list = new ArrayList<>();
        Cursor cursor = getWritableDatabase().rawQuery("SELECT account, icon FROM table_accounts ORDER BY account", null);
        while (cursor.moveToNext()) {
            String account = cursor.getString(0);
            list.add(new ModelAccounts(account, getIconFactory().getAccountResource(cursor.getString(1)),
                    account.equals(current)));
        }
        cursor.close();
        return list;
    }

    /**
     * Drawable of the account's icon (the default icon for an unknown account).
     */
    public int getAccountIcon(String account) {
        String icon = DEFAULT_ACCOUNT_ICON;
        Cursor cursor = getWritableDatabase().rawQuery("SELECT icon FROM table_accounts WHERE account=?",
                new String[]{account});
        if (cursor.moveToFirst() && !cursor.isNull(0)) icon = cursor.getString(0);
        cursor.close();
        return getIconFactory().getAccountResource(icon);
    }

    /**
     * Sum of the initial balances of the selected accounts in the app currency; an expense
     * account's balance counts negative.
     */
    public double getInitialBalance() {
        Map<String, Double> rates = getRates();
        double sum = 0;
        Cursor cursor = getWritableDatabase().rawQuery("SELECT account, sign, initial_balance FROM table_accounts WHERE "
                + getSqlAccounts(), null);
        while (cursor.moveToNext()) {
            double balance = cursor.getDouble(2);
            if ("-".equals(cursor.getString(1))) balance *= -1;
            Double rate = rates.get(cursor.getString(0));
            sum += balance * (rate == null ? 1 : rate);
        }
        cursor.close();
        return sum;
    }
    // </editor-fold>

    // <editor-fold desc="Categories">

    /**
     * Categories of an account and sign for a selection list (of every account with allAccounts);
     * current marks the one shown now.
     */
    public List<ModelCategories> getListRowCategories(String current, String sign, String account,
                                                      boolean allAccounts) {
        List<ModelCategories> list = new ArrayList<>();
        Cursor cursor = allAccounts
                ? getWritableDatabase().rawQuery("SELECT category, MIN(icon) FROM table_categories WHERE sign=?"
                + " GROUP BY category ORDER BY category", new String[]{sign})
                : getWritableDatabase().rawQuery("SELECT category, icon FROM table_categories WHERE sign=? AND account=?"
                + " ORDER BY category", new String[]{sign, account});
        while (cursor.moveToNext()) {
            String category = cursor.getString(0);
            list.add(new ModelCategories(category, getIconFactory().getCategoryResource(cursor.getString(1)),
                    category.equals(current)));
        }
        cursor.close();
        return list;
    }

    /**
     * Every category name of a sign (once, whatever the account) with its icon name.
     */
    public List<ModelCategoryIcon> getListCategories(String sign) {
        List<ModelCategoryIcon> list = new ArrayList<>();
        Cursor cursor = getWritableDatabase().rawQuery("SELECT category, MIN(icon) FROM table_categories WHERE sign=?"
                + " GROUP BY category ORDER BY category", new String[]{sign});
        while (cursor.moveToNext()) list.add(new ModelCategoryIcon(cursor.getString(0), cursor.getString(1)));
        cursor.close();
        return list;
    }

    /**
     * Drawable of a movement's category: the transfer icon for transfers, else the icon of the
     * category in that account (or in any account), else the default category icon.
     */
    public int getCategoryIcon(String category, String sign, String account, boolean isTransfer) {
        if (isTransfer) return R.drawable.action_transfer;
        String icon = null;
        Cursor cursor = getWritableDatabase().rawQuery("SELECT icon FROM table_categories WHERE category=? AND sign=?"
                + " ORDER BY (account=?) DESC LIMIT 1", new String[]{category, sign, account});
        if (cursor.moveToFirst()) icon = cursor.getString(0);
        cursor.close();
        return getIconFactory().getCategoryResource(icon);
    }
    // </editor-fold>

    // <editor-fold desc="Currencies">

    /**
     * ISO code of the app currency (the one utils.Currency formats in).
     */
    public String getISOCode() {
        return new Currency(context).getIsoCode();
    }

    /**
     * ISO code of an account; the app currency for an unknown account or an empty code.
     */
    public String getISOCodeFromAccount(String account) {
        String isoCode = "";
        Cursor cursor = getWritableDatabase().rawQuery("SELECT iso_code FROM table_accounts WHERE account=?",
                new String[]{account});
        if (cursor.moveToFirst() && !cursor.isNull(0)) isoCode = cursor.getString(0);
        cursor.close();
        return isoCode.isEmpty() ? getISOCode() : isoCode;
    }

    /**
     * Symbol of a currency from table_currencies; "" when the table does not hold it.
     */
    public String getSymbolFromIsoCode(String isoCode) {
        String symbol = "";
        Cursor cursor = getWritableDatabase().rawQuery("SELECT symbol FROM table_currencies WHERE iso_code=?",
                new String[]{isoCode});
        if (cursor.moveToFirst() && !cursor.isNull(0)) symbol = cursor.getString(0);
        cursor.close();
        return symbol;
    }

    public String getSymbolFromAccount(String account) {
        return getSymbolFromIsoCode(getISOCodeFromAccount(account));
    }

    /**
     * Every currency of table_currencies ordered by ISO code; isoCode marks the current one.
     */
    public List<ModelCurrency> getListRowCurrencies(String isoCode) {
        List<ModelCurrency> list = new ArrayList<>();
        Cursor cursor = getWritableDatabase().rawQuery("SELECT iso_code, symbol, name FROM table_currencies"
                + " ORDER BY iso_code", null);
        while (cursor.moveToNext()) {
            String code = cursor.getString(0);
            list.add(new ModelCurrency(code, cursor.getString(1), cursor.getString(2), code.equals(isoCode)));
        }
        cursor.close();
        return list;
    }
    // </editor-fold>

    // <editor-fold desc="Dashboard cards">

    /**
     * Stores the position of a dashboard card.
     */
    public void setCardviewIndex(int idCard, int index) {
        ContentValues values = new ContentValues();
        values.put("number", index);
        getWritableDatabase().update("table_cardviews", values, "id_card=?", new String[]{String.valueOf(idCard)});
    }
    // </editor-fold>

    private IconFactory getIconFactory() {
        if (iconFactory == null) iconFactory = new IconFactory(context);
        return iconFactory;
    }

    private static String clause(String keyword, String text) {
        return text == null || text.trim().isEmpty() ? "" : keyword + text;
    }
}

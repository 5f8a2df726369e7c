/*
 * Lists the accounts stored in table_accounts, keeps each account's stored income, expense and
 * balance in step with its movements, and shows up to four per-currency totals above the list.
 * onCreateView builds the helpers, opens the shared list cursor and wires the floating buttons and
 * row clicks. It then starts asyncUpdate, which runs readingDatabase off the UI thread and
 * afterwards calls updateBalances and updateAdapter on it. Tapping a row stores its _id in
 * pointer, which the edit, delete, details, reset and icon actions read later, partly through the
 * shared cursor positioned by moveCursorToPointer. Transfers, rate updates, saves, deletes and
 * resets all end by starting a fresh asyncUpdate so the totals and rows reflect the new data.
 */
package mic.app.gastosdiarios.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.adapters.AdapterAccounts;
import mic.app.gastosdiarios.adapters.AdapterAccountsSelection;
import mic.app.gastosdiarios.adapters.AdapterCurrencies;
import mic.app.gastosdiarios.adapters.AdapterGallerySectioned;
import mic.app.gastosdiarios.adapters.AdapterImageText;
import mic.app.gastosdiarios.adapters.AdapterSimpleText;
import mic.app.gastosdiarios.adapters.recyclerview.ItemClickSupport;
import mic.app.gastosdiarios.analytics.SetAnalytics;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.models.ModelAccounts;
import mic.app.gastosdiarios.models.ModelCurrency;
import mic.app.gastosdiarios.models.ModelIcon;
import mic.app.gastosdiarios.models.ModelImageText;
import mic.app.gastosdiarios.models.ModelSimpleText;
import mic.app.gastosdiarios.models.Section;
import mic.app.gastosdiarios.utils.AddNewCurrencies;
import mic.app.gastosdiarios.utils.Calculator;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.ExchangeRequest;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.IconFactory;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Retains its instance across configuration changes (setRetainInstance in onCreateView), so the
 * form and dialog fields below stay set while a dialog is open.
 */
public class FragmentAccounts extends Fragment
{
    // Keys
    private static final int ACCOUNT_EDIT = 0;
    /**
     * These five values are row positions in the action dialog built by showListActions. The reset
     * and change-icon rows are appended there after the rows from getListActions, so reordering
     * either list changes which action a row runs.
     */
    private static final int ACCOUNT_DELETE = 1;
    private static final int ACCOUNT_DETAILS = 2;
    private static final int ACCOUNT_RESET = 3;
    private static final int ACCOUNT_CHANGE_ICON = 4;
    //
    private static final int ACTION_TRANSFER = 0;
    /**
     * Row positions in the popup list built by getListMenu, where transfer comes first and rate
     * update second.
     */
    private static final int ACTION_UPDATE_RATE = 1;

    // Log cat
    private static final String TAG = "ACCOUNT_TAG";

    // Member Variables
    private AdapterAccounts adapter;
    /**
     * Assigned in onCreateView from the container, not in onAttach; onResume runs after
     * onCreateView, so analytics receives a set value.
     */
    private Context context;
    /**
     * Captured in onAttach, before onCreateView passes it to CustomDialog.
     */
    private Activity activity;
    /**
     * Shared list cursor that the adapter displays. updateAdapter replaces it, and edit and reset
     * read account columns from it after moveCursorToPointer.
     */
    private Cursor cursor;
    private Database database;
    private Function func;
    private Currency currency;
    private Theme appTheme;
    private CustomDialog dialog;
    private SharedPreferences preferences;
    private ListView listAccounts;
    private IconFactory iconFactory;
    /**
     * Edit or add dialog, kept in a field because SaveAccount dismisses it only once the save
     * succeeds.
     */
    private Dialog dlgEdit;
    /**
     * Save button of the edit dialog; SaveAccount disables it while saving and enables it again
     * afterwards.
     */
    private Button buttonSave;

    // Transfer
    private ImageView imageSource, imageTarget;
    private TextView textDate;
    private TextView textTime;
    private EditText editAmount;
    private EditText editDetail;

    // Edit Account
    private EditText editAccountName;
    /**
     * Edit form widgets, reassigned by editAccount and read by SaveAccount in the background.
     */
    private EditText editInitialBalance;
    private EditText editLimitNegative;
    private EditText editLimitPositive;
    private ImageView imageAccount;
    private TextView spinnerType;
    private TextView spinnerCurrency;
    private TextView spinnerSource;
    private TextView spinnerTarget;
    private LinearLayout layoutNegative;
    private LinearLayout layoutPositive;
    private Switch switchBalance;
    private Switch switchTotal;

    // Balance
    private TextView textTotal1;
    private TextView textTotal2;
    private TextView textTotal3;
    private TextView textTotal4;
    private LinearLayout layoutLine1;
    private LinearLayout layoutLine2;

    /**
     * Assigned by deleteAccount and read by delete, so delete expects deleteAccount to have built
     * its dialog first.
     */
    private CheckBox checkDelete;

    // Avoids reading the database twice at the same time
    private boolean isWorking = false;
    /**
     * Progress layout shown in place of the list while asyncUpdate reads the database.
     */
    private LinearLayout layoutProgress;
    /**
     * Main currency code, read once in onCreateView. It seeds the first total, fills accounts with
     * an empty code, and is the target currency for exchange requests.
     */
    private String appIsoCode;
    /**
     * Form state of the account being added or edited. editAccount fills it and SaveAccount writes
     * it back, while detailsAccount and delete also overwrite accountName.
     */
    private String accountName;
    private String accountDescription;
    private String accountSign;
    private String accountIsoCode;
    private String accountIcon;
    private String realDate;
    private double accountRate;
    private double accountInitialBalance;
    /**
     * readingDatabase overwrites accountIncome, accountExpense and accountBalance for each row in
     * turn, so after a refresh they hold the last row's sums. SaveAccount passes these same fields
     * to writeAccount.
     */
    private double accountBalance;
    private double accountIncome;
    private double accountExpense;
    private double accountPositiveMax;
    private double accountNegativeMax;
    /**
     * Loaded from the selected column in edit mode and written back unchanged by SaveAccount;
     * false for a new account.
     */
    private boolean accountIsSelected;
    private boolean accountIsBalancePositive;
    private boolean accountIsIncludeForTotal;

    // Account details
    private double limitAccount = 0;
    /**
     * currentBalance and balanceAccount, together with limitAccount, are filled by getAccountInfo
     * and shown in the details dialog's current balance rows.
     */
    private double currentBalance = 0;
    private double balanceAccount = 0;
    /**
     * Chooses add or edit behaviour in SaveAccount: the duplicate-name check runs only when true,
     * and the rename cascade only when false.
     */
    private boolean isNewAccount;
    /**
     * _id of the account whose actions are open, set in showListActions. editAccount sets it to 0
     * for a new account, and that value goes to writeAccount.
     */
    private int pointer;

    // Analytics
    private SetAnalytics analytics;

    /**
     * Only stores the host activity here; all other setup waits for onCreateView.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        activity = getActivity();
    }

    /**
     * Builds a new analytics tracker on every resume, tagged with this class's simple name; save
     * uses it when recording a transfer.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        // Uses context, which onCreateView has already assigned by the time the fragment resumes.
        analytics = new SetAnalytics(context, activity, getClass().getSimpleName());
    }

    /**
     * Setup order matters: helpers first, then the seed accounts, then the cursor and adapter, and
     * the background refresh last, once the progress layout is bound.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        setRetainInstance(true);
        // Inflated without attaching; the fragment manager adds the returned view to container.
        View myView = inflater.inflate(R.layout.fragment_accounts, container, false);

        // Init Variables
        context = container.getContext();
        // Currency formats amounts, Function supplies strings, dates and license checks, and
        // CustomDialog builds every dialog used below.
        currency = new Currency(context);
        func = new Function(context);
        dialog = new CustomDialog(context, activity);
        database = new Database(context);
        appTheme = new Theme(context, myView);
        preferences = func.getSharedPreferences();
        //
        appIsoCode = database.getISOCode();
        // Shares the single IconFactory held statically by ActivityMain instead of creating a new
        // one.
        iconFactory = ActivityMain.iconFactory;

        // Init Balance
        appTheme.setRelativeLayout(R.id.relativeLayoutMain);
        // setTotalText styles each total TextView through the theme and returns it so
        // updateBalances can set its text.
        textTotal1 = appTheme.setTotalText(R.id.textTotal1);
        textTotal2 = appTheme.setTotalText(R.id.textTotal2);
        textTotal3 = appTheme.setTotalText(R.id.textTotal3);
        textTotal4 = appTheme.setTotalText(R.id.textTotal4);
        layoutLine1 = myView.findViewById(R.id.layoutTotalLine1);
        layoutLine2 = myView.findViewById(R.id.layoutTotalLine2);

        // Creating the progress Layout
        layoutProgress = myView.findViewById(R.id.layoutProgress);
        // Styles the progress message label; the returned view is not kept.
        appTheme.setTextView(R.id.textProgress);

        // Accounts Database
        if (database.isEmpty("table_accounts"))
        {
            // Seeds the default accounts when the table has none, so the first cursor below has
            // rows to show.
            database.createAccounts(false);
        }

        // The first cursor is shown at once, before asyncUpdate has rewritten the stored sums;
        // updateAdapter later swaps in a fresh one.
        cursor = getCursorAccount();
        adapter = new AdapterAccounts(context, cursor, database, currency, preferences, iconFactory);
        // Returns the themed ListView for this layout id; the second argument is passed through to
        // the theme helper unchanged.
        listAccounts = appTheme.setListView(R.id.listAccounts, 5);
        listAccounts.setAdapter(adapter);

        // Floating action button for adding new account
        ActivityMain.actionButtonAdd.setOnClickListener(new View.OnClickListener()
        {
            // Adding accounts requires the PRO license; otherwise the license dialog opens
            // instead.
            @Override
            public void onClick(View v)
            {
                // Check for license
                if (func.isPRO())
                {
                    // true opens the form in add mode with default values instead of reading the
                    // shared cursor.
                    editAccount(true);
                }
                else
                {
                    dialog.dialogLicenseRequired();
                }
            }
        });

        // Floating action button for Menu
        ActivityMain.actionButtonMenu.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Anchors the popup menu to the toolbar owned by ActivityMain.
                showPopupMenu(ActivityMain.toolbar);
            }
        });

        // The row id is handed to showListActions, which keeps it in pointer as the account _id;
        // without PRO only the license dialog opens.
        listAccounts.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parentView, View v, int position, long id)
            {
                if (func.isPRO())
                {
                    // Passes the row view as anchor, both to position the action dialog and for
                    // the delete animation.
                    showListActions(v, id);
                }
                else
                {
                    dialog.dialogLicenseRequired();
                }
            }
        });

        // Update List View
        // The list starts hidden behind the progress layout until the first background read
        // finishes.
        new asyncUpdate().execute();

        // Return the View
        return myView;
    }

    /**
     * asyncUpdate finishes on the UI thread possibly after the user has left. This check confirms
     * the fragment is still added, not removing or detached, and still has a view, so the layout
     * fields point at live widgets.
     */
    private boolean isFragmentSafe()
    {
        return !isRemoving() && getActivity() != null && !isDetached() && isAdded() && getView() != null;
    }

    /**
     * Background refresh. The UI-thread steps hide and show the list around the read, and the
     * background step recomputes all balances. Each caller creates a new instance because an
     * AsyncTask runs only once.
     */
    @SuppressLint("StaticFieldLeak")
    private class asyncUpdate extends AsyncTask<Void, Void, Boolean>
    {
        /**
         * Stays empty when doInBackground skips the read; updateBalances then hides both total
         * lines.
         */
        private List<ModelAccounts> listBalances = new ArrayList<>();

        @Override
        protected void onPreExecute()
        {
            // This method is executed in the UIThread
            super.onPreExecute();
            // Runs before doInBackground, so the list is hidden for the whole read.
            layoutProgress.setVisibility(View.VISIBLE);
            listAccounts.setVisibility(View.GONE);
        }

        /**
         * Skips the read when isWorking shows another refresh in progress; it still returns true,
         * so onPostExecute runs in both cases.
         */
        @Override
        protected Boolean doInBackground(Void... arg0)
        {
            if (!isWorking)
            {
                // Set here in the background thread and cleared in onPostExecute on the UI thread.
                isWorking = true;
                // Also rewrites each account's stored income, expense and balance, which the list
                // adapter shows.
                listBalances = readingDatabase();
            }
            // The result is not used by onPostExecute.
            return true;
        }

        /**
         * Clears isWorking before the safety check, so a later refresh can run even when this
         * result is dropped because the fragment left.
         */
        @Override
        protected void onPostExecute(Boolean result)
        {
            // This method is executed in the UIThread
            isWorking = false;

            // Only update the views while the fragment is still attached
            if (isFragmentSafe() && !isCancelled())
            {
                // Views are only touched after isFragmentSafe passes, because the layout may no
                // longer exist.
                layoutProgress.setVisibility(View.GONE);
                listAccounts.setVisibility(View.VISIBLE);
                // Totals first, then the list. updateAdapter queries again so rows show the sums
                // readingDatabase just wrote.
                updateBalances(listBalances);
                updateAdapter();
            }
        }
    }

    /**
     * Walks every account row, sums its movements, computes its balance, and groups balances
     * included in the total by currency code. Example: an account with sign "-", initial balance
     * 100, income 50 and expense 20 gets balance -100 + 50 - 20 = -70. If it is included and in
     * the main currency, that -70 is added to entry 0.
     */
    private List<ModelAccounts> readingDatabase()
    {
        List<ModelAccounts> list = new ArrayList<>();

        String accountName;
        String accountSymbol;
        String accountIsoCode;
        double accountInitialBalance;

        String symbol = database.getSymbolFromIsoCode(appIsoCode);
        // Entry 0 is the main currency with total 0, so it stays in the first slot even when no
        // included account uses it. search finds it for main-currency accounts.
        list.add(new ModelAccounts(0, appIsoCode, symbol));

        // Opens its own cursor, closed below, so the shared list cursor keeps its position.
        Cursor cursor = getCursorAccount();

        if (cursor.moveToFirst())
        {
            // Add balances from Cursor
            do
            {
                accountName = database.getString(cursor, "account");
                accountSymbol = database.getString(cursor, "sign");
                accountIsoCode = database.getString(cursor, "iso_code");
                accountInitialBalance = database.getDouble(cursor, "initial_balance");

                // Incomes balance
                this.accountIncome = getSum(accountName, "+", "");
                this.accountExpense = getSum(accountName, "-", "");
                this.accountBalance = this.accountIncome - this.accountExpense;

                // Setting positive or negative initial Balance
                if (accountSymbol.equals("-"))
                {
                    // Sign "-" marks an expense account, so its initial balance counts against it:
                    // 100 becomes -100.
                    accountInitialBalance *= -1;
                }

                // Balance = signed initial balance + incomes − expenses.
                this.accountBalance = accountInitialBalance + this.accountIncome - this.accountExpense;

                // A null code is left as it is; only an empty code is replaced, both in the table
                // and locally, so that account is grouped with the main currency.
                if (accountIsoCode != null)
                {
                    if (accountIsoCode.isEmpty())
                    {
                        // The account name is embedded between quotes in the where clause;
                        // SaveAccount refuses names containing an apostrophe.
                        database.update("table_accounts", "iso_code", this.appIsoCode, "account='" + accountName + "'");
                        Log.i(TAG, "Updating account with empty iso code: " + accountName);
                        accountIsoCode = this.appIsoCode;
                    }
                }

                // Adding balances to Total View if is Included
                if (database.getBoolean(cursor, "include_total"))
                {
                    // -1 means this currency has no total entry yet. Example: two EUR accounts
                    // with balances 30 and 45 give a single EUR entry of 75.
                    int index = search(accountIsoCode, list);

                    if (index == -1)
                    {
                        // The symbol for a new entry is looked up per account; entries already in
                        // the list keep the symbol they were created with.
                        accountSymbol = database.getSymbolFromAccount(accountName);
                        list.add(new ModelAccounts(this.accountBalance, accountIsoCode, accountSymbol));
                    }
                    else
                    {
                        ModelAccounts account = list.get(index);
                        // Entries are accumulated in place, so an account's balance only adds to
                        // the total of its own currency.
                        account.setTotal(account.getTotal() + this.accountBalance);
                        list.set(index, account);
                    }
                }

                // Save current sum in DB
                database.writeAccount(accountName, this.accountIncome, this.accountExpense, this.accountBalance);
            }
            while (cursor.moveToNext());
        }

        // The loop ends after the last row is written back; closing here releases this private
        // cursor only.
        cursor.close();

        // Holds at least the main-currency entry, with currencies in the order their first
        // included account appears in the cursor.
        return list;
    }

    /**
     * Shows the first four entries of the list, and any beyond four are not displayed. The second
     * line appears only from three entries on; slots past the list's length are hidden. The empty
     * case only occurs when the background read was skipped.
     */
    private void updateBalances(List<ModelAccounts> list)
    {
        int length = list.size();
        // Made visible on every call because the empty case may have hidden it on an earlier
        // refresh.
        layoutLine1.setVisibility(View.VISIBLE);

        // Show Total balances lines...
        if (length == 0)
        {
            // INVISIBLE keeps the header's height while nothing is shown.
            layoutLine1.setVisibility(View.INVISIBLE);
            layoutLine2.setVisibility(View.INVISIBLE);
            Log.i(TAG, "No currencies...");
        }
        else if (length == 1)
        {
            // A single currency fills only the first slot, and the second line is removed
            // entirely.
            textTotal1.setText(getTotalFrom(0, list));
            layoutLine2.setVisibility(View.GONE);
            textTotal2.setVisibility(View.INVISIBLE);
            Log.i(TAG, "One currency...");
        }
        else if (length == 2)
        {
            // Two currencies share the first line.
            textTotal1.setText(getTotalFrom(0, list));
            textTotal2.setText(getTotalFrom(1, list));
            layoutLine2.setVisibility(View.GONE);
            textTotal2.setVisibility(View.VISIBLE);
            Log.i(TAG, "Two currencies...");
        }
        else if (length == 3)
        {
            // Three currencies show the second line, with its second slot kept invisible.
            textTotal1.setText(getTotalFrom(0, list));
            textTotal2.setText(getTotalFrom(1, list));
            textTotal3.setText(getTotalFrom(2, list));
            layoutLine2.setVisibility(View.VISIBLE);
            textTotal3.setVisibility(View.VISIBLE);
            textTotal4.setVisibility(View.INVISIBLE);
            Log.i(TAG, "Three currencies...");
        }
        else if (length >= 4)
        {
            // Four or more fill every slot; any extra entries are not shown.
            textTotal1.setText(getTotalFrom(0, list));
            textTotal2.setText(getTotalFrom(1, list));
            textTotal3.setText(getTotalFrom(2, list));
            textTotal4.setText(getTotalFrom(3, list));
            layoutLine2.setVisibility(View.VISIBLE);
            textTotal4.setVisibility(View.VISIBLE);
            Log.i(TAG, "Four currencies or more...");
        }
    }

    /**
     * Formats an entry's total with its own currency code and symbol, so each slot shows its
     * currency's format.
     */
    private String getTotalFrom(int index, List<ModelAccounts> list)
    {
        ModelAccounts account = list.get(index);
        return currency.format((account.getTotal()), account.getIsoCode(), account.getSymbol());
    }

    /**
     * Linear search that returns the index of the first entry whose code equals isoCode, or -1
     * when there is none.
     */
    private int search(String isoCode, List<ModelAccounts> list)
    {
        for (int i = 0; i < list.size(); i++)
        {
            if (list.get(i).getIsoCode().equals(isoCode)) return i;
        }

        return -1;
    }

    // <editor-fold defaultstate="collapsed" desc="showPopupMenu()">
    private void showPopupMenu(View anchor)
    {
        // Inflating composite View
        List<ModelImageText> list = getListMenu();
        // The popup is built against the toolbar anchor and receives this ListView as its content
        // below.
        final PopupWindow popupWindow = dialog.buildPopupWindow(anchor);
        final ListView listView = new ListView(context);
        // Rows come from getListMenu, so row positions match ACTION_TRANSFER and
        // ACTION_UPDATE_RATE.
        listView.setAdapter(new AdapterImageText(context, func.isTablet(), list, true));

        // Click the list item
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            // Dismisses first, so the popup is closed before the transfer dialog or the progress
            // dialog opens.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                popupWindow.dismiss();

                // Any position other than the two known ones does nothing.
                switch (position)
                {
                    case ACTION_TRANSFER:
                        dialogTransfer();
                        break;

                    case ACTION_UPDATE_RATE:
                        updateRates();
                        break;

                    default:
                        break;
                }
            }
        });

        // Show it
        popupWindow.setContentView(listView);
        // The content view's measured width is read to place the popup horizontally.
        View contentView = popupWindow.getContentView();
        // An x offset of anchor width minus content width lines the popup's right edge up with the
        // anchor's; for example, 1080 − 400 shifts it 680 pixels right.
        popupWindow.showAsDropDown(anchor, anchor.getWidth() - contentView.getMeasuredWidth(), 0);
    }

    /**
     * Order here defines the ACTION_ constants: transfer at 0, rate update at 1.
     */
    private List<ModelImageText> getListMenu()
    {
        List<ModelImageText> list = new ArrayList<>();
        list.add(new ModelImageText(R.drawable.action_transfer, R.string.popup_menu_01));
        list.add(new ModelImageText(R.drawable.action_update, R.string.popup_menu_02));
        return list;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="showListAction()">
    private void showListActions(final View anchor, long accountId)
    {
        // Stored in the shared field because the chosen action runs later from the dialog's click
        // listener and reads the account from pointer.
        pointer = (int) accountId;

        // Create a new dialog
        final Dialog listDialog = dialog.buildPopupDialog(R.layout.dialog_listview);

        // Set converter Adapter for our ListView
        List<ModelImageText> list = func.getListActions(true);

        // Add more actions
        list.add(new ModelImageText(R.drawable.option_reset_account, R.string.account_reset));
        // Appended after the common rows so that they sit at the positions ACCOUNT_RESET and
        // ACCOUNT_CHANGE_ICON expect.
        list.add(new ModelImageText(R.drawable.option_change_icon, R.string.change_icon));

        // List options
        ListView listView = dialog.setListViewDialog(R.id.listView);
        // The same adapter as the popup menu, fed with this action list.
        listView.setAdapter(new AdapterImageText(context, func.isTablet(), list, true));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The position of the tapped row selects the action, matching the ACCOUNT_
                // constants.
                switch (position)
                {
                    case ACCOUNT_EDIT:
                        editAccount(false);
                        break;

                    case ACCOUNT_DELETE:
                        // The row view is passed on so the delete animation plays on the deleted
                        // row.
                        deleteAccount(anchor);
                        break;

                    case ACCOUNT_DETAILS:
                        detailsAccount();
                        break;

                    case ACCOUNT_RESET:
                        resetAccount();
                        break;

                    case ACCOUNT_CHANGE_ICON:
                        showGalleryIcons(false);
                        break;
                }

                // Runs after any choice, so the action dialog closes even when a new dialog has
                // just opened from it.
                listDialog.dismiss();
            }
        });

        // Change Dialog position
        dialog.setPositionChange(listDialog, anchor);
    }// </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Dialog Transfer and validate fields...">
    private void dialogTransfer()
    {
        // This local Dialog hides the CustomDialog field of the same name, so the helper is
        // reached through this.dialog in this method.
        final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_transfer, true);
        // The calculator icon and the two account icons are found on the dialog itself; the other
        // views come from the helper's setters, which apply the theme.
        ImageView imageCalculator = dialog.findViewById(R.id.imageCalculator);
        imageSource = dialog.findViewById(R.id.imageSource);
        imageTarget = dialog.findViewById(R.id.imageTarget);
        editAmount = this.dialog.setEditDialog(R.id.editAmount);
        spinnerSource = this.dialog.setSpinnerDialog(R.id.spinnerSource);
        spinnerTarget = this.dialog.setSpinnerDialog(R.id.spinnerTarget);
        editDetail = this.dialog.setEditDialog(R.id.editDetail);
        textDate = this.dialog.setSpinnerDialog(R.id.textDate);
        textTime = this.dialog.setSpinnerDialog(R.id.textTime);
        // Local button, separate from the buttonSave field used by the edit dialog.
        Button buttonSave = this.dialog.setButtonDialog(R.id.buttonSave);
        Button buttonCancel = this.dialog.setButtonDialog(R.id.buttonCancel);

        // Reset Spinners
        resetSpinnersAccount();

        // Set the current date
        realDate = func.getDate();
        // save() reads the stored date from the real_date preference, falling back to today,
        // rather than parsing textDate.
        this.dialog.updateRealDate(realDate);
        // The text field only shows a display form of the date; the stored date is kept separately
        // in realDate.
        textDate.setText(func.getDateToDisplay(realDate));
        textTime.setText(func.getTimeToDisplay(func.getTime()));

        // Editor filter for Amount
        editAmount.addTextChangedListener(func.getWatcher(editAmount, buttonSave));

        // Disable Save button
        buttonSave.setEnabled(false);

        // Add quick calculator
        imageCalculator.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Opens the quick calculator bound to editAmount.
                new Calculator(editAmount, context, activity);
            }
        });

        // Add listener for choice accounts
        spinnerSource.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The picked account's name replaces the placeholder text and its icon fills
                // imageSource; saveTransfer later reads that text.
                showListAccounts(spinnerSource, imageSource);
            }
        });

        // Add listener for choice accounts
        spinnerTarget.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Same picker for the target side, writing into spinnerTarget and imageTarget.
                showListAccounts(spinnerTarget, imageTarget);
            }
        });

        textDate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The date picker is given textDate to update.
                FragmentAccounts.this.dialog.dialogDate(textDate);
            }
        });

        textTime.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The time picker updates textTime, which save converts with getTimeApp.
                FragmentAccounts.this.dialog.dialogTime(textTime);
            }
        });

        // The dialog stays open while validation fails; saveTransfer or the converter dismisses it
        // on success.
        buttonSave.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Validate fields
                saveTransfer(dialog);
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cancel closes without writing anything.
                dialog.dismiss();
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure, each showing its own attention dialog.
     * Accounts with different currencies go to the converter instead of saving here. Same-currency
     * transfers save the same formatted amount on both sides.
     */
    private void saveTransfer(Dialog dialog)
    {
        // Init Variables
        String sourceAccount = spinnerSource.getText().toString();
        String targetAccount = spinnerTarget.getText().toString();
        // Currency codes are looked up by the names shown in the spinners, before those names are
        // validated.
        String sourceIsoCode = database.getISOCodeFromAccount(sourceAccount);
        String targetIsoCode = database.getISOCodeFromAccount(targetAccount);
        String amount = editAmount.getText().toString();
        String detail = editDetail.getText().toString();
        // Keeps a separator only when the user typed a detail. "Rent" becomes "Rent (…)" with one
        // space, while an empty detail gives just "(…)" with no leading space.
        String space = detail.isEmpty() ? "" : " ";
        // Appends a note naming both accounts, so both movement rows carry the same detail text.
        detail += space + "(" + func.getstr(R.string.transfer) + " " + func.getstr(R.string.account_text_05) + " " + sourceAccount + " -> " + func.getstr(R.string.account_text_06) + " " + targetAccount + ")";

        // Validate fields
        boolean isValid = true;

        // Check empty fields
        if (amount.equals("") || amount.equals("0"))
        {
            // Only the exact strings "" and "0" are caught here; values like "0.00" go on to the
            // isValidDouble check.
            this.dialog.createDialog(R.string.message_attention_01, "", R.layout.dialog_attention);
            isValid = false;
        }
        else if (sourceAccount.equals(func.getstr(R.string.spinner_source)))
        {
            // The spinner still shows its placeholder text, so no source account has been picked.
            this.dialog.createDialog(R.string.message_attention_16, "", R.layout.dialog_attention);
            isValid = false;
        }
        else if (targetAccount.equals(func.getstr(R.string.spinner_target)))
        {
            // The target spinner still shows its placeholder text, so no target account has been
            // picked.
            this.dialog.createDialog(R.string.message_attention_17, "", R.layout.dialog_attention);
            isValid = false;
        }
        else if (sourceAccount.equals(targetAccount))
        {
            // Transferring to the same account is rejected; names are compared as shown.
            this.dialog.createDialog(R.string.message_attention_18, "", R.layout.dialog_attention);
            isValid = false;
        }
        else if (!func.isValidDouble(amount))
        {
            // Shows the generic attention title with an extra message as body when the amount does
            // not parse as a number.
            String string = func.getstr(R.string.message_attention_46);
            this.dialog.createDialog(R.string.message_attention_01, string, R.layout.dialog_attention);
            isValid = false;
        }

        // Test for match currencies when transfer (only once the checks above have passed)
        if (isValid && !sourceIsoCode.equals(targetIsoCode))
        {
            // The converter dialog takes over the save, and isValid is cleared so nothing is
            // written here. Its OK button later calls save with both amounts.
            dialogCurrencyConverter(sourceAccount, targetAccount, amount, detail, dialog);
            isValid = false;
        }

        if (isValid)
        {
            // Same-currency transfer: one formatted value is used as both the debit and the
            // credit.
            String money = func.getFormattedValue(amount);
            save(sourceAccount, targetAccount, money, money, detail, dialog);
        }
    }

    /**
     * Writes a transfer as two movements: an expense on the source and an income on the target,
     * with the same category, detail, date and time. Example: 50 from a USD account converted to
     * 46 in a EUR account records −50 and +46. dialog may be null when the caller has already
     * closed it.
     */
    private void save(String sourceAccount, String targetAccount, String amountSource, String amountTarget, String detail, Dialog dialog)
    {
        // Send data to Analytics
        analytics.setTracker("new_record", "transfer");

        // The date comes from the real_date preference, with today as fallback, and is also kept
        // in realDate.
        realDate = preferences.getString("real_date", func.getDate());
        // Converts the displayed time back to the app's stored time form.
        String time = func.getTimeApp(textTime.getText().toString());

        // Save record for account source. (mode expense)
        database.writeMovement(0, sourceAccount, func.getstr(R.string.transfer), amountSource, "-", detail, realDate, time, "", true, true);

        // Save record for account target. (mode income)
        database.writeMovement(0, targetAccount, func.getstr(R.string.transfer), amountTarget, "+", detail, realDate, time, "", true, true);

        // Show message to user
        func.toast(R.string.message_toast_01);

        // Close the Dialog
        if (dialog != null) dialog.dismiss();

        // Update List View
        new asyncUpdate().execute();
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="dialogCurrencyConverter()">
    private void dialogCurrencyConverter(final String accountSource, final String accountTarget, final String amountSource, final String detail, final Dialog dialog)
    {
        // Codes are looked up again from the account names for the two labels and the exchange
        // request.
        final String currencySource = database.getISOCodeFromAccount(accountSource);
        final String currencyTarget = database.getISOCodeFromAccount(accountTarget);

        // Build my own Dialog
        final Dialog dialogConverter = this.dialog.buildDialog(R.layout.dialog_currency_converter, true);

        // Set control
        TextView textInfo = this.dialog.setTextDialog(R.id.textInfo);
        TextView textSourceIsoCode = dialogConverter.findViewById(R.id.textSourceIsoCode);
        TextView textTargetIsoCode = dialogConverter.findViewById(R.id.textTargetIsoCode);
        final ImageView imageLoading = dialogConverter.findViewById(R.id.imageLoading);
        final EditText editSourceAmount = this.dialog.setEditDialog(R.id.editSourceAmount);
        final EditText editTargetAmount = this.dialog.setEditDialog(R.id.editTargetAmount);

        // Check for connection
        if (!func.isOnline())
        {
            // When offline, the info label shows a warning, but the dialog still opens so the
            // target amount can be typed by hand.
            textInfo.setText(R.string.message_attention_40);
        }

        // Set content values
        textSourceIsoCode.setText(currencySource);
        textTargetIsoCode.setText(currencyTarget);
        // Only the source side is prefilled; the target amount starts empty, so OK stays disabled
        // until the watcher enables it.
        editSourceAmount.setText(amountSource);

        // Buttons
        Button buttonOk = this.dialog.setButtonDialog(R.id.buttonOk);
        Button buttonClose = this.dialog.setButtonDialog(R.id.buttonClose);

        // Disable Add button
        if (editTargetAmount.getText().toString().isEmpty()) buttonOk.setEnabled(false);

        // Editor filter for Amount
        editTargetAmount.addTextChangedListener(func.getWatcher(editTargetAmount, buttonOk));

        // Each tap starts a new exchange request from source to target currency, with the loading
        // image's rotation and both amount fields handed over.
        imageLoading.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Animation rotation = AnimationUtils.loadAnimation(context, R.anim.rotate);
                ExchangeRequest request = new ExchangeRequest(currencySource, currencyTarget);
                request.setImageLoading(imageLoading, rotation);
                request.setEditText(editSourceAmount, editTargetAmount, func);
                request.execute();
            }
        });

        buttonOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both the converter and the transfer dialog are closed here, so save receives
                // null and does not dismiss again.
                dialogConverter.dismiss();
                dialog.dismiss();
                // Both amounts go to save as typed, while the same-currency path first passes its
                // amount through getFormattedValue.
                String amountTarget = editTargetAmount.getText().toString();
                save(accountSource, accountTarget, amountSource, amountTarget, detail, null);
            }
        });

        buttonClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Closing the converter leaves the transfer dialog open, so the user can change
                // the accounts or the amount.
                dialogConverter.dismiss();
            }
        });

        // Convert right away by clicking imageLoading
        imageLoading.performClick();
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="updateRates()">
    private void updateRates()
    {
        // Check for Internet connection
        if (func.isOnline())
        {
            // The final dialog to make in this moment
            final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_progress, false);
            // The message label belongs to the non-cancelable progress dialog, which stays up
            // until the delayed refresh below.
            TextView textMessage = this.dialog.setTextDialog(R.id.textMessage);
            textMessage.setText(R.string.message_progress_08);
            dialog.setCancelable(false);

            // Init var
            final Cursor cursor = database.getCursorWhere("table_accounts", "*", "iso_code<>'" + appIsoCode + "'", "");
            // With no foreign-currency accounts the refresh still waits 1000 ms.
            int delay = 1000;

            // Only accounts whose currency differs from the main one are queried.
            if (cursor.moveToFirst())
            {
                // Allows one second per foreign account, so three such accounts wait 3000 ms
                // before the refresh.
                delay = cursor.getCount() * 1000;

                // Loop Cursor
                do
                {
                    String accountName = database.getString(cursor, "account");
                    String accountIsoCode = database.getString(cursor, "iso_code");

                    // Repeats the query's filter, so only foreign accounts start a request.
                    if (!accountIsoCode.equals(appIsoCode))
                    {
                        // Get exchange rates
                        ExchangeRequest request = new ExchangeRequest(accountIsoCode, this.appIsoCode);
                        // Each request is tied to one account name, from its currency to the main
                        // currency.
                        request.setAccount(database, accountName, func);
                        request.execute();
                    }
                }
                while (cursor.moveToNext());
            }

            // Update screen
            new Handler().postDelayed(new Runnable()
            {
                // Runs after the delay: refreshes the totals, closes the progress dialog, and
                // releases the cursor held open until now.
                @Override
                public void run()
                {
                    // Update List View
                    new asyncUpdate().execute();

                    dialog.dismiss();
                    // The cursor stayed open through the delay because this runnable captured it.
                    cursor.close();
                }
            }, delay);
        }
        else
        {
            // In this branch dialog is the CustomDialog field, since the local Dialog exists only
            // in the online branch.
            dialog.createDialog(R.string.message_attention_40, "", R.layout.dialog_attention);
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="resetSpinnersAccount()">
    private void resetSpinnersAccount()
    {
        // Reset accounts to default values
        imageSource.setImageResource(R.drawable.category_empty);
        // Placeholder icons take the theme's text color, matching the placeholder text.
        appTheme.changeDrawableColor(imageSource, appTheme.getTextColor());
        // The placeholder strings set here are what saveTransfer compares against to detect an
        // account not yet chosen.
        spinnerSource.setText(R.string.spinner_source);
        spinnerSource.setTextColor(appTheme.getTextColor());
        imageTarget.setImageResource(R.drawable.category_empty);
        appTheme.changeDrawableColor(imageTarget, appTheme.getTextColor());
        spinnerTarget.setText(R.string.spinner_target);
        spinnerTarget.setTextColor(appTheme.getTextColor());
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="editAccount()">
    private void editAccount(boolean isNew)
    {
        // The final dialog to make in this moment
        dlgEdit = dialog.buildDialog(R.layout.dialog_edit_account, true);

        // Set Account texts
        TextView titleDialog = dialog.setTitleDialog(R.id.titleDialog);
        // Labels are fetched through the helper so they get the theme, even though only the
        // title's text changes below.
        TextView textType = dialog.setTextDialog(R.id.textType);
        TextView textCurrency = dialog.setTextDialog(R.id.textCurrency);
        TextView textInitialBalance = dialog.setTextDialog(R.id.textInitialBalance);
        TextView textLimitNegative = dialog.setTextDialog(R.id.textLimitNegative);
        TextView textLimitPositive = dialog.setTextDialog(R.id.textLimitPositive);

        // Set Widgets
        imageAccount = dlgEdit.findViewById(R.id.imageAccount);
        // editDetail is reused for the description field here, the same field the transfer dialog
        // uses for its detail text.
        editAccountName = dialog.setEditDialog(R.id.editAccountName);
        editDetail = dialog.setEditDialog(R.id.editDescription);
        spinnerType = dialog.setSpinnerDialog(R.id.spinnerType);
        spinnerCurrency = dialog.setSpinnerDialog(R.id.spinnerCurrency);
        editInitialBalance = dialog.setEditDialog(R.id.editInitialBalance);
        editLimitNegative = dialog.setEditDialog(R.id.editLimitNegative);
        editLimitPositive = dialog.setEditDialog(R.id.editLimitPositive);
        layoutNegative = dlgEdit.findViewById(R.id.layoutNegative);
        layoutPositive = dlgEdit.findViewById(R.id.layoutPositive);
        switchBalance = dialog.setSwitchDialog(R.id.switchInitialBalance);
        switchTotal = dialog.setSwitchDialog(R.id.switchIncludeTotal);
        // Kept in the field so SaveAccount can disable and enable it.
        buttonSave = dialog.setButtonDialog(R.id.buttonSave);
        Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

        // Mode Add or Mode Edit
        isNewAccount = isNew;

        // Init Account Variables
        if (isNewAccount)
        {
            // Add mode starts with Save disabled until the name watcher enables it. The negative
            // limit layout is hidden because new accounts start with sign "+".
            titleDialog.setText(R.string.account_text_01);
            buttonSave.setEnabled(false);
            layoutNegative.setVisibility(View.GONE);

            // Init Account Variables
            pointer = 0;
            // Defaults for a new account: cash icon, income type, the main currency at rate 1,
            // limits of 1000 each, positive balance, and included in the total.
            accountIcon = "cash";
            accountName = "";
            accountDescription = "";
            accountSign = "+";
            accountInitialBalance = 0;
            accountIsoCode = appIsoCode;
            accountRate = 1;
            accountPositiveMax = 1000;
            accountNegativeMax = 1000;
            accountIsSelected = false;
            accountIsBalancePositive = true;
            accountIsIncludeForTotal = true;
        }
        else
        {
            // Edit mode reads every field from the shared list cursor, moved to the tapped row.
            titleDialog.setText(R.string.account_text_02);
            // Edit mode reads the stored values from the shared cursor at the tapped row; pointer
            // must already hold that row's _id.
            moveCursorToPointer();

            // Init Account Variables
            accountIcon = getString("icon");
            // accountName keeps the stored name so SaveAccount can tell whether the user renamed
            // the account.
            accountName = getString("account");
            accountDescription = getString("detail");
            accountSign = getString("sign");
            accountIsoCode = getString("iso_code");
            // The rate is loaded here and written back unchanged by SaveAccount.
            accountRate = getDouble("rate");
            accountInitialBalance = getDouble("initial_balance");
            accountPositiveMax = getDouble("positive_max");
            accountNegativeMax = getDouble("negative_max");
            accountIsSelected = getBoolean("selected");
            accountIsBalancePositive = getBoolean("value_type");
            accountIsIncludeForTotal = getBoolean("include_total");
        }

        // Show Account values
        imageAccount.setImageResource(iconFactory.getAccountResource(accountIcon));
        // In edit mode the name is set before the watcher is attached below, so Save starts
        // enabled there.
        editAccountName.setText(accountName);

        // Editor filter for name
        editAccountName.addTextChangedListener(func.getWatcher(editAccountName, buttonSave));

        editDetail.setText(accountDescription);
        spinnerCurrency.setText(accountIsoCode);
        // Numbers are shown rounded, and SaveAccount parses them back with strToDouble.
        editInitialBalance.setText(func.roundDouble(accountInitialBalance));
        editLimitPositive.setText(func.roundDouble(accountPositiveMax));
        editLimitNegative.setText(func.roundDouble(accountNegativeMax));
        switchBalance.setChecked(accountIsBalancePositive);
        switchTotal.setChecked(accountIsIncludeForTotal);
        // Shows the type label and the limit field that matches the current sign.
        updateAccount();

        // Set Listeners
        textType.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Tapping the type label only explains, in a toast, what the current type is for.
                FragmentAccounts.this.showToast();
            }
        });

        // Change icon
        imageAccount.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // true keeps the picked icon in the form; it is stored only when the account is
                // saved.
                FragmentAccounts.this.showGalleryIcons(true);
            }
        });

        // Account type
        spinnerType.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Opens the income/expense chooser, which updates accountSign and the visible
                // limit field.
                FragmentAccounts.this.getListTypes();
            }
        });

        // List Currencies
        spinnerCurrency.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the currency list, which sets accountIsoCode for this form.
                FragmentAccounts.this.showListCurrencies();
            }
        });

        // Save account
        buttonSave.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each tap creates a new task; onPreExecute disables the button so the save cannot
                // run twice while one is in progress.
                new SaveAccount().execute();
            }
        });

        // Close
        buttonCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cancel discards the form; the fields keep their values until the next
                // editAccount call.
                dlgEdit.dismiss();
            }
        });
    }

    /**
     * Validates the name, writes the account row, and in edit mode carries a rename over to the
     * related tables. It then gives the account's movements the account's currency code. The
     * UI-thread part reports errors, or closes the form and refreshes, fetching a rate first when
     * the currency differs from the main one.
     */
    @SuppressLint("StaticFieldLeak")
    private class SaveAccount extends AsyncTask
    {
        /**
         * Trimmed name typed in the form, read in the background and used again by onSaved for the
         * exchange request.
         */
        private String newAccountName;
        private ProgressDialog dlgProgress;
        /**
         * 0 means no message; every failing return sets it first.
         */
        private int messageError = 0;

        @Override
        protected void onPreExecute()
        {
            // This method is executed in the UIThread
            Log.i(TAG, "onPreExecute()");
            // Non-cancelable progress dialog, so the user cannot leave while the background save
            // runs.
            dlgProgress = ProgressDialog.show(context, func.getstr(R.string.dialog_progress), func.getstr(R.string.message_progress_05));
            dlgProgress.setCancelable(false);
            dlgProgress.show();
            // Re-enabled in onSaved whether the save succeeded or failed.
            buttonSave.setEnabled(false);
        }

        @Override
        protected Boolean doInBackground(Object[] params)
        {
            Log.i(TAG, "doInBackground()");

            // Init vars
            newAccountName = editAccountName.getText().toString().trim();

            // Verify account name
            if (newAccountName.isEmpty())
            {
                // A name that is empty after trimming is rejected before anything is written.
                messageError = R.string.message_attention_31;
                return false;
            }

            // Check for apostrophe!
            if (newAccountName.indexOf("'") > -1)
            {
                // Names are placed inside single-quoted where clauses such as account='…', so an
                // apostrophe would end the quoted value.
                messageError = R.string.message_attention_27;
                return false;
            }
            else if (isNewAccount && database.isExistAccount(newAccountName))
            {
                // The duplicate-name check runs only when adding an account.
                messageError = R.string.message_attention_14;
                return false;
            }

            // Set values
            accountDescription = editDetail.getText().toString();
            // Limits and initial balance come from the form text through strToDouble.
            accountInitialBalance = func.strToDouble(editInitialBalance.getText().toString());
            accountNegativeMax = func.strToDouble(editLimitNegative.getText().toString());
            accountPositiveMax = func.strToDouble(editLimitPositive.getText().toString());
            accountIsBalancePositive = switchBalance.isChecked();
            // The sign, currency, rate, icon and stored sums come from the fields set earlier, not
            // from the form widgets.
            accountIsIncludeForTotal = switchTotal.isChecked();

            // Save changes
            database.writeAccount(pointer, newAccountName, accountDescription, accountInitialBalance, accountSign, accountIsoCode, accountRate, accountIcon, accountIncome, accountExpense, accountBalance, accountNegativeMax, accountPositiveMax, accountIsBalancePositive, accountIsIncludeForTotal, accountIsSelected);

            // Update data if the account name changes
            if (!isNewAccount && !accountName.equals(newAccountName))
            {
                // accountName still holds the name loaded when the form opened, so it is the value
                // stored in the related tables.
                String oldName = accountName;

                // Carries the rename into categories, movements, automatics, records and budgets.
                // A failure is only logged, and the account row has already been written by then.
                try
                {
                    database.update("table_categories", "account", newAccountName, "account='" + oldName + "'");
                    database.update("table_movements", "account", newAccountName, "account='" + oldName + "'");
                    database.update("table_automatics", "account", newAccountName, "account='" + oldName + "'");
                    database.update("table_records", "account", newAccountName, "account='" + oldName + "'");
                    database.update("table_budgets", "account", newAccountName, "account='" + oldName + "'");
                }
                catch (Exception e)
                {
                    // The error is logged but the task still returns true.
                    Log.i(TAG, "Error: " + e.getMessage());
                }
            }

            // Update iso code in movements, once they carry the new name
            database.update("table_movements", "iso_code", accountIsoCode, "account='" + newAccountName + "'");

            // Reaching here means the row was written, even if the rename cascade logged an error.
            return true;
        }

        /**
         * The raw AsyncTask type delivers the result as Object; doInBackground always returns a
         * Boolean, so the cast holds.
         */
        @Override
        protected void onPostExecute(Object result)
        {
            // This method is executed in the UIThread
            onSaved((Boolean) result);
        }

        /**
         * Does nothing when the task was cancelled, so the progress dialog stays up in that case.
         */
        protected void onSaved(Boolean result)
        {
            if (!isCancelled())
            {
                // The button is enabled again on failure so the user can correct the name and
                // retry.
                dlgProgress.dismiss();
                buttonSave.setEnabled(true);

                if (result)
                {
                    // Only a successful save closes the form; on failure it stays open with the
                    // error dialog on top.
                    dlgEdit.dismiss();

                    // Get exchange rates
                    if (!appIsoCode.equals(accountIsoCode))
                    {
                        // Get exchange rates
                        ExchangeRequest request = new ExchangeRequest(accountIsoCode, appIsoCode);
                        // Fetches the rate from the account's currency to the main one. The
                        // refresh waits 1000 ms so the request has time to store the rate first.
                        request.setAccount(database, newAccountName, func);
                        request.execute();

                        // Update after the exchange request had time to finish
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Toast and refresh are delayed together in the foreign-currency
                                // case.
                                func.toast(R.string.message_toast_01);
                                new asyncUpdate().execute();
                            }
                        }, 1000);
                    }
                    else
                    {
                        // Same-currency accounts refresh at once.
                        func.toast(R.string.message_toast_01);
                        new asyncUpdate().execute();
                    }
                }
                else if (messageError != 0)
                {
                    // Shows the message chosen in doInBackground.
                    dialog.createDialog(messageError, "", R.layout.dialog_attention);
                }
            }
        }
    }

    /**
     * Any sign other than "+" is treated as an expense account. Only the limit field for the
     * current type stays visible, though SaveAccount reads both.
     */
    private void updateAccount()
    {
        if (accountSign.equals("+"))
        { //Income
            spinnerType.setText(R.string.income);
            layoutPositive.setVisibility(View.VISIBLE);
            layoutNegative.setVisibility(View.GONE);
        }
        else
        { //Expense
            spinnerType.setText(R.string.expense);
            layoutNegative.setVisibility(View.VISIBLE);
            layoutPositive.setVisibility(View.GONE);
        }
    }

    /**
     * Offers two rows with the current type flagged true. Position 0 sets sign "+" and position 1
     * sets "-", matching the order in which they are added.
     */
    private void getListTypes()
    {
        // Create the list
        final List<ModelSimpleText> types = new ArrayList<>();

        if (accountSign.equals("+"))
        {
            types.add(new ModelSimpleText(func.getstr(R.string.income), true));
            types.add(new ModelSimpleText(func.getstr(R.string.expense), false));
        }
        else
        {
            types.add(new ModelSimpleText(func.getstr(R.string.income), false));
            types.add(new ModelSimpleText(func.getstr(R.string.expense), true));
        }

        // Show the list of account types
        final Dialog typeDialog = dialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = dialog.setListViewDialog(R.id.listView);

        listView.setAdapter(new AdapterSimpleText(context, types));

        // Set actions for itemClick events
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id)
            {
                ModelSimpleText item = types.get(position);
                spinnerType.setText(item.getText());
                // The sign follows the row position, not the row text, so the order of the list
                // above must stay income first.
                if (position == 0)
                {
                    accountSign = "+";
                }
                else
                {
                    accountSign = "-";
                }
                // Refreshes the visible limit field for the new sign.
                updateAccount();
                typeDialog.dismiss();
            }
        });
    }

    /**
     * Lets the user pick the form's currency. The list is built with the current code so it can
     * mark that row, and scrollListCurrencies then scrolls to it.
     */
    private void showListCurrencies()
    {
        // Looking for new currencies
        new AddNewCurrencies(context);
        // Run after AddNewCurrencies, so the list includes whatever that step adds.
        final List<ModelCurrency> list = database.getListRowCurrencies(accountIsoCode);

        // Create the dialog view
        final Dialog currencyDialog = dialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = dialog.setListViewDialog(R.id.listView);

        // Set converter Adapter for our ListView
        listView.setAdapter(new AdapterCurrencies(context, list));

        // Set actions for itemClick events
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id)
            {
                ModelCurrency item = list.get(position);
                // Only changes the form state; the code is stored when the account is saved.
                accountIsoCode = item.getIsoCode();
                spinnerCurrency.setText(accountIsoCode);
                currencyDialog.dismiss();
            }
        });

        // Scrolling is requested after the dialog has been built.
        scrollListCurrencies(listView);
    }

    /**
     * Runs 200 ms later instead of at once, after the dialog list is showing. Every selected row
     * triggers a scroll, so the last selected row wins if more than one is flagged.
     */
    private void scrollListCurrencies(final ListView listView)
    {
        // Scroll ListView
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Scrolls to the position of the form's current currency in the list.
                for (int i = 0; i < listView.getCount(); i++)
                {
                    if (((ModelCurrency) listView.getItemAtPosition(i)).isSelected())
                        listView.smoothScrollToPosition(i);
                }
            }
        }, 200);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="deleteAccount()">
    private void deleteAccount(final View anchor)
    {
        // Number of movement rows of the account at pointer; it decides which message the dialog
        // shows.
        int count = getAccountCount(pointer);

        // Create a new dialog
        final Dialog deleteDialog = dialog.buildDialog(R.layout.dialog_delete_account, true);

        TextView textBody = dialog.setTextDialog(R.id.textBody);
        TextView textMessage1 = dialog.setTextDialog(R.id.textMessage1);
        TextView textMessage2 = dialog.setTextDialog(R.id.textMessage2);
        checkDelete = dialog.setCheckBoxDialog(R.id.checkDelete);
        Button okButton = dialog.setButtonDialog(R.id.buttonOk);
        Button cancelButton = dialog.setButtonDialog(R.id.buttonCancel);

        // With movements, the dialog shows their count and offers the checkbox to delete related
        // rows too. Without any, both the checkbox and the count are hidden.
        if (count > 0)
        {
            textMessage1.setText(R.string.message_attention_25);
            // Example text: the table label followed by " 12" for twelve movements.
            textMessage2.setText(func.getstr(R.string.database_table_1) + " " + count);
        }
        else
        {
            textMessage1.setText(R.string.message_attention_24);
            textMessage2.setVisibility(View.GONE);
            checkDelete.setVisibility(View.GONE);
        }

        okButton.setText(R.string.button_yes);
        cancelButton.setText(R.string.button_no);

        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // delete reads checkDelete, so the choice made in this dialog decides whether
                // related rows go too.
                delete(pointer);
                func.toast(R.string.message_toast_02);
                deleteDialog.dismiss();

                // Add an animation on delete!
                Animation blink = AnimationUtils.loadAnimation(context, R.anim.delete);
                // The row blinks first; the list reload waits getAnimationDelay so the animation
                // can play on the old row.
                anchor.startAnimation(blink);

                // Update screen after a delay
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Update List View
                        new asyncUpdate().execute();
                    }
                }, func.getAnimationDelay());
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                deleteDialog.dismiss();
            }
        });
    }

    /**
     * Finds the account name by _id, deletes the account row, and optionally deletes its
     * categories, movements and records. It then marks the first remaining account as selected. It
     * also overwrites accountName, and nothing happens when the id is not found.
     */
    public void delete(int idAccount)
    {
        // Gets the account name from ID
        Cursor cursor = database.getCursorWhere("table_accounts", "*", "_id='" + idAccount + "'", "account");

        // The name must be read before the row is deleted, because related rows are matched by
        // name.
        if (cursor.moveToFirst())
        {
            // Init vars
            accountName = database.getString(cursor, "account");

            // Delete account in DB
            database.delete("table_accounts", "_id='" + idAccount + "'");

            // Delete related categories, movements and records in DB
            if (checkDelete.isChecked())
            {
                // Automatics and budgets are not included in this delete.
                database.delete("table_categories", "account='" + accountName + "'");
                database.delete("table_movements", "account='" + accountName + "'");
                database.delete("table_records", "account='" + accountName + "'");
            }

            // Another account becomes the selected one; getFirstAccount falls back to the
            // localized cash name when no account row is returned.
            database.selectAccount(getFirstAccount());
        }

        // Closed whether or not a row was found.
        cursor.close();
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="resetAccount()">
    private void resetAccount()
    {
        // Local Dialog hides the CustomDialog field here as well, so the helper is reached through
        // this.dialog.
        final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_confirm, true);
        TextView textTitle = this.dialog.setTitleDialog(R.id.titleDialog);
        TextView textBody = this.dialog.setTextDialog(R.id.textBody);
        Button okButton = this.dialog.setButtonDialog(R.id.buttonOk);
        Button cancelButton = this.dialog.setButtonDialog(R.id.buttonCancel);

        // Places the attention icon below the title text.
        textTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.icon_attention);
        textBody.setText(R.string.account_reset_confirmation);
        okButton.setText(R.string.button_yes);
        cancelButton.setText(R.string.button_no);

        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Passes this confirmation dialog so reset can close it after deleting.
                reset(dialog);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
    }

    /**
     * Uses pointer as set by showListActions, so the account reset is the one whose action dialog
     * was opened.
     */
    private void reset(Dialog dialog)
    {
        // Reads the account name from the shared cursor at the tapped row. Only movements are
        // deleted. The account row, including its initial balance, is kept.
        moveCursorToPointer();
        // Matching is by account name, so every movement stored under that name is removed.
        String account = getString("account");

        // Reset table_movements
        database.delete("table_movements", "account='" + account + "'");

        // Show message to user
        func.toast(R.string.message_toast_02);

        // Update List View
        new asyncUpdate().execute();

        // Close dialog
        dialog.dismiss();
    }
    // </editor-fold>

    private String getFirstAccount()
    {
        // Queries only the account column with no order given, so the first row is whatever the
        // query returns first.
        Cursor cursor = database.getCursorOrder("table_accounts", "account", "");
        // Default used when the table has no rows.
        String account = func.getstr(R.string.cash);
        if (cursor.moveToFirst()) account = cursor.getString(0);
        cursor.close();
        return account;
    }

    // <editor-fold defaultstate="collapsed" desc="showListAccounts()">
    private void showListAccounts(final TextView spinner, final ImageView image)
    {
        // Catch value from spinner
        String value = spinner.getText().toString();
        // Passes the spinner's current text, which may still be the placeholder, when building the
        // rows to pick from.
        final List<ModelAccounts> list = database.getListRowAccounts(value);

        // The final dialog to make in this moment
        final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = this.dialog.setListViewDialog(R.id.listView);

        // Set converter Adapter for our ListView
        listView.setAdapter(new AdapterAccountsSelection(context, func.isTablet(), list));

        // Set actions for itemClick events
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Rows are read from the same list given to the adapter, so positions line up.
                ModelAccounts item = list.get(position);

                // Set view values
                image.setImageResource(item.getResource());
                spinner.setText(item.getAccount());
                // The edit-text color marks a real choice, unlike the placeholder color set by
                // resetSpinnersAccount.
                spinner.setTextColor(appTheme.getEditTextColor());

                dialog.dismiss();
            }
        });
    }// </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="showGalleryIcons()">
    private void showGalleryIcons(final boolean isEditing)
    {
        // Purchased icon packs come first, then the free pack. With isEditing the picked icon only
        // changes the form's image; otherwise it is written at once to the account at pointer and
        // the list is refreshed.
        final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_gallery, true);

        // Create a section list
        final List<Section> sectionList = iconFactory.getSectionsFromPurchasedPacks();

        // Images of free pack
        Section sectionFree = new Section(func.getstr(R.string.pack_free), iconFactory.getListAccountModel());
        // The free pack is appended last, after the purchased packs.
        sectionList.add(sectionFree);

        // RecyclerView
        RecyclerView recyclerView = this.dialog.setRecyclerViewDialog(R.id.recyclerView);
        // Five icons per row; the adapter receives the RecyclerView, presumably to span section
        // headers across it.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 5));
        recyclerView.setHasFixedSize(true);

        // Create an adapter for RecyclerView
        final AdapterGallerySectioned adapter = new AdapterGallerySectioned(activity, sectionList, recyclerView);
        // Set before the click support is attached below.
        recyclerView.setAdapter(adapter);

        // Add item click event
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener()
        {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v)
            {
                // The adapter maps the flat position to the icon across the sections.
                ModelIcon model = adapter.getItem(position);
                // accountIcon is updated in both modes; in edit mode SaveAccount stores it later.
                accountIcon = model.getName();

                if (isEditing)
                {
                    imageAccount.setImageResource(model.getResource());
                }
                else
                {
                    // Writes only the icon column of the row at pointer, then swaps the adapter's
                    // cursor so the row shows the new icon.
                    database.update("table_accounts", "icon", accountIcon, "_id='" + pointer + "'");
                    updateAdapter();
                }

                dialog.dismiss();
            }
        });
    }// </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="getAccountCount()">
    public int getAccountCount(int id)
    {
        String account = "";
        int count = 0;
        Cursor cursor = database.getCursorWhere("table_accounts", "account", "_id='" + id + "'", "");
        if (cursor.moveToFirst()) account = cursor.getString(0);

        cursor.close();

        // Skips the second query when no account matched the id.
        if (!account.isEmpty())
        {
            cursor = database.getCursorWhere("table_movements", "*", "account='" + account + "'", "");
            // The count is only read when the cursor has at least one row, so no movements gives
            // 0.
            if (cursor.moveToFirst()) count = cursor.getCount();
        }

        cursor.close();

        return count;
    }// </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="detailsAccount()">
    private void detailsAccount()
    {
        // Shows today's, this week's, this month's and this year's incomes, expenses and net for
        // the account at pointer, plus its limit, current balance and the difference between them.
        final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_account_details, true);
        Button buttonClose = this.dialog.setButtonDialog(R.id.buttonClose);
        TextView textAccount = this.dialog.setHeaderDialog(R.id.textAccount);

        // Init table
        this.dialog.setHeaderDialog(R.id.details_header_1);
        this.dialog.setHeaderDialog(R.id.details_header_2);
        this.dialog.setHeaderDialog(R.id.details_header_3);
        this.dialog.setHeaderDialog(R.id.details_header_4);
        this.dialog.setCellDialog(R.id.details_name_1);
        this.dialog.setCellDialog(R.id.details_name_2);
        this.dialog.setCellDialog(R.id.details_name_3);
        this.dialog.setCellDialog(R.id.details_name_4);
        TextView detailsExpense1 = this.dialog.setCellDialog(R.id.details_expenses_1);
        TextView detailsExpense2 = this.dialog.setCellDialog(R.id.details_expenses_2);
        TextView detailsExpense3 = this.dialog.setCellDialog(R.id.details_expenses_3);
        TextView detailsExpense4 = this.dialog.setCellDialog(R.id.details_expenses_4);
        TextView detailsIncome1 = this.dialog.setCellDialog(R.id.details_incomes_1);
        TextView detailsIncome2 = this.dialog.setCellDialog(R.id.details_incomes_2);
        TextView detailsIncome3 = this.dialog.setCellDialog(R.id.details_incomes_3);
        TextView detailsIncome4 = this.dialog.setCellDialog(R.id.details_incomes_4);
        TextView detailsBalance1 = this.dialog.setCellDialog(R.id.details_balance_1);
        TextView detailsBalance2 = this.dialog.setCellDialog(R.id.details_balance_2);
        TextView detailsBalance3 = this.dialog.setCellDialog(R.id.details_balance_3);
        TextView detailsBalance4 = this.dialog.setCellDialog(R.id.details_balance_4);

        // Init Balance
        TextView textName1 = this.dialog.setCellDialog(R.id.textName1);
        TextView textName2 = this.dialog.setCellDialog(R.id.textName2);
        TextView textName3 = this.dialog.setCellDialog(R.id.textName3);
        TextView textValue1 = this.dialog.setCellDialog(R.id.textValue1);
        TextView textValue2 = this.dialog.setCellDialog(R.id.textValue2);
        TextView textValue3 = this.dialog.setCellDialog(R.id.textValue3);

        // Fills accountName, accountSign, limitAccount, currentBalance and balanceAccount from the
        // row at pointer; they are all read below.
        getAccountInfo();

        // Every period below is taken relative to this date.
        String today = func.getDate();
        double sumIncome;
        double sumExpense;

        // Get values
        textAccount.setText(accountName);

        // Initialize Balance
        if (accountSign.equals("+"))
        {
            // Income accounts use this label and clear the third name.
            textName1.setText(R.string.account_text_04);
            textName3.setText("");
        }
        else
        {
            // Expense accounts keep the layout's third label.
            textName1.setText(R.string.account_text_03);
        }

        // Each clause starts with AND because getSum appends it after the account condition.
        String where = "AND date='" + today + "'"; // today
        sumIncome = getSum(accountName, "+", where);
        sumExpense = getSum(accountName, "-", where);
        // Row 1 covers today: expenses, incomes, and incomes minus expenses.
        detailsExpense1.setText(currency.format(sumExpense));
        detailsIncome1.setText(currency.format(sumIncome));
        detailsBalance1.setText(currency.format(sumIncome - sumExpense));

        where = "AND week='" + func.getWeekNumber(today) + "' AND year='" + func.getYearNumber(today) + "'"; // this week
        // Week and year are both matched, so the same week number in other years is not counted.
        sumIncome = getSum(accountName, "+", where);
        sumExpense = getSum(accountName, "-", where);
        detailsExpense2.setText(currency.format(sumExpense));
        detailsIncome2.setText(currency.format(sumIncome));
        detailsBalance2.setText(currency.format(sumIncome - sumExpense));

        where = "AND month='" + func.getMonthNumber(today) + "' AND year='" + func.getYearNumber(today) + "'"; // this month
        // Month is paired with year for the same reason.
        sumIncome = getSum(accountName, "+", where);
        sumExpense = getSum(accountName, "-", where);
        detailsExpense3.setText(currency.format(sumExpense));
        detailsIncome3.setText(currency.format(sumIncome));
        detailsBalance3.setText(currency.format(sumIncome - sumExpense));

        where = "AND year='" + func.getYearNumber(today) + "'"; // this year
        // Year only, for the last row.
        sumIncome = getSum(accountName, "+", where);
        sumExpense = getSum(accountName, "-", where);
        detailsExpense4.setText(currency.format(sumExpense));
        detailsIncome4.setText(currency.format(sumIncome));
        detailsBalance4.setText(currency.format(sumIncome - sumExpense));

        // Set values for Current Balance
        textValue1.setText(currency.format(limitAccount));
        // The three current-balance values come from getAccountInfo, not from the sums above.
        textValue2.setText(currency.format(currentBalance));
        textValue3.setText(currency.format(balanceAccount));

        buttonClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
    }

    /**
     * Resets the detail fields, then reads the account at pointer. Income accounts use
     * positive_max as the limit and show limit minus balance: 1000 − 250 = 750. Expense accounts
     * use negative_max and show limit plus balance: 500 + (−200) = 300.
     */
    private void getAccountInfo()
    {
        // Init vars
        accountName = "";
        limitAccount = 0;
        currentBalance = 0;
        balanceAccount = 0;

        // All values stay 0 and the name empty when no row matches pointer.
        Cursor cursor = database.getCursorWhere("table_accounts", "*", "_id='" + pointer + "'", "");

        if (cursor.moveToFirst())
        {
            accountSign = database.getString(cursor, "sign");
            accountName = database.getString(cursor, "account");
            // negative_max is read first and replaced by positive_max for income accounts.
            limitAccount = database.getDouble(cursor, "negative_max");
            currentBalance = database.getDouble(cursor, "balance");

            if (accountSign.equals("+"))
            {
                limitAccount = database.getDouble(cursor, "positive_max");
                balanceAccount = limitAccount - currentBalance;
            }
            else
            {
                balanceAccount = limitAccount + currentBalance;
            }
        }

        cursor.close();
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="showToast()">
    private void showToast()
    {
        // Toast Messages
        if (accountSign.equals("+"))
        {
            // Explains the current account type in a long toast.
            Toast.makeText(context, R.string.account_for_income, Toast.LENGTH_LONG).show();
        }
        else
        {
            Toast.makeText(context, R.string.account_for_expense, Toast.LENGTH_LONG).show();
        }
    }// </editor-fold>

    /**
     * Swaps the adapter's cursor and also replaces the shared field, so moveCursorToPointer and
     * the column getters read the fresh rows.
     */
    private void updateAdapter()
    {
        // Update Cursor and notify changes!
        cursor = getCursorAccount();
        adapter.changeCursor(cursor);
    }

    /**
     * Accounts included in the total come first, each group ordered by name.
     */
    private Cursor getCursorAccount()
    {
        return database.getCursorOrder("table_accounts", "*", "include_total DESC, account");
    }

    /**
     * Builds the condition as account='Name' followed by the extra clause; "Food" with "AND
     * year='2'" gives "account='Food' AND year='2'". sign picks incomes "+" or expenses "-".
     */
    private double getSum(String account, String sign, String where)
    {
        // The third argument passed to database.getSum is this class name with a fixed tag
        // appended.
        String name = getClass().getSimpleName() + " (1065)";
        return database.getSum(sign, "account='" + account + "' " + where, name);
    }

    /**
     * When no row matches pointer, the loop ends with the cursor past the last row.
     */
    private void moveCursorToPointer()
    {
        // Moves the shared cursor to the row of the tapped account (pointer holds its _id).
        if (cursor.moveToFirst())
        {
            do
            {
                if (database.getInteger(cursor, "_id") == pointer) return;
            }
            while (cursor.moveToNext());
        }
    }

    /**
     * These three getters read from the shared cursor at its current position, so
     * moveCursorToPointer must run first.
     */
    private boolean getBoolean(String column)
    {
        return database.getBoolean(cursor, column);
    }

    private double getDouble(String column)
    {
        return database.getDouble(cursor, column);
    }

    private String getString(String column)
    {
        return database.getString(cursor, column);
    }
}

/*
 * Robolectric tests for the accounts screen that build ActivityMain, open the drawer entry that
 * shows FragmentAccounts, and then click rows, dialogs and popup menus as a user would. Each test
 * first seeds the database through the Database write helpers (addAccount, move, raw SQL) and only
 * then calls openAccounts, so the list is built from the seeded rows. Results are checked by
 * reading the tables back with raw SQL (value, num) and by reading texts from the dialog shown
 * last. Queued main-thread work runs only when settle or wait idles the main looper, so every
 * click that opens a dialog or starts a task is followed by one of them.
 */
package mic.app.gastosdiarios;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import mic.app.gastosdiarios.activities.ActivityAboutPRO;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.adapters.AdapterGallerySectioned;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.fragments.FragmentAccounts;
import mic.app.gastosdiarios.models.ModelAccounts;
import mic.app.gastosdiarios.models.ModelCurrency;
import mic.app.gastosdiarios.utils.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The accounts screen (FragmentAccounts in ActivityMain, drawer entry 2): jobs J12-J20 and their
 * rules. AsyncTasks run on the calling thread, the exchange rates come from the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    private Application app;
    private Database db;
    /**
     * Date string from Function.getDate, used as the date of the seeded movements; one test splits
     * it at "/" and reads the year from the third part.
     */
    private String today;
    /**
     * Set only by openAccounts; tests that seed data do so before this is assigned.
     */
    private ActivityMain activity;
    /**
     * The listAccounts ListView of the fragment; row and tap search its visible children only.
     */
    private ListView list;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        db = new Database(app);
        today = new Function(app).getDate();
        // AsyncTask background work runs at once on the calling thread, while the results it posts
        // back still wait for the looper to be idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Installed before any activity is built, so every screen of the test sees the "accounts"
        // setup.
        TestSupport.installServer("accounts");
    }

    @After
    public void tearDown() throws Exception {
        // PRO is switched off after every test so a test that turned it on cannot change the next
        // one.
        TestSupport.setPro(false);
        ShadowPausedAsyncTask.reset();
    }

    // ---- Jobs -------------------------------------------------------------------------------

    @Test
    public void unpaidUserGetsLicenseDialogForRowTapAndAddButton() {
        // PRO is not set here, so this runs as an unpaid user: both a row tap and the add button
        // must show the license message.
        openAccounts();
        tap("Cash");
        assertEquals(str(R.string.message_license_required), text(R.id.textBody));
        ActivityMain.actionButtonAdd.performClick();
        settle();
        assertEquals(str(R.string.message_license_required), text(R.id.textBody));
        // The license dialog replaced the account form, so no name field exists in the dialog
        // shown last.
        assertNull(latest().findViewById(R.id.editAccountName));
        latest().findViewById(R.id.buttonOk).performClick();
        assertEquals(ActivityAboutPRO.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listWritesBalancesBackAndTotalsPerCurrency() {
        // Cash is the one account a fresh database holds (another test counts exactly one row
        // before adding any).
        move("Cash", "+", "300", today);
        move("Cash", "-", "50", today);
        addAccount("Bank", "-", "", 100, true);        // expense account, empty iso code
        addAccount("Euro", "+", "EUR", 20, true);
        move("Euro", "+", "5", today);
        addAccount("Hidden", "+", "USD", 1000, false);  // not in the totals
        openAccounts();

        // The balance written back is income minus expense: 300 - 50 = 250.
        assertEquals("300.0/50.0/250.0", value("SELECT income||'/'||expense||'/'||balance FROM table_accounts WHERE account='Cash'"));
        assertEquals(-100, num("SELECT balance FROM table_accounts WHERE account='Bank'"), 0.001);
        // An account stored with an empty iso code comes back as USD once the list has been shown.
        assertEquals("USD", value("SELECT iso_code FROM table_accounts WHERE account='Bank'"));
        assertEquals(25, num("SELECT balance FROM table_accounts WHERE account='Euro'"), 0.001);
        assertEquals(1000, num("SELECT balance FROM table_accounts WHERE account='Hidden'"), 0.001);
        // Total of the included USD accounts: Cash 250 plus Bank -100 gives 150; Hidden's 1000 is
        // left out because its include flag is false.
        assertEquals("$ 150.00", screenText(R.id.textTotal1));
        // Euro alone makes the second total: initial 20 plus the 5 income gives 25.
        assertEquals("€ 25.00", screenText(R.id.textTotal2));

        View row = row("Cash");
        assertEquals("$ 250.00", ((TextView) row.findViewById(R.id.textBalance)).getText().toString());
        Object measurer = row.findViewById(R.id.viewMeasurer);
        // The balance bar's fields are private, so they are read by reflection.
        assertEquals(250.0, (double) ReflectionHelpers.getField(measurer, "currentBalance"), 0.001);
        assertEquals(1000.0, (double) ReflectionHelpers.getField(measurer, "maximumPositive"), 0.001);
        assertEquals(-100.0, (double) ReflectionHelpers.getField(row("Bank").findViewById(R.id.viewMeasurer), "currentBalance"), 0.001);
    }

    @Test
    public void addAccountWithForeignCurrencyStoresItsRate() throws Exception {
        // PRO on, so the add button opens the account form instead of the license dialog.
        TestSupport.setPro(true);
        openAccounts();
        ActivityMain.actionButtonAdd.performClick();
        settle();
        Dialog form = latest();
        Button save = (Button) form.findViewById(R.id.buttonSave);
        // The empty form starts with Save disabled.
        assertFalse(save.isEnabled());
        edit(form, R.id.editAccountName, "Savings");
        edit(form, R.id.editDescription, "holidays");
        form.findViewById(R.id.spinnerType).performClick();
        settle();
        // Row 1 of the type picker is the expense type, which makes the negative-limit block
        // visible.
        pickRow(1);                                                  // expense
        assertEquals(View.VISIBLE, form.findViewById(R.id.layoutNegative).getVisibility());
        form.findViewById(R.id.spinnerCurrency).performClick();
        settle();
        pickCurrency("EUR");
        assertEquals("EUR", ((TextView) form.findViewById(R.id.spinnerCurrency)).getText().toString());
        edit(form, R.id.editInitialBalance, "200");
        edit(form, R.id.editLimitNegative, "500");
        ((Switch) form.findViewById(R.id.switchInitialBalance)).setChecked(false);
        form.findViewById(R.id.imageAccount).performClick();
        settle();
        // The picked icon name is kept to compare with the icon column after saving.
        String icon = pickIcon();
        assertTrue(save.isEnabled());
        save.performClick();
        // Time is advanced past 1100 ms so the steps that follow the save (toast, closing the
        // form) have run.
        wait(1100);

        // Expected row: detail, sign, iso code, initial balance 200, negative limit 500,
        // value_type 0, include_total 1, then the picked icon.
        assertEquals("holidays/-/EUR/200.0/500.0/0/1/" + icon, value("SELECT detail||'/'||sign||'/'||iso_code||'/'"
                + "||initial_balance||'/'||negative_max||'/'||value_type||'/'||include_total||'/'||icon FROM table_accounts WHERE account='Savings'"));
        // The rate stored for EUR is the value the test server supplies.
        assertEquals(1.086957, num("SELECT rate FROM table_accounts WHERE account='Savings'"), 1e-6);
        assertEquals(str(R.string.message_toast_01), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isShowing());
        assertNotNull(row("Savings"));
    }

    @Test
    public void editTappedAccountAndCarryRenameIntoOtherTables() throws Exception {
        TestSupport.setPro(true);
        addAccount("Bank", "+", "USD", 5, true);
        addAccount("Wallet", "+", "USD", 70, true);
        // addAccount always writes an empty detail, so the detail is set by SQL to check that the
        // form shows it.
        db.getSQLiteDatabase().execSQL("UPDATE table_accounts SET detail='main' WHERE account='Wallet'");
        move("Wallet", "-", "10", today);
        // One row named "Wallet" in each of these tables, so the rename can be counted in every
        // table afterwards.
        for (String table : new String[]{"table_categories", "table_automatics", "table_records", "table_budgets"}) {
            ContentValues values = new ContentValues();
            values.put("account", "Wallet");
            db.getSQLiteDatabase().insert(table, null, values);
        }
        // The _id is read before the rename because the name no longer finds the row afterwards.
        long wallet = id("Wallet");
        openAccounts();
        tap("Wallet");                       // last row; the list cursor rests on the first one
        // Entry 0 of the account actions opens the edit form.
        action(0);
        Dialog form = latest();
        assertEquals("Wallet", ((EditText) form.findViewById(R.id.editAccountName)).getText().toString());
        assertEquals("main", ((EditText) form.findViewById(R.id.editDescription)).getText().toString());
        // The initial balance is shown with two decimals.
        assertEquals("70.00", ((EditText) form.findViewById(R.id.editInitialBalance)).getText().toString());
        edit(form, R.id.editAccountName, "Wallet Z");
        form.findViewById(R.id.spinnerCurrency).performClick();
        settle();
        pickCurrency("EUR");                 // in the same save: the records follow both
        form.findViewById(R.id.buttonSave).performClick();
        settle();

        assertEquals("Wallet Z/main/70.0", value("SELECT account||'/'||detail||'/'||initial_balance FROM table_accounts WHERE _id=" + wallet));
        // The other account keeps its own initial balance, so only the tapped row was saved.
        assertEquals(5, num("SELECT initial_balance FROM table_accounts WHERE account='Bank'"), 0.001);
        // table_movements got its row from move above; every table must show 0 rows under the old
        // name and 1 under the new one.
        for (String table : new String[]{"table_movements", "table_categories", "table_automatics", "table_records", "table_budgets"}) {
            assertEquals(table, "0", value("SELECT COUNT(*) FROM " + table + " WHERE account='Wallet'"));
            assertEquals(table, "1", value("SELECT COUNT(*) FROM " + table + " WHERE account='Wallet Z'"));
        }
        // The currency change made in the same save also reached the movement.
        assertEquals("EUR", value("SELECT iso_code FROM table_movements WHERE account='Wallet Z'"));
    }

    @Test
    public void deleteAccountWithAndWithoutItsRecords() throws Exception {
        TestSupport.setPro(true);
        addAccount("Bank", "+", "USD", 0, true);
        addAccount("Wallet", "+", "USD", 0, true);
        move("Bank", "+", "10", today);
        move("Wallet", "+", "20", today);
        ContentValues values = new ContentValues();
        values.put("account", "Bank");
        // With the same values these inserts give the categories and records tables one row each
        // for Bank.
        db.getSQLiteDatabase().insert("table_categories", null, values);
        db.getSQLiteDatabase().insert("table_records", null, values);
        openAccounts();

        tap("Bank");
        // Entry 1 of the account actions asks for delete confirmation.
        action(1);
        assertEquals(str(R.string.message_attention_25), text(R.id.textMessage1));
        ((CheckBox) latest().findViewById(R.id.checkDelete)).setChecked(true);
        latest().findViewById(R.id.buttonOk).performClick();
        wait(1000);
        assertEquals(str(R.string.message_toast_02), ShadowToast.getTextOfLatestToast());
        for (String table : new String[]{"table_accounts", "table_movements", "table_categories", "table_records"}) {
            assertEquals(table, "0", value("SELECT COUNT(*) FROM " + table + " WHERE account='Bank'"));
        }
        // After Bank is gone the remaining Cash account carries selected = 1.
        assertEquals("1", value("SELECT selected FROM table_accounts WHERE account='Cash'"));

        tap("Wallet");
        action(1);
        latest().findViewById(R.id.buttonOk).performClick();   // box left unticked
        wait(1000);
        assertEquals("0", value("SELECT COUNT(*) FROM table_accounts WHERE account='Wallet'"));
        // With the box unticked the account row is deleted but its movement stays.
        assertEquals("1", value("SELECT COUNT(*) FROM table_movements WHERE account='Wallet'"));
        // A deleted account no longer appears among the visible list rows.
        assertNull(row("Wallet"));
    }

    @Test
    public void resetTappedAccountDeletesOnlyItsRecords() throws Exception {
        TestSupport.setPro(true);
        addAccount("Bank", "+", "USD", 0, true);
        addAccount("Wallet", "+", "USD", 0, true);
        move("Wallet", "+", "10", today);
        move("Wallet", "-", "4", today);
        move("Bank", "+", "20", today);
        openAccounts();
        tap("Wallet");                       // last row; the list cursor rests on the first one
        // Entry 3 of the account actions is reset, which asks for confirmation first.
        action(3);
        assertEquals(str(R.string.account_reset_confirmation), text(R.id.textBody));
        latest().findViewById(R.id.buttonOk).performClick();
        settle();
        assertEquals("0", value("SELECT COUNT(*) FROM table_movements WHERE account='Wallet'"));
        assertEquals("1", value("SELECT COUNT(*) FROM table_movements WHERE account='Bank'"));
        // Reset keeps the account row itself and clears its balance to 0, while Bank's movement is
        // untouched.
        assertEquals("1", value("SELECT COUNT(*) FROM table_accounts WHERE account='Wallet'"));
        assertEquals(0, num("SELECT balance FROM table_accounts WHERE account='Wallet'"), 0.001);
    }

    @Test
    public void changeIconOfTappedAccount() throws Exception {
        TestSupport.setPro(true);
        addAccount("Bank", "+", "USD", 0, true);
        openAccounts();
        tap("Bank");
        // Entry 4 of the account actions opens the icon gallery.
        action(4);
        String icon = pickIcon();
        assertEquals(icon, value("SELECT icon FROM table_accounts WHERE account='Bank'"));
        // Only the tapped account changes; Cash keeps the "cash" icon.
        assertEquals("cash", value("SELECT icon FROM table_accounts WHERE account='Cash'"));
    }

    @Test
    public void detailsShowPeriodSumsLimitAndRemaining() throws Exception {
        TestSupport.setPro(true);
        addAccount("Bank", "+", "USD", 0, true);
        move("Bank", "+", "300", today);
        move("Bank", "-", "100", today);
        openAccounts();
        tap("Bank");
        // Entry 2 of the account actions opens the details dialog.
        action(2);
        assertEquals("Bank", text(R.id.textAccount));
        // Both movements are dated today, so each of the four period blocks shows the same sums:
        // 300 in, 100 out, 200 balance.
        for (int i = 1; i <= 4; i++) {
            assertEquals("$ 300.00", text(resId("details_incomes_" + i)));
            assertEquals("$ 100.00", text(resId("details_expenses_" + i)));
            assertEquals("$ 200.00", text(resId("details_balance_" + i)));
        }
        // Limit, balance and remaining: 1,000.00 minus the 200.00 balance leaves 800.00.
        assertEquals("$ 1,000.00", text(R.id.textValue1));
        assertEquals("$ 200.00", text(R.id.textValue2));
        assertEquals("$ 800.00", text(R.id.textValue3));
    }

    @Test
    public void transferFromPopupWritesTwoRecords() throws Exception {
        TestSupport.setPro(true);
        addAccount("Bank", "+", "USD", 0, true);
        openAccounts();
        // Transfer is item 0 of the menu popup.
        openTransfer();
        Dialog form = latest();
        edit(form, R.id.editAmount, "40");
        edit(form, R.id.editDetail, "Rent");
        chooseAccounts(form, "Cash", "Bank");
        form.findViewById(R.id.buttonSave).performClick();
        settle();

        // The detail stored on both sides is the typed detail followed by the source and target
        // names.
        String detail = "Rent (Transfer from Cash -> to Bank)";
        // The source gets a "-" movement and the target a "+" movement, both with category
        // Transfer, transfer flag 1 and today's date.
        assertEquals("-/40.0/Transfer/" + detail + "/1/" + today,
                value("SELECT sign||'/'||amount||'/'||category||'/'||detail||'/'||transfer||'/'||date FROM table_movements WHERE account='Cash'"));
        assertEquals("+/40.0/Transfer/" + detail + "/1/" + today,
                value("SELECT sign||'/'||amount||'/'||category||'/'||detail||'/'||transfer||'/'||date FROM table_movements WHERE account='Bank'"));
        assertFalse(form.isShowing());
        // The target's balance already includes the transfer once the save has settled.
        assertEquals(40, num("SELECT balance FROM table_accounts WHERE account='Bank'"), 0.001);
    }

    @Test
    public void updateRatesOfForeignAccounts() throws Exception {
        TestSupport.setPro(true);
        addAccount("Euro", "+", "EUR", 0, true);
        addAccount("Pound", "+", "GBP", 0, true);
        openAccounts();
        ActivityMain.actionButtonMenu.performClick();
        settle();
        // Item 1 of the menu popup updates the rates of the foreign accounts.
        popupItem(1);
        Dialog progress = latest();
        // The progress dialog is checked before time moves on, since it closes later.
        assertEquals(str(R.string.message_progress_08), text(R.id.textMessage));
        assertEquals(1.086957, num("SELECT rate FROM table_accounts WHERE account='Euro'"), 1e-6);
        assertEquals(1.265823, num("SELECT rate FROM table_accounts WHERE account='Pound'"), 1e-6);
        // The USD account keeps rate 1.
        assertEquals(1, num("SELECT rate FROM table_accounts WHERE account='Cash'"), 1e-6);
        // After 2100 ms of looper time the progress dialog has closed.
        wait(2100);
        assertFalse(progress.isShowing());
    }

    // ---- Rules ------------------------------------------------------------------------------

    @Test
    public void accountNameChecksKeepTheirMessages() throws Exception {
        TestSupport.setPro(true);
        openAccounts();
        ActivityMain.actionButtonAdd.performClick();
        settle();
        Dialog form = latest();
        Button save = (Button) form.findViewById(R.id.buttonSave);
        // A name made of spaces counts as blank.
        edit(form, R.id.editAccountName, "   ");
        assertFalse(save.isEnabled());                     // blank name: Save stays off,
        save.performClick();                               // and the save task refuses it too
        settle();
        // Each rejected name shows its own message in textLine1 of the dialog shown last.
        assertEquals(str(R.string.message_attention_31), text(R.id.textLine1));
        edit(form, R.id.editAccountName, "Bob's");
        save.performClick();
        settle();
        // A name with an apostrophe is refused.
        assertEquals(str(R.string.message_attention_27), text(R.id.textLine1));
        // A name equal to the existing Cash apart from surrounding spaces is refused.
        edit(form, R.id.editAccountName, " Cash ");
        save.performClick();
        settle();
        assertEquals(str(R.string.message_attention_14), text(R.id.textLine1));
        assertTrue(form.isShowing());
        // The form stays open and only the starting Cash account exists, so none of the three
        // names was saved.
        assertEquals("1", value("SELECT COUNT(*) FROM table_accounts"));
    }

    @Test
    public void transferChecksStopBeforeSavingOrConverting() throws Exception {
        TestSupport.setPro(true);
        addAccount("Bank", "+", "USD", 0, true);
        addAccount("Euro", "+", "EUR", 0, true);
        openAccounts();
        openTransfer();
        Dialog form = latest();
        Button save = (Button) form.findViewById(R.id.buttonSave);
        // The empty transfer form starts with Save disabled.
        assertFalse(save.isEnabled());
        // Checks run in a fixed order; with amount 0 the amount message comes first, before any
        // account check.
        edit(form, R.id.editAmount, "0");
        assertTransferMessage(save, R.string.message_attention_01);
        edit(form, R.id.editAmount, "5");
        // A valid amount with no accounts chosen gives the next message.
        assertTransferMessage(save, R.string.message_attention_16);
        chooseAccounts(form, "Cash", null);
        // A source without a target gives the message after that.
        assertTransferMessage(save, R.string.message_attention_17);
        chooseAccounts(form, null, "Cash");
        // Target equal to the source gives its own message.
        assertTransferMessage(save, R.string.message_attention_18);
        chooseAccounts(form, null, "Bank");
        // A malformed amount is caught again, now with a second line of explanation.
        edit(form, R.id.editAmount, "1.2.3");
        assertTransferMessage(save, R.string.message_attention_01);
        assertEquals(str(R.string.message_attention_46), text(R.id.textLine2));
        // A failed check with a foreign-currency target must not open the converter either.
        chooseAccounts(form, null, "Euro");
        assertTransferMessage(save, R.string.message_attention_01);
        assertTrue(form.isShowing());
        // No check passed, so no movement was written.
        assertEquals("0", value("SELECT COUNT(*) FROM table_movements"));
    }

    @Test
    public void converterOkFollowsTheTargetAmount() throws Exception {
        TestSupport.setPro(true);
        addAccount("Euro", "+", "EUR", 0, true);
        openAccounts();
        openTransfer();
        Dialog form = latest();
        edit(form, R.id.editAmount, "100");
        chooseAccounts(form, "Cash", "Euro");
        // A target in another currency makes Save open the converter instead of saving.
        form.findViewById(R.id.buttonSave).performClick();
        settle();
        Dialog converter = latest();
        EditText target = (EditText) converter.findViewById(R.id.editTargetAmount);
        Button ok = (Button) converter.findViewById(R.id.buttonOk);
        // The proposed target amount for 100 USD comes from the test server's rates.
        assertEquals("92.00", target.getText().toString());     // USD -> EUR from the rate server
        assertTrue(ok.isEnabled());
        target.setText("");
        // OK follows the target field: off while it is empty, on again once it holds a number.
        assertFalse(ok.isEnabled());
        target.setText("90");
        assertTrue(ok.isEnabled());
        ok.performClick();
        settle();
        // The source keeps the typed 100 while the target gets the edited 90.
        assertEquals("-100.0", value("SELECT sign||amount FROM table_movements WHERE account='Cash'"));
        assertEquals("+90.0", value("SELECT sign||amount FROM table_movements WHERE account='Euro'"));
        assertFalse(form.isShowing());
    }

    @Test
    public void detailsLeaveOutOtherYearsAndMeasureExpenseLimit() throws Exception {
        TestSupport.setPro(true);
        addAccount("Card", "-", "USD", 0, true);
        // An expense account with a 500 limit, set by SQL because addAccount does not take this
        // value.
        db.getSQLiteDatabase().execSQL("UPDATE table_accounts SET negative_max=500 WHERE account='Card'");
        move("Card", "-", "200", today);
        String[] parts = today.split("/");
        // Same day and month one year back; a 29/02 date becomes 28/02 because the previous year
        // need not have that day.
        String lastYear = (parts[0] + "/" + parts[1]).replace("29/02", "28/02") + "/" + (Integer.parseInt(parts[2]) - 1);
        move("Card", "-", "1000", lastYear);       // same day and month one year back
        move("Card", "+", "1000", lastYear);
        openAccounts();
        tap("Card");
        action(2);
        // Last year's movements appear in none of the four period blocks: only today's 200 expense
        // is counted and incomes stay 0.
        for (int i = 1; i <= 4; i++) {
            assertEquals("$ 200.00", text(resId("details_expenses_" + i)));
            assertEquals("$ 0.00", text(resId("details_incomes_" + i)));
        }
        // Limit 500, balance -200, remaining 500 - 200 = 300.
        assertEquals("$ 500.00", text(R.id.textValue1));
        assertEquals("-$ 200.00", text(R.id.textValue2));
        assertEquals("$ 300.00", text(R.id.textValue3));
    }

    // ---- Helpers ----------------------------------------------------------------------------

    private void openAccounts() {
        // setup() creates, starts and resumes the activity.
        activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        settle();
        ListView drawer = (ListView) activity.findViewById(R.id.listDrawer);
        // Position 2 of the drawer list opens the accounts fragment.
        drawer.performItemClick(null, 2, 2);
        settle();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.frameContainer);
        // Fails at once if the drawer entry opened another screen.
        assertTrue(fragment instanceof FragmentAccounts);
        list = (ListView) fragment.getView().findViewById(R.id.listAccounts);
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    private void settle() {
        // Five short idles instead of one long one, so work posted by work that just ran also gets
        // its turn.
        for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * Moves the looper forward by the given time for delayed steps, then settles what they posted.
     */
    private void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    /**
     * Searches only the rows the list has laid out and compares the textAccount text; returns null
     * when no row matches.
     */
    private View row(String account) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (account.equals(((TextView) child.findViewById(R.id.textAccount)).getText().toString())) return child;
        }
        return null;
    }

    /** Taps an account row as the list does, with the row's _id (the list cursor is not moved). */
    private void tap(String account) {
        // The assert carries the account name as message when the row is not found.
        View row = row(account);
        assertNotNull(account, row);
        // The id passed is the account's database _id, looked up by name.
        list.performItemClick(row, list.getPositionForView(row), id(account));
        settle();
    }

    /**
     * Clicks an entry of the action list in the dialog shown last; the id passed equals the
     * position.
     */
    private void action(int index) {
        ListView actions = (ListView) latest().findViewById(R.id.listView);
        actions.performItemClick(null, index, index);
        settle();
    }

    private void pickRow(int index) {
        ((ListView) latest().findViewById(R.id.listView)).performItemClick(null, index, index);
        settle();
    }

    private void pickCurrency(String isoCode) {
        // Searches the currency picker's adapter by iso code and fails with an AssertionError when
        // it is not listed.
        Adapter adapter = ((ListView) latest().findViewById(R.id.listView)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((ModelCurrency) adapter.getItem(i)).getIsoCode().equals(isoCode)) {
                pickRow(i);
                return;
            }
        }
        throw new AssertionError("no currency " + isoCode);
    }

    /** Picks the first icon of the gallery (after the first title) and returns its name. */
    private String pickIcon() {
        RecyclerView recycler = (RecyclerView) latest().findViewById(R.id.recyclerView);
        AdapterGallerySectioned adapter = (AdapterGallerySectioned) recycler.getAdapter();
        // Position 1 is used unless its item is null or named "cash", then position 2, so the
        // picked name differs from the "cash" icon that addAccount gives.
        int position = adapter.getItem(1) != null && !adapter.getItem(1).getName().equals("cash") ? 1 : 2;
        // The holder must be laid out, so the chosen position has to be on screen in the gallery.
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        holder.itemView.performClick();
        settle();
        return adapter.getItem(position).getName();
    }

    private void openTransfer() {
        ActivityMain.actionButtonMenu.performClick();
        settle();
        popupItem(0);
    }

    private void popupItem(int index) {
        // The menu popup's content view is the ListView whose items are clicked.
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, index, index);
        settle();
    }

    /** Chooses source and/or target (null leaves it) in the transfer form. */
    private void chooseAccounts(Dialog form, String source, String target) {
        // Index 0 is the source spinner and index 1 the target spinner; a null name skips that
        // spinner.
        String[] names = {source, target};
        int[] spinners = {R.id.spinnerSource, R.id.spinnerTarget};
        for (int s = 0; s < 2; s++) {
            if (names[s] == null) continue;
            form.findViewById(spinners[s]).performClick();
            settle();
            // Each spinner opens a picker dialog whose list adapter holds ModelAccounts items.
            Adapter adapter = ((ListView) latest().findViewById(R.id.listView)).getAdapter();
            int found = -1;
            for (int i = 0; i < adapter.getCount(); i++) {
                // Every match overwrites found, so the last matching index is kept.
                if (((ModelAccounts) adapter.getItem(i)).getAccount().equals(names[s])) found = i;
            }
            pickRow(found);
            // The spinner text shows the chosen account once the pick has settled.
            assertEquals(names[s], ((TextView) form.findViewById(spinners[s])).getText().toString());
        }
    }

    private void assertTransferMessage(Button save, int message) {
        // Save must be enabled here, since a check is only reached through a click.
        assertTrue(save.isEnabled());
        save.performClick();
        settle();
        // The check message is read from textLine1 of the message dialog.
        assertEquals(str(message), text(R.id.textLine1));
        // The message dialog is closed before the next step of the form.
        latest().dismiss();
    }

    private Dialog latest() {
        // Robolectric keeps track of the dialog shown last, which is where all dialog lookups here
        // begin.
        return ShadowDialog.getLatestDialog();
    }

    private String text(int id) {
        return ((TextView) latest().findViewById(id)).getText().toString();
    }

    private String screenText(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void edit(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private String str(int id) {
        return app.getString(id);
    }

    private int resId(String name) {
        // Looks up a view id from its name, for the numbered detail fields.
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private void addAccount(String name, String sign, String isoCode, double initial, boolean inTotal) {
        // The new account always gets the "cash" icon; name, initial balance, sign, iso code and
        // the include-in-total flag are the only values the tests vary.
        db.writeAccount(0, name, "", initial, sign, isoCode, 1, "cash", 0, 0, 0, 1000, 1000, true, inTotal, false);
    }

    private long id(String account) {
        // The name is placed in the SQL text inside quotes, so only names without a quote work
        // here.
        return Long.parseLong(value("SELECT _id FROM table_accounts WHERE account='" + account + "'"));
    }

    private void move(String account, String sign, String amount, String date) {
        // Every seeded movement has category Food, an empty detail and time 10:00:00.
        db.writeMovement(0, account, "Food", amount, sign, "", date, "10:00:00", "", true, false);
    }

    private double num(String sql) {
        Cursor cursor = db.getSQLiteDatabase().rawQuery(sql, null);
        try {
            // Fails with the query as message when it returns no row.
            assertTrue(sql, cursor.moveToFirst());
            return cursor.getDouble(0);
        } finally {
            cursor.close();
        }
    }

    private String value(String sql) {
        Cursor cursor = db.getSQLiteDatabase().rawQuery(sql, null);
        try {
            // Returns null when the query finds no row, as row lookups for deleted accounts
            // expect.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}

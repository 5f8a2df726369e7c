/*
 * Runs the add-records screen under Robolectric through its successful paths. These cover income,
 * expense, same-currency and cross-currency transfer rows, photos, the category-editor round trip,
 * the first-use tutorial, the rate prompt, the time picker and the ad banner. Each result is
 * checked in table_movements, in preferences, in started intents or in the view tree.
 * AddRecordsBase holds the machinery that both test classes extend. open starts the activity on a
 * tab and keeps its controller, the form helpers idle the main looper after each action, and
 * settle advances time past the save animation that resets a form.
 */
package mic.app.gastosdiarios;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import mic.app.gastosdiarios.activities.ActivityAddRecords;
import mic.app.gastosdiarios.activities.ActivityEditCategories;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.fragments.FragmentAddExpense;
import mic.app.gastosdiarios.fragments.FragmentAddIncome;
import mic.app.gastosdiarios.fragments.FragmentTransfer;
import mic.app.gastosdiarios.models.ModelAccounts;
import mic.app.gastosdiarios.models.ModelCategories;
import mic.app.gastosdiarios.taptargetview.TapTargetView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static mic.app.gastosdiarios.activities.ActivityAddRecords.FRAGMENT_ADD_EXPENSE;
import static mic.app.gastosdiarios.activities.ActivityAddRecords.FRAGMENT_ADD_INCOME;
import static mic.app.gastosdiarios.activities.ActivityAddRecords.FRAGMENT_TRANSFER;
import static org.robolectric.Shadows.shadowOf;

/** The add-records screen (income, expense, transfer tabs): one test per job. */
@RunWith(RobolectricTestRunner.class)
public class AddRecordsTest extends AddRecordsBase {

    /**
     * Saves an income and checks every column derived from the form, then checks that the form
     * clears.
     */
    @Test
    public void addIncomeWritesRowWithDerivedFieldsAndResetsForm() {
        ActivityAddRecords activity = open(FRAGMENT_ADD_INCOME);
        assertEquals(str(R.string.title_add_income), ((TextView) activity.findViewById(R.id.textTitle)).getText());
        Fragment income = fragment(FragmentAddIncome.class);
        // A comma decimal separator must still be stored as the number 12.5.
        edit(income, R.id.editAmount).setText("12,5");
        choose(income, R.id.spinnerCategory, "Salary");
        pickDate(income, 2024, 1, 29);
        edit(income, R.id.editDetail).setText("May pay");
        // The time label is converted before saving because its 12- or 24-hour style follows the
        // locale, while the row stores HH:mm:ss.
        String time = storedTime(text(income, R.id.textTime));
        save();

        assertEquals(str(R.string.message_toast_01), ShadowToast.getTextOfLatestToast());
        // 29/02/2024: week 9 (the year starts on a Monday), fortnight 4 (second half of February)
        assertRow(single(), "account", "Cash", "category", "Salary", "amount", "12.5", "sign", "+",
                "detail", "May pay", "date", "29/02/2024", "time", time,
                "date_idx", "20240229" + time.replace(":", ""), "week", "9", "fortnight", "4",
                "month", "2", "year", "2024", "iso_code", "USD", "picture", "", "transfer", "0");
        // The form is cleared only when the save animation ends, so the emptiness checks come
        // after settle.
        settle();
        assertEquals("", text(income, R.id.editAmount) + text(income, R.id.editDetail));
        assertEquals(str(R.string.spinner_category), text(income, R.id.spinnerCategory));
    }

    @Test
    public void addExpenseOnChosenAccountTakesItsCurrency() {
        addAccount("Wallet", "EUR");
        // Categories are stored per account, so Wallet needs its own expense category before it
        // can save.
        new Database(app).getSQLiteDatabase().execSQL("INSERT INTO table_categories (category, sign, account)"
                + " VALUES ('Snacks', '-', 'Wallet')");
        open(FRAGMENT_ADD_EXPENSE);
        Fragment expense = fragment(FragmentAddExpense.class);
        choose(expense, R.id.spinnerAccount, "Wallet");
        saveForm(expense, "Snacks", "7.25");

        assertEquals(str(R.string.message_toast_01), ShadowToast.getTextOfLatestToast());
        // iso_code comes from the chosen account, EUR, not from the USD seen on Cash rows.
        assertRow(single(), "account", "Wallet", "category", "Snacks", "amount", "7.25", "sign", "-",
                "iso_code", "EUR", "date", new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date()));
        assertEquals("", text(expense, R.id.editAmount));
        // After a save the amount clears, but the chosen account stays selected.
        assertEquals("Wallet", text(expense, R.id.spinnerAccount));
    }

    /**
     * A same-currency transfer writes a debit row on the source and a credit row on the target,
     * then resets both selectors.
     */
    @Test
    public void transferWritesTwoRows() {
        addAccount("Bank", "USD");
        ActivityAddRecords activity = open(FRAGMENT_TRANSFER);
        // The add-categories button is hidden on the transfer tab.
        assertEquals(View.GONE, activity.findViewById(R.id.actionButtonAddCategories).getVisibility());
        Fragment transfer = fragment(FragmentTransfer.class);
        choose(transfer, R.id.spinnerSource, "Cash");
        choose(transfer, R.id.spinnerTarget, "Bank");
        edit(transfer, R.id.editAmount).setText("30");
        edit(transfer, R.id.editDetail).setText("Rent");
        save();

        List<ContentValues> rows = movements();
        assertEquals(2, rows.size());
        // Both rows share one detail made from the typed text and the two account names.
        String detail = "Rent (Transfer from Cash -> to Bank)";
        assertRow(rows.get(0), "account", "Cash", "sign", "-", "amount", "30", "detail", detail, "transfer", "1");
        // The credit row is filed under the Transfer category and shares date_idx with the debit
        // row, so the pair sorts together.
        assertRow(rows.get(1), "account", "Bank", "sign", "+", "amount", "30", "detail", detail, "transfer", "1",
                "category", "Transfer", "date_idx", rows.get(0).getAsString("date_idx"));
        assertEquals(str(R.string.message_toast_01), ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(str(R.string.spinner_source), text(transfer, R.id.spinnerSource));
        assertEquals(str(R.string.spinner_target), text(transfer, R.id.spinnerTarget));
    }

    /**
     * Between accounts with different currencies, the transfer waits for the converter, whose
     * target amount decides the credit row.
     */
    @Test
    public void transferBetweenCurrenciesUsesConverterRate() throws Exception {
        // The expected 92.00 below depends on the rate source prepared here.
        TestSupport.installServer("add-records");
        addAccount("Euros", "EUR");
        open(FRAGMENT_TRANSFER);
        Fragment transfer = fragment(FragmentTransfer.class);
        choose(transfer, R.id.spinnerSource, "Cash");
        choose(transfer, R.id.spinnerTarget, "Euros");
        edit(transfer, R.id.editAmount).setText("100");
        save();

        // Nothing is written until the converter is confirmed.
        assertTrue(movements().isEmpty());
        Dialog converter = ShadowDialog.getLatestDialog();
        assertEquals("USD", ((TextView) converter.findViewById(R.id.textSourceIsoCode)).getText().toString());
        assertEquals("EUR", ((TextView) converter.findViewById(R.id.textTargetIsoCode)).getText().toString());
        EditText target = converter.findViewById(R.id.editTargetAmount);
        // The rate arrives asynchronously, so the test polls, idling the looper, until the target
        // field fills.
        waitFor(() -> target.getText().length() > 0);
        assertEquals("92.00", target.getText().toString()); // stubs/rates.txt: EUR 0.92 per USD
        // OK is enabled only while the target field holds an amount (slip S-4).
        View ok = converter.findViewById(R.id.buttonOk);
        target.setText("");
        assertFalse(ok.isEnabled());
        target.setText("91.5");
        assertTrue(ok.isEnabled());
        ok.performClick();

        List<ContentValues> rows = movements();
        assertEquals(2, rows.size());
        assertRow(rows.get(0), "account", "Cash", "sign", "-", "amount", "100", "iso_code", "USD");
        // The typed 91.5 replaces the fetched 92.00, so the credit row stores whatever the field
        // holds when OK is pressed.
        assertRow(rows.get(1), "account", "Euros", "sign", "+", "amount", "91.5", "iso_code", "EUR");
    }

    /**
     * Attaches a camera photo, a gallery photo and a second camera photo. Checks the limit of
     * three, the picture column, and that each file moves from temp to images.
     */
    @Test
    public void photosFromCameraAndGalleryAreKeptInImagesFolder() throws Exception {
        // With permissions granted, the photo buttons launch intents instead of asking.
        grantStorageAndCamera();
        ActivityAddRecords activity = open(FRAGMENT_ADD_EXPENSE);
        Fragment expense = fragment(FragmentAddExpense.class);
        String camera = cameraPhoto(activity, expense);
        // Photo names are built from the current second, so the next photo waits for a later
        // second to get a distinct name.
        waitForNextSecond(camera);
        click(expense, R.id.imageGallery);
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        File picked = image(new File(app.getCacheDir(), "picked.png"));
        // Hands the gallery result directly to the fragment under request code 1002, pointing at
        // an image the test wrote.
        expense.onActivityResult(1002, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        String gallery = prefs().getString("file_image", "");
        waitForNextSecond(gallery);
        String third = cameraPhoto(activity, expense);
        // With three photos attached, neither button starts another activity.
        click(expense, R.id.imageCamera); // three at most
        click(expense, R.id.imageGallery);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        saveForm(expense, "Food", "4");

        // The picture column holds the three names in attach order, joined with semicolons.
        assertEquals(camera + ";" + gallery + ";" + third, single().getAsString("picture"));
        File folder = new File(Environment.getExternalStorageDirectory(), str(R.string.app_folder));
        // Each photo must exist in images with content and must be gone from temp.
        for (String name : new String[]{camera, gallery, third}) {
            assertTrue(name, new File(folder, "images/" + name).length() > 0);
            assertFalse(name, new File(folder, "temp/" + name).exists());
        }
    }

    /**
     * Opens the category editor from the income tab, adds and deletes categories there, picks one,
     * and checks that only the income form shows the pick on return.
     */
    @Test
    public void categoriesButtonOpensEditorWhoseChoiceTheFormReads() {
        ActivityAddRecords activity = open(FRAGMENT_ADD_EXPENSE);
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(FRAGMENT_ADD_INCOME).select();
        idle();
        activity.findViewById(R.id.actionButtonAddCategories).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityEditCategories.class.getName(), started.getComponent().getClassName());
        // Pausing and stopping mirrors leaving the screen; the editor is then built from the
        // captured intent.
        controller.pause().stop();
        ActivityEditCategories editor = Robolectric.buildActivity(ActivityEditCategories.class, started).setup().get();
        assertEquals(View.GONE, editor.findViewById(R.id.tabLayout).getVisibility());
        ListView list = editor.findViewById(R.id.listCategories);
        assertEquals(4, list.getAdapter().getCount()); // the income categories of Cash
        ((EditText) editor.findViewById(R.id.editCategory)).setText("Bonus");
        editor.findViewById(R.id.buttonAdd).performClick();
        assertEquals(1, count("table_categories", "category='Bonus' AND sign='+' AND account='Cash'"));

        // A long press followed by OK deletes Gifts from the table.
        int gifts = indexOf(list, "Gifts");
        list.getOnItemLongClickListener().onItemLongClick(list, null, gifts, gifts);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        assertEquals(0, count("table_categories", "category='Gifts'"));
        int bonus = indexOf(list, "Bonus");
        // Picking Bonus closes the editor and stores its icon resource in icon_category.
        list.performItemClick(null, bonus, bonus);
        assertTrue(editor.isFinishing());
        assertEquals(((ModelCategories) list.getAdapter().getItem(bonus)).getResource(),
                prefs().getInt("icon_category", 0));

        // Restart and resume replay the return from the editor, when the forms read the choice.
        controller.restart().resume();
        idle();
        assertEquals("Bonus", text(fragment(FragmentAddIncome.class), R.id.spinnerCategory));
        // The expense form, which resumes too, keeps its own choice.
        assertEquals(str(R.string.spinner_category), text(fragment(FragmentAddExpense.class), R.id.spinnerCategory));
    }

    /**
     * With tour_add_expense set, tips appear in sequence. The save and go-back buttons are pressed
     * through the tap-target overlay.
     */
    @Test
    public void firstExpenseTutorialLeadsToSaveAndExit() {
        prefs().edit().putBoolean("tour_add_expense", true).apply();
        ActivityAddRecords activity = open(FRAGMENT_ADD_EXPENSE);
        Fragment expense = fragment(FragmentAddExpense.class);
        String amountTip = str(R.string.tutor_add_expenses_title_02) + "\n" + str(R.string.tutor_add_expenses_text_02);
        String categoryTip = str(R.string.tutor_add_expenses_title_03) + "\n" + str(R.string.tutor_add_expenses_text_03);
        // The amount tip is showing on open; after 5 and then 50 are typed, it is gone and the
        // category tip is up.
        assertTrue(shown(activity, amountTip));
        edit(expense, R.id.editAmount).setText("5");
        edit(expense, R.id.editAmount).setText("50");
        assertFalse(shown(activity, amountTip));
        assertTrue(shown(activity, categoryTip));
        choose(expense, R.id.spinnerCategory, "Food");
        assertFalse(shown(activity, categoryTip));

        // The save button is reached through the overlay, as a user would tap during the tutorial.
        tap(activity, R.id.actionButtonSave);
        assertRow(single(), "amount", "50");
        // A save during the tutorial sets the flag for the drawer tour.
        assertTrue(prefs().getBoolean("tour_show_drawer", false));
        ShadowDialog.getLatestDialog().findViewById(R.id.textGotIt).performClick();
        // Got it ends the expense tutorial.
        assertFalse(prefs().getBoolean("tour_add_expense", true));
        tap(activity, R.id.actionButtonGoBack);
        assertTrue(activity.isFinishing());
    }

    /**
     * Starting at 20, this save makes 21 and shows the prompt; OK turns it off and opens the app's
     * store page.
     */
    @Test
    public void ratePromptAfterGoalOpensStore() {
        prefs().edit().putInt("saved_expenses", 20).apply();
        ActivityAddRecords activity = open(FRAGMENT_ADD_EXPENSE);
        saveForm(fragment(FragmentAddExpense.class), "Food", "3");

        Dialog rate = ShadowDialog.getLatestDialog();
        assertNotNull(rate.findViewById(R.id.imageHeart));
        assertEquals(21, prefs().getInt("saved_expenses", 0));
        rate.findViewById(R.id.buttonOk).performClick();
        assertFalse(prefs().getBoolean("ask_rate", true));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=mic.app.gastosdiarios", store.getDataString());
    }

    /**
     * A time set in the picker must survive a pause and resume and must reach both time and
     * date_idx.
     */
    @Test
    public void timePickerSetsTheTimeThatIsSaved() {
        ActivityAddRecords activity = open(FRAGMENT_ADD_EXPENSE);
        Fragment expense = fragment(FragmentAddExpense.class);
        click(expense, R.id.textTime);
        // The picker is a framework DialogFragment, so its pending transaction is run before it is
        // looked up by tag.
        activity.getFragmentManager().executePendingTransactions();
        AlertDialog dialog = (AlertDialog) ((android.app.DialogFragment)
                activity.getFragmentManager().findFragmentByTag("TimePickerDialog")).getDialog();
        // The TimePicker is found by walking the dialog's view tree.
        TimePicker picker = (TimePicker) find(dialog.getWindow().getDecorView(), v -> v instanceof TimePicker);
        picker.setHour(21);
        picker.setMinute(5);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        controller.pause().resume(); // as when back from the camera or gallery
        assertEquals("21:05:00", storedTime(text(expense, R.id.textTime)));

        saveForm(expense, "Food", "8");
        assertRow(single(), "time", "21:05:00");
        // The date_idx ends with the time digits, 210500 for 21:05:00.
        assertTrue(single().getAsString("date_idx").endsWith("210500"));
    }

    /**
     * The banner gets one ad view for unpaid users outside the tutorial; the tutorial or
     * setPro(true) leaves it empty.
     */
    @Test
    public void adBannerOnlyForUnpaidOutsideTheTutorial() throws Exception {
        ActivityAddRecords activity = open(FRAGMENT_ADD_EXPENSE);
        ViewGroup banner = activity.findViewById(R.id.layoutBanner);
        // The activity places exactly one ad view in the banner layout.
        assertEquals(1, banner.getChildCount());
        assertEquals(View.GONE, banner.getVisibility()); // the stand-in never fills an ad
        // A later resume keeps the banner on screen as the one paused, resumed and destroyed.
        controller.pause().resume();
        // Reflection reads the activity's adBanner field to confirm that, after a resume, it is
        // still the view in the layout and no second one was added.
        java.lang.reflect.Field field = ActivityAddRecords.class.getDeclaredField("adBanner");
        field.setAccessible(true);
        assertEquals(1, banner.getChildCount());
        assertSame(banner.getChildAt(0), field.get(activity));

        prefs().edit().putBoolean("tour_add_expense", true).apply();
        // open(1) builds a fresh activity; with the tutorial on, no ad view is added.
        assertEquals(0, ((ViewGroup) open(1).findViewById(R.id.layoutBanner)).getChildCount());
        prefs().edit().putBoolean("tour_add_expense", false).apply();
        TestSupport.setPro(true);
        // A paid user also gets no ad view.
        assertEquals(0, ((ViewGroup) open(1).findViewById(R.id.layoutBanner)).getChildCount());
    }
}

/** What AddRecordsTest and AddRecordsRulesTest share: the screen, its views and the rows. */
abstract class AddRecordsBase {

    /**
     * The application context, used for preferences, strings and every new Database.
     */
    final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by open; every helper that touches the activity, its fragments or the save button needs
     * open to have run first.
     */
    ActivityController<ActivityAddRecords> controller;

    /**
     * Runs before each test of both subclasses. sCache is private and static, so reflection
     * reaches and clears it.
     */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // FileProvider caches its roots for the JVM; each Robolectric test has new storage.
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Resets the paid flag so a test that set it does not leak into the next test.
     */
    @After
    public void tearDown() throws Exception {
        TestSupport.setPro(false);
    }

    /**
     * pager_index is written before the build so the activity starts on that tab. setup runs
     * create through resume, and idle lets posted work finish.
     */
    ActivityAddRecords open(int tab) {
        prefs().edit().putInt("pager_index", tab).apply();
        controller = Robolectric.buildActivity(ActivityAddRecords.class).setup();
        idle();
        return controller.get();
    }

    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    String str(int id) {
        return app.getString(id);
    }

    <T extends Fragment> T fragment(Class<T> type) {
        // Returns the first attached fragment of the given class, failing the test if there is
        // none.
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static EditText edit(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    static void click(Fragment fragment, int id) {
        fragment.getView().findViewById(id).performClick();
        // Idles after the click so any dialog or posted work it triggers exists before the caller
        // looks.
        idle();
    }

    void save() {
        controller.get().findViewById(R.id.actionButtonSave).performClick();
        idle();
    }

    /** Category from the list, amount, Save, and the end of the save animation. */
    void saveForm(Fragment form, String category, String amount) {
        choose(form, R.id.spinnerCategory, category);
        edit(form, R.id.editAmount).setText(amount);
        save();
        // settle lets the reset finish, so the next step finds an empty form.
        settle();
    }

    static void pickDate(Fragment form, int year, int month, int day) {
        click(form, R.id.textDate);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so callers pass 1 for February.
        date.updateDate(year, month, day);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the save animation end, which resets the form. */
    static void settle() {
        // Advances the main looper 500 ms of simulated time; the save animation must end within
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Taps the selector, then the item of that name in the list dialog it shows. */
    static void choose(Fragment form, int selector, String name) {
        click(form, selector);
        // Account and category selectors share a dialog whose list has the id listView.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        int i = indexOf(list, name);
        // performItemClick with a null view still calls the list's item listener with that
        // position.
        list.performItemClick(null, i, i);
        idle();
    }

    static int indexOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Items that are not ModelAccounts are cast to ModelCategories; any other item type
            // would throw ClassCastException.
            if (name.equals(item instanceof ModelAccounts ? ((ModelAccounts) item).getAccount()
                    : ((ModelCategories) item).getCategory())) return i;
        }
        throw new AssertionError("no " + name + " in the list");
    }

    void addAccount(String name, String isoCode) {
        // Only the name and ISO code vary; every other argument is the same for each account a
        // test adds.
        new Database(app).writeAccount(0, name, "", 0, "+", isoCode, 1, "cash", 0, 0, 0,
                1000, 1000, true, true, false);
    }

    List<ContentValues> movements() {
        List<ContentValues> rows = new ArrayList<>();
        // Rows are ordered by _id, so list order is insert order.
        Cursor cursor = new Database(app).getCursorOrder("table_movements", "*", "_id");
        while (cursor.moveToNext()) {
            ContentValues row = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(cursor, row);
            rows.add(row);
        }
        cursor.close();
        return rows;
    }

    ContentValues single() {
        List<ContentValues> rows = movements();
        // Fails unless exactly one row exists.
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    long count(String table, String where) {
        // where is a raw SQL condition with no bound arguments.
        return DatabaseUtils.queryNumEntries(new Database(app).getSQLiteDatabase(), table, where);
    }

    /** Column, expected text, column, expected text... */
    static void assertRow(ContentValues row, String... expected) {
        // Reads the arguments two at a time, as a column name and then its expected text.
        for (int i = 0; i < expected.length; i += 2) {
            if (expected[i].equals("amount")) {
                // amount is compared as a number within 1e-9, so "30" matches 30.0; every other
                // column is compared as text.
                assertEquals(Double.parseDouble(expected[i + 1]), row.getAsDouble("amount"), 1e-9);
            } else {
                // The column name is the failure message, which shows which column differed.
                assertEquals(expected[i], expected[i + 1], row.getAsString(expected[i]));
            }
        }
    }

    /** A time label ("9:05 PM" or "21:05") in the stored form "HH:mm:ss". */
    static String storedTime(String label) {
        // Tries a 12-hour pattern, then a 24-hour one; for example, 9:05 PM parses with the first
        // and becomes 21:05:00.
        for (String pattern : new String[]{"h:mm a", "HH:mm"}) {
            try {
                Date time = new SimpleDateFormat(pattern, Locale.getDefault()).parse(label);
                return new SimpleDateFormat("HH:mm:ss", Locale.US).format(time);
            } catch (java.text.ParseException ignored) {
            }
        }
        throw new AssertionError("time label " + label);
    }

    void grantStorageAndCamera() {
        // Grants are made on the Robolectric application, so permission checks made by the
        // activity see them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Camera button, then the camera's part: an image in the file it was given, and RESULT_OK. */
    String cameraPhoto(Activity activity, Fragment fragment) throws Exception {
        click(fragment, R.id.imageCamera);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        // Only the low 16 bits are compared, as with the permission request; 1001 is the camera's
        // code.
        assertEquals(1001, started.requestCode & 0xffff);
        assertNotNull(started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The fragment stores the temp file name in file_image before launching the camera.
        String name = prefs().getString("file_image", "");
        // Writes an image where the camera would have, in the temp folder under the app folder.
        image(new File(Environment.getExternalStorageDirectory(), str(R.string.app_folder) + "/temp/" + name));
        // RESULT_OK with a null Intent, since the capture wrote to the EXTRA_OUTPUT file.
        fragment.onActivityResult(1001, Activity.RESULT_OK, null);
        return name;
    }

    static File image(File file) throws Exception {
        // A 40 by 30 bitmap saved as PNG gives a file of non-zero length.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Temp photo names have second resolution; a second photo needs the next second. */
    static void waitForNextSecond(String name) throws InterruptedException {
        // Loops until the current time, formatted as yyyyMMdd_HHmmss.jpg, sorts after the given
        // name; for example, after 20240229_093000.jpg it waits until 20240229_093001.jpg.
        while ((new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg").compareTo(name) <= 0) {
            Thread.sleep(20);
        }
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Ten-second deadline; idling each round lets results posted to the main looper be
        // handled.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
            idle();
        }
    }

    static boolean shown(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(),
                v -> v instanceof TextView && text.equals(((TextView) v).getText().toString())) != null;
    }

    static View find(View view, Predicate<View> test) {
        // Depth-first search that tests the view itself before its children and returns the first
        // match.
        if (test.test(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) return found;
        }
        return null;
    }

    /** A tap, on the tap target shown last, at the middle of the view it points at. */
    static void tap(Activity activity, int targetId) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The tap target is expected to be the last child of the decor view, drawn on top of the
        // screen.
        View overlay = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue("no tap target shown", overlay instanceof TapTargetView);
        View target = activity.findViewById(targetId);
        int[] t = new int[2];
        int[] o = new int[2];
        target.getLocationInWindow(t);
        overlay.getLocationInWindow(o);
        // Centre of the target in the overlay's coordinates: the target's window position minus
        // the overlay's, plus half the target's size.
        float x = t[0] - o[0] + target.getWidth() / 2f;
        float y = t[1] - o[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make a tap.
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    static String latestText(int id) {
        // Idles first, so a dialog posted by the last action is showing before its text is read.
        idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }
}

/*
 * Robolectric tests that seed the app's database through Database, start ActivityMain, and drive
 * the drawer, home cards, row menus and edit dialogs by simulated clicks. They then check the list
 * adapter, the total label, toasts and the stored rows. Data is written before the activity
 * starts, since opening a screen is what reads the records. The helpers find each new dialog
 * through ShadowDialog.getLatestDialog, so every click is followed by idle() to let posted work
 * run first. Stored records are read back through rows(), which flattens each one into a
 * pipe-joined string plus its picture field.
 */
package mic.app.gastosdiarios;

import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.activities.ActivityShowPhotos;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.files.FileManager;
import mic.app.gastosdiarios.fragments.FragmentHome;
import mic.app.gastosdiarios.utils.Currency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 4: the movement list (FragmentMovements) and the row actions of EditRecords (J8-J11), and
 * the reports by date and by category opened from the home cards.
 */
@RunWith(RobolectricTestRunner.class)
public class MovementsTest {

    /**
     * Index of the movements entry in the drawer ListView, clicked by openMovements.
     */
    private static final int DRAWER_MOVEMENTS = 1;
    /**
     * Indices into the ListView of the row action menu, in the order edit, delete, copy, photos;
     * action() clicks the entry at one of these positions.
     */
    private static final int ACTION_EDIT = 0, ACTION_DELETE = 1, ACTION_COPY = 2, ACTION_PHOTOS = 3;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built on the same Robolectric application as the activity, so records written here are
     * visible when the screens open.
     */
    private final Database db = new Database(app);
    private final String cash = app.getString(R.string.cash);
    /**
     * Same dd/MM/yyyy Locale.US pattern that write() stores and rows() compares against, so the
     * strings match exactly.
     */
    private final String today = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(Calendar.getInstance().getTime());
    /**
     * Set by start(); text(), total() and shadowOf(activity) all read it, so they need a started
     * activity.
     */
    private ActivityMain activity;

    // ------------------------------------------------------------------ jobs

    @Test
    public void drawerListShowsTheMonthWithItsTotal() {
        write(cash, "Salary", "150", "+", "pay", today, "08:00:00", "");
        write(cash, "Food", "40", "-", "lunch", today, "12:30:00", "");
        // Dated twelve months back, outside the current month, so the list and the total must
        // leave it out.
        write(cash, "Food", "99", "-", "old", dateMonthsAgo(12), "12:00:00", "");

        ListView list = openMovements();

        // Only the two current-month records are counted.
        assertEquals(2, list.getAdapter().getCount());
        // newest first
        assertEquals("lunch", detailOf(list, 0));
        // Ordered by time: lunch at 12:30 comes before pay at 08:00.
        assertEquals("pay", detailOf(list, 1));
        // 150 income minus 40 expense gives 110.
        assertEquals(new Currency(app).format(110), total());
    }

    @Test
    public void editChangesAmountDetailDateTimeAccountAndCategory() {
        // Creates a second account so the account and category pickers have a choice other than
        // cash.
        addAccount("Bank", "Rent");
        write(cash, "Food", "40", "-", "lunch", today, "12:30:00", "");
        ListView list = openMovements();

        // Position 0 is the only record; ACTION_EDIT opens its edit dialog.
        Dialog edit = action(list, 0, ACTION_EDIT);
        ((EditText) edit.findViewById(R.id.editAmount)).setText("55,5");
        ((EditText) edit.findViewById(R.id.editDetail)).setText("dinner");
        // Opens the date picker, which then becomes the latest dialog.
        edit.findViewById(R.id.textDate).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // Picks day 1, or day 2 when today is the 1st, so the new date always differs from the
        // stored one.
        day.set(Calendar.DAY_OF_MONTH, day.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
        datePicker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        setTime(edit, 21, 15);
        // Changing the account has to happen before the category, because the next assertion shows
        // the category resetting to its placeholder.
        edit.findViewById(R.id.spinnerAccount).performClick();
        pick("Bank");
        assertEquals(app.getString(R.string.spinner_category),
                ((TextView) edit.findViewById(R.id.spinnerCategory)).getText().toString());
        edit.findViewById(R.id.spinnerCategory).performClick();
        pick("Rent");
        edit.findViewById(R.id.buttonSave).performClick();
        idle();

        // The saved row below shows 55.5, so the comma typed as the decimal mark is accepted.
        assertEquals(app.getString(R.string.message_toast_01), ShadowToast.getTextOfLatestToast());
        String[] row = rows("1=1").get(0);
        String date = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(day.getTime());
        assertEquals("Bank|Rent|55.5|-|dinner|" + date + "|21:15:00", row[0]);
        // Still one row, which means the edit updated the record and did not add one.
        assertEquals(1, rows("1=1").size());
    }

    @Test
    public void deleteRemovesTheRecordAndRefreshesListAndTotal() {
        write(cash, "Salary", "150", "+", "pay", today, "08:00:00", "");
        write(cash, "Food", "40", "-", "lunch", today, "12:30:00", "");
        ListView list = openMovements();

        // Position 0 is lunch, the newest record.
        Dialog confirm = action(list, 0, ACTION_DELETE);
        assertEquals(app.getString(R.string.message_question_01),
                ((TextView) confirm.findViewById(R.id.textBody)).getText().toString());
        confirm.findViewById(R.id.buttonOk).performClick();
        // Advances the main looper clock by two seconds so delayed tasks posted by the delete also
        // run; plain idle() runs only tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(app.getString(R.string.message_toast_02), ShadowToast.getTextOfLatestToast());
        // The database, the adapter and the total all reflect the removal: only pay remains,
        // giving a total of 150.
        assertEquals(1, rows("1=1").size());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("pay", detailOf(list, 0));
        assertEquals(new Currency(app).format(150), total());
    }

    @Test
    public void copyWritesANewRecordAndKeepsTheOriginal() throws Exception {
        // Stored with picture a.jpg so the test can check that the copy carries it over.
        write(cash, "Food", "40", "-", "lunch", today, "12:30:00", "a.jpg");
        ListView list = openMovements();

        Dialog copy = action(list, 0, ACTION_COPY);
        assertEquals(app.getString(R.string.copy),
                ((TextView) copy.findViewById(R.id.titleDialog)).getText().toString());
        ((EditText) copy.findViewById(R.id.editAmount)).setText("12");
        copy.findViewById(R.id.buttonSave).performClick();
        idle();

        // Ordered by _id, so the original comes first and the copy second.
        List<String[]> rows = rows("1=1");
        assertEquals(2, rows.size());
        assertEquals(cash + "|Food|40.0|-|lunch|" + today + "|12:30:00", rows.get(0)[0]);
        assertEquals(cash + "|Food|12.0|-|lunch|" + today + "|12:30:00", rows.get(1)[0]);
        assertEquals("a.jpg", rows.get(1)[1]);
        assertEquals(2, list.getAdapter().getCount());
        // Both expenses count: -40 - 12 = -52.
        assertEquals(new Currency(app).format(-52), total());

        // a photo removed from a copy stays on disk for the original
        File photo = new FileManager(app, activity).getFileJPG("a.jpg", "images");
        photo.getParentFile().mkdirs();
        // Fails if the file already existed.
        assertTrue(photo.createNewFile());
        copy = action(list, 0, ACTION_COPY);
        // Opens the photo dialog of the copy's first picture; its delete button clears that
        // picture from the copy only.
        copy.findViewById(R.id.imagePhoto01).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonDelete).performClick();
        copy.findViewById(R.id.buttonSave).performClick();
        idle();
        // The third record, the second copy, is saved with an empty picture field.
        assertEquals("", rows("1=1").get(2)[1]);
        // The file is left on disk because the original still names it.
        assertTrue(photo.exists());
    }

    @Test
    public void showPhotosOpensTheViewerWithThePictureNames() {
        write(cash, "Food", "40", "-", "lunch", today, "12:30:00", "a.jpg;b.jpg");
        ListView list = openMovements();

        action(list, 0, ACTION_PHOTOS);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityShowPhotos.class.getName(), intent.getComponent().getClassName());
        // The semicolon-joined picture field is passed unchanged in the photos extra.
        assertEquals("a.jpg;b.jpg", intent.getStringExtra("photos"));
    }

    @Test
    public void reportByDateFromTheFlowCardListsTheViewedMonthByDate() {
        // Day 15 of last month, the month the report will show after the swipe.
        String earlier = dateMonthsAgo(1);
        // Keeps /MM/yyyy and replaces the day, e.g. 15/03/2024 becomes 28/03/2024.
        String later = "28" + earlier.substring(2);
        write(cash, "Salary", "100", "+", "late", later, "09:00:00", "");
        write(cash, "Food", "30", "-", "early", "01" + earlier.substring(2), "09:00:00", "");
        // Current-month record; the report of last month must leave it out.
        write(cash, "Food", "5", "-", "now", today, "09:00:00", "");

        // Card position 0 opens the report by date.
        ListView list = openReport(0, R.string.main_title_report_by_date);

        assertEquals(2, list.getAdapter().getCount());
        // Ascending dates: early (the 1st) comes before late (the 28th).
        assertEquals("early", detailOf(list, 0));
        assertEquals("late", detailOf(list, 1));
        // 100 - 30 = 70; the 5 spent today is not counted.
        assertEquals(new Currency(app).format(70), total());
    }

    @Test
    public void reportByCategoryFromTheSummaryCardListsTheViewedMonthByCategory() {
        String earlier = dateMonthsAgo(1);
        write(cash, "Transport", "7", "-", "bus", "01" + earlier.substring(2), "09:00:00", "");
        write(cash, "Food", "30", "-", "meal", "02" + earlier.substring(2), "09:00:00", "");
        write(cash, "Bills", "20", "-", "power", "03" + earlier.substring(2), "09:00:00", "");
        write(cash, "Food", "5", "-", "now", today, "09:00:00", "");

        // Card position 4 opens the report by category.
        ListView list = openReport(4, R.string.main_title_report_by_category);

        assertEquals(3, list.getAdapter().getCount());
        // Ordered Bills, Food, Transport: power, meal, bus.
        assertEquals("power", detailOf(list, 0));
        assertEquals("meal", detailOf(list, 1));
        assertEquals("bus", detailOf(list, 2));
        // -7 - 30 - 20 = -57; today's expense is outside the month shown.
        assertEquals(new Currency(app).format(-57), total());
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void transferLegsAreEditedDeletedAndCopiedTogether() {
        // An unrelated record at 10:00 that must survive every transfer action.
        write(cash, "Food", "1", "-", "other", today, "10:00:00", "");
        addAccount("Bank", "Rent");
        write(cash, "transfer", "50", "-", "move", today, "11:00:00", "");
        // Second leg with the same amount, date, time and detail but the opposite sign and the
        // other account.
        write("Bank", "transfer", "50", "+", "move", today, "11:00:00", "");
        // Flags both legs, since both have category transfer; the Food record is untouched.
        setTransfer();
        ListView list = openMovements();

        // edit: both legs take the new amount and detail; the accounts are locked
        Dialog edit = action(list, 0, ACTION_EDIT);
        assertFalse(edit.findViewById(R.id.spinnerAccount).isEnabled());
        ((EditText) edit.findViewById(R.id.editAmount)).setText("60");
        ((EditText) edit.findViewById(R.id.editDetail)).setText("moved");
        edit.findViewById(R.id.buttonSave).performClick();
        idle();
        // Both legs carry the new amount and detail.
        assertEquals(2, rows("transfer='1' AND amount=60 AND detail='moved'").size());

        // copy: a new pair, the original pair unchanged (mended slip S-6)
        Dialog copy = action(list, 0, ACTION_COPY);
        ((EditText) copy.findViewById(R.id.editAmount)).setText("70");
        // another time: transfer pairs are told apart only by date and time (date_idx)
        setTime(copy, 11, 30);
        copy.findViewById(R.id.buttonSave).performClick();
        idle();
        assertEquals(2, rows("transfer='1' AND amount=60").size());
        List<String[]> copies = rows("transfer='1' AND amount=70");
        assertEquals(2, copies.size());
        // Copies in _id order: the cash expense leg, then the Bank income leg.
        assertTrue(copies.get(0)[0].startsWith(cash + "|transfer|70.0|-|moved|"));
        assertTrue(copies.get(1)[0].startsWith("Bank|transfer|70.0|+|moved|"));

        // delete: the tapped leg's pair goes, the copy and the other record stay
        int row = positionOf(list, 60);
        Dialog confirm = action(list, row, ACTION_DELETE);
        confirm.findViewById(R.id.buttonOk).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Deleting one leg removes both legs of its pair.
        assertEquals(0, rows("amount=60").size());
        assertEquals(2, rows("amount=70").size());
        assertEquals(1, rows("detail='other'").size());
    }

    @Test
    public void editChecksKeepTheirMessagesAndSaveNothing() {
        addAccount("Bank", "Rent");
        write(cash, "Food", "40", "-", "lunch", today, "12:30:00", "");
        ListView list = openMovements();
        Dialog edit = action(list, 0, ACTION_EDIT);
        EditText amount = (EditText) edit.findViewById(R.id.editAmount);

        // An amount of zero is refused with a single line of text.
        amount.setText("0");
        assertSaveRefused(edit, R.string.message_attention_01, null);
        amount.setText("");
        assertSaveRefused(edit, R.string.message_attention_01, null);
        // A malformed number also gets a second explanatory line.
        amount.setText("1.2.3");
        assertSaveRefused(edit, R.string.message_attention_01, R.string.message_attention_46);
        amount.setText("12");
        edit.findViewById(R.id.spinnerAccount).performClick();
        pick("Bank");
        // After the account change the category is back at its placeholder, so this save is
        // refused with a different message.
        assertSaveRefused(edit, R.string.message_attention_03, null);
        // The record is unchanged after all the refused saves.
        assertEquals(cash + "|Food|40.0|-|lunch|" + today + "|12:30:00", rows("1=1").get(0)[0]);

        // no photos: a note instead of the viewer
        edit.dismiss();
        // The record has an empty picture field.
        action(list, 0, ACTION_PHOTOS);
        assertEquals(app.getString(R.string.message_information_17), text(ShadowDialog.getLatestDialog(), R.id.textLine1));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // the list was left: its cursor is closed and the edit stops with a message
        Dialog menu = tap(list, 0);
        // Leaves the movements screen while the row menu taken from it is still open.
        activity.changeFragment(0);
        idle();
        clickItem((ListView) menu.findViewById(R.id.listView), ACTION_EDIT);
        assertEquals(app.getString(R.string.message_attention_47), text(ShadowDialog.getLatestDialog(), R.id.textLine1));
    }

    // ------------------------------------------------------------------ helpers

    private void assertSaveRefused(Dialog edit, int message, Integer line2) {
        edit.findViewById(R.id.buttonSave).performClick();
        idle();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(message), text(shown, R.id.textLine1));
        if (line2 != null) assertEquals(app.getString(line2), text(shown, R.id.textLine2));
        else assertEquals(View.GONE, shown.findViewById(R.id.textLine2).getVisibility());
        // The edit dialog stays open, so the next attempt reuses the same fields.
        assertTrue(edit.isShowing());
        shown.dismiss();
    }

    private ActivityMain start() {
        // setup() runs create, start and resume; the result is stored for the text and shadow
        // helpers.
        activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        idle();
        return activity;
    }

    private ListView openMovements() {
        start();
        ListView drawer = (ListView) activity.findViewById(R.id.listDrawer);
        // The fragment swap is posted, so idle() must run before the list view can be found.
        clickItem(drawer, DRAWER_MOVEMENTS);
        idle();
        return (ListView) activity.findViewById(R.id.listMovements);
    }

    /** Home screen, one month back (swipe left to right), then a click on the card at position. */
    private ListView openReport(int position, int title) {
        start();
        // Swipes the first card to step the home screen back one month.
        FragmentHome.getAdapterCardviews().onItemSwiped(0, 32);
        idle();
        View root = activity.getWindow().getDecorView();
        // Measures and lays out the decor view so the RecyclerView binds holders; without layout
        // findViewHolderForAdapterPosition returns null. The tall height lets position 4 be laid
        // out too.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 20000);
        RecyclerView cards = (RecyclerView) activity.findViewById(R.id.recyclerView);
        RecyclerView.ViewHolder holder = cards.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        holder.itemView.findViewById(R.id.cardView).performClick();
        idle();
        // The title confirms which report the card opened.
        assertEquals(app.getString(title), text(R.id.textTitle));
        return (ListView) activity.findViewById(R.id.listMovements);
    }

    /** Taps a row of the list: the action menu opens. */
    private Dialog tap(ListView list, int position) {
        clickItem(list, position);
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Taps a row and picks an action of its menu; returns the dialog that action opened. */
    private Dialog action(ListView list, int position, int action) {
        // The action menu is itself a dialog whose listView holds the actions in ACTION_* order.
        Dialog menu = tap(list, position);
        clickItem((ListView) menu.findViewById(R.id.listView), action);
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void setTime(Dialog edit, int hour, int minute) {
        // Opens the time picker from the dialog's time label, sets the time and confirms it with
        // the positive button.
        edit.findViewById(R.id.textTime).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Clicks the row of the latest selection list whose text is name. */
    private void pick(String name) {
        ListView lv = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // Builds each row through the adapter and compares its rowText label; throws if no row has
        // that name.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            if (name.equals(((TextView) row.findViewById(R.id.rowText)).getText().toString())) {
                clickItem(lv, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static void clickItem(ListView lv, int position) {
        // Builds the row view from the adapter, since the ListView has no laid-out children.
        // performItemClick then calls the item click listener with that position and id.
        View row = lv.getAdapter().getView(position, null, lv);
        lv.performItemClick(row, position, lv.getAdapter().getItemId(position));
    }

    private static String detailOf(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.textDetail)).getText().toString();
    }

    /** Position of the expense row of that amount. */
    private static int positionOf(ListView list, double amount) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is a Cursor moved to row i. Matching sign '-' picks the expense
            // leg when both legs of a transfer share the amount.
            Cursor c = (Cursor) list.getAdapter().getItem(i);
            if (c.getDouble(c.getColumnIndex("amount")) == amount && "-".equals(c.getString(c.getColumnIndex("sign")))) return i;
        }
        throw new AssertionError("no row " + amount);
    }

    private String total() {
        return text(R.id.textTotal);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs the tasks already due on the main looper; delayed tasks need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void write(String account, String category, String amount, String sign, String detail,
                       String date, String time, String picture) {
        // The amount is passed as a string, as the edit dialog would supply it.
        db.writeMovement(0, account, category, amount, sign, detail, date, time, picture, true, false);
    }

    private void setTransfer() {
        // Marks every row whose category is transfer, so it must run after both legs are written.
        db.update("table_movements", "transfer", "1", "category='transfer'");
    }

    /** A second selected account with one expense category. */
    private void addAccount(String name, String category) {
        db.writeAccount(0, name, "", 0, "+", db.getISOCode(), 1, "cash", 0, 0, 0, 1000, 1000, true, true, true);
        // Adds the expense category with a direct SQL insert tied to the account name.
        db.getSQLiteDatabase().execSQL("INSERT INTO table_categories(category, sign, account) VALUES(?, '-', ?)",
                new Object[]{category, name});
    }

    /** Rows as "account|category|amount|sign|detail|date|time" and picture, by _id. */
    private List<String[]> rows(String where) {
        List<String[]> list = new ArrayList<>();
        // Ordered by _id, so the list follows insertion order; the amount goes through getDouble,
        // so 40 reads as 40.0.
        Cursor c = db.getCursorWhere("table_movements", "*", where, "_id");
        while (c.moveToNext()) {
            list.add(new String[]{db.getString(c, "account") + "|" + db.getString(c, "category") + "|"
                    + db.getDouble(c, "amount") + "|" + db.getString(c, "sign") + "|" + db.getString(c, "detail")
                    + "|" + db.getString(c, "date") + "|" + db.getString(c, "time"), db.getString(c, "picture")});
        }
        c.close();
        return list;
    }

    private static String dateMonthsAgo(int months) {
        Calendar c = Calendar.getInstance();
        // Moving to day 15 first keeps the month subtraction from spilling into another month,
        // e.g. 31/03 becomes 15/03 and then 15/02.
        c.set(Calendar.DAY_OF_MONTH, 15);
        c.add(Calendar.MONTH, -months);
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(c.getTime());
    }
}

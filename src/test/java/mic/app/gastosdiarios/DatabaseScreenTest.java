/*
 * Robolectric tests that drive the database screen (ActivityDatabase), the main screen's automatic
 * backup, ActivityUpdateTables and FileManager, then check the external "DailyExpenses" folder,
 * the live SQLite database and SharedPreferences keys. Each test seeds movements with addMovement
 * and builds an activity. It then clicks views or dialog buttons and reads the outcome through the
 * static helpers count, text, shown and waitUntil. CloudTest also calls these helpers. Restores of
 * .string files and the reset report back from a background thread, so those tests poll with
 * waitUntil instead of asserting right after the click.
 */
package mic.app.gastosdiarios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import mic.app.gastosdiarios.activities.ActivityDatabase;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.activities.ActivityUpdateTables;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.files.FileManager;
import mic.app.gastosdiarios.models.ModelFileBackup;
import mic.app.gastosdiarios.utils.Function;

/** Issue 7: the database screen, device backups and restores, automatic backup, table update. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseScreenTest {

    /**
     * The storage permission the screen asks for; startScreen grants it in advance so tests can
     * skip the request flow.
     */
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private Application app;
    private Function func;
    private SharedPreferences prefs;
    /**
     * Captured once in setUp and compared with stored backup dates and with the last-backup label.
     */
    private String today;

    /**
     * The tests seed and read, through prefs, the same keys the screens use, such as
     * date_last_backup and backup_period.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        func = new Function(app);
        prefs = func.getSharedPreferences();
        today = func.getDate();
        TestSupport.installServer("database");
    }

    @Test
    public void grantingStoragePermissionSavesFlagAndCreatesFolders() {
        // setup() runs create, start and resume; since WRITE is not granted yet, the screen asks
        // for it with request code 0 and has not made the folder.
        ActivityDatabase activity = Robolectric.buildActivity(ActivityDatabase.class).setup().get();
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(appFolder().exists());

        // The grant comes before the callback so any permission check inside it also succeeds.
        shadowOf(app).grantPermissions(WRITE);
        activity.onRequestPermissionsResult(0, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(prefs.getBoolean("permission_to_create_files", false));
        assertTrue(new File(appFolder(), "temp").isDirectory());

        activity.onRequestPermissionsResult(0, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_DENIED});
        // Reading with default true means the assertion holds only if false was actually stored,
        // not just left unset.
        assertFalse(prefs.getBoolean("permission_to_create_files", true));
        assertEquals(app.getString(R.string.message_permission_storage), shown(R.id.textLine1));
    }

    @Test
    public void backupButtonCopiesDatabaseAndRecordsIt() {
        addMovement("12.5");
        // An old date paired with Dropbox, so both halves of the last-backup label must change
        // after the click.
        prefs.edit().putString("date_last_backup", "01/01/2020").putString("upload_last_backup", "Dropbox").apply();
        ActivityDatabase activity = startScreen();

        activity.findViewById(R.id.buttonBackup).performClick();

        // The manual backup is named database.sqlite; count opens it read-only and must find the
        // one seeded movement.
        File backup = new File(appFolder(), "database.sqlite");
        assertEquals(1, count(backup));
        assertEquals(app.getString(R.string.message_information_01), shown(R.id.textLine1));
        // The new date is paired with this device, not with the earlier Dropbox upload.
        assertEquals("Last backup:\n" + today + " -> Device", text(activity, R.id.textLastBackup));
        ListView list = activity.findViewById(R.id.listBackups);
        assertEquals(1, list.getAdapter().getCount());
        // The freshly made file is the only list entry and is labelled as a user sqlite backup.
        assertEquals("User sqlite", ((ModelFileBackup) list.getAdapter().getItem(0)).getFileFormat());
    }

    @Test
    public void tappedBackupIsRestoredOverLiveDatabase() {
        // The backup taken below holds one movement and the live database gets a second one
        // afterwards, so a successful restore shows as the count falling from 2 to 1.
        addMovement("1");
        ActivityDatabase activity = startScreen();
        activity.findViewById(R.id.buttonBackup).performClick();
        addMovement("2");
        assertEquals(2, count(null));

        // Position 0 is the only listed backup; the tap opens a confirmation dialog instead of
        // restoring at once.
        tapBackup(activity, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.message_question_04), text(confirm, R.id.textBody));
        confirm.findViewById(R.id.buttonOk).performClick();

        assertEquals(1, count(null));
        assertUpdateTablesStarted(activity);
    }

    @Test
    public void stringBackupIsRestoredThroughRestoreBackupString() throws Exception {
        addMovement("99");
        appFolder().mkdirs();
        // File text after Java unescaping: the #table_movements line names the table, the next
        // line names the columns, and rows are tab separated; "line\tone\\two" must decode to a
        // real tab and one backslash, "\N" to SQL null, and the empty line and the extra "unknown"
        // column must not stop the import.
        write(new File(appFolder(), "database.string"), "#table_movements\n"
                + "account\tcategory\tamount\tsign\tdetail\tdate\tunknown\n"
                + "Cash\tFood\t7.5\t-\tline\\tone\\\\two\t01/02/2024\tx\n\n"
                + "Cash\tGift\t3\t+\t\\N\t02/02/2024\ty\n");
        ActivityDatabase activity = startScreen();
        ListView list = activity.findViewById(R.id.listBackups);
        assertEquals("User string", ((ModelFileBackup) list.getAdapter().getItem(0)).getFileFormat());

        tapBackup(activity, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        // This restore finishes on another thread, so poll the main looper until the success
        // message shows in the latest dialog.
        waitUntil(() -> app.getString(R.string.message_information_02).equals(shown(R.id.textLine1)));

        // Ordering by amount descending puts 7.5 first; if the seeded 99 movement had survived it
        // would come first, so this also proves the old rows were replaced.
        Cursor cursor = new Database(app).getSQLiteDatabase()
                .rawQuery("SELECT amount, detail FROM table_movements ORDER BY amount DESC", null);
        cursor.moveToFirst();
        assertEquals(7.5, cursor.getDouble(0), 0);
        assertEquals("line\tone\\two", cursor.getString(1));
        cursor.moveToNext();
        assertNull(cursor.getString(1));
        cursor.close();
        assertUpdateTablesStarted(activity);
    }

    @Test
    public void deleteAllRemovesEveryBackup() throws Exception {
        addMovement("1");
        ActivityDatabase activity = startScreen();
        activity.findViewById(R.id.buttonBackup).performClick();
        // A second file with an automatic-style name, so deletion must cover both kinds of backup.
        write(new File(appFolder(), "database-2024-01-02.sqlite"), "x");

        activity.findViewById(R.id.buttonDeleteAll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();

        // File::isFile leaves directories such as temp out of the count.
        assertEquals(0, appFolder().listFiles(File::isFile).length);
        assertEquals(app.getString(R.string.database_list_empty), text(activity, R.id.textListTitle));
    }

    @Test
    public void resetEmptiesTheDatabase() throws Exception {
        addMovement("5");
        ActivityDatabase activity = startScreen();

        activity.findViewById(R.id.buttonReset).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        // The reset also finishes off the main thread; its toast is the signal to check.
        waitUntil(() -> app.getString(R.string.message_toast_04).equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(0, count(null));
        // After the reset no movements remain, but the cash account still exists.
        assertTrue(new Database(app).isExistAccount(app.getString(R.string.cash)));
    }

    @Test
    public void mainScreenMakesTodaysAutomaticBackupAndKeepsTheEightNewest() throws Exception {
        addMovement("3");
        File temp = new File(appFolder(), "temp");
        temp.mkdirs();
        write(new File(temp, "photo.jpg"), "x");
        // One day in milliseconds, used to age the files below.
        long day = 24L * 3600 * 1000;
        for (int i = 1; i <= 10; i++) {
            File old = new File(appFolder(), String.format("database-2020-01-%02d.sqlite", i));
            write(old, "x");
            // (20 - i) days old: file 01 is 19 days old and file 10 is 10 days old, so higher
            // numbers are newer; files 01 to 04 are the oldest four.
            old.setLastModified(System.currentTimeMillis() - (20 - i) * day);
        }
        // temp is older than every backup, yet it must survive with only its contents removed, so
        // it is not pruned as a backup.
        temp.setLastModified(System.currentTimeMillis() - 30 * day);

        // Only building the main screen is needed to set off the automatic backup.
        Robolectric.buildActivity(ActivityMain.class).setup();

        assertEquals(1, count(new File(appFolder(), automaticName())));
        assertEquals(today, prefs.getString("daily_automatic_backup", ""));
        assertEquals(today, prefs.getString("date_last_backup", ""));
        assertEquals("Device", prefs.getString("upload_last_backup", ""));
        // Today's backup, the emptied temp folder and the 6 newest old backups.
        assertEquals(8, appFolder().list().length);
        assertEquals(0, temp.list().length);
        assertFalse(new File(appFolder(), "database-2020-01-04.sqlite").exists());
        assertTrue(new File(appFolder(), "database-2020-01-05.sqlite").exists());
    }

    @Test
    public void automaticBackupSettingsAreChosenOnTheScreen() {
        // A movement exists, so a missing file below can only come from the chosen period.
        addMovement("3");
        appFolder().mkdirs();
        ActivityDatabase activity = startScreen();
        assertEquals("Every day", text(activity, R.id.textBackupPeriod));
        assertEquals("On this device", text(activity, R.id.textBackupSendTo));
        assertEquals("Upload only on Wi-Fi", text(activity, R.id.textBackupConnection));

        // List position 0 of the period choices is "Never", stored as backup_period 0.
        chooseSetting(activity, R.id.textBackupPeriod, 0);
        assertEquals("Never", text(activity, R.id.textBackupPeriod));
        assertEquals(0, prefs.getInt("backup_period", 1));

        Robolectric.buildActivity(ActivityMain.class).setup();
        assertFalse(new File(appFolder(), automaticName()).exists());
    }

    @Test
    public void updateTablesCompletesRestoredFileAndOpensMain() throws Exception {
        // Builds a database in an older layout, with only account and amount columns, and copies
        // it over the live file named "database".
        File old = new File(app.getCacheDir(), "old.sqlite");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(old, null);
        db.execSQL("CREATE TABLE table_movements (_id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT, amount REAL)");
        db.execSQL("INSERT INTO table_movements (account, amount) VALUES ('Old', 4)");
        db.close();
        File live = app.getDatabasePath("database");
        live.getParentFile().mkdirs();
        Files.copy(old.toPath(), live.toPath());

        Intent intent = new Intent(app, ActivityUpdateTables.class).putExtra("start_activity_main", true);
        // Only create() runs, and the test expects the upgrade, the launch of ActivityMain and
        // finish() to have happened by then.
        ActivityUpdateTables activity = Robolectric.buildActivity(ActivityUpdateTables.class, intent).create().get();

        SQLiteDatabase restored = SQLiteDatabase.openDatabase(live.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Selecting date_idx fails unless the column was added; the "Old" row shows the data was
        // kept.
        Cursor cursor = restored.rawQuery("SELECT account, date_idx FROM table_movements", null);
        assertTrue(cursor.moveToFirst());
        assertEquals("Old", cursor.getString(0));
        cursor.close();
        // The update also creates table_cardviews with nine rows.
        assertEquals(9, DatabaseUtils.queryNumEntries(restored, "table_cardviews"));
        restored.close();
        assertEquals(ActivityMain.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    // Rules

    @Test
    public void automaticBackupFollowsPeriodAndContent() throws Exception {
        // FileManager is used directly with a null second argument; going by the comments below,
        // backup_period 0 means never, 2 weekly and 3 monthly, and the default used elsewhere is
        // daily.
        appFolder().mkdirs();
        FileManager manager = new FileManager(app, null);
        File backup = new File(appFolder(), automaticName());

        manager.createAutomaticBackup(); // no movements: nothing to save
        assertFalse(backup.exists());

        addMovement("1");
        prefs.edit().putInt("backup_period", 0).apply();
        manager.createAutomaticBackup(); // never
        assertFalse(backup.exists());

        prefs.edit().putInt("backup_period", 2).putInt("weekly_automatic_backup", func.getWeekNumber(today)).apply();
        manager.createAutomaticBackup(); // this week's backup is done
        assertFalse(backup.exists());

        // Stores the month after the current one (12 % 12 + 1 = 1 in December, 6 in May), so the
        // stored month always differs from today's and a backup is due; afterwards the current
        // month is stored.
        prefs.edit().putInt("backup_period", 3).putInt("monthly_automatic_backup", func.getMonthNumber(today) % 12 + 1).apply();
        manager.createAutomaticBackup(); // another month's
        assertTrue(backup.exists());
        assertEquals(func.getMonthNumber(today), prefs.getInt("monthly_automatic_backup", 0));

        // Drive and Dropbox are PRO: unpaid, nothing is made nor sent.
        backup.delete();
        // daily_automatic_backup is cleared so a daily backup is due; with backup_send_to 2 and
        // backup_connection 1 nothing is written and the day is not marked as done.
        prefs.edit().putInt("backup_period", 1).putString("daily_automatic_backup", "").putInt("backup_send_to", 2)
                .putInt("backup_connection", 1).apply();
        manager.createAutomaticBackup();
        assertFalse(backup.exists());
        assertEquals("", prefs.getString("daily_automatic_backup", "x"));
    }

    @Test
    public void backupListShowsKnownFilesNewestFirst() throws Exception {
        appFolder().mkdirs();
        // Modification times rise one minute per index, so backup-2.db is newest and database.db
        // oldest; notes.txt and other.string must be left out of the list.
        String[] names = {"database.db", "notes.txt", "database-2024-01-02.sqlite", "other.string",
                "database.string", "backup-2.db"};
        for (int i = 0; i < names.length; i++) {
            File f = new File(appFolder(), names[i]);
            write(f, "x");
            f.setLastModified(1_600_000_000_000L + i * 60_000L);
        }
        ActivityDatabase activity = startScreen();
        // No backup date is stored yet, so the label shows the no-backup text even though files
        // exist.
        assertEquals(app.getString(R.string.database_no_backup), text(activity, R.id.textLastBackup));

        ListView list = activity.findViewById(R.id.listBackups);
        String[] expected = {"backup-2.db=Automatic", "database.string=User string",
                "database-2024-01-02.sqlite=Automatic", "database.db=User db"};
        assertEquals(expected.length, list.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            ModelFileBackup item = (ModelFileBackup) list.getAdapter().getItem(i);
            assertEquals(expected[i], item.getFileName() + "=" + item.getFileFormat());
        }
    }

    @Test
    public void failedRestoresLeaveDatabaseAsItWas() throws Exception {
        addMovement("1");
        appFolder().mkdirs();
        File sqlite = new File(appFolder(), "database-2024-01-02.sqlite");
        write(sqlite, "x");
        // An old timestamp makes the .string file, written at the current time, sort first at
        // position 0 and this file at position 1.
        sqlite.setLastModified(1_600_000_000_000L);
        // A column row comes before the #table_movements line, which the restore must reject.
        write(new File(appFolder(), "database.string"), "account\tamount\n#table_movements\n");
        ActivityDatabase activity = startScreen();

        // A listed file that is gone by the time it is tapped.
        sqlite.delete();
        // The file is still in the list but gone from disk, so the restore must fail with the
        // attention message.
        tapBackup(activity, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        assertEquals(app.getString(R.string.message_attention_04), shown(R.id.textLine1));

        // A .string file with a row before any #table line: rolled back, nothing emptied.
        tapBackup(activity, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        waitUntil(() -> app.getString(R.string.message_attention_04).equals(shown(R.id.textLine1)));
        assertEquals(1, count(null));
        // Neither failure launches ActivityUpdateTables.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // Helpers, CloudTest uses them too

    private ActivityDatabase startScreen() {
        // With the permission already granted, the screen skips the request and lists backups on
        // start.
        shadowOf(app).grantPermissions(WRITE);
        return Robolectric.buildActivity(ActivityDatabase.class).setup().get();
    }

    /**
     * Clicks the setting view, which opens an AlertDialog list, and clicks the item at position;
     * idling the main looper runs the posted work that updates the view and prefs.
     */
    static void chooseSetting(Activity activity, int id, int position) {
        activity.findViewById(id).performClick();
        ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
        choices.performItemClick(choices.getAdapter().getView(position, null, choices), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The tests rely on this folder being absent at the start of each test and create it only when
     * needed.
     */
    static File appFolder() {
        return new File(Environment.getExternalStorageDirectory(), "DailyExpenses");
    }

    /**
     * Splits getDate's dd/MM/yyyy text, so "05/03/2024" gives "database-2024-03-05.sqlite", the
     * name used for today's automatic backup.
     */
    static String automaticName() {
        String d = new Function(RuntimeEnvironment.getApplication()).getDate();
        return "database-" + d.substring(6) + "-" + d.substring(3, 5) + "-" + d.substring(0, 2) + ".sqlite";
    }

    /**
     * Writes one expense of the given amount in Food on the cash account, dated today at 10:00:00.
     */
    static void addMovement(String amount) {
        Application app = RuntimeEnvironment.getApplication();
        new Database(app).writeMovement(0, app.getString(R.string.cash), "Food", amount, "-", "",
                new Function(app).getDate(), "10:00:00", "", true, false);
    }

    /** Movements in the live database (file null) or in a backup file. */
    static int count(File file) {
        // The live database comes from Database and is left open; only a backup file opened here
        // is closed again.
        SQLiteDatabase db = file == null ? new Database(RuntimeEnvironment.getApplication()).getSQLiteDatabase()
                : SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        int n = (int) DatabaseUtils.queryNumEntries(db, "table_movements");
        if (file != null) db.close();
        return n;
    }

    static void tapBackup(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.listBackups);
        // The item view comes straight from the adapter, which is enough for the list's click
        // listener to get the position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static void assertUpdateTablesStarted(Activity activity) {
        // getNextStartedActivity takes the intent off the shadow's queue, so a later call sees the
        // next started activity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityUpdateTables.class.getName(), next.getComponent().getClassName());
        // Default true means the extra must be set to false explicitly, so a restore does not go
        // on to ActivityMain.
        assertFalse(next.getBooleanExtra("start_activity_main", true));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A text of the latest dialog. */
    static String shown(int id) {
        return text(ShadowDialog.getLatestDialog(), id);
    }

    /** A text of the dialog, "" when the dialog or the view is missing. */
    static String text(Dialog dialog, int id) {
        TextView view = dialog == null ? null : (TextView) dialog.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    static void write(File file, String content) throws Exception {
        // Parent folders are made first so tests can write into the app or temp folder before the
        // screen creates it.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the main looper until the condition holds (AsyncTasks work on a real background thread). */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Deadline of 20 seconds; each pass idles the main looper so results posted by background
        // tasks are delivered, checks the condition, then sleeps 20 ms; fail throws and ends the
        // loop.
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
        }
    }
}

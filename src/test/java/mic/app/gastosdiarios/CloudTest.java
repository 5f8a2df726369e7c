/*
 * Robolectric tests drive the database screen, the main screen, the Dropbox login, the mail screen
 * and the Drive screen against a file-backed server folder, then check the preferences and the
 * files left under that folder. Robolectric does not launch the activities these screens start, so
 * each test takes the started Intent with next() and builds the following activity by hand. setUp
 * grants permissions, registers one Google account and installs the server before each test.
 * tearDown clears the pro flag and the two static hooks, AuthActivity.result and
 * GoogleAuthUtil.NOT_ALLOWED, which would otherwise carry over into the next test.
 */
package mic.app.gastosdiarios;

import static mic.app.gastosdiarios.DatabaseScreenTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.dropbox.core.android.AuthActivity;
import com.google.android.gms.auth.GoogleAuthUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import mic.app.gastosdiarios.activities.ActivityDatabase;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.drive.GoogleDriveApi;
import mic.app.gastosdiarios.dropbox.ActivityLogin;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.gmail.GmailApi;
import mic.app.gastosdiarios.models.ModelFileBackup;
import mic.app.gastosdiarios.utils.Function;

/** Issue 8: Dropbox, Gmail and Google Drive from the database screen, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {

    /**
     * Serves as the registered Google account, as the stored mail and Drive account, and as the
     * expected mail recipient.
     */
    private static final String USER = "user@gmail.com";

    private Application app;
    private SharedPreferences prefs;
    /**
     * Date as Function formats it, compared with the daily_automatic_backup preference after an
     * automatic backup.
     */
    private String today;
    /**
     * Root of the server folder; tests read its dropbox, drive and gmail subfolders.
     */
    private File server;
    /**
     * Folder where Dropbox uploads land and where Dropbox listings and downloads are read from.
     */
    private File dropbox;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Function func = new Function(app);
        prefs = func.getSharedPreferences();
        today = func.getDate();
        server = TestSupport.installServer("cloud");
        dropbox = new File(server, "dropbox/DailyExpenses");
        // WRITE_EXTERNAL_STORAGE lets backups be written; GET_ACCOUNTS lets the mail screen reach
        // the account, and googleChecksKeepTheirMessages denies it and then grants it again.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS);
        // A "com.google" account so the account picker and the Google token calls find USER.
        shadowOf(AccountManager.get(app)).addAccount(new Account(USER, "com.google"));
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.setPro(false);
        // Null means Dropbox gave no answer, which dropboxTokenChecksKeepTheirMessages relies on
        // to get the no-token message.
        AuthActivity.result = null;
        GoogleAuthUtil.NOT_ALLOWED.clear();
    }

    @Test
    public void dropboxIsLinkedThroughLogin() throws Exception {
        ActivityDatabase screen = startScreen();
        screen.findViewById(R.id.buttonListDropbox).performClick();

        // The login screen is built from the Intent the list click started; no token is stored
        // until Dropbox answers.
        ActivityController<ActivityLogin> login = Robolectric.buildActivity(ActivityLogin.class, next(screen)).setup();
        assertNull(prefs.getString("ACCESS_KEY", null));
        answerDropboxAuth("token-1");
        // The answer is set before pause and resume, so the login reads it on resume and stores it
        // under ACCESS_KEY.
        login.pause().resume();

        assertEquals("token-1", prefs.getString("ACCESS_KEY", null));
        // The dropbox preference goes to 1 once linked; dropboxTokenChecksKeepTheirMessages
        // expects it back at 0 after a malformed token.
        assertEquals(1, prefs.getInt("dropbox", 0));
        assertEquals(app.getString(R.string.message_drive_01), shown(R.id.textLine1));
    }

    @Test
    public void dropboxUploadSendsTheBackup() throws Exception {
        addMovement("5");
        link();
        startScreen().findViewById(R.id.buttonUploadDropbox).performClick();

        // The latest dialog is the upload progress, polled until it reports message_dropbox_05.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitUntil(() -> app.getString(R.string.message_dropbox_05).equals(text(progress, R.id.textMessage)));
        // One row is expected in the uploaded copy, the single movement added at the start.
        assertEquals(1, count(new File(dropbox, "database.sqlite")));
    }

    @Test
    public void automaticBackupIsUploadedToDropbox() throws Exception {
        addMovement("5");
        appFolder().mkdirs();
        link();
        ActivityDatabase screen = startScreen();
        chooseSetting(screen, R.id.textBackupPeriod, 2);
        chooseSetting(screen, R.id.textBackupSendTo, 2);
        chooseSetting(screen, R.id.textBackupConnection, 1);
        // Confirms that choice 2 of the send-to setting is Dropbox, as backup_send_to 2 is in
        // failedAutomaticDropboxBackupStaysShownUntilClosed.
        assertEquals("On Dropbox (PRO)", text(screen, R.id.textBackupSendTo));

        // Unpaid: nothing is made nor sent.
        Robolectric.buildActivity(ActivityMain.class).setup();
        // Without pro, neither the local automatic file nor its Dropbox copy may exist.
        assertFalse(new File(appFolder(), automaticName()).exists());
        assertFalse(new File(dropbox, automaticName()).exists());

        TestSupport.setPro(true);
        Robolectric.buildActivity(ActivityMain.class).setup();

        // The upload runs in the background, so the test waits for the last-backup preference to
        // name Dropbox.
        waitUntil(() -> "Dropbox".equals(prefs.getString("upload_last_backup", "")));
        assertEquals(1, count(new File(dropbox, automaticName())));
        assertEquals(today, prefs.getString("daily_automatic_backup", ""));
    }

    @Test
    public void dropboxListKeepsEightNewestAutomaticBackups() throws Exception {
        link();
        dropbox.mkdirs();
        // Ten dated backups plus database.sqlite and notes.txt put twelve files on the server.
        for (int day = 1; day <= 10; day++) write(new File(dropbox, String.format("database-2024-01-%02d.sqlite", day)), "x");
        write(new File(dropbox, "database.sqlite"), "x");
        write(new File(dropbox, "notes.txt"), "x");
        ActivityDatabase screen = startScreen();

        ListView list = showDropboxList(screen);

        // Nine rows: the eight newest dated backups, days 10 down to 03, then database.sqlite;
        // notes.txt is not listed.
        assertEquals(9, list.getAdapter().getCount());
        assertEquals("database-2024-01-10.sqlite", name(list, 0));
        assertEquals("database-2024-01-03.sqlite", name(list, 7));
        assertEquals("database.sqlite", name(list, 8));
        // Days 01 and 02 fall outside the eight newest and are deleted from the server.
        assertFalse(new File(dropbox, "database-2024-01-02.sqlite").exists());
        assertFalse(new File(dropbox, "database-2024-01-01.sqlite").exists());
        // Twelve files minus the two deleted leaves ten, notes.txt among them.
        assertEquals(10, dropbox.list().length);
    }

    @Test
    public void tappedDropboxBackupIsDownloadedAndRestored() throws Exception {
        link();
        // The two-movement database is stored as a dated backup and the live table is emptied, so
        // a count of 2 afterwards proves the restore.
        ActivityDatabase screen = backupOnServerThenEmpty(new File(dropbox, "database-2024-01-05.sqlite"));
        showDropboxList(screen);

        tapBackup(screen, 0);
        confirmWhenAsked();

        // Null counts the live database.
        assertEquals(2, count(null));
        assertUpdateTablesStarted(screen);
    }

    @Test
    public void downloadedBackupIsRestoredWhileSharedStorageIsNotWritable() throws Exception {
        link();
        File backup = new File(dropbox, "database-2024-01-05.sqlite");
        ActivityDatabase screen = backupOnServerThenEmpty(backup);
        showDropboxList(screen);
        tapBackup(screen, 0);
        // Shared storage is swapped out only after the question appears, so the download itself
        // still had storage.
        confirmWithoutSharedStorage();
        assertEquals(2, count(null));
        assertUpdateTablesStarted(screen);

        // Emptied again so the Drive restore below has to bring the two rows back on its own.
        new Database(app).delete("table_movements", null);
        prefs.edit().putString("drive_user_account", USER).apply();
        // Drive metadata and content share the id f1: the .json names the file and the .data holds
        // the same two-movement backup.
        write(new File(server, "drive/f1.json"), "{\"id\":\"f1\",\"name\":\"database.sqlite\"}");
        Files.copy(backup.toPath(), new File(server, "drive/f1.data").toPath());
        // drive_action 1 is the restore action, as driveBackupIsDownloadedAndRestored sees from
        // the restore button.
        Intent restore = new Intent(app, GoogleDriveApi.class).putExtra("file_drive", "database.sqlite").putExtra("drive_action", 1);
        GoogleDriveApi drive = Robolectric.buildActivity(GoogleDriveApi.class, restore).setup().get();
        waitUntil(() -> app.getString(R.string.drive_downloaded).equals(text(drive, R.id.textMessage)));
        confirmWithoutSharedStorage();
        assertEquals(2, count(null));
        assertUpdateTablesStarted(drive);
    }

    @Test
    public void backupIsMailedToOwnGmail() throws Exception {
        addMovement("5");
        ActivityDatabase screen = startScreen();
        screen.findViewById(R.id.buttonMail).performClick();

        GmailApi gmail = Robolectric.buildActivity(GmailApi.class, next(screen)).setup().get();
        ShadowActivity.IntentForResult picker = shadowOf(gmail).getNextStartedActivityForResult();
        // Answers the account picker as if USER had been chosen.
        shadowOf(gmail).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, USER));

        // Only the prefix is compared, so text after message_gmail_02 may vary.
        waitUntil(() -> text(gmail, R.id.textMessage).startsWith(app.getString(R.string.message_gmail_02)));
        assertEquals(USER, prefs.getString("mail_user_account", null));
        File[] mails = new File(server, "gmail").listFiles();
        // Each sent mail is one file under server/gmail; exactly one must exist.
        assertEquals(1, mails.length);
        String mail = new String(Files.readAllBytes(mails[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(mail.contains("To: " + USER));
        assertTrue(mail.contains("Subject: Daily Expenses - database backup"));
        assertTrue(mail.contains("filename=database.sqlite"));
    }

    @Test
    public void firstMailAsksGoogleForConsentThenSends() throws Exception {
        // With USER blocked, the token request asks for consent instead of returning a token.
        GoogleAuthUtil.NOT_ALLOWED.add(USER);
        // A stored account skips the picker, so the first started activity is the consent screen.
        prefs.edit().putString("mail_user_account", USER).apply();

        // Refused: nothing is sent.
        GmailApi refused = Robolectric.buildActivity(GmailApi.class).setup().get();
        shadowOf(refused).receiveResult(consentAsked(refused), Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.message_gmail_06), text(refused, R.id.textMessage));
        // A refused consent must leave the gmail folder uncreated.
        assertFalse(new File(server, "gmail").exists());

        // Allowed: the mail goes out.
        GmailApi gmail = Robolectric.buildActivity(GmailApi.class).setup().get();
        Intent consent = consentAsked(gmail);
        // The block is lifted only after the consent request was taken and before the OK answer,
        // so the retried token call succeeds.
        GoogleAuthUtil.NOT_ALLOWED.clear();
        shadowOf(gmail).receiveResult(consent, Activity.RESULT_OK, null);
        waitUntil(() -> text(gmail, R.id.textMessage).startsWith(app.getString(R.string.message_gmail_02)));
        assertEquals(1, new File(server, "gmail").listFiles().length);
    }

    @Test
    public void automaticBackupIsUploadedToDrive() throws Exception {
        TestSupport.setPro(true);
        addMovement("5");
        appFolder().mkdirs();
        // backup_send_to 1 selects Drive and backup_connection 1 is the connection choice also set
        // in the Dropbox automatic tests.
        prefs.edit().putString("drive_user_account", USER).putInt("backup_send_to", 1).putInt("backup_connection", 1).apply();
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();

        Intent intent = next(main);
        // Action 3 is the upload that the main screen hands to the Drive screen.
        assertEquals(3, intent.getIntExtra("drive_action", 0));
        GoogleDriveApi drive = Robolectric.buildActivity(GoogleDriveApi.class, intent).setup().get();

        waitUntil(() -> app.getString(R.string.drive_uploaded).equals(text(drive, R.id.textMessage)));
        assertEquals("Google Drive", prefs.getString("upload_last_backup", ""));
        // Each Drive upload leaves one .json metadata file; its text must carry the automatic
        // backup name.
        File[] json = new File(server, "drive").listFiles((dir, n) -> n.endsWith(".json"));
        assertEquals(1, json.length);
        assertTrue(new String(Files.readAllBytes(json[0].toPath()), StandardCharsets.UTF_8).contains(automaticName()));
    }

    @Test
    public void driveBackupIsDownloadedAndRestored() throws Exception {
        prefs.edit().putString("drive_user_account", USER).apply();
        File data = new File(server, "drive/f1.data");
        data.getParentFile().mkdirs();
        // Metadata written first so backupOnServerThenEmpty copies the live database to f1.data
        // next to it.
        write(new File(server, "drive/f1.json"), "{\"id\":\"f1\",\"name\":\"database.sqlite\",\"modifiedTime\":\"2024-01-05T10:00:00.000Z\"}");
        ActivityDatabase screen = backupOnServerThenEmpty(data);

        screen.findViewById(R.id.buttonRestoreDrive).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("database.sqlite");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the posted work so the Drive Intent has been started before
        // next() reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = next(screen);
        assertEquals(1, intent.getIntExtra("drive_action", 0));
        GoogleDriveApi drive = Robolectric.buildActivity(GoogleDriveApi.class, intent).setup().get();

        confirmWhenAsked();
        assertEquals(2, count(null));
        assertUpdateTablesStarted(drive);
    }

    // Rules

    @Test
    public void dropboxTokenChecksKeepTheirMessages() throws Exception {
        addMovement("5");
        ActivityDatabase screen = startScreen();

        // No token given back by Dropbox: the second resume without one says so.
        screen.findViewById(R.id.buttonUploadDropbox).performClick();
        ActivityController<ActivityLogin> login = Robolectric.buildActivity(ActivityLogin.class, next(screen)).setup();
        // AuthActivity.result is null here, so resume finds no token and shows message_dropbox_03.
        login.pause().resume();
        assertEquals(app.getString(R.string.message_dropbox_03), shown(R.id.textLine1));
        // The login is destroyed so it does not act on the later Dropbox attempts.
        login.destroy();

        // A token taken back by the user is refused with Dropbox's error.
        prefs.edit().putString("ACCESS_KEY", "revoked").apply();
        // A revoked token makes the upload end with message_dropbox_04 followed by the error line.
        uploadFails(screen);

        // A malformed token is refused and forgotten, so the next action links again.
        prefs.edit().putString("ACCESS_KEY", "bad token").putInt("dropbox", 1).apply();
        uploadFails(screen);
        // After a malformed token both the key and the linked flag are cleared and nothing reaches
        // the server.
        assertNull(prefs.getString("ACCESS_KEY", null));
        assertEquals(0, prefs.getInt("dropbox", 1));
        assertFalse(new File(dropbox, "database.sqlite").exists());
    }

    @Test
    public void failedAutomaticDropboxBackupStaysShownUntilClosed() throws Exception {
        TestSupport.setPro(true);
        addMovement("5");
        appFolder().mkdirs();
        // Pro with send-to 2 (Dropbox) and a revoked token makes the automatic upload started by
        // the main screen fail.
        prefs.edit().putString("ACCESS_KEY", "revoked").putInt("backup_send_to", 2).putInt("backup_connection", 1).apply();
        Robolectric.buildActivity(ActivityMain.class).setup();

        Dialog progress = ShadowDialog.getLatestDialog();
        waitUntil(() -> text(progress, R.id.textMessage).startsWith(app.getString(R.string.message_dropbox_04) + "\n"));
        // The failure does not close the progress dialog; only buttonClose does.
        assertTrue(progress.isShowing());
        progress.findViewById(R.id.buttonClose).performClick();
        assertFalse(progress.isShowing());
    }

    @Test
    public void firstDropboxRestoreDownloadsIntoTempAndStringBackupIsRead() throws Exception {
        link();
        dropbox.mkdirs();
        // The Dropbox copy is a text-format backup holding one movement, Cash 42.
        write(new File(dropbox, "database.string"), "#table_movements\naccount\tamount\nCash\t42\n");
        ActivityDatabase screen = startScreen();
        File manual = new File(appFolder(), "database.sqlite");
        // Local files with other content, a marker text and two rows, show that the restore
        // neither reads nor overwrites them.
        write(manual, "manual backup");
        write(new File(appFolder(), "database.string"), "#table_movements\naccount\tamount\nA\t1\nB\t2\n");
        showDropboxList(screen);

        // The token was dropped meanwhile: the restore goes through the login first.
        prefs.edit().remove("ACCESS_KEY").apply();
        tapBackup(screen, 0);
        // The answer is set before the login is built, so its first resume already finds the
        // token.
        answerDropboxAuth("token-2");
        Robolectric.buildActivity(ActivityLogin.class, next(screen)).setup();
        confirmWhenAsked();

        // One row, not the two of the local file, shows the Dropbox copy was used.
        waitUntil(() -> count(null) == 1);
        assertEquals("manual backup", new String(Files.readAllBytes(manual.toPath()), StandardCharsets.UTF_8));
        // The download lands in temp/database.sqlite under the app folder and keeps the downloaded
        // text.
        assertTrue(new String(Files.readAllBytes(new File(appFolder(), "temp/database.sqlite").toPath()),
                StandardCharsets.UTF_8).contains("Cash\t42"));
        assertEquals(42, DatabaseUtils.longForQuery(new Database(app).getSQLiteDatabase(), "SELECT amount FROM table_movements", null));
    }

    @Test
    public void googleChecksKeepTheirMessages() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Intent mail = new Intent(app, GmailApi.class);

        // Picker cancelled: no account.
        GmailApi gmail = Robolectric.buildActivity(GmailApi.class, mail).setup().get();
        shadowOf(gmail).receiveResult(shadowOf(gmail).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.message_gmail_09), text(gmail, R.id.textMessage));

        // Access to the accounts refused.
        shadowOf(app).denyPermissions(Manifest.permission.GET_ACCOUNTS);
        gmail = Robolectric.buildActivity(GmailApi.class, mail).setup().get();
        // 1002 is the request code the mail screen answers to; the denial is reported directly
        // since Robolectric shows no permission dialog.
        gmail.onRequestPermissionsResult(1002, new String[]{Manifest.permission.GET_ACCOUNTS}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.message_gmail_06), shown(R.id.textLine1));

        // A name Drive does not hold.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        prefs.edit().putString("drive_user_account", USER).apply();
        // drive_action 1 with a name absent from server/drive, which is empty in this test.
        Intent restore = new Intent(app, GoogleDriveApi.class).putExtra("file_drive", "none.sqlite").putExtra("drive_action", 1);
        GoogleDriveApi missing = Robolectric.buildActivity(GoogleDriveApi.class, restore).setup().get();
        waitUntil(() -> app.getString(R.string.drive_file_not_found).equals(text(missing, R.id.textMessage)));

        // Offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        gmail = Robolectric.buildActivity(GmailApi.class, mail).setup().get();
        assertEquals(app.getString(R.string.message_gmail_03), text(gmail, R.id.textMessage));
        GoogleDriveApi drive = Robolectric.buildActivity(GoogleDriveApi.class, restore).setup().get();
        assertEquals(app.getString(R.string.message_gmail_03), text(drive, R.id.textMessage));
        // No attempt in this test may create the gmail folder.
        assertFalse(new File(server, "gmail").exists());
    }

    /** The token as ActivityLogin stores it after Dropbox answered. */
    private void link() {
        prefs.edit().putString("ACCESS_KEY", "token-1").apply();
    }

    private ActivityDatabase startScreen() {
        // setup() runs create, start and resume, so the screen is ready for clicks.
        return Robolectric.buildActivity(ActivityDatabase.class).setup().get();
    }

    /** What Dropbox's AuthActivity (the host's part) hands back after the user allowed access. */
    private static void answerDropboxAuth(String token) {
        // The token goes in ACCESS_SECRET, not ACCESS_TOKEN: with "token-1" here,
        // dropboxIsLinkedThroughLogin reads "token-1" back from ACCESS_KEY.
        AuthActivity.result = new Intent().putExtra("ACCESS_TOKEN", "oauth2:").putExtra("ACCESS_SECRET", token)
                .putExtra("UID", "1");
    }

    /** Copies a live database holding two movements to the server, then empties the live one. */
    private ActivityDatabase backupOnServerThenEmpty(File target) throws Exception {
        addMovement("5");
        addMovement("5");
        target.getParentFile().mkdirs();
        // The file must be copied before the rows are deleted, or the backup would be empty.
        Files.copy(app.getDatabasePath("database").toPath(), target.toPath());
        new Database(app).delete("table_movements", null);
        return startScreen();
    }

    private void uploadFails(Activity screen) throws Exception {
        screen.findViewById(R.id.buttonUploadDropbox).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Only the failure prefix and its newline are checked; the error text after it is not.
        waitUntil(() -> text(progress, R.id.textMessage).startsWith(app.getString(R.string.message_dropbox_04) + "\n"));
    }

    /** The consent screen Google asks the mail screen to show. */
    private static Intent consentAsked(GmailApi gmail) throws Exception {
        // The token request runs in the background, so the test polls until a started activity is
        // queued.
        waitUntil(() -> shadowOf(gmail).peekNextStartedActivityForResult() != null);
        return shadowOf(gmail).getNextStartedActivityForResult().intent;
    }

    private ListView showDropboxList(ActivityDatabase screen) throws Exception {
        screen.findViewById(R.id.buttonListDropbox).performClick();
        // The list title changes only once the Dropbox listing is loaded, so the ListView is read
        // after that.
        waitUntil(() -> app.getString(R.string.database_list_dropbox).equals(text(screen, R.id.textListTitle)));
        return screen.findViewById(R.id.listBackups);
    }

    /** Waits for the restore question of a download, then answers yes. */
    private void confirmWhenAsked() throws Exception {
        String question = app.getString(R.string.message_question_04);
        waitUntil(() -> question.equals(shown(R.id.textBody)));
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
    }

    /** As confirmWhenAsked, with the shared storage gone meanwhile (not writable) until the answer is given. */
    private void confirmWithoutSharedStorage() throws Exception {
        File mounted = Environment.getExternalStorageDirectory();
        waitUntil(() -> app.getString(R.string.message_question_04).equals(shown(R.id.textBody)));
        // External storage points into the server folder at "unmounted" while the answer is given.
        ShadowEnvironment.setExternalStorageDirectory(new File(server, "unmounted").toPath());
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        // The original directory is put back so later steps see working storage again.
        ShadowEnvironment.setExternalStorageDirectory(mounted.toPath());
    }

    private static Intent next(Activity activity) {
        // getNextStartedActivity removes the Intent it returns from the queue, so each call yields
        // the next started activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String name(ListView list, int i) {
        // Items of the backup adapter are ModelFileBackup; the file name is what the list tests
        // compare.
        return ((ModelFileBackup) list.getAdapter().getItem(i)).getFileName();
    }
}

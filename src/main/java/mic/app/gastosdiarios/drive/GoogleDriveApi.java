/*
 * Uploads one backup file to the user's Google Drive, or downloads the newest Drive file of a
 * given name and restores it over the database, behind a small progress dialog. onCreate reads the
 * extras and checks the name, the network and Play services, then goes through verifyPermission
 * and verifyAccount, which opens the account picker when no account is stored. Once an account is
 * set on the shared credential, DriveTask does the network work off the main thread. If Google
 * first asks for consent, the task hands back the consent intent and onActivityResult runs a new
 * task. An upload ends in saveBackupInfo; a download goes through confirmRestore and then restore.
 */
package mic.app.gastosdiarios.drive;

import android.Manifest;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.FileList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityUpdateTables;
import mic.app.gastosdiarios.files.FileManager;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.RestoreBackupString;

/**
 * Google Drive backups through the Drive v3 API, as GmailApi does for mail: the extra
 * "drive_action" 3 uploads the file "file_path" under the name "file_drive"; 1 finds the file named
 * "file_drive" on Drive, downloads it into the app's temp folder and restores it over the database.
 */
public class GoogleDriveApi extends Activity {

    /**
     * Request codes that onActivityResult and onRequestPermissionsResult use to tell apart the
     * answers they receive.
     */
    private static final int REQUEST_ACCOUNT_PICKER = 1001;
    private static final int REQUEST_ACCOUNT_PERMISSION = 1002;
    private static final int REQUEST_AUTHORIZATION = 1003;
    /**
     * The drive.file scope gives the app only the files it created or opened, so findFiles sees
     * backups this app uploaded but not files added to Drive some other way.
     */
    private static final String[] SCOPES = {
            DriveScopes.DRIVE_FILE
    };
    private static final String TAG = "GOOGLE_DRIVE";
    /**
     * Preference key for the chosen account name, so later launches skip the account picker.
     */
    private static final String ACCOUNT_KEY = "drive_user_account";

    /** Values of the extra "drive_action" (the numbers FileManager sends). */
    private static final int DOWNLOAD_FILE = 1;
    private static final int UPLOAD_BACKUP = 3;

    /**
     * Shared with DriveTask, which builds the Drive service from it; an account name must be set
     * on it before any task is executed.
     */
    private GoogleAccountCredential credential;
    private SharedPreferences preferences;
    private CustomDialog dialog;
    private Function func;

    private String fileName, filePath, userAccount;
    private int action;
    private TextView textMessage, textFileName;
    private Button buttonClose;
    private ProgressBar progressAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the window feature cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_connection);

        dialog = new CustomDialog(this, this);
        func = new Function(this);
        preferences = func.getSharedPreferences();

        fileName = getIntent().getStringExtra("file_drive");
        filePath = getIntent().getStringExtra("file_path");
        // A missing extra means download, and so does any value other than UPLOAD_BACKUP, because
        // both DriveTask and onPostExecute only test for 3.
        action = getIntent().getIntExtra("drive_action", DOWNLOAD_FILE);
        userAccount = preferences.getString(ACCOUNT_KEY, null);
        // The back-off makes the credential retry token requests with growing waits instead of
        // failing on the first error.
        credential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(SCOPES))
                .setBackOff(new ExponentialBackOff());

        TextView textTitle = findViewById(R.id.textTitle);
        progressAction = findViewById(R.id.progressAction);
        textMessage = findViewById(R.id.textMessage);
        textFileName = findViewById(R.id.textFileName);
        buttonClose = findViewById(R.id.buttonClose);
        View textChangeAccount = findViewById(R.id.textChangeAccount);

        textTitle.setText(R.string.drive_title);
        textMessage.setText(action == UPLOAD_BACKUP ? R.string.drive_uploading : R.string.drive_downloading);
        textFileName.setText(fileName);
        textFileName.setVisibility(View.VISIBLE);
        textChangeAccount.setVisibility(View.GONE);
        // Hidden while the work runs; finishWithMessage shows it once there is a result or an
        // error.
        buttonClose.setVisibility(View.GONE);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The checks run in order and stop at the first failure, which shows its message and
        // leaves the activity open until the user taps Close.
        if (fileName == null || fileName.isEmpty()) {
            finishWithMessage(func.getstr(R.string.drive_file_not_found));
        } else if (!isDeviceOnline()) {
            finishWithMessage(func.getstr(R.string.message_gmail_03));
        } else if (!isGooglePlayServicesAvailable()) {
            finishWithMessage(func.getstr(R.string.message_gmail_05));
        } else {
            verifyPermission();
        }
    }

    /**
     * The account picker needs GET_ACCOUNTS, a runtime permission from Android 6.0 on.
     */
    private void verifyPermission() {
        // Below Android 6.0 the permission is granted at install, so the flow goes straight to
        // verifyAccount.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS}, REQUEST_ACCOUNT_PERMISSION);
        } else {
            verifyAccount();
        }
    }

    private void verifyAccount() {
        // A stored account skips the picker; it is set on the credential before the task starts so
        // that the Drive calls use it.
        if (userAccount != null) {
            credential.setSelectedAccountName(userAccount);
            new DriveTask().execute();
        } else {
            requestAccountPicker();
        }
    }

    private void requestAccountPicker() {
        try {
            // The picker answers in onActivityResult under REQUEST_ACCOUNT_PICKER. Without an
            // activity to handle the intent, the user sees the error message instead.
            startActivityForResult(credential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
        } catch (ActivityNotFoundException e) {
            Log.i(TAG, "Error: " + e.getMessage());
            finishWithMessage(func.getstr(R.string.message_gmail_09));
        }
    }

    private boolean isGooglePlayServicesAvailable() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (connectionStatusCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
                // For a fixable problem Google's own dialog is shown, yet false is still returned,
                // so onCreate also shows its error message.
                apiAvailability.getErrorDialog(this, connectionStatusCode, 9000).show();
            }
            return false;
        }
        return true;
    }

    private boolean isDeviceOnline() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no active network, which counts as
        // offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ACCOUNT_PICKER:
                // Cancelling the picker, or a result with no account name, ends with a message and
                // no Drive call.
                if (resultCode == RESULT_OK && data != null
                        && data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) != null) {
                    userAccount = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    // Saved before the task runs, so the next launch reuses this account even if
                    // the task fails.
                    preferences.edit().putString(ACCOUNT_KEY, userAccount).apply();
                    credential.setSelectedAccountName(userAccount);
                    new DriveTask().execute();
                } else {
                    finishWithMessage(func.getstr(R.string.message_gmail_09));
                }
                break;
            case REQUEST_AUTHORIZATION:
                // The user has answered Google's consent screen: try again, or stop.
                if (resultCode == RESULT_OK) {
                    new DriveTask().execute();
                } else {
                    finishWithMessage(func.getstr(R.string.drive_not_authorized));
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_ACCOUNT_PERMISSION) {
            // Only an explicit denial stops the flow; an empty result, as from an interrupted
            // request, falls through to verifyAccount.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                finishWithMessage(func.getstr(R.string.message_gmail_06));
            } else {
                verifyAccount();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Does not close the activity: it swaps the progress bar for the message and the Close button,
     * whose click calls finish.
     */
    private void finishWithMessage(String message) {
        textMessage.setText(message);
        buttonClose.setText(R.string.button_close);
        buttonClose.setVisibility(View.VISIBLE);
        progressAction.setVisibility(View.GONE);
    }

    /**
     * Records a successful upload as the last backup, as UploadBackup does for Dropbox.
     */
    private void saveBackupInfo() {
        // The weekly and monthly values are derived from this same date string, so all three
        // records agree.
        String date = func.getDate();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("date_last_backup", date);
        editor.putString("upload_last_backup", "Google Drive");
        editor.putString("daily_automatic_backup", date);
        editor.putInt("weekly_automatic_backup", func.getWeekNumber(date));
        editor.putInt("monthly_automatic_backup", func.getMonthNumber(date));
        editor.apply();
    }

    /**
     * Asks before the downloaded file replaces the database, as the Dropbox download does.
     */
    private void confirmRestore(final File downloaded) {
        final Dialog confirm = dialog.buildDialog(R.layout.dialog_confirm, true);
        TextView textBody = dialog.setTextDialog(R.id.textBody);
        Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);
        textBody.setText(R.string.message_question_04);
        buttonOk.setText(R.string.button_yes);
        buttonCancel.setText(R.string.button_no);

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm.dismiss();
                restore(downloaded);
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm.dismiss();
                // Declining closes the activity; the downloaded file stays in the temp folder.
                finish();
            }
        });
    }

    /**
     * A ".string" backup is read back by RestoreBackupString; any other file is copied over the
     * database, whose tables ActivityUpdateTables then brings up to date.
     */
    private void restore(File downloaded) {
        // The test is for ".string" anywhere in the name, so "copy.string.bak" also goes to
        // RestoreBackupString.
        if (downloaded.getName().contains(".string")) {
            // The task shows its own progress and result.
            new RestoreBackupString(this, this, false).execute(downloaded.getAbsolutePath());
            finishWithMessage(func.getstr(R.string.drive_downloaded));
            return;
        }
        FileManager fileManager = new FileManager(this, this);
        // Same file name that Database opens, so the copy replaces the app's live database file.
        File database = new File(getDatabasePath("database").toString());
        // copyFile reports failure as false; the user then gets the attention message and the
        // database is left as the copy left it.
        if (fileManager.copyFile(downloaded, database)) {
            finishWithMessage(func.getstr(R.string.message_information_02));
            Intent intent = new Intent(this, ActivityUpdateTables.class);
            intent.putExtra("start_activity_main", false);
            startActivity(intent);
        } else {
            finishWithMessage(func.getstr(R.string.message_attention_04));
        }
    }

    /**
     * Runs the Drive request off the main thread; it holds a reference to the activity while it runs.
     */
    @SuppressLint("StaticFieldLeak")
    private class DriveTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Filled in doInBackground and read in onPostExecute on the main thread; a fresh task
         * object starts with all three null.
         */
        private String message;
        private File downloaded;
        private Intent authorization;

        @Override
        protected Boolean doInBackground(Void... params) {
            // A new transport and Drive client are built for each run, so a retry after consent
            // picks up the credential's new authorization.
            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
            Drive service = new Drive.Builder(transport, jsonFactory, credential)
                    .setApplicationName(func.getstr(R.string.app_name))
                    .build();
            try {
                // upload reports every problem by throwing, so reaching the return below means the
                // upload and the clean-up both finished.
                if (action == UPLOAD_BACKUP) {
                    upload(service);
                } else {
                    // Null means no file of that name was found on Drive; a failed transfer throws
                    // instead.
                    downloaded = download(service);
                    if (downloaded == null) {
                        message = func.getstr(R.string.drive_file_not_found);
                        return false;
                    }
                }
                return true;
            } catch (UserRecoverableAuthIOException e) {
                // First use of an account: Google asks the user to allow the access.
                authorization = e.getIntent();
                message = e.getMessage();
            } catch (IOException e) {
                message = e.getMessage();
                Log.i(TAG, "Error: " + e.getMessage());
            }
            return false;
        }

        /**
         * Uploads the file, then removes older files of the same name so Drive keeps one copy.
         */
        private void upload(Drive service) throws IOException {
            // A null path becomes an empty path, which is never a file, so a missing extra ends
            // with the not-found message.
            File local = new File(filePath == null ? "" : filePath);
            if (!local.isFile()) throw new IOException(func.getstr(R.string.drive_file_not_found));

            com.google.api.services.drive.model.File metadata = new com.google.api.services.drive.model.File();
            metadata.setName(fileName);
            // Asking for the id field makes created.getId() available for the clean-up loop below.
            Drive.Files.Create create = service.files()
                    .create(metadata, new FileContent("application/octet-stream", local))
                    .setFields("id, name");
            // One multipart request instead of a resumable session: backups are small.
            create.getMediaHttpUploader().setDirectUploadEnabled(true);
            com.google.api.services.drive.model.File created = create.execute();

            // The listing runs after the create call, so it includes the new file, which is
            // skipped by id. With older copies A and B and new copy C, both A and B are deleted.
            for (com.google.api.services.drive.model.File old : findFiles(service)) {
                if (!old.getId().equals(created.getId())) {
                    service.files().delete(old.getId()).execute();
                }
            }
        }

        /**
         * Downloads the newest file of that name into the temp folder; null when there is none.
         */
        private File download(Drive service) throws IOException {
            com.google.api.services.drive.model.File newest = null;
            for (com.google.api.services.drive.model.File file : findFiles(service)) {
                // The newest wins by modified time; a file without one counts as 0 and loses to
                // any dated file. On equal times the first one listed stays.
                if (newest == null || getTime(file) > getTime(newest)) newest = file;
            }
            if (newest == null) return null;

            File folderTemp = new File(func.createAppDirectory(), "temp");
            // mkdirs returning false on a folder that still doesn't exist is turned into an
            // IOException, so the user sees the message.
            if (!folderTemp.exists() && !folderTemp.mkdirs()) {
                throw new IOException(func.getstr(R.string.message_attention_05));
            }
            // Saved under the Drive name; FileOutputStream truncates any earlier temp file of that
            // name.
            File output = new File(folderTemp, fileName);
            OutputStream out = new FileOutputStream(output);
            try {
                service.files().get(newest.getId()).executeMediaAndDownloadTo(out);
            } finally {
                out.close();
            }
            return output;
        }

        private List<com.google.api.services.drive.model.File> findFiles(Drive service) throws IOException {
            // Quotes and backslashes in the name are escaped for the query language.
            String name = fileName.replace("\\", "\\\\").replace("'", "\\'");
            // Trashed files are left out, so a backup in the Drive trash is neither restored nor
            // deleted by an upload.
            FileList list = service.files().list()
                    .setQ("name = '" + name + "' and trashed = false")
                    .setSpaces("drive")
                    .setFields("files(id, name, modifiedTime)")
                    .execute();
            // A response without a files list becomes an empty list, so the loops run zero times
            // and download returns null.
            return list.getFiles() != null ? list.getFiles()
                    : new java.util.ArrayList<com.google.api.services.drive.model.File>();
        }

        private long getTime(com.google.api.services.drive.model.File file) {
            // Milliseconds since the epoch from the Drive timestamp; 0 when the listing returned
            // no time.
            return file.getModifiedTime() != null ? file.getModifiedTime().getValue() : 0;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The activity is finishing, or the task was cancelled, so no dialog or activity is
            // started.
            if (isFinishing() || isCancelled()) return;
            // Checked first because success is false whenever consent is needed; the answer comes
            // back as REQUEST_AUTHORIZATION.
            if (authorization != null) {
                startActivityForResult(authorization, REQUEST_AUTHORIZATION);
            } else if (!success) {
                // An IOException can carry no message, so the generic attention text is the
                // fallback.
                finishWithMessage(message != null ? message : func.getstr(R.string.message_attention_04));
            } else if (action == UPLOAD_BACKUP) {
                saveBackupInfo();
                finishWithMessage(func.getstr(R.string.drive_uploaded));
            } else {
                textMessage.setText(R.string.drive_downloaded);
                // The database is not touched until the user confirms in the dialog.
                confirmRestore(downloaded);
            }
        }
    }
}

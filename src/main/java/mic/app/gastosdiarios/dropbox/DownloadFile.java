/*
 * Downloads one named file from the app's Dropbox folder to a local file on a background thread,
 * then offers to restore it. The constructor builds and shows a progress dialog, so it must run on
 * the UI thread. doInBackground does the network work and records any error text in message, and
 * onPostExecute updates the dialog from the result. On confirmation, a file whose name contains
 * "string" goes to RestoreBackupString; any other file is copied over the app database before
 * ActivityUpdateTables starts.
 */
package mic.app.gastosdiarios.dropbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.Metadata;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityUpdateTables;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.RestoreBackupString;

/**
 * Here we show downloading a file in a background thread, trying to show
 * some progress as we go.
 */
/*
* AsyncTask<TypeOfVarArgParams , ProgressValue , ResultValue>
* as used by AsyncTask.execute
*/
@SuppressLint("StaticFieldLeak")
public class DownloadFile extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "DROPBOX";
    private static final String ACCESS_TOKEN = "ACCESS_KEY";

    // Context
    private Context context;
    private Activity activity;

    // Main:
    private DbxClientV2 client;
    /**
     * Local target of the download; the same file is later restored or copied over the database.
     */
    private File fileOutput;
    private String fileName;
    /**
     * Error text set by doInBackground and shown by onPostExecute when the result is false.
     */
    private String message;

    // Layout
    private Dialog dlgProgress;
    private ProgressBar progressAction;
    private TextView textMessage;
    private TextView textFileName;
    private Button buttonClose;

    // Other
    private String dropboxDir;
    private Function func;

    public DownloadFile(Context context, Activity activity, DbxClientV2 dbxClient, File fileOutput, String fileName) {
        this.context = context;
        this.activity = activity;
        client = dbxClient;
        this.fileOutput = fileOutput;
        this.fileName = fileName;

        // Other:
        func = new Function(context);
        dropboxDir = "/" + func.getstr(R.string.app_folder) + "/";

        dlgProgress = new Dialog(context);
        dlgProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlgProgress.setContentView(R.layout.dialog_connection);
        // Cancelable so back can dismiss it; buttonClose stays hidden until the task finishes.
        dlgProgress.setCancelable(true);

        ImageView imageLogo = dlgProgress.findViewById(R.id.imageLogo);
        TextView textTitle = dlgProgress.findViewById(R.id.textTitle);
        imageLogo.setImageResource(R.drawable.dropbox);
        textTitle.setText(R.string.dialog_dropbox);

        progressAction = dlgProgress.findViewById(R.id.progressAction);
        textMessage = dlgProgress.findViewById(R.id.textMessage);
        textFileName = dlgProgress.findViewById(R.id.textFileName);

        textMessage.setText(R.string.message_dropbox_02);
        buttonClose = dlgProgress.findViewById(R.id.buttonClose);
        buttonClose.setVisibility(View.GONE);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls onCancelled directly, which dismisses the dialog and finishes
                // ActivityLogin; it does not call cancel() on the task.
                onCancelled();
            }
        });

        dlgProgress.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        File appDirectory = func.createAppDirectory();

        // No download is tried when the app directory could not be made; the method then returns
        // false.
        if (func.existAppDirectory(appDirectory)) {
            try {
                String path = dropboxDir + fileName;
                // Looks the file up first so the download can use the lower-case path that the
                // server returns.
                Metadata metadata = client.files().getMetadata(path);
                FileOutputStream outputStream;

                if (metadata != null) {
                    outputStream = new FileOutputStream(fileOutput);
                    try {
                        // The stream is closed in finally, so a failed transfer still releases the
                        // file handle; a partly written file is left in place.
                        client.files().download(metadata.getPathLower()).download(outputStream);
                    } finally {
                        outputStream.close();
                    }
                }

                return true;
            } catch (IOException | DbxException e) {
                message = func.getstr(R.string.message_dropbox_04) + "\n" + e.getMessage();

                // These two error texts mean the stored token is unusable. Removing it makes the
                // next DropboxV2 call go through ActivityLogin for a new one.
                if (message.contains("token is malformed")) {
                    clearKeyToken();
                }

                if (message.contains("oauth2-access-token")) {
                    clearKeyToken();
                }


                Log.i(TAG, "Error: " + e.getMessage());
            }
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Skipped when the task was cancelled through cancel().
        if (!isCancelled()) {
            // Get result
            if (result) {
                textMessage.setText(R.string.message_dropbox_06);
                // The confirm dialog opens over the progress dialog, which stays up to show the
                // outcome of the restore.
                dialogConfirm(fileOutput);
            } else {
                textMessage.setText(message);
            }

            // In both cases the spinner is replaced by the Close button.
            buttonClose.setVisibility(View.VISIBLE);
            progressAction.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        dlgProgress.dismiss();
        killActivityLogin();
    }

    private void dialogConfirm(final File inputFile) {
        CustomDialog customDialog = new CustomDialog(context, activity);
        final Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);

        TextView textBody = customDialog.setTextDialog(R.id.textBody);
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        textBody.setText(R.string.message_question_04);
        buttonOk.setText(R.string.button_yes);
        buttonCancel.setText(R.string.button_no);

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Files whose names contain "string" go to RestoreBackupString, which reuses the
                // progress dialog. It receives "temp/" plus the file's name, not the full path.
                if (fileName.contains("string")) {
                    RestoreBackupString restoreString = new RestoreBackupString(context, activity, false);
                    restoreString.setDialogProgress(dlgProgress);
                    restoreString.execute("temp/" + inputFile.getName());
                } else {
                    // Any other file replaces the app database named "database" byte for byte.
                    File database = new File(context.getDatabasePath("database").toString());
                    boolean isCopiedDB = copyFile(inputFile, database);

                    if (isCopiedDB) {
                        textMessage.setText(R.string.message_information_02);
                        textFileName.setText(fileName);
                        textFileName.setVisibility(View.VISIBLE);

                        // Start Activity Update Tables:
                        Intent intent = new Intent(activity, ActivityUpdateTables.class);
                        // ActivityUpdateTables starts only after a successful copy, with
                        // "start_activity_main" set to false.
                        intent.putExtra("start_activity_main", false);
                        context.startActivity(intent);
                    } else {
                        textMessage.setText(R.string.message_attention_04);
                    }
                }
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Returns true only when the whole transfer ran. The copy needs only the folder of dst, the
     * database path, to be writable.
     */
    private boolean copyFile(File src, File dst) {
        boolean success = false;

        try {
            File folder = dst.getParentFile();

            if (folder.canWrite()) {
                // Create file:
                if (!dst.exists()) { dst.createNewFile(); }

                // Try-with-resources closes both channels, even when the transfer throws.
                try (FileChannel inChannel = new FileInputStream(src).getChannel();
                     FileChannel outChannel = new FileOutputStream(dst).getChannel()) {
                    // Copies inChannel.size() bytes, starting at position 0 of the output.
                    outChannel.transferFrom(inChannel , 0 , inChannel.size());
                }
                success = true;
            } else {
                textMessage.setText(R.string.message_attention_07);
            }
        } catch (Exception e) {
            // Any exception from the checks or the copy is shown as a toast and logged, and
            // success stays false.
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            Log.i(TAG, "Error: " + e.getMessage());
        }

        return success;
    }

    private void killActivityLogin() {
        // Finishes the login activity, if one is alive, so the user returns to the screen that
        // started the action.
        Activity activity = ActivityLogin.getInstance();
        if (activity != null) { activity.finish(); }
    }

    /**
     * Same as in ActivityLogin: sets the "dropbox" flag to 0 and removes the token.
     */
    private void clearKeyToken() {
        SharedPreferences prefs = func.getSharedPreferences();
        prefs.edit().putInt("dropbox", 0).apply();
        prefs.edit().remove(ACCESS_TOKEN).apply();
    }
}

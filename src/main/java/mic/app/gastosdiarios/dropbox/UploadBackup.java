/*
 * Uploads one local file to the app's Dropbox folder on a background thread, with a progress
 * dialog that the constructor builds and shows. doInBackground streams the file in overwrite mode.
 * If the upload fails, it stores a readable error in message. onPostExecute either shows that
 * error and the close button, or records the backup date in shared preferences and dismisses the
 * dialog. Since the constructor shows the dialog, it is already visible before execute is called.
 */
package mic.app.gastosdiarios.dropbox;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.WriteMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.Function;

@SuppressLint("StaticFieldLeak")
public class UploadBackup extends AsyncTask<Void, Void, Boolean> {

    // Debugging
    private static final String TAG = "INFORMATION";

    //Key
    private static final String ACCESS_TOKEN = "ACCESS_KEY";

    private Function func;

    private DbxClientV2 client;
    private File fileInput;
    /**
     * Has a slash at both ends, so appending a file name gives a full Dropbox path.
     */
    private String dropboxDir;

    private Dialog dlgProgress;
    private TextView textMessage;
    private ProgressBar progressAction;

    //Message Error
    private String message;

    public UploadBackup(Context context, DbxClientV2 dbxClient, File fileInput) {
        client = dbxClient;
        this.fileInput = fileInput;

        //Functions
        func = new Function(context);

        // Example: if app_folder resolves to Backups, this gives /Backups/, and a file named
        // data.db is later sent to /Backups/data.db.
        dropboxDir = "/" + func.getstr(R.string.app_folder) + "/";

        // Replaces the calling thread's StrictMode policy with one that permits everything. The
        // change applies to that whole thread, not only to this task.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        //Load Dialog Progress
        dlgProgress = new Dialog(context);
        dlgProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlgProgress.setContentView(R.layout.dialog_connection);
        // Back press can close the dialog, but no listener ties that to the task, so the upload
        // keeps running.
        dlgProgress.setCancelable(true);

        ImageView imageLogo = dlgProgress.findViewById(R.id.imageLogo);
        TextView textTitle = dlgProgress.findViewById(R.id.textTitle);
        imageLogo.setImageResource(R.drawable.dropbox);
        textTitle.setText(R.string.dialog_dropbox);

        progressAction = dlgProgress.findViewById(R.id.progressAction);

        textMessage = dlgProgress.findViewById(R.id.textMessage);
        textMessage.setText(R.string.database_uploading_dropbox);

        Button buttonClose = dlgProgress.findViewById(R.id.buttonClose);
        // The close button stays hidden while the upload runs. This task dismisses the dialog
        // itself after a success; after a failure the button shows, and it closes the dialog.
        buttonClose.setVisibility(View.GONE);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlgProgress.dismiss();
            }
        });

        dlgProgress.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            String filename = dropboxDir + fileInput.getName();
            // A missing or unreadable file throws FileNotFoundException, an IOException, so the
            // task returns false with an error message.
            InputStream in = new FileInputStream(fileInput);
            try {
                client.files().uploadBuilder(filename)
                        .withMode(WriteMode.OVERWRITE)
                        .uploadAndFinish(in);
            } finally {
                // Closing in finally releases the file even when the upload throws. An IOException
                // from close is caught below as well.
                in.close();
            }
            return true;
        } catch (DbxException | IOException e) {
            // Joins the localized failure text and the exception text with a newline.
            // onPostExecute shows this string unchanged.
            message = func.getstr(R.string.message_dropbox_04) + '\n' + e.getMessage();
            // Each substring is searched in the whole combined message. A match clears the stored
            // token and resets the dropbox flag.
            if (message.contains("token is malformed")) clearKeyToken();
            if (message.contains("oauth2-access-token")) clearKeyToken();
            Log.i(TAG, "Error: " + e.getMessage());
        }
        return false;
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        // After cancel, the dialog is left exactly as it was.
        if (!isCancelled()) {
            if (result) {
                textMessage.setText(R.string.message_dropbox_05);
                saveAutomaticBackup();
            } else {
                textMessage.setText(message);
                dlgProgress.findViewById(R.id.buttonClose).setVisibility(View.VISIBLE);
            }
            progressAction.setVisibility(View.GONE);
            // Only a success dismisses the dialog. A failure leaves it open with the error and the
            // close button.
            if (result) dlgProgress.dismiss();
        }
    }

    /**
     * Stores the same date under the last-backup key and the daily key. It also stores week and
     * month numbers that func derives from that date, and names Dropbox as the last destination.
     */
    private void saveAutomaticBackup() {
        Log.i(TAG, "saveAutomaticBackup()");

        String date = func.getDate();
        SharedPreferences prefs = func.getSharedPreferences();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("date_last_backup", date);
        edit.putString("upload_last_backup", "Dropbox");
        edit.putString("daily_automatic_backup", date);
        edit.putInt("weekly_automatic_backup", func.getWeekNumber(date));
        edit.putInt("monthly_automatic_backup", func.getMonthNumber(date));
        edit.apply();
    }

    /**
     * Makes two separate edits, each applied asynchronously: the dropbox integer becomes 0 and the
     * ACCESS_KEY entry is removed.
     */
    private void clearKeyToken() {
        SharedPreferences prefs = func.getSharedPreferences();
        prefs.edit().putInt("dropbox", 0).apply();
        prefs.edit().remove(ACCESS_TOKEN).apply();
    }
}

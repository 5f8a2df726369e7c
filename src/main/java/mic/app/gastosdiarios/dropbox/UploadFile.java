/*
 * Streams one local file to the app's Dropbox folder in overwrite mode, with a progress dialog
 * that the constructor builds and shows. Unlike the backup upload, it writes no backup
 * preferences. It keeps the dialog open after both success and failure and shows the close button
 * either way. Pressing close calls onCancelled directly, which dismisses the dialog and finishes
 * the login activity if one is registered.
 */
package mic.app.gastosdiarios.dropbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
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
public class UploadFile extends AsyncTask<Void, Void, Boolean> {

    // Debugging
    private static final String TAG = "DROPBOX";

    //Key
    private static final String ACCESS_TOKEN = "ACCESS_KEY";

    private Function func;

    private DbxClientV2 client;
    private File fileInput;
    private String dropboxDir;

    private Dialog dlgProgress;
    private TextView textMessage;
    private ProgressBar progressAction;
    /**
     * Kept as a field because onPostExecute makes it visible after every non-cancelled result.
     */
    private Button buttonClose;

    //Message Error
    private String message;

    public UploadFile(Context context, DbxClientV2 dbxClient, File fileInput) {
        client = dbxClient;
        this.fileInput = fileInput;

        //Functions
        func = new Function(context);

        // Example: folder Backups and file data.csv give /Backups/data.csv.
        dropboxDir = "/" + func.getstr(R.string.app_folder) + "/";

        //Load Dialog Progress
        dlgProgress = new Dialog(context);
        dlgProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlgProgress.setContentView(R.layout.dialog_connection);
        dlgProgress.setCancelable(true);

        ImageView imageLogo = dlgProgress.findViewById(R.id.imageLogo);
        TextView textTitle = dlgProgress.findViewById(R.id.textTitle);
        imageLogo.setImageResource(R.drawable.dropbox);
        textTitle.setText(R.string.dialog_dropbox);

        progressAction = dlgProgress.findViewById(R.id.progressAction);

        textMessage = dlgProgress.findViewById(R.id.textMessage);
        textMessage.setText(R.string.message_dropbox_01);

        buttonClose = dlgProgress.findViewById(R.id.buttonClose);
        buttonClose.setVisibility(View.GONE);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the callback directly instead of cancel, so isCancelled stays false. The
                // call only dismisses the dialog and finishes the login activity.
                onCancelled();
            }
        });

        dlgProgress.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            String filename = dropboxDir + fileInput.getName();
            // A missing file throws FileNotFoundException, so the task returns false with an error
            // message.
            InputStream in = new FileInputStream(fileInput);
            try {
                client.files().uploadBuilder(filename)
                                     .withMode(WriteMode.OVERWRITE)
                                     .uploadAndFinish(in);
            } finally {
                // Closing in finally releases the file even if the upload throws.
                in.close();
            }
            return true;
        } catch (DbxException | IOException e) {
            message = func.getstr(R.string.message_dropbox_04) + '\n' + e.getMessage();
            // Each substring is matched anywhere in the combined message, and a match clears the
            // stored token.
            if (message.contains("token is malformed")) clearKeyToken();
            if (message.contains("oauth2-access-token")) clearKeyToken();
            Log.i(TAG, "Error: " + e.getMessage());
        }
        return false;
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        // Skipped after cancel, which leaves the dialog's message and button as they were.
        if (!isCancelled()) {
            if (result) {
                textMessage.setText(R.string.message_dropbox_05);
            } else {
                textMessage.setText(message);
            }
            // Shown on both success and failure. Apart from back press, this button is the only
            // way to close the dialog.
            buttonClose.setVisibility(View.VISIBLE);
            progressAction.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCancelled() {
        // Runs after cancel once the background work ends, and also when the close button calls
        // it.
        super.onCancelled();
        dlgProgress.dismiss();
        killActivityLogin();
    }

    private void killActivityLogin() {
        Activity activity = ActivityLogin.getInstance();
        // getInstance may return null, and then nothing is finished.
        if (activity != null) activity.finish();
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

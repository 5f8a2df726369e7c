/*
 * Links the app to Dropbox and then runs the action that was waiting for that link. onCreate
 * starts the OAuth flow. Each later onResume asks the SDK for the token and stores or clears it in
 * shared preferences. Once a token is present, it reads the pending action saved under
 * "dropbox_action" and starts an upload, a download or a plain success dialog. The static activity
 * and preferences fields are shared with getClient and with the download and list tasks, which
 * finish this activity through getInstance when their dialogs close.
 */
package mic.app.gastosdiarios.dropbox;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxClientV2;

import java.io.File;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

public class ActivityLogin extends Activity {

    /**
     * Preference key for the stored token. DropboxV2, DownloadFile and GetFileListFromDropbox use
     * the same key string, so they all read and clear one value.
     */
    private static final String ACCESS_TOKEN = "ACCESS_KEY";
    /**
     * These codes must match the action codes that DropboxV2 saves under "dropbox_action".
     */
    private static final int UPLOAD_FILE = 0;
    private static final int DOWNLOAD_FILE = 1;
    private Function func;
    /**
     * Counts getAccessToken calls, one per onResume.
     */
    private int counterAttempts = 0;

    // Context and Preferences:
    private static Activity activityLogin;
    /**
     * Static so the static getClient can read the token. It is set in onCreate, so getClient must
     * not run before onCreate.
     */
    private static SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Kept static so DownloadFile and GetFileListFromDropbox can finish this activity when
        // their dialogs close; released in onDestroy.
        activityLogin = this;
        func = new Function(this);
        preferences = func.getSharedPreferences();

        Theme theme = new Theme(this, getWindow().getDecorView().findViewById(android.R.id.content));
        theme.setLayoutMain(R.id.layoutMain);

        // Leaves the app for the authorization screen; the result is read back in onResume when
        // the user returns.
        Auth.startOAuth2Authentication(this, "YOUR_DROPBOX_APP_KEY");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each call also counts one attempt.
        String accessToken = getAccessToken();

        if (accessToken != null) {
            doActions();
        } else {
            // The first onResume comes straight after onCreate, before the user has authorized, so
            // it gets no token and the counter reaches 1 without a dialog. If the user returns
            // without a token, the counter is 2 and the error dialog shows; with a token,
            // doActions runs instead.
            if (counterAttempts >= 2) {
                dialogErrorGettingToken();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference only if it still points to this instance, so a newer
        // ActivityLogin is not lost.
        if (activityLogin == this) activityLogin = null;
    }

    private String getAccessToken() {
        String accessToken = Auth.getOAuth2Token();
        counterAttempts++;

        // Both outcomes are written back, so a null token also removes any token stored earlier
        // and sets the "dropbox" flag to 0.
        if (accessToken != null) {
            // Save the access key for later
            preferences.edit().putInt("dropbox", 1).apply();
            preferences.edit().putString(ACCESS_TOKEN, accessToken).apply();
        } else {
            preferences.edit().putInt("dropbox", 0).apply();
            preferences.edit().remove(ACCESS_TOKEN).apply();
        }

        return accessToken;
    }

    private void doActions() {
        // Defaults to 3 when no action was saved. Codes 2 and 3 from DropboxV2 (file list,
        // automatic backup) have no case here, so like the default they end in the success dialog.
        int what = preferences.getInt("dropbox_action", 3);

        switch (what) {
            case UPLOAD_FILE:
                String inputFileName = preferences.getString("file_upload", null);
                new UploadFile(this, getClient(), getFile(inputFileName)).execute();
                break;

            case DOWNLOAD_FILE:
                String outputFileName = preferences.getString("file_download", null);
                String pathFileName = preferences.getString("file_output", null);
                File appDirectory = func.createAppDirectory();

                // The download starts only if the app directory exists after createAppDirectory;
                // otherwise nothing happens and the activity stays open.
                if (func.existAppDirectory(appDirectory)) {
                    // The target is the full path that DropboxV2 saved under "file_output", not a
                    // name under the app folder.
                    new DownloadFile(this, this, getClient(), new File(pathFileName), outputFileName).execute();
                }

                break;
            
            default:
                dialogSuccess();
                break;
        }
    }

    private static DbxClientV2 getClient() {
        String accessToken = preferences.getString(ACCESS_TOKEN, null);
        // Create Dropbox client
        DbxRequestConfig config = new DbxRequestConfig("dropbox");
        return new DbxClientV2(config, accessToken);
    }

    private File getFile(String path) {
        // Builds <external storage>/<app folder>/<path>; for example, path "backup.db" gives
        // .../<app folder>/backup.db.
        String APP_FOLDER = "/" + func.getstr(R.string.app_folder);

        // Get the directory for the user's public files.
        File file = Environment.getExternalStorageDirectory();

        return new File(file, APP_FOLDER + "/" + path);
    }

    private void dialogSuccess() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_information);
        dialog.show();

        Theme theme = new Theme(this, dialog.getWindow().getDecorView().findViewById(android.R.id.content));
        theme.setTitleDialog(R.id.titleDialog);
        theme.setDialogLayout(R.id.layoutMain);
        theme.setDialogRelativeLayout(R.id.relativeLayoutMain);
        TextView textLine1 = theme.setTextDialog(R.id.textLine1);
        TextView textLine2 = theme.setTextDialog(R.id.textLine2);
        Button buttonOk = theme.setButton(R.id.buttonOk);

        textLine1.setText(R.string.message_drive_01);
        textLine2.setVisibility(View.GONE);

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Closing the dialog also closes this activity, returning to the screen that
                // opened it.
                finish();
            }
        });
    }

    private void dialogErrorGettingToken() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_attention);
        dialog.show();

        Theme theme = new Theme(this, dialog.getWindow().getDecorView().findViewById(android.R.id.content));
        theme.setTitleDialog(R.id.titleDialog);
        theme.setDialogLayout(R.id.layoutMain);
        theme.setDialogRelativeLayout(R.id.relativeLayoutMain);
        TextView textLine1 = theme.setTextDialog(R.id.textLine1);
        TextView textLine2 = theme.setTextDialog(R.id.textLine2);
        Button buttonOk = theme.setButton(R.id.buttonOk);

        textLine1.setText(R.string.message_dropbox_03);
        textLine2.setVisibility(View.GONE);

        // Removes the token so the next DropboxV2 call sees no link and opens this activity again.
        clearKeyToken();

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Returns null before the first onCreate and after this instance is destroyed, so callers
     * check for null.
     */
    public static Activity getInstance() {
        return activityLogin;
    }
    
    private void clearKeyToken() {
        SharedPreferences prefs = func.getSharedPreferences();
        prefs.edit().putInt("dropbox", 0).apply();
        prefs.edit().remove(ACCESS_TOKEN).apply();
    }
}

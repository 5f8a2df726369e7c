/*
 * Entry point for each Dropbox action: the constructor either runs the action now or defers it to
 * the login screen. With a stored token, it builds a client and starts the upload, download,
 * file-list or automatic-backup task for the given code. Without one, it saves the action and file
 * details in shared preferences and starts ActivityLogin, which replays uploads and downloads
 * after authorization. The constructor sets the static preferences, which getClient and
 * isConnected then read.
 */
package mic.app.gastosdiarios.dropbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;

import java.io.File;

import mic.app.gastosdiarios.utils.Function;

public class DropboxV2 {
    private static final String TAG = "DROPBOX_INFORMATION";
    private static final String ACCESS_TOKEN = "ACCESS_KEY";

    // Variables for actions:
    private static final int UPLOAD_FILE = 0;
    private static final int DOWNLOAD_FILE = 1;
    private static final int GET_LIST_FILES = 2;
    /**
     * Codes 2 and 3 run only here; ActivityLogin's replay handles only codes 0 and 1.
     */
    private static final int UPLOAD_AUTOMATIC_BACKUP = 3;

    // Preferences:
    private static SharedPreferences preferences;

    public DropboxV2(Context context, Activity activity, int what, File file, String fileName) {
        Function func = new Function(context);
        preferences = func.getSharedPreferences();
        String accessToken = preferences.getString(ACCESS_TOKEN, null);

        // If not connected, save the pending action and open the login activity:
        if (accessToken == null) {
            Log.i(TAG, "The app isn't linked, open the login activity");
            saveFileData(what, file, fileName);

            Intent intent = new Intent(activity, ActivityLogin.class);
            activity.startActivity(intent);
        } else {
            Log.i(TAG, "The app is linked, now upload or download a file");
            DbxClientV2 client = DropboxV2.getClient();

            // An unknown code starts nothing.
            switch (what) {
                case UPLOAD_FILE:
                    Log.i(TAG, "DropboxV2: Uploading file: " + fileName);
                    UploadFile upload = new UploadFile(context, client, file);
                    upload.execute();
                    break;

                case DOWNLOAD_FILE:
                    Log.i(TAG, "DropboxV2: Downloading file: " + fileName);
                    DownloadFile download = new DownloadFile(context, activity, client, file, fileName);
                    download.execute();
                    break;

                case GET_LIST_FILES:
                    Log.i(TAG, "DropboxV2: Getting list of files");
                    GetFileListFromDropbox getFileList = new GetFileListFromDropbox(context, client);
                    getFileList.execute();
                    break;

                case UPLOAD_AUTOMATIC_BACKUP:
                    Log.i(TAG, "DropboxV2: Uploading backup");
                    UploadBackup uploadBackup = new UploadBackup(context, client, file);
                    uploadBackup.execute();
                    break;
            }
        }
    }

    /**
     * The same fileName goes under both the upload and the download key. The download target is
     * kept as its full path, so ActivityLogin writes to the same file (the temp backup).
     */
    private void saveFileData(int what, File file, String fileName) {
        // Save the next file for later access to the Activity login
        // Action:
        SharedPreferences.Editor editor = preferences.edit();
        // One editor collects all the keys, and apply() writes them together.
        editor.putInt("dropbox_action", what);

        // File name:
        editor.putString("file_upload", fileName);
        editor.putString("file_download", fileName);

        // With a null file, any earlier "file_output" value stays in place.
        if (file != null) { editor.putString("file_output", file.getAbsolutePath()); }

        editor.apply();
    }

    private static DbxClientV2 getClient() {
        // Reads the token again instead of taking it from the constructor, which checked just
        // before that it is not null.
        String accessToken = preferences.getString(ACCESS_TOKEN, null);

        // Create Dropbox client
        DbxRequestConfig config = new DbxRequestConfig("dropbox");
        assert accessToken != null;
        return new DbxClientV2(config, accessToken);
    }

    public boolean isConnected() {
        // Only checks that a token is stored; it does not test it against the server.
        String key = preferences.getString(ACCESS_TOKEN, null);
        return key != null;
    }
}

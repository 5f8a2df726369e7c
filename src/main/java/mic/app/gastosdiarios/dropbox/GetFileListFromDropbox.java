/*
 * Lists the backup files in the app's Dropbox folder on a background thread and hands the result
 * to FragmentDatabase. doInBackground keeps the "db", "sqlite" and "string" entries and tags each
 * with a date and a type taken from its name. It then sorts them by that date text, newest first,
 * and deletes automatic backups past the first eight entries. The constructor shows a progress
 * dialog, which onPostExecute either updates with an error or, on success, closes along with any
 * open ActivityLogin. An auth error clears the stored token so the next DropboxV2 call asks for
 * login again.
 */
package mic.app.gastosdiarios.dropbox;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterFileBackup;
import mic.app.gastosdiarios.fragments.FragmentDatabase;
import mic.app.gastosdiarios.models.ModelFileBackup;
import mic.app.gastosdiarios.utils.Function;

/**
 * Here we show listing the backup files in a background thread, trying to show
 * some progress as we go.
 */
/*
* AsyncTask<TypeOfVarArgParams , ProgressValue , ResultValue>
* as used by AsyncTask.execute
*/
@SuppressLint("StaticFieldLeak")
public class GetFileListFromDropbox extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "DROPBOX_INFORMATION";
    private static final String ACCESS_TOKEN = "ACCESS_KEY";

    // Context:
    private Context context;

    // Main:
    private DbxClientV2 client;
    /**
     * Filled by doInBackground and read only in onPostExecute, which AsyncTask runs after it.
     */
    private List<ModelFileBackup> listFiles = new ArrayList<>();
    private String message;

    // Layout:
    private Dialog dlgProgress;
    private ProgressBar progressAction;
    private TextView textMessage;
    private Button buttonClose;

    // Other:
    private String dropboxDir;
    private Function func;

    public GetFileListFromDropbox(Context context, DbxClientV2 dbxClient) {
        this.context = context;
        client = dbxClient;
        func = new Function(context);
        dropboxDir = "/" + func.getstr(R.string.app_folder) + "/";

        // To avoid android.os.NetworkOnMainThreadException
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // The policy applies to the thread that builds this task and stays in force after the task
        // ends.
        StrictMode.setThreadPolicy(policy);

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
        textMessage.setText(R.string.message_progress_07);
        buttonClose = dlgProgress.findViewById(R.id.buttonClose);
        buttonClose.setVisibility(View.GONE);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as in DownloadFile: dismisses the dialog and finishes ActivityLogin without
                // calling cancel().
                onCancelled();
            }
        });

        dlgProgress.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // ListFolder:
            ListFolderResult result = client.files().listFolder(dropboxDir);

            List<Metadata> entries = result.getEntries();

            for (Metadata entry : entries) {
                String fileName = entry.getName();

                // The extension is the text after the last dot, so "backup.tar.db" counts as "db".
                if (getExtension(fileName).equals("db") || getExtension(fileName).equals("sqlite") ||
                        getExtension(fileName).equals("string")) {
                    String fileDate = getFileDate(fileName);
                    String fileFormat = getFileType(fileName);
                    // The third model field is left empty for files listed from Dropbox.
                    listFiles.add(new ModelFileBackup(fileName, fileDate, "", fileFormat));
                }
            }

            // Sorting must come before cleaning, because cleanBackupFolder decides by position.
            sortList(listFiles);
            cleanBackupFolder(listFiles);

            return true;
        } catch (DbxException e) {
            message = func.getstr(R.string.message_dropbox_04) + "\n" + e.getMessage();

            if (message.contains("token is malformed")) {
                clearKeyToken();
            }

            if (message.contains("oauth2-access-token")) {
                clearKeyToken();
            }

            Log.i(TAG, "Error: " + e.getMessage());
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (!isCancelled()) {
            // Get result
            if (result) {
                // The fragment and its new adapter receive the same list object.
                FragmentDatabase.setAdapterListBackups(new AdapterFileBackup(context, listFiles, 2), listFiles);
                // On success the dialog closes at once instead of waiting for Close, and
                // ActivityLogin is finished too.
                onCancelled();
            } else {
                textMessage.setText(message);
            }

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

    private void sortList(List<ModelFileBackup> list) {
        Collections.sort(list, new Comparator<ModelFileBackup>() {
            @Override
            public int compare(ModelFileBackup lhs, ModelFileBackup rhs) {
                String date1 = lhs.getFileDate();
                String date2 = rhs.getFileDate();

                // Names outside the automatic pattern get an empty date, which sorts lowest; after
                // the reverse below, they end up last.
                return date1.compareToIgnoreCase(date2);
            }
        });

        // Reversing the ascending sort gives descending date text, so the automatic backups with
        // the greatest date come first.
        Collections.reverse(list);
    }

    private void cleanBackupFolder(List<ModelFileBackup> list) {
        for (int n = 0; n < list.size(); n++) {
            ModelFileBackup model = list.get(n);
            // Delete:
            if (n > 7 && model.getFileFormat().equals(func.getstr(R.string.automatic))) {
                // A failed delete is only logged, and the entry is still removed from the list.
                deleteFile(model.getFileName());
                list.remove(n);
                // The next item moved into this index
                n--;
            }
        }
    }

    private void deleteFile(String fileName) {
        try {
            String path = dropboxDir + fileName;
            // The lookup supplies the lower-case path used by the delete call.
            Metadata metadata = client.files().getMetadata(path);
            client.files().delete(metadata.getPathLower());
            Log.i(TAG, "The file: " + fileName + " was successfully deleted!");
        } catch (DbxException e) {
            Log.i(TAG, "Error: " + e.getMessage());
        }
    }

    private String getExtension(String path) {
        // With no dot, lastIndexOf is -1 and the whole name is returned; for example,
        // "database.db" gives "db".
        int startIndex = path.lastIndexOf(".");
        int endIndex = path.length();

        return path.substring(startIndex + 1, endIndex);
    }

    private String getFileDate(String fileName) {
        int startIndex = 9, endIndex = 19;

        String date = "";
        String format1 = ".db";
        String format2 = ".sqlite";

        // Automatic backup names hold the date (10 characters) from index 9 to 18.
        if (fileName.length() == 22 && getExtension(fileName).equals(format1.replace(".", ""))) {
            date = fileName.substring(startIndex, endIndex);
        } else if (fileName.length() == 26 && getExtension(fileName).equals(format2.replace(".", ""))) {
            date = fileName.substring(startIndex, endIndex);
        }

        return date;
    }

    private String getFileType(String fileName) {
        String fileFormat1 = "database.db";
        String fileFormat2 = "database.sqlite";

        if (fileName != null) {
            // The two fixed names are user backups, labelled with the user text plus the
            // extension; for example, "database.db" gives "<user> db".
            if (fileName.equals(fileFormat1)) {
                return func.getstr(R.string.user) + " " + getExtension(fileName);
            } else if (fileName.equals(fileFormat2)) {
                return func.getstr(R.string.user) + " " + getExtension(fileName);
            } else {
                // Length 22 == prefix (9) + fileDate (10) + ".db" (3)
                if (fileName.length() == 22 && getExtension(fileName).equals("db")) {
                    return func.getstr(R.string.automatic);
                }

                // Length 26 == prefix (9) + fileDate (10) + ".sqlite" (7)
                if (fileName.length() == 26 && getExtension(fileName).equals("sqlite")) {
                    return func.getstr(R.string.automatic);
                }
            }
        }

        // Names that match neither rule, including "string" files, use the file name itself as the
        // type; a null name returns null.
        return fileName;
    }

    private void killActivityLogin() {
        // Finishes ActivityLogin, if it is alive, once the list dialog closes.
        Activity activity = ActivityLogin.getInstance();
        if (activity != null) { activity.finish(); }
    }

    private void clearKeyToken() {
        // Same token clearing as in ActivityLogin and DownloadFile.
        SharedPreferences prefs = func.getSharedPreferences();
        prefs.edit().putInt("dropbox", 0).apply();
        prefs.edit().remove(ACCESS_TOKEN).apply();
    }
}

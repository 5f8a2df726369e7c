package mic.app.gastosdiarios.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityUpdateTables;
import mic.app.gastosdiarios.files.Database;

/**
 * Restores a ".string" backup: a plain-text (UTF-8) copy of the tables. For each table a line
 * "#table_name", then a line with the column names, then one line per row. Fields are separated by
 * a TAB. Inside a field a backslash starts an escape: "\t" tab, "\n" new line, "\r" carriage
 * return, any other character after it stands for itself ("\\", "\#"); a field that is exactly
 * "\N" is NULL. Blank lines are skipped. Each table found in the file is emptied and refilled; the
 * columns the table does not have are ignored. Everything runs in one transaction.
 * The parameter of execute() is a name inside the app folder or an absolute path.
 */
public class RestoreBackupString extends AsyncTask<String, Void, Boolean> {

    private static final String TAG = "RESTORE_STRING";
    private Context context;
    private Activity activity;
    private boolean startActivityMain;
    private Function func;
    private Dialog dialogProgress;
    private ProgressDialog ownProgress;
    private String fileName;

    /**
     * startActivityMain goes to ActivityUpdateTables as "start_activity_main" after the restore.
     */
    public RestoreBackupString(Context context, Activity activity, boolean startActivityMain) {
        this.context = context;
        this.activity = activity;
        this.startActivityMain = startActivityMain;
        func = new Function(context);
    }

    /** A dialog holding R.id.textMessage (and R.id.textFileName) that shows the progress and result. */
    public void setDialogProgress(Dialog dialogProgress) {
        this.dialogProgress = dialogProgress;
    }

    @Override
    protected void onPreExecute() {
        if (dialogProgress != null) {
            ((TextView) dialogProgress.findViewById(R.id.textMessage)).setText(R.string.message_progress_05);
        } else {
            ownProgress = ProgressDialog.show(activity, func.getstr(R.string.dialog_progress), func.getstr(R.string.message_progress_05));
            ownProgress.setCancelable(false);
        }
    }

    @Override
    protected Boolean doInBackground(String... names) {
        fileName = names[0];
        File file = fileName.startsWith("/") ? new File(fileName)
                : new File(Environment.getExternalStorageDirectory(), "/" + func.getstr(R.string.app_folder) + "/" + fileName);

        SQLiteDatabase db = new Database(context).getSQLiteDatabase();
        db.beginTransaction();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String table = null;
            String[] columns = null;
            List<String> known = null;
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isEmpty()) continue;
                if (line.startsWith("#")) {
                    table = line.substring(1).trim();
                    // The name goes into SQL text, so only a plain identifier is accepted.
                    if (!table.matches("\\w+")) throw new IllegalStateException("bad table name: " + table);
                    columns = null;
                    db.delete(table, null, null);
                    Cursor cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
                    known = Arrays.asList(cursor.getColumnNames());
                    cursor.close();
                } else if (table == null) {
                    throw new IllegalStateException("row before any #table line");
                } else if (columns == null) {
                    columns = split(line).toArray(new String[0]);
                } else {
                    List<String> fields = split(line);
                    ContentValues values = new ContentValues();
                    for (int i = 0; i < columns.length && i < fields.size(); i++) {
                        if (!known.contains(columns[i])) continue;
                        if (fields.get(i) == null) values.putNull(columns[i]);
                        else values.put(columns[i], fields.get(i));
                    }
                    if (db.insert(table, null, values) == -1) throw new IllegalStateException("insert failed: " + table);
                }
            }
            reader.close();
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Log.i(TAG, "Error: " + e.getMessage());
            return false;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (dialogProgress != null) {
            TextView textMessage = dialogProgress.findViewById(R.id.textMessage);
            textMessage.setText(result ? R.string.message_information_02 : R.string.message_attention_04);
            TextView textFileName = dialogProgress.findViewById(R.id.textFileName);
            if (result && textFileName != null) {
                textFileName.setText(fileName);
                textFileName.setVisibility(View.VISIBLE);
            }
        } else {
            ownProgress.dismiss();
            CustomDialog dialog = new CustomDialog(context, activity);
            if (result) dialog.createDialog(R.string.message_information_02, fileName, R.layout.dialog_information);
            else dialog.createDialog(R.string.message_attention_04, "", R.layout.dialog_attention);
        }

        if (result) {
            // Like the file restores: the tables are brought to the current version.
            Intent intent = new Intent(activity, ActivityUpdateTables.class);
            intent.putExtra("start_activity_main", startActivityMain);
            context.startActivity(intent);
        }
    }

    /** Splits a line at TABs (a TAB inside a field is always escaped) and undoes the escapes. */
    private static List<String> split(String line) {
        List<String> fields = new ArrayList<>();
        for (String raw : line.split("\t", -1)) {
            if (raw.equals("\\N")) {
                fields.add(null);
                continue;
            }
            StringBuilder field = new StringBuilder();
            for (int i = 0; i < raw.length(); i++) {
                char c = raw.charAt(i);
                if (c == '\\' && i + 1 < raw.length()) {
                    c = raw.charAt(++i);
                    c = c == 't' ? '\t' : c == 'n' ? '\n' : c == 'r' ? '\r' : c;
                }
                field.append(c);
            }
            fields.add(field.toString());
        }
        return fields;
    }
}

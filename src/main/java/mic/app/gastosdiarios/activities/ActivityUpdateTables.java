package mic.app.gastosdiarios.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.Log;

import mic.app.gastosdiarios.files.Database;

/**
 * Opened after a database file was restored: it opens the new file so that its tables are brought
 * to the current version, then starts ActivityMain when the extra "start_activity_main" is true
 * (default) and closes itself.
 */
public class ActivityUpdateTables extends Activity {

    private static final String TAG = "UPDATE_TABLES";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean startActivityMain = getIntent().getBooleanExtra("start_activity_main", true);

        try {
            // Opening the restored file and passing it to onDatabaseChanged adds any missing
            // table or column, so an older backup matches what the app reads.
            Database database = new Database(this);
            database.onDatabaseChanged(database.getSQLiteDatabase());
            Log.i(TAG, "Tables updated");
        } catch (SQLiteException e) {
            Log.i(TAG, "Error: " + e.getMessage());
        }

        if (startActivityMain) {
            Intent intent = new Intent(this, ActivityMain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }
}

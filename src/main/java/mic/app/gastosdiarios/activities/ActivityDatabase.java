/*
 * Shows FragmentDatabase and checks, on every creation, whether the app may write to external
 * storage. On Android M and later it requests WRITE_EXTERNAL_STORAGE at runtime when not yet
 * granted; older versions are treated as granted. savePermission stores the result in
 * permission_to_create_files and creates the app folders through FileManager when granted. The
 * runtime answer arrives in onRequestPermissionsResult and goes through the same savePermission
 * path.
 */
package mic.app.gastosdiarios.activities;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.FileManager;
import mic.app.gastosdiarios.fragments.FragmentDatabase;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

public class ActivityDatabase extends AppCompatActivity {

    private static final String TAG = "INFORMATION";
    /**
     * Request code matched in onRequestPermissionsResult and also passed to CustomDialog when the
     * permission is denied.
     */
    private static final int REQUEST_WRITE_PERMISSION = 0;

    private SharedPreferences preferences;
    private Function func;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_database);

        // Obtiene las preferencias
        func = new Function(this);
        preferences = func.getSharedPreferences();

        Theme theme = new Theme(this, findViewById(android.R.id.content));
        theme.setLayoutMain(R.id.layoutMain);
        Toolbar toolbar = theme.setToolbar(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.title_database);
        toolbar.setNavigationIcon(theme.getNavigationIcon());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed(v);
            }
        });

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        //Establecer fragmento inicial.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameContainer, new FragmentDatabase())
                .commitAllowingStateLoss();

        // Solicitar permiso para escribir
        reviewWritePermission();
    }

    /**
     * Crear carpetas si permiso fue concedido
     */
    private void reviewWritePermission() {
        // Runtime permissions start at API 23 (M). Below that, the permission is saved as granted
        // right away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                // The answer comes back asynchronously in onRequestPermissionsResult, and nothing
                // is saved until then.
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_PERMISSION);

            } else {
                savePermission(true);
            }
        } else {
            savePermission(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WRITE_PERMISSION:
                // Only an explicit denial in the first result goes to the denied branch. An empty
                // result array falls through to the granted branch, which shows the toast and
                // creates folders.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // Dialog.
                    new CustomDialog(this, this).dialogPermission(REQUEST_WRITE_PERMISSION);
                    // Permiso denegado.
                    savePermission(false);
                } else {
                    // The toast is shown only after a runtime answer, never when the permission
                    // was already held.
                    func.toast(R.string.message_toast_12);
                    savePermission(true);
                }
                break;
            default:
                // Other request codes are passed on to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Guarda permiso de escritura
     *
     * @param permission true = SI/false = NO
     */
    private void savePermission(boolean permission) {
        // The flag is overwritten on every call, so it always reflects the latest check.
        preferences.edit().putBoolean("permission_to_create_files", permission).apply();
        if (permission) {
            // Folders are created on every granted check, so this runs on each onCreate once the
            // permission is held.
            FileManager manager = new FileManager(this, this);
            manager.createFolders();
            Log.i(TAG, "The application has been authorized to create files");
        } else {
            Log.e(TAG, "The application HAS NOT BEEN AUTHORIZED to create files");
        }
    }

    /**
     * Shared by the toolbar navigation click and the back key. The view argument is not read.
     */
    public void onBackPressed(View v) {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Routes back through onBackPressed(View) for the animation. The method returns false for
        // every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed(getWindow().getDecorView().findViewById(android.R.id.content));
        }
        return false;
    }
}

/*
 * Backs up, restores, lists and prunes copies of the app's SQLite database in a folder on external
 * storage, and builds paths for the app's images. Automatic backups run createAutomaticBackup,
 * then sendBackupTo, then generateBackup, which copies the live database through copyFile and
 * records the run with saveAutomaticBackupInfo before any Drive or Dropbox handoff. Manual backups
 * and restores use the same copyFile on fixed or chosen names. State lives in SharedPreferences,
 * where the backup period, destination and connection settings are read and the dates of the last
 * backups are written. The folder File fields are fixed in the constructor and shared by every
 * method.
 */
package mic.app.gastosdiarios.files;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityUpdateTables;
import mic.app.gastosdiarios.adapters.AdapterCardViews;
import mic.app.gastosdiarios.drive.GoogleDriveApi;
import mic.app.gastosdiarios.dropbox.DropboxV2;
import mic.app.gastosdiarios.fragments.FragmentHome;
import mic.app.gastosdiarios.models.ModelFileBackup;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.RestoreBackupString;

public class FileManager {

    /**
     * APPLICATION_FOLDER and DOWNLOAD_FOLDER are the location codes read by getListBackups and
     * restoreDatabase. The PERIOD_, CONNECTION_ and BACKUP_ON_ values match the ints stored under
     * backup_period, backup_connection and backup_send_to.
     */
    public static final int APPLICATION_FOLDER = 0;
    private static final int DOWNLOAD_FOLDER = 1;
    /**
     * Action code put in the drive_action extra when an automatic backup is handed to
     * GoogleDriveApi.
     */
    private static final int UPLOAD_BACKUP = 3;
    private static final int PERIOD_NEVER = 0;
    private static final int PERIOD_DAILY = 1;
    private static final int PERIOD_WEEKLY = 2;
    private static final int PERIOD_MONTHLY = 3;
    private static final int CONNECTION_ONLY_WIFI = 0;
    private static final int CONNECTION_WIFI_OR_CELLULAR = 1;
    private static final int BACKUP_ON_DEVICE = 0;
    private static final int BACKUP_ON_DRIVE = 1;
    private static final int BACKUP_ON_DROPBOX = 2;
    /**
     * Action code passed to DropboxV2 when uploading an automatic backup.
     */
    private static final int BACKUP_OLD_VERSION = 3;
    /**
     * Action code for fetching a remote backup, sent both to GoogleDriveApi and to DropboxV2.
     */
    private static final int DOWNLOAD_FILE = 1;
    private static final String TAG = "FILE_MANAGER";
    private Context context;
    private Activity activity;
    private CustomDialog dialog;
    private Function func;
    private SharedPreferences preferences;
    /**
     * Every app path is built under root as root/app_folder/..., so folderApp, folderTemp and the
     * images folder all depend on this directory.
     */
    private File root;
    /**
     * The live database file; backups copy from it and restores copy straight over it.
     */
    private File fileDatabase;
    private File folderApp;
    private File folderDownload;
    private File folderTemp;

    public FileManager(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        dialog = new CustomDialog(context, activity);
        func = new Function(context);
        preferences = func.getSharedPreferences();
        root = Environment.getExternalStorageDirectory();
        // Resolves the on-disk path of the database named "database" so it can be copied as a
        // plain file.
        fileDatabase = new File(context.getDatabasePath("database").toString());
        folderApp = new File(root, "/" + func.getstr(R.string.app_folder));
        folderTemp = new File(root, "/" + func.getstr(R.string.app_folder) + "/temp");
        folderDownload = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    /**
     * Comprueba si se debe realizar una copia de seguridad de la base de datos
     * siguiendo la opción seleccionada por el usuario en la configuración.
     */
    public void createAutomaticBackup() {
        // With no stored setting the period defaults to daily, so a fresh install takes one
        // automatic backup per day.
        int period = preferences.getInt("backup_period", PERIOD_DAILY);
        String date = func.getDate();

        Log.i(TAG, "createAutomaticBackups(): " + period);

        switch (period) {
            case PERIOD_NEVER:
                Log.i(TAG, "PERIOD_NEVER:");
                break;
            case PERIOD_DAILY:
                // Daily mode compares the whole date string saved by saveAutomaticBackupInfo with
                // today's. A missing key gives "", which never matches, so the first run always
                // backs up.
                String lastDate = preferences.getString("daily_automatic_backup", "");
                if (!lastDate.equals(date)) {
                    Log.i(TAG, "PERIOD_DAILY: " + lastDate + " != " + date);
                    sendBackupTo();
                } else Log.i(TAG, "PERIOD_DAILY: today is not necessary...");
                break;
            case PERIOD_WEEKLY:
                // Weekly and monthly modes compare numbers, not dates: a backup runs as soon as
                // the stored week or month number differs from the current one.
                int lastNumber = getPreference("weekly_automatic_backup");
                int number = func.getWeekNumber(date);
                if (lastNumber != number) {
                    Log.i(TAG, "PERIOD_WEEKLY: " + lastNumber + " != " + number);
                    sendBackupTo();
                } else Log.i(TAG, "PERIOD_WEEKLY: this week is not necessary...");
                break;
            case PERIOD_MONTHLY:
                lastNumber = getPreference("monthly_automatic_backup");
                number = func.getMonthNumber(date);
                if (lastNumber != number) {
                    Log.i(TAG, "PERIOD_MONTHLY: " + lastNumber + " != " + number);
                    sendBackupTo();
                } else Log.i(TAG, "PERIOD_MONTHLY: this month is not necessary...");
                break;
        }
    }

    /**
     * Returns 0 when the key is absent. getInt throws if the key holds a value of another type; in
     * that case the key is rewritten as int 0 and 0 is returned.
     */
    private int getPreference(String key) {
        int n = 0;
        try {
            n = preferences.getInt(key, 0);
        } catch (Exception e) {
            preferences.edit().putInt(key, 0).apply();
            Log.i(TAG, "Error: " + e.getMessage());
        }
        return n;
    }

    /**
     * Comprueba a donde se debe enviar la copia de seguridad siguiendo la opción
     * seleccionada por el usuario en la configuración.
     */
    private void sendBackupTo() {
        // Destination and connection default to the device and to Wi-Fi only. Values outside the
        // three handled destinations do nothing.
        int sendTo = preferences.getInt("backup_send_to", BACKUP_ON_DEVICE);
        int connection = preferences.getInt("backup_connection", CONNECTION_ONLY_WIFI);
        Log.i(TAG, "sendBackupTo(): " + sendTo);

        switch (sendTo) {
            case BACKUP_ON_DEVICE:
                Log.i(TAG, "BACKUP_ON_DEVICE");
                generateBackup();
                break;
            case BACKUP_ON_DRIVE:
                // Cloud destinations apply only when func.isPRO() is true. Otherwise, or when the
                // required connection is missing, no backup is made, not even a local one, and the
                // saved dates stay unchanged, so the next call tries again.
                if (func.isPRO()) {
                    Log.i(TAG, "BACKUP_ON_DRIVE");
                    if (connection == CONNECTION_ONLY_WIFI && isWiFiAvailable()) {
                        Log.i(TAG, "wifi is available...");
                        // generateBackup runs before the upload and writes the local copy first;
                        // it can return null, which the upload helpers skip.
                        uploadToDrive(generateBackup());
                    } else if (connection == CONNECTION_WIFI_OR_CELLULAR && isNetworkAvailable()) {
                        Log.i(TAG, "network is available...");
                        uploadToDrive(generateBackup());
                    }
                }
                break;
            case BACKUP_ON_DROPBOX:
                if (func.isPRO()) {
                    Log.i(TAG, "BACKUP_ON_DROPBOX");
                    if (connection == CONNECTION_ONLY_WIFI && isWiFiAvailable()) {
                        Log.i(TAG, "wifi is available...");
                        uploadToDropbox(generateBackup());
                    } else if (connection == CONNECTION_WIFI_OR_CELLULAR && isNetworkAvailable()) {
                        Log.i(TAG, "network is available...");
                        uploadToDropbox(generateBackup());
                    }
                }
                break;
        }
    }

    private void uploadToDropbox(File file) {
        if (file != null) {
            // The DropboxV2 object is only constructed here; its constructor gets the action code,
            // the file and the remote name, which is the local file name.
            new DropboxV2(context, activity, BACKUP_OLD_VERSION, file, file.getName());
        }
    }

    private void uploadToDrive(File file) {
        if (file != null) {
            // GoogleDriveApi is started as an activity and gets the file's name, its absolute path
            // and the upload action code as extras.
            Intent intent = new Intent(activity, GoogleDriveApi.class);
            intent.putExtra("file_drive", file.getName());
            intent.putExtra("file_path", file.getAbsolutePath());
            intent.putExtra("drive_action", UPLOAD_BACKUP);
            context.startActivity(intent);
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager c = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = c.getActiveNetworkInfo();
        // Accepts any active connected network, Wi-Fi or cellular.
        return info != null && info.isConnected();
    }

    private boolean isWiFiAvailable() {
        ConnectivityManager c = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Checks only the Wi-Fi network type, as used for the Wi-Fi-only setting.
        NetworkInfo info = c.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    private File generateBackup() {
        Log.i(TAG, "generateBackup()");
        Database database = new Database(context);
        File backup = null;

        // The name falls back to plain "database" unless the date has exactly 10 characters. In
        // that case characters 0-1 are taken as day, 3-4 as month and 6-9 as year, so a dd?mm?yyyy
        // date gives database-yyyy-mm-dd.sqlite whatever the separators are.
        String name = "database";
        String date = func.getDate();
        if (date.length() == 10) {
            String day = date.substring(0, 2);
            String month = date.substring(3, 5);
            String year = date.substring(6, 10);
            name = "database-" + year + "-" + month + "-" + day + ".sqlite";
        }

        // When table_movements is empty, no file is written and null is returned, so nothing is
        // uploaded.
        if (!database.isEmpty("table_movements")) {
            backup = new File(root, "/" + func.getstr(R.string.app_folder) + "/" + name);
            // A backup already made under today's name is returned without copying again, and the
            // preference dates are not rewritten. A failed copy returns null.
            if (!backup.exists()) {
                if (copyFile(fileDatabase, backup)) {
                    saveAutomaticBackupInfo();
                } else return null;
            }
        }
        return backup;
    }

    private void saveAutomaticBackupInfo() {
        Log.i(TAG, "saveAutomaticBackupInfo()");
        String date = func.getDate();
        SharedPreferences.Editor editor = preferences.edit();
        // Writes all three schedule keys together so that the daily, weekly and monthly checks in
        // createAutomaticBackup all treat this date as done, whichever period is later chosen.
        editor.putString("date_last_backup", date);
        editor.putString("upload_last_backup", func.getstr(R.string.device));
        editor.putString("daily_automatic_backup", date);
        editor.putInt("weekly_automatic_backup", func.getWeekNumber(date));
        editor.putInt("monthly_automatic_backup", func.getMonthNumber(date));
        editor.apply();
    }

    /**
     * En caso de usar Android Marshmallow o superior solicita permisos de escritura del dispositivo.
     */
    private void reviewWritePermission() {
        // Runtime permission requests apply from Marshmallow on. The request is asynchronous, so
        // callers go on at once, and copyFile's canWrite check decides whether the write that
        // follows succeeds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                ActivityCompat.requestPermissions(activity, permissions, 0);
            }
        }
    }

    public void resetDatabase() {
        // The reset runs only after the user taps Yes. The AsyncTask shows its own progress dialog
        // and this confirmation closes right away.
        final Dialog reset = dialog.buildDialog(R.layout.dialog_reset, true);
        dialog.setTextDialog(R.id.textBody);
        Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);
        buttonOk.setText(R.string.button_yes);
        buttonCancel.setText(R.string.button_no);

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ResetDatabase().execute();
                reset.dismiss();
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset.dismiss();
            }
        });
    }

    public void createBackup() {
        reviewWritePermission();
        if (existFolderApp()) {
            // Manual backups always use the fixed name database.sqlite and overwrite the previous
            // one. getListBackups labels that file as a user backup.
            File backup = new File(root, "/" + func.getstr(R.string.app_folder) + "/database.sqlite");
            if (copyFile(fileDatabase, backup)) {
                dialog.createDialog(R.string.message_information_01, backup.toString(), R.layout.dialog_information);
                // Only the last-backup date and service are updated here. The schedule keys are
                // left alone, so a manual backup does not postpone the automatic one.
                preferences.edit().putString("date_last_backup", func.getDate())
                        .putString("upload_last_backup", func.getstr(R.string.device)).apply();
            } else
                dialog.createDialog(R.string.message_attention_06, "", R.layout.dialog_attention);
        }
    }

    public void createBackupTemp() {
        if (existFolderTemp()) {
            // The temp copy overwrites temp/database.sqlite. A failed copy is ignored because the
            // result of copyFile is not used.
            File backup = new File(root, "/" + func.getstr(R.string.app_folder) + "/temp/database.sqlite");
            copyFile(fileDatabase, backup);
        }
    }

    private boolean existFolderTemp() {
        // File.mkdir creates only the last folder level, so this succeeds only if the app folder
        // already exists.
        if (!folderTemp.exists())
            if (!folderTemp.mkdir()) {
                dialog.createDialog(R.string.message_attention_05, "", R.layout.dialog_attention);
                return false;
            }
        return true;
    }

    public void restoreDatabase(final String fileName, int folder) {
        reviewWritePermission();

        // Folder codes: 0 restores from the app folder without refreshing the home cards; 1 hands
        // the name to GoogleDriveApi for download; 2, equal to BACKUP_ON_DROPBOX, prepares the
        // temp file and passes it to DropboxV2; 3 restores from the app folder and refreshes the
        // cards. Other values do nothing.
        switch (folder) {
            case APPLICATION_FOLDER:
                restoreFromDevice(fileName, false);
                break;
            case DOWNLOAD_FOLDER:
                Intent intent = new Intent(activity, GoogleDriveApi.class);
                intent.putExtra("file_drive", fileName);
                intent.putExtra("drive_action", DOWNLOAD_FILE);
                context.startActivity(intent);
                break;
            case BACKUP_ON_DROPBOX:
                File temp = generateBackupTemp();
                new DropboxV2(context, activity, DOWNLOAD_FILE, temp, fileName);
                break;
            case 3:
                restoreFromDevice(fileName, true);
                break;
        }
    }

    private File generateBackupTemp() {
        // Returns the fixed temp/database.sqlite path. createNewFile keeps an existing file, and
        // on IOException the error is shown as a toast but the File is still returned.
        File backup = new File(root, "/" + func.getstr(R.string.app_folder) + "/temp/database.sqlite");
        try {
            backup.createNewFile();
        } catch (IOException e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            Log.i(TAG, "Error: " + e.getMessage());
        }
        return backup;
    }

    private void restoreFromDevice(final String fileName, final boolean updateCards) {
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
                // The checks use contains, so the extension may appear anywhere in the name. A
                // .sqlite or .db file is copied over the live database; a name containing both a
                // database extension and .string takes both paths.
                if (fileName.contains(".sqlite") || fileName.contains(".db")) {
                    File backup = new File(root, "/" + func.getstr(R.string.app_folder) + "/" + fileName);
                    if (copyFile(backup, fileDatabase)) {
                        dialog.createDialog(R.string.message_information_02, fileName, R.layout.dialog_information);
                        if (updateCards) {
                            // The home fragment's adapter is fetched statically and may be null
                            // when that fragment has not been created, hence the check.
                            AdapterCardViews adapter = FragmentHome.getAdapterCardviews();
                            if (adapter != null)
                                adapter.update();
                        }
                        // ActivityUpdateTables is started after every successful copy, with
                        // start_activity_main set to false.
                        Intent intent = new Intent(activity, ActivityUpdateTables.class);
                        intent.putExtra("start_activity_main", false);
                        context.startActivity(intent);
                    } else {
                        dialog.createDialog(R.string.message_attention_04, "", R.layout.dialog_attention);
                    }
                }
                if (fileName.contains(".string"))
                    new RestoreBackupString(context, activity, false).execute(fileName);
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm.dismiss();
            }
        });
    }

    public void createFolders() {
        // The app folder is made first because mkdir does not create missing parents. mkdir
        // failures are ignored here, unlike in existFolderApp.
        if (!folderApp.exists()) folderApp.mkdir();
        if (!folderTemp.exists()) folderTemp.mkdir();
    }

    private boolean existFolderApp() {
        if (!folderApp.exists()) {
            // Returns false and shows an attention dialog only when the folder is missing and
            // cannot be created.
            if (!folderApp.mkdir()) {
                dialog.createDialog(R.string.message_attention_05, "", R.layout.dialog_attention);
                return false;
            }
        }
        return true;
    }

    /**
     * Copia el fichero recibido en la ruta especificada.
     * @param source Fichero original.
     * @param destination Ruta donde se creará la copia.
     * @return True en caso de éxito y False en caso de fallo.
     */
    public boolean copyFile(File source, File destination) {
        try {
            // Returns false without trying when the destination's folder is not writable. The
            // destination is truncated and overwritten from offset 0. Any exception is logged and
            // gives false.
            if (destination.getParentFile().canWrite()) {
                if (!destination.exists())
                    destination.createNewFile();
                // try-with-resources closes both channels even if the transfer throws.
                // transferFrom is called once for the full source size, starting at offset 0.
                try (FileChannel src = new FileInputStream(source).getChannel();
                     FileChannel dst = new FileOutputStream(destination).getChannel()) {
                    dst.transferFrom(src, 0, src.size());
                }
                return true;
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return false;
    }

    /**
     * Obtiene la fecha de la última copia de seguridad y el servicio al que se envió.
     * @return Información de la última copia de seguridad.
     */
    public String getInfoLastBackup() {
        // Reads SharedPreferences again through func instead of using the field. An empty date
        // means no backup has been recorded and selects the no-backup message; otherwise the
        // result is the label, a newline, then "date -> service".
        SharedPreferences preferences = func.getSharedPreferences();
        String date = preferences.getString("date_last_backup", "");
        String upload = preferences.getString("upload_last_backup", "");
        String info = func.getstr(R.string.database_backup_date) + "\n" + date + " -> " + upload;
        if (date.isEmpty()) info = func.getstr(R.string.database_no_backup);
        return info;
    }

    /**
     * @param location Ruta donde se buscaran los ficheros para devolver la lista
     *
     * @return Lista con los ficheros que coinciden con la ruta del parámetro [location].
     *
     * Método para devolver la ruta de todas las copias de seguridad de la base de datos.
     * [location] es usado para indicar donde se buscaran los ficheros:
     *             0 = Desde la carpeta de la aplicación del dispositivo.
     *             1 = Desde la carpeta "downloads" del dispositivo.
     */
    public List<ModelFileBackup> getListBackups(int location) {
        // Only location 1 reads the public Downloads folder; any other value reads the app folder.
        File path = folderApp;
        if (location == DOWNLOAD_FOLDER)
            path = folderDownload;

        // sortFilesByDate passes a null listing through unchanged, so the null check that follows
        // still covers a missing or unreadable folder. Entries come out newest first.
        File[] fileList = sortFilesByDate(path.listFiles());
        List<ModelFileBackup> list = new ArrayList<>();
        if (fileList != null && path.exists()) {
            if (fileList.length > 0) {
                for (File f : fileList) {
                    if (f.isFile()) {
                        String file = f.getName();
                        String absolutePath = f.getAbsolutePath();
                        // The extension is the text after the last dot of the absolute path. With
                        // no dot, lastIndexOf gives -1 and substring(0) returns the whole path,
                        // which never equals db or sqlite, so the file is skipped.
                        String extension = absolutePath.substring((absolutePath.lastIndexOf(".") + 1));
                        // The three fixed user names are matched first. Other .db or .sqlite files
                        // are labelled automatic, and anything else, including other .string
                        // files, is left out.
                        if (file.equals("database.db"))
                            list.add(new ModelFileBackup(f, func.getstr(R.string.user) + " db"));
                        else if (file.equals("database.sqlite"))
                            list.add(new ModelFileBackup(f, func.getstr(R.string.user) + " sqlite"));
                        else if (file.equals("database.string"))
                            list.add(new ModelFileBackup(f, func.getstr(R.string.user) + " string"));
                        else if (extension.equals("db") || extension.equals("sqlite"))
                            list.add(new ModelFileBackup(f, func.getstr(R.string.automatic)));
                    }
                }
            }
        }
        return list;
    }

    /**
     * Conserva los 8 ficheros más recientes y elimina los más antiguos.
     */
    public void cleanFolderBackup() {
        if (folderApp.exists()) {
            // Keeps indices 0 to 7 of the newest-first listing, which are the eight most recent
            // entries. Directories such as temp and images are counted too and take slots, and
            // File.delete leaves a non-empty folder in place.
            File[] fileList = sortFilesByDate(folderApp.listFiles());
            if (fileList != null && fileList.length > 0) {
                for (int i = 0; i < fileList.length; i++) {
                    if (i > 7) {
                        fileList[i].delete();
                    }
                }
            }
        }
    }

    /**
     * Elimina todos los ficheros de la carpeta temp.
     */
    public void cleanFolderTemp() {
        // Makes sure both folders exist before emptying temp. Subfolders are kept. A null listing
        // throws inside the try and is only logged.
        if (!folderApp.exists()) folderApp.mkdir();
        if (!folderTemp.exists()) folderTemp.mkdir();
        if (folderTemp.exists()) {
            try {
                for (File f : folderTemp.listFiles()) {
                    if (f.isFile()) f.delete();
                }
            } catch (Exception e) {
                Log.i(TAG, "Error: " + e.getMessage());
            }
        }
    }

    /**
     * Elimina todas las copias de seguridad que se encuentran en la carpeta de la aplicación.
     */
    public void deleteAllBackups() {
        if (folderApp.exists()) {
            // Every entry of the app folder is deleted whatever its name; File.delete does not
            // remove subfolders that still hold files.
            File[] fileList = folderApp.listFiles();
            if (fileList != null && folderApp.exists()) {
                if (fileList.length > 0) {
                    for (File f : fileList) {
                        f.delete();
                    }
                }
            }
        }
    }

    /**
     * Ordena los ficheros de una lista por último modificado.
     * @param files Lista de ficheros que serán ordenados.
     * @return Devuelve la lista de ficheros ordenada por último modificado.
     */
    private File[] sortFilesByDate(File[] files) {
        if(files != null && files.length > 0) {
            // Sorts the array in place. Comparing f2 to f1 reverses the order: for times 100 and
            // 200, compare(f100, f200) gives Long(200).compareTo(100) > 0, so the newer file comes
            // first.
            Arrays.sort(files, new Comparator<File>() {
                public int compare(File f1, File f2) {
                    return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
                }
            });
        }
        return files;
    }

    public File createFileImage(String nombre) {
        // Creates the images subfolder if needed but not the file itself; the caller writes to the
        // returned path.
        File folder = new File(root, "/" + func.getstr(R.string.app_folder) + "/images");
        if (!folder.exists()) folder.mkdir();
        return new File(root, "/" + func.getstr(R.string.app_folder) + "/images/" + nombre);
    }

    @SuppressLint("SimpleDateFormat")
    public File createTempJPG() {
        // The name comes from the current time as yyyyMMdd_HHmmss plus .jpg, so two calls within
        // the same second give the same path.
        String fotoDate = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File file = new File(root, "/" + func.getstr(R.string.app_folder) + "/temp/" + fotoDate + ".jpg");
        // The chosen name is stored under file_image so that it can be looked up later. The file
        // itself is not created here.
        preferences.edit().putString("file_image", file.getName()).apply();
        return file;
    }

    public File getFileJPG(String name, String folder) {
        // Builds root/app_folder/folder/name without checking whether the file exists.
        return new File(root, "/" + func.getstr(R.string.app_folder) + "/" + folder + "/" + name);
    }

    public void setPicassoImage(String nameJPG, ImageView into, String folder) {
        File file = getFileJPG(nameJPG, folder);
        if (file.exists()) {
            int rotation = func.getRotation(file.getAbsolutePath());
            int width = into.getWidth();
            int height = into.getHeight();
            // When the photo carries a rotation, width and height are swapped before resizing,
            // because the rotation turns the image after the resize. With rotation 90 and a
            // 300x200 view, resize(200, 300) then rotate(90) fills 300x200.
            if (rotation != 0)
                Picasso.with(context).load(file).resize(height, width).rotate(rotation).into(into);
            else
                Picasso.with(context).load(file).resize(width, height).into(into);
        } else Picasso.with(context).load(R.drawable.image_not_found).into(into);
    }

    public boolean compressBitmap(Bitmap bitmap, File destination) {
        Log.i(TAG, "Compressing...");
        try {
            FileOutputStream out = new FileOutputStream(destination);
            try {
                // Writes JPEG at quality 50 and overwrites the destination. The finally block
                // closes the stream even if compress throws, and any exception gives false.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
                out.flush();
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return false;
    }

    @SuppressLint("StaticFieldLeak")
    private class ResetDatabase extends AsyncTask<Void, Void, Boolean> {
        /**
         * Created on the UI thread in onPreExecute and dismissed in finish, so it is shown for the
         * whole reset.
         */
        private ProgressDialog dlg;

        protected void onPreExecute() {
            dlg = ProgressDialog.show(context, func.getstr(R.string.dialog_progress), func.getstr(R.string.message_progress_05));
            // Not cancelable, so the user cannot dismiss the progress dialog while the reset runs
            // in the background.
            dlg.setCancelable(false);
        }

        protected Boolean doInBackground(final Void... voi) {
            try {
                Database db = new Database(context);
                // A RuntimeException from reset is logged, and the task returns false: no toast.
                db.reset();
            } catch (RuntimeException e) {
                Log.i(TAG, "Error: " + e.getMessage());
                return false;
            }
            return true;
        }

        protected void onPostExecute(final Boolean success) {
            finish(success);
        }

        protected void finish(Boolean success) {
            // Nothing happens for a cancelled task. Otherwise the dialog closes, and a toast
            // appears only when the reset succeeded.
            if (!isCancelled()) {
                dlg.dismiss();
                if (success) func.toast(R.string.message_toast_04);
            }
        }
    }
}

/*
 * Every action goes through FileManager or a cloud helper and then refreshes the screen. Device
 * actions rebuild the list with showDeviceBackups, while the Dropbox list arrives later through
 * the static setAdapterListBackups. The list widgets, listFiles and location are static and shared
 * by these two paths, so a tap on a row restores the named file from whichever place last filled
 * the list. Dropbox upload and Gmail share copyManualBackup, which first writes the live database
 * to a fixed file name. choosePreference stores the three automatic-backup settings as array
 * positions.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterFileBackup;
import mic.app.gastosdiarios.dropbox.DropboxV2;
import mic.app.gastosdiarios.files.FileManager;
import mic.app.gastosdiarios.gmail.GmailApi;
import mic.app.gastosdiarios.models.ModelFileBackup;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Database screen hosted by ActivityDatabase: backups on the device (create, list and restore the
 * tapped one, delete all), reset of the database, and the cloud actions (Dropbox upload, list and
 * restore; Google Drive restore; a backup sent to the user's Gmail), and the settings of the
 * automatic backup made at the start. Automatic backups to Dropbox and Drive are PRO.
 */
public class FragmentDatabase extends Fragment {

    /** Location codes of the listed backups; the same numbers FileManager.restoreDatabase takes. */
    private static final int LOCATION_DEVICE = FileManager.APPLICATION_FOLDER;
    private static final int LOCATION_DRIVE = 1;
    private static final int LOCATION_DROPBOX = 2;
    /** DropboxV2 actions. */
    private static final int DROPBOX_UPLOAD = 0;
    private static final int DROPBOX_LIST = 2;
    /**
     * File name of the copy made for the Dropbox upload and for Gmail. It is also the name
     * proposed for Drive when the date is not ten characters long.
     */
    private static final String MANUAL_BACKUP = "database.sqlite";

    /**
     * Static because GetFileListFromDropbox hands its list over through setAdapterListBackups
     * while ActivityLogin may be in front of this screen.
     */
    private static ListView listBackups;
    private static TextView textListTitle;
    /**
     * Rows behind the adapter on screen, replaced together with it; it starts empty, so the size
     * check ignores a tap before any list is loaded.
     */
    private static List<ModelFileBackup> listFiles = new ArrayList<>();
    /**
     * Place the current listFiles came from; it decides which location restoreDatabase is given
     * for a tapped row, and it starts as the device.
     */
    private static int location = LOCATION_DEVICE;

    private Context context;
    private Activity activity;
    private Function func;
    private CustomDialog dialog;
    private FileManager fileManager;
    private TextView textLastBackup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_database, container, false);
        context = getActivity();
        activity = getActivity();
        func = new Function(context);
        dialog = new CustomDialog(context, activity);
        fileManager = new FileManager(context, activity);

        Theme theme = new Theme(context, rootView);
        textLastBackup = theme.setTextView(R.id.textLastBackup);
        textListTitle = theme.setTextView(R.id.textListTitle);
        listBackups = theme.setListView(R.id.listBackups);

        theme.setButton(R.id.buttonBackup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fileManager.createBackup();
                // Reloads the device list so the new backup appears and the last-backup text is
                // updated.
                showDeviceBackups();
            }
        });
        theme.setButton(R.id.buttonListDevice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeviceBackups();
            }
        });
        theme.setButton(R.id.buttonDeleteAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDeleteAll();
            }
        });
        theme.setButton(R.id.buttonReset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FileManager handles the reset; the backup list is not reloaded here.
                fileManager.resetDatabase();
            }
        });
        // Defaults as FileManager reads them: daily, on the device, only on Wi-Fi.
        choosePreference(theme.setSpinner(R.id.textBackupPeriod), "backup_period", R.array.backup_periods, 1);
        choosePreference(theme.setSpinner(R.id.textBackupSendTo), "backup_send_to", R.array.backup_places, 0);
        choosePreference(theme.setSpinner(R.id.textBackupConnection), "backup_connection", R.array.backup_connections, 0);
        theme.setButton(R.id.buttonUploadDropbox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadToDropbox();
            }
        });
        theme.setButton(R.id.buttonListDropbox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only starts the listing: DropboxV2 gets no file or name, and the rows reach this
                // screen later through setAdapterListBackups.
                new DropboxV2(context, activity, DROPBOX_LIST, null, null);
            }
        });
        theme.setButton(R.id.buttonRestoreDrive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askDriveFileName();
            }
        });
        theme.setButton(R.id.buttonMail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mailBackup();
            }
        });

        // A tap restores the backup from the place the list came from (FileManager confirms).
        listBackups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position past the end of listFiles is ignored, so restoreDatabase only
                // receives a name from the current list.
                if (position < listFiles.size()) {
                    fileManager.restoreDatabase(listFiles.get(position).getFileName(), location);
                }
            }
        });

        showDeviceBackups();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume, not only when the view is created.
        textLastBackup.setText(fileManager.getInfoLastBackup());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The views are cleared with the view, so the static setAdapterListBackups, which checks
        // for null, does not write into widgets of a destroyed screen.
        listBackups = null;
        textListTitle = null;
    }

    /**
     * Shows a list of backups in the screen's list; called by GetFileListFromDropbox with the
     * files found on Dropbox.
     */
    public static void setAdapterListBackups(AdapterFileBackup adapter, List<ModelFileBackup> list) {
        // listFiles and location are set even when the views are gone; the next showDeviceBackups
        // resets both to the device.
        listFiles = list;
        location = LOCATION_DROPBOX;
        if (listBackups != null) {
            listBackups.setAdapter(adapter);
        }
        if (textListTitle != null) {
            textListTitle.setText(R.string.database_list_dropbox);
        }
    }

    private void showDeviceBackups() {
        // The device list is handed as one value to listFiles, the adapter and the title, so the
        // rows, the taps and the empty title agree.
        List<ModelFileBackup> list = fileManager.getListBackups(LOCATION_DEVICE);
        listFiles = list;
        location = LOCATION_DEVICE;
        listBackups.setAdapter(new AdapterFileBackup(context, list, LOCATION_DEVICE));
        // The title says empty when no backup is found; an empty list still gets an adapter and
        // stays blank.
        textListTitle.setText(list.isEmpty() ? R.string.database_list_empty : R.string.database_list_device);
        textLastBackup.setText(fileManager.getInfoLastBackup());
    }

    /**
     * Shows the automatic-backup setting stored under key and lets the user pick another; the
     * position in the array is the int that FileManager reads.
     */
    private void choosePreference(final TextView view, final String key, int arrayId, final int defaultValue) {
        final String[] items = getResources().getStringArray(arrayId);
        final SharedPreferences preferences = func.getSharedPreferences();
        // The stored int is used as an index into items; for example, backup_period with no stored
        // value shows items[1].
        view.setText(items[preferences.getInt(key, defaultValue)]);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(context)
                        .setSingleChoiceItems(items, preferences.getInt(key, defaultValue), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                // The tapped index itself is stored, so the order of the array
                                // entries is what FileManager receives; reordering the array
                                // changes the meaning of stored settings.
                                preferences.edit().putInt(key, which).apply();
                                view.setText(items[which]);
                                d.dismiss();
                            }
                        })
                        .show();
            }
        });
    }

    private void confirmDeleteAll() {
        final Dialog confirm = dialog.buildDialog(R.layout.dialog_confirm, true);
        TextView textBody = dialog.setTextDialog(R.id.textBody);
        Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);
        textBody.setText(R.string.database_delete_all_question);
        buttonOk.setText(R.string.button_yes);
        buttonCancel.setText(R.string.button_no);

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list reloads after deletion so it no longer shows the removed files.
                fileManager.deleteAllBackups();
                confirm.dismiss();
                showDeviceBackups();
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm.dismiss();
            }
        });
    }

    /**
     * Copies the live database to the manual backup file of the app folder, without a dialog.
     * Returns null when the copy fails.
     */
    private File copyManualBackup() {
        // Makes sure the app folder exists before the copy writes into it.
        fileManager.createFolders();
        File folder = new File(Environment.getExternalStorageDirectory(), "/" + func.getstr(R.string.app_folder));
        File backup = new File(folder, MANUAL_BACKUP);
        // Path of the live database named "database"; the copy is taken from this file as it is.
        File database = context.getDatabasePath("database");
        // On failure an attention dialog is shown and null tells the caller to stop, so neither
        // Dropbox nor Gmail is given a file.
        if (fileManager.copyFile(database, backup)) return backup;
        dialog.createDialog(R.string.message_attention_06, "", R.layout.dialog_attention);
        return null;
    }

    private void uploadToDropbox() {
        File backup = copyManualBackup();
        if (backup != null) {
            new DropboxV2(context, activity, DROPBOX_UPLOAD, backup, backup.getName());
        }
    }

    /**
     * Asks for the name of the backup to restore from Google Drive; today's automatic backup name
     * is proposed.
     */
    private void askDriveFileName() {
        String date = func.getDate();
        String name = MANUAL_BACKUP;
        // A ten-character date has its characters 6–9, 3–4 and 0–1 put in that order, so a date
        // written as DD?MM?YYYY gives database-YYYY-MM-DD.sqlite; any other length keeps
        // database.sqlite.
        if (date.length() == 10) {
            name = "database-" + date.substring(6, 10) + "-" + date.substring(3, 5) + "-"
                    + date.substring(0, 2) + ".sqlite";
        }
        final EditText editName = new EditText(context);
        editName.setSingleLine(true);
        editName.setText(name);

        new AlertDialog.Builder(context)
                .setTitle(R.string.database_restore_drive)
                .setMessage(R.string.database_drive_file_name)
                .setView(editName)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        String fileName = editName.getText().toString().trim();
                        // An empty or blank name is ignored; the trimmed text is the name
                        // FileManager is given for Drive.
                        if (!fileName.isEmpty()) {
                            fileManager.restoreDatabase(fileName, LOCATION_DRIVE);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Sends a fresh backup to the user's own Gmail through GmailApi, which reads the mail from
     * these preferences.
     */
    private void mailBackup() {
        File backup = copyManualBackup();
        if (backup == null) return;
        // apply() updates the in-memory preferences at once, so GmailApi, started right after,
        // already reads the new subject, body and attachment path.
        SharedPreferences.Editor editor = func.getSharedPreferences().edit();
        editor.putString("mail_subject", func.getstr(R.string.app_name) + " - " + func.getstr(R.string.database_mail_subject));
        editor.putString("mail_body", func.getstr(R.string.database_mail_body) + " " + func.getDate());
        editor.putString("mail_attachment", backup.getAbsolutePath());
        editor.apply();
        startActivity(new Intent(context, GmailApi.class));
    }
}

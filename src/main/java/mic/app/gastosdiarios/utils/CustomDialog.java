/*
 * Builds and shows themed dialogs and popups, then lets callers style views of the dialog built
 * last, and composes these into ready-made message, confirmation, picker and category-copy
 * dialogs. createThemedDialog sets the content layout and replaces the shared theme field with a
 * Theme rooted at that dialog's content view. The setter wrappers and setPositionChange all go
 * through that field, so they must be called after a build and only reach the newest dialog. The
 * date picker reads and writes the "real_date" preference, and copyCategories writes category rows
 * straight to the database in one transaction.
 */
package mic.app.gastosdiarios.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityAboutPRO;
import mic.app.gastosdiarios.activities.ActivityEditCategories;
import mic.app.gastosdiarios.files.Database;

/**
 * Builds themed dialogs. buildDialog/buildPopupDialog create and show a Dialog; the set*Dialog(id)
 * methods then find and style views inside the dialog built last. Also owns the "real_date"
 * preference: the date (dd/MM/yyyy, as Function.getDate()) that the record forms save.
 */
public class CustomDialog {

    private Context context;
    private Activity activity;
    private Function func;
    private SharedPreferences preferences;
    /**
     * Replaced on every createThemedDialog and null until the first build; every view setter and
     * setPositionChange reads it.
     */
    private Theme theme;

    /**
     * The activity is needed to launch screens and to host the date and time pickers; the context
     * serves resources, preferences and the database.
     */
    public CustomDialog(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        func = new Function(context);
        preferences = func.getSharedPreferences();
    }

    // <editor-fold desc="Builders">
    public Dialog buildDialog(int layout, boolean cancelable) {
        Dialog dialog = createThemedDialog(layout);
        dialog.setCancelable(cancelable);
        // The window size is set only after show, and setWidth then applies its layout to the
        // shown window.
        dialog.show();
        // Ninety percent of the screen width: a 1080 px wide screen gives a 972 px dialog, with
        // its height wrapping the content.
        setWidth(dialog, 0.9);
        return dialog;
    }

    /** A light-dimmed dialog closed by a touch outside, for action lists and short notes. */
    public Dialog buildPopupDialog(int layout) {
        Dialog dialog = createThemedDialog(layout);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setDimAmount(0.2f);
        dialog.show();
        // Seventy percent of the width: a 1080 px screen gives 756 px.
        setWidth(dialog, 0.7);
        return dialog;
    }

    /** The caller sets the content and shows it. */
    public PopupWindow buildPopupWindow(View anchor) {
        // The Theme is rooted at the anchor, so building a popup window leaves the shared theme
        // field untouched.
        Theme anchorTheme = new Theme(context, anchor);
        PopupWindow popupWindow = new PopupWindow(context);
        popupWindow.setWidth(anchorTheme.getDP(240));
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(anchorTheme.getDialogBackgroundDrawable());
        // With a background drawable set, focus plus outside touch lets a touch outside the window
        // close it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        return popupWindow;
    }

    /** Places the dialog beside the anchor: below its middle in the upper half, above it otherwise. */
    public void setPositionChange(Dialog dialog, View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Example on a 2000 px high screen: an anchor 100 px high whose top is at 400 px is in the
        // upper half, so the dialog's top sits 450 px from the top, at the anchor's middle. With
        // its top at 1500 px, y = 2000 - 1500 - 50 = 450, now measured up from the bottom.
        if (location[1] < screenHeight / 2) {
            params.gravity = Gravity.TOP | Gravity.END;
            params.y = location[1] + anchor.getHeight() / 2;
        } else {
            params.gravity = Gravity.BOTTOM | Gravity.END;
            params.y = screenHeight - location[1] - anchor.getHeight() / 2;
        }
        // END gravity makes x a margin of 16 dp from the right edge, converted through the theme
        // of the last built dialog.
        params.x = theme.getDP(16);
        window.setAttributes(params);
    }

    /** One-shot message: text res, a second line ("" hides it) and an OK button. */
    public void createDialog(int message, String text, int layout) {
        // The layout must hold textLine1, textLine2 and buttonOk, since each is looked up without
        // a null check.
        final Dialog dialog = buildDialog(layout, true);
        setTextDialog(R.id.textLine1).setText(message);
        TextView textLine2 = setTextDialog(R.id.textLine2);
        if (text == null || text.isEmpty()) textLine2.setVisibility(View.GONE);
        else textLine2.setText(text);
        setButtonDialog(R.id.buttonOk).setOnClickListener(dismiss(dialog));
    }

    private Dialog createThemedDialog(int layout) {
        // Falls back to the plain context when no activity was given.
        Dialog dialog = new Dialog(activity != null ? activity : context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        // Rooting the Theme at this dialog's content view makes later lookups by id find views of
        // this dialog only.
        theme = new Theme(context, dialog.getWindow().getDecorView().findViewById(android.R.id.content));
        dialog.getWindow().setBackgroundDrawable(theme.getDialogBackgroundDrawable());
        theme.setTitleDialog(R.id.titleDialog);
        theme.setDialogLayout(R.id.layoutMain);
        theme.setDialogRelativeLayout(R.id.relativeLayoutMain);
        return dialog;
    }

    private void setWidth(Dialog dialog, double part) {
        // The product is truncated toward zero when cast to int.
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * part);
        dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Shared by every Close, No and OK button that only needs to close its dialog.
     */
    private View.OnClickListener dismiss(final Dialog dialog) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        };
    }
    // </editor-fold>

    // <editor-fold desc="Views of the dialog built last">
    public TextView setTitleDialog(int id) {
        // Each wrapper looks up the id in the last built dialog through the theme and returns the
        // styled view.
        return theme.setTitleDialog(id);
    }

    public TextView setTextDialog(int id) {
        return theme.setTextDialog(id);
    }

    public Button setButtonDialog(int id) {
        return theme.setButton(id);
    }

    public EditText setEditDialog(int id) {
        return theme.setEditText(id);
    }

    public TextView setSpinnerDialog(int id) {
        return theme.setSpinner(id);
    }

    public TextView setHeaderDialog(int id) {
        return theme.setHeaderText(id);
    }

    public TextView setCellDialog(int id) {
        return theme.setCellNormal(id);
    }

    public CheckBox setCheckBoxDialog(int id) {
        return theme.setCheckBox(id);
    }

    public Switch setSwitchDialog(int id) {
        return theme.setSwitch(id);
    }

    public ListView setListViewDialog(int id) {
        return theme.setListView(id);
    }

    public RecyclerView setRecyclerViewDialog(int id) {
        return theme.setRecyclerView(id);
    }

    public ImageView setImageDialog(int id) {
        return theme.setImageView(id);
    }

    public LinearLayout setLayoutLine(int id) {
        return theme.setLayoutLine(id);
    }
    // </editor-fold>

    // <editor-fold desc="Date and time">
    /** Stores the date (dd/MM/yyyy) that the next save of a record uses. */
    public void updateRealDate(String date) {
        // apply writes to disk in the background, but a later read of the same preferences in this
        // process already sees the new value.
        preferences.edit().putString("real_date", date).apply();
    }

    /**
     * Date picker starting at the label's date (its tag, dd/MM/yyyy) or else "real_date"; the pick
     * goes to the label, to its tag and to "real_date". The add forms save the date of their own
     * label's tag, since "real_date" is shared by every form.
     */
    public void dialogDate(final TextView textView) {
        Object shown = textView.getTag();
        // The tag is used only when it is a String; otherwise the saved "real_date" is used, and
        // today's date when none is saved.
        String date = shown instanceof String ? (String) shown : preferences.getString("real_date", func.getDate());
        new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePicker months are 0-based, so 1 is added: day 5 with month index 2 gives
                // "05/03/" followed by the year.
                String picked = func.doubleDigit(day) + "/" + func.doubleDigit(month + 1) + "/" + year;
                // The pick is stored both in the shared preference and in the label's own tag, so
                // the next opening of this label starts from it.
                updateRealDate(picked);
                textView.setTag(picked);
                textView.setText(func.getDateToDisplay(picked));
            }
        }, func.getYearNumber(date), func.getMonthNumber(date) - 1, func.getDayNumber(date)).show();
    }

    /** Time picker starting at the label's time; the pick goes to the label as display text. */
    public void dialogTime(final TextView textView) {
        // getTimeApp turns the shown text into "HH:mm:ss", giving the current time when it cannot
        // read it; in 12-hour mode "3:45 PM" becomes "15:45:00", so the picker opens at 15 and 45.
        String[] time = func.getTimeApp(textView.getText().toString()).split(":");
        new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                textView.setText(func.getTime(hourOfDay, minute));
            }
        }, func.strToInt(time[0]), func.strToInt(time[1]), func.is24HoursMode()).show();
    }
    // </editor-fold>

    // <editor-fold desc="Messages">
    /** The feature needs PRO; Yes opens the PRO screen. */
    public void dialogLicenseRequired() {
        // dialog_confirm supplies textBody, buttonOk and buttonCancel, relabelled here as Yes and
        // No.
        final Dialog dialog = buildDialog(R.layout.dialog_confirm, true);
        setTextDialog(R.id.textBody).setText(R.string.message_license_required);
        Button buttonOk = setButtonDialog(R.id.buttonOk);
        Button buttonCancel = setButtonDialog(R.id.buttonCancel);
        buttonOk.setText(R.string.button_yes);
        buttonCancel.setText(R.string.button_no);

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is closed before the new screen starts so it is not left open behind
                // it.
                dialog.dismiss();
                activity.startActivity(new Intent(activity, ActivityAboutPRO.class));
                activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });
        buttonCancel.setOnClickListener(dismiss(dialog));
    }

    /** A permission was denied: 0 storage, 1 camera, 2 gallery. Resolve opens the app's settings. */
    public void dialogPermission(int permission) {
        final Dialog dialog = buildDialog(R.layout.dialog_permissions, true);
        // Any value other than 1 or 2 falls through to the storage message.
        int message = R.string.message_permission_storage;
        if (permission == 1) message = R.string.message_permission_camera;
        if (permission == 2) message = R.string.message_permission_gallery;
        setTextDialog(R.id.textLine1).setText(message);
        setTextDialog(R.id.textLine2).setText(R.string.message_permission_settings);

        setButtonDialog(R.id.buttonResolve).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A "package" URI with this app's package name opens this app's own details page
                // in the system settings.
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                activity.startActivity(intent);
            }
        });
        setButtonDialog(R.id.buttonClose).setOnClickListener(dismiss(dialog));
    }

    /**
     * The account has no categories: Yes gives it a copy of the categories of the account that
     * has most. When no account has any, the category editor opens instead.
     */
    public void dialogCreateCategories(final String account) {
        final Dialog dialog = buildDialog(R.layout.dialog_confirm, true);
        setTextDialog(R.id.textBody).setText(R.string.message_create_categories);
        Button buttonOk = setButtonDialog(R.id.buttonOk);
        Button buttonCancel = setButtonDialog(R.id.buttonCancel);
        buttonOk.setText(R.string.button_yes);
        buttonCancel.setText(R.string.button_no);

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The copy runs on the click, on the UI thread; a result of 0 means no other
                // account has categories or no insert succeeded.
                if (copyCategories(account) > 0) {
                    func.toast(R.string.message_toast_01);
                } else {
                    activity.startActivity(new Intent(activity, ActivityEditCategories.class));
                    activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
                }
            }
        });
        buttonCancel.setOnClickListener(dismiss(dialog));
    }

    private int copyCategories(String account) {
        SQLiteDatabase db = new Database(context).getSQLiteDatabase();
        // Groups the rows of every other account, orders the groups by row count and keeps the
        // first, so the account with the most categories is the source.
        Cursor source = db.rawQuery("SELECT account FROM table_categories WHERE account<>? "
                + "GROUP BY account ORDER BY COUNT(*) DESC LIMIT 1", new String[]{account});
        // moveToFirst is false when no other account has any category, which ends the copy with 0.
        String from = source.moveToFirst() ? source.getString(0) : null;
        source.close();
        if (from == null) return 0;

        int count = 0;
        Cursor rows = db.query("table_categories", null, "account=?", new String[]{from}, null, null, null);
        // The inserts share one transaction, so they are committed together or not at all.
        db.beginTransaction();
        try {
            while (rows.moveToNext()) {
                ContentValues values = new ContentValues();
                // Copies every column except _id, each read as a string, so every inserted row
                // gets a new id from the table.
                for (int i = 0; i < rows.getColumnCount(); i++) {
                    if (!rows.getColumnName(i).equals("_id")) values.put(rows.getColumnName(i), rows.getString(i));
                }
                // The owner column is overwritten so the copies belong to the target account.
                values.put("account", account);
                // insert returns -1 on failure, so only rows actually written are counted.
                if (db.insert("table_categories", null, values) != -1) count++;
            }
            db.setTransactionSuccessful();
        } finally {
            // endTransaction commits only when setTransactionSuccessful was reached; an exception
            // in the loop rolls all inserts back, and the cursor is closed either way.
            db.endTransaction();
            rows.close();
        }
        return count;
    }
    // </editor-fold>
}

/*
 * Runs the actions offered for one row of a list of money movements: a popup menu leads to
 * editing, deleting, copying or viewing the record's photos. Every action reads the record's
 * columns from the adapter's cursor and identifies it by the row id given to the constructor.
 * Editing and copying build a form whose chosen account, sign, date index and photo list live in
 * fields shared with the account, category and photo pickers; saving writes through Database.
 * Deleting asks first, removes the row or both sides of a transfer, fades the row view and then
 * re-queries. Each re-query also refreshes the running total, once setTextTotal has supplied its
 * view.
 */
package mic.app.gastosdiarios.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityShowPhotos;
import mic.app.gastosdiarios.adapters.AdapterAccountsSelection;
import mic.app.gastosdiarios.adapters.AdapterCategoriesSelection;
import mic.app.gastosdiarios.adapters.AdapterImageText;
import mic.app.gastosdiarios.adapters.AdapterList;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.files.FileManager;
import mic.app.gastosdiarios.models.ModelAccounts;
import mic.app.gastosdiarios.models.ModelCategories;
import mic.app.gastosdiarios.models.ModelImageText;

public class EditRecords {

    private static final String TAG = "EDIT_RECORDS";
    /**
     * Positions in the action menu. Copy and show-images are appended after
     * func.getListActions(false), so positions 2 and 3 hold only while that list has exactly the
     * two entries for edit and delete.
     */
    private static final int RECORD_EDIT = 0;
    private static final int RECORD_DELETE = 1;
    private static final int RECORD_DUPLICATE = 2;
    private static final int RECORD_SHOW_IMAGES = 3;
    private Activity activity;
    private Context context;
    private CustomDialog dialog;
    private Cursor cursor;
    /**
     * File names taken from the record's "picture" column. Slot i of the three photo views shows
     * entry i.
     */
    private List<String> photos = new ArrayList<>();
    /**
     * Names the user removed in the photo viewer. Their files are deleted from disk only after a
     * successful save of an ordinary edit.
     */
    private List<String> photosDeleted = new ArrayList<>();
    private FileManager fileManager;
    private Function func;
    private SharedPreferences preferences;
    private View parentView;
    private TextView textTotal;
    private String signFilter;
    private Theme appTheme;
    private AdapterList adapterList;
    private Database database;
    /**
     * The edit and non-transfer copy paths pass this to writeMovement. Copying sets it to 0, the
     * value also used when transfer legs are written as new rows.
     */
    private int id; // id cursor
    private Currency currency;

    /**
     * Shared with the save handler, which overwrites it from the "real_date" preference before
     * writing.
     */
    private String realDate;
    /**
     * Sign of the record being edited, "+" for income. It also filters the category picker.
     */
    private String signEdit;
    /**
     * Starts as the record's account and changes when another one is picked. Both the category
     * list and the saved row use the current value.
     */
    private String account;
    /**
     * Key that links the two movements of a transfer. It is used to update them together or to
     * find them for copying.
     */
    private String dateIdx;
    private TextView spinnerCategory;
    private TextView spinnerAccount;
    private TextView textDate;
    private TextView textTime;
    private ImageView imageAccount;
    private ImageView imageCategory;
    private ImageView imagePhoto01;
    private ImageView imagePhoto02;
    private ImageView imagePhoto03;

    /**
     * The row id is narrowed from long to int. The cursor is taken from the adapter once here and
     * replaced by each call to updateAdapter.
     */
    public EditRecords(Activity activity, Context context, View view, AdapterList adapterList, long row) {

        this.activity = activity;
        this.cursor = adapterList.getCursor();
        this.adapterList = adapterList;
        this.context = context;
        this.currency = new Currency(context);
        this.parentView = view;
        this.id = (int) row;

        database = new Database(context);
        dialog = new CustomDialog(context, activity);
        fileManager = new FileManager(context, activity);
        func = new Function(context);
        appTheme = new Theme(context, view);
        preferences = func.getSharedPreferences();
    }

    /**
     * The popup lists the shared edit and delete actions, then copy and show-images. Its click
     * positions are mapped onto the constants above.
     */
    public void showMenuActions() {

        final Dialog dialogContext = dialog.buildPopupDialog(R.layout.dialog_listview);

        List<ModelImageText> items = func.getListActions(false);
        items.add(new ModelImageText(R.drawable.option_copy, R.string.copy));
        items.add(new ModelImageText(R.drawable.option_gallery, R.string.show_images));

        ListView lv = dialog.setListViewDialog(R.id.listView);

        AdapterImageText adapter = new AdapterImageText(context, func.isTablet(), items, true);

        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {

                switch (position) {
                    case RECORD_EDIT:
                        editRecord(false);
                        break;
                    case RECORD_DELETE:
                        deleteRecord();
                        break;
                    case RECORD_DUPLICATE:
                        editRecord(true);
                        break;
                    case RECORD_SHOW_IMAGES:
                        showPhotos();
                        break;
                }

                // Dismisses the menu after any choice. An action that opens its own dialog has
                // already built it by this point.
                dialogContext.dismiss();
            }
        });

        // Places the popup relative to the pressed row's view.
        dialog.setPositionChange(dialogContext, parentView);
    }

    /**
     * Hands the raw "picture" string to the photo screen. An empty string means the record has no
     * photos, so an information dialog is shown instead.
     */
    private void showPhotos() {

        String strPhotos = database.getString(cursor, "picture");

        if (!strPhotos.isEmpty()) {

            Bundle bundle = new Bundle();
            bundle.putString("photos", strPhotos);
            Intent intent = new Intent(context, ActivityShowPhotos.class);
            intent.putExtras(bundle);

            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);

        } else dialog.createDialog(R.string.message_information_17, "", R.layout.dialog_information);
    }

    /**
     * Must be called before any action if the total should refresh. A signFilter of "*" shows
     * income minus expenses; any other value sums only that sign.
     */
    public void setTextTotal(TextView textTotal, String signFilter) {
        this.textTotal = textTotal;
        this.signFilter = signFilter;
    }

    /**
     * With duplicate true, the same form opens titled as a copy and is saved as a new record.
     */
    private void editRecord(boolean duplicate) {

        // A closed cursor cannot supply the record's columns, so the form is never built.
        if (cursor.isClosed()) {
            dialog.createDialog(R.string.message_attention_47, "", R.layout.dialog_attention);
            return;
        }

        final Dialog dialogContext = dialog.buildDialog(R.layout.dialog_edit_movement, true);

        TextView titleDialog = dialog.setTitleDialog(R.id.titleDialog);
        final EditText editAmount = dialog.setEditDialog(R.id.editAmount);
        final EditText editDetail = dialog.setEditDialog(R.id.editDetail);

        ImageView imageAmount = dialogContext.findViewById(R.id.imageAmount);
        imageAccount = dialogContext.findViewById(R.id.imageAccount);
        imageCategory = dialogContext.findViewById(R.id.imageCategory);
        spinnerCategory = dialog.setSpinnerDialog(R.id.spinnerCategory);
        spinnerAccount = dialog.setSpinnerDialog(R.id.spinnerAccount);
        textDate = dialog.setSpinnerDialog(R.id.textDate);
        textTime = dialog.setSpinnerDialog(R.id.textTime);

        ImageView imageCalc = dialog.setImageDialog(R.id.imageCalculator);

        imagePhoto01 = dialogContext.findViewById(R.id.imagePhoto01);
        imagePhoto02 = dialogContext.findViewById(R.id.imagePhoto02);
        imagePhoto03 = dialogContext.findViewById(R.id.imagePhoto03);

        // The camera and gallery buttons are hidden. In this form photos can be removed but not
        // added.
        dialog.setImageDialog(R.id.imageCamera).setVisibility(View.GONE);
        dialog.setImageDialog(R.id.imageGallery).setVisibility(View.GONE);
        dialog.setLayoutLine(R.id.layoutLine1).setVisibility(View.GONE);
        dialog.setLayoutLine(R.id.layoutLine2).setVisibility(View.GONE);

        Button buttonSave = dialog.setButtonDialog(R.id.buttonSave);
        Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

        // values
        signEdit = getString("sign");
        // The save handler takes the date from the "real_date" preference, falling back to
        // func.getDate(). This field is used only to fill the form and seed the dialog below.
        realDate = getString("date");
        account = getString("account");
        String category = getString("category");
        double amount = getDouble("amount");
        String detail = getString("detail");
        String time = getString("time");
        dateIdx = getString("date_idx");
        // The record's own photo list replaces whatever an earlier form on this instance left
        // here.
        photos = func.stringToList(getString("picture"));

        final boolean transfer = getBoolean("transfer");
        final boolean confirmed = getBoolean("confirmed");

        // The category icon depends on the transfer flag as well as on category, sign and account.
        int resource = database.getCategoryIcon(category, signEdit, account, transfer);

        imageAmount.setImageResource(signEdit.equals("+") ?
                R.drawable.cristal_add_income : R.drawable.cristal_add_expense);

        editAmount.setText(currency.roundDouble(amount));

        imageAccount.setImageResource(database.getAccountIcon(account));
        spinnerAccount.setText(account);

        imageCategory.setImageResource(resource);
        spinnerCategory.setText(category);

        editDetail.setText(detail);

        textDate.setText(func.getDateToDisplay(realDate));
        textTime.setText(func.getTimeToDisplay(time));

        // Passes the record's date to the dialog helper that also runs the date picker, so the
        // form starts from the stored date.
        dialog.updateRealDate(realDate);

        // The photos load on the first pre-draw, once the image views are laid out. The listener
        // removes itself so this happens only once, and returning false cancels that one drawing
        // pass.
        imagePhoto01.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                ViewTreeObserver obs = imagePhoto01.getViewTreeObserver();

                if (obs.isAlive()) obs.removeOnPreDrawListener(this);

                loadPhotos();

                return false;
            }
        });

        // duplicate
        if (duplicate) {
            // A zero id makes the save write a new row rather than overwrite the original.
            id = 0;
            titleDialog.setText(R.string.copy);
        }

        // Account and category are locked for transfers because each leg keeps its own. The
        // remaining controls are enabled explicitly.
        if (transfer) {
            editAmount.setEnabled(true);
            spinnerAccount.setEnabled(false);
            spinnerCategory.setEnabled(false);
            editDetail.setEnabled(true);
            textDate.setEnabled(true);
            textTime.setEnabled(true);
            buttonSave.setEnabled(true);
        }

        imageCalc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                new Calculator(editAmount, context, activity);
            }
        });

        buttonSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Placeholder text that means no category is chosen. resetSpinnerCategory puts it
                // back after an account change.
                String emptyItem = func.getstr(R.string.spinner_category);
                String amount = editAmount.getText().toString();
                String time = func.getTimeApp(textTime.getText().toString());
                String category = spinnerCategory.getText().toString();
                String detail = editDetail.getText().toString();

                realDate = preferences.getString("real_date", func.getDate());

                boolean valid = true;

                // The checks run in order: empty or exactly "0", then missing category, then not
                // numeric. For example "0.00" passes the first check and is then judged by
                // isValidDouble.
                if (amount.equals("") || amount.equals("0")) {

                    dialog.createDialog(R.string.message_attention_01, "", R.layout.dialog_attention);
                    valid = false;

                } else if (category.equals(emptyItem)) {

                    dialog.createDialog(R.string.message_attention_03, "", R.layout.dialog_attention);
                    valid = false;

                } else if (!func.isValidDouble(amount)) {

                    String message = func.getstr(R.string.message_attention_46);

                    dialog.createDialog(R.string.message_attention_01, message, R.layout.dialog_attention);
                    valid = false;
                }

                // Formatting runs before the validity test, but its result is used only when valid
                // is true.
                amount = func.getFormattedValue(amount);

                if (valid) {

                    // An edited transfer updates both legs at once through their shared dateIdx. A
                    // copied transfer is rebuilt from the original legs. Anything else writes one
                    // row under id, which is 0 for a copy.
                    if (transfer && !duplicate) {
                        database.updateTransfer(amount, detail, realDate, time, dateIdx);
                        Log.i(TAG, "update transfer: " + func.getDateIdx(realDate, time));

                    } else if (transfer) {
                        // A copied transfer is written as a new pair, one movement for each side.
                        Cursor legs = database.getSQLiteDatabase().query("table_movements", null,
                                "transfer='1' AND date_idx=?", new String[]{dateIdx}, null, null, null);
                        // Each leg found under the original dateIdx keeps its own account,
                        // category and sign. Amount, detail, date and time come from the form, the
                        // photo list is empty and id 0 is passed.
                        while (legs.moveToNext()) {
                            database.writeMovement(0, database.getString(legs, "account"), database.getString(legs, "category"),
                                    amount, database.getString(legs, "sign"), detail, realDate, time, "", confirmed, true);
                        }
                        // This query cursor is separate from the adapter's and is closed once the
                        // legs are written.
                        legs.close();

                    } else {
                        // Uses the account picked in the form and the record's original sign,
                        // which the form cannot change.
                        database.writeMovement(id, account, category, amount, signEdit, detail, realDate, time, func.listToString(photos), confirmed, transfer);
                    }

                    func.toast(R.string.message_toast_01);

                    // Removed photos are deleted from disk only after a successful save of the
                    // record itself. Cancelling keeps the files, and so do a copy and a transfer,
                    // whose original row still names them.
                    if (!transfer && !duplicate) deletePhotos();

                    // Re-queries before the dialog closes, so the list and the total already show
                    // the saved values.
                    updateAdapter();
                    dialogContext.dismiss();
                }
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogContext.dismiss();
            }
        });

        // Opening the account list can change the account field and clear the category.
        spinnerAccount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showListAccounts();
            }
        });

        spinnerCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showListCategories();
            }
        });

        textDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dialogDate(textDate);
            }
        });

        textTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dialogTime(textTime);
            }
        });

        // images
        imagePhoto01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogViewPhoto(0);
            }
        });

        imagePhoto02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogViewPhoto(1);
            }
        });

        imagePhoto03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogViewPhoto(2);
            }
        });
    }

    /**
     * Categories are listed for the current sign and account. When none exist, a dialog to create
     * categories for that account opens instead.
     */
    private void showListCategories() {

        String currentCategory = spinnerCategory.getText().toString();
        final List list = database.getListRowCategories(currentCategory, signEdit, account, false);

        if (list.isEmpty()) {
            dialog.dialogCreateCategories(account);
            return;
        }

        final Dialog dialogContext = dialog.buildDialog(R.layout.dialog_listview, true);

        ListView lv = dialog.setListViewDialog(R.id.listView);

        AdapterCategoriesSelection adapter = new AdapterCategoriesSelection(context, func.isTablet(), list);

        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {

                // The raw list holds ModelCategories entries in the same order as the adapter
                // rows, so the click position indexes it directly.
                ModelCategories model = (ModelCategories) list.get(pos);

                String category = model.getCategory();

                spinnerCategory.setText(category);
                // Switches from the placeholder colour to the normal edit-text colour once a real
                // category is set.
                spinnerCategory.setTextColor(appTheme.getEditTextColor());

                imageCategory.setImageResource(model.getResource());

                dialogContext.dismiss();
            }
        });
    }

    /**
     * Picking an account replaces the shared account field. The category is then cleared because
     * the category list depends on the account.
     */
    private void showListAccounts() {

        final List list = database.getListRowAccounts(account);

        final Dialog dialogContext = dialog.buildDialog(R.layout.dialog_listview, true);

        ListView lv = dialog.setListViewDialog(R.id.listView);

        AdapterAccountsSelection adapter = new AdapterAccountsSelection(context, func.isTablet(), list);

        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {

                ModelAccounts model = (ModelAccounts) list.get(pos);

                account = model.getAccount();
                spinnerAccount.setText(account);
                imageAccount.setImageResource(model.getResource());

                resetSpinnerCategory();

                dialogContext.dismiss();
            }
        });
    }

    /**
     * Restores the empty icon and the placeholder text. The save check then rejects the form until
     * a category is picked again.
     */
    private void resetSpinnerCategory() {

        imageCategory.setImageResource(R.drawable.category_empty);
        appTheme.changeDrawableColor(imageCategory, appTheme.getTextColor());

        spinnerCategory.setText(R.string.spinner_category);
        spinnerCategory.setTextColor(appTheme.getTextColor());
    }

    /**
     * Asks for confirmation; only the Yes button leads to delete().
     */
    private void deleteRecord() {

        final Dialog dialogContext = dialog.buildDialog(R.layout.dialog_confirm, true);

        TextView textBody = dialog.setTextDialog(R.id.textBody);
        Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

        textBody.setText(R.string.message_question_01);
        buttonOk.setText(R.string.button_yes);
        buttonCancel.setText(R.string.button_no);

        buttonOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The confirmation closes first, so the fade in delete() plays on the visible list
                // row.
                dialogContext.dismiss();
                delete();
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialogContext.dismiss();
            }
        });
    }

    /**
     * A transfer removes every row flagged as a transfer that shares the record's date_idx, which
     * covers both legs. Otherwise only the row whose _id equals id is removed, for example
     * "_id='57'" for id 57.
     */
    private void delete() {

        // The transfer flag and date index are read from the cursor at this moment, before any
        // re-query replaces it.
        boolean transfer = database.getBoolean(cursor, "transfer");
        String index = database.getString(cursor, "date_idx");

        if (transfer) {

            database.delete("table_movements", "transfer='1' AND date_idx='" + index + "'");

        } else {

            database.delete("table_movements", "_id='" + id + "'");
        }
        func.toast(R.string.message_toast_02);

        deleteAnimation();
    }

    /**
     * Plays the delete animation on the row view. The re-query waits for func.getAnimationDelay(),
     * so the row fades out before the adapter drops it.
     */
    private void deleteAnimation() {

        Animation fadeOut = AnimationUtils.loadAnimation(context, R.anim.delete);
        parentView.startAnimation(fadeOut);

        (new Handler()).postDelayed(new Runnable() {

            @Override
            public void run() {
                updateAdapter();
            }
        }, func.getAnimationDelay());
    }

    /**
     * Re-queries the movements with the filter and order kept in preferences, which default to
     * empty strings. The adapter and the later cursor reads then use the new cursor.
     */
    private void updateAdapter() {

        // Skipped when setTextTotal was never called.
        if (textTotal != null) textTotal.setText(getTotal());

        String where = preferences.getString("cursor_where", "");
        String order = preferences.getString("cursor_order", "");

        cursor = database.getCursorWhere("table_movements", "*", where, order);

        adapterList.swapCursor(cursor);
    }

    /**
     * With "*", income minus expenses: sums of 150 for "+" and 40 for "-" give 110. Otherwise it
     * is the sum for signFilter alone, and an empty filter is passed on as an empty sign.
     */
    private String getTotal() {

        double total = 0;
        String sumWhere = preferences.getString("sum_where", "");

        if (signFilter.equals("*")) {

            total += getSum("+", sumWhere);
            total -= getSum("-", sumWhere);

        } else {

            total = getSum(signFilter, sumWhere);
        }

        return currency.format(total);
    }

    /**
     * Both branches make the same call except for the sign. The third argument is a label built
     * from the class name.
     */
    private double getSum(String sign, String where) {

        if (sign.isEmpty()) {

            return database.getSumMultiCurrency("", where, getClass().getSimpleName() + " (393)");

        } else {

            return database.getSumMultiCurrency(sign, where, getClass().getSimpleName() + " (395)");
        }
    }

    /**
     * These helpers read the cursor field as it stands, which may be the newer cursor set by
     * updateAdapter.
     */
    private boolean getBoolean(String field) {
        return database.getBoolean(cursor, field);
    }

    private double getDouble(String field) {
        return database.getDouble(cursor, field);
    }

    private String getString(String field) {
        return database.getString(cursor, field);
    }

    /**
     * All three slots are cleared first, so a removed photo does not remain in its old slot. The
     * remaining names then fill the slots from the first onward.
     */
    private void loadPhotos() {

        imagePhoto01.setImageResource(0);
        imagePhoto02.setImageResource(0);
        imagePhoto03.setImageResource(0);

        if (!photos.isEmpty()) {

            List<ImageView> listImage = Arrays.asList(imagePhoto01, imagePhoto02, imagePhoto03);

            for (int i = 0; i < photos.size(); i++) {

                Log.i(TAG, photos.get(i));

                fileManager.setPicassoImage(photos.get(i), listImage.get(i), "images");
            }
        }
    }

    /**
     * A tap on a slot with no photo behind it does nothing.
     */
    private void dialogViewPhoto(int i) {

        if (i < photos.size()) {

            final String photo = photos.get(i);

            final Dialog dialogContext = dialog.buildDialog(R.layout.dialog_view_photo, true);

            TextView textTitle = dialog.setTitleDialog(R.id.titleDialog);
            textTitle.setText(photo);

            final PhotoView imagePhoto = dialogContext.findViewById(R.id.imagePhoto);
            Button buttonDelete = dialog.setButtonDialog(R.id.buttonDelete);
            Button buttonClose = dialog.setButtonDialog(R.id.buttonClose);

            // picasso
            imagePhoto.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {

                    ViewTreeObserver obs = imagePhoto.getViewTreeObserver();

                    if (obs.isAlive()) obs.removeOnPreDrawListener(this);

                    fileManager.setPicassoImage(photo, imagePhoto, "images");

                    return false;
                }
            });

            buttonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The photo is looked up by name. When names repeat, the first match is
                    // removed.
                    int position = photos.indexOf(photo);

                    if (position >= 0) {
                        // Only the name is recorded here; the file stays on disk until the save
                        // handler calls deletePhotos.
                        photosDeleted.add(photo);
                        photos.remove(position);
                    }

                    // Reloading moves the remaining photos toward the first slot, keeping slot i
                    // paired with list entry i.
                    loadPhotos();

                    dialogContext.dismiss();
                }
            });

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogContext.dismiss();
                }
            });
        }
    }

    /**
     * Each recorded name is resolved to its JPG file in the "images" folder. Names whose file is
     * already gone are skipped.
     */
    private void deletePhotos() {

        if (!photosDeleted.isEmpty()) {

            for (String photo : photosDeleted) {

                File file = fileManager.getFileJPG(photo, "images");

                if (file.exists()) file.delete();
            }
        }
    }
}

/*
 * Fragment form for entering an income record: amount, category, account, date, time, detail text
 * and three photo slots. onCreateView builds the helpers, fills the views and wires their
 * listeners, and onResume refreshes the time and picks up a category handed back through shared
 * preferences. The host ActivityAddRecords triggers saveMovement through the registered
 * OnSaveListener. That method validates the fields, writes a "+" movement through Database and
 * then animates the card. resetViews runs after the animation delay and clears the form and the
 * isSaving flag, and permission and activity results for photos are passed on to CapturePhotos.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.Calendar;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityAddRecords;
import mic.app.gastosdiarios.adapters.AdapterAccountsSelection;
import mic.app.gastosdiarios.adapters.AdapterCategoriesSelection;
import mic.app.gastosdiarios.analytics.SetAnalytics;
import mic.app.gastosdiarios.datetime.time.RadialPickerLayout;
import mic.app.gastosdiarios.datetime.time.TimePickerDialog;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.models.ModelAccounts;
import mic.app.gastosdiarios.models.ModelCategories;
import mic.app.gastosdiarios.utils.Calculator;
import mic.app.gastosdiarios.utils.CapturePhotos;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

public class FragmentAddIncome extends Fragment implements TimePickerDialog.OnTimeSetListener {

    /**
     * Duration in milliseconds of the shake played on a field that failed validation.
     */
    private final static int SHAKE_ANIMATION_DELAY = 1500;
    /**
     * Duration in milliseconds of each half of the save animation, and also the delay before the
     * roll-in and resetViews run, so the form clears about 180 ms after a save.
     */
    private final static int SAVE_ANIMATION_DELAY = 180;
    /**
     * Log tag used by updateIcon and onRequestPermissionsResult.
     */
    private final static String TAG = "CAMERA_TRY";
    /** The category list that ActivityEditCategories hands back to this form. */
    private final static int CATEGORIES_FOR_INCOME = 0;

    private Database database;
    private Function func;
    private Context context;
    private Activity activity;
    private SetAnalytics analytics;
    private SharedPreferences preferences;
    private Theme theme;
    private CustomDialog dialog;
    private CapturePhotos capture;
    private CardView cardView;

    /**
     * Account the record is filed under; it starts from getSelectedAccount, changes only when an
     * item is picked in showListAccounts, and saveMovement refuses to save while it is empty.
     */
    private String account;
    /**
     * Date in the storage format; saveMovement overwrites it from the date label's tag just before
     * writing.
     */
    private String realDate;
    /**
     * Set true when a valid save starts and false only in resetViews, so save calls arriving
     * during the 180 ms animation are ignored.
     */
    private boolean isSaving = false;
    private RelativeLayout layoutAmount;
    private RelativeLayout layoutAccount;
    private RelativeLayout layoutCategory;
    private ImageView imageCategory;
    private ImageView imageAccount;
    private EditText editIncome;
    private EditText editDetail;
    private TextView spinnerAccount;
    private TextView spinnerCategory;
    private TextView textDate;
    private TextView textTime;

    /**
     * Seed values for TimePickerDialog; updateTimeView stores a 12-hour value here while onTimeSet
     * stores the 0-23 hour.
     */
    private int hour;
    private int minute;
    private int am_pm;
    // True once the user picks a time; onResume then keeps it.
    private boolean timeChosen = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept because onCreateView builds every helper from context and activity, and onAttach
        // runs before it.
        this.context = context;
        activity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unless a time was picked, each resume shows the current clock, so a form left open shows
        // the time of return rather than the time it was first opened.
        if (!timeChosen) updateTimeView();
        updateCategory();

        // A picker shown earlier can still sit in the fragment manager under the same tag used
        // when it was shown; registering this fragment again makes its choice reach onTimeSet
        // here.
        TimePickerDialog tpd = (TimePickerDialog) activity.getFragmentManager()
                .findFragmentByTag("TimePickerDialog");
        if (tpd != null) tpd.setOnTimeSetListener(this);

        // saveMovement uses analytics, so a save depends on onResume having run at least once.
        analytics = new SetAnalytics(context, activity, getClass().getSimpleName());

        // The amount field takes focus only when the stored pager index is 0; the default also
        // gives 0 when the key is absent.
        if (preferences.getInt("pager_index", 0) == 0)
            editIncome.requestFocus();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With retained instance the fields above survive Activity recreation, including isSaving,
        // timeChosen and the chosen hour.
        setRetainInstance(true); // Restaurar el objeto al reiniciar la Activity
        View v = inflater.inflate(R.layout.fragment_add_records, container, false);

        capture = new CapturePhotos(context, activity, this);
        database = new Database(context);
        dialog = new CustomDialog(context, activity);
        func = new Function(context);
        theme = new Theme(context, v);
        // Must come after database and func are built, since getSelectedAccount uses both;
        // preferences is not needed here.
        account = getSelectedAccount();
        preferences = func.getSharedPreferences();
        realDate = func.getDate();

        theme.setLayoutMain(R.id.layoutMain);
        cardView = theme.setCardView(R.id.cardView);

        layoutAmount   = v.findViewById(R.id.layoutAmount);
        layoutAccount  = v.findViewById(R.id.layoutAccount);
        layoutCategory = v.findViewById(R.id.layoutCategory);
        ImageView imageCal = theme.setImageView(R.id.imageCalculator);
        ((ImageView) v.findViewById(R.id.imageAmount)).setImageResource(R.drawable.cristal_add_income);
        imageCategory      = v.findViewById(R.id.imageCategory);
        imageAccount       = v.findViewById(R.id.imageAccount);
        editIncome         = theme.setEditText(R.id.editAmount);
        editDetail         = theme.setEditText(R.id.editDetail);
        spinnerAccount     = theme.setSpinner(R.id.spinnerAccount);
        spinnerCategory    = theme.setSpinner(R.id.spinnerCategory);
        textDate           = theme.setSpinner(R.id.textDate);
        textTime           = theme.setSpinner(R.id.textTime);
        ImageView imagePhoto01 = v.findViewById(R.id.imagePhoto01);
        ImageView imagePhoto02 = v.findViewById(R.id.imagePhoto02);
        ImageView imagePhoto03 = v.findViewById(R.id.imagePhoto03);

        theme.setLayoutLine(R.id.layoutLine1);
        theme.setLayoutLine(R.id.layoutLine2);

        capture.setImageViews(imagePhoto01, imagePhoto02, imagePhoto03);
        // setAccount also resets the category view, so a new form starts with the placeholder
        // category.
        setAccount(account, database.getAccountIcon(account));
        textDate.setText(func.getDateToDisplay(realDate));
        textDate.setTag(realDate); // the date this form saves (CustomDialog.Calendar updates it)
        // CustomDialog keeps its own copy of the date, seeded here with the same value as the
        // label.
        dialog.updateRealDate(realDate);
        // Fills hour, minute and am_pm so the time picker opens at the current time.
        updateTimeView();

        //Calculadora emergente
        imageCal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The calculator receives the amount field itself, so it works on that field
                // rather than on a copy.
                new Calculator(editIncome, context, activity);
            }
        });

        //Listar categorías
        spinnerCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListCategories();
            }
        });

        //Listar cuentas
        spinnerAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListAccounts();
            }
        });

        //Seleccionar fecha
        textDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dialogDate(textDate);
            }
        });

        //Seleccionar hora
        textTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerDialog tpd;
                // The picker opens at the stored hour and minute in the app's 12/24-hour mode; the
                // tag must match the lookup in onResume.
                tpd = TimePickerDialog
                        .newInstance(FragmentAddIncome.this, hour, minute,
                                func.is24HoursMode(), am_pm);
                tpd.show(activity.getFragmentManager(), "TimePickerDialog");
            }
        });

        //Menú Cámara para fotos
        theme.setImageView(R.id.imageCamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capture.takePhotoFromCamera();
            }
        });

        //Menú Galería para fotos
        theme.setImageView(R.id.imageGallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capture.takePhotoFromGallery();
            }
        });

        //Ver foto
        imagePhoto01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capture.dialogViewPhoto(0);
            }
        });
        imagePhoto02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capture.dialogViewPhoto(1);
            }
        });
        imagePhoto03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capture.dialogViewPhoto(2);
            }
        });
        ((ActivityAddRecords) activity).setSaveIncome(new OnSaveListener() {
            @Override
            public void save() {
                saveMovement();
            }
        });

        return v;
    }

    /**
     * Checks run in a fixed order and only the first failure is reported; for example amount "0"
     * with no category shakes only the amount row. Nothing is written unless every check passes
     * and no save is already in progress.
     */
    public void saveMovement() {
        if (!isSaving) {
            String money = editIncome.getText().toString();
            String category = spinnerCategory.getText().toString();
            String spinnerText = func.getstr(R.string.spinner_category);
            boolean check = false;

            // Only an empty field and the exact text "0" count as a missing amount here; other
            // text goes on to the later checks.
            if (money.equals("") || money.equals("0")) {
                startAnimationAmount();
            } else if (category.equals(spinnerText)) {
                startAnimationCategory();
            } else if (account.equals("")) {
                startAnimationAccount();
            } else if (!func.isValidDouble(money)) {
                String warning = func.getstr(R.string.message_attention_46);
                dialog.createDialog(R.string.message_attention_01, warning, R.layout.dialog_attention);
            } else {
                check = true;
            }

            if (check) {
                isSaving = true;
                // Converts the displayed time text into the stored time format.
                String time = func.getTimeApp(textTime.getText().toString());
                // "real_date" is shared by the three tabs (a page created later resets it), so
                // the date is the one this form's label shows.
                realDate = textDate.getTag() instanceof String ? (String) textDate.getTag()
                        : preferences.getString("real_date", func.getDate());
                // Photos are saved before getPhotoNames is read for the record below.
                capture.savePhotos();
                // The "+" sign marks the record as income; the account comes from the account
                // label and the amount is stored in the format given by getFormattedValue.
                database.writeMovement(0, spinnerAccount.getText().toString(),
                        spinnerCategory.getText().toString(), func.getFormattedValue(money), "+",
                        editDetail.getText().toString(), realDate, time, capture.getPhotoNames(), true, false);

                func.toast(R.string.message_toast_01);
                // The animation ends in resetViews, which is where isSaving is cleared again.
                startAnimationSave();
                analytics.setTracker("new_record", "income");
            }
        }
    }

    private void showListCategories() {
        final String mcategory = spinnerCategory.getText().toString();
        // Categories are filtered by the current selection, the "+" type and the account; when
        // none match, the create-categories dialog opens instead of an empty list.
        final List<ModelCategories> list = database.getListRowCategories(mcategory, "+", account, false);

        if (!list.isEmpty()) {
            final Dialog listDialog = dialog.buildDialog(R.layout.dialog_listview, true);
            ListView listView = dialog.setListViewDialog(R.id.listView);
            listView.setAdapter(new AdapterCategoriesSelection(context, func.isTablet(), list));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    // The position indexes the same list given to the adapter, so the row tapped
                    // maps directly to its model.
                    ModelCategories m = list.get(position);
                    imageCategory.setImageResource(m.getResource());
                    spinnerCategory.setText(m.getCategory());
                    spinnerCategory.setTextColor(theme.getEditTextColor());

                    listDialog.dismiss();
                }
            });
        } else {
            dialog.dialogCreateCategories(account);
        }
    }

    private void showListAccounts() {
        final List<ModelAccounts> list;
        // Every account is offered; picking one changes both the account field and the label.
        list = database.getListRowAccounts(account);

        final Dialog listDialog = dialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = dialog.setListViewDialog(R.id.listView);
        listView.setAdapter(new AdapterAccountsSelection(context, func.isTablet(), list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                ModelAccounts m = list.get(position);
                account = m.getAccount();
                setAccount(m.getAccount(), m.getResource());

                listDialog.dismiss();
            }
        });
    }

    /**
     * The category is cleared because category lists depend on the account, so a category picked
     * under another account is not kept.
     */
    private void setAccount(String name, int resource) {
        imageAccount.setImageResource(resource);
        spinnerAccount.setText(name);
        resetSpinnerCategory();
    }

    /**
     * When the first selected account is the "all" label, the first stored account is used, or the
     * cash label when there are none; for example with accounts "Bank" and "Card" and "all"
     * selected, the form starts on "Bank".
     */
    private String getSelectedAccount() {
        String account = database.getFirstSelectedAccount();
        if (account.equals(func.getstr(R.string.all))) { //=Todas
            List<String> list = database.getListAccounts();
            account = list.isEmpty() ? func.getstr(R.string.cash) : list.get(0); //Si lista está vacía = Efectivo
        }

        return account;
    }

    private void updateTimeView() {
        Calendar c = Calendar.getInstance();
        // Calendar.HOUR is the 12-hour value 0-11; at 15:40 this gives hour 3, minute 40 and am_pm
        // PM.
        hour    = c.get(Calendar.HOUR);
        minute  = c.get(Calendar.MINUTE);
        am_pm   = c.get(Calendar.AM_PM);
        textTime.setText(func.getTimeToDisplay(func.getTime()));
    }

    @Override
    public void onTimeSet(RadialPickerLayout radialPickerLayout, int hourOfDay, int minute, int second) {
        // hourOfDay is 0-23, and getAmPm derives am_pm from it; at 15:40 hour stays 15.
        hour   = hourOfDay;
        this.minute = minute;
        am_pm  = func.getAmPm(hour);
        textTime.setText(func.getTime(hour, minute));
        // Stays true until resetViews, so onResume stops overwriting the picked time.
        timeChosen = true;
    }

    private void updateCategory() {
        // The expense form on the other tab resumes too: a category from the expense list is its.
        if (preferences.getInt("fragment_categories_list", 1) != CATEGORIES_FOR_INCOME) return;
        // Holds the category name handed back; the value "delete_category" means the selection
        // must be cleared instead.
        String category = preferences.getString("new_category", "");
        if (!category.isEmpty()) {
            if (category.equals("delete_category"))
                resetSpinnerCategory();
            else {
                updateIcon();
                spinnerCategory.setText(category);
                spinnerCategory.setTextColor(theme.getEditTextColor());
            }
        }
        // Both keys are cleared after reading, so the same handoff is applied only once even
        // though onResume runs repeatedly.
        preferences.edit().putInt("icon_category", R.drawable.category_empty).apply();
        preferences.edit().putString("new_category", "").apply();
    }

    private void updateIcon() {
        try {
            // Falls back to the default icon only when the key is absent; updateCategory stores
            // category_empty after each read.
            int resource = preferences.getInt("icon_category", R.drawable.cat_symbol_10);
            imageCategory.setImageResource(resource);
        } catch (Resources.NotFoundException e) {
            imageCategory.setImageResource(R.drawable.cat_symbol_10);
            Log.i(TAG, "Error: " + e.getMessage());
        }
    }

    private void resetSpinnerCategory() {
        imageCategory.setImageResource(R.drawable.category_empty);
        // Tints the empty icon with the theme's text colour so it matches the placeholder text.
        theme.changeDrawableColor(imageCategory, theme.getTextColor());
        spinnerCategory.setText(R.string.spinner_category);
        spinnerCategory.setTextColor(theme.getTextColor());
    }

    /**
     * The account and date are not reset, so the next record keeps the last account and date
     * chosen.
     */
    private void resetViews() {
        editIncome.setText("");
        editDetail.setText("");
        resetSpinnerCategory();
        spinnerAccount.setText(account);
        capture.clearPhotos();
        timeChosen = false;
        isSaving = false;
    }

    private void startAnimationSave() {
        Techniques mTechniqueOut = Techniques.RollOut;
        Techniques mTechniqueIn  = Techniques.RollIn;
        // KitKat and older play zoom animations instead of roll animations.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            mTechniqueOut = Techniques.ZoomOut;
            mTechniqueIn  = Techniques.ZoomIn;
        }
        YoYo.with(mTechniqueOut)
                .duration(SAVE_ANIMATION_DELAY)
                .playOn(cardView);

        // The Runnable needs a final copy because mTechniqueIn may be reassigned above.
        final Techniques techniqueIn = mTechniqueIn; //final = Para que funcione en el Runnable interno
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                YoYo.with(techniqueIn)
                        .duration(SAVE_ANIMATION_DELAY)
                        .playOn(cardView);
                // Runs after the roll-out finishes, so the fields are emptied while the card is
                // out of view.
                resetViews();
            }
        }, SAVE_ANIMATION_DELAY);
    }

    private void startAnimationAmount() {
        YoYo.with(Techniques.Shake)
                .duration(SHAKE_ANIMATION_DELAY)
                .playOn(layoutAmount);
        func.toast(R.string.message_attention_01);
    }

    private void startAnimationAccount() {
        YoYo.with(Techniques.Shake)
                .duration(SHAKE_ANIMATION_DELAY)
                .playOn(layoutAccount);
        func.toast(R.string.message_attention_24);
    }

    private void startAnimationCategory() {
        YoYo.with(Techniques.Shake)
                .duration(SHAKE_ANIMATION_DELAY)
                .playOn(layoutCategory);
        func.toast(R.string.message_attention_11);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                      @NonNull String permissions[], @NonNull int[] grantResults) {
        Log.i(TAG, "requestCode: " + requestCode);
        switch (requestCode) {
            // Only an explicit denial shows the permission dialog; any other result, including an
            // empty one, goes on to the camera intent.
            case 1003: // permiso de cámara
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_DENIED)
                    dialog.dialogPermission(1);
                else
                    capture.dispatchIntentCamera();
                break;
            // Same rule as the camera case, leading to the gallery intent.
            case 1004: // permiso de galería
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_DENIED)
                    dialog.dialogPermission(2);
                else
                    capture.dispatchIntentGallery();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, and any other request code is passed over with
        // no action.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1002: // galería
                    capture.attendImageFromGallery(data);
                    break;
                case 1001: // cámara
                    capture.attendImageFromCamera();
                    break;
            }
        }
    }
}

/*
 * Provides the expense entry form: the user types an amount, picks an account and a category from
 * list dialogs, sets date and time, and attaches photos shown in three slots, and then the host's
 * save action or the tour's save target calls saveMovement. saveMovement checks the fields in a
 * fixed order and writes one movement with sign "-" to Database. It then animates the card and
 * resets the form after a short delay, with isSaving blocking repeat saves until then. Shared
 * preferences carry a category handoff read on each resume, the guided tour flag and the rating
 * prompt counters. The host must be an ActivityAddRecords that implements OnToolTipListener, which
 * shows the tour's save and exit targets.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import mic.app.gastosdiarios.taptargetview.TapTargetView;
import mic.app.gastosdiarios.utils.Calculator;
import mic.app.gastosdiarios.utils.CapturePhotos;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

import tourguide.tourguide.ToolTip;
import tourguide.tourguide.TourGuide;

public class FragmentAddExpense extends Fragment implements TimePickerDialog.OnTimeSetListener {

    /**
     * Values passed as the type argument of OnToolTipListener.show so the host knows which target
     * to show: save, exit, or the closing reminder.
     */
    public static final int TOOLTIP_SAVE = 0;
    public static final int TOOLTIP_EXIT = 1;
    public static final int TOOLTIP_REMEMBER = 2;

    /**
     * Tag for every Log call in this class, including those unrelated to the camera.
     */
    private final static String TAG = "CAMERA_TRY";

    private static final int SHAKE_ANIMATION_DELAY = 1500;
    /**
     * Used both as the length of each roll animation and as the delay before the form is reset, so
     * the reset lands between the out and in animations.
     */
    private static final int SAVE_ANIMATION_DELAY = 180;
    /** The category list that ActivityEditCategories hands back to this form. */
    private static final int CATEGORIES_FOR_EXPENSE = 1;

    private Context context;
    private Activity activity;
    private Database database;
    private Function func;
    private Theme theme;
    private CustomDialog dialog;
    private SharedPreferences preferences;
    private SetAnalytics analytics;
    private CapturePhotos capture;
    public OnToolTipListener toolTipListener;

    private CardView cardView;

    private EditText editExpense;
    private EditText editDetail;
    private TextView spinnerAccount;
    private TextView spinnerCategory;
    private TextView textDate;
    private TextView textTime;

    private ImageView imageCategory;
    private ImageView imageAccount;

    private RelativeLayout layoutAmount;
    private RelativeLayout layoutAccount;
    private RelativeLayout layoutCategory;

    private String account;
    /**
     * Date string written with the movement; it is re-read from textDate's tag at save time, so
     * this field only seeds the label.
     */
    private String realDate;
    /**
     * Seed values for the time picker; after updateTimeView hour is on a 12-hour clock (0–11),
     * after onTimeSet it is 0–23.
     */
    private int hour, minute, am_pm;

    /**
     * Set when a save starts and cleared only in resetViews, which runs SAVE_ANIMATION_DELAY ms
     * later, so a second save request in that window is ignored.
     */
    private boolean isSaving = false;
    // True once the user picks a time; onResume then keeps it.
    private boolean timeChosen = false;

    // ToolTips
    private TourGuide tourAddExpense;
    /**
     * Second tour step, pointing at the category selector; built in setTourGuide only while the
     * tour is on.
     */
    private TourGuide tourAddCategory;
    /**
     * Copied from the "tour_add_expense" preference in onCreateView; cleared by either exit
     * tooltip so the tour does not run again.
     */
    private boolean isOnTour = false;
    /**
     * Makes the category tooltip start at most once per view even though the amount watcher fires
     * on every keystroke.
     */
    private boolean isShownCategory = false;


    /** OnAttach */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = getActivity();

        // Check if the host implements the listener's interface.
        // Otherwise throw an exception.
        try {
            // The cast both checks and stores the host; a host without the interface fails here
            // with a ClassCastException whose message is the activity's toString.
            toolTipListener = (OnToolTipListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString());
        }
    }

    /** onResume */
    @Override
    public void onResume() {
        super.onResume();

        // Update time view, unless the user picked a time
        if (!timeChosen) updateTimeView();
        // Update category if a new one was stored
        updateCategory();

        // Reset time picker listener
        TimePickerDialog tpd = (TimePickerDialog) activity.getFragmentManager()
                .findFragmentByTag("TimePickerDialog");
        // A picker restored by the fragment manager under this tag is pointed back at this
        // fragment so its result still reaches onTimeSet.
        if (tpd != null) tpd.setOnTimeSetListener(this);

        // Analytics
        analytics = new SetAnalytics(context, activity, this.getClass().getSimpleName());

        // Request Focus on editExpense
        if (preferences.getInt("pager_index", 0) == 1) editExpense.requestFocus();
    }

    /** onCreateView */
    @Override
    public View onCreateView(final @NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Keeps this instance and its fields across activity recreation, but onCreateView still
        // runs again and rebuilds every view and helper below.
        setRetainInstance(true);
        View rootView = inflater.inflate(R.layout.fragment_add_records, container, false);

        // Classes
        capture = new CapturePhotos(context, activity, this);
        database = new Database(context);
        dialog = new CustomDialog(context, activity);
        // func and database must exist before getSelectedAccount runs, since it reads both.
        func = new Function(context);
        theme = new Theme(context, rootView);

        // Selected Account
        account = getSelectedAccount();

        // Read here, so onResume, which uses preferences, depends on onCreateView having run
        // first.
        preferences = func.getSharedPreferences();
        realDate = func.getDate();

        // Views
        theme.setLayoutMain(R.id.layoutMain);
        cardView = theme.setCardView(R.id.cardView);

        layoutAmount = rootView.findViewById(R.id.layoutAmount);
        layoutAccount = rootView.findViewById(R.id.layoutAccount);
        layoutCategory = rootView.findViewById(R.id.layoutCategory);

        ImageView imageCalculator = theme.setImageView(R.id.imageCalculator);
        ImageView imageAmount = rootView.findViewById(R.id.imageAmount);
        imageAmount.setImageResource(R.drawable.cristal_add_expense);

        imageCategory = rootView.findViewById(R.id.imageCategory);
        imageAccount = rootView.findViewById(R.id.imageAccount);

        editExpense = theme.setEditText(R.id.editAmount);
        editDetail = theme.setEditText(R.id.editDetail);
        spinnerAccount = theme.setSpinner(R.id.spinnerAccount);
        spinnerCategory = theme.setSpinner(R.id.spinnerCategory);
        textDate = theme.setSpinner(R.id.textDate);
        textTime = theme.setSpinner(R.id.textTime);

        ImageView imagePhoto01 = rootView.findViewById(R.id.imagePhoto01);
        ImageView imagePhoto02 = rootView.findViewById(R.id.imagePhoto02);
        ImageView imagePhoto03 = rootView.findViewById(R.id.imagePhoto03);

        theme.setLayoutLine(R.id.layoutLine1);
        theme.setLayoutLine(R.id.layoutLine2);

        // Set images view
        capture.setImageViews(imagePhoto01, imagePhoto02, imagePhoto03);

        // Besides showing the account, setAccount puts the category selector back to its
        // placeholder.
        setAccount(account, database.getAccountIcon(account));
        textDate.setText(func.getDateToDisplay(realDate));
        textDate.setTag(realDate); // the date this form saves (CustomDialog.Calendar updates it)
        // Update Real Date
        dialog.updateRealDate(realDate);
        updateTimeView();


        // Prepare ToolTips
        isOnTour = preferences.getBoolean("tour_add_expense", false);
        // Everything in this block runs only when the tour preference is set; otherwise neither
        // tour guide is created.
        if (isOnTour) {
            // Listeners
            editExpense.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // beforeTextChanged sees the text as it was before the edit, so typing "5"
                    // then "0" does nothing on the first key (text "") and starts the category
                    // tooltip on the second (text "5").
                    String strExpense = editExpense.getText().toString();
                    if (!strExpense.equals("0") && !strExpense.isEmpty()) {
                        startToolTipAddCategory();
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {}
            });

            // Set ToolTip
            setTourGuide();
            // Start ToolTip
            startToolTipAddExpense();
        }


        /** Click Listeners */

        imageCalculator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The calculator is given the amount field directly and works on it.
                new Calculator(editExpense, context, activity);
            }
        });

        spinnerCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListCategories();
            }
        });

        spinnerAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showListAccounts();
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
                // The picker opens at the stored hour, minute and AM/PM, in 24-hour mode when func
                // reports it.
                TimePickerDialog.newInstance(FragmentAddExpense.this, hour, minute,
                        func.is24HoursMode(), am_pm).show(activity.getFragmentManager(),
                        "TimePickerDialog");

            }
        });

        theme.setImageView(R.id.imageCamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capture.takePhotoFromCamera();
            }
        });

        theme.setImageView(R.id.imageGallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capture.takePhotoFromGallery();
            }
        });

        imagePhoto01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each thumbnail opens the photo in its own slot, indexed 0 to 2.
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

        // Listener for save action on ActivityAddRecords
        ((ActivityAddRecords) activity).setSaveExpense(new OnSaveListener() {
            @Override
                public void save() {
                    // Save requests from the host run through the same checks and isSaving guard
                    // as the tour's save target.
                    saveMovement();
                }
        });

        return rootView;
    }

    /** Save expense */
    public void saveMovement() {
        // Valid the current save status
        if (isSaving) return;

        // The category is judged unset by comparing its text with the placeholder string that
        // resetSpinnerCategory writes.
        String strExpense = editExpense.getText().toString();
        String strCategory = spinnerCategory.getText().toString();
        String spinnerText = func.getstr(R.string.spinner_category);

        boolean canSave = false;

        // Checks run in this order and only the first failure is reported: an amount of "" or "0"
        // shakes the amount row before any other field is looked at; a text such as "abc" reaches
        // the isValidDouble dialog only once category and account are set.
        if (strExpense.equals("") || strExpense.equals("0")) {
            startAnimationAmount();
        }
        else if (strCategory.equals(spinnerText)) {
            startAnimationCategory();
        }
        else if (account.equals("")) {
            startAnimationAccount();
        }
        else if (!func.isValidDouble(strExpense)) {
            String message = func.getstr(R.string.message_attention_46);
            dialog.createDialog(R.string.message_attention_01,
                    message, R.layout.dialog_attention);
        }
        else {
            canSave = true;
        }

        // If all conditions are met, then allow saving the movement.
        if (canSave) {
            // Set before any write, so a repeat call during the write or the following animation
            // returns at the top.
            isSaving = true;
            // The displayed time text is converted by func.getTimeApp into the form stored with
            // the movement.
            String time = textTime.getText().toString();
            String timeApp = func.getTimeApp(time);

            //always record expense with real date
            // "real_date" is shared by the three tabs (a page created later resets it), so the
            // date is the one this form's label shows.
            realDate = textDate.getTag() instanceof String ? (String) textDate.getTag()
                    : preferences.getString("real_date", func.getDate());
            // Save the captured photos
            capture.savePhotos();
            // Write to database
            database.writeMovement(0, spinnerAccount.getText().toString(),
                    spinnerCategory.getText().toString(),
                    func.getFormattedValue(strExpense), "-",
                    editDetail.getText().toString(), realDate,
                    timeApp, capture.getPhotoNames(), true, false);
            // Request focus here (editExpense)
            editExpense.requestFocus();

            // startAnimationSave only schedules the reset, so dialogCongratulations still sees
            // isOnTour as it was, and suggestionToRateApp counts this save.
            func.toast(R.string.message_toast_01);
            startAnimationSave();
            dialogCongratulations();
            suggestionToRateApp();

            // analytics is created in onResume, which precedes any save from the visible form.
            analytics.setTracker("new_record", "expense");
        }
    }

    /** List of Categories */
    private void showListCategories() {
        // The current selector text, the sign "-" also passed to writeMovement, and the current
        // account are handed to the category query.
        String category = spinnerCategory.getText().toString();
        String type = "-";
        final List<ModelCategories> listCategories = database.getListRowCategories(category, type,
                account, false);
        // With no categories for this account, the list dialog is skipped and the
        // create-categories dialog for the account is opened instead.
        if (!listCategories.isEmpty()) {
            final Dialog dialogCategories = dialog.buildDialog(R.layout.dialog_listview, true);
            ListView lv = dialog.setListViewDialog(R.id.listView);
            AdapterCategoriesSelection adapter = new AdapterCategoriesSelection(context,
                    func.isTablet(), listCategories);
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The clicked position indexes the same list the adapter was built from.
                    ModelCategories modelCategory = listCategories.get(i);

                    imageCategory.setImageResource(modelCategory.getResource());
                    spinnerCategory.setText(modelCategory.getCategory());
                    spinnerCategory.setTextColor(theme.getEditTextColor());

                    // Start Next ToolTip
                    startToolTipSave();

                    dialogCategories.dismiss();
                }
            });
        }
        else {
            dialog.dialogCreateCategories(account);
        }
    }

    /** List of Accounts */
    private void showListAccounts() {
        // Unlike the category list, this dialog is built even when the list is empty.
        final List<ModelAccounts> listAccounts = database.getListRowAccounts(account);
        final Dialog dialogAccounts = dialog.buildDialog(R.layout.dialog_listview, true);
        ListView lv = dialog.setListViewDialog(R.id.listView);
        AdapterAccountsSelection adapter = new AdapterAccountsSelection(context, func.isTablet(),
                listAccounts);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ModelAccounts modelAccount = listAccounts.get(i);
                // The field is updated before setAccount so later category queries and saves use
                // the newly chosen account.
                account = modelAccount.getAccount();
                setAccount(modelAccount.getAccount(), modelAccount.getResource());
                dialogAccounts.dismiss();
            }
        });
    }

    /** Set Account to the view */
    private void setAccount(String name, int resource) {
        // The category is reset on every account change because the category list is queried per
        // account.
        imageAccount.setImageResource(resource);
        spinnerAccount.setText(name);
        resetSpinnerCategory();
    }

    /** Get selected account */
    private String getSelectedAccount() {
        // When the stored selection is the localized "all" entry, the first account in the list is
        // used, or the localized cash name if the list is empty.
        String account = database.getFirstSelectedAccount();
        if (account.equals(func.getstr(R.string.all))) {
            List<String> listAccounts = database.getListAccounts();
            if (!listAccounts.isEmpty()) {
                account = listAccounts.get(0);
            } else {
                // No existe ninguna cuenta
                account = func.getstr(R.string.cash);
            }
        }
        return account;
    }

    /** Update Time View */
    private void updateTimeView() {
        // Calendar.HOUR is 0–11 and AM_PM is 0 or 1, so at 15:40 this stores hour 3, minute 40,
        // am_pm 1; the label itself comes from func.getTime, not from these fields.
        Calendar calendar = Calendar.getInstance();
        hour = calendar.get(Calendar.HOUR);
        minute = calendar.get(Calendar.MINUTE);
        am_pm = calendar.get(Calendar.AM_PM);
        String time = func.getTime();
        textTime.setText(func.getTimeToDisplay(time));
    }

    /** Override Methods - onTimeSet (TimePickerDialog) */
    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
        // hourOfDay is 0–23 here; the AM/PM flag is derived from it through func.getAmPm, and the
        // seconds argument is ignored.
        hour = hourOfDay;
        this.minute = minute;
        am_pm = func.getAmPm(hour);
        textTime.setText(func.getTime(hourOfDay, minute));
        timeChosen = true;
    }

    /** Update Category - Called onResume() */
    private void updateCategory() {
        // "new_category" is a one-shot handoff read on every resume. The value "delete_category"
        // resets the selector. Any other non-empty value becomes the selected category, with its
        // icon read from "icon_category".
        // The income form on the other tab resumes too: a category from the income list is its.
        if (preferences.getInt("fragment_categories_list", CATEGORIES_FOR_EXPENSE) != CATEGORIES_FOR_EXPENSE) return;
        // Any value other than "" or "delete_category" is shown as the chosen category.
        String newCategory = preferences.getString("new_category", "");
        Log.i(TAG, "updateCategory() - " + newCategory);
        if (!newCategory.isEmpty()) {
            if (newCategory.equals("delete_category")) {
                // Delete New Category
                resetSpinnerCategory();
            }
            else {
                // updateIcon reads "icon_category" before that key is reset below, so the
                // handed-over icon still shows.
                updateIcon();
                spinnerCategory.setText(newCategory);
                spinnerCategory.setTextColor(theme.getEditTextColor());
            }
        }

        // Clear sharedPreferences
        preferences.edit().putInt("icon_category", R.drawable.category_empty).apply();
        // Reached only when the handoff targets this form, so a value left for the income form
        // survives this resume.
        preferences.edit().putString("new_category", "").apply();
    }

    /** Update Icon when Category is added */
    private void updateIcon() {
        try {
            // With no stored icon, the default symbol is used.
            int resource = preferences.getInt("icon_category", R.drawable.cat_symbol_10);
            imageCategory.setImageResource(resource);
        }
        catch (Resources.NotFoundException e) {
            // If the stored id can't be loaded as a resource, the same default symbol is shown
            // instead.
            imageCategory.setImageResource(R.drawable.cat_symbol_10);
            Log.i(TAG, "Error: " + e.getMessage());
        }
    }

    /** Reset */
    private void resetSpinnerCategory() {
        // The placeholder text set here is what saveMovement treats as "no category chosen".
        imageCategory.setImageResource(R.drawable.category_empty);
        theme.changeDrawableColor(imageCategory, theme.getTextColor());
        spinnerCategory.setText(R.string.spinner_category);
        spinnerCategory.setTextColor(theme.getTextColor());
    }

    /** Reset all Views */
    private void resetViews() {
        // The account stays selected; clearing timeChosen lets the next onResume refresh the time,
        // and clearing isSaving allows the next save.
        editExpense.setText("");
        editDetail.setText("");
        resetSpinnerCategory();
        spinnerAccount.setText(account);
        capture.clearPhotos();
        timeChosen = false;
        isSaving = false;
    }

    /** Suggestion to rate app */
    private void suggestionToRateApp() {
        // The count read here is the number of this save: with defaults, save n reads n, so the
        // prompt first appears on the 20th save.
        boolean askRate = preferences.getBoolean("ask_rate", true);
        int savedExpenses = preferences.getInt("saved_expenses", 1);
        final int goalToAsk = preferences.getInt("goal_to_ask", 20);

        // Whatever happens here, the save counter is still incremented below.
        if (savedExpenses >= goalToAsk && askRate) {
            final Dialog dialogRate = dialog.buildDialog(R.layout.dialog_rate_app, true);

            // Animate Heart
            YoYo.with(Techniques.Tada).duration(1000).playOn(
                    dialogRate.findViewById(R.id.imageHeart));

            dialog.setTextDialog(R.id.text1);
            dialog.setTextDialog(R.id.text2);

            Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

            CheckBox checkDontShow = dialog.setCheckBoxDialog(R.id.checkDontShow);
            checkDontShow.setVisibility(View.VISIBLE);

            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Accepting stops future prompts before the store page is opened.
                    preferences.edit().putBoolean("ask_rate", false).apply();
                    try {
                        // Opens the app's store page through the market scheme, falling back to a
                        // web link when no activity can handle that scheme.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://" + func.getPackageApp())));
                    } catch (ActivityNotFoundException e) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                "http://play.google.com/store/apps/" + func.getPackageApp())));
                    }
                    dialogRate.dismiss();
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Declining moves the goal 20 saves further, for example from 20 to 40.
                    preferences.edit().putInt("goal_to_ask", goalToAsk + 20).apply();
                    dialogRate.dismiss();
                }
            });

            checkDontShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Ticking the box turns prompts off and unticking turns them back on,
                    // independent of which button is pressed.
                    preferences.edit().putBoolean("ask_rate", !isChecked).apply();
                }
            });
        }

        // Stored even when no dialog is shown, so the count grows by one per successful save.
        savedExpenses++;
        preferences.edit().putInt("saved_expenses", savedExpenses).apply();
    }


    /** Start Animations for Views */
    /** Animation to save expense */
    private void startAnimationSave() {
        // On API 19 and below, zoom animations replace the roll animations.
        Techniques animOut = Techniques.RollOut;
        Techniques animIn = Techniques.RollIn;
        if(Build.VERSION.SDK_INT <= 19) {
            animOut = Techniques.ZoomOut;
            animIn = Techniques.ZoomIn;
        }

        YoYo.with(animOut).duration(SAVE_ANIMATION_DELAY).playOn(cardView);

        final Techniques animInFinal = animIn;
        // The reset runs while the card has rolled out, just before it rolls back in.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                YoYo.with(animInFinal).duration(SAVE_ANIMATION_DELAY).playOn(cardView);
                // Reset views there
                resetViews();
            }
        }, SAVE_ANIMATION_DELAY);
    }

    /** Animation to "amount"*/
    private void startAnimationAmount() {
        // Each failed check shakes its row for 1.5 seconds and shows its own toast.
        YoYo.with(Techniques.Shake).duration(SHAKE_ANIMATION_DELAY).playOn(layoutAmount);
        func.toast(R.string.message_attention_01);
    }

    /** Animation to "account"*/
    private void startAnimationAccount() {
        YoYo.with(Techniques.Shake).duration(SHAKE_ANIMATION_DELAY).playOn(layoutAccount);
        func.toast(R.string.message_attention_24);
    }

    /** Animation to "category"*/
    private void startAnimationCategory() {
        YoYo.with(Techniques.Shake).duration(SHAKE_ANIMATION_DELAY).playOn(layoutCategory);
        func.toast(R.string.message_attention_11);
    }


    /** Set ToolTips and initializer */
    private void setTourGuide() {
        // Both guides advance on a click, carry no pointer, and use the same bottom, centred
        // tooltip style.
        String title = func.getstr(R.string.tutor_add_expenses_title_02);
        String text = func.getstr(R.string.tutor_add_expenses_text_02);
        tourAddExpense = TourGuide.init(activity).with(TourGuide.Technique.Click)
                .setToolTip(setToolTip(title, text, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL))
                .setPointer(null);

        title = func.getstr(R.string.tutor_add_expenses_title_03);
        text = func.getstr(R.string.tutor_add_expenses_text_03);
        tourAddCategory = TourGuide.init(activity).with(TourGuide.Technique.Click)
                .setToolTip(setToolTip(title, text, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL))
                .setPointer(null);
    }

    /** Start ToolTip Add Expense */
    private void startToolTipAddExpense() {
        // Called from onCreateView only when the tour is on, after setTourGuide has built the
        // guide.
        tourAddExpense.playOn(editExpense);
    }

    /** Start ToolTip Add Category */
    private void startToolTipAddCategory() {
        // The amount tooltip is removed before the category one is played on the selector.
        if (isOnTour && !isShownCategory) {
            if (tourAddExpense != null) tourAddExpense.cleanUp();
            tourAddCategory.playOn(spinnerCategory);

            isShownCategory = true;
        }
    }

    /** Start ToolTip Save */
    private void startToolTipSave() {
        if (isOnTour) {
            // Any NullPointerException from cleanUp is logged and the save target is still shown.
            try {
                if (tourAddCategory != null) tourAddCategory.cleanUp();
            }
            catch (NullPointerException e) {
                Log.i(TAG, "Error: " + e.getMessage());
            }

            TapTargetView.Listener mListener = new TapTargetView.Listener() {
                @Override
                public void onTargetClick(TapTargetView view) {
                    super.onTargetClick(view);
                    // On Target click, the movement is saved
                    saveMovement();
                }

                @Override
                public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
                }
            };

            // The host shows the save target; clicking it calls saveMovement with its usual
            // checks.
            toolTipListener.show(mListener, TOOLTIP_SAVE);
        }
    }

    /** Start ToolTip Exit */
    private void startToolExit() {
        if (isOnTour) {
            // Clearing the flag in memory and in preferences ends the tour now and on later
            // launches.
            isOnTour = false;
            preferences.edit().putBoolean("tour_add_expense", false).apply();

            TapTargetView.Listener mListener = new TapTargetView.Listener() {
                @Override
                public void onTargetClick(TapTargetView view) {
                    super.onTargetClick(view);
                    // Exit from ActivityAddRecords
                    activity.onBackPressed();
                }

                @Override
                public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
                }
            };

            toolTipListener.show(mListener, TOOLTIP_EXIT);
        }
    }

    /** Start ToolTip Remember Exit */
    private void startToolRememberExit() {
        if (isOnTour) {
            // Same ending as startToolExit, but clicking this target only runs the default
            // listener behaviour and does not leave the screen.
            isOnTour = false;
            preferences.edit().putBoolean("tour_add_expense", false).apply();

            TapTargetView.Listener mListener = new TapTargetView.Listener() {
                @Override
                public void onTargetClick(TapTargetView view) {
                    super.onTargetClick(view);
                }

                @Override
                public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
                }
            };

            toolTipListener.show(mListener, TOOLTIP_REMEMBER);
        }
    }

    /** Set the structure of ToolTip */
    private ToolTip setToolTip(String title, String text, int gravity) {
        // Tooltips use white text on a dark blue background with the given title, text and
        // gravity.
        return new ToolTip()
                .setTextColor(context.getResources().getColor(R.color.white))
                .setBackgroundColor(context.getResources().getColor(R.color.blue_900))
                .setDescription(text)
                .setGravity(gravity)
                .setTitle(title);
    }

    /** Dialog congratulations */
    private void dialogCongratulations() {
        // Shown only during the tour, after its save; it also stores "tour_show_drawer" as true,
        // then offers leaving the screen or a reminder target.
        if (isOnTour) {
            preferences.edit().putBoolean("tour_show_drawer", true).apply();
            final Dialog congratulations = dialog.buildPopupDialog(R.layout.dialog_congratulations);

            // 'Got it'
            TextView textGotIt = congratulations.findViewById(R.id.textGotIt);
            textGotIt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startToolExit();
                    congratulations.dismiss();
                }
            });

            // 'Remembers'
            TextView textRepeat = congratulations.findViewById(R.id.textRepeat);
            textRepeat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startToolRememberExit();
                    congratulations.dismiss();
                }
            });
        }
    }


    /** Override Method: onRequestPermissionResult **/
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 1003 answers the camera request and 1004 the gallery request; other codes go to the
        // superclass.
        Log.i(TAG, "requestCode: " + requestCode);
        switch (requestCode) {
            // Camera permission request
            case 1003: {
                // Only an explicit denial shows the permission dialog; a grant or an empty result
                // array dispatches the intent.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    dialog.dialogPermission(1); // 1: means camera
                } else {
                    capture.dispatchIntentCamera();
                }
                break;
            }
            // Gallery permission request
            case 1004: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    dialog.dialogPermission(2); // 2: means gallery
                } else {
                    capture.dispatchIntentGallery();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /** Override Method: onActivityResult */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult()");
        // Cancelled or failed results are ignored; the camera result is read by capture without
        // the intent data, the gallery result from it.
        if (resultCode == Activity.RESULT_OK) {
            switch(requestCode) {
                // Photo from camera
                case 1001:
                    capture.attendImageFromCamera();
                    break;
                // Photo from gallery
                case 1002:
                    capture.attendImageFromGallery(data);
                    break;
                default:
                    break;
            }
        }
    }


    /** OnToolTipListener */
    public interface OnToolTipListener {
        /**
         * Called with TOOLTIP_SAVE, TOOLTIP_EXIT or TOOLTIP_REMEMBER and the listener that reacts
         * to the target.
         */
        void show(TapTargetView.Listener mListener, int type);
    }
}

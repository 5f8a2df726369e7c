package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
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
import mic.app.gastosdiarios.analytics.SetAnalytics;
import mic.app.gastosdiarios.datetime.time.RadialPickerLayout;
import mic.app.gastosdiarios.datetime.time.TimePickerDialog;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.models.ModelAccounts;
import mic.app.gastosdiarios.utils.Calculator;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.ExchangeRequest;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

// class used to create transfer fragment.
public class FragmentTransfer extends Fragment implements TimePickerDialog.OnTimeSetListener {
	
	private Context context;
	private Activity activity;
	
	private Database database;
	private Function func;
	private SetAnalytics analytics;
	private Theme theme;
	private CustomDialog dialog;
	private SharedPreferences preferences;
	
	private RelativeLayout layoutAmount;
	private RelativeLayout layoutSource;
	private RelativeLayout layoutTarget;
	
	private ImageView imageSource;
	private ImageView imageTarget;
	
	private EditText editAmount;
	private EditText editDetail;
	
	private TextView spinnerSource;
	private TextView spinnerTarget;
	private TextView textDate;
	private TextView textTime;
	
	private int hour;
	private int minute;
	private int am_pm;
	private String realDate;
	private CardView cardView;
	/**
	 * Blocks a second save while one is in progress. save() sets it and resetViews() clears it,
	 * SAVE_ANIMATION_DELAY ms later, so any save request during that window is ignored.
	 */
	private boolean isSaving = false;
	private static final int SHAKE_ANIMATION_DELAY = 1500;
	/**
	 * Milliseconds. This is used both as the exit animation length and as the delay before views
	 * reset and the enter animation plays, so the card rolls out for 180 ms and then rolls back in
	 * already cleared.
	 */
	private static final int SAVE_ANIMATION_DELAY = 180;
	
	@Override
	public void onAttach(Context context) {
		
		super.onAttach(context);
		this.context = context;
		this.activity = getActivity();
		
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		
		// update the time.
		updateTimeView();
		
		// reattach the listener to the TimePickerDialog in case of screen rotation.
		TimePickerDialog timePickerDialog = (TimePickerDialog) activity.getFragmentManager().findFragmentByTag("TimePickerDialog");
		if (timePickerDialog != null) {
			timePickerDialog.setOnTimeSetListener(this);
		}
		
		analytics = new SetAnalytics(context, activity, getClass().getSimpleName());
		
		if(preferences.getInt("pager_index", 0) == 2) {
			editAmount.requestFocus();
		}
		
	}
	
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// retain this fragment across configuration changes.
		setRetainInstance(true);
		
		View view = inflater.inflate(R.layout.fragment_transfer, container, false);
		
		database = new Database(context);
		dialog = new CustomDialog(context, activity);
		func = new Function(context);
		theme = new Theme(context, view);
		
		preferences = func.getSharedPreferences();
		realDate = func.getDate();
		
		// main layout.
		theme.setLayoutMain(R.id.layoutMain);
		
		// cardview.
		cardView = theme.setCardView(R.id.cardView);
		
		// relativelayouts.
		layoutAmount = view.findViewById(R.id.layoutAmount);
		layoutSource = view.findViewById(R.id.layoutSource);
		layoutTarget = view.findViewById(R.id.layoutTarget);
		
		// imageviews, edittexts and textviews.
		ImageView imageCalculator = theme.setImageView(R.id.imageCalculator);
		imageSource = view.findViewById(R.id.imageSource);
		imageTarget = view.findViewById(R.id.imageTarget);
		editAmount = theme.setEditText(R.id.editAmount);
		editDetail = theme.setEditText(R.id.editDetail);
		spinnerSource = theme.setSpinner(R.id.spinnerSource);
		spinnerTarget = theme.setSpinner(R.id.spinnerTarget);
		textDate = theme.setSpinner(R.id.textDate);
		textTime = theme.setSpinner(R.id.textTime);
		
		// set the date in textView.
		textDate.setText(func.getDateToDisplay(realDate));
		textDate.setTag(realDate); // the date this form saves (CustomDialog.Calendar updates it)
		
		// set the time in textView.
		textTime.setText(func.getTimeToDisplay(func.getTime()));
		
		// update the date in CustomDialog class.
		dialog.updateRealDate(realDate);
		
		// update the time.
		updateTimeView();
		
		// call the method to reset the spinners with their default values.
		resetAccount();
		
		// listener to show the financial calculator.
		imageCalculator.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new Calculator(editAmount, context, activity);
			}
			
		});
		
		// listener for the source spinner.
		spinnerSource.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showListAccounts(spinnerSource, imageSource);
			}
			
		});
		
		// listener for the target spinner.
		spinnerTarget.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showListAccounts(spinnerTarget, imageTarget);
			}
			
		});
		
		// listener of the date textview.
		textDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// call the method and create an object of calendar pop-up.
				dialog.dialogDate(textDate);
			}
			
		});
		
		// listener of the time textview.
		textTime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// call the method and create an object of time pop-up.
				TimePickerDialog pickerDialog = TimePickerDialog.newInstance(FragmentTransfer.this, hour,
						minute, func.is24HoursMode(), am_pm);
				pickerDialog.show(activity.getFragmentManager(), "TimePickerDialog");
			}
			
		});
		
		((ActivityAddRecords) activity).setSaveTransfer(new OnSaveListener() {
			
			@Override
			public void save() {
				// called by the activity to save the transfer.
				saveTransfer();
			}
		
		});
		
		// return the view.
		return view;
		
	}
	
	// method where the values of Transactions are extracted to save them in the database.
	public void saveTransfer() {
		
		if(!isSaving) {
			
			boolean save = true;
			
			// get values from the screen.
			String account_source = spinnerSource.getText().toString();
			String account_target = spinnerTarget.getText().toString();
			String isoCode_source = database.getISOCodeFromAccount(account_source);
			String isoCode_target = database.getISOCodeFromAccount(account_target);
			String amount = editAmount.getText().toString();
			String detail = editDetail.getText().toString();
			// For example, detail "Rent" with accounts Cash and Bank gives "Rent (<transfer>
			// <text05> Cash -> <text06> Bank)". An empty detail drops the leading space.
			String detail_total = detail + (detail.isEmpty() ? "" : " ") +
					"(" + func.getstr(R.string.transfer) + " " + func.getstr(R.string.account_text_05) + " " + account_source
					+ " -> " + func.getstr(R.string.account_text_06) + " " + account_target + ")";
			
			// These are exact string comparisons, so "0.0" or "00" get past this check. Only the
			// isValidDouble check below applies to them.
			if(amount.equals("") || amount.equals("0")) {
				save = false;
				startAnimationAmount(R.string.message_attention_01);
			}
			else if(account_source.equals(func.getstr(R.string.spinner_source))) {
				save = false;
				startAnimationSource();
			}
			else if(account_target.equals(func.getstr(R.string.spinner_target))) {
				save = false;
				startAnimationTarget();
			}
			else if(account_source.equals(account_target)) {
				save = false;
				startAnimationSameAccount();
			}
			if(save && !func.isValidDouble(amount)) {
				save = false;
				String message = func.getstr(R.string.message_attention_46);
				dialog.createDialog(R.string.message_attention_01, message, R.layout.dialog_attention);
			}
			
			// if the currency codes of both accounts differ, show the currency converter.
			if(save && !isoCode_source.equals(isoCode_target)) {
				save = false;
				dialogCurrencyConverter(account_source, account_target, amount, detail_total);
			}
			
			// With the same currency, both movements get the same formatted amount.
			if(save) {

				// get the formatted amount.
				String amount_format = func.getFormattedValue(amount);
				
				// save the values in database.
				save(account_source, account_target, amount_format, amount_format, detail_total);
				
			}
			
		}
		
	}
	
	// method to save.
	private void save(String account_source, String account_target,
	        String amount_source, String amount_target, String detail_total) {
		
		// Set before writing, so a repeated save request cannot insert a second pair of rows.
		isSaving = true;
		
		// set ga category and action.
		analytics.setTracker("new_record", "transfer");
		
		// "real_date" is shared by the three tabs (a page created later resets it), so the date
		// is the one this form's label shows.
		realDate = textDate.getTag() instanceof String ? (String) textDate.getTag()
				: preferences.getString("real_date", func.getDate());
		String time = func.getTimeApp(textTime.getText().toString());
		
		// A transfer is stored as two movements: a "-" on the source and a "+" on the target. Both
		// share the same detail, date and time.
		database.writeMovement(0, account_source, func.getstr(R.string.transfer),
				amount_source, "-", detail_total, realDate, time,
				"", true, true);
		
		database.writeMovement(0, account_target, func.getstr(R.string.transfer),
				amount_target, "+", detail_total, realDate, time,
				"", true, true);
		
		func.toast(R.string.message_toast_01);
		
		// animate to save.
		startAnimationSave();
		
		// update the time.
		updateTimeView();
		
	}
	
	private void dialogCurrencyConverter(final String account_source, final String account_target,
	        final String amount, final String detail_total) {
		
		final String isoCode_source = database.getISOCodeFromAccount(account_source);
		final String isoCode_target = database.getISOCodeFromAccount(account_target);
		// This local Dialog hides the field of the same name. this.dialog still refers to the
		// CustomDialog helper.
		final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_currency_converter, true);
		TextView textInfo = this.dialog.setTextDialog(R.id.textInfo);
		final TextView textSourceIsoCode = dialog.findViewById(R.id.textSourceIsoCode);
		final TextView textTargetIsoCode = dialog.findViewById(R.id.textTargetIsoCode);
		final ImageView imageLoading = dialog.findViewById(R.id.imageLoading);
		final EditText editSourceAmount = this.dialog.setEditDialog(R.id.editSourceAmount);
		final EditText editTargetAmount = this.dialog.setEditDialog(R.id.editTargetAmount);
		
		// show message if there is no internet connection.
		if(!func.isOnline()) {
			textInfo.setText(R.string.message_attention_40);
		}
		
		// set values for textviews.
		textSourceIsoCode.setText(isoCode_source);
		textTargetIsoCode.setText(isoCode_target);
		
		// set values for edittext.
		editSourceAmount.setText(amount);
		
		// set buttons.
		final Button buttonOk = this.dialog.setButtonDialog(R.id.buttonOk);
		Button buttonClose = this.dialog.setButtonDialog(R.id.buttonClose);
		
		// disable ok if edittext is empty.
		if(editTargetAmount.getText().toString().isEmpty()) {
			buttonOk.setEnabled(false);
		}
		
		editTargetAmount.addTextChangedListener(func.getWatcher(editTargetAmount, buttonOk));
		
		imageLoading.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Animation animation = AnimationUtils.loadAnimation(context, R.anim.rotate);
				ExchangeRequest exchangeRequest = new ExchangeRequest(isoCode_source, isoCode_target);
				exchangeRequest.setImageLoading(imageLoading, animation);
				exchangeRequest.setEditText(editSourceAmount, editTargetAmount, func);
				exchangeRequest.execute();
				
			}
			
		});
		
		buttonOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dialog.dismiss();
				
				String target_amount_format = editTargetAmount.getText().toString();
				
				// save the values in database.
				save(account_source, account_target, amount, target_amount_format, detail_total);
				
			}
			
		});
		
		buttonClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
			
		});
		
		// Starts the exchange-rate request as soon as the dialog opens, the same as tapping the
		// loading icon.
		imageLoading.performClick();
		
	}
	
	// method to show a dialog with the list of the accounts.
	private void showListAccounts(final TextView spinner, final ImageView image) {
		
		String account = spinner.getText().toString();
		final List<ModelAccounts> accounts_array = database.getListRowAccounts(account);
		final Dialog dialog_account_item = dialog.buildDialog(R.layout.dialog_listview, true);
		ListView listview_accounts_selection = dialog.setListViewDialog(R.id.listView);
		
		AdapterAccountsSelection adapter_accounts_selection = new AdapterAccountsSelection(context, func.isTablet(), accounts_array);
		listview_accounts_selection.setAdapter(adapter_accounts_selection);
		
		listview_accounts_selection.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// position indexes accounts_array, the same list the adapter was built from.
				ModelAccounts row = accounts_array.get(position);
				image.setImageResource(row.getResource());
				spinner.setText(row.getAccount());
				spinner.setTextColor(theme.getEditTextColor());
				dialog_account_item.dismiss();
				
			}
			
		});
		
	}
	
	// method used to update the time.
	private void updateTimeView() {
		
		// get the time.
		Calendar calendar = Calendar.getInstance();
		// Calendar.HOUR is on the 12-hour scale (0-11), with AM_PM kept separately. All three are
		// later passed to the picker.
		hour = calendar.get(Calendar.HOUR);
		minute = calendar.get(Calendar.MINUTE);
		am_pm = calendar.get(Calendar.AM_PM);
		
		// set the time.
		textTime.setText(func.getTimeToDisplay(func.getTime()));
		
	}
	
	// method used to set the time.
	@Override
	public void onTimeSet(RadialPickerLayout view, int newHour, int newMinute, int second) {
		hour = newHour;
		minute = newMinute;
		// am_pm is derived from the picked hour, so it stays consistent with the picker's value.
		am_pm = func.getAmPm(hour);
		textTime.setText(func.getTime(newHour, newMinute));
	}
	
	// method to reset the accounts.
	private void resetAccount() {
		
		imageSource.setImageResource(R.drawable.category_empty);
		theme.changeDrawableColor(imageSource, theme.getTextColor());
		spinnerSource.setText(R.string.spinner_source);
		spinnerSource.setTextColor(theme.getTextColor());
		
		imageTarget.setImageResource(R.drawable.category_empty);
		theme.changeDrawableColor(imageTarget, theme.getTextColor());
		spinnerTarget.setText(R.string.spinner_target);
		spinnerTarget.setTextColor(theme.getTextColor());
		
	}
	
	// method to reset all views.
	private void resetViews() {
		
		// reset the accounts.
		resetAccount();
		
		// set edittext empty.
		editAmount.setText("");
		editDetail.setText("");
		
		isSaving = false;
		
	}
	
	// method to start the 'save' animation.
	private void startAnimationSave() {
		
		Techniques techniqueExit = Techniques.RollOut;
		Techniques techniqueEnter = Techniques.RollIn;
		
		// API level 19 and lower use zoom animations instead of roll.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
			techniqueExit = Techniques.ZoomOut;
			techniqueEnter = Techniques.ZoomIn;
		}
		
		YoYo.with(techniqueExit)
				.duration(SAVE_ANIMATION_DELAY)
				.playOn(cardView);
		
		final Techniques techniqueIn = techniqueEnter;
		Handler handlerComplete = new Handler();
		// Runs on the looper of the calling thread; this path starts from UI callbacks.
		handlerComplete.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				YoYo.with(techniqueIn).duration(SAVE_ANIMATION_DELAY).playOn(cardView);
				// Clearing isSaving here is what allows saveTransfer to run again.
				resetViews();
				
			}
			
		}, SAVE_ANIMATION_DELAY);
		
	}
	
	// method to start the 'amount' animation.
	private void startAnimationAmount(int message) {
		
		YoYo.with(Techniques.Shake).duration(SHAKE_ANIMATION_DELAY).playOn(layoutAmount);
		func.toast(message);
		
	}
	
	// method to start the 'source' animation.
	private void startAnimationSource() {
		
		YoYo.with(Techniques.Shake).duration(SHAKE_ANIMATION_DELAY).playOn(layoutSource);
		func.toast(R.string.message_attention_16);
		
	}
	
	// method to start the 'target' animation.
	private void startAnimationTarget() {
		
		YoYo.with(Techniques.Shake).duration(SHAKE_ANIMATION_DELAY).playOn(layoutTarget);
		func.toast(R.string.message_attention_17);
		
	}
	
	// method to start the 'same account' animation.
	private void startAnimationSameAccount() {
		
		// Both fields are shaken because the conflict involves both selections.
		YoYo.with(Techniques.Shake).duration(SHAKE_ANIMATION_DELAY).playOn(layoutSource);
		YoYo.with(Techniques.Shake).duration(SHAKE_ANIMATION_DELAY).playOn(layoutTarget);
		func.toast(R.string.message_attention_18);
		
	}
	
}

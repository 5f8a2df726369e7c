package mic.app.gastosdiarios.datetime.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.Calendar;

/**
 * Time picker shown as a platform DialogFragment. The picked time goes to OnTimeSetListener when
 * the user confirms. After a recreation the listener is lost and must be set again with
 * setOnTimeSetListener (callers look the dialog up by its tag in onResume).
 */
public class TimePickerDialog extends DialogFragment {

    private static final String KEY_HOUR_OF_DAY = "hour_of_day";
    private static final String KEY_MINUTE = "minute";
    private static final String KEY_IS_24_HOUR_VIEW = "is_24_hour_view";

    private OnTimeSetListener mCallback;
    private RadialPickerLayout mTimePicker;

    /** Receives the confirmed time: hourOfDay 0-23, minute, and second (always 0). */
    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second);
    }

    public TimePickerDialog() {
        // Public empty constructor, needed to recreate the fragment.
    }

    /**
     * @param hour  0-23, or 0-11 (Calendar.HOUR) with amPm giving the half of the day
     * @param amPm  Calendar.AM or Calendar.PM
     */
    public static TimePickerDialog newInstance(OnTimeSetListener callback, int hour, int minute,
                                               boolean is24HourMode, int amPm) {
        // 3 with PM gives 15; 15 with PM and 0 with AM stay as they are.
        int hourOfDay = hour % 24;
        if (amPm == Calendar.PM && hourOfDay < 12) hourOfDay += 12;

        Bundle args = new Bundle();
        args.putInt(KEY_HOUR_OF_DAY, hourOfDay);
        args.putInt(KEY_MINUTE, minute);
        args.putBoolean(KEY_IS_24_HOUR_VIEW, is24HourMode);

        TimePickerDialog dialog = new TimePickerDialog();
        dialog.setArguments(args);
        dialog.setOnTimeSetListener(callback);
        return dialog;
    }

    public void setOnTimeSetListener(OnTimeSetListener callback) {
        mCallback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A recreated dialog shows what the user had picked, not the initial time.
        Bundle state = savedInstanceState != null ? savedInstanceState : getArguments();

        mTimePicker = new RadialPickerLayout(getActivity());
        mTimePicker.setTime(state.getInt(KEY_HOUR_OF_DAY), state.getInt(KEY_MINUTE),
                state.getBoolean(KEY_IS_24_HOUR_VIEW));

        return new AlertDialog.Builder(getActivity())
                .setView(mTimePicker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mCallback != null) {
                            mCallback.onTimeSet(mTimePicker, mTimePicker.getHours(),
                                    mTimePicker.getMinutes(), 0);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mTimePicker != null) {
            outState.putInt(KEY_HOUR_OF_DAY, mTimePicker.getHours());
            outState.putInt(KEY_MINUTE, mTimePicker.getMinutes());
            outState.putBoolean(KEY_IS_24_HOUR_VIEW, getArguments().getBoolean(KEY_IS_24_HOUR_VIEW));
        }
    }
}

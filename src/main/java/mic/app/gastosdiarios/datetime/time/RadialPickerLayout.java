package mic.app.gastosdiarios.datetime.time;

import android.content.Context;
import android.os.Build;
import android.widget.FrameLayout;
import android.widget.TimePicker;

/**
 * The picking surface of TimePickerDialog: a layout holding the platform TimePicker. It is the
 * view handed to OnTimeSetListener.onTimeSet.
 */
public class RadialPickerLayout extends FrameLayout {

    private TimePicker timePicker;

    public RadialPickerLayout(Context context) {
        super(context);
        timePicker = new TimePicker(context);
        addView(timePicker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Shows hourOfDay (0-23) and minute, in 24-hour or AM/PM mode. */
    @SuppressWarnings("deprecation")
    public void setTime(int hourOfDay, int minute, boolean is24HourMode) {
        timePicker.setIs24HourView(is24HourMode);
        if (Build.VERSION.SDK_INT >= 23) {
            timePicker.setHour(hourOfDay);
            timePicker.setMinute(minute);
        } else {
            timePicker.setCurrentHour(hourOfDay);
            timePicker.setCurrentMinute(minute);
        }
    }

    /** The picked hour, 0-23. */
    @SuppressWarnings("deprecation")
    public int getHours() {
        return Build.VERSION.SDK_INT >= 23 ? timePicker.getHour() : timePicker.getCurrentHour();
    }

    /** The picked minute. */
    @SuppressWarnings("deprecation")
    public int getMinutes() {
        return Build.VERSION.SDK_INT >= 23 ? timePicker.getMinute() : timePicker.getCurrentMinute();
    }
}

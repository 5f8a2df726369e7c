package mic.app.gastosdiarios.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Usage analytics. No analytics service is reachable, so screen views and events are written to
 * the log (tag "ANALYTICS").
 */
public class SetAnalytics {

    private static final String TAG = "ANALYTICS";
    private String screenName;

    /**
     * Reports a view of the named screen.
     */
    public SetAnalytics(Context context, Activity activity, String screenName) {
        this.screenName = screenName;
        String activityName = activity != null ? activity.getClass().getSimpleName() : "";
        Log.i(TAG, "screen: " + screenName + " (" + activityName + ", " + context.getPackageName() + ")");
    }

    /**
     * Reports an event, e.g. category "new_record" and action "expense".
     */
    public void setTracker(String category, String action) {
        Log.i(TAG, "event: " + category + " / " + action + " on " + screenName);
    }
}

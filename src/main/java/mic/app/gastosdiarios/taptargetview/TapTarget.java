package mic.app.gastosdiarios.taptargetview;

import android.support.annotation.ColorRes;
import android.view.View;

/**
 * Describes one tap target: the view to point at, its title and description, and how the
 * overlay looks. Built with forView(...) and the chained setters, then passed to
 * TapTargetView.showFor.
 */
public class TapTarget {

    final View view;
    final String title;
    final String description;
    int outerCircleColorRes;
    int targetCircleColorRes;
    boolean cancelable = true;
    boolean drawShadow = false;
    boolean tintTarget = true;

    private TapTarget(View view, String title, String description) {
        this.view = view;
        this.title = title;
        this.description = description;
    }

    public static TapTarget forView(View view, String title, String description) {
        return new TapTarget(view, title, description);
    }

    /** Colour resource of the large circle holding the texts. */
    public TapTarget outerCircleColor(@ColorRes int color) {
        outerCircleColorRes = color;
        return this;
    }

    /** Colour resource of the small circle around the target view. */
    public TapTarget targetCircleColor(@ColorRes int color) {
        targetCircleColorRes = color;
        return this;
    }

    /** Whether a tap outside the outer circle dismisses the target. */
    public TapTarget cancelable(boolean status) {
        cancelable = status;
        return this;
    }

    /** Whether a shadow is drawn under the outer circle. */
    public TapTarget drawShadow(boolean draw) {
        drawShadow = draw;
        return this;
    }

    /** Whether the target view is drawn in the outer circle colour instead of its own colours. */
    public TapTarget tintTarget(boolean tint) {
        tintTarget = tint;
        return this;
    }
}

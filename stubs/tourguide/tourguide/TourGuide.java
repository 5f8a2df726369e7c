// Replacement for TourGuide's TourGuide (the TourGuide library is not served here): shows the
// tooltip's title and description next to the target view and removes it on cleanUp().
package tourguide.tourguide;

import android.app.Activity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Guides the user to one view. playOn(target) adds a TextView with the tooltip texts to the
 * activity's content, placed beside the target by the tooltip's gravity and kept there while the
 * layout changes. It does not take touches, so the target stays usable (the Click technique).
 */
public class TourGuide {

    /** How the user is meant to act on the target. */
    public enum Technique {
        Click
    }

    private final Activity activity;
    private Technique technique;
    private ToolTip toolTip;
    private Pointer pointer;

    private View target;
    private TextView toolTipView;
    private ViewGroup container;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    private TourGuide(Activity activity) {
        this.activity = activity;
    }

    public static TourGuide init(Activity activity) {
        return new TourGuide(activity);
    }

    public TourGuide with(Technique technique) {
        this.technique = technique;
        return this;
    }

    public TourGuide setToolTip(ToolTip toolTip) {
        this.toolTip = toolTip;
        return this;
    }

    public TourGuide setPointer(Pointer pointer) {
        this.pointer = pointer;
        return this;
    }

    /** Shows the tooltip on the target. A tooltip already shown by this guide is removed first. */
    public TourGuide playOn(View targetView) {
        cleanUp();
        target = targetView;
        if (toolTip == null || target == null) {
            return this;
        }

        View content = activity.findViewById(android.R.id.content);
        container = content instanceof FrameLayout ? (FrameLayout) content
                : (FrameLayout) activity.getWindow().getDecorView();

        toolTipView = new TextView(activity);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                activity.getResources().getDisplayMetrics());
        toolTipView.setPadding(padding, padding, padding, padding);
        toolTipView.setBackgroundColor(toolTip.backgroundColor);
        toolTipView.setTextColor(toolTip.textColor);
        toolTipView.setGravity(Gravity.CENTER);
        toolTipView.setText(TextUtils.isEmpty(toolTip.title) ? toolTip.description
                : toolTip.title + "\n" + toolTip.description);

        container.addView(toolTipView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                placeToolTip();
            }
        };
        container.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        placeToolTip();
        return this;
    }

    /** Removes the tooltip, if shown. */
    public void cleanUp() {
        if (toolTipView != null) {
            container.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            container.removeView(toolTipView);
            toolTipView = null;
            layoutListener = null;
        }
    }

    /** Puts the tooltip beside the target, kept inside the container. */
    private void placeToolTip() {
        if (toolTipView == null) {
            return;
        }
        int[] targetPos = new int[2];
        int[] containerPos = new int[2];
        target.getLocationInWindow(targetPos);
        container.getLocationInWindow(containerPos);

        float left = targetPos[0] - containerPos[0];
        float top = targetPos[1] - containerPos[1];
        int width = toolTipView.getWidth();
        int height = toolTipView.getHeight();

        float x;
        int horizontal = toolTip.gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        if (horizontal == Gravity.LEFT) {
            x = left - width;
        } else if (horizontal == Gravity.RIGHT) {
            x = left + target.getWidth();
        } else {
            x = left + (target.getWidth() - width) / 2f;
        }

        float y;
        int vertical = toolTip.gravity & Gravity.VERTICAL_GRAVITY_MASK;
        if (vertical == Gravity.TOP) {
            y = top - height;
        } else if (vertical == Gravity.BOTTOM) {
            y = top + target.getHeight();
        } else {
            y = top + (target.getHeight() - height) / 2f;
        }

        toolTipView.setX(Math.max(0, Math.min(x, container.getWidth() - width)));
        toolTipView.setY(Math.max(0, Math.min(y, container.getHeight() - height)));
    }
}

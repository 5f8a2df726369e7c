package mic.app.gastosdiarios.taptargetview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Overlay that points at one view: it dims the window, draws a large circle holding the title and
 * description and a small circle around the target view, and reports taps to a Listener. Shown
 * with showFor, over the activity's decor view.
 */
@SuppressLint("ViewConstructor")
public class TapTargetView extends View {

    private static final int DIM_COLOR = 0x99000000;
    private static final int SHADOW_COLOR = 0x40000000;
    private static final int DEFAULT_OUTER_COLOR = 0xFF1565C0;

    private final ViewGroup parent;
    private final TapTarget target;
    private final Listener listener;
    private boolean isDismissed = false;

    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint targetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tintPaint = new Paint();
    private final TextPaint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint descriptionPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    private StaticLayout titleLayout;
    private StaticLayout descriptionLayout;

    // Geometry in this view's coordinates, refreshed by updateGeometry()
    private final int[] targetLocation = new int[2];
    private final int[] ownLocation = new int[2];
    private float centerX, centerY, targetRadius, outerRadius, textLeft, textTop;

    /**
     * Callbacks of a shown target. The default onTargetClick dismisses the view; subclasses that
     * override it call super to keep that.
     */
    public static class Listener {

        /** The target circle was tapped. */
        public void onTargetClick(TapTargetView view) {
            view.dismiss(true);
        }

        /** The view was removed; userInitiated is true when the target itself was tapped. */
        public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
        }
    }

    public static TapTargetView showFor(Activity activity, TapTarget target, Listener listener) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        TapTargetView view = new TapTargetView(activity, decor, target, listener);
        decor.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    private TapTargetView(Context context, ViewGroup parent, TapTarget target, Listener listener) {
        super(context);
        this.parent = parent;
        this.target = target;
        this.listener = listener != null ? listener : new Listener();

        int outerColor = target.outerCircleColorRes != 0
                ? ContextCompat.getColor(context, target.outerCircleColorRes) : DEFAULT_OUTER_COLOR;
        int targetColor = target.targetCircleColorRes != 0
                ? ContextCompat.getColor(context, target.targetCircleColorRes) : Color.WHITE;

        outerPaint.setColor(outerColor);
        outerPaint.setAlpha(245);
        shadowPaint.setColor(SHADOW_COLOR);
        targetPaint.setColor(targetColor);
        // A tinted target is drawn as a silhouette in the outer circle colour.
        tintPaint.setColorFilter(new PorterDuffColorFilter(outerColor, PorterDuff.Mode.SRC_IN));

        titlePaint.setColor(Color.WHITE);
        titlePaint.setTextSize(sp(20));
        titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
        descriptionPaint.setColor(Color.WHITE);
        descriptionPaint.setAlpha(220);
        descriptionPaint.setTextSize(sp(16));

        setClickable(true);
    }

    /**
     * Removes the overlay and reports it to the listener. Later calls do nothing.
     * @param tappedTarget true when the target was tapped
     */
    public void dismiss(boolean tappedTarget) {
        if (isDismissed) return;
        isDismissed = true;
        parent.removeView(this);
        listener.onTargetDismissed(this, tappedTarget);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int textWidth = (int) Math.max(1, Math.min(w - 2 * dp(40), dp(360)));
        titleLayout = makeLayout(target.title, titlePaint, textWidth);
        descriptionLayout = makeLayout(target.description, descriptionPaint, textWidth);
    }

    @SuppressWarnings("deprecation")
    private StaticLayout makeLayout(String text, TextPaint paint, int width) {
        return new StaticLayout(text == null ? "" : text, paint, width,
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
    }

    /** Places the circles around the target's current position and the texts next to it. */
    private void updateGeometry() {
        View view = target.view;
        view.getLocationInWindow(targetLocation);
        getLocationInWindow(ownLocation);
        float left = targetLocation[0] - ownLocation[0];
        float top = targetLocation[1] - ownLocation[1];
        centerX = left + view.getWidth() / 2f;
        centerY = top + view.getHeight() / 2f;
        float halfDiagonal = (float) Math.hypot(view.getWidth(), view.getHeight()) / 2f;
        targetRadius = Math.max(dp(44), halfDiagonal + dp(8));

        if (titleLayout == null) return;
        int textWidth = titleLayout.getWidth();
        float textHeight = titleLayout.getHeight() + dp(8) + descriptionLayout.getHeight();

        // Texts go below a target in the upper half of the screen, above one in the lower half.
        if (centerY < getHeight() / 2f) {
            textTop = centerY + targetRadius + dp(20);
        } else {
            textTop = centerY - targetRadius - dp(20) - textHeight;
        }
        float margin = dp(40);
        textLeft = Math.min(Math.max(centerX - textWidth / 2f, margin), getWidth() - margin - textWidth);
        textLeft = Math.max(textLeft, 0);

        // The outer circle reaches every corner of the text block.
        float maxDistance = targetRadius;
        float[] xs = {textLeft, textLeft + textWidth};
        float[] ys = {textTop, textTop + textHeight};
        for (float x : xs) {
            for (float y : ys) {
                maxDistance = Math.max(maxDistance, (float) Math.hypot(x - centerX, y - centerY));
            }
        }
        outerRadius = maxDistance + dp(24);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        updateGeometry();
        canvas.drawColor(DIM_COLOR);

        if (target.drawShadow) {
            canvas.drawCircle(centerX, centerY + dp(4), outerRadius, shadowPaint);
        }
        canvas.drawCircle(centerX, centerY, outerRadius, outerPaint);
        canvas.drawCircle(centerX, centerY, targetRadius, targetPaint);

        // The target view itself, drawn over its circle
        View view = target.view;
        int saved = canvas.save();
        canvas.translate(centerX - view.getWidth() / 2f, centerY - view.getHeight() / 2f);
        if (target.tintTarget) {
            canvas.saveLayer(0, 0, view.getWidth(), view.getHeight(), tintPaint);
        }
        view.draw(canvas);
        canvas.restoreToCount(saved);

        if (titleLayout != null) {
            saved = canvas.save();
            canvas.translate(textLeft, textTop);
            titleLayout.draw(canvas);
            canvas.translate(0, titleLayout.getHeight() + dp(8));
            descriptionLayout.draw(canvas);
            canvas.restoreToCount(saved);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch is consumed, so the screen below stays inactive while the target shows.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            onTap(event.getX(), event.getY());
        }
        return true;
    }

    /**
     * A tap on the target circle goes to onTargetClick; a tap outside the outer circle dismisses
     * a cancelable target; any other tap is ignored.
     */
    private void onTap(float x, float y) {
        if (isDismissed) return;
        updateGeometry();
        double distance = Math.hypot(x - centerX, y - centerY);
        if (distance <= targetRadius) {
            listener.onTargetClick(this);
        } else if (distance > outerRadius && target.cancelable) {
            dismiss(false);
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value,
                getResources().getDisplayMetrics());
    }
}

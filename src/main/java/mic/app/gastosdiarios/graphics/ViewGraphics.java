/*
 * Reads the title and the data series once, when it is built, and takes its colours from Theme.
 * onDraw scales every value against the largest one and spaces the points evenly across the plot
 * width multiplied by scale, shifted by offsetX. The touch handler and the pinch listener change
 * scale and offsetX, then request a redraw; limitOffset pulls offsetX back into range at the start
 * of each draw. lastTouchX carries the finger position from one move event to the next.
 */
package mic.app.gastosdiarios.graphics;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.fragments.FragmentProjections;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Full-screen graph drawn by ActivityGraph. The title comes from the pref "title_graph" and the
 * data from the pref "type_graph": for "projections" the labels are the dates of
 * FragmentProjections and the values its cumulative subtotals. The points are joined by a line
 * over bars; a pinch zooms the horizontal axis and a drag moves it.
 */
@SuppressLint("ViewConstructor")
public class ViewGraphics extends View {

    /**
     * Zoom range. At 1 every point fits the plot width; at 8 the plot is eight times as wide as
     * the view.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 8f;

    private String title;
    /**
     * Both lists start empty, so for any other graph type onDraw stops after the title.
     */
    private List<String> listLabels = new ArrayList<>();
    private List<Double> listValues = new ArrayList<>();
    private Currency currency;

    private Paint paintTitle;
    private Paint paintText;
    private Paint paintAxis;
    private Paint paintBar;
    private Paint paintLine;
    private int backgroundColor;
    private float density;

    // Horizontal zoom and offset of the plot, in pixels.
    private float scale = 1f;
    private float offsetX = 0f;
    private float lastTouchX;
    private ScaleGestureDetector scaleDetector;

    public ViewGraphics(Context context, Activity activity) {
        super(context);
        Function func = new Function(context);
        SharedPreferences preferences = func.getSharedPreferences();
        Theme theme = new Theme(context, this);
        currency = new Currency(context);
        // Density converts the dp margins and stroke widths below into pixels.
        density = context.getResources().getDisplayMetrics().density;

        title = preferences.getString("title_graph", "");
        String type = preferences.getString("type_graph", "projections");
        if (type.equals("projections")) {
            // Dates label the axis; the cumulative subtotal is the value of each period.
            listLabels = new ArrayList<>(FragmentProjections.getListLabels(2));
            listValues = new ArrayList<>(FragmentProjections.getListSubtotal());
        }

        backgroundColor = theme.getBackgroundColor();
        paintTitle = newPaint(theme.getTextColor(), 18);
        paintTitle.setFakeBoldText(true);
        paintText = newPaint(theme.getTextColor(), 11);
        paintAxis = newPaint(theme.getTextColor(), 11);
        paintAxis.setStrokeWidth(density);
        paintBar = newPaint(theme.getColorIncome(), 11);
        // An alpha of 120 out of 255 makes the bars translucent under the line.
        paintBar.setAlpha(120);
        paintLine = newPaint(theme.getColorIncome(), 11);
        paintLine.setStyle(Paint.Style.STROKE);
        paintLine.setStrokeWidth(2 * density);

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float old = scale;
                // The new scale is kept within range. For example, scale 7 with factor 1.5 gives
                // 10.5, which becomes 8.
                scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                // Keep the point under the fingers in place while zooming.
                float focus = detector.getFocusX();
                // The distance from the focus to the offset grows by the zoom ratio. For example,
                // focus 300, offsetX -100, old 2 and new 4 give 300 - 400 * 2 = -500.
                offsetX = focus - (focus - offsetX) * (scale / old);
                invalidate();
                return true;
            }
        });
    }

    private Paint newPaint(int color, int sizeDp) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        // scaledDensity converts the size to pixels and follows the user's font scale.
        paint.setTextSize(sizeDp * getResources().getDisplayMetrics().scaledDensity);
        return paint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(backgroundColor);

        float margin = 16 * density;
        // The title band is twice the title text size high.
        float titleHeight = paintTitle.getTextSize() * 2;
        canvas.drawText(title, margin, margin + paintTitle.getTextSize(), paintTitle);

        int count = Math.min(listLabels.size(), listValues.size());
        // With no points, only the background and the title are drawn.
        if (count == 0) return;

        double max = 0;
        for (int i = 0; i < count; i++) max = Math.max(max, listValues.get(i));
        // When no value is positive, max becomes 1 so the division for y stays defined.
        if (max <= 0) max = 1;

        String maxText = currency.format(max);
        // The plot starts to the right of the widest axis label, the formatted maximum.
        float left = margin + paintText.measureText(maxText) + 4 * density;
        float top = margin + titleHeight;
        float bottom = getHeight() - margin - paintText.getTextSize() * 2;
        float right = getWidth() - margin;
        float plotHeight = bottom - top;
        // A view too small for a plot keeps only the title.
        if (plotHeight <= 0 || right <= left) return;

        // Axes and the top value.
        canvas.drawLine(left, top, left, bottom, paintAxis);
        canvas.drawLine(left, bottom, right, bottom, paintAxis);
        canvas.drawText(maxText, margin, top + paintText.getTextSize() / 2, paintText);
        canvas.drawText(currency.format(max / 2), margin, top + plotHeight / 2, paintText);

        // Clamping happens before any position is computed, so a drag or zoom past an edge is
        // pulled back on this draw.
        limitOffset(right - left);
        // For example, a width of 300 px, scale 2 and 10 points give a 60 px slot per point.
        float step = (right - left) * scale / count;
        float barWidth = step * 0.6f;
        // Labels are skipped so they do not overlap: one every "every" points.
        float labelWidth = paintText.measureText("00/00/0000") + 8 * density;
        // For example, a label width of 130 and a step of 60 give ceil(2.17) = 3, so every third
        // point is labelled.
        int every = Math.max(1, (int) Math.ceil(labelWidth / step));

        canvas.save();
        // Points shifted by the offset are cut off at the axis, so they never cover the value
        // labels to its left.
        canvas.clipRect(left, 0, right, getHeight());
        Path path = new Path();
        for (int i = 0; i < count; i++) {
            // Each point sits at the centre of its slot.
            float x = left + offsetX + step * i + step / 2;
            // The value's share of max sets the height. For example, max 200, value 50 and
            // plotHeight 400 put the point 100 px above the axis.
            float y = bottom - (float) (listValues.get(i) / max) * plotHeight;
            canvas.drawRect(x - barWidth / 2, y, x + barWidth / 2, bottom, paintBar);
            if (i == 0) path.moveTo(x, y);
            else path.lineTo(x, y);
            if (i % every == 0) {
                String label = listLabels.get(i);
                canvas.drawText(label, x - paintText.measureText(label) / 2,
                        bottom + paintText.getTextSize() * 1.5f, paintText);
            }
        }
        canvas.drawPath(path, paintLine);
        canvas.restore();
    }

    /**
     * The plot may not be dragged beyond its first or last point.
     */
    private void limitOffset(float width) {
        // For example, a width of 300 and scale 2 give -300. Offsets from -300 to 0 keep the 600
        // px plot covering the visible width.
        float minOffset = width - width * scale;
        if (offsetX > 0) offsetX = 0;
        if (offsetX < minOffset) offsetX = minOffset;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so isInProgress reflects the current pinch.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning needs exactly one finger and no pinch, so zooming does not also move the
                // plot.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    offsetX += event.getX() - lastTouchX;
                    invalidate();
                }
                // The position is updated even during a pinch, so the next drag starts without a
                // jump.
                lastTouchX = event.getX();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, tracking continues from another one: pointer 1 if pointer 0
                // lifted, otherwise pointer 0.
                lastTouchX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
                break;
        }
        // Returning true keeps the view receiving the rest of the gesture's events.
        return true;
    }
}

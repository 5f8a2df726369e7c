// Replacement for MPAndroidChart 2.x's PieChart (the library is not served here): a small View that
// draws one arc per entry of its PieData with the data set's colours.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

/**
 * Pie chart. Slices start at the top (270 degrees) and go clockwise, each sized by its share of
 * the sum of the values. Each slice shows its formatted value, or its share of the sum in percent
 * when percent values are on, and, when slice text is on, its x label. Highlighted slices move out
 * by the data set's selection shift. Touch gestures (rotation, drag deceleration) are not
 * provided, so their switches are only kept.
 */
public class PieChart extends View {

    private static final float ROTATION_ANGLE = 270f;

    private PieData data;
    private Highlight[] highlights;
    private boolean drawSliceText = true;
    private boolean usePercentValues;
    private boolean rotationEnabled = true;
    private boolean dragDecelerationEnabled = true;

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public PieChart(Context context) {
        super(context);
        init();
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        slicePaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(PieData data) {
        this.data = data;
        highlights = null;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    /** Null clears every highlight. */
    public void highlightValues(Highlight[] highs) {
        highlights = highs;
        invalidate();
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setDragDecelerationEnabled(boolean enabled) {
        dragDecelerationEnabled = enabled;
    }

    /** Whether each slice shows its share of the sum, 0-100, instead of its value. */
    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
        invalidate();
    }

    /** Whether the x label is written on each slice. */
    public void setDrawSliceText(boolean enabled) {
        drawSliceText = enabled;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        PieDataSet dataSet = data == null ? null : data.getDataSet();
        float sum = dataSet == null ? 0f : dataSet.getYValueSum();

        if (sum <= 0f) {
            textPaint.setColor(Color.rgb(247, 189, 51));
            textPaint.setTextSize(dp(12f));
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }

        float shift = dp(dataSet.getSelectionShift());
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f - shift;
        if (radius <= 0f) {
            return;
        }
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        textPaint.setColor(data.getValueTextColor());
        textPaint.setTextSize(dp(data.getValueTextSize()));

        List<Entry> entries = dataSet.getYVals();
        List<String> labels = data.getXVals();
        float angle = ROTATION_ANGLE;

        for (int i = 0; i < entries.size(); i++) {
            Entry entry = entries.get(i);
            float sweep = 360f * Math.abs(entry.getVal()) / sum;
            if (sweep <= 0f) {
                continue;
            }

            double middle = Math.toRadians(angle + sweep / 2f);
            float offset = isHighlighted(entry.getXIndex()) ? shift : 0f;
            float x = centerX + (float) (offset * Math.cos(middle));
            float y = centerY + (float) (offset * Math.sin(middle));

            float space = sweep > dataSet.getSliceSpace() ? dataSet.getSliceSpace() : 0f;
            oval.set(x - radius, y - radius, x + radius, y + radius);
            slicePaint.setColor(dataSet.getColor(i));
            canvas.drawArc(oval, angle + space / 2f, sweep - space, true, slicePaint);

            // Texts sit at two thirds of the radius, on the middle of the slice.
            float textX = x + (float) (radius * 0.66f * Math.cos(middle));
            float textY = y + (float) (radius * 0.66f * Math.sin(middle));
            float shown = usePercentValues ? entry.getVal() / sum * 100f : entry.getVal();
            String value = data.getValueFormatter() == null ? String.valueOf(shown)
                    : data.getValueFormatter().getFormattedValue(shown, entry, 0);
            canvas.drawText(value, textX, textY, textPaint);

            int labelIndex = entry.getXIndex();
            if (drawSliceText && labelIndex >= 0 && labelIndex < labels.size()) {
                canvas.drawText(labels.get(labelIndex), textX, textY + textPaint.getTextSize() * 1.2f, textPaint);
            }

            angle += sweep;
        }
    }

    private boolean isHighlighted(int xIndex) {
        if (highlights != null) {
            for (Highlight highlight : highlights) {
                if (highlight != null && highlight.getXIndex() == xIndex) {
                    return true;
                }
            }
        }
        return false;
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}

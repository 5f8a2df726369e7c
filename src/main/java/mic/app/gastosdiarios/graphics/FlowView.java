/*
 * Draws a cash-flow bar chart. For each ModelFlow entry, an income bar rises above a zero line at
 * mid-height and an expense bar hangs below it, with the entry's date at the bottom edge. Seven
 * dashed scale rows on the left are labelled from the maximum through zero down to the negative
 * maximum. The constructor picks the text size and colours, using muted colours when isEmpty is
 * set. onSizeChanged records the size, and onDraw fills the background, refreshes the bounds and
 * calls drawChartFlow. Income and expense share one scale, the larger of the largest income and
 * the largest expense, and bars are laid out from the right edge leftwards.
 */
package mic.app.gastosdiarios.graphics;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.models.ModelFlow;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Function;

public class FlowView extends View {

    private Context context;
    private Canvas canvas;
    private ArrayList<ModelFlow> listModelFlow;
    /**
     * Only changes the colour scheme; the bars are still drawn from the list.
     */
    private boolean isEmpty = false;
    private int totalElements, background, colorIncome, colorExpense;
    private int colorLine = Color.GRAY;

    // Get screen dimensions
    private int viewRight, viewBottom, viewLeft, viewTop, right, bottom, top, left, maxHeight;
    /**
     * Shrinks glyphs horizontally to 70% so that amount labels take less width.
     */
    private float textScaleX = (float) 0.7;

    // View dimensions
    private int viewWidth, viewHeight;
    private Currency currency;
    private Function func;
    private Paint paintText = new Paint();

    public FlowView(Context context,
             int textColor,
             int background,
             int textSize,
             ArrayList<ModelFlow> listModelFlow,
             boolean isEmpty){
        super(context);
        this.context = context;
        currency = new Currency(context);
        this.listModelFlow = listModelFlow;
        this.background = background;
        totalElements = listModelFlow.size();
        func = new Function(context);
        this.isEmpty = isEmpty;

        // Maps the size setting 1, 2 or 3 to a dimension resource in pixels; any other value falls
        // back to the size 2 resource.
        switch (textSize){
            case 1:
                textSize = getTextSize(R.dimen.text_size_1);
                break;
            case 2:
                textSize = getTextSize(R.dimen.text_size_2);
                break;
            case 3:
                textSize = getTextSize(R.dimen.text_size_3);
                break;
            default:
                textSize = getTextSize(R.dimen.text_size_2);
                break;
        }

        paintText.setAntiAlias(true);
        paintText.setColor(textColor);
        paintText.setTextSize(textSize);
        paintText.setTextScaleX(textScaleX);
        // With right alignment, the x given to drawText is the text's right end. Scale labels
        // therefore end just before the scale lines, and dates end at their bar's right edge.
        paintText.setTextAlign(Paint.Align.RIGHT);

        // An empty period is drawn in pale blues with grey text, so the chart reads as a
        // placeholder.
        if (isEmpty){
            paintText.setColor(getColor(R.color.grey_400));
            colorIncome = getColor(R.color.blue_100);
            colorExpense = getColor(R.color.blue_grey_100);
        }else{
            colorIncome = getColor(R.color.blue_500);
            colorExpense = getColor(R.color.blue_grey_700);
        }

        // Income bars on a background of their own colour take a darker blue.
        if (background == colorIncome){
            // The income colour is compared with the background after the isEmpty choice above, so
            // this switch applies in both schemes.
            colorIncome = getColor(R.color.blue_700);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(background);

        this.canvas = canvas;
        viewLeft = 0;
        viewTop = 0;
        viewRight = viewWidth;
        viewBottom = viewHeight;
        updateScreenMetrics();
        drawChartFlow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.viewWidth = w;
        this.viewHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void updateScreenMetrics(){
        viewRight = getWidth();
        viewBottom = getHeight();

        // Assign data
        top = viewTop;
        left = viewLeft;
        right = viewRight;
        bottom = viewBottom;
        maxHeight = bottom - top;
    }

    private void drawChartFlow(){
        // Gap in pixels between bars, and between the label column and the scale lines.
        int MARGIN_VIEW = 20;
        int barWidth, startXChart, startYChart, amountText, allScales,
                heightBar, startXBar, startXScale, startYScale;
        double maxIncome, maxExpense, maxValue;
        int heightView = maxHeight;
        // The height is split into seven rows, with a scale line in the middle of each. A height
        // of 700 gives scale 100 and lines at 50, 150 and on to 650, so the fourth (zero) line is
        // at 350. That matches startYChart = bottom/2, as bottom is the view's own height.
        int scale = heightView / 7;
        startYChart = top;
        startXChart = left;
        startYScale = startYChart + scale/2;

        maxIncome = getMaxValue("income");
        maxExpense = getMaxValue("expense");
        maxValue = (maxIncome > maxExpense) ? maxIncome : maxExpense;
        // The label column is as wide as the formatted maximum amount, plus the margin.
        amountText = getTextWidth(currency.format(maxValue), paintText);
        startXScale = startXChart + amountText + MARGIN_VIEW;
        allScales = right - startXScale;
        // Seven bar slots share the area right of the labels. With right 720 and startXScale 90,
        // allScales is 630, so each slot is 90 and each bar is 70 px wide. Entries beyond seven
        // keep stepping left past the labels.
        barWidth = (allScales / 7) - MARGIN_VIEW;
        // The first list entry sits at the right edge, and each later entry moves one slot to the
        // left.
        startXBar = this.right - MARGIN_VIEW;
        startYChart = bottom/2;
        // Three rows reach from the zero line to the top scale line. With a height of 700, the
        // zero line is at 350 and a bar at maxValue reaches 50, which is the row labelled with the
        // maximum.
        heightBar = scale*3;
        double income, expense;
        int textHeight = getTextHeight(paintText);

        Paint paintScale = new Paint();
        paintScale.setColor(colorLine);
        // Dashes are 2 px on and 4 px off, starting 50 px into the pattern.
        DashPathEffect pathEffect = new DashPathEffect(new float[]{2,4}, 50);
        paintScale.setPathEffect(pathEffect);
        paintScale.setStrokeWidth(1);

        Paint paintChartIncome = new Paint();
        Paint paintChartExpense = new Paint();
        paintChartIncome.setAntiAlias(true);
        paintChartIncome.setColor(colorIncome);
        paintChartExpense.setAntiAlias(true);
        paintChartExpense.setColor(colorExpense);

        // One pass per bar and per scale row: the seven scale rows are drawn whatever the number
        // of elements, and a pass past the last element draws no bar.
        for (int i = 0; i < Math.max(totalElements, 7); i++) {
            // Passes past row 6 leave this empty, and they never draw it.
            String amount = "";

            // Rows 0 to 6 are labelled max, 2/3 max, 1/3 max, 0, then the same values with a
            // leading minus, to match the three-row bar height on each side.
            switch (i){
                case 0:
                    amount = currency.format(maxValue);
                    break;
                case 1:
                    amount = currency.format((maxValue/3) * 2);
                    break;
                case 2:
                    amount = currency.format(maxValue/3);
                    break;
                case 3:
                    amount = currency.format(0.0);
                    break;
                case 4:
                    amount = "-"+ currency.format(maxValue/3);
                    break;
                case 5:
                    amount = "-" + currency.format((maxValue/3) * 2);
                    break;
                case 6:
                    amount = "-" + currency.format(maxValue);
                    break;
            }

            if (i < totalElements) {
                income = getIncome(i);
                expense = getExpense(i);

                // Scales an amount into pixels: an income of 500 with a maxValue of 1000 and a
                // heightBar of 300 gives a bar 150 px tall above the zero line.
                double ingresosFlow = income * heightBar / maxValue;
                double gastosFlow = expense * heightBar / maxValue;

                this.canvas.drawRect(startXBar - barWidth,
                        startYChart - (int) ingresosFlow,
                        startXBar,
                        startYChart,
                        paintChartIncome);
                this.canvas.drawRect(startXBar - barWidth,
                        startYChart,
                        startXBar,
                        startYChart + (int) gastosFlow,
                        paintChartExpense);

                // The date's baseline is the view's bottom edge, right-aligned under the bar.
                this.canvas.drawText(
                        getDate(i),
                        startXBar,
                        bottom,
                        paintText
                );
            }

            if (i < 7) {
                // The label ends 15 px before the line starts. Adding half the text height to the
                // baseline centres the digits on the line.
                this.canvas.drawText(amount,
                        startXScale - 15,
                        startYScale + (textHeight/2),
                        paintText);

                this.canvas.drawLine(startXScale, startYScale, right, startYScale, paintScale);
            }

            // Both cursors advance on every pass, so the bar slot and the scale row stay in step
            // with i.
            startXBar -= MARGIN_VIEW + barWidth;
            startYScale += scale;
        }
    }

    /**
     * Draws a centred notice over a box in the background colour with alpha 150. The box is
     * translucent and extends 20 px beyond the text on each side, so chart lines show faintly
     * through it.
     */
    private void setTextExample(Canvas canvas){
        Paint paintFormat = new Paint();
        String info = "This period has not data enough to create the resume.";
        int centerX, centerY;
        paintText.setAntiAlias(true);
        paintFormat.setTextAlign(Paint.Align.CENTER);
        paintFormat.setColor(getColor(R.color.grey_400));
        paintFormat.setTextSize(getTextSize(R.dimen.text_size_3));
        centerX = this.right/2;
        centerY = this.bottom/2;
        int width = getTextWidth(info, paintFormat);
        int height = getTextHeight(paintFormat);

        Paint paintBox = new Paint();
        paintBox.setColor(background);
        paintBox.setAlpha(150);
        paintBox.setAntiAlias(true);

        canvas.drawRect(centerX - (width / 2) - 20,
                centerY - height - 20,
                centerX + (width / 2) + 20,
                centerY + (height / 2) + 20,
                paintBox);

        canvas.drawText(info, centerX, centerY, paintFormat);

    }

    private double getIncome(int position){
        return listModelFlow.get(position).getIncome();
    }

    private double getExpense(int position){
        return listModelFlow.get(position).getExpense();
    }

    private String getDate(int position){
        return listModelFlow.get(position).getDate();
    }

    private int getColor(int id){
        return ContextCompat.getColor(context, id);
    }

    private int getTextSize(int id){
        return getResources().getDimensionPixelSize(id);
    }

    /**
     * Both lists are rebuilt on every call. Collections.max throws NoSuchElementException when
     * listModelFlow is empty. Any type other than "income" returns the expense maximum.
     */
    private double getMaxValue(String type) {
        ArrayList<Double> arrayListIncome = new ArrayList<>();
        ArrayList<Double> arrayListExpense = new ArrayList<>();
        for (ModelFlow model : listModelFlow){
            arrayListIncome.add(model.getIncome());
            arrayListExpense.add(model.getExpense());
        }
        return (type.equals("income")) ? Collections.max(arrayListIncome) : Collections.max(arrayListExpense);
    }

    /**
     * Uses the tight bounds of "0" plus 3 px as a line height, so the result depends only on the
     * paint's size and not on the text being drawn.
     */
    private int getTextHeight(Paint paint){
        Rect bound = new Rect();
        final String text = "0";
        paint.getTextBounds(text, 0, text.length(), bound);
        return bound.height() + 3;
    }

    /**
     * Measures the tight glyph bounds, which can be narrower than the advance width that
     * measureText returns.
     */
    private int getTextWidth(String amount, Paint paint){
        Rect bound = new Rect();
        paint.getTextBounds(amount, 0, amount.length(), bound);
        return bound.width();
    }

    /**
     * Uses the system display density; at density 2, 100 px gives 50 dp.
     */
    private int pxToDp(int px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * At density 2, 50 dp gives 100 px; the product is truncated to int.
     */
    private int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
}

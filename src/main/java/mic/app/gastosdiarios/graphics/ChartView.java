/*
 * Draws a ring-shaped pie chart of category amounts. onDraw fills the background,
 * updateScreenMetrics takes the view's width and height as the drawing bounds, and drawChartPie
 * lays one wedge per list entry, clockwise from 3 o'clock, into a square as tall as the view and
 * centred across it. It then covers the middle with a background-coloured disc. Slice colours come
 * from the colors list in list order, and amounts are truncated to whole numbers before the angles
 * are worked out.
 */
package mic.app.gastosdiarios.graphics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;

import mic.app.gastosdiarios.models.ModelReportCategory;

@SuppressLint("ViewConstructor")
public class ChartView extends View {

    private Canvas canvas;
    private ArrayList<ModelReportCategory> listModelReportCategory;
    private ArrayList<Integer> colors;
    private int totalElements, background, colorLine;

    // Get screen dimensions
    private int viewRight, viewBottom, viewLeft, viewTop, right, bottom, top, left, maxHeight;

    // View dimensions
    private int viewWidth, viewHeight;

    /**
     * The outline colour is the same as the background, so the strokes drawn over each wedge show
     * as thin gaps between slices. The element count is read once, here.
     */
    public ChartView(Context context, int background, ArrayList<ModelReportCategory> listModelReportCategory, ArrayList<Integer> colors){
        super(context);
        this.listModelReportCategory = listModelReportCategory;
        this.colors = colors;
        this.colorLine = background;
        this.background = background;
        totalElements = listModelReportCategory.size();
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
        drawChartPie();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.viewWidth = w;
        this.viewHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * getWidth and getHeight overwrite the right and bottom that onDraw copied from onSizeChanged;
     * after layout both give the same size.
     */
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

    private void drawChartPie(){
        int colorIndex = 0;
        Paint paintPie = new Paint();
        Paint paintLine = new Paint();
        Paint paintCircle = new Paint();
        // The pie's diameter is the view height. For a 400 by 200 view this gives width 200,
        // radius 100, border 50 and pieLeft 100, so the oval is (100, 0, 300, 200) and the hole
        // has radius 50.
        int width = bottom - top;
        int radius = width/2;
        int border = radius - (radius/2);
        int pieLeft = (right - width)/2;
        int pieTop = top;
        int pieRight = pieLeft + width;
        int pieBottom = bottom;
        RectF rectf = new RectF(pieLeft, pieTop, pieRight, pieBottom);
        float total = getTotal();
        paintLine.setStrokeWidth(2);
        paintLine.setAntiAlias(true);
        paintLine.setStrokeCap(Paint.Cap.ROUND);
        paintLine.setStyle(Paint.Style.STROKE);
        paintLine.setColor(colorLine);
        paintCircle.setAntiAlias(true);
        paintCircle.setColor(background);
        // startAngle is the sum of all earlier sweeps, and sweepAngle is the current slice's
        // sweep. Angles start at 3 o'clock and run clockwise.
        float sweepAngle, startAngle = 0;
        for (int i = 0; i < totalElements; i++) {
            if (i > 0){
                startAngle += getGrade(i-1, total);
            }
            sweepAngle = getGrade(i, total);
            if (i > colors.size()){
                colorIndex = 0;
            }
            // When colorIndex runs past the end of the colors list, get throws and the catch
            // paints the slice in the first colour instead.
            try {
                paintPie.setColor(colors.get(colorIndex));
            }catch (IndexOutOfBoundsException e){
                paintPie.setColor(colors.get(0));
            }

            colorIndex++;
            canvas.drawArc(rectf, startAngle, sweepAngle, true, paintPie);
            // The 2 px outline in colorLine has to come after the fill, or the fill would cover
            // it.
            canvas.drawArc(rectf, startAngle, sweepAngle, true, paintLine);
        }
        // The hole's radius is half the pie radius, which is what turns the pie into a ring.
        canvas.drawCircle(rectf.centerX(), rectf.centerY(), border, paintCircle);
    }

    /**
     * Each step casts the running sum back to int, so fractions are dropped: amounts 2.5 and 3.7
     * give (int) 2.5 = 2, then (int) 5.7 = 5.
     */
    private int getTotal(){
        int total = 0;
        for (int i = 0; i < totalElements; i++){
            total = (int) (total + listModelReportCategory.get(i).getAmount());
        }
        return total;
    }

    /**
     * Turns an entry's share of the total into degrees: an amount of 50 out of a total of 200
     * gives 0.25 * 360 = 90.
     */
    private float getGrade(int position, float total){
        return ((float) getAmount(position) / total) * 360;
    }

    private int getAmount(int position) {
        return (int) listModelReportCategory.get(position).getAmount();
    }
}

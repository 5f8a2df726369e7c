/*
 * Draws a horizontal gauge for a balance. In the negative and positive modes the bar is split at
 * its centre: a red-to-yellow fill runs left from the centre as a share of maximumNegative, or a
 * green fill runs right as a share of maximumPositive. Amount labels go above the bar and the
 * limits below it. The two-argument setMeasurer switches to progress mode, which fills from the
 * left edge in cyan and prints a percentage in the middle. Theme colours are read in the
 * constructor, setMeasurer stores values and mode, and onDraw reads them on each draw; the values
 * stay at zero until a setMeasurer call.
 */
package mic.app.gastosdiarios.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

public class ViewMeasurer extends View {

    private Paint paint = new Paint();
    private Paint paintBox = new Paint();
    private Paint paintBackground = new Paint();
    private Paint paintText = new Paint();

    private int background, typeMeasurer;
    private Canvas canvas;
    /**
     * The five-argument setMeasurer takes these values. Any other int draws only the frame, the
     * centre line, the zero label and a marker at x 0.
     */
    private static final int TYPE_NEGATIVE = 0;
    private static final int TYPE_POSITIVE = 1;
    private static final int TYPE_PROGRESS = 2;
    private double maximumNegative, maximumPositive, currentBalance;
    private int colorText = Color.BLACK;
    private Currency currency;
    private Function func;

    // Screen dimensions
    private int viewWidth, viewHeight;
    /**
     * Runs after the View constructor, so getResources is already usable here.
     */
    private int textSize = getResources().getDimensionPixelSize(R.dimen.text_size_2),
            advText = 5;
    private float textScaleX = (float) 0.8;

    public ViewMeasurer(Context context, AttributeSet attrs){
        super(context, attrs);
        currency = new Currency(context);
        func = new Function(context);

        Theme theme = new Theme(context, this);
        background = theme.getCardviewBackgroundColor();
        paintBox.setColor(theme.getAccentColor());
        colorText = theme.getCardviewTextColor();

        typeMeasurer = TYPE_POSITIVE;
        paint.setAntiAlias(true);
    }

    /**
     * Leaves maximumNegative and the currency code as they were.
     */
    public void setMeasurer(double currentBalance, double maximumPositive){
        this.maximumPositive = maximumPositive;
        this.currentBalance = currentBalance;
        typeMeasurer = TYPE_PROGRESS;
    }

    public void setMeasurer(String tag,
                            double currentBalance,
                            double maximumNegative,
                            double maximumPositive,
                            int typeMeasurer){
        // The tag is taken as an ISO code, so the amounts are formatted in that currency.
        currency.setIsoCode(tag);
        this.maximumNegative = maximumNegative;
        this.maximumPositive = maximumPositive;
        this.currentBalance = currentBalance;
        this.typeMeasurer = typeMeasurer;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.viewWidth = w;
        this.viewHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(background);

        paintText.setAntiAlias(true);
        paintText.setTextSize(textSize);
        paintText.setTextScaleX(textScaleX);
        paintText.setStrokeWidth(0);

        this.canvas = canvas;

        int viewWidth = this.viewWidth;
        int viewHeight = this.viewHeight;

        int startX = 0;
        int startY = 0;
        int offsetLeft = 1;
        int offsetRight = 1;
        int textHeight = getTextHeight();
        // The bands above and below the bar hold the balance label and marker on top and the limit
        // labels underneath.
        int offsetTop = textHeight + advText;
        int offsetBottom = offsetTop;

        // Progress mode has no margins and uses larger text. The textSize field keeps this size
        // for later draws, because onDraw applies the field at its start.
        if (typeMeasurer == TYPE_PROGRESS){
            offsetLeft = 0;
            offsetRight = 0;
            offsetTop = 0;
            offsetBottom = 0;
            textSize = getResources().getDimensionPixelSize(R.dimen.text_size_3);
            paintText.setTextSize(textSize);
            textHeight = getTextHeight();
        }

        startX += offsetLeft;
        startY += offsetTop;

        int endX = viewWidth - offsetRight;
        int endY = viewHeight - offsetBottom;
        // From here on, the local viewWidth and viewHeight are the inner sizes, and middle_x is
        // half the inner width.
        viewWidth = endX - startX;
        viewHeight = endY - startY;

        int middle_x = viewWidth / 2;
        paintBackground.setColor(background);
        canvas.drawRect(startX, startY, endX, endY, paintBackground);

        if (typeMeasurer == TYPE_PROGRESS){
            // Calculate balance percent
            double percent = ((currentBalance / maximumPositive) * 100);
            // A balance of 250 against a maximum of 1000 gives a percent of 25. With an inner
            // width of 400 that is 100 px, and the fill is clamped at endX above 100%.
            int sizeBalance = ((int) (viewWidth * percent)) / 100;
            int sizeBalance_x = (startX + sizeBalance <= endX) ? startX + sizeBalance : endX;

            // Replaces the theme accent colour on paintBox for all later draws.
            paintBox.setColor(Color.CYAN);
            canvas.drawRect(startX, startY, sizeBalance_x, endY, paintBox);

            int textX, textY;
            textX = offsetLeft + middle_x;
            // Adding half the text height to the mid-height centres the digits vertically.
            textY = (viewHeight / 2) + (textHeight / 2);

            // Print value text
            drawText(func.roundDouble(percent) + " %", textX, textY, colorText, Paint.Align.CENTER);

            // Draw main rect
            drawRectangle(startX, startY, endX, endY, Color.DKGRAY, 6);

            // Draw triangle balance
            drawTriangle(sizeBalance_x, offsetTop + textHeight, textHeight, Color.DKGRAY);
        }else{
            // balanceX carries the end of the fill to the shared triangle marker below.
            int balanceX = 0;
            if (typeMeasurer == TYPE_NEGATIVE){
                // Calculate negative value percent
                double percent = ((currentBalance / maximumNegative) * 100);

                // Calculate aesthetics x pixels
                int sizeBalance = ((int) (middle_x * percent)) / 100;
                // With a view width of 402: startX 1, endX 401, middle_x 200, so the centre is
                // 201. A 50% share gives sizeBalance 100 and a fill from 101 to 201, and shares
                // above 100% are clamped at startX.
                int sizeBalance_x = (endX - middle_x) - sizeBalance;
                int middle_x_neg = (sizeBalance_x < startX) ? startX : sizeBalance_x;

                // The gradient stays set on paintBox for every later fill, including the progress
                // fill.
                paintBox.setShader(gradient(Color.RED, Color.YELLOW));
                canvas.drawRect(middle_x_neg, startY, endX - middle_x, endY, paintBox);
                // The label's left end is at the end of the fill, with its baseline 6 px above the
                // bar, inside the top band.
                drawText(currency.format(currentBalance), middle_x_neg, offsetTop - 6,
                        colorText, Paint.Align.LEFT);
                // The limit goes under the bar's left end, its baseline one text height below the
                // bar.
                drawText(currency.format(maximumNegative), startX, endY + textHeight,
                        colorText, Paint.Align.LEFT);
                balanceX = middle_x_neg;

            }else if (typeMeasurer == TYPE_POSITIVE) {
                // Calculate positive value percent
                double percent = ((currentBalance / maximumPositive) * 100);

                // Calculate aesthetics x pixels
                int sizeBalance = startX + middle_x;
                // Using the same 402 px view, the fill starts at the centre, 201. A 50% share adds
                // 100 to reach 301, and the end is clamped at endX.
                int sizeBalance_x = sizeBalance + ((int) (middle_x * percent)) / 100;
                int middle_x_pos = (sizeBalance_x > endX) ? endX : sizeBalance_x;

                paintBox.setShader(gradient(Color.rgb(186, 216, 88),
                        Color.rgb(153, 199, 0)));
                canvas.drawRect(sizeBalance, startY, middle_x_pos, endY, paintBox);
                // The label ends at the fill's right end, so it stays inside the bar's span.
                drawText(currency.format(currentBalance), middle_x_pos, offsetTop - 6,
                        colorText, Paint.Align.RIGHT);
                drawText(currency.format(maximumPositive), endX, endY + textHeight,
                        colorText, Paint.Align.RIGHT);
                balanceX = middle_x_pos;
            }

            // Draw rectangle
            drawRectangle(startX, startY, endX, endY, Color.DKGRAY, 3);

            // Draw line separate
            drawLine(offsetLeft + middle_x, startY, offsetLeft + middle_x, endY, Color.DKGRAY, 2);

            // Draw triangle balance
            drawTriangle(balanceX, offsetTop + textHeight, textHeight, Color.DKGRAY);

            // The zero label is centred under the separator line.
            drawText("0", offsetLeft + middle_x, endY + textHeight, colorText, Paint.Align.CENTER);
        }

    }

    /**
     * A horizontal gradient across the whole view width, so a fill of any length samples the
     * colours at its own x positions.
     */
    private LinearGradient gradient(int start, int end){
        return new LinearGradient(0, 0, getWidth(), 0, start, end, Shader.TileMode.MIRROR);
    }

    /**
     * Draws four separate lines with the shared paint; each stroke is centred on its edge, so half
     * of it falls outside the rectangle.
     */
    private void drawRectangle(float startX,
                               float startY,
                               float endX,
                               float endY,
                               int color,
                               int border){
        paint.setStrokeWidth(border);
        paint.setColor(color);
        // top
        canvas.drawLine(startX, startY, endX, startY, paint);

        // bottom
        canvas.drawLine(startX, endY, endX, endY, paint);

        // left side
        canvas.drawLine(startX, startY, startX, endY, paint);

        // right side
        canvas.drawLine(endX, startY, endX, endY, paint);
    }

    private void drawLine(float startX,
                          float startY,
                          float stopX,
                          float stopY,
                          int color,
                          int border){
        paint.setColor(color);
        paint.setStrokeWidth(border);
        canvas.drawLine(startX, startY, stopX, stopY, paint);
    }

    /**
     * A downward-pointing marker: the tip is at (x, y), and the base is _textSize wide and
     * _textSize above the tip. The default fill style fills it. In the two-sided modes the base
     * lies on the bar's top edge.
     */
    private void drawTriangle(float x, float y, float _textSize, int color){
        Paint paint = new Paint();
        Path tPath = new Path();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(0);
        paint.setColor(color);
        tPath.moveTo(x, y);
        tPath.lineTo(x - (_textSize / 2), y - _textSize);
        tPath.lineTo(x + (_textSize / 2), y - _textSize);
        canvas.drawPath(tPath, paint);
    }

    /**
     * Changes the alignment and colour of the shared paintText on each call, so every call sets
     * both.
     */
    private void drawText(String text, int x, int y, int color, Paint.Align align){
        paintText.setTextAlign(align);
        paintText.setColor(color);
        canvas.drawText(text, x, y, paintText);
    }

    // In PX
    private int getTextHeight(){
        // Uses the tight bounds of "0" plus advText, so the height follows the current text size
        // of paintText.
        Rect bound = new Rect();
        final String text = "0";
        paintText.getTextBounds(text, 0, text.length(), bound);
        return bound.height() + advText;
    }

}

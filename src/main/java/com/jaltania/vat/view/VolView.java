/*
 * Draws a circular gauge: a dial image scaled to the view, eleven scale labels, a translucent arc
 * and a rotated pointer image that show currentVol within a 300 degree sweep. onDraw always paints
 * the dial, but it draws the labels, arc and pointer only when maxVol is positive. The scale runs
 * from minShowVol up to maxShowVol when that is positive, else up to maxVol, and each drawing
 * helper works out this bound and the fill fraction on its own. The setters only store values and
 * do not call invalidate, so a caller must trigger the redraw.
 */
package com.jaltania.vat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.jaltania.vat.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class VolView extends View {
    private Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.plate);
    private Bitmap pointerBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.yellow);
    private Paint bitmapPaint;
    private Paint titlePaint;
    private Paint arcPaint;
    private Paint buttonPaint;
    private PaintFlagsDrawFilter paintFlagsDrawFilter;
    private int maxVol;
    private double currentVol;
    /**
     * Any value of zero or below makes the scale top fall back to maxVol.
     */
    private int maxShowVol = -1;

    private int minShowVol = 0;

    public int getMaxShowVol() {
        return maxShowVol;
    }

    public void setMaxShowVol(int maxShowVol) {
        this.maxShowVol = maxShowVol;
    }

    public int getMinShowVol() {
        return minShowVol;
    }

    public void setMinShowVol(int minShowVol) {
        this.minShowVol = minShowVol;
    }

    public VolView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public VolView(Context context) {
        this(context, null);
    }

    public VolView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        bitmapPaint = new Paint();

        titlePaint = new Paint();
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(dp2px(10));
        titlePaint.setColor(Color.parseColor("#ffffff"));
        titlePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setColor(Color.parseColor("#99f8f036"));
        arcPaint.setStrokeWidth(dp2px(10));
        arcPaint.setStyle(Paint.Style.STROKE);

        buttonPaint = new Paint();
        paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPlate(canvas);
        if(maxVol>0){
            drawText(canvas);
            drawArc(canvas);
            drawPointer(canvas);
        }

    }

    private void drawPlate(Canvas canvas) {
        Rect rect = new Rect(dp2px(10), dp2px(10), getWidth() - dp2px(10), getHeight() - dp2px(10));
        canvas.drawBitmap(bitmap, null, rect, bitmapPaint);
    }
    private void drawText(Canvas canvas) {
        canvas.save();
        Rect rect = new Rect();
        canvas.translate(getWidth() / 2, getHeight() / 2);
        // Starting at 210 degrees puts the first label at the lower left, and eleven 30 degree
        // steps end 300 degrees later at the lower right, matching the arc's sweep.
        canvas.rotate(210);
        int showMaxVol = maxShowVol>0?maxShowVol:maxVol;
        // Eleven scale labels spread 30 degrees apart over the 300 degree dial
        for (int i = 0; i <= 10; i++) {
            // For example, minShowVol 0 with a top of 50 gives 0, 5, 10 up to 50, and a top of 5
            // gives steps of 0.5.
            double value =minShowVol+(showMaxVol - minShowVol)*1.00/10*i;
            DecimalFormat df = new DecimalFormat("0.0");
            df.setRoundingMode(RoundingMode.HALF_UP);
            String number = df.format(value);
            // Drop a trailing ".0" from whole numbers
            if(number.charAt(number.length()-1)==('0')){
                // The "0.0" pattern always yields one decimal digit, so removing two characters
                // strips the separator and the zero.
                number = number.substring(0,number.length()-2);
            }
            titlePaint.getTextBounds(number, 0, number.length(), rect);
            // The label is centered on the rotated axis, with its baseline one text height below
            // the top edge as measured from the center, so it sits inside the rim.
            canvas.drawText(number, -(rect.width() / 2f), -(getHeight() / 2f - rect.height()), titlePaint);
            canvas.rotate(30);
        }
        canvas.restore();
    }

    private void drawArc(Canvas canvas) {
        int showMaxVol = maxShowVol>0?maxShowVol:maxVol;
        // For example, min 0, top 100 and current 25 give 0.25; clamping pins out-of-range values
        // to the ends of the dial.
        double percent = (currentVol - minShowVol) / (showMaxVol - minShowVol);
        if (percent > 1) {
            percent = 1;
        }
        if (percent < 0) {
            percent = 0;
        }
        // With a 15dp inset, the 10dp stroke, which is centered on the oval, spans from 10dp to
        // 20dp in, starting at the dial image's edge.
        RectF rectF = new RectF(dp2px(15), dp2px(15), getWidth() - dp2px(15), getHeight() - dp2px(15));
        // Angles run clockwise from three o'clock, so 120 is the lower left; 0.25 sweeps 75
        // degrees.
        canvas.drawArc(rectF, 120, (float) (300 * percent), false, arcPaint);
    }

    private void drawPointer(Canvas canvas) {
        int showMaxVol = maxShowVol>0?maxShowVol:maxVol;
        double percent = (currentVol - minShowVol) / (showMaxVol - minShowVol );
        if (percent > 1) {
            percent = 1;
        }
        if (percent < 0) {
            percent = 0;
        }
        canvas.save();
        canvas.setDrawFilter(paintFlagsDrawFilter);
        canvas.translate(getWidth() / 2, getHeight() / 2);
        // The image points along negative x, which is 180 degrees. Adding 300 aims it at 120
        // degrees when percent is 0 and at 60 degrees when percent is 1, the same as the arc's
        // ends.
        canvas.rotate((float) (300 * percent) + 300);
        // The needle runs from 11dp short of the left edge to a 4dp tail past the center, and it
        // is 8dp thick.
        Rect rect = new Rect(-(getWidth() / 2 - dp2px(11)), -dp2px(4), dp2px(4), dp2px(4));
        canvas.drawBitmap(pointerBitmap, null, rect, bitmapPaint);
        canvas.restore();
    }

    private int dp2px(float dp) {
        // The cast truncates fractional pixels toward zero.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public int getMaxVol() {
        return maxVol;
    }

    public void setMaxVol(int maxVol) {
        // A value of zero or below hides the labels, arc and pointer.
        this.maxVol = maxVol;
    }

    public double getCurrentVol() {
        return currentVol;
    }

    public void setCurrentVol(double currentVol) {
        this.currentVol = currentVol;
    }
}

/*
 * Draws a round gauge for a signed current reading: a dial bitmap and two corner labels, plus
 * eleven scale labels, a colored arc and a rotated pointer once a positive maximum is set. The
 * shown maximum is maxCur divided by multiple, capped at maxShowCur. The current value is divided
 * by that maximum, clamped to between -1 and 1, and mapped to up to 150 degrees either side of the
 * top of the dial. The setters only store values and never call invalidate, so the caller must
 * trigger a redraw. The dial is sized from the view width alone.
 */
package com.jaltania.vat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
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

public class CurrentView extends View {
    private int maxCur;
    private float currentCur;
    /**
     * Divisor for maxCur; with zero the double division gives Infinity, so Math.min falls back to
     * maxShowCur.
     */
    private int multiple = 1;
    private double maxShowCur = 1000000;
    private Paint arcPaint;
    private Paint titlePaint;
    private Paint mDotPaint;
    private Paint buttonPaint;
    private Paint bitmapPaint;
    private Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.plate);
    private Bitmap pointerBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.bluenew);
    private PaintFlagsDrawFilter paintFlagsDrawFilter;
    private Rect bounds = new Rect();

    public double getMaxShowCur() {
        return maxShowCur;
    }

    public void setMaxShowCur(double maxShowCur) {
        this.maxShowCur = maxShowCur;
    }

    public CurrentView(Context context) {
        this(context, null);
    }

    public CurrentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CurrentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        bitmapPaint = new Paint();
        paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        mDotPaint = new Paint();
        mDotPaint.setAntiAlias(true);
        mDotPaint.setStrokeWidth(dp2px(1));
        mDotPaint.setColor(Color.parseColor("#ff666666"));
        DashPathEffect pathEffect = new DashPathEffect(new float[]{dp2px(5), dp2px(3)}, 1);
        mDotPaint.setPathEffect(pathEffect);

        titlePaint = new Paint();
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(dp2px(10));
        titlePaint.setColor(Color.parseColor("#ffffff"));
        titlePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStrokeWidth(dp2px(10));
        arcPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPlate(canvas);
        drawSign(canvas);
        // When maxCur is zero or negative, only the dial and the corner labels are drawn.
        if (maxCur > 0) {
            drawText(canvas);
            drawArc(canvas);
            drawPointer(canvas);
        }
    }

    private void drawPlate(Canvas canvas) {
        // The dial is drawn into a square inset by 10dp, with its height taken from the width.
        canvas.drawBitmap(bitmap, null, new Rect(dp2px(10), dp2px(10), getWidth() - dp2px(10),
                getWidth() - dp2px(10)), bitmapPaint);
    }

    private void drawSign(Canvas canvas) {
        titlePaint.setTextSize(dp2px(12));
        titlePaint.getTextBounds(getResources().getString(R.string.charge), 0, getResources().getString(R.string.charge).length(), bounds);
        // The charge label goes at the bottom-right and the discharge label at the bottom-left,
        // both 2dp above the bottom edge.
        canvas.drawText(getResources().getString(R.string.charge), getWidth() - bounds.width() - dp2px(2), getHeight() - dp2px(2), titlePaint);
        titlePaint.getTextBounds(getResources().getString(R.string.discharge), 0, getResources().getString(R.string.discharge).length(), bounds);
        canvas.drawText(getResources().getString(R.string.discharge), 0, getHeight() - dp2px(2), titlePaint);
    }

    private void drawText(Canvas canvas) {
        titlePaint.setTextSize(dp2px(10));
        canvas.save();
        // For example, maxCur 500 with multiple 10 gives 50, which is below the default cap.
        double showMaxCur = Math.min(maxCur * 1.0 / multiple, maxShowCur);
        Rect rect = new Rect();
        canvas.translate(getWidth() / 2, getWidth() / 2);
        // A clockwise turn of 210 degrees puts the first label at the lower left. Each further
        // 30-degree step moves the next label round, so label 5 sits at the top and label 10 at
        // the lower right.
        canvas.rotate(210);
        DecimalFormat df;
        // The number of decimals depends on the size of the maximum: 5 uses two decimals, 50 uses
        // one and 500 uses none.
        if (showMaxCur < 10) df = new DecimalFormat("0.00");
        else if (showMaxCur < 100) df = new DecimalFormat("0.0");
        else df = new DecimalFormat("0");
        df.setRoundingMode(RoundingMode.HALF_UP);
        // 11 labels every 30 degrees, from showMaxCur down to -showMaxCur, shown as absolute values
        for (int i = 0; i <= 10; i++) {
            // With showMaxCur 50, i=3 gives 50-30=20 and i=7 gives 50-70=-20, which is shown as
            // 20.
            double value = Math.abs(showMaxCur - (showMaxCur * i / 5.0));
            String label = df.format(value);
            // Whole values drop the decimal part, so 20.0 shows as "20".
            if ((int)value == value) {
                label = (int)value + "";
            }
            titlePaint.getTextBounds(label, 0, label.length(), rect);
            // Each label is centered on the current radius and placed its own height inside the
            // dial's edge.
            canvas.drawText(label, -rect.width() / 2.0f, -(getWidth() / 2.0f - rect.height()), titlePaint);
            canvas.rotate(30);
        }

        canvas.restore();
    }

    private void drawArc(Canvas canvas) {
        double showMaxCur = Math.min(maxCur * 1.0 / multiple, maxShowCur);
        if (currentCur >= 0) arcPaint.setColor(Color.parseColor("#7735e74a"));
        else arcPaint.setColor(Color.parseColor("#773ffdf4"));
        // The arc starts at 270 degrees, which is the top of the dial. For example, 25 out of 50
        // gives 0.5, a 75-degree clockwise sweep, while a negative value sweeps counter-clockwise.
        float sweepAngle = (float) (currentCur / showMaxCur);
        if (sweepAngle > 1.0f) sweepAngle = 1.0f;
        else if (sweepAngle < -1.0f) sweepAngle = -1.0f;
        canvas.drawArc(new RectF(dp2px(15), dp2px(15), getWidth() - dp2px(15),
                getWidth() - dp2px(15)), 270, sweepAngle * 150, false, arcPaint);
    }

    private void drawPointer(Canvas canvas) {
        double showMaxCur = Math.min(maxCur * 1.0 / multiple, maxShowCur);
        float degrees = (float) (currentCur / showMaxCur);
        if (degrees > 1.0f) degrees = 1.0f;
        else if (degrees < -1.0f) degrees = -1.0f;
        canvas.save();
        canvas.setDrawFilter(paintFlagsDrawFilter);
        canvas.translate(getWidth() / 2, getWidth() / 2);
        // At a value of zero, the 90-degree offset turns the left-pointing pointer bitmap so that
        // it points straight up.
        canvas.rotate(degrees * 150 + 90);
        // The pointer reaches from 11dp inside the dial's radius to 4dp past the center and is 8dp
        // tall, so it pivots near the center.
        canvas.drawBitmap(pointerBitmap, null, new Rect(-(getWidth() / 2 - dp2px(11)), -dp2px(4),
                dp2px(4), dp2px(4)), bitmapPaint);
        canvas.restore();
    }

    private int dp2px(float dp) {
        // The cast to int truncates any fractional pixel.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    public int getMaxCur() {
        return maxCur;
    }

    public void setMaxCur(int maxCur) {
        this.maxCur = maxCur;
    }

    public float getCurrentCur() {
        return currentCur;
    }

    public void setCurrentCur(float currentCur) {
        this.currentCur = currentCur;
    }

    public int getMultiple() {
        return multiple;
    }

    public void setMultiple(int multiple) {
        this.multiple = multiple;
    }
}

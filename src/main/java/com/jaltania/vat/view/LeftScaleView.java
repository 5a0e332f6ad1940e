/*
 * Draws a column of seven voltage labels under a "<V>" heading, on the same rows as the chart
 * grid: a blank margin top and bottom with six equal steps between. Labels come from setVoltages
 * or from setMinMaxShowVol, which builds an evenly spaced range. onDraw prefers the built range
 * and removes the last character of any label containing a V before drawing.
 */
package com.jaltania.vat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class LeftScaleView extends View {

    private Paint mTextPaint;
    private Rect bounds = new Rect();
    private float blank = dp2px(20);
    private String voltages[] = new String[0];

    private double minshowVol = 0;
    private double maxshowVol = 0;

    private String showVoltages[] = new String[0];


    public LeftScaleView(final Context context) {
        this(context, null);
    }

    public LeftScaleView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LeftScaleView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init();
    }

    private void init() {
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
    }

    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a label source holds values, and the one used needs at least
        // seven entries since indices 0 to 6 are read.
        if (voltages.length <= 0 && showVoltages.length <= 0) {
            return;
        }

        if (showVoltages.length > 0) {
            // The trimming below edits whichever array is used in place, so the caller's array
            // from setVoltages changes too and a label is trimmed only once.
            voltages = showVoltages;
        }

        for (int i = 0; i < voltages.length; i++) {
            if (voltages[i].indexOf("V") != -1) {
                voltages[i] = voltages[i].substring(0, voltages[i].length() - 1);
            }
        }

        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(dp2px(10));
        mTextPaint.getTextBounds("<V>", 0, 3, bounds);
        canvas.drawText("<V>", getWidth() / 2.0f - bounds.width() / 2, bounds.height() * 1.5f, mTextPaint);
        for (int i = 6; i >= 0; --i) {
            mTextPaint.getTextBounds(voltages[i], 0, voltages[i].length(), bounds);
            // Each label is centred horizontally; rows follow blank + plotHeight / 6 * (6 - i), as
            // in the chart.
            canvas.drawText(voltages[i], (getWidth() - bounds.width()) / 2.0f, blank + (getHeight() - blank * 2.0f) / 6.0f * (6 - i) + bounds.height() / 2, mTextPaint);
        }
    }

    public String[] getVoltages() {
        return voltages;
    }

    public void setVoltages(final String[] voltages) {
        this.voltages = voltages;
    }

    public double getMaxshowVol() {
        return maxshowVol;
    }

    public void setMaxshowVol(double maxshowVol) {
        // Keeps the current minimum, which starts at 0.
        setMinMaxShowVol(minshowVol, maxshowVol);
    }

    public void setMinMaxShowVol(double minshowVol, double maxshowVol) {
        // A non-positive maximum or an empty range is ignored, keeping the earlier labels.
        if (maxshowVol <= 0 || minshowVol == maxshowVol) {
            return;
        }
        this.minshowVol = minshowVol;
        this.maxshowVol = maxshowVol;
        String arr[] = new String[7];
        for (int i = 0; i < arr.length; i++) {
            // Label i = min + (max - min) / 6 * i, so min 0 and max 12 give 0.00, 2.00 up to
            // 12.00.
            BigDecimal bigDecimal = new BigDecimal(maxshowVol - minshowVol).divide(new BigDecimal("6"), 10, BigDecimal.ROUND_HALF_UP)
                    .multiply(new BigDecimal(i))
                    .add(new BigDecimal(minshowVol));

            DecimalFormat df = new DecimalFormat("0.00");//格式化小数
            df.setRoundingMode(RoundingMode.HALF_UP);//模式 例如四舍五入
            arr[i] = df.format(bigDecimal);
        }
        showVoltages = arr;
    }

    private int dp2px(final float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}

/*
 * Draws the current scale beside the chart: a "<A>" unit header and seven labels spaced evenly
 * down the plot band. The labels run from +max at the top, through 0 in the middle, to -max at the
 * bottom. setMaxCurrent and setMaxShowCurrent both build the labels, and in both a positive
 * maxShowCurrent takes precedence over maxCurrent. When neither value is positive the previous
 * labels stay, and no setter triggers a redraw.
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

public class RightScaleView extends View {
    private Paint mTextPaint;
    private Rect bounds = new Rect();
    private float blank = dp2px(20);
    /**
     * Either empty, which suppresses drawing, or seven labels with the lowest value at index 0 and
     * the highest at 6, since onDraw reads indices 0 to 6.
     */
    private String[] currents = new String[0];
    private float rightTextBlank = 0;
    private float maxCurrent = 0;

    public RightScaleView(Context context) {
        this(context, null);
    }

    public RightScaleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RightScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.currents.length <= 0) {
            return;
        }

        // strip the trailing unit, the unit is drawn once as "<A>" at the top
        for (int i = 0; i < currents.length; i++) {
            // The cut is made in place on the stored array, so each label loses its last character
            // once; later draws find no "A" and leave the labels as they are.
            if (currents[i].indexOf("A") != -1) {
                currents[i] = currents[i].substring(0, currents[i].length() - 1);
            }

        }


        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(dp2px(10));

        for (int y = 6; y >= 0; y--) {
            mTextPaint.getTextBounds(currents[y], 0, currents[y].length(), bounds);
            if (bounds.width() > rightTextBlank) {
                rightTextBlank = bounds.width();
            }

        }

        rightTextBlank = rightTextBlank + dp2px(5);


        mTextPaint.getTextBounds("<A>", 0, "<A>".length(), bounds);
        // The header is centred horizontally, with its baseline 1.5 text heights below the top.
        canvas.drawText("<A>", (getWidth() / 2f) - bounds.width() / 2f, bounds.height() * 1.5f, mTextPaint);


        // draw y real
        for (int y = 6; y >= 0; y--) {
            mTextPaint.getTextBounds(currents[y], 0, currents[y].length(), bounds);
            // Index y lands on the same row lines as the background grid: 6 at blank, 3 at
            // mid-height and 0 at the bottom. Each baseline is shifted half a text height down so
            // the label is centred on its line.
            canvas.drawText(currents[y], (getWidth() - bounds.width()) / 2f, blank + (getHeight() - blank * 2) / 6f * (6 - y) + bounds.height() / 2, mTextPaint);
        }
    }


    private int dp2px(float dipValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, getResources().getDisplayMetrics());
    }

    public String[] getCurrents() {
        return currents;
    }

    public void setCurrents(String[] currents) {
    }

    public float getMaxCurrent() {
        return maxCurrent;
    }

    public void setMaxCurrent(float maxCurrent) {
        this.maxCurrent = maxCurrent;
        // Only the local parameter is replaced, so the field keeps the caller's value while the
        // labels are built from maxShowCurrent.
        if (maxShowCurrent > 0) {
            maxCurrent = maxShowCurrent;
        }
        if (maxCurrent <= 0) {
            return;
        }

        String[] currents = new String[7];
        // The step is max/3, kept at 10 decimals, and each multiple is formatted to two decimals
        // rounding half up; for 1.5 this gives 0.00A, 0.50A, 1.00A and 1.50A in slots 3 to 6.
        for (int i = 0; i < 4; i++) {
            BigDecimal scale = new BigDecimal(maxCurrent).divide(new BigDecimal("3"), 10, BigDecimal.ROUND_HALF_UP);
            scale = scale.multiply(new BigDecimal(i));
            DecimalFormat df = new DecimalFormat("0.00");
            df.setRoundingMode(RoundingMode.HALF_UP);
            String result = df.format(scale);
            currents[i + 3] = result + "A";
        }

        // The negative half mirrors the positive one, so in the example above slot 0 holds -1.50A
        // and slot 2 holds -0.50A.
        currents[0] = "-" + currents[6];
        currents[1] = "-" + currents[5];
        currents[2] = "-" + currents[4];

        this.currents = currents;
    }


    private float maxShowCurrent = 0;

    public float getMaxShowCurrent() {
        return maxShowCurrent;
    }

    public void setMaxShowCurrent(float maxShowCurrent) {
        this.maxShowCurrent = maxShowCurrent;
        // !(x > 0) is also true for NaN, which fails every comparison, so NaN falls back to
        // maxCurrent just as zero and negative values do.
        if (!(maxShowCurrent > 0)) {
            maxShowCurrent = maxCurrent;
        }

        if (maxShowCurrent <= 0) {
            return;
        }


        // The labels are built as in setMaxCurrent, here from the limit chosen above.
        String[] currents = new String[7];
        for (int i = 0; i < 4; i++) {
            BigDecimal scale = new BigDecimal(maxShowCurrent).divide(new BigDecimal("3"), 10, BigDecimal.ROUND_HALF_UP);
            scale = scale.multiply(new BigDecimal(i));
            DecimalFormat df = new DecimalFormat("0.00");
            df.setRoundingMode(RoundingMode.HALF_UP);
            String result = df.format(scale);
            currents[i + 3] = result + "A";
        }

        currents[0] = "-" + currents[6];
        currents[1] = "-" + currents[5];
        currents[2] = "-" + currents[4];

        this.currents = currents;
    }
}

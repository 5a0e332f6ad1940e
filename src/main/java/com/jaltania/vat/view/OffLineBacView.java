/*
 * Paints the static background grid that the chart views are drawn over. It fills a black plot
 * band inset by blank at top and bottom, then splits it into six equal rows with six dashed lines
 * and a solid bottom edge. Solid left and right edges close the band, and four dashed verticals
 * split it into five columns. Nothing here depends on data, so the grid changes only with the
 * view's size.
 */
package com.jaltania.vat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 脱机背景
 */
public class OffLineBacView extends View {
    private Paint mAxisPaint;
    private Paint mDotPaint;
    private Rect bounds = new Rect();
    /**
     * Top and bottom margin in pixels; every vertical position below is offset by it.
     */
    private float blank = dp2px(20);

    public OffLineBacView(Context context) {
        this(context, null);
    }

    public OffLineBacView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OffLineBacView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        mAxisPaint = new Paint();
        mAxisPaint.setAntiAlias(true);
        mAxisPaint.setStrokeWidth(dp2px(1));
        mAxisPaint.setColor(Color.LTGRAY);

        mDotPaint = new Paint();
        mDotPaint.setAntiAlias(true);
        mDotPaint.setStrokeWidth(dp2px(0.5f));
        mDotPaint.setColor(Color.GRAY);
        // Dashes of 5dp drawn and 5dp skipped, with the pattern starting 1px in.
        DashPathEffect effect = new DashPathEffect(new float[]{dp2px(5),
                dp2px(5)}, 1);
        mDotPaint.setPathEffect(effect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        Paint p = new Paint();
        p.setColor(Color.BLACK);
        canvas.drawRect(0, blank, getWidth(), getHeight() - blank, p);


        // draw y axis
        for (int y = 6; y > 0; y--) {
            // Row lines sit (6 - y)/6 of the plot height below blank, so y = 6 gives the top edge;
            // with height 340 and blank 20 the step is 50, giving lines at 20, 70, 120, 170, 220
            // and 270.
            canvas.drawLine(0, blank + (getHeight() - blank * 2) / 6f * (6 - y), getWidth(), (getHeight() - blank * 2) / 6f * (6 - y) + blank, mDotPaint);
        }

        // Solid bottom edge at blank plus the full plot height, the row boundary the dashed loop
        // stops short of.
        canvas.drawLine(0, blank + (getHeight() - blank * 2) / 5f * 5, getWidth(), (getHeight() - blank * 2) / 5f * 5 + blank, mAxisPaint);


        canvas.drawLine(0, blank + (getHeight() - blank * 2) / 5f * 0, 0, (getHeight() - blank * 2) / 5f * 5 + blank, mAxisPaint);

        canvas.drawLine(getWidth(), blank + (getHeight() - blank * 2) / 5f * 0, getWidth(), (getHeight() - blank * 2) / 5f * 5 + blank, mAxisPaint);

        // draw x axis real
        for (int x = 1; x < 5; x++) {
            // getWidth() / 5 is integer division, so a width of 503 puts the columns at 100, 200,
            // 300 and 400 and leaves the last column slightly wider.
            canvas.drawLine(getWidth() / 5 * x, blank + (getHeight() - blank * 2) / 5f * 0, getWidth() / 5 * x, (getHeight() - blank * 2) / 5f * 5 + blank, mDotPaint);
        }
    }

    private int dp2px(float dipValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, getResources().getDisplayMetrics());
    }
}

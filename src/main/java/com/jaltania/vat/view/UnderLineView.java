/*
 * Draws a yellow 2dp underline with a slanted lead-in: a diagonal from the bottom-left corner up
 * to the horizontal middle, then a straight line to the right edge, both 2dp below the top.
 */
package com.jaltania.vat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 下划线View
 */
public class UnderLineView extends View {
    private Paint mVolPaint;

    public UnderLineView(Context context) {
        this(context, null);
    }

    public UnderLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UnderLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        mVolPaint = new Paint();
        mVolPaint.setAntiAlias(true);
        mVolPaint.setStrokeWidth(dp2px(2));
        mVolPaint.setColor(Color.parseColor("#f8f036"));
        mVolPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    private int dp2px(float dipValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, getResources().getDisplayMetrics());
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawing after super.draw places the lines over the background and anything else the view
        // paints.
        super.draw(canvas);

        canvas.drawLine(0, getHeight(), getWidth() / 2f, dp2px(2), mVolPaint);
        // A y of 2dp keeps the whole 2dp-wide stroke below the top edge, while the start of the
        // diagonal at getHeight() loses half its width to clipping.
        canvas.drawLine(getWidth() / 2f, dp2px(2), getWidth(), dp2px(2), mVolPaint);
    }
}

/*
 * Draws a square ring centred in the view: a grey full circle, then an arc from twelve o'clock
 * clockwise over ratio of a turn. The setters only store values, so the caller must invalidate to
 * redraw.
 */
package com.jaltania.vat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Ring gauge: a grey track with an arc in the gradient colour over the ratio of a full turn.
 */
public class CircleView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int gradientColor = Color.GREEN;
    private float ratio;

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = paint.getStrokeWidth();
        // The square shrinks by one stroke width on each side to keep the stroke in view: a 100 ×
        // 60 view with a 3 px stroke gives side 54 and the rect 23, 3, 77, 57.
        float side = Math.min(getWidth(), getHeight()) - 2 * inset;
        rect.set((getWidth() - side) / 2, (getHeight() - side) / 2, (getWidth() + side) / 2, (getHeight() + side) / 2);
        paint.setColor(Color.parseColor("#565660"));
        canvas.drawArc(rect, 0, 360, false, paint);
        // Negative ratios draw nothing, and 0.25 sweeps 90 degrees.
        paint.setColor(gradientColor);
        // Above 1 the ring is simply full.
        canvas.drawArc(rect, -90, 360 * Math.max(0, Math.min(1, ratio)), false, paint);
    }

    public void setGradientColor(int color) {
        gradientColor = color;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }
}

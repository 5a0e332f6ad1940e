/*
 * Draws a horizontal progress bar: a dark grey track with round ends, then a gradient stroke from
 * startColor to chColor filling the fraction ratio of the track from its left end. Both strokes
 * lie on the vertical centre line and are inset 10dp at each side. The round caps extend half the
 * 10dp stroke past each end, so the inset keeps them inside the view. The setters only store
 * values and trigger no redraw.
 */
package com.jaltania.vat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 渐变圆头线条View
 */
public class RoundLineView extends View {
    private Paint paint;

    private int chColor = Color.DKGRAY;
    private int startColor = Color.DKGRAY;
    /**
     * Fraction of the track to fill, where 0 to 1 spans the track; nothing here clamps it.
     */
    private float ratio;

    public RoundLineView(Context context) {
        this(context, null);
    }

    public RoundLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp2px(10));
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        LinearGradient gradient;
        // The shader is cleared first because the reused paint still carries the gradient from the
        // previous draw.
        paint.setShader(null);
        paint.setColor(Color.parseColor("#565660"));
        canvas.drawLine(dp2px(10), getHeight() / 2f, getWidth() - dp2px(10), getHeight() / 2f, paint);

        // The gradient ends where the fill ends, so the whole colour range shows at any ratio;
        // with a 900px width and a 30px inset, ratio 0.5 stretches it from 30 to 450.
        gradient = new LinearGradient(dp2px(10)
                , getHeight() / 2f
                , dp2px(10) + (getWidth() - dp2px(10) * 2) * ratio
                , getHeight() / 2f
                , startColor
                , chColor
                , Shader.TileMode.CLAMP);
        paint.setShader(gradient);
        canvas.drawLine(dp2px(10), getHeight() / 2f, dp2px(10) + (getWidth() - dp2px(10) * 2) * ratio, getHeight() / 2f, paint);
    }

    public int getChColor() {
        return chColor;
    }

    public void setChColor(int chColor) {
        this.chColor = chColor;
    }


    private int dp2px(float dipValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, getResources().getDisplayMetrics());
    }

    public int getStartColor() {
        return startColor;
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
    }


    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }
}

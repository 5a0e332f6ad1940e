/*
 * Stand-in for Jay-Goo's RangeSeekBar (served by no registry reachable here): a two-thumb bar
 * that keeps a range and both positions, draws them and moves the nearer thumb by touch.
 */
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;

public class RangeSeekBar extends View {
    private final SeekBar left = new SeekBar();
    private final SeekBar right = new SeekBar();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float min = 0, max = 100;
    private DecimalFormat format = new DecimalFormat("0.0");
    private CharSequence[] tickMarks = new CharSequence[0];
    private SeekBar dragged;

    /**
     * This stub passes the layout attributes only to View, so every bar starts at 0 to 100
     * whatever the XML sets. The library's RangeSeekBar reads its own attributes, such as its
     * range and mode, from the layout.
     */
    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(14 * getResources().getDisplayMetrics().density);
        right.progress = max;
    }

    public SeekBar getLeftSeekBar() {
        return left;
    }

    public SeekBar getRightSeekBar() {
        return right;
    }

    public void setRange(float min, float max) {
        this.min = min;
        this.max = max;
        setProgress(left.progress, right.progress);
    }

    public void setProgress(float leftValue, float rightValue) {
        left.progress = Math.max(min, Math.min(leftValue, max));
        right.progress = Math.max(left.progress, Math.min(rightValue, max));
        invalidate();
    }

    public void setIndicatorTextDecimalFormat(String pattern) {
        format = new DecimalFormat(pattern);
    }

    public void setTickMarkTextArray(CharSequence[] marks) {
        tickMarks = marks;
    }

    private float edge() {
        return 12 * getResources().getDisplayMetrics().density;
    }

    private float xOf(float value) {
        return edge() + (getWidth() - 2 * edge()) * (value - min) / (max - min);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(edge() / 3);
        paint.setColor(Color.GRAY);
        canvas.drawLine(edge(), y, getWidth() - edge(), y, paint);
        paint.setColor(Color.parseColor("#32f83e"));
        canvas.drawLine(xOf(left.progress), y, xOf(right.progress), y, paint);
        for (SeekBar bar : new SeekBar[]{left, right}) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(xOf(bar.progress), y, edge() / 1.5f, paint);
            if (bar.indicatorShowMode == 3 || bar == dragged) {
                String text = format.format(bar.progress);
                canvas.drawText(text, xOf(bar.progress) - paint.measureText(text) / 2, y - edge(), paint);
            }
        }
        paint.setColor(Color.LTGRAY);
        for (int i = 0; i < tickMarks.length; i++) {
            String text = tickMarks[i].toString();
            float x = tickMarks.length == 1 ? edge() : edge() + (getWidth() - 2 * edge()) * i / (tickMarks.length - 1);
            canvas.drawText(text, x - paint.measureText(text) / 2, y + 2 * edge(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float value = min + (event.getX() - edge()) / (getWidth() - 2 * edge()) * (max - min);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = Math.abs(value - left.progress) < Math.abs(value - right.progress) ? left : right;
            case MotionEvent.ACTION_MOVE:
                if (dragged == left) setProgress(Math.min(value, right.progress), right.progress);
                else if (dragged == right) setProgress(left.progress, value);
                return true;
            default:
                dragged = null;
                invalidate();
                return true;
        }
    }
}

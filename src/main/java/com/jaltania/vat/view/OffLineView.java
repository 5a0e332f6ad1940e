/*
 * Plots a five-minute window of samples as two polylines: voltage in yellow across the full plot
 * height and current in cyan around the vertical centre. initialMin selects the window, from
 * initialMin*60 to (initialMin+5)*60 compared against each sample's getTime(), and also drives the
 * four minute labels in the bottom margin. Callers set the data list, the window and the two
 * visibility flags; the setters only store values and trigger no redraw. Scaling uses the static
 * limits in CurveFragment when they are positive, and the samples' own getVol and getCur values
 * otherwise.
 */
package com.jaltania.vat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.jaltania.vat.fragment.CurveFragment;
import com.jaltania.vat.util.TimeFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * 脱机视图
 */
public class OffLineView extends View {
    private Paint mTextPaint;
    private Paint mVolPaint;
    private Paint mCurPaint;
    private Rect bounds = new Rect();
    private float blank = dp2px(20);
    private boolean showVOL = true;
    private boolean showCUR = true;
    /**
     * Held by reference: setDataList stores the caller's list and getDataList returns that same
     * instance.
     */
    private List<LineView.Data> dataList = new ArrayList<>();
    /**
     * -1 means no window has been chosen; drawText is skipped while it is negative, but the curve
     * methods still compute a window from it.
     */
    private int initialMin = -1;

    public OffLineView(Context context) {
        this(context, null);
    }

    public OffLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OffLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(Color.WHITE);

        mVolPaint = new Paint();
        mVolPaint.setAntiAlias(true);
        mVolPaint.setStrokeWidth(dp2px(2));
        mVolPaint.setColor(Color.parseColor("#f8f036"));
        mVolPaint.setStrokeCap(Paint.Cap.ROUND);

        mCurPaint = new Paint();
        mCurPaint.setAntiAlias(true);
        mCurPaint.setStrokeWidth(dp2px(2));
        mCurPaint.setStrokeCap(Paint.Cap.ROUND);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (initialMin >= 0) {
            drawText(canvas);
        }

        if (showVOL) {
            drawVOL(canvas);
        }

        if (showCUR) {
            drawCUR(canvas);
        }
    }

    private void drawText(Canvas canvas) {
        mTextPaint.setTextSize(dp2px(10));
        for (int x = 0; x < 4; x++) {
            // Label x names minute initialMin + 1 + x, passed to TimeFormat.secToLong in seconds;
            // for initialMin = 2 the four labels cover minutes 3 to 6.
            String text = TimeFormat.secToLong((initialMin + 1 + x) * 60);
            mTextPaint.getTextBounds(text, 0, text.length(), bounds);
            // Each label is centred horizontally on the line at (x + 1)/5 of the width, the same
            // fifths as the interior grid columns.
            float xPos = (getWidth() / 5f) * (x + 1) - (x < 0 ? 0 : bounds.width() / 2f);
            // The baseline is placed so the text sits vertically centred in the bottom blank
            // margin.
            float yPos = getHeight() - blank / 2f + bounds.height() / 2;
            canvas.drawText(text, xPos, yPos, mTextPaint);
        }
    }


    private void drawVOL(Canvas canvas) {
        if (dataList.size() == 0) {
            return;
        }

        // A sample at time t maps to x = (t - startTime)/allTime * width; with initialMin = 2 the
        // window is 120 to 420, so a sample at 270 lands at half the width.
        int startTime = initialMin * 60;
        int endTime = (initialMin + 5) * 60;
        float allTime = endTime - startTime;
        PointF lastPoint = null;

        for (int i = 0; i < dataList.size(); i++) {
            LineView.Data data = dataList.get(i);
            // Samples outside the window or not valid are skipped without breaking the line, so
            // the valid neighbours on either side are joined directly.
            if (data.getTime() >= startTime && data.getTime() <= endTime && data.isValid()) {

                // The first kept sample only seeds lastPoint and segments start from the second,
                // so a single sample draws nothing.
                if (lastPoint == null) {
                    if (CurveFragment.maxShowVoltage > 0) {
                        // ratio places the real voltage between minShowVoltage at the bottom of
                        // the band and maxShowVoltage at the top; with limits 10 and 14, a reading
                        // of 12 gives 0.5 and y = blank + half the plot height.
                        float ratio = (float) ((data.getRealVol() - CurveFragment.minShowVoltage) / (CurveFragment.maxShowVoltage - CurveFragment.minShowVoltage));
                        lastPoint = new PointF(1f * (data.getTime() - startTime) / (allTime) * getWidth(),
                                blank + (getHeight() - 2 * blank) * (1 - ratio));
                    } else {
                        // Without a positive maxShowVoltage, getVol() is used directly as the
                        // fraction from bottom to top.
                        lastPoint = new PointF(1f * (data.getTime() - startTime) / (allTime) * getWidth(),
                                blank + (getHeight() - 2 * blank) * (1 - data.getVol()));
                    }

                } else {
                    // This point is computed from getVol() and replaced below when the voltage
                    // limits apply, which mirrors the first-point branches.
                    PointF pointF = new PointF(1f * (data.getTime() - startTime) / (allTime) * getWidth(),
                            blank + (getHeight() - 2 * blank) * (1 - data.getVol()));


                    if (CurveFragment.maxShowVoltage > 0) {
                        float ratio = (float) ((data.getRealVol() - CurveFragment.minShowVoltage) / (CurveFragment.maxShowVoltage - CurveFragment.minShowVoltage));
                        pointF = new PointF(1f * (data.getTime() - startTime) / (allTime) * getWidth(),
                                blank + (getHeight() - 2 * blank) * (1 - ratio));
                    }

                    canvas.drawLine(lastPoint.x, lastPoint.y, pointF.x, pointF.y, mVolPaint);


                    lastPoint = pointF;
                }
            }
        }

    }

    private void drawCUR(Canvas canvas) {
        if (dataList.size() == 0) {
            return;
        }

        int startTime = initialMin * 60;
        int endTime = (initialMin + 5) * 60;
        float allTime = endTime - startTime;

        PointF lastPoint = null;
        for (int i = 0; i < dataList.size(); i++) {
            LineView.Data data = dataList.get(i);

            if (data.getTime() >= startTime && data.getTime() <= endTime && data.isValid()) {

                if (lastPoint == null) {

                    if (CurveFragment.maxShowCurrent > 0) {
                        // Current is drawn about the centre line, y = blank + half height * (1 -
                        // r) with r = getRealCur()/maxShowCurrent, so r = 0 lands mid-height, r =
                        // 1 on the top edge and r = -1 on the bottom edge.
                        lastPoint = new PointF(1f * (data.getTime() - startTime) / (allTime) * getWidth(),
                                blank + (getHeight() - 2 * blank) / 2f * (1 - data.getRealCur() / (float) CurveFragment.maxShowCurrent));
                    } else {
                        // Without a positive maxShowCurrent, getCur() is taken as r directly.
                        lastPoint = new PointF(1f * (data.getTime() - startTime) / (allTime) * getWidth(),
                                blank + (getHeight() - 2 * blank) / 2f * (1 - data.getCur()));
                    }

                } else {
                    PointF pointF = new PointF(1f * (data.getTime() - startTime) / (allTime) * getWidth(),
                            blank + (getHeight() - 2 * blank) / 2f * (1 - data.getCur()));
                    if (CurveFragment.maxShowCurrent > 0) {
                        pointF = new PointF(1f * (data.getTime() - startTime) / (allTime) * getWidth(),
                                blank + (getHeight() - 2 * blank) / 2f * (1 - data.getRealCur() / (float) CurveFragment.maxShowCurrent));
                    }


                    // mCurPaint gets its colour only here, before each segment is drawn.
                    mCurPaint.setColor(Color.parseColor("#3ffdf4"));
                    canvas.drawLine(lastPoint.x, lastPoint.y, pointF.x, pointF.y, mCurPaint);



                    lastPoint = pointF;
                }
            }
        }

    }


    private int dp2px(float dipValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, getResources().getDisplayMetrics());
    }


    public boolean isShowVOL() {
        return showVOL;
    }

    public void setShowVOL(boolean showVOL) {
        this.showVOL = showVOL;
    }

    public boolean isShowCUR() {
        return showCUR;
    }

    public void setShowCUR(boolean showCUR) {
        this.showCUR = showCUR;
    }

    public List<LineView.Data> getDataList() {
        return dataList;
    }

    public void setDataList(List<LineView.Data> dataList) {
        this.dataList = dataList;
    }

    public int getInitialMin() {
        return initialMin;
    }

    public void setInitialMin(int initialMin) {
        this.initialMin = initialMin;
    }
}

/*
 * Draws a time chart of voltage and current samples from a list of LineView.Data, with voltage
 * labels on the left, current labels on the right, dashed grid rows and a draggable time marker.
 * Each onDraw first resets the side margins, then lets drawText measure the labels into
 * leftTextBlank and rightTextBlank and record the first and last sample times in xCoordinates.
 * drawLine, drawVOL and drawCUR then map times and values into the box between those margins and
 * the top and bottom blank, so drawText must run before them. Touch events turn an x position back
 * into a time in selectTime, using the margins and range from the last draw, and request a redraw.
 * setVmax and setCmax build the seven label strings that drawText reads.
 */
package com.jaltania.vat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.jaltania.vat.util.TimeFormat;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CusLineView extends View {

    private Paint mTextPaint;
    /**
     * Fill for the box drawn behind the selected time label.
     */
    private Paint mKuangPaint;
    private Paint mAxisPaint;
    private Paint mDotPaint;
    private Paint mVolPaint;
    private Paint mCurPaint;
    /**
     * Shared scratch rectangle that every getTextBounds call overwrites, so its size is only
     * meaningful right after the call that filled it.
     */
    private Rect bounds = new Rect();
    /**
     * Top and bottom margin in pixels: the plot runs from blank to getHeight() - blank, and the
     * time labels sit centred in the bottom margin. It is evaluated after the View constructor has
     * run, so getResources is available.
     */
    private float blank = dp2px(20);
    /**
     * Width of the widest voltage label plus 5dp, and the same for the current labels; both stay 0
     * when either label array is empty, and the plot then spans the full width.
     */
    private float leftTextBlank = 0;
    private float rightTextBlank = 0;
    /**
     * Seven labels each, index 0 on the bottom row and index 6 on the top; drawText reads indices
     * 0 to 6 directly.
     */
    private String voltages[] = new String[0];
    private String currents[] = new String[0];
    private boolean showVOL = true;
    private  boolean showCUR = true;

    private List<LineView.Data> dataList = new ArrayList<>();
    /**
     * Only slots 0 and 1 are used, holding the time of the first and last sample; both stay 0
     * until a draw with labels and at least two samples.
     */
    private int[] xCoordinates = new int[6];// 秒
    /**
     * -1 means no marker; otherwise the marker line, time box and value texts are drawn at this
     * time.
     */
    private int selectTime = -1;

    public CusLineView(final Context context) {
        this(context, null);
    }

    public CusLineView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CusLineView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init();
    }

    /**
     * Paints are built once and reused on every frame; mTextPaint gets its colour and size in
     * drawText and mCurPaint its colour in drawCUR.
     */
    private void init() {
        this.mTextPaint = new Paint();
        this.mTextPaint.setAntiAlias(true);
        this.mKuangPaint = new Paint();
        this.mKuangPaint.setAntiAlias(true);
        this.mKuangPaint.setColor(Color.parseColor("#090934"));
        this.mAxisPaint = new Paint();
        this.mAxisPaint.setAntiAlias(true);
        this.mAxisPaint.setStrokeWidth(dp2px(1));
        this.mAxisPaint.setColor(Color.LTGRAY);
        this.mDotPaint = new Paint();
        this.mDotPaint.setAntiAlias(true);
        this.mDotPaint.setStrokeWidth(dp2px(0.5f));
        this.mDotPaint.setColor(Color.GRAY);
        // 5dp on, 5dp off, shared by the grid rows and the marker line.
        final DashPathEffect effect = new DashPathEffect(new float[]{dp2px(5), dp2px(5)}, 1);
        this.mDotPaint.setPathEffect(effect);
        this.mVolPaint = new Paint();
        this.mVolPaint.setAntiAlias(true);
        this.mVolPaint.setStrokeWidth(dp2px(2));
        this.mVolPaint.setColor(Color.parseColor("#f8f036"));
        this.mVolPaint.setStrokeCap(Paint.Cap.ROUND);
        this.mCurPaint = new Paint();
        this.mCurPaint.setAntiAlias(true);
        this.mCurPaint.setStrokeWidth(dp2px(2));
        this.mCurPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // Resetting before drawText lets the margins shrink when the labels get shorter; the grid
        // and curves then read the new values, so this order matters.
        this.leftTextBlank = 0;
        this.rightTextBlank = 0;
        // Both arrays must be non-empty because drawText reads indices 0 to 6 of each.
        if (this.voltages != null && this.currents != null && this.voltages.length > 0 && this.currents.length > 0) {
            this.drawText(canvas);
        }
        this.drawLine(canvas);
        if (this.showVOL) {
            this.drawVOL(canvas);
        }
        if (this.showCUR) {
            this.drawCUR(canvas);
        }
    }

    /**
     * Besides drawing, this sets both margins and the time range in xCoordinates that the later
     * drawing steps and the touch handler depend on.
     */
    private void drawText(final Canvas canvas) {
        this.mTextPaint.setColor(Color.WHITE);
        this.mTextPaint.setTextSize(this.dp2px(10));
        // Label i sits at blank + plotHeight / 6 * (6 - i), plus half the text height to centre it
        // on its row; with height 340 and blank 20, i = 6 lands at 20 and i = 0 at 320.
        for (int i = 6; i >= 0; --i) {
            this.mTextPaint.getTextBounds(this.voltages[i], 0, this.voltages[i].length(), this.bounds);
            if (this.bounds.width() > this.leftTextBlank) {
                this.leftTextBlank = this.bounds.width();
            }
            canvas.drawText(this.voltages[i], 0.0f, this.blank + (this.getHeight() - this.blank * 2.0f) / 6.0f * (6 - i) + this.bounds.height() / 2, this.mTextPaint);
        }
        // 5dp gap between the widest voltage label and the left axis.
        this.leftTextBlank += dp2px(5);
        // All current labels start from the same right margin, so the widest one is found in this
        // loop before any is drawn in the next.
        for (int i = 6; i >= 0; --i) {
            this.mTextPaint.getTextBounds(this.currents[i], 0, this.currents[i].length(), this.bounds);
            if (this.bounds.width() > this.rightTextBlank) {
                this.rightTextBlank = this.bounds.width();
            }
        }
        this.rightTextBlank += dp2px(5);
        for (int i = 6; i >= 0; --i) {
            this.mTextPaint.getTextBounds(this.currents[i], 0, this.currents[i].length(), this.bounds);
            // x starts 5dp right of the right axis, the gap that was added to rightTextBlank.
            canvas.drawText(this.currents[i], this.getWidth() - this.rightTextBlank + dp2px(5), this.blank + (this.getHeight() - this.blank * 2.0f) / 6.0f * (6 - i) + this.bounds.height() / 2, this.mTextPaint);
        }
        // With fewer than two samples the time range keeps its earlier values.
        if (this.dataList.size() > 1) {
            this.xCoordinates[0] = this.dataList.get(0).getTime();
            this.xCoordinates[1] = this.dataList.get(this.dataList.size() - 1).getTime();
            // i = 0 centres the first time under the left axis and i = 1 the last time under the
            // right axis.
            for (int i = 0; i <= 1; ++i) {
                final String xlabel = TimeFormat.secToLong(this.xCoordinates[i]);
                this.mTextPaint.getTextBounds(xlabel, 0, xlabel.length(), this.bounds);
                canvas.drawText(xlabel, (this.getWidth() - this.leftTextBlank - this.rightTextBlank) * i - this.bounds.width() / 2.0f + this.leftTextBlank, this.getHeight() - this.blank / 2.0f + this.bounds.height() / 2.0f, this.mTextPaint);
            }
            if (this.selectTime >= 0) {
                // Fraction of the way across the time range: times 100 to 160 with selectTime 130
                // give 0.5, putting the label midway between the axes.
                final float x = (this.selectTime - this.xCoordinates[0]) * 1.0f / (this.xCoordinates[1] - this.xCoordinates[0]);
                final String xlabel2 = TimeFormat.secToLong(this.selectTime);
                this.mTextPaint.getTextBounds(xlabel2, 0, xlabel2.length(), this.bounds);
                // Box reaches 10dp past the text on each side and is painted before the text, so
                // it covers any start or end label beneath it.
                canvas.drawRect((this.getWidth() - this.leftTextBlank - this.rightTextBlank) * x - this.bounds.width() / 2.0f + this.leftTextBlank - dp2px(10), this.getHeight() - this.blank / 2.0f - this.bounds.height() / 2.0f, (this.getWidth() - this.leftTextBlank - this.rightTextBlank) * x + this.bounds.width() / 2.0f + this.leftTextBlank + dp2px(10), this.getHeight() - this.blank / 2.0f + this.bounds.height() / 2.0f, this.mKuangPaint);
                canvas.drawText(xlabel2, (this.getWidth() - this.leftTextBlank - this.rightTextBlank) * x - this.bounds.width() / 2.0f + this.leftTextBlank, this.getHeight() - this.blank / 2.0f + this.bounds.height() / 2.0f, this.mTextPaint);
            }
        }
    }

    /**
     * Grid rows use the same six steps as the side labels, so each label lines up with a line.
     */
    private void drawLine(final Canvas canvas) {
        // i runs from 6 down to 1, giving dashed lines on rows 0 to 5; the bottom row is drawn
        // solid next.
        for (int i = 6; i > 0; --i) {
            canvas.drawLine(this.leftTextBlank, this.blank + (this.getHeight() - this.blank * 2.0f) / 6.0f * (6 - i), this.getWidth() - this.rightTextBlank, this.blank + (this.getHeight() - this.blank * 2.0f) / 6.0f * (6 - i), this.mDotPaint);
        }
        // plotHeight / 5 * 5 is the full plot height, the same bottom row as step 6 of the labels.
        canvas.drawLine(this.leftTextBlank, this.blank + (this.getHeight() - this.blank * 2.0f) / 5.0f * 5, this.getWidth() - this.rightTextBlank, this.blank + (this.getHeight() - this.blank * 2.0f) / 5.0f * 5, this.mAxisPaint);
        canvas.drawLine(this.leftTextBlank, this.blank + (this.getHeight() - this.blank * 2.0f) / 5.0f * 0, this.leftTextBlank, this.blank + (this.getHeight() - this.blank * 2.0f) / 5.0f * 5, this.mAxisPaint);
        canvas.drawLine(this.getWidth() - this.rightTextBlank, this.blank + (this.getHeight() - this.blank * 2.0f) / 5.0f * 0, this.getWidth() - this.rightTextBlank, this.blank + (this.getHeight() - this.blank * 2.0f) / 5.0f * 5, this.mAxisPaint);
        if (this.selectTime >= 0) {
            // Uses the xCoordinates set by drawText in this frame or an earlier one.
            final float x = (this.selectTime - this.xCoordinates[0]) * 1.0f / (this.xCoordinates[1] - this.xCoordinates[0]);
            canvas.drawLine(this.leftTextBlank + (this.getWidth() - this.leftTextBlank - this.rightTextBlank) * x, this.blank + (this.getHeight() - this.blank * 2.0f) / 5.0f * 0, this.leftTextBlank + (this.getWidth() - this.leftTextBlank - this.rightTextBlank) * x, this.blank + (this.getHeight() - this.blank * 2.0f) / 5.0f * 5, this.mDotPaint);
        }
    }

    /**
     * Walks samples from newest to oldest and joins each valid one to the previous valid one; the
     * first valid point is joined to itself, which the round cap draws as a dot.
     */
    private void drawVOL(final Canvas canvas) {
        if (this.dataList.size() == 0) {
            return;
        }
        final int startTime = this.xCoordinates[0];
        final int between = this.xCoordinates[1] - this.xCoordinates[0];
        PointF prevPointF = null;
        for (int i = this.dataList.size() - 1; i >= 0; --i) {
            final LineView.Data data = this.dataList.get(i);
            // Invalid samples are skipped without breaking the line, so their neighbours are
            // joined directly.
            if (data.isValid()) {
                // A valid sample older than the start time ends the voltage curve and the method
                // at once.
                if (data.getTime() < startTime) {
                    return;
                }
                if (prevPointF == null) {
                    // y = blank + plotHeight * (1 - vol), so vol 0 is the bottom axis and vol 1
                    // the top row; vol 0.25 with plot height 300 and blank 20 gives 245.
                    prevPointF = new PointF((data.getTime() - startTime) * 1.0f / between * (this.getWidth() - this.leftTextBlank - this.rightTextBlank) + this.leftTextBlank, (this.getHeight() - this.blank * 2.0f) * (1.0f - data.getVol()) + this.blank);
                }
                final PointF nowPointF = new PointF((data.getTime() - startTime) * 1.0f / between * (this.getWidth() - this.leftTextBlank - this.rightTextBlank) + this.leftTextBlank, (this.getHeight() - this.blank * 2.0f) * (1.0f - data.getVol()) + this.blank);
                canvas.drawLine(prevPointF.x, prevPointF.y, nowPointF.x, nowPointF.y, this.mVolPaint);
                prevPointF = nowPointF;
            }
        }
    }

    /**
     * Same newest-to-oldest walk as drawVOL for the current curve, followed by the selected
     * sample's voltage and current texts beside the marker.
     */
    private void drawCUR(final Canvas canvas) {
        if (this.dataList.size() == 0) {
            return;
        }
        final int startTime = this.xCoordinates[0];
        final int between = this.xCoordinates[1] - this.xCoordinates[0];
        PointF prevPointF = null;
        for (int i = this.dataList.size() - 1; i >= 0; --i) {
            final LineView.Data data = this.dataList.get(i);
            if (data.isValid()) {
                if (data.getTime() < startTime) {
                    // Leaves only the loop, so the selected-value texts below are still drawn.
                    break;
                }
                if (prevPointF == null) {
                    // Current uses half the plot height per unit around the middle row: y = blank
                    // + plotHeight / 2 * (1 - cur), so 1 is the top, 0 the centre and -1 the
                    // bottom; plot height 300, blank 20 and cur -0.5 give 245.
                    prevPointF = new PointF((data.getTime() - startTime) * 1.0f / between * (this.getWidth() - this.leftTextBlank - this.rightTextBlank) + this.leftTextBlank, (this.getHeight() - this.blank * 2.0f) / 2.0f * (1.0f - data.getCur()) + this.blank);
                }
                this.mCurPaint.setColor(Color.parseColor("#3ffdf4"));
                final PointF newPointF = new PointF((data.getTime() - startTime) * 1.0f / between * (this.getWidth() - this.leftTextBlank - this.rightTextBlank) + this.leftTextBlank, (this.getHeight() - this.blank * 2.0f) / 2.0f * (1.0f - data.getCur()) + this.blank);
                canvas.drawLine(prevPointF.x, prevPointF.y, newPointF.x, newPointF.y, this.mCurPaint);
                prevPointF = newPointF;
            }
        }
        // The voltage text shows only while the voltage curve does; its x subtracts the text width
        // so it ends at the marker, at the height of the voltage curve.
        if (this.selectTime >= 0 && this.showVOL) {
            this.mTextPaint.setFakeBoldText(true);
            // drawText sets only colour and size on the next frame, so bold and stroke width must
            // be put back here after the red text.
            final float strokeWidth = this.mTextPaint.getStrokeWidth();
            this.mTextPaint.setStrokeWidth(this.dp2px(10));
            this.mTextPaint.setTextSize(this.dp2px(15));
            this.mTextPaint.setColor(Color.parseColor("#ff0000"));
            final String volStr = this.dataList.get(this.selectTime - startTime).getVolStr();
            this.mTextPaint.getTextBounds(volStr, 0, volStr.length(), this.bounds);
            canvas.drawText(volStr, (this.getWidth() - this.leftTextBlank - this.rightTextBlank) * ((this.selectTime - startTime) * 1.0f / between) - this.bounds.width() + this.leftTextBlank, (this.getHeight() - this.blank * 2.0f) * (1.0f - this.dataList.get(this.selectTime - startTime).getVol()) + this.blank + this.bounds.height() / 2.0f, this.mTextPaint);
            this.mTextPaint.setFakeBoldText(false);
            this.mTextPaint.setStrokeWidth(strokeWidth);
            this.mTextPaint.setTextSize(this.dp2px(10));
            this.mTextPaint.setColor(Color.WHITE);
        }
        // The current text starts at the marker, to its right, at the height of the current curve.
        if (this.selectTime >= 0) {
            this.mTextPaint.setFakeBoldText(true);
            final float strokeWidth = this.mTextPaint.getStrokeWidth();
            this.mTextPaint.setStrokeWidth(this.dp2px(10));
            this.mTextPaint.setTextSize(this.dp2px(15));
            this.mTextPaint.setColor(Color.parseColor("#ff0000"));
            final String curStr = this.dataList.get(this.selectTime - startTime).getCurStr();
            this.mTextPaint.getTextBounds(curStr, 0, curStr.length(), this.bounds);
            canvas.drawText(curStr, (this.getWidth() - this.leftTextBlank - this.rightTextBlank) * ((this.selectTime - startTime) * 1.0f / between) + this.leftTextBlank, (this.getHeight() - this.blank * 2.0f) / 2.0f * (1.0f - this.dataList.get(this.selectTime - startTime).getCur()) + this.blank + this.bounds.height() / 2.0f, this.mTextPaint);
            this.mTextPaint.setFakeBoldText(false);
            this.mTextPaint.setStrokeWidth(strokeWidth);
            this.mTextPaint.setTextSize(this.dp2px(10));
            this.mTextPaint.setColor(Color.WHITE);
        }
    }

    private int dp2px(final float dp) {
        // Truncated to whole pixels, e.g. 2.5dp at density 1.5 gives 3 (3.75 cut to 3).
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this.getResources().getDisplayMetrics());
    }

    public String[] getVoltages() {
        return this.voltages;
    }

    public void setVoltages(final String[] voltages) {
        this.voltages = voltages;
    }

    public String[] getCurrents() {
        return this.currents;
    }

    public void setCurrents(final String[] currents) {
        this.currents = currents;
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

    private float[] volData = new float[0];
    private float[] curData = new float[0];

    public float[] getVolData() {
        return this.volData;
    }

    public void setVolData(final float[] volData) {

        this.volData = volData;
    }

    public float[] getCurData() {
        return this.curData;
    }

    public void setCurData(final float[] curData) {
        this.curData = curData;
    }
    private List<Float> volList = new ArrayList<>();
    private List<Float> curList = new ArrayList<>();

    /**
     * Clamps to 0..1, e.g. 1.4 is stored as 1.0 and -0.2 as 0.0, then rebuilds volData as a fresh
     * array from the whole list, so each call copies every sample so far.
     */
    public void addVol(final float vol) {
        float clamped = vol;
        if (vol < 0.0f) {
            clamped = 0.0f;
        }
        if (clamped > 1.0f) {
            clamped = 1.0f;
        }
        this.volList.add(clamped);
        final float[] arr = new float[this.volList.size()];
        for (int i = 0; i < arr.length; ++i) {
            arr[i] = this.volList.get(i);
        }
        this.volData = arr;
    }

    /**
     * Clamps to -1..1 keeping the sign, e.g. 3.0 becomes 1.0 and -2.5 becomes -1.0; values inside
     * the range, and NaN, are kept as given.
     */
    public void addCur(final float cur) {
        float currentValue = cur;
        if (Math.abs(cur) > 1.0f) {
            if (cur > 0.0f) {
                currentValue = 1.0f;
            }
            else {
                currentValue = -1.0f;
            }
        }
        this.curList.add(currentValue);
        final float[] arr = new float[this.curList.size()];
        for (int i = 0; i < arr.length; ++i) {
            arr[i] = this.curList.get(i);
        }
        this.curData = arr;
    }

    /**
     * Appends without sorting or redrawing; the time axis comes from the first and last entries,
     * so the order of calls decides the range.
     */
    public void addData(final LineView.Data data) {
        this.dataList.add(data);
    }

    public List<LineView.Data> getDataList() {
        return this.dataList;
    }

    /**
     * Keeps the list reference itself, so later changes to it appear on the next draw; no redraw
     * is requested here.
     */
    public void setDataList(final List<LineView.Data> dataList) {
        this.dataList = dataList;
    }

    private double vmax = 0.0;
    private double cmax = 0.0;
    /**
     * Divisor applied to vmax and cmax only when their labels are built.
     */
    private double scale = 1.0;

    public double getVmax() {
        return this.vmax;
    }

    /**
     * Seven labels at i/6 of vmax/scale, rounded HALF_UP to two decimals. vmax 30 with scale 1
     * gives 0.00V, 5.00V, … 30.00V.
     */
    public void setVmax(final double vmax) {
        this.vmax = vmax;
        final String[] arr = new String[7];
        for (int i = 0; i < arr.length; ++i) {
            // The range is divided to 10 places first and formatted to two decimals after, so vmax
            // 42 gives a step of 7.00V.
            final BigDecimal bigDecimal = new BigDecimal(this.vmax / this.scale).divide(new BigDecimal("6"), 10, RoundingMode.HALF_UP).multiply(new BigDecimal(i));
            final DecimalFormat decimalFormat = new DecimalFormat("0.00");
            decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
            arr[i] = decimalFormat.format(bigDecimal) + "V";
        }
        this.setVoltages(arr);
    }

    public double getCmax() {
        return this.cmax;
    }

    /**
     * Builds seven labels symmetric about zero to match the current curve's -1..1 rows: cmax 3
     * gives -3.00A, -2.00A, -1.00A, 0.00A, 1.00A, 2.00A, 3.00A.
     */
    public void setCmax(final double cmax) {
        this.cmax = cmax;
        final String[] arr = new String[7];
        for (int i = 0; i < arr.length; ++i) {
            // Only i 0 to 3 yield values, stored three slots up; slots 0 to 2 are then mirrored
            // with a minus sign from slots 6, 5 and 4.
            if (i < 4) {
                final BigDecimal bigDecimal = new BigDecimal(this.cmax / this.scale).divide(new BigDecimal("3"), 10, RoundingMode.HALF_UP).multiply(new BigDecimal(i));
                final DecimalFormat decimalFormat = new DecimalFormat("0.00");
                decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
                arr[i + 3] = decimalFormat.format(bigDecimal) + "A";
            }
        }
        arr[0] = "-" + arr[6];
        arr[1] = "-" + arr[5];
        arr[2] = "-" + arr[4];
        this.setCurrents(arr);
    }

    /**
     * Returning true for every event keeps the move events of the gesture coming.
     */
    public boolean onTouchEvent( MotionEvent event) {
        // Range and margins come from the last draw; before a draw with two samples both times are
        // 0, so every touch selects time 0.
        final int startTime = this.xCoordinates[0];
        final int between = this.xCoordinates[1] - this.xCoordinates[0];
        // Other actions leave selectTime as it is, so the marker stays after the finger lifts.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                final float x = event.getX();
                final float y = event.getY();
                // Touches over the label margins leave the marker where it was.
                if (x > this.leftTextBlank && x < this.getWidth() - this.rightTextBlank) {
                    // Inverse of the drawing map: width 360, margins 30 each and times 100 to 160
                    // turn x 180 into round(150 / 300 * 60 + 100) = 130.
                    this.selectTime = Math.round((x - this.leftTextBlank) / (this.getWidth() - this.leftTextBlank - this.rightTextBlank) * between + startTime);
                    this.invalidate();
                }
                Log.d("dongxi", x + " DOWN " + y);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final float x = event.getX();
                final float y = event.getY();
                if (x > this.leftTextBlank && x < this.getWidth() - this.rightTextBlank) {
                    this.selectTime = Math.round((x - this.leftTextBlank) / (this.getWidth() - this.leftTextBlank - this.rightTextBlank) * between + startTime);
                    this.invalidate();
                }
                Log.d("dongxi", x + " MOVE " + y);
                break;
            }
        }
        return true;
    }
}

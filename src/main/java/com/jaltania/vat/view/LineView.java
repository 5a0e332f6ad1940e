/*
 * Draws a chart of voltage and current samples against time, with voltage labels on the left,
 * current labels on the right and time labels underneath. Callers set the label ranges through
 * setVmax, setCmax, setcShowMax or setMinMaxShowVol and append Data samples. onDraw then measures
 * and draws the labels, which fixes the side margins and the time window stored in xCoordinates.
 * It then draws the grid inside those margins and finally plots both polylines from that shared
 * state. Voltage is measured up from the bottom of the plot, and current is measured symmetrically
 * about its middle. A zoom factor changed by onPinchEvent narrows or widens both value ranges.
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

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class LineView extends View{

    private Paint mAxisPaint;
    private Paint mDotPaint;
    private Paint mTextPaint;
    private Paint mCurPaint;
    private Paint mVolPaint;
    /**
     * Scratch rectangle reused by every getTextBounds call, so it holds only the most recent
     * measurement.
     */
    private Rect bounds=new Rect();
    /**
     * Top and bottom margin in pixels; the plot height everywhere is getHeight() minus twice this.
     */
    private float blank=dp2px(20);
    /**
     * Widest voltage label plus 5dp. It is reset in each onDraw and recomputed by drawText, and
     * the grid and both lines read it, so drawText must run before them in the same pass.
     */
    private float leftTextBlank=0;
    private float rightTextBlank=0;
    /**
     * Seven labels, index 0 at the bottom grid line and 6 at the top; drawText reads indices 0 to
     * 6, so the array must hold at least seven entries.
     */
    private String[] voltages=new String[0];
    private String[] currents=new String[0];
    /**
     * When non-empty, replaces currents at draw time; maxShowVols below does the same for
     * voltages.
     */
    private String[] maxShowCurrents=new String[0];
    private String[] maxShowVols=new String[0];
    private boolean showVOL=true;
    private boolean showCUR=true;
    private List<Data> dataList=new ArrayList<>();
    //存储x轴6个坐标
    private int xCoordinates[]=new int[6];

    /**
     * Arrays rebuilt from volList and curList by addVol and addCur.
     */
    private float volData[]=new float[0];
    private float curData[]=new float[0];
    private List<Float> volList=new ArrayList<>();
    private List<Float> curList=new ArrayList<>();
    /**
     * Full-scale values before zoom; labels and plotting divide them by scale.
     */
    private double vmax=0.0;
    private double cmax=0.0;
    /**
     * Fixed display ranges, where zero means unset. Once set they override vmax and cmax in
     * drawing, and scale no longer affects them.
     */
    private double cShowMax = 0;
    private double vShowMin = 0;
    private double vShowMax = 0;
    private double scale=1;

    public LineView(Context context) {
        this(context,null);
    }

    public LineView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public LineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init(){
        mTextPaint=new Paint();
        mTextPaint.setAntiAlias(true);
        mAxisPaint=new Paint();
        mAxisPaint.setAntiAlias(true);
        mAxisPaint.setStrokeWidth(dp2px(1));
        mAxisPaint.setColor(Color.LTGRAY);
        mDotPaint=new Paint();
        mDotPaint.setAntiAlias(true);
        mDotPaint.setStrokeWidth(dp2px(0.5f));
        mDotPaint.setColor(Color.GRAY);
        // Dashes of 5dp drawn and 5dp skipped, starting 1px into the pattern.
        DashPathEffect pathEffect=new DashPathEffect(new float[]{dp2px(5),dp2px(5)},1);
        mDotPaint.setPathEffect(pathEffect);
        mVolPaint=new Paint();
        mVolPaint.setAntiAlias(true);
        mVolPaint.setStrokeWidth(dp2px(2));
        mVolPaint.setColor(Color.parseColor("#f8f036"));
        mVolPaint.setStrokeCap(Paint.Cap.ROUND);
        mCurPaint=new Paint();
        mCurPaint.setAntiAlias(true);
        mCurPaint.setStrokeWidth(dp2px(2));
        mCurPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Margins start at zero so that, when the labels are skipped, the plot spans the full
        // width.
        leftTextBlank = 0;
        rightTextBlank = 0;
        // Because && binds tighter than ||, each bracketed half is true when either the base
        // labels or the override labels exist. When labels are skipped, xCoordinates keeps the
        // window from an earlier draw, or zeros at first.
        if ((voltages != null && voltages.length > 0 || maxShowVols.length > 0) && (currents != null && currents.length > 0 || maxShowCurrents.length > 0)) {
            drawText(canvas);
        }
        drawLine(canvas);
        if (showVOL) {
            drawVOL(canvas);
        }
        if (showCUR) {
            drawCUR(canvas);
        }
    }

    private void drawText(Canvas canvas){
        if(maxShowVols!=null&&maxShowVols.length>0){
            // Assigns the override array itself, so the stripping below edits maxShowVols in
            // place.
            voltages=maxShowVols;
        }
        for(int i=0;i<voltages.length;i++){
            // Drops the last character of any label containing V, e.g. "2.00V" becomes "2.00".
            // Since the array is edited in place, later draws find no V and leave the label
            // unchanged.
            if(voltages[i].indexOf("V")!=-1){
                voltages[i]=voltages[i].substring(0,voltages[i].length()-1);
            }
        }

        if(maxShowCurrents!=null&&maxShowCurrents.length>0){
            currents=maxShowCurrents;
        }
        for(int i=0;i<currents.length;i++){
            if(currents[i].indexOf("A")!=-1){
                currents[i]=currents[i].substring(0,currents[i].length()-1);
            }
        }

        mTextPaint.setColor(Color.WHITE);
        // Integer division: a 700px-wide view gives text size 20.
        mTextPaint.setTextSize(getWidth()/35);
        for(int i=6;i>=0;i--){
            mTextPaint.getTextBounds(voltages[i],0,voltages[i].length(),bounds);
            if(bounds.width()>leftTextBlank){
                leftTextBlank=bounds.width();
            }
            // The baseline sits half a text height below each grid line so the label centres on
            // it. With a height of 440 and blank 20, label 6 is at y=20, label 0 is at y=420 and
            // each step is about 66.7, plus that offset.
            canvas.drawText(voltages[i],0,blank+bounds.height()/2+(getHeight()-blank*2)/6*(6-i),mTextPaint);
        }

        leftTextBlank += dp2px(5);
        mTextPaint.getTextBounds("<V>",0,3,bounds);
        canvas.drawText("<V>",leftTextBlank/2-bounds.width()/2,(float) (bounds.height()*1.5),mTextPaint);

        //计算最大电流字符宽度
        for(int i=6;i>=0;i--){
            mTextPaint.getTextBounds(currents[i],0,currents[i].length(),bounds);
            if(bounds.width()>rightTextBlank){
                rightTextBlank=bounds.width();
            }
        }
        rightTextBlank+=dp2px(5);

        for(int i=6;i>=0;i--){
            mTextPaint.getTextBounds(currents[i],0,currents[i].length(),bounds);
            // Text starts 5dp inside the right margin, just past the right axis.
            canvas.drawText(currents[i],getWidth()-rightTextBlank+dp2px(5),blank+bounds.height()/2+(getHeight()-blank*2)/6*(6-i),mTextPaint);
        }
        mTextPaint.getTextBounds("<A>",0,3,bounds);
        canvas.drawText("<A>",getWidth()-rightTextBlank/2-bounds.width()/2,(float) (bounds.height()*1.5),mTextPaint);
        if(dataList.size()>0){
            // The window always spans five 60-unit steps ending at the newest sample, or at 300 if
            // that is earlier. A last time of 420 gives 120,180,…,420, and a last time of 100
            // gives 0,60,…,300.
            int endTime=dataList.get(dataList.size()-1).time;
            if(endTime<5*60){
                endTime=5*60;
            }
            for(int i=5;i>=0;i--){
                xCoordinates[i]=endTime;
                endTime=endTime-1*60;
            }

            for(int i=0;i<=5;i++){
                String s=TimeFormat.secToLong(xCoordinates[i]);
                mTextPaint.getTextBounds(s,0,s.length(),bounds);
                // Each time label is centred under its vertical grid line: i=0 on the left axis
                // and i=5 on the right.
                canvas.drawText(s,(getWidth()-leftTextBlank-rightTextBlank)/5*i-bounds.width()/2+leftTextBlank,getHeight()-blank/2+bounds.height()/2,mTextPaint);
            }
        }

    }

    private void drawLine(Canvas canvas){
        // Fills the plot area black before the grid is drawn over it.
        Paint paint=new Paint();
        paint.setColor(Color.BLACK);
        canvas.drawRect(leftTextBlank,blank,getWidth()-rightTextBlank,getHeight()-blank,paint);



        //水平网格线
        for(int i=6;i>0;i--){
            // i from 6 to 1 places dashed lines from the top down to 5/6 of the plot height, one
            // per voltage label; the bottom one is the solid axis drawn next.
            canvas.drawLine(leftTextBlank, blank + (getHeight() - blank * 2) / 6 * (6 - i), getWidth() - rightTextBlank, blank + (getHeight() - 2 * blank) / 6 * (6 - i), mDotPaint);
        }
        //X轴，实线
        canvas.drawLine(leftTextBlank,blank+(getHeight()-blank*2)/5*5,getWidth()-rightTextBlank,blank+(getHeight()-blank*2)/5*5,mAxisPaint);
        //左Y轴,竖直方向
        canvas.drawLine(leftTextBlank,blank+(getHeight()-blank*2)/5*0,leftTextBlank,blank+(getHeight()-blank*2)/5*5,mAxisPaint);
        //右Y轴，竖直方向
        canvas.drawLine(getWidth()-rightTextBlank,blank+(getHeight()-blank*2)/5*0,getWidth()-rightTextBlank,blank+(getHeight()-blank*2)/5*5,mAxisPaint);
        //垂直网格线
        for(int i=1;i<5;i++){
            // Four dashed lines at each fifth of the width, under time labels 1 to 4.
            canvas.drawLine((getWidth()-leftTextBlank-rightTextBlank)/5*i+leftTextBlank,blank+(getHeight()-blank*2)/5*0,(getWidth()-leftTextBlank-rightTextBlank)/5*i+leftTextBlank,blank+(getHeight()-blank*2)/5*5,mDotPaint);
        }
    }

    private void drawVOL(Canvas canvas){
        if(dataList.size()==0){
            return;
        }

        PointF lastPoint=null;
        // Reads the window that drawText stored earlier in this onDraw pass.
        int minTime=xCoordinates[0];
        int maxTime=xCoordinates[5];
        int t=maxTime-minTime;
        // Walks from newest to oldest and stops at the first valid sample before the window, so
        // dataList must be in ascending time order. Invalid samples are skipped, and the line
        // bridges over them.
        for(int i=dataList.size()-1;i>=0;i--){
            Data data=dataList.get(i);
            if (!data.isValid()) {
                continue;
            }
            if(data.time<minTime){
                break;
            }else {
                // The first visible sample draws a zero-length segment, which the round cap
                // renders as a dot.
                if(lastPoint==null){
                    float h0 = data.vol/(float)(vmax/scale);
                    // A fixed range maps vShowMin to the bottom and vShowMax to the top, e.g.
                    // range 10 to 16 and vol 13 gives h=0.5.
                    if (vShowMax > 0) {
                        h0 = (float) ((data.vol - vShowMin) / (vShowMax - vShowMin));
                    }
                    lastPoint=new PointF((data.time-minTime)*1.0f/t*(getWidth()-leftTextBlank-rightTextBlank)+leftTextBlank,(getHeight()-blank*2)*(1-h0)+blank);
                }
                // Without a fixed range, vmax 12, scale 1 and vol 6 give h=0.5, the middle of the
                // plot; values above vmax/scale are drawn above the top.
                float h=data.vol/(float)(vmax/scale);
                if (vShowMax > 0) {
                    h = (float) ((data.vol - vShowMin) / (vShowMax - vShowMin));
                }
                // x is the fraction of the window: time 270 in 120..420 lies at half the plot
                // width.
                PointF cp=new PointF((data.time-minTime)*1.0f/t*(getWidth()-leftTextBlank-rightTextBlank)+leftTextBlank,(getHeight()-blank*2)*(1-h)+blank);
                canvas.drawLine(lastPoint.x,lastPoint.y,cp.x,cp.y,mVolPaint);
                lastPoint=cp;
            }
        }
    }

    private void drawCUR(Canvas canvas){
        if(dataList.size()==0){
            return;
        }

        PointF lastPoint=null;
        int minTime=xCoordinates[0];
        int maxTime=xCoordinates[5];
        int t=maxTime-minTime;
        // The fixed current range, if set, wins over the zoomed cmax.
        float currentMax = (float) (cmax/scale);
        if (cShowMax > 0) {
            currentMax = (float) cShowMax;
        }
        for(int i=dataList.size()-1;i>=0;i--){
            Data data=dataList.get(i);
            if (!data.isValid()) {
                continue;
            }
            if(data.time<minTime){
                break;
            }else {
                if(lastPoint==null){
                    // Zero current lands mid-plot, and ±currentMax reaches the top or bottom; cur
                    // = currentMax/2 gives y = blank + plotHeight/4.
                    lastPoint=new PointF((data.time-minTime)*1.0f/t*(getWidth()-leftTextBlank-rightTextBlank)+leftTextBlank,(getHeight()-blank*2)/2*(1-data.cur/currentMax)+blank);
                }
                mCurPaint.setColor(Color.parseColor("#3ffdf4"));
                PointF cp=new PointF((data.time-minTime)*1.0f/t*(getWidth()-leftTextBlank-rightTextBlank)+leftTextBlank,(getHeight()-blank*2)/2*(1-data.cur/currentMax)+blank);
                canvas.drawLine(lastPoint.x,lastPoint.y,cp.x,cp.y,mCurPaint);
                lastPoint=cp;
            }
        }
    }

    private int dp2px(float dp){
        // The cast truncates, so 0.5dp at density 1.5 becomes 0px, which Paint treats as a
        // hairline stroke.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,getResources().getDisplayMetrics());
    }


    public String[] getVoltages() {
        return voltages;
    }

    public void setVoltages(String[] voltages) {
        this.voltages = voltages;
    }

    public String[] getCurrents() {
        return currents;
    }

    public void setCurrents(String[] currents) {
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

    public float[] getVolData() {
        return volData;
    }

    public void setVolData(float[] volData) {
        this.volData = volData;
    }

    public float[] getCurData() {
        return curData;
    }

    public void setCurData(float[] curData) {
        this.curData = curData;
    }

    /**
     * Clamps to 0..1 (e.g. 1.7 becomes 1), then copies the whole list into a new array on every
     * call.
     */
    public void addVol(float vol){
        if(vol<0){
            vol=0;
        }
        if(vol>1){
            vol=1;
        }
        volList.add(vol);

        float a[]=new float[volList.size()];
        for(int i=0;i<a.length;i++){
            a[i]=volList.get(i);
        }
        volData=a;
    }

    public void addCur(float cur){
        // Clamps to -1..1 by sign, e.g. -3 becomes -1.
        if(Math.abs(cur)>1){
            if(cur>0){
                cur=1;
            }else {
                cur=-1;
            }
        }
        curList.add(cur);
        float a[]=new float[curList.size()];
        for(int i=0;i<a.length;i++){
            a[i]=curList.get(i);
        }
        curData=a;
    }

    public void addData(Data data){
        // Appends without sorting; drawing expects ascending times.
        dataList.add(data);
    }

    public List<Data> getDataList() {
        return dataList;
    }

    public void setDataList(List<Data> dataList) {
        // Stores the caller's list itself, so later changes to it show on the next draw.
        this.dataList = dataList;

    }

    public double getVmax() {
        return vmax;
    }

    public void setVmax(double vmax) {
        // Builds seven labels i·(vmax/scale)/6 with two decimals and a V suffix: vmax 12 at scale
        // 1 gives 0.00V, 2.00V … 12.00V. drawText ignores them while maxShowVols is set.
        this.vmax = vmax;
        String vols[]=new String[7];
        for(int i=0;i<7;i++){
            // BigDecimal(double) takes the exact binary value, the division keeps 10 places, and
            // the format then rounds half-up to 2.
            BigDecimal bigDecimal=new BigDecimal(this.vmax/scale).divide(new BigDecimal("6"),10, RoundingMode.HALF_UP).multiply(new BigDecimal(i));
            DecimalFormat df=new DecimalFormat("0.00");
            df.setRoundingMode(RoundingMode.HALF_UP);
            String value=df.format(bigDecimal);
            vols[i]=value+"V";
        }
        setVoltages(vols);
    }

    public double getCmax() {
        return cmax;
    }

    public void setCmax(double cmax) {
        // A non-positive maximum is ignored, and the previous labels stay.
        if (cmax <= 0) {
            return;
        }
        this.cmax = cmax;
        String curs[]=new String[7];
        // Fills indices 3 to 6 with 0 to full scale in thirds, e.g. cmax 3 gives 0.00A, 1.00A,
        // 2.00A, 3.00A.
        for(int i=0;i<4;i++){
            BigDecimal bigDecimal=new BigDecimal(this.cmax/scale).divide(new BigDecimal("3"),10, RoundingMode.HALF_UP).multiply(new BigDecimal(i));
            DecimalFormat df=new DecimalFormat("0.00");
            df.setRoundingMode(RoundingMode.HALF_UP);
            String value=df.format(bigDecimal);
            curs[i+3]=value+"A";
        }
        // Mirrors the positive labels so index 0 is the negative full scale at the bottom.
        curs[0]="-"+curs[6];
        curs[1]="-"+curs[5];
        curs[2]="-"+curs[4];
        setCurrents(curs);
    }

    public double getcShowMax() {
        return cShowMax;
    }

    /**
     * Same labelling as setCmax but without scale, stored as the override. A non-positive value is
     * ignored, so once set it cannot be cleared here.
     */
    public void setcShowMax(double cShowMax) {
        if (cShowMax <= 0) {
            return;
        }
        this.cShowMax = cShowMax;
        String curs[]=new String[7];
        for(int i=0;i<4;i++){
            BigDecimal bigDecimal=new BigDecimal(cShowMax).divide(new BigDecimal("3"),10, RoundingMode.HALF_UP).multiply(new BigDecimal(i));
            DecimalFormat df=new DecimalFormat("0.00");
            df.setRoundingMode(RoundingMode.HALF_UP);
            String value=df.format(bigDecimal);
            curs[i+3]=value+"A";
        }
        curs[0]="-"+curs[6];
        curs[1]="-"+curs[5];
        curs[2]="-"+curs[4];
        maxShowCurrents=curs;
    }

    public void setMinMaxShowVol(double minV, double maxV) {
        // Rejects a non-positive maximum and an empty range; the latter would make drawVOL divide
        // by zero.
        if (maxV <= 0 || minV == maxV) {
            return;
        }
        vShowMin = minV;
        vShowMax = maxV;
        String[] vols = new String[7];
        for (int i = 0; i < 7; i++) {
            // Labels step evenly from minV: 10 to 16 gives 10.00, 11.00 … 16.00, with no V suffix.
            BigDecimal bigDecimal = new BigDecimal(maxV - minV).divide(new BigDecimal("6"), 10, RoundingMode.HALF_UP).multiply(new BigDecimal(i)).add(new BigDecimal(minV));
            DecimalFormat df = new DecimalFormat("0.00");
            df.setRoundingMode(RoundingMode.HALF_UP);
            String value = df.format(bigDecimal);
            vols[i]=value;
        }
        maxShowVols=vols;
    }

    //********************************************双指放大缩小***************************************

    private double nLenStart;
    private double nLenEnd;

    /**
     * This is not an onTouchEvent override, so it runs only when a caller passes events to it.
     */
    public boolean onPinchEvent(MotionEvent event) {
        int pCount=event.getPointerCount();
        // 取得事件类型
        int nAction = event.getAction();
        // Masking removes the pointer index bits so pointer-down and pointer-up compare equal to
        // their constants.
        int rAction = nAction & MotionEvent.ACTION_MASK;

        if (rAction == MotionEvent.ACTION_POINTER_DOWN && pCount == 2) {
            //双指放大与缩小
            int x = Math.abs((int) event.getX(0)- (int) event.getX(1));
            int y = Math.abs((int) event.getY(0)- (int) event.getY(1));
            nLenStart = Math.sqrt((double) x * x + (double) y * y);

        }else if (rAction == MotionEvent.ACTION_POINTER_UP && pCount == 2){
            // On ACTION_POINTER_UP the count still includes the lifting finger, so 2 means going
            // from two fingers to one.
            int x = Math.abs((int) event.getX(0) - (int) event.getX(1));
            int y = Math.abs((int) event.getY(0) - (int) event.getY(1));
            nLenEnd = Math.sqrt((double) x * x + (double) y * y);
            if(nLenEnd>nLenStart){
                // Spreading zooms in: raising scale shrinks vmax/scale and cmax/scale. Labels are
                // rebuilt and a redraw is requested only when both maxima are known.
                scale+=0.1;
                if(vmax>0&&cmax>0){
                    setVmax(vmax);
                    setCmax(cmax);
                    invalidate();
                }
                Log.d("dongg","放大");
            }else if(nLenEnd<nLenStart){
                // Shrinking lowers scale only while it exceeds 0.2, so it stays positive.
                if(scale>0.2){
                    scale-=0.1;
                    if(vmax>0&&cmax>0){
                        setVmax(vmax);
                        setCmax(cmax);
                        invalidate();
                    }
                }
                Log.d("dongg","缩小");
            }
        }
        // Always reports the event as consumed.
        return true;
    }


    /**
     * One sample. vol and cur are plotted, the string and real fields are carried along unread by
     * the chart, and only samples marked valid are drawn.
     */
    public static class Data implements Serializable {
        private static final long serialVersionUID = 8683452581122892180L;
        //时间
        private int time;
        //电压
        private float vol;
        //电流
        private float cur;
        //数据是否有效
        private boolean valid;
        private String volStr="--";
        private String curStr="--";

        private float realVol = 0f;
        private float realCur = 0f;

        /**
         * Samples built this way are invalid and are skipped when drawing.
         */
        public Data(int time, float vol, float cur) {
           this(time, vol, cur, false);
        }

        public Data(int time, float vol, float cur, boolean valid) {
            this.time=time;
            this.vol=vol;
            this.cur=cur;
            this.valid = valid;
        }

        public Data(int time, float vol, float cur, boolean valid, String volStr, String curStr, float realVol, float realCur) {
            this.time=time;
            this.vol=vol;
            this.cur=cur;
            this.valid = valid;
            this.volStr = volStr;
            this.curStr = curStr;
            this.realVol = realVol;
            this.realCur = realCur;
        }

        public float getRealVol() {
            return realVol;
        }

        public void setRealVol(float realVol) {
            this.realVol = realVol;
        }

        public float getRealCur() {
            return realCur;
        }

        public void setRealCur(float realCur) {
            this.realCur = realCur;
        }

        public String getVolStr() {
            return volStr;
        }

        public void setVolStr(String volStr) {
            this.volStr = volStr;
        }

        public String getCurStr() {
            return curStr;
        }

        public void setCurStr(String curStr) {
            this.curStr = curStr;
        }

        public Data getCopy() {
            // Copies all eight fields into a new sample; the strings are shared, which is harmless
            // as String is immutable.
            return new Data(time, vol, cur, valid, volStr, curStr, realVol, realCur);
        }

        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public float getVol() {
            return vol;
        }

        public void setVol(float vol) {
            this.vol = vol;
        }

        public float getCur() {
            return cur;
        }

        public void setCur(float cur) {
            this.cur = cur;
        }

        public boolean isValid() {
            return valid;
        }

        public void setValid(boolean valid) {
            this.valid = valid;
        }
    }
}

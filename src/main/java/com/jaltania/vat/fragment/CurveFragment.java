/*
 * Draws live voltage and current as a scrolling curve, and shows past recordings as five-minute
 * pages that can be exported to a spreadsheet or opened as a chart. Live readings come in through
 * setNowData or initCurve. Each one is appended to the shared static dataList, with skipped
 * seconds filled by invalid placeholder points, and LineView and both scale views are then
 * redrawn. Turning history on sizes the static offDatas buffer to whole pages. Each page that is
 * not loaded yet starts a worker thread, which takes MainActivity's semaphore, sets currentSec and
 * rightEdgeSec, sends a history command, then spins until readOk turns true and draws from
 * offDatas. Exports walk offDatas, smoothing current spikes on the way, and write an .xlsx file or
 * fill charts.
 */
package com.jaltania.vat.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.jaygoo.widget.RangeSeekBar;
import com.jaygoo.widget.SeekBar;
import com.jaltania.vat.MainActivity;
import com.jaltania.vat.R;
import com.jaltania.vat.activity.ChartActivity;
import com.jaltania.vat.third.DataBean;
import com.jaltania.vat.third.ExcelUtil;
import com.jaltania.vat.third.InfinitePagerAdapter;
import com.jaltania.vat.third.ViewPagerCopy;
import com.jaltania.vat.util.BCDUtil;
import com.jaltania.vat.util.Command;
import com.jaltania.vat.util.TimeFormat;
import com.jaltania.vat.view.LeftScaleView;
import com.jaltania.vat.view.LineView;
import com.jaltania.vat.view.OffLineView;
import com.jaltania.vat.view.RightScaleView;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Its public static state is reset in onCreateView, so every newly created view starts with no
 * live points and no history buffer, whatever an earlier instance left behind.
 */
public class CurveFragment extends Fragment {
    /**
     * Live points in real volts and signed amps, one per second in strictly rising time order; the
     * gaps are filled with invalid points.
     */
    public static List<LineView.Data> dataList = new ArrayList<>();
    /**
     * Filled by cusExport(int,int,boolean) with one copied point per second of the chosen range
     * just before ChartActivity starts; invalid points are kept so the index minus the range start
     * is the second.
     */
    public static List<LineView.Data> charts = new ArrayList<>();
    /**
     * History buffer indexed by second, where null means that second is not loaded yet. Its length
     * is pageNum*300+1, so every page's right boundary index exists.
     */
    public static LineView.Data[] offDatas ;
    /**
     * Last second that the pending history request must fill: a page's right end for pager loads,
     * and the last missing second for custom range loads.
     */
    public static volatile int rightEdgeSec=-1;
    /**
     * Handshake flag: each worker thread clears it before sending a history command and then spins
     * until it becomes true again.
     */
    public static volatile boolean readOk=false;
    /**
     * First second of the pending history request; currentSec/60 is sent to the device as the
     * starting minute.
     */
    public static volatile int currentSec=-1;
    /**
     * Set to the range start only while a custom export or view load is waiting, and reset to -1
     * when it finishes; pager loads leave it unchanged.
     */
    public static volatile int leftSec=-1;
    /**
     * Time of the last live point when history was switched on; pages are sized from it and
     * exports clamp to it.
     */
    public static volatile int maxSec=-1;
    /**
     * Current axis limit typed in the current dialog; zero until the user sets one.
     */
    public static volatile double maxShowCurrent=0;
    /**
     * Lower voltage limit, passed through unchanged when the voltage dialog sets a new maximum.
     */
    public static volatile double minShowVoltage=0;
    public static volatile double maxShowVoltage=0;
    private View mainView;
    private LeftScaleView lsv;
    private RightScaleView rsv;
    private LineView lineView;
    private ViewPagerCopy mViewPager;
    /**
     * Created only when history is turned on with live data present, so every use checks it for
     * null.
     */
    private PagerAdapter mAdapter;
    /**
     * Refresh button whose selected state is the history mode flag that the click handlers and
     * bindViewHolder read.
     */
    private Button bt_offLine;

    private TextView tv_vol, tv_cur, tv_export,tv_cus_look, tv_cus_export, tv_dy, tv_dl, tv_gl, tv_ljrl, tv_syrl, tv_cdrl, tv_fdsj, tv_dcnz;
    private ImageView iv_vol,iv_cur;
    private TextView v_left;
    private TextView v_right;

    /**
     * Placeholder list; its size gives the adapter's real count and its values are only printed on
     * page labels.
     */
    List<Integer> text = new ArrayList<>();
    /**
     * Number of five-minute history pages, recomputed from maxSec each time history is switched
     * on.
     */
    private int pageNum =200;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The statics outlive any single fragment, so they are cleared before any view can read
        // them.
        dataList=new ArrayList<>();
        charts= new ArrayList<>();
        offDatas=null;
        readOk=false;
        currentSec=-1;
        rightEdgeSec=-1;
        leftSec =-1;
        maxSec=-1;
        maxShowCurrent=0;

        // initView runs first because initViewPager and initEvents attach listeners to views it
        // looks up, and initOrientation needs mainView in place.
        mainView = inflater.inflate(R.layout.fragment_curve, container, false);
        initView();
        initViewPager();
        initEvents();
        initOrientation();
        return mainView;
    }

    /**
     * Stores the current limit, then pushes it to the right scale and the live curve and redraws
     * both; history pages follow only when history mode is on.
     */
    public void setMaxShowC2(double maxShowCurrent) {
        this.maxShowCurrent = maxShowCurrent;
        rsv.setMaxShowCurrent((float) this.maxShowCurrent);
        rsv.invalidate();
        lineView.setcShowMax(this.maxShowCurrent);
        lineView.invalidate();
        // mAdapter exists only after history has been opened with data, so without this check the
        // call would reach a null adapter.
        if (bt_offLine.isSelected() && mAdapter != null) {
            mAdapter.showVolCur();
        }
    }

    /**
     * Sets both voltage limits on the left scale and the live curve; the voltage dialog keeps the
     * old minimum and changes only the maximum.
     */
    public void setMaxShowV(double minv,double maxv) {
        this.minShowVoltage = minv;
        this.maxShowVoltage = maxv;
        lsv.setMinMaxShowVol(minv,maxv);
        lsv.invalidate();
        lineView.setMinMaxShowVol(minv,maxv);
        lineView.invalidate();
        if (bt_offLine.isSelected() && mAdapter != null) {
            mAdapter.showVolCur();
        }
    }


    /**
     * Both spacer views get weight 200 in portrait and 2 in every other orientation, including
     * undefined. How much room that gives depends on the weights of their sibling views.
     */
    public void initOrientation() {
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.d("dong", "ORIENTATION_PORTRAIT");

            View v_blank_1 = mainView.findViewById(R.id.v_blank_1);
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) v_blank_1.getLayoutParams();
            linearLayoutParams.weight = 200;
            v_blank_1.setLayoutParams(linearLayoutParams);

            View v_blank_2 = mainView.findViewById(R.id.v_blank_2);
            LinearLayout.LayoutParams linearLayoutParams2 = (LinearLayout.LayoutParams) v_blank_2.getLayoutParams();
            linearLayoutParams2.weight = 200;
            v_blank_2.setLayoutParams(linearLayoutParams2);

        } else {
            Log.d("dong", "ORIENTATION_LANDSCAPE");

            View v_blank_1 = mainView.findViewById(R.id.v_blank_1);
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) v_blank_1.getLayoutParams();
            linearLayoutParams.weight = 2;
            v_blank_1.setLayoutParams(linearLayoutParams);

            View v_blank_2 = mainView.findViewById(R.id.v_blank_2);
            LinearLayout.LayoutParams linearLayoutParams2 = (LinearLayout.LayoutParams) v_blank_2.getLayoutParams();
            linearLayoutParams2.weight = 2;
            v_blank_2.setLayoutParams(linearLayoutParams2);

        }
    }


    /**
     * Empties the live list in place, so any other holder of the same list sees it empty too, then
     * hands it back to LineView and redraws.
     */
    public void clearData() {
        dataList.clear();
        lineView.setDataList(dataList);
        lineView.invalidate();
    }

    /**
     * Looks up the views and wires the series toggles and the three export actions, which are used
     * only in history mode.
     */
    private void initView() {

        v_left = mainView.findViewById(R.id.v_left);
        v_right = mainView.findViewById(R.id.v_right);
        lineView = mainView.findViewById(R.id.lineView);
        tv_vol = mainView.findViewById(R.id.tv_vol);
        tv_cur = mainView.findViewById(R.id.tv_cur);
        iv_vol= mainView.findViewById(R.id.iv_vol);
        iv_cur= mainView.findViewById(R.id.iv_cur);

        tv_export = mainView.findViewById(R.id.tv_export);
        tv_cus_export = mainView.findViewById(R.id.tv_cus_export);
        tv_cus_look = mainView.findViewById(R.id.tv_cus_look);
        tv_dy = mainView.findViewById(R.id.tv_dianya);
        tv_dl = mainView.findViewById(R.id.tv_dianliu);
        tv_gl = mainView.findViewById(R.id.tv_gonglv);
        tv_ljrl = mainView.findViewById(R.id.tv_leijironglaing);
        tv_syrl = mainView.findViewById(R.id.tv_shengyurongliang);
        tv_cdrl = mainView.findViewById(R.id.tv_chongdianrongliang);
        tv_fdsj = mainView.findViewById(R.id.tv_fangdianshijian);
        tv_dcnz = mainView.findViewById(R.id.tv_dianchineizu);
        // Both series start selected, so the first tap on either row hides that series.
        iv_vol.setSelected(true);
        iv_cur.setSelected(true);
        mainView.findViewById(R.id.ll_vol).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the icon's selected state and uses it as the single source for showing
                // voltage, both on the live curve and on every cached history page.
                iv_vol.setSelected(!iv_vol.isSelected());
                lineView.setShowVOL(iv_vol.isSelected());
                lineView.invalidate();
                if (bt_offLine.isSelected() && mAdapter != null) {
                    mAdapter.showVolCur();
                }
            }
        });
        mainView.findViewById(R.id.ll_cur).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_cur.setSelected(!iv_cur.isSelected());
                lineView.setShowCUR(iv_cur.isSelected());
                lineView.invalidate();
                if (bt_offLine.isSelected() && mAdapter != null) {
                    mAdapter.showVolCur();
                }
            }
        });

        lsv = mainView.findViewById(R.id.lsv_vol);
        rsv = mainView.findViewById(R.id.rsv_cur);

        // Full export of the loaded history block that ends at maxSec.
        tv_export.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                excel();
            }
        });
        tv_cus_export.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // false makes the range flow write a spreadsheet instead of opening the chart
                // screen.
                cusExport(false);
            }
        });
        tv_cus_look.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Minute-based range picker that ends in the chart screen instead of a file.
                cusLook();

            }
        });
    }


    /**
     * Tapping the current or voltage scale opens a numeric dialog that sets that axis maximum.
     */
    private void initEvents() {
        mainView.findViewById(R.id.v_cur).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(getResources().getString(R.string.input) + " " + getResources().getString(R.string.cmax));
                final View dialog = LayoutInflater.from(getContext()).inflate(R.layout.dialog_edittext, null);
                final EditText editText = dialog.findViewById(R.id.edit_num);
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                ((TextView) dialog.findViewById(R.id.tv_unit)).setText("A");
                builder.setView(dialog);
                builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface di, int i) {
                        String text = editText.getText().toString();
                        try {
                            double v = Double.parseDouble(text);
                            // Zero or negative values are ignored silently; text that does not
                            // parse as a double throws, is caught and shows a toast.
                            if (v <= 0) return;
                            setMaxShowC2(v);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getContext(), getResources().getString(R.string.input) + " " + getResources().getString(R.string.wrong), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel), null);
                builder.create().show();
            }
        });
        mainView.findViewById(R.id.v_vol).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(getResources().getString(R.string.input) + " " + getResources().getString(R.string.vmax));
                final View dialog = LayoutInflater.from(getContext()).inflate(R.layout.dialog_edittext, null);
                final EditText editText = dialog.findViewById(R.id.edit_num);
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                ((TextView) dialog.findViewById(R.id.tv_unit)).setText("V");
                builder.setView(dialog);
                builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface di, int i) {
                        String text = editText.getText().toString();
                        try {
                            double v = Double.parseDouble(text);
                            if (v <= 0) return;
                            // The minimum stays as it is.
                            setMaxShowV(minShowVoltage, v);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getContext(), getResources().getString(R.string.input) + " " + getResources().getString(R.string.wrong), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel), null);
                builder.create().show();
            }
        });
    }

    /**
     * Wires the page arrows and the history toggle, which builds the offDatas buffer and the pager
     * on each switch to ON.
     */
    private void initViewPager() {
        v_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // arrowScroll moves one page; getCount hides whichever arrow would go past the
                // first or last page.
                mViewPager.arrowScroll(View.FOCUS_LEFT);

            }
        });
        v_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewPager.arrowScroll(View.FOCUS_RIGHT);
            }
        });
        // Three entries make getRealCount() return 3. bindViewHolder indexes this list by
        // position % 3.
        for (int i = 0; i < 3; i++) {
            text.add(0);
        }
        mViewPager = mainView.findViewById(R.id.view_pager);
        bt_offLine = mainView.findViewById(R.id.refresh);
        mainView.findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With Bluetooth not available the tap does nothing, so the mode, the label and
                // the views stay as they were.
                if(!((MainActivity)getActivity()).isBlueToothAble())return;
                bt_offLine.setSelected(!bt_offLine.isSelected());
                String head ="";
                // The language resource decides the label prefix, so the button text follows the
                // app locale.
                if(getResources().getString(R.string.language).equals("English")){
                    head ="history: ";
                }else {
                    head ="历史: ";
                }
                bt_offLine.setText(head + (bt_offLine.isSelected() ? "ON" : "OFF"));
                showHistory(bt_offLine.isSelected());
                if (bt_offLine.isSelected()) {

                    // With no live points, only the button and the mode indicator change; the
                    // pager stays hidden and mAdapter stays as it was.
                    if (dataList.size()>0) {
                        tv_export.setVisibility(View.VISIBLE);
                        tv_cus_export.setVisibility(View.VISIBLE);
                        tv_cus_look.setVisibility(View.VISIBLE);
                        v_left.setVisibility(View.VISIBLE);
                        v_right.setVisibility(View.VISIBLE);
                        // The last point holds the largest time, because points are appended only
                        // with rising times.
                        maxSec= dataList.get(dataList.size() - 1).getTime();
                        // Minutes are rounded up to a multiple of five. For example, maxSec 620
                        // gives ceil(10.33)=11, then 15 minutes, 3 pages and an offDatas length of
                        // 901; maxSec 600 gives exactly 10 minutes and 2 pages.
                        int set=(int)Math.ceil(maxSec/60d);
                        while (set%5!=0){
                            set++;
                        }
                        //set即有多少分钟图像
                        pageNum =set/5;
                        // A new buffer is made on each switch to ON, so anything loaded before is
                        // dropped and pages load again.
                        offDatas = new LineView.Data[pageNum*5*60+1];
                        // Six page views are cached and reused by position modulo six.
                        mAdapter =new PagerAdapter(6);
                        mAdapter.setTextList(text);
                        mViewPager.setAdapter(mAdapter);
                        mViewPager.setOffscreenPageLimit(2);
                        // Opens on the last page, which holds the newest minutes.
                        mViewPager.setCurrentItem(pageNum -1);
                        mAdapter.notifyDataSetChanged();
                        mViewPager.setVisibility(View.VISIBLE);

                    }
                } else {
                    // Switching off hides the pager and exports but keeps offDatas and mAdapter;
                    // the next switch to ON rebuilds both.
                    tv_export.setVisibility(View.GONE);
                    tv_cus_export.setVisibility(View.GONE);
                    tv_cus_look.setVisibility(View.GONE);
                    mViewPager.setVisibility(View.GONE);
                    v_left.setVisibility(View.INVISIBLE);
                    v_right.setVisibility(View.INVISIBLE);
                }
            }
        });

    }


    /**
     * time is in seconds, vol the voltage in hundredths and cur the current in hundredths.
     * positive true means positive current. Nothing is drawn until both vMax and cMax are
     * positive.
     */
    public void setNowData(int time, int vol, int cur, boolean positive) {
        // Returns before labels, points or text views are touched, so readings that come in before
        // both maxima are known are lost.
        if (MainActivity.vMax <= 0 || MainActivity.cMax <= 0 ) return;
        //刻度
        String[] voltages = new String[7];
        // Voltage labels are vMax*i/6 for i from 0 to 6, rounded half up to two decimals; for
        // example vMax 30 gives 0.00V, 5.00V, up to 30.00V.
        for (int i = 0; i <7; i++) {
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            BigDecimal bigDecimal = new BigDecimal(MainActivity.vMax).divide(new BigDecimal("6"),10, BigDecimal.ROUND_HALF_UP);
            bigDecimal = bigDecimal.multiply(new BigDecimal(i));
            decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
            String m = decimalFormat.format(bigDecimal) + "V";
            voltages[i] = m;
        }
        String[] currents = new String[7];
        //刻度
        for (int i = 0; i < 4; i++) {
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            BigDecimal bigDecimal = new BigDecimal(MainActivity.cMax).divide(new BigDecimal("3"),10, BigDecimal.ROUND_HALF_UP);
            bigDecimal = bigDecimal.multiply(new BigDecimal(i));
            decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
            String m = decimalFormat.format(bigDecimal) + "A";
            currents[i+3] = m;
        }
        currents[0]="-"+currents[6];
        currents[1]="-"+currents[5];
        currents[2]="-"+currents[4];
        // The maxima are pushed again on every reading, so any change in MainActivity shows on the
        // next point.
        lineView.setVmax(MainActivity.vMax);
        lineView.setCmax(MainActivity.cMax);
        lsv.setVoltages(voltages);
        rsv.setMaxCurrent(MainActivity.cMax);
        // Stored here in real volts and signed amps, as initCurve stores them.
        float realVol = vol / 100f;
        float realCur = cur / 100f;
        float signedCur=positive?realCur:-realCur;
        LineView.Data data = new LineView.Data(time, realVol,signedCur , true);
        // The first point is taken as it comes. Later points are appended only when their time is
        // strictly greater, so repeated or older times are dropped. Each skipped second becomes an
        // invalid point: last 10 and new 13 append 11 and 12 as invalid, then 13.
        if (dataList.size() == 0) {
            dataList.add(data);
        } else {
            LineView.Data data2 = dataList.get(dataList.size() - 1);
            int sub = data.getTime() - data2.getTime();
            if (data.getTime() > data2.getTime()) {
                for (int i = 1; i < sub; i++) {
                    dataList.add(new LineView.Data(data2.getTime() + i, 0, 0, false));
                }
                dataList.add(data);
            }
        }
        // The same list object is handed over each time; redrawing the curve and both scales shows
        // the new point.
        lineView.setDataList(dataList);
        lineView.invalidate();
        lsv.invalidate();
        rsv.invalidate();
        // Division by 100 always terminates. Rounding DOWN truncates, so 1234 shows as 12.34. The
        // current is shown without the sign from positive.
        BigDecimal bigDecimal = new BigDecimal(vol).divide(new BigDecimal("100"));
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        decimalFormat.setRoundingMode(RoundingMode.DOWN);
        String format2 = decimalFormat.format(bigDecimal);
        tv_vol.setText(format2 + "V");
        tv_dy.setText("1>  电   压：" + format2 + "V");

        // Reuses the voltage formatter, so the current text is also truncated to two decimals.
        BigDecimal bigDecimal2 = new BigDecimal(cur).divide(new BigDecimal("100"));
        String format4 = decimalFormat.format(bigDecimal2);
        tv_cur.setText(format4 + "A");
        tv_dl.setText("2>  电   流：" + format4 + "A");
    }


    /**
     * Parses one comma-separated record by index: 2 is voltage in hundredths, 3 current in
     * hundredths, 4 and 5 capacities in thousandths, 7 time in seconds, 11 sign flag, 12 a minute
     * count and 13 a value in tenths.
     */
    public void initCurve(String data){
        String[] split = data.split(",");
        // Drops everything up to the first '=' in the first field; without '=', indexOf gives -1,
        // so the field stays whole.
        split[0]=split[0].substring(split[0].indexOf('=')+1);
        // Only the chart part depends on both maxima being nonzero; the text views below are
        // updated for every record.
        if(MainActivity.vMax!=0&&MainActivity.cMax!=0){
            // Seven labels, as the views draw them: volts in sixths, amps in thirds from -cMax
            // to cMax. Labels are truncated to two decimals.
            String[] voltages = new String[7];
            //刻度
            for (int i = 0; i < 7; i++) {
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                BigDecimal bigDecimal = new BigDecimal(MainActivity.vMax).divide(new BigDecimal("6"), 10, RoundingMode.HALF_UP);
                bigDecimal = bigDecimal.multiply(new BigDecimal(i));
                decimalFormat.setRoundingMode(RoundingMode.DOWN);
                String m = decimalFormat.format(bigDecimal) + "V";
                voltages[i] = m;
            }
            String[] currents = new String[7];
            //刻度
            for (int i = 0; i < 7; i++) {
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                BigDecimal bigDecimal = new BigDecimal(MainActivity.cMax).divide(new BigDecimal("3"), 10, RoundingMode.HALF_UP);
                // Multipliers run from -3 to 3. DOWN truncates toward zero, so a negative label
                // like -2.666 shows as -2.66.
                bigDecimal = bigDecimal.multiply(new BigDecimal(i - 3));
                decimalFormat.setRoundingMode(RoundingMode.DOWN);
                String m = decimalFormat.format(bigDecimal) + "A";
                currents[i] = m;
            }
            lineView.setVoltages(voltages);
            lineView.setCurrents(currents);
            lsv.setVoltages(voltages);
            rsv.setCurrents(currents);
            // Values are stored in real volts and signed amps, as setNowData stores them. For
            // example, 1250 gives 12.5.
            float realVol = Integer.parseInt(split[2]) / 100f;
            float realCur = Integer.parseInt(split[3]) / 100f;
            // Flag 0 keeps the current positive, and any other value makes it negative.
            int signf=Integer.parseInt(split[11]);
            realCur=signf==0?realCur:-realCur;
            LineView.Data lineData = new LineView.Data(Integer.parseInt(split[7]),realVol, realCur, true);
            // Same append rule as setNowData: only strictly later times are added, with invalid
            // filler for skipped seconds.
            if (dataList.size() == 0) {
                dataList.add(lineData);
            } else {
                LineView.Data data2 = dataList.get(dataList.size() - 1);
                int sub = lineData.getTime() - data2.getTime();
                if (lineData.getTime() > data2.getTime()) {
                    for (int i = 1; i < sub; i++) {
                        dataList.add(new LineView.Data(data2.getTime() + i, 0, 0, false));
                    }
                    dataList.add(lineData);
                }
            }
            lineView.setDataList(dataList);
            lineView.invalidate();
            lsv.invalidate();
            rsv.invalidate();
        }
        //TV显示
        DecimalFormat df2 = new DecimalFormat("00");
        // Parsed straight from the text, so these text views show the unsigned current even when
        // the flag made the plotted one negative.
        BigDecimal bigDecimal = new BigDecimal(split[2]).divide(new BigDecimal("100"));
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        decimalFormat.setRoundingMode(RoundingMode.DOWN);
        String format2 = decimalFormat.format(bigDecimal);
        tv_vol.setText(format2 + "V");
        tv_dy.setText("1>  电   压：" + format2 + "V");

        BigDecimal bigDecimal2 = new BigDecimal(split[3]).divide(new BigDecimal("100"));
        String format4 = decimalFormat.format(bigDecimal2);
        tv_cur.setText(format4 + "A");
        tv_dl.setText("2>  电   流：" + format4 + "A");

        // Power is the exact product of the two quotients, truncated once; for example 1234 and
        // 250 give 12.34*2.50=30.85W.
        bigDecimal = bigDecimal.multiply(bigDecimal2);
        tv_gl.setText("3>  功 率：" + decimalFormat.format(bigDecimal) + "W");

        // Field 4 in thousandths is shown with three decimals and Ah; the same formatter is reused
        // for field 5.
        bigDecimal = new BigDecimal(split[4]).divide(new BigDecimal("1000"));
        decimalFormat = new DecimalFormat("0.000");
        String format1 = decimalFormat.format(bigDecimal);
        tv_syrl.setText("5>  剩余容量:" + format1 + "Ah");

        bigDecimal = new BigDecimal(split[5]).divide(new BigDecimal("1000"));
        format1 = decimalFormat.format(bigDecimal);
        tv_cdrl.setText("6>  充电容量：" + format1 + "Ah");


        // The count is shown as hours and two-digit minutes; for example 135 shows as 2:15M.
        int totalTime = Integer.parseInt(split[12]);
        int hour = totalTime / 60;
        int min = totalTime % 60;
        String format = df2.format(min);
        tv_fdsj.setText("7>  放电时间：" + hour + ":" + format + "M");

    // Field 13 in tenths, truncated to one decimal; for example 125 shows 12.5.
    bigDecimal = new BigDecimal(split[13]).divide(new BigDecimal("10"));
        decimalFormat = new DecimalFormat("0.0");
        decimalFormat.setRoundingMode(RoundingMode.DOWN);

    String s = decimalFormat.format(bigDecimal);
        tv_dcnz.setText("8>  电池内阻" + s +"mΩ");

    }

    /**
     * Exports the contiguous loaded block of offDatas that ends at maxSec, on a background thread,
     * then asks another app to open the file.
     */
    private void excel() {
        ((MainActivity)getActivity()).showProgress(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<DataBean> datas = new ArrayList<>();
                // start of the loaded block ending at maxSec
                int start = offDatas.length;
                // Walks back from maxSec while seconds are loaded. If offDatas[maxSec] is itself
                // null, start stays at the buffer length, which is past maxSec, so no rows are
                // written. For example, with 600..900 loaded and maxSec 900, pos stops at 599 and
                // start becomes 600.
                int pos=maxSec;
                while (pos>=0&& offDatas[pos]!=null) {
                    pos--;
                }
                if(pos!=maxSec) start=pos+1;
                //遍历所有
                for (int i =start; i <= maxSec; i++) {
                    //无效数据 不处理
                    LineView.Data data2 = offDatas[i].getCopy();
                    // Invalid placeholder points become no row.
                    if(data2==null||!data2.isValid())continue;
                    // Smoothing skips the first and last seconds because it reads both neighbours.
                    // x is the jump from the previous point and y the jump from previous to next;
                    // a single spike passes x>y and z>1000. For example 2, 1500, 2.1 gives x=1498,
                    // y=0.1, and the previous current string replaces the spike.
                    if (i != start&&i!=maxSec) {
                        //消峰 头尾不处理
                        float x = Math.abs(offDatas[i].getRealCur() - offDatas[i-1].getRealCur());
                        float y = Math.abs(offDatas[i+1].getRealCur()  - offDatas[i - 1].getRealCur());
                        float z= Math.abs(x - y);
                        if (x>y&&z> 1000f) {
                            //有误差 修改
                            data2.setCurStr(offDatas[i - 1].getCurStr());
                        }
                        if(TimeFormat.secToLong(data2.getTime()).equals("25:42:54")){
                            Log.d("", "");
                        }
                    }
                    // One row per valid second, using the string forms of time, voltage and
                    // current.
                    datas.add(new DataBean(TimeFormat.secToLong(data2.getTime()), data2.getVolStr(), data2.getCurStr()));
                }

                // Files go to a download folder in the app's external cache; the name carries
                // Date.toString, so repeated exports do not overwrite each other.
                String absolutePath = new File(getActivity().getExternalCacheDir(), "download").getAbsolutePath() + "/";
                File file = new File(absolutePath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                String filePath = absolutePath + (getResources().getString(R.string.language).equals("English") ? "VoltageCurrentData" : "电压电流数据") + new Date() + ".xlsx";
                String[] titles={getResources().getString(R.string.language).equals("English")?"Time":"时间", getResources().getString(R.string.language).equals("English")?"Voltage":"电压", getResources().getString(R.string.language).equals("English")?"Current":"电流"};

                ExcelUtil.initExcel(filePath, "sheet1", titles);
                ExcelUtil.writeObjListToExcel(datas, filePath, getActivity());
                final Intent intent = new Intent();
                // getUriForFile needs an authority declared for a FileProvider, and the read grant
                // flag lets the viewer open this content URI.
                final Uri uri = FileProvider.getUriForFile(getActivity(), "com.jaltania.vat.fileProvider", new File(filePath));
                // 给目标应用一个临时授权
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                // startActivity must run on the UI thread. If no viewer can be started a toast is
                // shown, and the progress indicator is hidden either way.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), "没用正确打开文件管理器", Toast.LENGTH_SHORT).show();
                        }
                        ((MainActivity)getActivity()).showProgress(false);
                    }
                });
            }
        }).start();

    }



    /**
     * Hour-based range picker. The slider spans ceil((length-1)/3600) hours, with at least 2
     * shown, and starts at most 12 wide; for example length 901 gives 900/3600 rounded up to 1
     * hour.
     */
    private void cusExport(boolean bl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getResources().getString(R.string.timerange));
        final View dialog = LayoutInflater.from(getContext()).inflate(R.layout.dialog_timerange, null);
        final RangeSeekBar sb=dialog.findViewById(R.id.sb_range_3);
        final SeekBar sb_left=sb.getLeftSeekBar();
        sb_left.setIndicatorShowMode(3);
        double range = Math.ceil((offDatas.length - 1) / 3600d);
        sb.setRange(0,(float) Math.max(range,2));
        sb.setProgress(0, range > 12 ? 12 : (float) range);
        sb.setIndicatorTextDecimalFormat("0");
        sb.setTickMarkTextArray(new String[]{"0",new DecimalFormat("0").format(range)});
        builder.setView(dialog);
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface di, int i) {
                // Thumb positions are rounded to whole hours, and spans over 12 hours are rejected
                // before any loading.
                float left =sb.getLeftSeekBar().getProgress();
                float right=sb.getRightSeekBar().getProgress();
                int leftI =Math.round(left);
                int rightI=Math.round(right);
                if(rightI-leftI>12){
                    Toast.makeText(getActivity(),getResources().getString(R.string.upto12),Toast.LENGTH_LONG).show();
                    return;
                }
                // Converts to seconds and clamps the right end to maxSec; for example 0 to 1 hour
                // with maxSec 620 gives 0..620.
                final int finalLeft=leftI*3600;
                final int finalRight=rightI*3600>maxSec?maxSec:rightI*3600;
                // Scans down from the right end while seconds are loaded; falling below finalLeft
                // means the whole range is already in offDatas and it is exported at once.
                int l=finalRight;
                while (l>=finalLeft&& offDatas[l]!=null) {
                    l--;
                }
                if(l<finalLeft){
                    cusExport(finalLeft,finalRight,bl);
                    return;
                }
                // last second in the range that is not loaded yet
                final int missingSec=l;
                // The semaphore keeps this request from running at the same time as pager loads.
                // leftSec and rightEdgeSec are set after the acquire, then one history command is
                // sent starting at minute currentSec/60.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ((MainActivity)getActivity()).semaphore.acquire();
                            readOk=false;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((MainActivity)getActivity()).showProgressValue(true,0);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        currentSec=leftSec=finalLeft;
                        rightEdgeSec=missingSec;
                        try {
                            Thread.sleep(20);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                     ((MainActivity)getActivity()).sendData(BCDUtil.getCommandBytes(new Command(currentSec/60,BCDUtil.HIS_MINUTE), new Command(1, BCDUtil.HIS_MINUTES)));
                        // Does no work and exits only once readOk becomes true; the thread stays
                        // busy until then.
                        while (!readOk){

                        }
                        // leftSec goes back to -1 before the permit is given up, so the next
                        // request starts clean.
                        leftSec=-1;
                        // Releases only when availablePermits is zero or less.
                        if(((MainActivity)getActivity()).semaphore.availablePermits()<=0) {
                            ((MainActivity) getActivity()).semaphore.release();
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((MainActivity)getActivity()).showProgressValue(false,0);
                                // Runs on the UI thread after the load and reads offDatas again
                                // for the whole range, not just for the seconds that were missing.
                                cusExport(finalLeft,finalRight,bl);
                            }
                        });

                    }
                }).start();

            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        builder.create().show();
    }

    /**
     * Same load-then-export flow as the hourly dialog, but in minutes (up to 720) and always
     * ending in the chart screen.
     */
    private void cusLook() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getResources().getString(R.string.timerangem));
        final View dialog = LayoutInflater.from(getContext()).inflate(R.layout.dialog_timerange, null);
        final RangeSeekBar sb=dialog.findViewById(R.id.sb_range_3);
        final SeekBar sb_left=sb.getLeftSeekBar();
        sb_left.setIndicatorShowMode(3);
        // For example, length 901 gives 900/60=15 minutes, so the slider spans 0..15 and starts
        // fully selected.
        double range = Math.ceil((offDatas.length - 1) / 60d);
        sb.setRange(0,(float) Math.max(range,2));
        sb.setProgress(0, range > 720 ? 720 : (float) range);
        sb.setIndicatorTextDecimalFormat("0");
        sb.setTickMarkTextArray(new String[]{"0",new DecimalFormat("0").format(range)});
        builder.setView(dialog);
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface di, int i) {
                float left =sb.getLeftSeekBar().getProgress();
                float right=sb.getRightSeekBar().getProgress();
                int leftI =Math.round(left);
                int rightI=Math.round(right);
                // Spans over 720 minutes are rejected with the same message as the hourly dialog.
                if(rightI-leftI>720){
                    Toast.makeText(getActivity(),getResources().getString(R.string.upto12),Toast.LENGTH_LONG).show();
                    return;
                }
                // Minutes become seconds, and the right end is clamped to maxSec as in the hourly
                // flow.
                final int finalLeft=leftI*60;
                final int finalRight=rightI*60>maxSec?maxSec:rightI*60;
                int l=finalRight;
                while (l>=finalLeft&& offDatas[l]!=null) {
                    l--;
                }
                if(l<finalLeft){
                    // true makes the range flow fill charts and start ChartActivity.
                    cusExport(finalLeft,finalRight,true);
                    return;
                }
                // last second in the range that is not loaded yet
                final int missingSec=l;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ((MainActivity)getActivity()).semaphore.acquire();
                            readOk=false;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((MainActivity)getActivity()).showProgressValue(true,0);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        currentSec=leftSec=finalLeft;
                        rightEdgeSec=missingSec;
                        try {
                            Thread.sleep(20);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        ((MainActivity)getActivity()).sendData(BCDUtil.getCommandBytes(new Command(currentSec/60,BCDUtil.HIS_MINUTE), new Command(1, BCDUtil.HIS_MINUTES)));
                        while (!readOk){

                        }
                        leftSec=-1;
                        if(((MainActivity)getActivity()).semaphore.availablePermits()<=0) {
                            ((MainActivity) getActivity()).semaphore.release();
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((MainActivity)getActivity()).showProgressValue(false,0);
                                cusExport(finalLeft,finalRight,true);
                            }
                        });

                    }
                }).start();

            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        builder.create().show();
    }

    /**
     * Walks left..right inclusive over offDatas on a background thread. With bl true it only fills
     * charts and opens ChartActivity; otherwise it writes the valid rows to a spreadsheet.
     */
    private void cusExport(final int left,final int right,final boolean bl) {
        ((MainActivity)getActivity()).showProgress(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<DataBean> datas = new ArrayList<>();
                // Cleared first so charts holds only this range.
                charts.clear();
                //遍历所有
                for (int i =left; i <= right; i++) {
                    //无效数据 不处理
                    LineView.Data data2 = offDatas[i].getCopy();
                    // Only valid seconds are smoothed and turned into rows.
                    if(data2.isValid()) {
                        if (i != left&&i!=right) {
                            //消峰
                            float x = Math.abs(offDatas[i].getRealCur() - offDatas[i-1].getRealCur());
                            float y = Math.abs(offDatas[i+1].getRealCur()  - offDatas[i - 1].getRealCur());
                            float z= Math.abs(x - y);
                            if (x>y&&z> 1000f) {
                                //有误差 修改
                                data2.setCurStr(offDatas[i - 1].getCurStr());
                            }
                            if(TimeFormat.secToLong(data2.getTime()).equals("25:42:54")){
                                Log.d("", "");
                            }
                        }
                        datas.add(new DataBean(TimeFormat.secToLong(data2.getTime()), data2.getVolStr(), data2.getCurStr()));
                    }
                    // Every copy is added, valid or not, so charts has one entry per second of the
                    // range.
                    charts.add(data2);
                }
                // The chart path returns before any file is written; hiding the progress indicator
                // happens on the UI thread.
                if(bl){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent2 = new Intent(getActivity(), ChartActivity.class);
                            startActivity(intent2);
                            ((MainActivity)getActivity()).showProgress(false);
                        }
                    });
                    return;
                }

                // Same file naming and viewer handoff as excel.
                String absolutePath = new File(getActivity().getExternalCacheDir(), "download").getAbsolutePath() + "/";
                File file = new File(absolutePath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                String filePath = absolutePath + (getResources().getString(R.string.language).equals("English") ? "VoltageCurrentData" : "电压电流数据") + new Date() + ".xlsx";
                String[] titles={getResources().getString(R.string.language).equals("English")?"Time":"时间", getResources().getString(R.string.language).equals("English")?"Voltage":"电压", getResources().getString(R.string.language).equals("English")?"Current":"电流"};

                ExcelUtil.initExcel(filePath, "sheet1", titles);
                ExcelUtil.writeObjListToExcel(datas, filePath, getActivity());
                final Intent intent = new Intent();
                final Uri uri = FileProvider.getUriForFile(getActivity(), "com.jaltania.vat.fileProvider", new File(filePath));
                // 给目标应用一个临时授权
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), "没用正确打开文件管理器", Toast.LENGTH_SHORT).show();
                        }
                        ((MainActivity)getActivity()).showProgress(false);
                    }
                });
            }
        }).start();

    }
    /**
     * Marks the active mode: its icon is visible and its label is green, while the other mode's
     * icon is hidden and its label is white.
     */
    private void showHistory(boolean bl) {
        mainView.findViewById(R.id.img_his).setVisibility(bl ? View.VISIBLE : View.INVISIBLE);
        ((TextView) mainView.findViewById(R.id.tv_his)).setTextColor(bl ? Color.parseColor("#32f83e") : Color.WHITE);
        mainView.findViewById(R.id.img_real).setVisibility(bl ? View.INVISIBLE : View.VISIBLE);
        ((TextView) mainView.findViewById(R.id.tv_real)).setTextColor(bl ? Color.WHITE : Color.parseColor("#32f83e"));

    }

    /**
     * Infinite pager adapter with pageNum pages, each drawing 301 seconds of offDatas in an
     * OffLineView. It keeps six page views and reuses them by position modulo six.
     */
    private class PagerAdapter extends InfinitePagerAdapter {
        /**
         * Six reusable page views, filled lazily; null slots have not been inflated yet.
         */
        View[] viewList;

        public PagerAdapter(int vlistLength) {
            viewList = new View[vlistLength];
        }

        /**
         * Applies the current series toggles to every cached page view, whether or not it is on
         * screen.
         */
        public void showVolCur() {
            for (int i = 0; i < viewList.length; i++) {
                if (viewList[i] != null) {
                    OffLineView offLineView = viewList[i].findViewById(R.id.off_line_view);
                    offLineView.setShowVOL(iv_vol.isSelected());
                    offLineView.setShowCUR(iv_cur.isSelected());
                    offLineView.invalidate();
                }
            }
        }

        /**
         * Replaced by setTextList; its size is the real count.
         */
        List<Integer> textList = new ArrayList<>();


        /**
         * Besides returning pageNum, each call sets arrow visibility from the current item: item 0
         * hides the left arrow, the last page hides the right one, and a single page hides both.
         */
        @Override
        public int getCount() {
            int currentItem = mViewPager.getCurrentItem();
            if (currentItem == 0) {
                v_left.setVisibility(View.INVISIBLE);
                v_right.setVisibility(pageNum ==1?View.INVISIBLE:View.VISIBLE);
            } else if (currentItem == pageNum -1) {
                v_right.setVisibility(View.INVISIBLE);
                v_left.setVisibility(View.VISIBLE);
            } else {
                v_left.setVisibility(View.VISIBLE);
                v_right.setVisibility(View.VISIBLE);
            }
            return pageNum;
        }


        public void setTextList(List<Integer> textList) {
            this.textList = textList;
        }


        /**
         * Inflates a slot only once and tags it with its ViewHolder; later positions that map to
         * the same slot reuse that view.
         */
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            if (viewList[position % viewList.length] == null) {
                View view = LayoutInflater.from(container.getContext()).inflate(R.layout.pager_adapter_item, container, false);
                view.setTag(new ViewHolder(view));
                viewList[position % viewList.length] = view;
            }

            // The view is bound before it is added; a history page may fill it later from a worker
            // thread.
            bindViewHolder(position, viewList[position % viewList.length], container);
            container.addView(viewList[position % viewList.length]);
            return viewList[position % viewList.length];
        }

        /**
         * Three, from the placeholder entries added in initViewPager.
         */
        @Override
        public int getRealCount() {
            return textList.size();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public void onPageSelected(int position, int offset) {

        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        public void bindViewHolder(int position, View v,ViewGroup container) {
            if (viewList[position % viewList.length] != null) {
                ViewHolder vh = (ViewHolder) viewList[position % viewList.length].getTag();
                // Label index is position modulo the real count, 3.
                int i = position % textList.size();
                vh.textView.setText("实际位置 " + i + "\n是第" + position + "个扩展的位置" + "\ncount = " + textList.get(i));
            }
            Log.d("ggdd", getCount() + " e: " + position + " *** " + v);

            // In live mode pages are never loaded or drawn.
            if (!bt_offLine.isSelected()) return;


            // Page position covers seconds position*300 to (position+1)*300 inclusive, which is
            // 301 points. The boundary second is shared with the next page. For example,
            // position=2 covers 600..900.
            int left = position * 300;
            int right = (position + 1) * 300;
            //判断是否充足  充足 直接显示
            if(!((offDatas[left] != null && offDatas[right] != null && offDatas[left + 1] != null)||(maxSec >= left && maxSec <= right&&offDatas[left] != null&&offDatas[maxSec] != null))){
                // Load thread: takes the shared permit, shows progress, requests this page's
                // minutes, spins on readOk and then draws on the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            ((MainActivity) getActivity()).semaphore.acquire();
                            readOk = false;
                            Log.d("dongdongf",position+"");
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((MainActivity) getActivity()).showProgress(true);
                                }
                            });
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                        ((MainActivity) getActivity()).dataType = 5;
                        // The request window is the whole page, so rightEdgeSec is the page's
                        // right boundary.
                        currentSec = left;
                        rightEdgeSec = right;
                        Log.d("history", currentSec / 60 + "");

                        try {
                            Thread.sleep(20);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        ((MainActivity) getActivity()).sendData(BCDUtil.getCommandBytes(new Command(currentSec/60,BCDUtil.HIS_MINUTE),new Command(1,BCDUtil.HIS_MINUTES)));
                        // Exits only once readOk becomes true.
                        while (!readOk) {

                        }
                        Log.d("dongdongf",position+"");
                        // Drawing happens on the UI thread after the load, using the view that was
                        // passed to bindViewHolder.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Puts the view back into the container when it has no parent and
                                // this is the last page.
                                if(v.getParent()==null&&position==pageNum -1){
                                    container.addView(v);
                                }
                                OffLineView offLineView = v.findViewById(R.id.off_line_view);
                                // Builds 301 copies for left..right; null seconds become invalid
                                // points at time 0, so the list length is always 301.
                                List<LineView.Data> data3 = new ArrayList<>();
                                for (int i = left; i <= right; i++) {
                                    if (offDatas[i] != null) {
                                        data3.add(offDatas[i].getCopy());
                                    } else {
                                        data3.add(new LineView.Data(0, 0, 0, false));
                                    }
                                }
                                //削峰
                                for (int i = 0; i < data3.size(); i++) {
                                    if (i != 0 && i != data3.size() - 1) {
                                        if (data3.get(i + 1).isValid()) {
                                            float x = Math.abs(data3.get(i).getRealCur() - data3.get(i - 1).getRealCur());
                                            float y = Math.abs(data3.get(i + 1).getRealCur() - data3.get(i - 1).getRealCur());
                                            float z = Math.abs(x - y);
                                            if (x > y && z > 1000f) {
                                                //有误差 修改
                                                data3.get(i).setCur(data3.get(i - 1).getCur());
                                            }
                                        } else {
                                            //到达最后时刻
                                            break;
                                        }
                                    }

                                }
                                // The axis starts at minute position*5.
                                offLineView.setDataList(data3);
                                // The axis label starts at minute position*5. For example,
                                // page 3 starts at minute 15.
                                offLineView.setInitialMin(position * 5);
                                offLineView.setShowVOL(iv_vol.isSelected());
                                offLineView.setShowCUR(iv_cur.isSelected());
                                offLineView.invalidate();
                                ((MainActivity) getActivity()).showProgress(false);
                            }
                        });
                        // The permit is released right after posting the UI work, so the next load
                        // may start before this page is drawn.
                        if(((MainActivity)getActivity()).semaphore.availablePermits()<=0) {
                            ((MainActivity) getActivity()).semaphore.release();
                        }

                    }
                }).start();

            }else {

                // Already loaded: builds and smooths the same 301 points synchronously, with no
                // device request.
                OffLineView offLineView = v.findViewById(R.id.off_line_view);
                List<LineView.Data> data2 = new ArrayList<>();
                for (int i = left; i <= right; i++) {
                    if (offDatas[i] != null) {
                        data2.add(offDatas[i].getCopy());
                    } else {
                        data2.add(new LineView.Data(0, 0, 0, false));
                    }
                }
                //削峰
                for (int i = 0; i < data2.size(); i++) {
                    if (i != 0 && i != data2.size() - 1) {
                        if (data2.get(i + 1).isValid()) {
                            float x = Math.abs(data2.get(i).getRealCur() - data2.get(i - 1).getRealCur());
                            float y = Math.abs(data2.get(i + 1).getRealCur() - data2.get(i - 1).getRealCur());
                            float z = Math.abs(x - y);
                            if (x > y && z > 1000f) {
                                //有误差 修改
                                data2.get(i).setCur(data2.get(i - 1).getCur());
                            }
                        } else {
                            //到达最后时刻
                            break;
                        }
                    }

                }
                offLineView.setDataList(data2);
                offLineView.setInitialMin(position * 5);
                offLineView.setShowVOL(iv_vol.isSelected());
                offLineView.setShowCUR(iv_cur.isSelected());
                offLineView.invalidate();

            }
        }
    }

    /**
     * Keeps the page's text view so bindViewHolder can set its label without a lookup.
     */
    private class ViewHolder {
        private TextView textView;

        public ViewHolder(View v) {
            textView = v.findViewById(R.id.text);
        }
    }
}

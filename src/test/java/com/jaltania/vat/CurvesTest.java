/*
 * Exercises the curves page with a meter reporting over the link: the live curve and its scale
 * labels, the trace toggles and maximum inputs, the text record panel, history read minute by
 * minute, both spreadsheet exports and the custom chart. Tests drive the UI through helpers
 * inherited from MeterTest and check results through the views and CurveFragment's static fields.
 * Exports are checked by opening the URI of the started VIEW intent and reading the workbook back
 * with POI.
 */
package com.jaltania.vat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.jaltania.vat.activity.ChartActivity;
import com.jaltania.vat.fragment.CurveFragment;
import com.jaltania.vat.util.BCDUtil;
import com.jaltania.vat.view.CusLineView;
import com.jaltania.vat.view.LeftScaleView;
import com.jaltania.vat.view.LineView;
import com.jaltania.vat.view.OffLineView;
import com.jaltania.vat.view.RightScaleView;
import com.jaygoo.widget.RangeSeekBar;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class CurvesTest extends MeterTest {

    private View curves() {
        return curve().getView();
    }

    /**
     * Rendering runs onDraw; tests draw a view before reading labels that it works out while
     * drawing.
     */
    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * FileProvider keeps the roots it found in a static cache, while every test has its own
     * folders.
     */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Turns history on and waits until the pages in view are read from the meter. */
    private void historyOn() {
        click(curves(), R.id.refresh);
        // Works out the first second to wait for: the start of the 300-second page three pages
        // before the last one, never below 0. A last second of 1500 gives page 5, so waiting
        // starts at 600, while 330 gives 0.
        int last = CurveFragment.offDatas.length - 1;
        int first = Math.max(0, last / 300 - 3) * 300;
        waitFor(() -> {
            for (int i = first; i <= last; i++) if (CurveFragment.offDatas[i] == null) return false;
            // One free permit on the semaphore means no history read still holds it.
            return activity.semaphore.availablePermits() == 1;
        });
        seconds(0);
    }

    /** The rows of the spreadsheet the app offers to open. */
    private List<List<String>> exported() throws Exception {
        // The export ends by starting an activity to open the file, so the test waits for that
        // intent.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        List<List<String>> rows = new ArrayList<>();
        // The file is read through the content resolver, as a viewer would read it, so the
        // FileProvider URI must resolve.
        try (InputStream in = activity.getContentResolver().openInputStream(intent.getData());
             XSSFWorkbook workbook = new XSSFWorkbook(in)) {
            for (Row row : workbook.getSheetAt(0)) {
                List<String> cells = new ArrayList<>();
                // Every cell is read as a string, as ExcelUtil writes strings.
                for (Cell cell : row) cells.add(cell.getStringCellValue());
                rows.add(cells);
            }
        }
        return rows;
    }

    @Test
    public void liveCurveAndScalesFillAsTheMeterReports() {
        seconds(3);
        LineView.Data last = CurveFragment.dataList.get(CurveFragment.dataList.size() - 1);
        // The newest point carries the meter's running time as its time.
        assertEquals(meter.runTime, last.getTime());
        assertEquals(12.5f, last.getVol(), 0.001);
        // Index 0 is the lowest label and 6 the highest: 100 V at the top, and currents from -50
        // to 50 A.
        assertTrue(((LeftScaleView) curves().findViewById(R.id.lsv_vol)).getVoltages()[6].startsWith("100.00"));
        String[] currents = ((RightScaleView) curves().findViewById(R.id.rsv_cur)).getCurrents();
        assertTrue(currents[0].startsWith("-50.00") && currents[6].startsWith("50.00"));
    }

    @Test
    public void scalesDrawRightAfterARecord() {
        // Asking for the record makes the meter answer with text, which onMessage hands to the
        // curve panel.
        activity.sendData(BCDUtil.query(BCDUtil.RECORD));
        seconds(0);
        LineView lineView = curves().findViewById(R.id.lineView);
        draw(lineView);
        draw(curves().findViewById(R.id.lsv_vol));
        assertEquals("-50.00", lineView.getCurrents()[0]);
        assertEquals("100.00", lineView.getVoltages()[6]);
    }

    @Test
    public void tracesToggle() {
        LineView lineView = curves().findViewById(R.id.lineView);
        click(curves(), R.id.ll_vol);
        click(curves(), R.id.ll_cur);
        assertFalse(lineView.isShowVOL());
        assertFalse(lineView.isShowCUR());
        click(curves(), R.id.ll_vol);
        assertTrue(lineView.isShowVOL());
    }

    @Test
    public void togglesAndMaximaWorkWhileHistoryIsOnBeforeAnyLiveData() {
        // As before the meter's first report.
        CurveFragment.dataList.clear();
        click(curves(), R.id.refresh);
        click(curves(), R.id.ll_cur);
        click(curves(), R.id.v_vol);
        enter("50");
        click(main().getView(), R.id.cv);
        enter("20");
        // No toast means both inputs were accepted.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("history: ON", text(curves(), R.id.refresh));
    }

    @Test
    public void liveCurveDrawsWithOnlyTheFixedRanges() {
        // A LineView on its own, laid out at 400 by 300 so it can draw without a parent.
        LineView lineView = new LineView(activity);
        lineView.setMinMaxShowVol(10, 16);
        lineView.setcShowMax(5);
        lineView.setDataList(new ArrayList<>(Arrays.asList(new LineView.Data(10, 13, 1, true))));
        lineView.layout(0, 0, 400, 300);
        draw(lineView);
        // The labels follow the ranges set here: 16 V at the top and -5 A at the bottom.
        assertEquals("16.00", lineView.getVoltages()[6]);
        assertEquals("-5.00", lineView.getCurrents()[0]);
    }

    @Test
    public void setsTheCurveCurrentMaximum() {
        click(curves(), R.id.v_cur);
        // A lone minus sign is refused with a toast, and a second entry of 20 then applies.
        enter("-");
        assertEquals("Input wrong", ShadowToast.getTextOfLatestToast());
        click(curves(), R.id.v_cur);
        enter("20");
        seconds(1);
        assertEquals(20, CurveFragment.maxShowCurrent, 0);
        assertTrue(((RightScaleView) curves().findViewById(R.id.rsv_cur)).getCurrents()[6].startsWith("20.00"));
        LineView lineView = curves().findViewById(R.id.lineView);
        draw(lineView);
        assertEquals("20.00", lineView.getCurrents()[6]);
    }

    @Test
    public void setsTheCurveVoltageMaximum() {
        click(curves(), R.id.v_vol);
        enter("50");
        seconds(1);
        LeftScaleView lsv = curves().findViewById(R.id.lsv_vol);
        draw(lsv);
        assertEquals("50.00", lsv.getVoltages()[6]);
        LineView lineView = curves().findViewById(R.id.lineView);
        draw(lineView);
        assertEquals("50.00", lineView.getVoltages()[6]);
    }

    @Test
    public void recordPanelShowsTheMetersRecord() {
        // The panel lines are compared verbatim with the record's fields.
        assertEquals("5>  剩余容量:50.000Ah", text(curves(), R.id.tv_shengyurongliang));
        assertEquals("7>  放电时间：0:00M", text(curves(), R.id.tv_fangdianshijian));
        assertEquals("8>  电池内阻123.4mΩ", text(curves(), R.id.tv_dianchineizu));
        // The first live point carries 12.5 V and 2 A.
        LineView.Data point = CurveFragment.dataList.get(0);
        assertEquals(12.5f, point.getVol(), 1e-6);
        assertEquals(2f, point.getCur(), 1e-6);
    }

    @Test
    public void historyIsRefusedWhileTheMeterIsUnreachable() {
        meter.disconnect();
        seconds(1);
        // With the meter gone, the history button stays off and no history array is made.
        click(curves(), R.id.refresh);
        assertEquals("history: OFF", text(curves(), R.id.refresh));
        assertNull(CurveFragment.offDatas);
    }

    @Test
    public void historyPagesAreReadFromTheMeter() {
        // Discharging makes history currents negative.
        meter.charging = false;
        seconds(1);
        historyOn();
        assertEquals("history: ON", text(curves(), R.id.refresh));
        LineView.Data[] history = CurveFragment.offDatas;
        // Seconds 0 and 4 hold no data. Second 2 is 12.5 V over a full scale of 100, so 0.125, and
        // second 3 is -2 A over 50, so -0.04.
        assertFalse(history[0].isValid());
        assertEquals(0.125f, history[2].getVol(), 1e-6);
        assertEquals("2.00A", history[2].getCurStr());
        assertEquals(-2f, history[3].getRealCur(), 1e-6);
        assertEquals(-0.04f, history[3].getCur(), 1e-6);
        assertFalse(history[4].isValid());
        ViewPager pager = curves().findViewById(R.id.view_pager);
        // The first page holds 301 points.
        assertEquals(301, ((OffLineView) pager.getChildAt(0).findViewById(R.id.off_line_view)).getDataList().size());
        // A second click turns history off and hides the pages.
        click(curves(), R.id.refresh);
        assertEquals(View.GONE, pager.getVisibility());
    }

    @Test
    public void arrowsTurnThePages() {
        // 330 seconds span two pages, and history opens on the later one.
        seconds(330);
        historyOn();
        ViewPager pager = curves().findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        click(curves(), R.id.v_left);
        assertEquals(0, pager.getCurrentItem());
        click(curves(), R.id.v_right);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void exportsTheLoadedHistory() throws Exception {
        historyOn();
        click(curves(), R.id.tv_export);
        List<List<String>> rows = exported();
        assertEquals(Arrays.asList("Time", "Voltage", "Current"), rows.get(0));
        // Time is written as hh:mm:ss, and the values are written with their units.
        assertEquals(Arrays.asList("00:00:01", "12.50V", "2.00A"), rows.get(1));
        assertEquals(3, rows.size());
    }

    @Test
    public void customExportReadsMissingHoursAndRefusesMoreThanTwelve() throws Exception {
        // 43300 seconds is just over 12 hours.
        meter.runTime = 43300;
        seconds(1);
        historyOn();
        // A range from 0 to 13 hours is refused with a toast; the default range that follows is
        // accepted.
        click(curves(), R.id.tv_cus_export);
        ((RangeSeekBar) dialog().findViewById(R.id.sb_range_3)).setProgress(0, 13);
        ok();
        assertEquals("Up to 12 hours at a time", ShadowToast.getTextOfLatestToast());
        click(curves(), R.id.tv_cus_export);
        ok();
        List<List<String>> rows = exported();
        assertEquals(Arrays.asList("00:00:02", "12.50V", "2.00A"), rows.get(2));
        assertEquals(3, rows.size());
        // leftSec back at -1 marks the custom read as done; onHistory shows progress only while it
        // is 0 or more.
        assertEquals(-1, CurveFragment.leftSec);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void customLookOpensTheChartWhereATouchPicksASecond() {
        seconds(8);
        historyOn();
        click(curves(), R.id.tv_cus_look);
        ok();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChartActivity.class.getName(), intent.getComponent().getClassName());
        // The chart gets one entry for each second from 0 to maxSec.
        assertEquals(CurveFragment.maxSec + 1, CurveFragment.charts.size());
        CusLineView chart = Robolectric.buildActivity(ChartActivity.class, intent).setup().get().findViewById(R.id.chart);
        // Untouched, the chart has no red; a touch in its middle selects a second and draws it in
        // red.
        assertEquals(0, redPixels(draw(chart)));
        long now = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, chart.getWidth() / 2f, chart.getHeight() / 2f, 0));
        assertTrue(redPixels(draw(chart)) > 0);
    }

    /**
     * A pixel counts as red when its red is above 200 and its green and blue are both below 80.
     */
    private static int redPixels(Bitmap bitmap) {
        int red = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int pixel = bitmap.getPixel(x, y);
                if (Color.red(pixel) > 200 && Color.green(pixel) < 80 && Color.blue(pixel) < 80) red++;
            }
        }
        return red;
    }
}

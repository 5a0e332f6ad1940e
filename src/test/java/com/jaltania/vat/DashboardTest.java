/*
 * Drives the dashboard page of the running app against a scripted meter and checks both what the
 * page shows and what the app writes back to the meter. Each test starts from MeterTest's setup,
 * then changes the meter's readings or clicks a control and advances the main looper's clock so
 * the meter's once-a-second report arrives. It then reads the dashboard's text views or the
 * meter's fields. Dialog tests click a control, fill the latest dialog and press OK. Settings that
 * must persist are checked again after restart().
 */
package com.jaltania.vat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.SeekBar;

import com.jaltania.vat.fragment.CurveFragment;
import com.jaltania.vat.meter.Meter;
import com.jaygoo.widget.RangeSeekBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class DashboardTest extends MeterTest {

    private View dash() {
        return main().getView();
    }

    /**
     * The dashboard colours this line by current direction and overload; the cast assumes its
     * background is a plain ColorDrawable.
     */
    private int lineColor() {
        return ((ColorDrawable) dash().findViewById(R.id.v_line).getBackground()).getColor();
    }

    /** Closes the app and starts it again with the same meter, which stays bonded. */
    private void restart() {
        // The old activity goes through pause, stop and destroy before a new one starts. The new
        // Meter starts with its default fields, so any setting still seen afterwards comes from
        // what the app kept.
        controller.pause().stop().destroy();
        meter = new Meter("VAT-Meter", "00:11:22:33:44:55");
        controller = StartApp.start(meter);
        activity = controller.get();
        // One second of looper time lets the new connection come up and the first report arrive.
        seconds(1);
    }

    @Test
    public void connectionStatusFollowsTheLink() {
        assertEquals("Connected 00:11:22:33:44:55", text(dash(), R.id.tv_status));
        // Dropping the link should turn the status text and the activity's Bluetooth flag both
        // off.
        meter.disconnect();
        seconds(1);
        assertEquals("Disconnected", text(dash(), R.id.tv_status));
        assertFalse(activity.isBlueToothAble());
    }

    @Test
    public void showsTheMetersReadings() {
        // Each expectation follows from the meter's defaults. 12.5 V at 2 A gives 25 W, and the
        // two seconds of setup give two ticks of run time. Resistance 1234 shows as 12.34. Preset
        // 1000 in 0.1 Ah is 100 Ah, and 50000 mAh of it is 50%.
        assertEquals("12.50V", text(dash(), R.id.tv_vol));
        assertEquals("2.00A", text(dash(), R.id.tv_cur));
        assertEquals("25.000W", text(dash(), R.id.tv_power));
        assertEquals("00:00:02", text(dash(), R.id.tv_runtime));
        assertEquals("25℃", text(dash(), R.id.tv_externaltemp));
        assertEquals("30℃", text(dash(), R.id.tv_internaltemp));
        assertEquals("Relay on", text(dash(), R.id.tv_relay));
        assertEquals("P01", text(dash(), R.id.tv_main_address));
        assertEquals("12.34", text(dash(), R.id.tv_resistence));
        assertEquals("100.00Ah", text(dash(), R.id.tv_yusheng));
        assertEquals("50%", text(dash(), R.id.tv_syrlpercent));
        assertEquals(100, main().vv.getMaxVol());
        assertEquals(50, main().cv.getMaxCur());
    }

    @Test
    public void dischargeTurnsTheNeedleAndOverloadShowsOL() {
        // At 5 A the meter's life is remainMah / (500 * 10) * 60 minutes. One tick of discharge
        // takes off about 1.39 mAh, so 60010 mAh leaves 60008.6, which gives 720.1 and truncates
        // to 720 minutes, shown as 12:00.
        meter.charging = false;
        meter.amps = 5;
        meter.remainMah = 60010;
        seconds(1);
        assertEquals(-5f, main().cv.getCurrentCur(), 0.001);
        assertEquals(Color.parseColor("#3ffdf4"), lineColor());
        GifImageView flow = dash().findViewById(R.id.giff);
        assertEquals(View.VISIBLE, flow.getVisibility());
        assertTrue(((GifDrawable) flow.getDrawable()).isRunning());
        assertEquals("12:00", text(dash(), R.id.tv_batterylife));
        // 60 A is above the 50 A maximum the meter reports, so the current should read OL with a
        // red line.
        meter.amps = 60;
        seconds(1);
        assertEquals("OL", text(dash(), R.id.tv_cur));
        assertEquals(Color.RED, lineColor());
    }

    @Test
    public void voltageDialRangeIsKeptForTheMeter() {
        click(dash(), R.id.vv);
        ((RangeSeekBar) dialog().findViewById(R.id.sb_range_3)).setProgress(10, 20);
        ok();
        assertEquals(20, main().vv.getMaxShowVol());
        // Both ends of the range must come back for the same meter after restart and also reach
        // the curve page's static maximum.
        restart();
        assertEquals(10, main().vv.getMinShowVol());
        assertEquals(20, main().vv.getMaxShowVol());
        assertEquals(20, CurveFragment.maxShowVoltage, 0);
    }

    @Test
    public void currentDialMaximumIsKeptForTheMeter() {
        click(dash(), R.id.cv);
        // Non-numeric input should give only a toast, so a fresh dialog is opened for the valid
        // entry.
        enter("abc");
        assertEquals("Input wrong", ShadowToast.getTextOfLatestToast());
        click(dash(), R.id.cv);
        enter("20");
        assertEquals(20, main().cv.getMaxShowCur(), 0);
        restart();
        assertEquals(20, main().cv.getMaxShowCur(), 0);
        assertEquals(20, CurveFragment.maxShowCurrent, 0);
    }

    @Test
    public void zeroesTheCurrent() {
        // The reset asks for confirmation first. The meter then takes the 2 A flowing at that
        // moment as its zero and subtracts it from later readings, which brings the current to
        // 0.00A.
        click(dash(), R.id.ib_cur_reset);
        ok();
        seconds(1);
        assertEquals(2, meter.zeroAmps, 0);
        assertEquals("0.00A", text(dash(), R.id.tv_cur));
    }

    @Test
    public void relayToggles() {
        // The relay value 255 means open, and an open relay makes the meter report no current.
        // on() sends 0. Two off() calls in a row still end at 255, so off() sets the state rather
        // than toggling it.
        click(dash(), R.id.tv_relay);
        seconds(1);
        assertEquals(255, meter.relay);
        assertEquals("Relay off", text(dash(), R.id.tv_relay));
        assertEquals("0.00A", text(dash(), R.id.tv_cur));
        main().on();
        seconds(1);
        assertEquals(0, meter.relay);
        main().off();
        main().off();
        seconds(1);
        assertEquals(255, meter.relay);
    }

    @Test
    public void setsThePresetCapacity() {
        click(dash(), R.id.tv_syrl);
        // 12.37 is cut to 12.3 Ah, stored by the meter as 123 in 0.1 Ah. waitFor is needed because
        // the write goes out from a worker thread.
        enter("12.37");
        waitFor(() -> text(dash(), R.id.tv_yusheng).equals("12.3Ah"));
        assertEquals(123, meter.preset);
        assertEquals(12.3, MainActivity.ahMax, 1e-9);
    }

    @Test
    public void setsTheRemainingPercentage() {
        click(dash(), R.id.v_1);
        // 30% of the 100 Ah preset is 30000 mAh. The tolerance of 1 covers the roughly 0.56 mAh
        // that each second of 2 A charging adds.
        enter("30");
        waitFor(() -> text(dash(), R.id.tv_syrlpercent).equals("30%"));
        assertEquals(30000, meter.remainMah, 1);
    }

    @Test
    public void clearsTheData() {
        // Clearing empties the curve data and makes the meter restart its run time, so one tick
        // later it reads 00:00:01.
        click(dash(), R.id.tv_cleardata);
        ok();
        assertTrue(CurveFragment.dataList.isEmpty());
        seconds(1);
        assertEquals("00:00:01", text(dash(), R.id.tv_runtime));
    }

    /** The value the calibration dialog opens with: what the meter last read back. */
    private String shownCalibration(int id) {
        // tv_value is read from the dialog's decor view, and the dialog is dismissed so that the
        // next click opens a fresh one with fresh values.
        click(dash(), id);
        String shown = text(dialog().getWindow().getDecorView(), R.id.tv_value);
        dialog().dismiss();
        return shown;
    }

    /**
     * After OK, the dialog is reopened repeatedly until it shows value as read back from the
     * meter. One more second then lets a report with the new factor arrive.
     */
    private void calibrate(int id, int progress, String value) {
        click(dash(), id);
        ((SeekBar) dialog().findViewById(R.id.seekBar)).setProgress(progress);
        ok();
        waitFor(() -> shownCalibration(id).equals(value));
        seconds(1);
    }

    @Test
    public void calibratesTheVoltage() {
        calibrate(R.id.ll_vol, 30, "110");
        // A voltage factor of 110% turns 12.5 V into 13.75 V.
        assertEquals("13.75V", text(dash(), R.id.tv_vol));
    }

    @Test
    public void calibratesTheCurrent() {
        // A current factor of 110% turns 2 A into 2.20 A.
        calibrate(R.id.ll_cur, 60, "110");
        assertEquals("2.20A", text(dash(), R.id.tv_cur));
    }

    @Test
    public void calibratesTheTemperature() {
        // A temperature factor of 96% turns 25℃ into 24℃.
        calibrate(R.id.img_temp, 1, "96");
        assertEquals("24℃", text(dash(), R.id.tv_externaltemp));
    }

    @Test
    public void temperatureUnitAppliesToDashboardAndSettings() {
        // Item 1 switches to Fahrenheit, which gives 25℃ as 77℉. The meter's over and low limits
        // of 170 and 90 carry an offset of 100, so they are 70℃ and -10℃, shown as 158℉ and 14℉.
        click(dash(), R.id.ll_show_external_temp);
        shadowOf(dialog()).clickOnItem(1);
        View settings = activity.fragmentList.get(2).getView();
        assertEquals("77℉", text(dash(), R.id.tv_externaltemp));
        assertEquals("158℉", text(settings, R.id.tv_otp));
        assertEquals("14℉", text(settings, R.id.tv_ltp));
        click(dash(), R.id.ll_show_external_temp);
        shadowOf(dialog()).clickOnItem(0);
        assertEquals("25℃", text(dash(), R.id.tv_externaltemp));
        assertEquals("-10℃", text(settings, R.id.tv_ltp));
    }

    @Test
    public void notifiesLowCapacityOnce() {
        // 9000 of the 100000 mAh preset is 9%. That should raise exactly one notification and
        // clear canFa until the remaining capacity climbs back to 20000 mAh.
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        meter.remainMah = 9000;
        seconds(2);
        assertEquals(1, shadowOf(manager).size());
        assertEquals("Low capacity", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentTitle());
        assertFalse(activity.canFa);
        meter.remainMah = 20000;
        seconds(1);
        assertTrue(activity.canFa);
    }
}

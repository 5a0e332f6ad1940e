/*
 * Base for the app tests. Before each test it pairs a fresh meter, starts the app on it through
 * StartApp and runs two seconds of looper time so the link is up and reports have arrived. The
 * helpers reach pages by index, advance the paused main looper, click views, fill the latest
 * AlertDialog and press OK. Each interaction ends by idling the looper, so posted work runs before
 * any assertion.
 */
package com.jaltania.vat;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltania.vat.fragment.CurveFragment;
import com.jaltania.vat.fragment.MainFragment;
import com.jaltania.vat.meter.Meter;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The app as the start runs it, with the meter stand-in paired and picked.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MeterTest {
    /**
     * Subclasses replace these three fields together when they restart the app.
     */
    protected Meter meter;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startApp() {
        meter = new Meter("VAT-Meter", "00:11:22:33:44:55");
        controller = StartApp.start(meter);
        activity = controller.get();
        seconds(2);
    }

    /**
     * Index 0 is the dashboard, 1 the curves and 2 the settings page.
     */
    protected MainFragment main() {
        return (MainFragment) activity.fragmentList.get(0);
    }

    protected CurveFragment curve() {
        return (CurveFragment) activity.fragmentList.get(1);
    }

    protected void seconds(int seconds) {
        // idleFor moves the paused looper's clock forward and runs every delayed post that falls
        // due, such as the meter's one-second ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Runs the main looper until the app's worker threads have brought about the condition.
     */
    protected void waitFor(BooleanSupplier condition) {
        // The limit is wall-clock time, because worker threads run in real time and not on the
        // looper's clock.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }

    protected String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected AlertDialog dialog() {
        // Every helper acts on the most recently shown dialog, so each must be called while the
        // intended dialog is still the latest.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Types into the open number dialog and presses OK.
     */
    protected void enter(String text) {
        ((EditText) dialog().findViewById(R.id.edit_num)).setText(text);
        ok();
    }

    protected void ok() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

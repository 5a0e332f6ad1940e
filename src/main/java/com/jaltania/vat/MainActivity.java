/*
 * Connects to a bonded Bluetooth LE meter that the user picks from a dialog, listens for
 * notifications on one characteristic and routes every message, on the UI thread, to the three
 * pages in fragmentList. Control runs from onCreate through the permission check, pickMeter,
 * connectGatt and the callback's connection and discovery steps to onMeterReady, which restores
 * saved display ranges and queries the meter. Each notification reaches onMessage, which tells a
 * text record, a history minute and a frame of readings apart; history minutes go to onHistory,
 * which chains its own requests. Full-scale values sit in static fields, and history reading
 * shares static fields with CurveFragment. sendData writes nothing until discovery has found the
 * characteristic.
 */
package com.jaltania.vat;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jaltania.vat.fragment.CurveFragment;
import com.jaltania.vat.fragment.MainFragment;
import com.jaltania.vat.fragment.SettingFragment;
import com.jaltania.vat.util.BCDUtil;
import com.jaltania.vat.util.Command;
import com.jaltania.vat.view.LineView;

import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Semaphore;

/**
 * Hosts the dashboard, the curves and the settings as pages, lets the user pick the meter among
 * the bonded devices, keeps the link to it and hands every message from it to the pages.
 */
public class MainActivity extends FragmentActivity {
    /**
     * Searched for in every discovered service; notifications are enabled on it and every outgoing
     * frame is written to it.
     */
    private static final UUID METER_CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    /**
     * The meter's full scale in volts and amps, and the preset capacity in Ah.
     */
    public static int vMax, cMax;
    /**
     * vMax and cMax keep the raw V_MAX and C_MAX reports and scale history points in onHistory;
     * ahMax takes PRESET in tenths, so a report of 500 gives 50.0.
     */
    public static double ahMax;
    /**
     * Set when a device is picked; its name prefixes the keys of the saved ranges, and its address
     * goes to the dashboard on each connection change.
     */
    public BluetoothDevice mDevice;
    /**
     * The order is fixed: dashboard at 0, curves at 1, settings at 2. main(), curve(), setting()
     * and the page titles all index into it, so the order must not change.
     */
    public List<Fragment> fragmentList = new ArrayList<>();
    /**
     * Lets one history read at a time talk to the meter.
     */
    public Semaphore semaphore = new Semaphore(1);
    public int dataType;
    /**
     * The low-capacity notification fires below lowc percent while canFa is set.
     */
    public int lowc = 10;
    public boolean canFa = true;
    private BluetoothGatt gatt;
    /**
     * Non-null only from service discovery until the next state change that is not a connection;
     * sendData and isBlueToothAble key off it.
     */
    private BluetoothGattCharacteristic characteristic;
    /**
     * Set by a REMAIN report or a text record and never cleared here; it decides how a PRESET
     * report is shown.
     */
    private boolean remainKnown;
    private View llProgress;
    private TextView tvProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages are made anew below, so the fragment manager is not to restore old ones.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        llProgress = findViewById(R.id.ll_progress);
        tvProgress = findViewById(R.id.tv_progress);
        fragmentList.add(new MainFragment());
        fragmentList.add(new CurveFragment());
        fragmentList.add(new SettingFragment());
        ViewPager pager = findViewById(R.id.pager);
        // With three pages, a limit of 2 keeps every page's view alive off screen, so a message
        // can update any page.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // Returns the instances made above and never new ones, so the pager shows the same
                // objects that main(), curve() and setting() reach.
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getResources().getStringArray(R.array.pages)[position];
            }
        });
        // From Android 12 on, BLUETOOTH_CONNECT must be granted at run time, and until it is, the
        // meter list waits for onRequestPermissionsResult; older versions go straight to the list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.POST_NOTIFICATIONS}, 1);
        } else {
            pickMeter();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, BLUETOOTH_CONNECT, is checked, so a refused notification
        // permission still opens the list; refusing the first leaves no dialog and no meter.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) pickMeter();
    }

    /**
     * Offers only bonded devices, with no scan; when the adapter is missing or off it returns
     * without a dialog.
     */
    private void pickMeter() {
        BluetoothAdapter adapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
        if (adapter == null || !adapter.isEnabled()) return;
        final List<BluetoothDevice> devices = new ArrayList<>(adapter.getBondedDevices());
        String[] names = new String[devices.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = devices.get(i).getName() + " " + devices.get(i).getAddress();
        }
        new AlertDialog.Builder(this).setTitle(R.string.pick_meter)
                .setItems(names, (dialog, which) -> {
                    mDevice = devices.get(which);
                    // autoConnect false asks for a direct connection; every later event arrives in
                    // callback.
                    gatt = mDevice.connectGatt(this, false, callback);
                }).show();
    }

    /**
     * Its methods run off the main thread, so every effect on views is posted with runOnUiThread.
     */
    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // Services are discovered only after a connection; any other state drops the
            // characteristic so sendData stops writing.
            boolean connected = newState == BluetoothProfile.STATE_CONNECTED;
            if (connected) {
                g.discoverServices();
            } else {
                characteristic = null;
            }
            runOnUiThread(() -> main().setConnect(connected, mDevice.getAddress()));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            for (BluetoothGattService service : g.getServices()) {
                BluetoothGattCharacteristic c = service.getCharacteristic(METER_CHARACTERISTIC);
                if (c != null) {
                    g.setCharacteristicNotification(c, true);
                    characteristic = c;
                    runOnUiThread(MainActivity.this::onMeterReady);
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            // The pre-Android 13 callback reads the value from the characteristic and passes it to
            // the newer overload, so both paths meet in onMessage.
            onCharacteristicChanged(g, c, c.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            // The value is copied before it is posted, so the bytes onMessage sees cannot change
            // while the post waits.
            final byte[] bytes = value.clone();
            runOnUiThread(() -> onMessage(bytes));
        }
    };

    /**
     * Puts back the ranges saved for this meter, then asks it for what the pages need.
     */
    private void onMeterReady() {
        // This is the same preferences file SettingFragment reads. The voltage range keys are the
        // device name plus a suffix, so a meter named "VAT-Meter" uses "VAT-Metermaxshowv" and
        // "VAT-Meterminshowv"; the current maximum sits under the bare name as a string.
        SharedPreferences preferences = getSharedPreferences("Datadefault", MODE_PRIVATE);
        String name = mDevice.getName();
        // Only the maximum's key is checked; a missing minimum then reads as 0.
        if (preferences.contains(name + "maxshowv")) {
            int min = preferences.getInt(name + "minshowv", 0), max = preferences.getInt(name + "maxshowv", 0);
            main().vv.setMaxShowVol(max);
            main().vv.setMinShowVol(min);
            main().vv.invalidate();
            curve().setMaxShowV(min, max);
        }
        if (preferences.contains(name)) {
            double max = Double.parseDouble(preferences.getString(name, ""));
            main().cv.setMaxShowCur(max);
            main().cv.invalidate();
            curve().setMaxShowC2(max);
        }
        // Ten queries go out back to back; each answer comes back through onMessage, and the
        // RECORD answer comes back as text.
        for (int code : new int[]{BCDUtil.V_MAX, BCDUtil.C_MAX, BCDUtil.MULTIPLE, BCDUtil.PRESET, BCDUtil.VOL_FINE,
                BCDUtil.CUR_FINE, BCDUtil.TEMP_FINE, BCDUtil.OVER_TEMP, BCDUtil.LOW_TEMP, BCDUtil.RECORD}) {
            sendData(BCDUtil.query(code));
        }
    }

    private void onMessage(byte[] bytes) {
        // Anything kind() rejects is taken as the text record; it fills both the dashboard and the
        // curve panel and counts as knowing the remaining capacity.
        if (BCDUtil.kind(bytes) < 0) {
            String record = new String(bytes, StandardCharsets.US_ASCII);
            main().initMain(record);
            curve().initCurve(record);
            remainKnown = true;
            return;
        }
        List<Command> commands = BCDUtil.parse(bytes);
        if (!commands.isEmpty() && commands.get(0).getCode() == BCDUtil.HIS_MINUTE) {
            onHistory(commands);
            return;
        }
        MainFragment main = main();
        // A frame can carry several readings; each entry is dispatched by its code, codes not
        // listed are ignored, and values stay raw in the units BCDUtil lists.
        for (Command command : commands) {
            int v = command.getValue();
            switch (command.getCode()) {
                case BCDUtil.VOL: main.setSettingVol(v); break;
                case BCDUtil.CUR: main.setSettingCur(v); break;
                case BCDUtil.POWER: main.setSettingPower(v); break;
                case BCDUtil.DIRECTION: main.setDirection(v); break;
                case BCDUtil.RUN_TIME: main.setRunTime(v); break;
                case BCDUtil.LIFE: main.setLife(v); break;
                case BCDUtil.RESISTANCE: main.setRmr(v); break;
                case BCDUtil.TEMP: main.setTemp(v); break;
                case BCDUtil.RELAY: main.setRelay(v); break;
                case BCDUtil.CHARGED: main.setLjCap(v); break;
                case BCDUtil.ENERGY: main.setElecConsu(v); break;
                case BCDUtil.ADDRESS: main.setAddress(v); break;
                case BCDUtil.VOL_FINE: main.setUfine(v); break;
                case BCDUtil.CUR_FINE: main.setIfine(v); break;
                case BCDUtil.TEMP_FINE: main.setTfine(v); break;
                case BCDUtil.MULTIPLE: main.setIX(v); break;
                case BCDUtil.OVER_TEMP: setting().setOTP(v); break;
                case BCDUtil.LOW_TEMP: setting().setLTP(v); break;
                case BCDUtil.REMAIN:
                    remainKnown = true;
                    main.setAHRemain(v);
                    break;
                case BCDUtil.PRESET:
                    ahMax = v / 10d;
                    // setAhMax works out the percentage from the remaining capacity shown.
                    if (remainKnown) main.setAhMax(v);
                    else main.setYuShe();
                    break;
                case BCDUtil.V_MAX:
                    // The new full scale is stored before the dashboard refresh, so a refresh that
                    // reads it sees the new value; C_MAX below works the same way.
                    vMax = v;
                    main.refreshVol();
                    break;
                case BCDUtil.C_MAX:
                    cMax = v;
                    main.refreshCur();
                    break;
            }
        }
    }

    /**
     * Stores one minute of history in CurveFragment.offDatas, then asks for the next minute until
     * rightEdgeSec is covered, and releases the reader through readOk.
     */
    private void onHistory(List<Command> commands) {
        // Without the array that CurveFragment sets up, the frame is dropped.
        LineView.Data[] offDatas = CurveFragment.offDatas;
        if (offDatas == null) return;
        DecimalFormat df = new DecimalFormat("0.00");
        // sec and vol carry from entry to entry. HIS_MINUTE sets sec to the minute times 60,
        // HIS_VOL holds the voltage for the next current, and every other entry fills one second
        // and moves sec on. For example, minute 2, VOL 1250 and CHARGE 200 give offDatas[120] at
        // 12.50 V and 2.00 A, and sec becomes 121.
        int sec = 0, vol = 0;
        for (Command command : commands) {
            int v = command.getValue();
            if (command.getCode() == BCDUtil.HIS_MINUTE) {
                sec = v * 60;
            } else if (command.getCode() == BCDUtil.HIS_VOL) {
                vol = v;
            } else {
                // Seconds beyond the array are not stored but are still counted.
                if (sec < offDatas.length) {
                    if (command.getCode() == BCDUtil.HIS_NO_DATA) {
                        offDatas[sec] = new LineView.Data(sec, 0, 0, false);
                    } else {
                        float realVol = vol / 100f;
                        // Discharge is stored as negative current, so HIS_DISCHARGE 200 gives
                        // -2.00 A.
                        float realCur = (command.getCode() == BCDUtil.HIS_CHARGE ? v : -v) / 100f;
                        // Points are scaled to the full scale: with vMax 100 and cMax 50, 12.5 V
                        // plots at 0.125 and -2 A at -0.04, while the labels and real values keep
                        // the readings.
                        offDatas[sec] = new LineView.Data(sec, realVol / vMax, realCur / cMax, true,
                                df.format(realVol) + "V", df.format(realCur) + "A", realVol, realCur);
                    }
                }
                sec++;
            }
        }
        CurveFragment.currentSec = sec;
        // Reading stops once sec passes rightEdgeSec or the end of the array, and readOk tells
        // CurveFragment; otherwise the next minute is asked for.
        if (sec > CurveFragment.rightEdgeSec || sec >= offDatas.length) {
            CurveFragment.readOk = true;
            return;
        }
        if (CurveFragment.leftSec >= 0) {
            // Progress is the share of the range from leftSec to rightEdgeSec read so far: with
            // leftSec 0, rightEdgeSec 299 and sec 60 it shows 60 * 100 / 300 = 20%. A negative
            // leftSec shows no progress.
            showProgressValue(true, (sec - CurveFragment.leftSec) * 100 / (CurveFragment.rightEdgeSec + 1 - CurveFragment.leftSec));
        }
        // Asks for one minute, starting at the minute that holds sec, so sec 60 asks for minute 1;
        // the answer comes back through onMessage into this method again.
        sendData(BCDUtil.getCommandBytes(new Command(sec / 60, BCDUtil.HIS_MINUTE), new Command(1, BCDUtil.HIS_MINUTES)));
    }

    /**
     * Synchronized so that a stored value and its write stay paired when two threads send at once;
     * with no characteristic the data is dropped silently.
     */
    public synchronized void sendData(byte[] data) {
        if (characteristic == null) return;
        characteristic.setValue(data);
        gatt.writeCharacteristic(characteristic);
    }

    /**
     * Whether the meter is connected and its characteristic found.
     */
    public boolean isBlueToothAble() {
        return characteristic != null;
    }

    public void showProgress(boolean show) {
        llProgress.setVisibility(show ? View.VISIBLE : View.GONE);
        tvProgress.setText("");
    }

    public void showProgressValue(boolean show, int value) {
        showProgress(show);
        // The percentage is set after showProgress, because showProgress clears the text.
        tvProgress.setText(value + "%");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Both pages need their views before they can lay themselves out again for the new
        // orientation.
        if (main().getView() != null && curve().getView() != null) {
            main().initOrientation();
            curve().initOrientation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (gatt != null) gatt.close();
    }

    /**
     * The casts hold only while fragmentList keeps its fixed order.
     */
    private MainFragment main() {
        return (MainFragment) fragmentList.get(0);
    }

    private CurveFragment curve() {
        return (CurveFragment) fragmentList.get(1);
    }

    private SettingFragment setting() {
        return (SettingFragment) fragmentList.get(2);
    }
}

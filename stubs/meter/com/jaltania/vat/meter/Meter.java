/*
 * Stand-in for the battery meter, a Bluetooth LE device these machines lack. It stands on the
 * far side of Robolectric's Bluetooth shadows: paired under a name and address, it takes every
 * frame the app writes (through MeterGatt), acts on it, and answers later on the main looper
 * through the app's own BluetoothGattCallback, in the frames of BCDUtil. Its readings are set by
 * whoever drives it; it reports them once a second while the main looper's clock runs, counts
 * run time and capacity, and keeps a per-second history.
 */
package com.jaltania.vat.meter;

import static com.jaltania.vat.util.BCDUtil.*;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.os.Handler;
import android.os.Looper;

import com.jaltania.vat.util.Command;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Meter {
    static final Map<String, Meter> PAIRED = new HashMap<>();
    private static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    private static final int[] REPORTED = {DIRECTION, VOL, CUR, POWER, RELAY, REMAIN, CHARGED, ENERGY, LIFE,
            RESISTANCE, TEMP, ADDRESS, RUN_TIME};

    // What the meter measures, set by whoever drives it.
    public double volts = 12.5, amps = 2, celsius = 25, internalCelsius = 30;
    public boolean charging = true;
    /** Internal resistance in 0.01 mΩ. */
    public int resistance = 1234;
    // The meter's own settings and counters; the app's commands change them.
    public int address = 1, vMax = 100, cMax = 50, multiple = 1, overTemp = 170, lowTemp = 90;
    /** Preset capacity in 0.1 Ah; relay 0 is on, 255 off; calibrations in percent. */
    public int preset = 1000, relay = 0, volFine = 100, curFine = 100, tempFine = 100, runTime;
    public double remainMah = 50000, chargedMah, energy, zeroAmps;
    /** Per second of run time: {0.01 V, signed 0.01 A}, null where nothing was measured. */
    public final List<int[]> history = new ArrayList<>();

    private final String name, mac;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic characteristic;

    public Meter(String name, String mac) {
        this.name = name;
        this.mac = mac;
    }

    /**
     * Bonds the meter to the phone's adapter; it answers when the app connects.
     */
    public BluetoothDevice pair() {
        BluetoothAdapter adapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
        shadowAdapter.setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(name);
        shadowDevice.setGattConnectionInterceptor(g -> handler.post(() -> connect(g)));
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowAdapter.setBondedDevices(bonded);
        PAIRED.put(mac, this);
        return device;
    }

    private void connect(BluetoothGatt g) {
        gatt = g;
        ShadowBluetoothGatt shadow = Shadow.extract(g);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(characteristic);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(characteristic);
        shadow.notifyConnection(mac);
        handler.postDelayed(tick, 1000);
    }

    /**
     * The link drops, as when the meter goes out of range.
     */
    public void disconnect() {
        handler.removeCallbacks(tick);
        ((ShadowBluetoothGatt) Shadow.extract(gatt)).notifyDisconnection(mac);
        gatt = null;
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!linked()) return;
            double flowing = cur() / 100.0, signed = charging ? flowing : -flowing;
            remainMah = Math.max(0, remainMah + signed * 1000 / 3600);
            if (charging) chargedMah += flowing * 1000 / 3600;
            energy += vol() / 100.0 * flowing / 36; // W·s in 0.00001 kW·h
            runTime++;
            while (history.size() <= runTime) history.add(null);
            history.set(runTime, new int[]{vol(), charging ? cur() : -cur()});
            List<Command> readings = new ArrayList<>();
            for (int code : REPORTED) readings.add(new Command(value(code), code));
            send(frame(REPORT, readings.toArray(new Command[0])));
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Takes a frame the app wrote, on whatever thread wrote it, and acts on it on the main looper.
     */
    void receive(byte[] bytes) {
        final byte[] frame = bytes.clone();
        handler.post(() -> act(frame));
    }

    private void act(byte[] frame) {
        int kind = kind(frame);
        if (kind < 0 || !linked()) return;
        List<Command> commands = parse(frame);
        if (kind == QUERY) {
            int code = commands.get(0).getCode();
            send(code == RECORD ? record().getBytes(StandardCharsets.US_ASCII) : frame(REPORT, new Command(value(code), code)));
            return;
        }
        int historyStart = -1, historyMinutes = 0;
        for (Command command : commands) {
            int v = command.getValue();
            switch (command.getCode()) {
                case ZERO_CURRENT: zeroAmps = amps; break;
                case CLEAR_DATA:
                    runTime = 0;
                    chargedMah = 0;
                    energy = 0;
                    history.clear();
                    break;
                case RELAY: relay = v == 0 ? 0 : 255; break;
                case PRESET: preset = v; break;
                case REMAIN: remainMah = v; break;
                case VOL_FINE: volFine = v; break;
                case CUR_FINE: curFine = v; break;
                case TEMP_FINE: tempFine = v; break;
                case HIS_MINUTE: historyStart = v; break;
                case HIS_MINUTES: historyMinutes = v; break;
            }
        }
        for (int minute = historyStart; historyStart >= 0 && minute < historyStart + historyMinutes; minute++) {
            List<Command> seconds = new ArrayList<>();
            seconds.add(new Command(minute, HIS_MINUTE));
            for (int s = minute * 60; s < minute * 60 + 60; s++) {
                int[] reading = s < history.size() ? history.get(s) : null;
                if (reading == null) {
                    seconds.add(new Command(0, HIS_NO_DATA));
                } else {
                    seconds.add(new Command(reading[0], HIS_VOL));
                    seconds.add(new Command(Math.abs(reading[1]), reading[1] >= 0 ? HIS_CHARGE : HIS_DISCHARGE));
                }
            }
            send(frame(REPORT, seconds.toArray(new Command[0])));
        }
    }

    /** Whether the app still holds the link: it closes its BluetoothGatt when it goes. */
    private boolean linked() {
        return gatt != null && !((ShadowBluetoothGatt) Shadow.extract(gatt)).isClosed();
    }

    private int vol() {
        return (int) Math.round(volts * volFine);
    }

    /** No current flows while the relay is open. */
    private int cur() {
        return relay != 0 ? 0 : (int) Math.round(Math.max(0, amps - zeroAmps) * curFine);
    }

    private int temp() {
        return (int) Math.round(celsius * tempFine / 100) + 100;
    }

    private int life() {
        return charging || cur() == 0 ? 0 : (int) (remainMah / (cur() * 10.0) * 60);
    }

    private int value(int code) {
        switch (code) {
            case VOL: return vol();
            case CUR: return cur();
            case POWER: return vol() * cur() / 100;
            case DIRECTION: return charging ? 1 : 0;
            case RUN_TIME: return runTime;
            case LIFE: return life();
            case RESISTANCE: return resistance;
            case TEMP: return temp();
            case CHARGED: return (int) chargedMah;
            case ENERGY: return (int) energy;
            case ADDRESS: return address;
            case MULTIPLE: return multiple;
            case V_MAX: return vMax;
            case C_MAX: return cMax;
            case OVER_TEMP: return overTemp;
            case LOW_TEMP: return lowTemp;
            case PRESET: return preset;
            case REMAIN: return (int) remainMah;
            case RELAY: return relay;
            case VOL_FINE: return volFine;
            case CUR_FINE: return curFine;
            case TEMP_FINE: return tempFine;
            default: return 0;
        }
    }

    /**
     * name=address, preset, voltage, current, remaining and charged mAh, energy, run time,
     * external and internal temperature, relay, sign (0 charging), life, resistance.
     */
    private String record() {
        return name + "=" + address + "," + preset + "," + vol() + "," + cur() + "," + (int) remainMah + ","
                + (int) chargedMah + "," + (int) energy + "," + runTime + "," + temp() + ","
                + (Math.round(internalCelsius) + 100) + "," + relay + "," + (charging ? 0 : 1) + "," + life() + "," + resistance;
    }

    private void send(byte[] bytes) {
        characteristic.setValue(bytes);
        ((ShadowBluetoothGatt) Shadow.extract(gatt)).getGattCallback().onCharacteristicChanged(gatt, characteristic, bytes);
    }
}

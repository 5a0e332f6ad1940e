/*
 * Part of the meter stand-in: Robolectric's BluetoothGatt shadow, which keeps only the last
 * frame written, extended to hand every frame the app writes to the paired Meter.
 */
package com.jaltania.vat.meter;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

@Implements(BluetoothGatt.class)
public class MeterGatt extends ShadowBluetoothGatt {
    @RealObject
    private BluetoothGatt gatt;

    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        deliver(characteristic.getValue());
        return super.writeCharacteristic(characteristic);
    }

    @Implementation(minSdk = 33)
    @Override
    protected int writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value, int writeType) {
        deliver(value);
        return super.writeCharacteristic(characteristic, value, writeType);
    }

    private void deliver(byte[] value) {
        Meter meter = Meter.PAIRED.get(gatt.getDevice().getAddress());
        if (meter != null) meter.receive(value);
    }
}

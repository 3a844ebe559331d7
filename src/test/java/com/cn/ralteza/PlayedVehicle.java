/*
 * Plays a BLE vehicle under Robolectric. The constructor resets BluetoothCore and builds a service
 * with a data characteristic and a notifying config characteristic, and an interceptor gives that
 * service to each GATT connection opened to this device. Tests call advertise to answer LE scans,
 * acceptConnection after the app connects, and notify or frame to push bytes into the app's GATT
 * callback. sent and written read back what the app wrote; written needs acceptConnection to have
 * set gatt first.
 */
package com.cn.ralteza;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.cn.ralteza.core.BleDefinedUUID;
import com.cn.ralteza.core.BluetoothCore;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: plays the vehicle through Robolectric's Bluetooth shadows (the vehicle is a device,
 * not rebuilt). Each instance starts from a fresh BluetoothCore, since the app's one instance
 * outlives a test in the host.
 */
class PlayedVehicle {
    static final String ADDRESS = "AA:BB:CC:DD:EE:01";
    final BluetoothDevice device;
    final BluetoothGattCharacteristic config;
    /** Every text that the app wrote to UUID_DATA, in order. */
    final List<String> sent = new ArrayList<>();
    BluetoothGatt gatt;

    PlayedVehicle() {
        // This must run before any screen calls BluetoothCore.getInstance(), so VehicleTest builds
        // this object before MainActivity.
        ReflectionHelpers.setStaticField(BluetoothCore.class, "instance", ReflectionHelpers.callConstructor(BluetoothCore.class));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName("Vehicle-1");
        final BluetoothGattService service = new BluetoothGattService(BleDefinedUUID.Service.DeviceService, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // The app's text reaches this characteristic through setValue, so overriding it records
        // each payload as a String in the default charset. Unlike written(), this keeps the whole
        // history.
        service.addCharacteristic(new BluetoothGattCharacteristic(BleDefinedUUID.Characteristic.UUID_DATA,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE) {
            @Override
            public boolean setValue(byte[] value) {
                sent.add(new String(value));
                return super.setValue(value);
            }
        });
        config = new BluetoothGattCharacteristic(BleDefinedUUID.Characteristic.UUID_CONFIG,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        config.addDescriptor(new BluetoothGattDescriptor(BleDefinedUUID.Descriptor.CHARACTERISTIC_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(config);
        // Runs when the app opens a GATT connection to this device, so that service discovery
        // finds the service and notifications from config are permitted.
        shadowOf(device).setGattConnectionInterceptor(g -> {
            shadowOf(g).addDiscoverableService(service);
            shadowOf(g).allowCharacteristicNotification(config);
        });
    }

    /**
     * Runs the main-looper tasks that fall due within ms of virtual time; idle(0) runs only what
     * is already due. Each helper below calls it so the app's posted work has finished before the
     * test asserts.
     */
    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Answers every running LE scan with this vehicle. */
    void advertise(int rssi) {
        Set<BluetoothAdapter.LeScanCallback> callbacks = shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks();
        for (BluetoothAdapter.LeScanCallback callback : callbacks) {
            // The scan record is empty because only the device and RSSI matter. Nothing is
            // delivered when no scan is running.
            callback.onLeScan(device, rssi, new byte[0]);
        }
        idle(0);
    }

    /** The vehicle accepts the connection that the app asked for. */
    void acceptConnection() {
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        // Takes the newest connection, since the app may have opened more than one to this device.
        gatt = gatts.get(gatts.size() - 1);
        shadowOf(gatt).notifyConnection(ADDRESS);
        idle(0);
    }

    void notify(byte[] value) {
        config.setValue(value);
        // The value is set on config before the callback, so reading config inside the callback
        // sees the same bytes.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, config, value);
        idle(0);
    }

    void notify(String text) {
        notify(text.getBytes());
    }

    /** A frame: head, command, high and low value bytes, a spare byte, tail. */
    void frame(int head, int command, int high, int low, int tail) {
        // Example: frame(0xFE, 0xC9, 47, 120, 0xEF) sends FE C9 2F 78 00 EF.
        notify(new byte[]{(byte) head, (byte) command, (byte) high, (byte) low, 0, (byte) tail});
    }

    byte[] written() {
        return shadowOf(gatt).getLatestWrittenBytes();
    }

    /**
     * Writes two uppercase digits per byte, so the bytes FE 5E 04 0A EF give FE5E040AEF.
     */
    String writtenHex() {
        StringBuilder hex = new StringBuilder();
        for (byte b : written()) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    String writtenText() {
        return new String(written());
    }
}

/*
 * Wraps the Android BLE adapter and at most one GATT connection behind one shared instance, and
 * initializeBluetooth must run before anything else to set the context and adapter. startScan
 * fills a list of device wrappers that a screen reads through DiscoverInterface. connectDevice
 * stops the scan and opens the GATT link. The system reports scan results, connection changes,
 * service discovery, notifications and write results on a background thread, and each is posted to
 * the main looper before it reaches the registered BluetoothEventListeners. Writes and
 * notification setup look up the characteristic on the current gatt, so they do nothing until a
 * connection exists and its services have been found.
 */
package com.cn.ralteza.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * 蓝牙 BLE 的扫描、连接与收发，全局唯一。所有事件都在主线程上交给监听者
 */
public class BluetoothCore {

    public enum BluetoothState {
        Connected, Disconnected, Initialized
    }

    public enum BackgroundState {
        Back_Main
    }

    private interface Event {
        void fire(BluetoothEventListener listener);
    }

    /**
     * Built eagerly with the class, so getInstance never returns null, but context and adapter
     * stay null until initializeBluetooth runs.
     */
    private static BluetoothCore instance = new BluetoothCore();

    /**
     * Every listener call and every change to the devices list goes through this handler, so both
     * happen on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BluetoothEventListener> listeners = new ArrayList<BluetoothEventListener>();
    /**
     * Changed only inside runnables posted to the main thread; whether a device appears twice
     * depends on how BluetoothDeviceWrapper defines equals, since lookups use indexOf.
     */
    private final List<BluetoothDeviceWrapper> devices = new ArrayList<BluetoothDeviceWrapper>();
    /**
     * A set, so adding the same string twice keeps one entry.
     */
    private final Set<String> addedDevices = new HashSet<String>();
    private Context context;
    private BluetoothAdapter adapter;
    /**
     * The connection opened by connectDevice; it is set back to null when that same connection
     * reports a disconnect, after which findCharacteristic returns null.
     */
    private BluetoothGatt gatt;
    private BluetoothState bluetoothState;
    private BackgroundState background;
    private DiscoverInterface discoverInterface;
    /**
     * Holds the result of startLeScan, so a scan that failed to start leaves this false and the
     * next startScan call tries again.
     */
    private boolean scanning;

    private BluetoothCore() {

    }

    public static BluetoothCore getInstance() {
        return instance;
    }

    public BluetoothCore initializeBluetooth(Context context) {
        // Keeps the application context so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        this.bluetoothState = BluetoothState.Initialized;
        return this;
    }

    public void addBluetoothEventListener(BluetoothEventListener listener) {
        listeners.add(listener);
    }

    public void removeBluetoothEventListener(BluetoothEventListener listener) {
        listeners.remove(listener);
    }

    public void setDiscoverInterface(DiscoverInterface discoverInterface) {
        this.discoverInterface = discoverInterface;
    }

    public BluetoothAdapter getAdapter() {
        return adapter;
    }

    public boolean isBluetoothOpen() {
        return adapter != null && adapter.isEnabled();
    }

    public BluetoothState getBluetoothState() {
        return bluetoothState;
    }

    public void setBluetoothState(BluetoothState bluetoothState) {
        this.bluetoothState = bluetoothState;
    }

    public void setBackground(BackgroundState background) {
        this.background = background;
    }

    /**
     * The devices found by the scan, one wrapper per device with its latest rssi.
     */
    public List<BluetoothDeviceWrapper> getDevices() {
        // Returns the live list, not a copy; read it on the main thread, where it is changed.
        return devices;
    }

    public void addDevice(String device) {
        addedDevices.add(device);
    }

    /**
     * The devices whose code was accepted.
     */
    public Set<String> getAddedDevices() {
        return addedDevices;
    }

    /**
     * A scan already running is not started again. Found devices are reported later, on the main
     * thread, never from inside this call.
     */
    public void startScan() {
        // When Bluetooth is off or there is no adapter, the call is ignored and scanning stays
        // false.
        if (!scanning && isBluetoothOpen()) {
            scanning = adapter.startLeScan(scanCallback);
        }
    }

    public void stopScan() {
        if (scanning) {
            // Stopping needs the same callback object that started the scan, which is why
            // scanCallback is a field and not a new instance per call.
            adapter.stopLeScan(scanCallback);
            scanning = false;
        }
    }

    public void connectDevice(final BluetoothDevice device) {
        stopScan();
        // Listeners hear connectingToDevice on a later turn of the main loop, after connectGatt
        // below has already been called.
        dispatch(new Event() {
            @Override
            public void fire(BluetoothEventListener listener) {
                listener.connectingToDevice(device);
            }
        });
        // With autoConnect false the system makes one direct connection attempt, and the outcome
        // arrives in gattCallback.
        gatt = device.connectGatt(context, false, gattCallback);
    }

    public void disconnect() {
        if (gatt != null) {
            // The connection is closed and the field cleared later, in onConnectionStateChange,
            // once the disconnect is reported.
            gatt.disconnect();
        }
    }

    public void sendData(UUID service, UUID characteristic, String text) {
        // The text becomes bytes in the platform default charset.
        write(service, characteristic, text.getBytes());
    }

    /**
     * With isHex, the text is read as hex digits: "FE0E010CEF" is sent as FE 0E 01 0C EF.
     */
    public void sendData(UUID service, UUID characteristic, String data, boolean isHex) {
        if (!isHex) {
            sendData(service, characteristic, data);
            return;
        }
        // Two hex digits make one byte, so an odd length drops the last digit ("ABC" gives only
        // 0xAB), and a pair that is not hex throws NumberFormatException.
        byte[] bytes = new byte[data.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Parsing to int and then casting keeps values above 7F: "EF" parses to 239, is stored
            // as byte -17 and is still sent as EF.
            bytes[i] = (byte) Integer.parseInt(data.substring(2 * i, 2 * i + 2), 16);
        }
        write(service, characteristic, bytes);
    }

    /**
     * Turns notifications on or off and writes the matching value to the characteristic's CCC
     * descriptor.
     */
    public void setNotificationForCharacteristic(UUID service, UUID characteristic, boolean enable) {
        BluetoothGattCharacteristic ch = findCharacteristic(service, characteristic);
        if (ch == null) {
            return;
        }
        // gatt is not null here, because findCharacteristic only returns a characteristic when a
        // gatt exists.
        gatt.setCharacteristicNotification(ch, enable);
        // Enabling notifications locally is not enough; by the BLE standard the peripheral sends
        // them only after this client configuration descriptor is written.
        BluetoothGattDescriptor descriptor = ch.getDescriptor(BleDefinedUUID.Descriptor.CHARACTERISTIC_CONFIG);
        if (descriptor != null) {
            descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }
    }

    /**
     * Nothing is sent before the services are found.
     */
    private void write(UUID service, UUID characteristic, byte[] value) {
        BluetoothGattCharacteristic ch = findCharacteristic(service, characteristic);
        if (ch != null) {
            ch.setValue(value);
            // The write is asynchronous, and its result comes back as completeToWrite through
            // onCharacteristicWrite.
            gatt.writeCharacteristic(ch);
        }
    }

    private BluetoothGattCharacteristic findCharacteristic(UUID service, UUID characteristic) {
        // Null when there is no connection, when services have not been discovered yet, or when
        // the service is absent.
        BluetoothGattService gattService = gatt == null ? null : gatt.getService(service);
        return gattService == null ? null : gattService.getCharacteristic(characteristic);
    }

    /**
     * The listener list is copied on the main thread before the loop, so a listener may add or
     * remove listeners while it is being called without breaking the iteration.
     */
    private void dispatch(final Event event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BluetoothEventListener listener : new ArrayList<BluetoothEventListener>(listeners)) {
                    event.fire(listener);
                }
            }
        });
    }

    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            // The list is updated only on the main thread, where getDevices is read.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A fresh wrapper is built for each result but kept only for a new device; for
                    // a known device only the stored rssi is refreshed, so a device seen at -70
                    // and then -55 dBm appears once, showing -55.
                    BluetoothDeviceWrapper wrapper = new BluetoothDeviceWrapper(device, rssi, scanRecord);
                    int index = devices.indexOf(wrapper);
                    if (index < 0) {
                        devices.add(wrapper);
                    } else {
                        devices.get(index).setRssi(rssi);
                    }
                    if (discoverInterface != null) {
                        discoverInterface.listviewnotify();
                    }
                }
            });
            // Posted after the list update on the same handler, so by the time listeners get
            // deviceFound, devices already holds the device.
            dispatch(new Event() {
                @Override
                public void fire(BluetoothEventListener listener) {
                    listener.deviceFound(device, rssi, scanRecord);
                }
            });
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
            // Only the connected and disconnected states are handled; the connecting and
            // disconnecting states change nothing.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                bluetoothState = BluetoothState.Connected;
                dispatch(new Event() {
                    @Override
                    public void fire(BluetoothEventListener listener) {
                        listener.deviceConnected(gatt, gatt.getDevice());
                    }
                });
                // Service discovery starts right after connecting, and readyToUse follows in
                // onServicesDiscovered.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                bluetoothState = BluetoothState.Disconnected;
                // Closing releases this client. The field is cleared only if it still points to
                // this connection, so a late disconnect from an older link leaves a newer one in
                // place.
                gatt.close();
                if (BluetoothCore.this.gatt == gatt) {
                    BluetoothCore.this.gatt = null;
                }
                dispatch(new Event() {
                    @Override
                    public void fire(BluetoothEventListener listener) {
                        listener.deviceDisconnected(gatt, gatt.getDevice());
                    }
                });
            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            // If discovery fails, no event is sent, so listeners never get readyToUse for that
            // connection.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                dispatch(new Event() {
                    @Override
                    public void fire(BluetoothEventListener listener) {
                        listener.readyToUse(gatt);
                    }
                });
            }
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            // The bytes are copied out here on the callback thread, because the shared
            // characteristic object can be overwritten by a later notification before the posted
            // event runs.
            final byte[] value = characteristic.getValue();
            dispatch(new Event() {
                @Override
                public void fire(BluetoothEventListener listener) {
                    // Each listener gets two calls per notification; the second carries the
                    // captured bytes and passes null and 0 for its remaining arguments.
                    listener.gotNotification(gatt, gatt.getDevice(), characteristic.getService(), characteristic);
                    listener.receivedNewValueForCharacteristic(gatt, gatt.getDevice(), characteristic.getService(), characteristic,
                            null, 0, value, null, 0);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            dispatch(new Event() {
                @Override
                public void fire(BluetoothEventListener listener) {
                    // The status is reduced to success or failure, and the status code itself is
                    // not passed on.
                    listener.completeToWrite(status == BluetoothGatt.GATT_SUCCESS, gatt, gatt.getDevice(), characteristic.getService(), characteristic, null);
                }
            });
        }
    };
}

/*
 * Pairs a scanned BluetoothDevice with its signal strength, raw scan record, connection flag and
 * alias. Equality and hashing go by the wrapped device alone, so collections treat two scans of
 * the same device as one entry even when rssi or scan record differ.
 */
package com.cn.ralteza.core;

import android.bluetooth.BluetoothDevice;

/**
 * 对扫描到的蓝牙设备的封装
 */
public class BluetoothDeviceWrapper {
    private BluetoothDevice bluetoothDevice;
    private boolean connected;
    private Integer rssi;
    private String alias;
    private byte[] scanRecordContent;

    /**
     * Leaves the device null, and equals and hashCode read it, so a device must be set before such
     * a wrapper is compared or hashed.
     */
    public BluetoothDeviceWrapper()
    {

    }

    /**
     * connected starts false and alias starts null.
     */
    public BluetoothDeviceWrapper(BluetoothDevice bluetoothDevice, Integer rssi, byte[] scanRecord) {
        this.bluetoothDevice = bluetoothDevice;
        this.rssi = rssi;
        this.scanRecordContent = scanRecord;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public Integer getRssi() {
        return rssi;
    }

    public void setRssi(Integer rssi) {
        this.rssi = rssi;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public byte[] getScanRecordContent() {
        return scanRecordContent;
    }

    public void setScanRecordContent(byte[] scanRecordContent) {
        this.scanRecordContent = scanRecordContent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BluetoothDeviceWrapper)) return false;
        BluetoothDeviceWrapper that = (BluetoothDeviceWrapper) o;
        return bluetoothDevice.equals(that.bluetoothDevice);
    }

    @Override
    public int hashCode() {
        return bluetoothDevice.hashCode();
    }
}

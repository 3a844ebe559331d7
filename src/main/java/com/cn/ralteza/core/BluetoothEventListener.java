package com.cn.ralteza.core;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

/**
 * 为蓝牙模块的操作和返回定义的回调接口
 */
public interface BluetoothEventListener {
    /**
     * 发现新的蓝牙设备
     * @param device
     * @param rssi
     * @param scanRecord
     */
    public void deviceFound(BluetoothDevice device, int rssi, byte[] scanRecord);

    /**
     * 开始连接蓝牙设备
     * @param device
     */
    public void connectingToDevice(BluetoothDevice device);

    /**
     * 连接至蓝牙设备
     * @param gatt
     * @param device
     */
    public void deviceConnected(BluetoothGatt gatt, BluetoothDevice device);

    /**
     * 断开与蓝牙设备的连接
     * @param gatt
     * @param device
     */
    public void deviceDisconnected(BluetoothGatt gatt, BluetoothDevice device);

    /**
     * 接收蓝牙设备发来的Rssi值
     * @param gatt
     * @param device
     * @param rssi
     */
    public void newRssiAvailable(BluetoothGatt gatt, BluetoothDevice device, int rssi);

    /**
     * 准备进行指令的收发
     * @param gatt
     */
    public void readyToUse(BluetoothGatt gatt);

    /**
     * 已收到蓝牙设备发来的一条通知
     * @param gatt
     * @param device
     * @param service
     * @param characteristic
     */
    public void gotNotification(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic characteristic);

    /**
     * 已收到蓝牙设备发来的一条指令回复
     * @param gatt
     * @param device
     * @param service
     * @param characteristic
     * @param orderName
     * @param responseDataType
     * @param content
     * @param contentString
     * @param value
     */
    public void receivedNewValueForCharacteristic(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic characteristic,
                                                  String orderName, int responseDataType, byte[] content, String contentString, int value);

    /**
     * 已给蓝牙设备发送了一条指令
     * @param writeSuccess
     * @param gatt
     * @param device
     * @param service
     * @param characteristic
     * @param orderName
     */
    public void completeToWrite(boolean writeSuccess, BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic characteristic,
                                String orderName);

    /**
     * 清空所有已经搜索到的设备的缓存列表
     */
    public void deviceCleared();
}

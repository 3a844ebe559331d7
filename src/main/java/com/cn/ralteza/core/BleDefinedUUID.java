/*
 * Groups the fixed UUIDs used to find the device's GATT service, its data and config
 * characteristics, and the CHARACTERISTIC_CONFIG descriptor, split into nested classes by kind.
 */
package com.cn.ralteza.core;

import java.util.UUID;

/**
 * 自生成的蓝牙设备UUID，用于服务发现时使用
 */
public class BleDefinedUUID {

    public static class Service {
        public static final UUID DeviceService = UUID.fromString("516361a0-d917-11e4-b076-0002a5d5c51b");
    }

    //需要订阅和监听的
    public static class Characteristic {
        public static final UUID UUID_DATA = UUID.fromString("516361a1-d917-11e4-b076-0002a5d5c51b");
        public static final UUID UUID_CONFIG = UUID.fromString("516361a4-d917-11e4-b076-0002a5d5c51b");
    }

    public static class Descriptor {
        public static final UUID CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    }
}

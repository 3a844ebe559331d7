/*
 * Lists the BLE devices found by BluetoothCore and connects to the one the user taps. It registers
 * itself as the core's DiscoverInterface, so every scan result, posted on the main thread,
 * rebuilds the list. Row positions match the core's device list because rows are rebuilt from it
 * in the same order. Tapping a row connects, which also stops the scan, and closes the screen.
 * onDestroy unregisters the screen so the core stops calling it.
 */
package com.cn.ralteza.core;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cn.ralteza.R;
import com.cn.ralteza.more.PageActivity;

/**
 * 设备列表：显示扫描到的蓝牙设备，点击后连接并返回车辆页面
 */
public class DiscoverActivity extends PageActivity implements AdapterView.OnItemClickListener, DiscoverInterface {
    private ArrayAdapter<String> adapter;
    private BluetoothCore bluetoothCore;

    public DiscoverActivity() {
        super(R.layout.activity_discover, "Devices");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView mList_devices = (ListView) findViewById(R.id.discover_list);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        mList_devices.setAdapter(adapter);
        mList_devices.setOnItemClickListener(this);
        bluetoothCore = BluetoothCore.getInstance();
        bluetoothCore.setDiscoverInterface(this);
        // Shows devices already found by an earlier scan before this scan reports anything.
        listviewnotify();
        bluetoothCore.startScan();
    }

    /**
     * Shows each device by name, or by address when it has none, with its latest rssi.
     */
    @Override
    public void listviewnotify() {
        adapter.clear();
        for (BluetoothDeviceWrapper wrapper : bluetoothCore.getDevices()) {
            BluetoothDevice device = wrapper.getBluetoothDevice();
            String name = device.getName() == null ? device.getAddress() : device.getName();
            adapter.add(name + "    " + wrapper.getRssi() + " dBm");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        bluetoothCore.connectDevice(bluetoothCore.getDevices().get(position).getBluetoothDevice());
        // The screen closes at once; the result of the connection arrives later through
        // BluetoothCore's listeners.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bluetoothCore.setDiscoverInterface(null);
    }
}

package com.cn.ralteza.core;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.ralteza.R;

/**
 * 设备列表：显示扫描到的蓝牙设备，点击后连接并返回车辆页面
 */
public class DiscoverActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, DiscoverInterface {
    private ImageView mImage_back;
    private TextView mText_title;
    private ListView mList_devices;
    private ArrayAdapter<String> adapter;
    private BluetoothCore bluetoothCore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover);
        initView();
        initEvent();
    }

    private void initView() {
        mImage_back = (ImageView) findViewById(R.id.top_action_bar_back);
        mText_title = (TextView) findViewById(R.id.top_action_bar_title);
        mList_devices = (ListView) findViewById(R.id.discover_list);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        mList_devices.setAdapter(adapter);
        bluetoothCore = BluetoothCore.getInstance();
    }

    private void initEvent() {
        mText_title.setText("Devices");
        mImage_back.setOnClickListener(this);
        mList_devices.setOnItemClickListener(this);
        bluetoothCore.setDiscoverInterface(this);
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
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_action_bar_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bluetoothCore.setDiscoverInterface(null);
    }
}

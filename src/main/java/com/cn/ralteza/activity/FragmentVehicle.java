/*
 * Shows a vehicle dashboard whose speed, battery, trip and total distance, ride mode and power
 * state are filled from six-byte frames sent by a connected BLE device, and sends commands back
 * from the mode and power buttons. All Bluetooth work goes through BluetoothCore: onStart or
 * onResume fetch it and register this fragment as its listener, and a one-second timer started
 * with the view asks for a scan on each tick until onPause. The listener callbacks drive a
 * password exchange: "CODE=" plus a stored or typed password is sent, and the device answers
 * "CODE_OK" or "CODE_NG" on the config characteristic. Accepted devices and their passwords are
 * kept in the app's shared preferences, so a device seen before is sent its stored password once
 * notifications are on. Rejections reopen a password dialog, and a disconnect resets the dashboard
 * to zeros and shows an alert.
 */
package com.cn.ralteza.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.NumberKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.ralteza.MyApplication;
import com.cn.ralteza.R;
import com.cn.ralteza.core.BleDefinedUUID;
import com.cn.ralteza.core.BluetoothCore;
import com.cn.ralteza.core.BluetoothEventListener;
import com.cn.ralteza.core.DiscoverActivity;
import com.cn.ralteza.utils.CircleView;

import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * One instance is both the click listener for the four controls and the Bluetooth event listener,
 * so UI state and connection state share the fields below.
 */
public class FragmentVehicle extends Fragment implements View.OnClickListener, BluetoothEventListener {
    private Button mButton_mode;
    private Button mButton_kaiguan;
    private ImageView mImage_yuan, mImage_bluetooth, mImage_setting, mImage_dianliang;
    private CircleView mImage_sudu;
    private TextView mText_dangtian_licheng, mText_leiji_licheng, mText_sudu, mText_sudu_danwei, mText_dianliang
            , mText_dangtian_danwei, mText_leiji_danwei;
    private Timer timer;
    /**
     * Set when the password dialog's OK is pressed and cleared when a CODE_NG reply uses it up;
     * the second to fourth rejections act only while it is set, so a rejection that arrives
     * without a newly typed password still counts but opens nothing.
     */
    private boolean isClick;
    /**
     * Multiplier applied to the received speed before it is shown: 1 for km, 0.6213712 for miles,
     * chosen in onResume from the unit_state preference; trip and total distance are shown without
     * it.
     */
    private double num = 1;

    private int height, width;
    private ViewGroup.LayoutParams layoutParams;
    /**
     * isStart mirrors the last power report (command 0xC7) and picks which power command the
     * button sends; toasted makes the success toast and the Connected state happen once, until a
     * CODE_NG clears it; alreadyShow guards the disconnect alert.
     */
    private boolean isStart, toasted, onceShow, isConnect, alreadyShow;
    private View rootview;
    private BluetoothCore bluetoothCore;
    private AlertDialog mCurrentDlg;
    private Handler mTimerHandler;
    private ConnectivityManager cm;
    private Set<String> savedDevices;
    /**
     * Number of CODE_NG replies, held at no more than 4; only the password dialog's Cancel button
     * sets it back to 0.
     */
    private int count_i;
    /**
     * Indexed by battery band: 0 for 0 %, 1 for 1–10 %, 2 for 11–20 %, and so on up to 10 for
     * 91–100 %.
     */
    private int[] batteryIconArray;
    /**
     * Current ride mode, one of the MODEL_ constants, set only from 0xC6 frames; it starts at 0,
     * which is MODEL_L, and decides which mode the mode button asks for next.
     */
    private int model_type;
    private SharedPreferences.Editor preferencesEditor;
    private SharedPreferences preferences;
    private String unit_state;
    /**
     * Last password typed in the dialog; on CODE_OK it is stored under the device's key so later
     * connections can send it without asking.
     */
    private String value_psw;
    /**
     * True between onStart and onPause; password replies and disconnect alerts are handled only
     * while it is set.
     */
    private boolean isCurrent;
    private static final String TAG = "FragmentVehicle";
    private static final int SET_NOTIFICATION_TIME_INTERVAL = 100;    // 指定将服务打开通知的间隔（时间：100ms）
    /**
     * The timer posts message 8 here from its own thread, so the scan request is made on the
     * handler's thread rather than the timer's.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Both branches end in startScan, so each tick requests a scan whatever the
                // adapter reports; the log records the adapter state.
                case 8:
                    //检测蓝牙是否开启
                    if (bluetoothCore.isBluetoothOpen()) {
                        bluetoothCore.startScan();
                        Log.d("devices", "bluetoothOpen=" + bluetoothCore.getAdapter().getState());
                    } else {
                        if (bluetoothCore == null) {
                            return;
                        }
                        bluetoothCore.startScan();
                        Log.d("devices", "bluetoothOpen=" + bluetoothCore.getAdapter().getState());
                    }
                    break;

            }

        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_vehicle, container, false);
        return rootview;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initEvent();
    }

    /**
     * The speed ring gets the size measured from the round background image; the params object is
     * changed before the first layout pass, so the new size takes effect without a setLayoutParams
     * call. A maximum of 360 is the scale used by the 0xC9 speed handling.
     */
    private void initEvent() {
        Log.d(TAG, "width=" + width + "----------height=" + height);
        layoutParams.width = width;
        layoutParams.height = height;
        mImage_setting.setOnClickListener(this);
        mImage_bluetooth.setOnClickListener(this);
        mImage_sudu.setMax(360);
        mImage_sudu.setProgress(0);
        mButton_mode.setOnClickListener(this);
        mButton_kaiguan.setOnClickListener(this);

    }

    private void initView() {
        mButton_mode = (Button) rootview.findViewById(R.id.vehicle_mode);
        mImage_yuan = (ImageView) rootview.findViewById(R.id.vehicle_yuan);
        mImage_sudu = (CircleView) rootview.findViewById(R.id.vehicle_sudu);
        mImage_setting = (ImageView) rootview.findViewById(R.id.vehicle_setting);
        mImage_bluetooth = (ImageView) rootview.findViewById(R.id.vehicle_bluetooth);

        mButton_kaiguan = (Button) rootview.findViewById(R.id.kaiguanji);

        mText_dangtian_licheng = (TextView) rootview.findViewById(R.id.dangtian_licheng);
        mText_leiji_licheng = (TextView) rootview.findViewById(R.id.leiji_licheng);
        mText_sudu = (TextView) rootview.findViewById(R.id.sudu_tv);
        mText_sudu_danwei = (TextView) rootview.findViewById(R.id.sudu_danwei);
        mText_dianliang = (TextView) rootview.findViewById(R.id.dianliang_tv);
        mImage_dianliang = (ImageView) rootview.findViewById(R.id.diangliang_iv);
        mText_dangtian_danwei = (TextView) rootview.findViewById(R.id.leiji_dangqian_danwei);
        mText_leiji_danwei = (TextView) rootview.findViewById(R.id.leiji_licheng_danwei);
        // Measuring with UNSPECIFIED and size 0 lets the image report its own content size, since
        // nothing has been laid out yet.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        mImage_yuan.measure(w, h);
        height = mImage_yuan.getMeasuredHeight();
        width = mImage_yuan.getMeasuredWidth();
        layoutParams = mImage_sudu.getLayoutParams();
        // Used for every delayed send: the second half of a mode command, the notification enable
        // and the resend of a stored password.
        mTimerHandler = new Handler();
        // Shared app-wide preferences; the keys used here are unit_state, device_saved, and each
        // device's string form, whose value is that device's password.
        preferences = MyApplication.preferences;
        preferencesEditor = preferences.edit();
        savedDevices = new HashSet<String>();
        savedDevices.add("a");
        // device_saved holds the devices whose code was accepted. When the key is absent, the
        // default set holding only "a" is used. savedDevices is a copy: preferences write a set
        // only when it differs from the one they hold, so their own must not change in place.
        savedDevices = new HashSet<String>(preferences.getStringSet("device_saved", savedDevices));
        batteryIconArray = new int[]{
                R.mipmap.dianliang_0,
                R.mipmap.dianliang_10,
                R.mipmap.dianliang_20,
                R.mipmap.dianliang_30,
                R.mipmap.dianliang_40,
                R.mipmap.dianliang_50,
                R.mipmap.dianliang_60,
                R.mipmap.dianliang_70,
                R.mipmap.dianliang_80,
                R.mipmap.dianliang_90,
                R.mipmap.dianliang_100,
        };
        // The timer posts message 8 every 1000 ms from the start while cm is non-null. onPause
        // cancels it, a cancelled Timer takes no new tasks, and a new one is made only when
        // initView runs again.
        cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (cm != null) {
                    mHandler.sendEmptyMessage(8);
                }
            }
        }, 0, 1000);
    }

    /**
     * isCurrent is set before any callback work; while the link is not Connected, the core is
     * given Back_Main as its background state, both here and in onResume.
     */
    @Override
    public void onStart() {
        super.onStart();
        isCurrent = true;
        // The core is created and this listener registered only once per fragment instance, until
        // onDestroy. onResume repeats the same guard.
        if (bluetoothCore == null) {
            bluetoothCore = BluetoothCore.getInstance().initializeBluetooth(getActivity());
            bluetoothCore.addBluetoothEventListener(this);
            bluetoothCore.startScan();
            Log.e("-------", "starScan");
        }

        if (bluetoothCore.getBluetoothState() != BluetoothCore.BluetoothState.Connected) {
            bluetoothCore.setBackground(BluetoothCore.BackgroundState.Back_Main);

        }
    }

    /**
     * Unit labels and the speed multiplier are read each time the screen comes back, so a change
     * made in settings applies on return. Any unit_state other than "Mile" or "KM" leaves num and
     * the labels as they were, and a missing key counts as "Mile".
     */
    @Override
    public void onResume() {
        super.onResume();
        unit_state = preferences.getString("unit_state", "Mile");
        if (unit_state.equals("Mile")) {
            num = 0.6213712;
            mText_sudu_danwei.setText("mi/h");
            mText_dangtian_danwei.setText("Trip(mi)");
            mText_leiji_danwei.setText("ODO(mi)");
        } else if (unit_state.equals("KM")) {
            num = 1;
            mText_sudu_danwei.setText("km/h");
            mText_dangtian_danwei.setText("Trip(km)");
            mText_leiji_danwei.setText("ODO(km)");
        }
        // Same guard as in onStart, so the core is fetched and the listener added only once per
        // fragment instance.
        if (bluetoothCore == null) {
            bluetoothCore = BluetoothCore.getInstance().initializeBluetooth(getActivity());
            bluetoothCore.addBluetoothEventListener(this);
            bluetoothCore.startScan();
            Log.e("-------", "starScan");
        }

        if (bluetoothCore.getBluetoothState() != BluetoothCore.BluetoothState.Connected) {
            bluetoothCore.setBackground(BluetoothCore.BackgroundState.Back_Main);

        }
    }

    /**
     * Removes this listener from the singleton returned by getInstance rather than through the
     * bluetoothCore field.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        BluetoothCore.getInstance().removeBluetoothEventListener(this);
    }

    /**
     * Clearing isCurrent stops password handling and disconnect alerts while the screen is hidden;
     * cancelling the timer ends the per-second scan requests.
     */
    @Override
    public void onPause() {
        super.onPause();
        isCurrent = false;
        timer.cancel();
    }

    /**
     * The Bluetooth icon opens DiscoverActivity and the settings icon opens SettingActivity, both
     * with CLEAR_TOP.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.vehicle_bluetooth:
                startActivity(new Intent(getActivity(), DiscoverActivity.class).
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.vehicle_setting:
                startActivity(new Intent(getActivity(), SettingActivity.class).
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.vehicle_mode:
                // A mode is set by two strings sent 80 ms apart, first from progress_roll and then
                // from progress_orientation, both at the same index.
                String[] progress_roll = {"FE5E020AEF", "FE5E040AEF", "FE5E0609EF"};
                final String[] progress_orientation = {"FE7E0308EF", "FE7E0609EF", "FE7E0908EF"};
                // Cycles to the mode after the one last reported: L asks for M, M for H, H for L.
                // Nothing changes on screen here; model_type and the button background change only
                // when the device's next 0xC6 frame arrives.
                switch (model_type) {
                    case MODEL_L:
                        bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA, progress_roll[MODEL_M], true);
                        mTimerHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA, progress_orientation[MODEL_M], true);
                            }
                        }, 80);
                        break;
                    case MODEL_M:
                        bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA, progress_roll[MODEL_H], true);
                        mTimerHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA, progress_orientation[MODEL_H], true);
                            }
                        }, 80);

                        break;
                    case MODEL_H:
                        bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA, progress_roll[MODEL_L], true);
                        mTimerHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA, progress_orientation[MODEL_L], true);
                            }
                        }, 80);
                        break;
                }
                break;
            // Which of the two power strings is sent depends on isStart; the button's selected
            // state follows only the next 0xC7 report, not the press.
            case R.id.kaiguanji:
                if (isStart == true) {
                    bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA, "FE0E000DEF", true);

                } else {
                    bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA, "FE0E010CEF", true);
                }
                break;
        }
    }

    /**
     * Each found device triggers another startScan while the adapter is enabled.
     */
    @Override
    public void deviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
        //发现设备的代码
        //判断设备是否有开启
        Log.d("mainFragemnt", "enable" + bluetoothCore.getAdapter().isEnabled());
        if (bluetoothCore.getAdapter().isEnabled()) {
            bluetoothCore.startScan();
        }
    }

    /**
     * Scanning is stopped as soon as a connection attempt starts.
     */
    @Override
    public void connectingToDevice(BluetoothDevice device) {
        //正连接到设备
        bluetoothCore.stopScan();
    }

    /**
     * The stored password is sent at once, read from preferences under the device's string form
     * (its address); with no entry only "CODE=" goes out. readyToUse may send the same code again
     * for a saved device.
     */
    @Override
    @TargetApi(18)
    public void deviceConnected(BluetoothGatt gatt, BluetoothDevice device) {
        /**
         * BLE设备通过蓝牙连接成功后，发送保存的密码
         */
        bluetoothCore.stopScan();
        isConnect = true;
        String code_save = preferences.getString(gatt.getDevice().toString(), "");
        //判断设备是否有开启
        Log.d("mainFragemnt", "enable" + bluetoothCore.getAdapter().isEnabled());
        if (bluetoothCore.getAdapter().isEnabled()) {
            bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA, "CODE=" + code_save);
        }
    }

    /**
     * While visible, scanning restarts and the disconnect alert is shown unless one is already up;
     * the dashboard is reset in every case, but only when the fragment is attached, because
     * showDefaultView needs getResources.
     */
    @Override
    public void deviceDisconnected(BluetoothGatt gatt, BluetoothDevice device) {
        /**
         * 设备断开连接
         */
        if (isCurrent) {
            bluetoothCore.startScan();
            // With the adapter missing or off, the core's device list is emptied and a separate
            // alert is shown, which the ordinary disconnect alert may follow.
            if (bluetoothCore.getAdapter() == null || !bluetoothCore.getAdapter().isEnabled()) {
                bluetoothCore.getDevices().clear();
                showDisconnectAdapterOff();
            }
            // alreadyShow lets only one showDisconnect dialog stand at a time. It is set after
            // show and cleared when that dialog's OK button, Back or an outside touch closes it.
            if (!alreadyShow) {
                showDisconnect();
            }
        }
        isConnect = false;
        if (isAdded()) {
            showDefaultView();
        }

    }

    @Override
    public void deviceCleared() {
    }

    /**
     * 100 ms later, and only if the link is still Connected, notifications are turned on for the
     * config characteristic that carries both the password replies and the data frames. A device
     * already in savedDevices is then sent its stored password after another 400 ms, 500 ms after
     * this call in all; device_save carries that password into the inner Runnable.
     */
    @Override
    public void readyToUse(final BluetoothGatt gatt) {
        try {
            mTimerHandler.postDelayed(new Runnable() {
                private String device_save;

                @Override
                @TargetApi(18)
                public void run() {
                    // 设定通知服务开启
                    if (bluetoothCore.getBluetoothState() == BluetoothCore.BluetoothState.Connected) {
                        Log.d(TAG, "mainFragemnt===" + bluetoothCore.getBluetoothState());
                        bluetoothCore.setNotificationForCharacteristic(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_CONFIG, true);
                        Log.e(TAG, gatt.getDevice().toString());
                        if (savedDevices.contains(gatt.getDevice().toString())) {
                            device_save = preferences.getString(gatt.getDevice().toString(), "");
                            Log.e(TAG, "davice_save11=" + gatt.getDevice().toString());
                            mTimerHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA, "CODE=" + device_save);
                                }
                            }, 400);
                        }
                    }
                }
            }, SET_NOTIFICATION_TIME_INTERVAL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only values from the config characteristic are handled. Each value is tested twice, first as
     * a text password reply (only while visible) and then as a six-byte data frame (whether or not
     * visible).
     */
    @Override
    @TargetApi(18)
    public void receivedNewValueForCharacteristic(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic ch, final String strValue, final int intValue, final byte[] rawValue, String description, int length) {
        UUID uuid = ch.getUuid();
        String code_ok = null;
        if (uuid.equals(BleDefinedUUID.Characteristic.UUID_CONFIG)) {

            try {
                code_ok = new String(rawValue, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            Log.d(TAG, "code=" + code_ok);

            if (isCurrent) {
                Log.d(TAG, "code_ok..............................." + code_ok);
                if (code_ok.equals("CODE_OK")) {
                    isConnect = true;
                    // The toast and the switch to Connected happen on the first CODE_OK after a
                    // connect or a rejection; later CODE_OK replies skip them.
                    if (!toasted) {
                        Toast.makeText(getActivity(), R.string.toast_conect_success, Toast.LENGTH_SHORT).show();
                        bluetoothCore.setBluetoothState(BluetoothCore.BluetoothState.Connected);
                        toasted = true;
                    }

                    // On a device's first acceptance it is added to the core's list, and
                    // everything the core has added is merged into savedDevices and written back,
                    // so device_saved only grows here; entries are removed only by the fourth
                    // rejection.
                    if (savedDevices.contains(device.toString()) == false) {
                        Log.i(TAG, savedDevices + "");
                        bluetoothCore.addDevice(device.toString());
                        Log.i(TAG, "device.tostring" + device.toString());
                        Log.i(TAG, "getAddedDevices()" + bluetoothCore.getAddedDevices());
                        savedDevices.addAll(bluetoothCore.getAddedDevices());
                        preferencesEditor.putStringSet("device_saved", savedDevices);
                        preferencesEditor.commit();
                        Log.d(TAG, "mainFragemnt===11" + gatt.getDevice().toString());
                    }
                    // Once a password has been typed, every later CODE_OK stores it under the
                    // replying device's key, even for another device.
                    if (value_psw != null) {
                        preferencesEditor.putString(gatt.getDevice().toString(), value_psw);
                        preferencesEditor.commit();
                    }
                } else if (code_ok.equals("CODE_NG")) {
                    Log.e(TAG, "CODE_NG");
                    toasted = false;
                    isConnect = false;
                    // The count stops at 4, so once there, every further rejection that follows a
                    // typed password repeats the fourth-rejection branch.
                    count_i += 1;
                    if (count_i > 4)
                        count_i = 4;
                    Log.e("", count_i + "");
                    // First rejection: the password dialog opens whether or not anything was
                    // typed. Second and third: the dialog opens again only if the user pressed OK
                    // since the last one. Fourth after a typed password: the device is dropped
                    // from device_saved, a warning is shown and the link is closed; its stored
                    // password entry remains.
                    if (count_i == 1) {
                        showBleSettingDlg();
                        Toast.makeText(getActivity(), R.string.error_passwd, Toast.LENGTH_SHORT).show();
                    } else if (count_i == 2) {
                        if (isClick) {
                            isClick = false;
                            showBleSettingDlg();
                            Toast.makeText(getActivity(), R.string.error_passwd, Toast.LENGTH_SHORT).show();

                        }

                    } else if (count_i == 3 && isClick) {
                        isClick = false;
                        showBleSettingDlg();
                        Toast.makeText(getActivity(), R.string.error_passwd, Toast.LENGTH_SHORT).show();
                    } else if (count_i == 4 && isClick) {
                        isClick = false;
                        savedDevices.remove(device.toString());
                        preferencesEditor.putStringSet("device_saved", savedDevices);
                        preferencesEditor.commit();
                        Toast.makeText(getActivity(), R.string.label_warning_disconnected_error_pswd, Toast.LENGTH_SHORT).show();
                        bluetoothCore.disconnect();
                        onceShow = false;
                    }

                }
            }
            // A frame is six bytes starting with 0xFE and ending with 0xEF; byte 1 is the command,
            // bytes 2 and 3 the data, and byte 4 is not checked. Masking with 0xFF turns Java's
            // signed bytes into 0–255.
            if (rawValue.length == 6 && (rawValue[0] & 0xFF) == 0xFE && (rawValue[5] & 0xFF) == 0xEF) {
                isConnect = true;
                int command = rawValue[1] & 0xFF;
                int valueH = rawValue[2] & 0xFF;
                int valueL = rawValue[3] & 0xFF;

                // Big-endian 16-bit value, e.g. bytes 0x01 and 0x2C give 256 + 44 = 300.
                int value = (valueH << 8) | valueL;

                Log.d(TAG, "command=" + command + "valueH=" + valueH + "valueL=" + valueL);
                // Two-digit lowercase hex strings of each data byte, e.g. 0x0A becomes "0a"; the
                // 0xC6 and 0xC7 cases read single digits from them.
                String valueHi = Integer.toHexString(valueH);
                if (valueHi.length() < 2) {
                    valueHi = "0" + valueHi;
                }
                String valueLi = Integer.toHexString(valueL);
                if (valueLi.length() < 2) {
                    valueLi = "0" + valueLi;
                }
                String s = valueHi + valueLi;


                Log.d(TAG, "licheng------------" + (s));
                switch (command) {
                    case 0xC2:
                        // 0xC2 is the total distance in tenths: 300 is shown as "30.0". The
                        // default locale chooses the decimal mark.
                        mText_leiji_licheng.setText(String.format("%.1f", value / 10f));
                        break;
                    case 0xC3:
                        // 0xC3 is the trip distance, scaled the same way as 0xC2.
                        mText_dangtian_licheng.setText(String.format("%.1f", value / 10f));
                        break;
                    case 0xC6:
                        // 高字节的低四位决定速度模式
                        Log.i("valueH", valueHi + "");
                        Log.i("valueL", valueLi + "");
                        // Only bb, the low hex digit of the high byte, is used; aa, cc and dd are
                        // parsed for the log. Example: high byte 0x14 gives ib 4, which is mode M;
                        // ib 0–2 means L, 3–4 means M and 5–15 means H.
                        String aa = valueHi.substring(0, 1);
                        String bb = valueHi.substring(1, 2);
                        String cc = valueLi.substring(0, 1);
                        String dd = valueLi.substring(1, 2);
                        int ia = Integer.parseInt(aa, 16);
                        Log.i("ia", ia + "");
                        int ib = Integer.parseInt(bb, 16);
                        Log.i("ib", ib + "");
                        Log.d("ia============", ia + "");
                        int ic = Integer.parseInt(cc, 16);
                        Log.i("ic", ic + "");
                        int id = Integer.parseInt(dd, 16);
                        // Drawables come from getResources, which needs the fragment attached, so
                        // a frame arriving while detached changes neither the background nor
                        // model_type.
                        if (isAdded()) {
                            if (ib < 3) {
                                mButton_mode.setBackground(getResources().getDrawable(R.drawable.selector_l));
                                model_type = MODEL_L;
                            } else if (ib < 5 && ib >= 3) {
                                mButton_mode.setBackground(getResources().getDrawable(R.drawable.selector_n));
                                model_type = MODEL_M;
                            } else {
                                mButton_mode.setBackground(getResources().getDrawable(R.drawable.selector_h));
                                model_type = MODEL_H;
                            }
                        }
                        break;
                    case 0xC7:
                        // The second digit of valueLi is the low nibble of the low byte: 0x01
                        // gives "1", power on; 0x02 gives "2", power off; any other digit leaves
                        // isStart and the button as they were.
                        String c = valueLi.substring(1, 2);
                        Log.d("xch", "c=" + c);
                        if (c.equals("2")) {
                            isStart = false;
                            mButton_kaiguan.setSelected(false);
                        } else if (c.equals("1")) {
                            isStart = true;
                            mButton_kaiguan.setSelected(true);
                        }
                        break;
                    case 0xC9:
                        // 0xC9 carries the battery percent in the high byte and the speed in
                        // tenths in the low byte. Battery is clamped to 0–100 and speed to 0–200;
                        // the masked bytes are never negative, so only the upper limits can bite.
                        int dianyuan = 0;
                        int sudu = 0;
                        if (valueH <= 0) {
                            valueH = 0;
                        } else if (valueH > 100) {
                            valueH = 100;
                        }
                        dianyuan = valueH;

                        if (valueL < 0) {
                            valueL = 0;
                        } else if (valueL > 200) {
                            valueL = 200;
                        }
                        sudu = valueL;
                        // Example in miles: low byte 120 gives 12.0 × 0.6213712 = 7.456, shown as
                        // "7.5". Locale.CHINA fixes the decimal mark to a dot.
                        float num_ten = (float) (sudu / 10f * num);
                        mText_sudu.setText(String.format(Locale.CHINA, "%.1f", num_ten));
                        // Fifteen progress steps per displayed unit: 7.456 gives 111, and 24.0
                        // fills the 360 maximum. In km the clamp of 200 (20.0) reaches 300.
                        mImage_sudu.setProgress((int) (15.0F * num_ten));
                        mText_dianliang.setText(dianyuan + "%");

                        // Example: 55 % falls in the 51–60 band and shows batteryIconArray[6].
                        if (dianyuan == 0) {
                            mImage_dianliang.setImageResource(batteryIconArray[0]);
                        } else if (dianyuan <= 10 && dianyuan >= 1) {
                            mImage_dianliang.setImageResource(batteryIconArray[1]);
                        } else if (dianyuan <= 20 && dianyuan >= 11) {
                            mImage_dianliang.setImageResource(batteryIconArray[2]);
                        } else if (dianyuan <= 30 && dianyuan >= 21) {
                            mImage_dianliang.setImageResource(batteryIconArray[3]);
                        } else if (dianyuan <= 40 && dianyuan >= 31) {
                            mImage_dianliang.setImageResource(batteryIconArray[4]);
                        } else if (dianyuan <= 50 && dianyuan >= 41) {
                            mImage_dianliang.setImageResource(batteryIconArray[5]);
                        } else if (dianyuan <= 60 && dianyuan >= 51) {
                            mImage_dianliang.setImageResource(batteryIconArray[6]);
                        } else if (dianyuan <= 70 && dianyuan >= 61) {
                            mImage_dianliang.setImageResource(batteryIconArray[7]);
                        } else if (dianyuan <= 80 && dianyuan >= 71) {
                            mImage_dianliang.setImageResource(batteryIconArray[8]);
                        } else if (dianyuan <= 90 && dianyuan >= 81) {
                            mImage_dianliang.setImageResource(batteryIconArray[9]);
                        } else if (dianyuan >= 91 && dianyuan <= 100) {
                            mImage_dianliang.setImageResource(batteryIconArray[10]);
                        }
                        break;

                }
            }


        }

    }

    /**
     * These values double as indexes into progress_roll and progress_orientation, so they must stay
     * 0, 1 and 2.
     */
    private static final int MODEL_L = 0;
    private static final int MODEL_M = 1;
    private static final int MODEL_H = 2;

    /**
     * Required by BluetoothEventListener; this screen does nothing with these three events.
     */
    @Override
    public void gotNotification(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic notification) {

    }

    @Override
    public void completeToWrite(boolean isSuccessful, BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic ch, String description) {

    }

    @Override
    public void newRssiAvailable(BluetoothGatt gatt, BluetoothDevice device, int rssi) {

    }


    /**
     * The override replaces LengthFilter's own check: length is counted with getCharacterNum, so
     * characters outside ASCII count twice, and the whole existing text counts, including any span
     * being replaced. An insert that would pass max_length is dropped whole with a toast, e.g.
     * with a limit of 6, "12345" plus a pasted "67" (5 + 2 = 7) keeps neither digit.
     */
    public static void lengthFilter(final Context context, EditText et, final int max_length, final int err_msg) {
        et.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(max_length) {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        int destCount = FragmentVehicle.getCharacterNum(dest.toString());
                        int sourceCount = FragmentVehicle.getCharacterNum(source.toString());

                        if ((destCount + sourceCount) > max_length) {
                            Toast.makeText(context, err_msg, Toast.LENGTH_SHORT).show();
                            source = "";
                        }

                        return source;
                    }
                }
        });
    }

    /**
     * Null or empty gives 0; otherwise the length plus getChineseNum, e.g. "12中" gives 3 + 1 = 4.
     */
    public static int getCharacterNum(final String content) {

        return (null == content || "".equals(content)) ? 0 : (content.length() + getChineseNum(content));

    }

    /**
     * 返回字符中中文数
     */
    public static int getChineseNum(String s) {

        int num = 0;
        char[] myChar = s.toCharArray();
        for (int i = 0; i < myChar.length; i++) {
            // A char survives the round trip through byte only if it is 0–0x7F or 0xFF80–0xFFFF,
            // because the byte is sign-extended back; every other char, including all CJK
            // ideographs, is counted.
            if ((char) (byte) myChar[i] != myChar[i]) {
                num++;
            }
        }
        return num;
    }


    /**
     * No guard flag, so each call opens a new alert; OK and an outside touch only close it.
     */
    private void showDisconnectAdapterOff() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(getString(R.string.label_common_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setTitle(getString(R.string.label_common_alert));
        builder.setMessage(R.string.toast_Disconnected);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void showDisconnect() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // OK restarts scanning, stop then start, only when the core is Disconnected or
        // Initialized; closing the alert any other way just clears the flag.
        builder.setPositiveButton(getString(R.string.label_common_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                alreadyShow = false;
                if (bluetoothCore.getBluetoothState().equals(BluetoothCore.BluetoothState.Disconnected) || bluetoothCore.getBluetoothState().equals(BluetoothCore.BluetoothState.Initialized)) {
                    bluetoothCore.stopScan();
                    bluetoothCore.startScan();
                }
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                alreadyShow = false;
            }
        });
        builder.setTitle(getString(R.string.label_common_alert));
        builder.setMessage(R.string.toast_Disconnected);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        alreadyShow = true;
    }


    /**
     * Any earlier password dialog is closed first, so at most one is open; a new one opens only
     * while the core reports Connected. Outside touches cannot close it, but Back can, and that
     * path runs neither button handler, so count_i is kept and the link stays up.
     */
    private void showBleSettingDlg() {
        if (mCurrentDlg != null) {
            mCurrentDlg.dismiss();
        }
        if (BluetoothCore.getInstance().getBluetoothState() == BluetoothCore.BluetoothState.Connected) {
            final EditText editValue = new EditText(getActivity());

            editValue.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Only the digits 0–9 are accepted, even though the input type also carries the
            // decimal flag; lengthFilter then limits the entry to a count of 6.
            editValue.setKeyListener(new NumberKeyListener() {
                @Override
                public int getInputType() {
                    return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
                }

                @Override
                protected char[] getAcceptedChars() {
                    String acceptedString = "0123456789";
                    char[] acceptedChars = new char[acceptedString.length()];
                    acceptedString.getChars(0, acceptedString.length(), acceptedChars, 0);
                    return acceptedChars;
                }
            });
            lengthFilter(getActivity(), editValue, 6, R.string.passwd_length_tip);
            mCurrentDlg = new AlertDialog.Builder(getActivity()).setTitle(R.string.blt_set_repassword).setCancelable(true).setIcon(
                    android.R.drawable.ic_dialog_alert).setView(editValue).setNegativeButton(
                    android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel closes the link and resets the rejection count, so the next
                            // connection starts again at the first rejection.
                            bluetoothCore.disconnect();
                            count_i = 0;
                            onceShow = false;
                            dialog.dismiss();
                        }
                    }).setPositiveButton(
                    android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // isClick is set even for an empty entry; an empty password closes the
                            // link instead of being sent.
                            isClick = true;
                            value_psw = editValue.getText().toString().trim();
                            if (value_psw.isEmpty()) {
                                onceShow = false;
                                Toast.makeText(getActivity(), R.string.empty_passwd, Toast.LENGTH_LONG).show();
                                bluetoothCore.disconnect();

                            } else {
                                // The typed password is sent here but stored only when the device
                                // answers CODE_OK.
                                bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA, "CODE=" + value_psw);
                                Log.e("Sen", "uuid=" + BleDefinedUUID.Characteristic.UUID_DATA);
                                dialog.dismiss();
                            }

                        }
                    }).create();
            mCurrentDlg.setCanceledOnTouchOutside(false);
            mCurrentDlg.show();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showDefaultView() {
        mText_sudu.setText("0.0");
        mText_dangtian_licheng.setText("0");
        mText_leiji_licheng.setText("0");
        mImage_sudu.setProgress(0);
        mButton_kaiguan.setSelected(false);
        mButton_mode.setBackground(getResources().getDrawable(R.drawable.selector_l));
        mImage_dianliang.setImageResource(batteryIconArray[0]);
        mText_dianliang.setText("0%");

    }
}

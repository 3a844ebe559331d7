/*
 * Settings screen that lets the user switch the speed unit between miles and kilometres, rename
 * the connected device and change its numeric password, while also reacting to BluetoothCore
 * events. Unit choices are written to the shared preferences at once. The rename and password
 * dialogs send text commands over the data characteristic through the shared BluetoothCore
 * instance. The activity registers as a Bluetooth listener in initView and unregisters in
 * onDestroy, and it only drives scanning on connect or disconnect while it is in the foreground.
 * Device notifications confirm renames and carry a six-byte frame, from which a beginner,
 * intermediate or advanced mode preference is derived and saved.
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
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.NumberKeyListener;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.ralteza.MyApplication;
import com.cn.ralteza.R;
import com.cn.ralteza.core.BleDefinedUUID;
import com.cn.ralteza.core.BluetoothCore;
import com.cn.ralteza.core.BluetoothEventListener;
import com.cn.ralteza.utils.Constants;

import java.util.UUID;

public class SettingActivity  extends AppCompatActivity implements View.OnClickListener,BluetoothEventListener {
    private ImageView mImage_back;
    private TextView mText_title;
    private ImageView mImage_unit;
    private RelativeLayout mRl_rename;
    private RelativeLayout mRl_repwd;
    private RelativeLayout mRl_tracking;

    /**
     * Tracks which unit is applied, so the unit icon's click handler can pick the opposite one.
     * initEvent overwrites it from the stored preference.
     */
    private boolean isMile = true;
    private String unit_state;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * The only value passed to showReName; it selects the rename dialog.
     */
    private static final int FUNC_SET_NAME = 1;
    /**
     * Shared by the rename and password dialogs. Each dismisses the previous one before showing
     * its own, so at most one of them is on screen.
     */
    private AlertDialog mCurrentDlg;
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 4:

                    break;
            }
        }
    };

    private String value_psw;//重置密码
    private BluetoothCore bluetoothCore;

    private boolean isCurrent;

    /**
     * Delay in milliseconds between readyToUse and enabling notifications on the config
     * characteristic.
     */
    private static final int SET_NOTIFICATION_TIME_INTERVAL = 100;
    private Handler mTimerHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
        initEvent();
    }
    private void initEvent(){
        mImage_back.setOnClickListener(this);
        mText_title.setText("Settings");
        mRl_rename.setOnClickListener(this);
        mRl_repwd.setOnClickListener(this);
        mRl_tracking.setOnClickListener(this);
        mImage_unit.setOnClickListener(this);

        // unit_state is read in initView, which must run first. A stored value other than Mile or
        // KM applies neither branch, so isMile stays true and the icon keeps its layout image.
        if (unit_state.equals("Mile")){
            changeSpeedMile();
        }else if (unit_state.equals("KM")){
            changeSpeedKm();
        }
    }
    private void initView(){
        mImage_back = (ImageView) findViewById(R.id.top_action_bar_back);
        mText_title = (TextView) findViewById(R.id.top_action_bar_title);
        mImage_unit = (ImageView) findViewById(R.id.change_danwei);
        mRl_rename = (RelativeLayout) findViewById(R.id.change_name);
        mRl_repwd = (RelativeLayout) findViewById(R.id.change_pwd);
        mRl_tracking = (RelativeLayout) findViewById(R.id.tracking);
        // The editor is created once here and reused by both unit methods.
        preferences = MyApplication.preferences;
        editor = preferences.edit();
        // Falls back to Mile when no unit has been stored yet.
        unit_state = preferences.getString("unit_state","Mile");

        mTimerHandler = new Handler();

        // Registers this activity as a BluetoothCore listener once per instance, until onDestroy.
        if (bluetoothCore==null){
            bluetoothCore = BluetoothCore.getInstance();
            bluetoothCore.addBluetoothEventListener(this);
            Log.e("-------","starScan");
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.top_action_bar_back:
                finish();
                break;
            case R.id.change_danwei:
                // Toggles to the unit that is not applied now; both branches persist the new
                // choice.
                if (isMile){
                    changeSpeedKm();
                }else {
                    changeSpeedMile();
                }
                break;
            case R.id.change_name:
                showReName(FUNC_SET_NAME);
                break;
            case R.id.change_pwd:
                showRePwdDialog();
                break;
        }
    }
    /**
     * Shows the sudu_mi image, saves KM with a synchronous commit, and clears isMile so the next
     * tap switches back to miles.
     */
    private void changeSpeedKm(){
        mImage_unit.setImageResource(R.mipmap.sudu_mi);
        editor.putString("unit_state", "KM");
        editor.commit();
        isMile = false;
    }
    /**
     * Mirror of changeSpeedKm: shows the sudu_km image, saves Mile and sets isMile.
     */
    private void changeSpeedMile(){
        mImage_unit.setImageResource(R.mipmap.sudu_km);
        editor.putString("unit_state","Mile");
        editor.commit();
        isMile = true;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Bluetooth callbacks only touch scanning and connection state between onResume and
        // onPause.
        isCurrent = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isCurrent = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView. Without it, the destroyed activity would stay
        // registered with BluetoothCore and keep receiving callbacks.
        bluetoothCore.removeBluetoothEventListener(this);
    }

    //Blt 部分
    @Override
    public void deviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {

    }

    @Override
    public void connectingToDevice(BluetoothDevice device) {
        // Only the foreground screen stops the scan and records Connected, which is the state the
        // delayed check in readyToUse reads.
        if (isCurrent) {
            bluetoothCore.stopScan();
            bluetoothCore.setBluetoothState(BluetoothCore.BluetoothState.Connected);
        }
    }

    @Override
    public void deviceConnected(BluetoothGatt gatt, BluetoothDevice device) {

    }

    @Override
    public void deviceDisconnected(BluetoothGatt gatt, BluetoothDevice device) {
        // Restarts scanning and records Disconnected, again only while this screen is in the
        // foreground.
        if (isCurrent) {
            bluetoothCore.startScan();
            bluetoothCore.setBluetoothState(BluetoothCore.BluetoothState.Disconnected);
        }
    }

    @Override
    public void deviceCleared() {

    }

    @Override
    public void readyToUse(BluetoothGatt gatt) {
        // Notifications are enabled after a 100 ms delay. The state is read again when the
        // runnable fires, so a link that drops within that window is skipped. Unlike the connect
        // and disconnect callbacks, this runs whether or not the screen is in the foreground.
        mTimerHandler.postDelayed(new Runnable() {
            public void run() {
                if (bluetoothCore.getBluetoothState() == BluetoothCore.BluetoothState.Connected) {
                    bluetoothCore.setNotificationForCharacteristic(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_CONFIG, true);
                }
            }
        }, SET_NOTIFICATION_TIME_INTERVAL);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void receivedNewValueForCharacteristic(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic ch, String strValue, int intValue, byte[] rawValue, String timestamp, int eventSource) {
        final UUID uuid = ch.getUuid();
        String code_ok;
        // The config characteristic carries text replies; SETNAMEOK acknowledges the SN+ command
        // sent from the rename dialog. The frame check below still runs for every characteristic,
        // including this one.
        if (uuid.equals(BleDefinedUUID.Characteristic.UUID_CONFIG)){
            code_ok = new String(rawValue);
            if("SETNAMEOK".equals(code_ok)){
                Toast.makeText(this,R.string.setting_rename_success,Toast.LENGTH_SHORT).show();
            }
        }
        int command;
        int valueh;
        int valuel;
        // A frame is six bytes that start with 0xAA and end with 0xBB. Byte 1 is the command,
        // bytes 2 and 3 hold the value, and byte 4 is not read here. Masking with 0xFF turns the
        // signed bytes into 0 to 255.
        if (rawValue.length==6 && (rawValue[0] & 0xFF)==0xaa && (rawValue[5]& 0xFF)==0xbb){
            command = rawValue[1]&0xFF;
            valueh = rawValue[2]&0xFF;
            valuel = rawValue[3]&0xFF;
            // Padding to two hex digits lets the substrings below always split out the high and
            // low nibble; for example 0x05 becomes "05" rather than "5".
            String valueh_string = Integer.toHexString(valueh);
            if (valueh_string.length()<2) {
                valueh_string = "0"+valueh_string;
            }
            String valuel_string = Integer.toHexString(valuel);
            if (valuel_string.length()<2) {
                valuel_string = "0"+valuel_string;
            }
            switch (command){
                case 0xF6:
                    Log.i("valueH",valueh_string + "");
                    Log.i("valueL",valuel_string + "");
                    // a and b are the high and low nibbles of byte 2, and c and d are those of
                    // byte 3. a is only logged.
                    String a = valueh_string.substring(0,1);
                    String b = valueh_string.substring(1,2);
                    String c = valuel_string.substring(0,1);
                    String d = valuel_string.substring(1,2);

                    int ia = Integer.parseInt(a,16);
                    Log.i("ia",ia + "");
                    int ib = Integer.parseInt(b,16);
                    Log.i("ib",ib + "");
                    int ic = Integer.parseInt(c,16);
                    Log.i("ic",ic + "");
                    // The nibble c, from 0 to 15, is clamped to 1 to 10 before the mode test.
                    if (ic>10){
                        ic = 10;
                    }else if (ic<1){
                        ic = 1;
                    }
                    int id = Integer.parseInt(d,16);

                    Log.i("id","progress_sudu--------------" + ib + "------" + id + "-------" +ic);
                    // Example: value bytes 0x12 0x34 give b=2, c=3, d=4, which is within 4/5/6,
                    // but b exceeds 1, so intermediate is saved. Bytes 0x01 0x23 give b=1, c=2,
                    // d=3 and save beginner. Any of b above 4, d above 5 or c above 6 saves
                    // advanced.
                    if (ib<=4 && id<=5 && ic<=6){
                        if (ib<=1 && id<=3 && ic<=3){
                            preferences.edit().putString(Constants.PREFERENCE_MODE_SELECT, Constants.PREFERENCE_MODE_BEGINNER).commit();
                        }else {
                            preferences.edit().putString(Constants.PREFERENCE_MODE_SELECT, Constants.PREFERENCE_MODE_INTERMEDIATE).commit();
                        }
                    }else {
                        preferences.edit().putString(Constants.PREFERENCE_MODE_SELECT, Constants.PREFERENCE_MODE_ADVANCED).commit();
                    }
                    break;
            }
        }
    }

    @Override
    public void gotNotification(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic characteristic) {

    }

    @Override
    public void completeToWrite(boolean success, BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic ch, String message) {

    }

    @Override
    public void newRssiAvailable(BluetoothGatt gatt, BluetoothDevice peripheral, int rssi) {

    }


    /**
     * Builds the rename dialog in code after dismissing any open dialog. A whichFunc other than
     * FUNC_SET_NAME shows nothing.
     */
    private void showReName(int whichFunc) {
        if (mCurrentDlg != null) {
            mCurrentDlg.dismiss();
        }

        if(whichFunc == FUNC_SET_NAME) {
            // Inside this branch setName is always true, so the letters-and-digits listener, the
            // length filter and the SN+ command are the ones used.
            final boolean setName = (whichFunc == FUNC_SET_NAME);

            final EditText editValue = new EditText(this);
            editValue.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if(setName == false) {
                editValue.setKeyListener(new NumberKeyListener() {
                    public int getInputType() {
                        return android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL;
                    }
                    @Override
                    protected char[] getAcceptedChars() {
                        String acceptedString = "0123456789";
                        char[] acceptedChars = new char[acceptedString.length()];
                        acceptedString.getChars(0, acceptedString.length(), acceptedChars, 0);
                        return acceptedChars;
                    }
                });
            } else {
                // NumberKeyListener accepts only the characters returned below, so typed input is
                // limited to ASCII letters and digits while the text input type keeps a normal
                // keyboard.
                editValue.setKeyListener(new NumberKeyListener() {
                    @Override
                    public int getInputType() {
                        return android.text.InputType.TYPE_CLASS_TEXT;
                    }
                    @Override
                    protected char[] getAcceptedChars() {
                        String acceptedString = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
                        char[] acceptedChars = new char[acceptedString.length()];
                        acceptedString.getChars(0, acceptedString.length(), acceptedChars, 0);
                        return acceptedChars;
                    }
                });
                // Since only ASCII is accepted, the weighted count equals the plain length, which
                // caps names at 10 characters.
                lengthFilter(this, editValue, 10, R.string.name_length_tip );
            }

            mCurrentDlg = new AlertDialog.Builder(this)
                    .setTitle(R.string.label_main_menu_rename)
                    .setCancelable(true).setView(editValue)
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Trimming makes whitespace-only input count as empty. Empty input
                            // only shows a toast, and the dialog still closes when the button is
                            // pressed.
                            String value = editValue.getText().toString().trim();
                            if(value.isEmpty() == true) {
                                Toast.makeText(getApplicationContext(), R.string.empty_name, Toast.LENGTH_LONG).show();
                            } else {
                                if(setName) {
                                    // Sends SN+ followed by the name on the data characteristic.
                                    // Success is reported later by the SETNAMEOK reply handled in
                                    // receivedNewValueForCharacteristic.
                                    bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService,BleDefinedUUID.Characteristic.UUID_DATA,"SN+"+value);
                                }else {
                                    bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService,BleDefinedUUID.Characteristic.UUID_DATA,"SC+"+value);
                                }
                            }
                        }
                    }).create();
            // Touches outside the dialog are ignored, but back still cancels it because it is
            // cancelable.
            mCurrentDlg.setCanceledOnTouchOutside(false);
            mCurrentDlg.show();
        }
    }

    /**
     * 重设置密码
     */
    private void showRePwdDialog() {
        // Resizes the window and shows the soft keyboard so the password field stays visible above
        // it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        if (mCurrentDlg != null) {
            mCurrentDlg.dismiss();
        }
        final EditText editValue = new EditText(this);
        editValue.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Digits only, with a numeric keyboard.
        editValue.setKeyListener(new NumberKeyListener() {
            public int getInputType() {
                return android.text.InputType.TYPE_CLASS_NUMBER
                        | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL;
            }

            @Override
            protected char[] getAcceptedChars() {
                String acceptedString = "0123456789";
                char[] acceptedChars = new char[acceptedString.length()];
                acceptedString.getChars(0, acceptedString.length(),
                        acceptedChars, 0);
                return acceptedChars;
            }
        });

        // Every accepted digit counts as one, so the password is capped at six digits.
        lengthFilter(this, editValue, 6, R.string.passwd_length_tip);

        mCurrentDlg = new AlertDialog.Builder(this)
                .setTitle(R.string.blt_set_repassword)
                .setCancelable(true).setView(editValue)
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                mHandler.sendEmptyMessage(4);
                            }
                        })
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                value_psw = editValue.getText()
                                        .toString().trim();
                                if (value_psw.isEmpty() == true) {
                                    Toast.makeText(getApplicationContext(),
                                            R.string.empty_passwd,
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    // 写入蓝牙模块----修改密码
                                    bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService,
                                            BleDefinedUUID.Characteristic.UUID_DATA, "SC+" + value_psw);
                                    // The result toast appears right after sending, without
                                    // waiting for any reply from the device.
                                    Toast.makeText(getApplicationContext(),
                                            R.string.label_main_menu_renpwd_result,
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }).create();
        mCurrentDlg.setCanceledOnTouchOutside(false);
        mCurrentDlg.show();
        mHandler.sendEmptyMessage(4);
    }

    /**
     * setFilters replaces any filters already on the field. Because filter is overridden without
     * calling super, LengthFilter's own cap is not applied; the weighted count below stands in.
     */
    public static void lengthFilter(final Context context,
                                    EditText editText, final int max_length, final int err_msg) {
        InputFilter[] filters = new InputFilter[] { new InputFilter.LengthFilter(
                max_length) {
            @Override
            public CharSequence filter(CharSequence source, int start,
                                       int end, Spanned dest, int dstart, int dend) {
                // The text already in the field and the text being added are counted, using the
                // weighted count below. An edit is refused once that count is above max_length.
                // Returning "" inserts nothing.
                int destLen = getCharacterNum(dest.toString()) + getCharacterNum(source.toString());
                // With max_length 6 and "12345" in the field, typing "6" gives a count of 6 and is
                // kept. Typing another digit gives 7, so the toast appears and the digit is
                // dropped. All of dest is counted, even when the edit replaces a selection.
                if (destLen > max_length) {
                    Toast.makeText(context, err_msg, Toast.LENGTH_SHORT)
                            .show();
                    return "";
                }
                return source;
            }
        } };
        editText.setFilters(filters);
    }

    /**
     * 计算字符长度
     */
    public static int getCharacterNum(final String content) {
        // Null or empty gives 0. Otherwise each character counts one, plus one more for each
        // character counted by getChineseNum; for example "ab中" gives 3 + 1 = 4.
        return null == content || "".equals(content) ? 0 : content.length()
                + getChineseNum(content);
    }

    /**
     * 增加每个字符的含义 比如：不换行的空格也算一个长度
     */
    public static int getChineseNum(String s) {
        int num = 0;
        char[] myChar = s.toCharArray();
        for (int i = 0; i < myChar.length; i++) {
            // Casting to byte keeps the low 8 bits, and casting back sign-extends them. Only 0x00
            // to 0x7F and 0xFF80 to 0xFFFF survive unchanged. For example, 'é' (0xE9) becomes
            // 0xFFE9 and is counted.
            if ((char) (byte) myChar[i] != myChar[i]) {
                num++;
            }
        }
        return num;
    }
}

/*
 * Drives MainActivity, DiscoverActivity and SettingActivity against a PlayedVehicle. It checks the
 * text protocol (CODE=, SN+ and SC+ writes, and CODE_NG, CODE_OK and SETNAMEOK replies), the
 * six-byte frames that fill the dashboard and settings, and what ends up in the preferences. Each
 * test gets a fresh vehicle and BluetoothCore, then a MainActivity, and most tests connect
 * directly through connect() rather than by scanning.
 */
package com.cn.ralteza;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.ralteza.activity.MainActivity;
import com.cn.ralteza.activity.SettingActivity;
import com.cn.ralteza.core.BluetoothCore;
import com.cn.ralteza.core.DiscoverActivity;
import com.cn.ralteza.utils.CircleView;
import com.cn.ralteza.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;

import static com.cn.ralteza.PlayedVehicle.ADDRESS;
import static com.cn.ralteza.PlayedVehicle.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VehicleTest {
    private PlayedVehicle vehicle;
    private ActivityController<MainActivity> main;
    private SharedPreferences preferences;

    /**
     * The vehicle comes first because its constructor replaces the BluetoothCore instance that
     * MainActivity then uses.
     */
    @Before
    public void startMain() {
        vehicle = new PlayedVehicle();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        preferences = MyApplication.preferences;
    }

    @After
    public void closeMain() {
        // Tears down whichever MainActivity the field holds at the end, including one a test built
        // in place of the first.
        main.pause().stop().destroy();
    }

    private void connect() {
        // Skips scanning: the app connects straight to the played device, and the vehicle accepts
        // at once.
        BluetoothCore.getInstance().connectDevice(vehicle.device);
        vehicle.acceptConnection();
    }

    private String text(int id) {
        return ((TextView) main.get().findViewById(id)).getText().toString();
    }

    private int progress() {
        // Reads the speed view's private progress field by reflection; the tests compare this
        // value with the shown speed.
        return ReflectionHelpers.getField(main.get().findViewById(R.id.vehicle_sudu), "progress");
    }

    private static int shownRes(ImageView view) {
        // Returns the resource id the drawable was created from, so tests compare ids rather than
        // images.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static int backgroundRes(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** Types into the latest dialog's field and presses OK. */
    private static void answerDialog(String typed) {
        // Expects the dialog's custom view to be an EditText; a dialog with any other view fails
        // with ClassCastException.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(typed);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    @Test
    public void deviceListShowsFoundDeviceAndConnectsToTappedOne() throws InterruptedException {
        // An advertisement reaches only scans that are running, so the test stops the scan and
        // waits for the screen to start a fresh one before answering it.
        BluetoothCore.getInstance().stopScan();
        Thread.sleep(1500); // the vehicle screen restarts the scan every second of the wall clock
        idle(0);
        vehicle.advertise(-60);
        main.get().findViewById(R.id.vehicle_bluetooth).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(DiscoverActivity.class.getName(), intent.getComponent().getClassName());
        DiscoverActivity list = Robolectric.buildActivity(DiscoverActivity.class, intent).setup().get();
        ListView listView = (ListView) list.findViewById(R.id.discover_list);
        assertEquals(1, listView.getCount());
        // Rows read as the name, four spaces, the RSSI and dBm.
        assertEquals("Vehicle-1    -60 dBm", listView.getItemAtPosition(0));
        vehicle.advertise(-48);
        // A second advertisement from the same device updates the RSSI shown in the first row.
        assertEquals("Vehicle-1    -48 dBm", listView.getItemAtPosition(0));
        shadowOf(listView).performItemClick(0);
        // Tapping a row finishes the list and starts the connection, which the vehicle accepts
        // next.
        assertTrue(list.isFinishing());
        vehicle.acceptConnection();
        // With no code stored for this device, the app sends CODE= with nothing after it.
        assertEquals("CODE=", vehicle.writtenText());
    }

    @Test
    public void codeIsSentCheckedSavedAndDroppedAfterFourthRejection() throws IOException {
        // The stored code is keyed by the device's toString(), which is its address, and the saved
        // set starts with an unrelated entry.
        preferences.edit().putString(vehicle.device.toString(), "123456").putStringSet("device_saved", Collections.singleton("a")).commit();
        main.pause().stop().destroy(); // the screen opened again: only the new one answers
        main = Robolectric.buildActivity(MainActivity.class).setup();
        connect();
        assertEquals(Collections.singletonList("CODE=123456"), vehicle.sent);
        idle(600);

        vehicle.notify("CODE_NG");
        // A rejection shows a toast and a dialog that asks for the code again.
        assertEquals("Wrong code", ShadowToast.getTextOfLatestToast());
        answerDialog("654321");
        assertEquals("CODE=654321", vehicle.writtenText());
        vehicle.notify("CODE_OK");
        assertEquals("The vehicle is connected", ShadowToast.getTextOfLatestToast());
        // On acceptance, the device joins the saved set and the code typed last is stored.
        assertTrue(preferences.getStringSet("device_saved", null).contains(vehicle.device.toString()));
        assertEquals("654321", preferences.getString(vehicle.device.toString(), null));

        // The rejection before CODE_OK still counts. This loop adds the second and third
        // rejections, and the next CODE_NG is the fourth.
        for (String code : new String[]{"1", "2"}) {
            vehicle.notify("CODE_NG");
            answerDialog(code);
        }
        vehicle.notify("CODE_NG");
        assertEquals("Wrong code too many times: disconnected", ShadowToast.getTextOfLatestToast());
        // The fourth rejection removes the device from the saved set and closes the GATT
        // connection. The removal also reaches the preferences file on disk, as the XML check
        // below confirms.
        assertFalse(preferences.getStringSet("device_saved", null).contains(vehicle.device.toString()));
        assertTrue(shadowOf(vehicle.gatt).isClosed());
        File stored = new File(main.get().getDataDir(), "shared_prefs/" + Constants.APP_IDENTIFIER + ".xml");
        assertFalse(new String(Files.readAllBytes(stored.toPath())).contains("<string>" + vehicle.device + "</string>"));
    }

    @Test
    public void emptyCodeShowsToastAndDisconnects() {
        connect();
        vehicle.notify("CODE_NG");
        answerDialog("");
        assertEquals("The code cannot be empty", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(vehicle.gatt).isClosed());
        assertEquals(BluetoothCore.BluetoothState.Disconnected, BluetoothCore.getInstance().getBluetoothState());
    }

    @Test
    public void codeFieldRefusesMoreThanSixDigits() {
        connect();
        vehicle.notify("CODE_NG");
        EditText field = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // Seven digits are refused as a whole, which leaves the field empty, while six digits are
        // kept.
        field.setText("1234567");
        assertEquals("", field.getText().toString());
        assertEquals("The code has at most 6 digits", ShadowToast.getTextOfLatestToast());
        field.setText("123456");
        assertEquals("123456", field.getText().toString());
    }

    @Test
    public void dashboardShowsFramesAndResetsOnDisconnect() {
        connect();
        // Worked values: the bytes 0x01, 0x2C form 300, shown as 30.0, and 0x00, 0x7B form 123,
        // shown as 12.3. Mode report 0x03 gives the N button, and power 0x0001 selects the power
        // button. Battery 47 shows 47% with the 50 icon. Raw speed 120 shows 7.5 mi/h with
        // progress 111.
        vehicle.frame(0xFE, 0xC2, 0x01, 0x2C, 0xEF);
        vehicle.frame(0xFE, 0xC3, 0x00, 0x7B, 0xEF);
        vehicle.frame(0xFE, 0xC6, 0x03, 0x00, 0xEF);
        vehicle.frame(0xFE, 0xC7, 0x00, 0x01, 0xEF);
        vehicle.frame(0xFE, 0xC9, 47, 120, 0xEF);
        assertEquals("30.0", text(R.id.leiji_licheng));
        assertEquals("12.3", text(R.id.dangtian_licheng));
        assertEquals(R.drawable.selector_n, backgroundRes(main.get().findViewById(R.id.vehicle_mode)));
        assertTrue(main.get().findViewById(R.id.kaiguanji).isSelected());
        assertEquals("7.5", text(R.id.sudu_tv));
        assertEquals("mi/h", text(R.id.sudu_danwei));
        assertEquals(111, progress());
        assertEquals("47%", text(R.id.dianliang_tv));
        assertEquals(R.mipmap.dianliang_50, shownRes((ImageView) main.get().findViewById(R.id.diangliang_iv)));

        // On disconnection a dialog appears, and speed, battery, progress, power and the mode
        // button return to their idle values.
        shadowOf(vehicle.gatt).notifyDisconnection(ADDRESS);
        idle(0);
        assertEquals("The vehicle is disconnected", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("0.0", text(R.id.sudu_tv));
        assertEquals("0%", text(R.id.dianliang_tv));
        assertEquals(0, progress());
        assertFalse(main.get().findViewById(R.id.kaiguanji).isSelected());
        assertEquals(R.drawable.selector_l, backgroundRes(main.get().findViewById(R.id.vehicle_mode)));
    }

    @Test
    public void modeAndPowerButtonsWriteTheirFrames() {
        connect();
        idle(600);
        main.get().findViewById(R.id.vehicle_mode).performClick();
        // One click writes two frames, the second 80 ms after the first, so each is read from the
        // latest write at its own time.
        assertEquals("FE5E040AEF", vehicle.writtenHex());
        idle(80);
        assertEquals("FE7E0609EF", vehicle.writtenHex());
        // The power frame follows the last reported state: while off it sends 01, and after the
        // vehicle reports 0x0001 it sends 00.
        main.get().findViewById(R.id.kaiguanji).performClick();
        assertEquals("FE0E010CEF", vehicle.writtenHex());
        vehicle.frame(0xFE, 0xC7, 0x00, 0x01, 0xEF);
        main.get().findViewById(R.id.kaiguanji).performClick();
        assertEquals("FE0E000DEF", vehicle.writtenHex());
    }

    private SettingActivity openSettings() {
        main.get().findViewById(R.id.vehicle_setting).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    @Test
    public void unitToggleIsStoredAndUsedByVehicleScreen() {
        connect();
        // Main is paused here and resumed later around the settings screen, as when it is covered
        // and then returned to.
        main.pause();
        SettingActivity settings = openSettings();
        ImageView unit = (ImageView) settings.findViewById(R.id.change_danwei);
        unit.performClick();
        assertEquals("KM", preferences.getString("unit_state", null));
        // After switching to KM the icon is sudu_mi; back in Mile it is sudu_km.
        assertEquals(R.mipmap.sudu_mi, shownRes(unit));
        settings.findViewById(R.id.top_action_bar_back).performClick();
        assertTrue(settings.isFinishing());
        main.resume();
        vehicle.frame(0xFE, 0xC9, 47, 120, 0xEF);
        // The same raw speed 120 reads 12.0 km/h with progress 180, against 7.5 mi/h and 111 in
        // miles.
        assertEquals("12.0", text(R.id.sudu_tv));
        assertEquals("km/h", text(R.id.sudu_danwei));
        assertEquals("Trip(km)", text(R.id.leiji_dangqian_danwei));
        assertEquals(180, progress());
        unit.performClick();
        assertEquals("Mile", preferences.getString("unit_state", null));
        assertEquals(R.mipmap.sudu_km, shownRes(unit));
    }

    @Test
    public void renameSendsNameAndShowsVehicleConfirmation() {
        // A destroyed settings screen must not react to SETNAMEOK, which is why exactly one toast
        // is expected below.
        Robolectric.buildActivity(SettingActivity.class).setup().pause().stop().destroy(); // no longer listens
        connect();
        idle(200); // past the vehicle screen's subscription
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.change_name).performClick();
        EditText field = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // Eleven characters are refused as a whole; the five-character name below is accepted.
        field.setText("Bike1Bike1X");
        assertEquals("", field.getText().toString());
        answerDialog("Bike1");
        assertEquals("SN+Bike1", vehicle.writtenText());
        // Clears earlier toasts so the count below covers the vehicle's reply alone.
        ShadowToast.reset();
        vehicle.notify("SETNAMEOK");
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("The vehicle was renamed", ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.change_name).performClick();
        // A lone space counts as an empty name.
        answerDialog(" ");
        assertEquals("The name cannot be empty", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void codeChangeSendsCode() {
        connect();
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.change_pwd).performClick();
        answerDialog("2468");
        assertEquals("SC+2468", vehicle.writtenText());
        assertEquals("The new code was sent to the vehicle", ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.change_pwd).performClick();
        answerDialog("");
        assertEquals("The code cannot be empty", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ridingModeFrameStoresModeByThresholds() {
        connect();
        openSettings();
        // Each row holds a high byte, a low byte and the mode the settings should store. Frames
        // here use head 0xAA and tail 0xBB.
        Object[][] cases = {
                {0x11, 0x33, Constants.PREFERENCE_MODE_BEGINNER},
                {0x10, 0x03, Constants.PREFERENCE_MODE_BEGINNER},
                {0x12, 0x33, Constants.PREFERENCE_MODE_INTERMEDIATE},
                {0x14, 0x65, Constants.PREFERENCE_MODE_INTERMEDIATE},
                {0x15, 0x00, Constants.PREFERENCE_MODE_ADVANCED},
                {0x10, 0x73, Constants.PREFERENCE_MODE_ADVANCED},
                {0x10, 0x16, Constants.PREFERENCE_MODE_ADVANCED},
        };
        for (Object[] c : cases) {
            vehicle.frame(0xAA, 0xF6, (Integer) c[0], (Integer) c[1], 0xBB);
            assertEquals(c[2], preferences.getString(Constants.PREFERENCE_MODE_SELECT, null));
        }
        // A wrong tail is ignored: 0x11, 0x33 would store beginner, but the advanced mode from the
        // last row stays.
        vehicle.frame(0xAA, 0xF6, 0x11, 0x33, 0xBC);
        assertEquals(Constants.PREFERENCE_MODE_ADVANCED, preferences.getString(Constants.PREFERENCE_MODE_SELECT, null));
    }

    @Test
    public void modeReportPicksButtonAndNextModeByLowNibble() {
        connect();
        // The button follows the report's low nibble: 0x12 (nibble 2) gives the L button, 3 and 4
        // give N, and 5 gives H.
        int[][] cases = {{0x12, R.drawable.selector_l}, {0x03, R.drawable.selector_n}, {0x04, R.drawable.selector_n}, {0x05, R.drawable.selector_h}};
        for (int[] c : cases) {
            vehicle.frame(0xFE, 0xC6, c[0], 0x00, 0xEF);
            assertEquals(c[1], backgroundRes(main.get().findViewById(R.id.vehicle_mode)));
        }
        main.get().findViewById(R.id.vehicle_mode).performClick();
        // After the H report a click writes value 02, whereas connect() alone led to 04 in the
        // mode-button test.
        assertEquals("FE5E020AEF", vehicle.writtenHex());
    }

    @Test
    public void batteryAndSpeedAreClampedAndBucketed() {
        connect();
        // Battery buckets: 0 shows the empty icon, 1 to 10 the 10 icon, 11 the 20 icon, and 100 or
        // more the full icon, with the text capped at 100%.
        int[][] cases = {{0, R.mipmap.dianliang_0}, {1, R.mipmap.dianliang_10}, {10, R.mipmap.dianliang_10},
                {11, R.mipmap.dianliang_20}, {100, R.mipmap.dianliang_100}, {255, R.mipmap.dianliang_100}};
        for (int[] c : cases) {
            vehicle.frame(0xFE, 0xC9, c[0], 0xFF, 0xEF);
            assertEquals(Math.min(c[0], 100) + "%", text(R.id.dianliang_tv));
            assertEquals(c[1], shownRes((ImageView) main.get().findViewById(R.id.diangliang_iv)));
        }
        // Raw speed 0xFF, sent in every frame above, is capped too: it shows 12.4 mi/h and
        // progress 186.
        assertEquals("12.4", text(R.id.sudu_tv));
        assertEquals(186, progress());
        // Tail 0xEE is ignored, so the 100% from the 255 frame stays.
        vehicle.frame(0xFE, 0xC9, 50, 50, 0xEE);
        assertEquals("100%", text(R.id.dianliang_tv));
    }
}

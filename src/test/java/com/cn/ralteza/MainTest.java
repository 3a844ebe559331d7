/*
 * Robolectric tests for the launch flow, the intro pager, the main screen's tabs and system UI,
 * press-back-to-exit and location history. They build real activities through the Robolectric
 * activity controller and read started intents and toasts through shadows. Some checks depend on
 * app-wide state: the first-launch preference, MyApplication's activity list and the delegate's
 * database.
 */
package com.cn.ralteza;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewFlipper;

import com.cn.ralteza.activity.LauncherActivity;
import com.cn.ralteza.activity.MainActivity;
import com.cn.ralteza.activity.WelcomeIntroductionActivity;
import com.cn.ralteza.core.ApplicationDelegate;
import com.cn.ralteza.core.DatabaseHelper;
import com.cn.ralteza.core.LocationItem;
import com.cn.ralteza.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static com.cn.ralteza.PlayedVehicle.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /** The host runs the fade's frames as the clock passes: the hand-off comes after 3 s of it. */
    private static String splashTarget() {
        // The clock is read before the launcher is built, so the time that passes while idling can
        // be checked afterwards.
        long start = SystemClock.uptimeMillis();
        LauncherActivity splash = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        idle(0);
        // The launcher may hand off only after at least 3000 ms of its clock have passed.
        assertTrue(SystemClock.uptimeMillis() - start >= 3000);
        assertTrue(splash.isFinishing());
        // Returns the class name of the screen the launcher started, for the caller to compare.
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashOpensIntroOnFirstLaunchAndMainAfterIt() {
        // With the first-launch flag unset, the launcher is expected to open the intro.
        assertEquals(WelcomeIntroductionActivity.class.getName(), splashTarget());
        // commit writes synchronously, so the second launcher reads the flag as false and opens
        // main.
        MyApplication.preferences.edit().putBoolean(Constants.PREFERENCES_FIRST_LAUNCHING, false).commit();
        assertEquals(MainActivity.class.getName(), splashTarget());
    }

    /**
     * Sends only a down and an up event at y 100, so the horizontal distance and its sign decide
     * the swipe.
     */
    private static void swipe(View view, float fromX, float toX) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void introSwipesWithoutWrapAndEnjoyOpensMain() {
        WelcomeIntroductionActivity intro = Robolectric.buildActivity(WelcomeIntroductionActivity.class).setup().get();
        ViewFlipper flipper = (ViewFlipper) intro.findViewById(R.id.viewFlipper);
        // A right swipe on the first page must not wrap around to the last page.
        swipe(flipper, 100, 300);
        assertEquals(0, flipper.getDisplayedChild());
        // A 50 px move to the left is expected to be too short to count as a swipe.
        swipe(flipper, 300, 250);
        assertEquals(0, flipper.getDisplayedChild());
        // Three left swipes reach pages 1 and 2 and then stay on 2, because the last page does not
        // wrap either.
        int[] expected = {1, 2, 2};
        for (int page : expected) {
            swipe(flipper, 300, 100);
            assertEquals(page, flipper.getDisplayedChild());
        }
        // A right swipe from the last page goes back one page.
        swipe(flipper, 100, 300);
        assertEquals(1, flipper.getDisplayedChild());

        intro.findViewById(R.id.enjoy).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
        // Reading with a default of true shows that the intro wrote false and did not just leave
        // the key absent.
        assertFalse(MyApplication.preferences.getBoolean(Constants.PREFERENCES_FIRST_LAUNCHING, true));
    }

    @Test
    public void mainAsksForLocationSwitchesTabsAndCyclesSystemUi() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main screen is expected to ask for coarse location when it starts.
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.ACCESS_COARSE_LOCATION));
        View vehicle = main.findViewById(R.id.vehicle_mode);
        assertTrue(vehicle.isShown());
        main.findViewById(R.id.main_bottom_more).performClick();
        idle(0);
        assertTrue(main.findViewById(R.id.more_share).isShown());
        assertFalse(vehicle.isShown());
        main.findViewById(R.id.main_bottom_vehicle).performClick();
        idle(0);
        assertTrue(vehicle.isShown());
        assertFalse(main.findViewById(R.id.more_share).isShown());

        View root = main.findViewById(R.id.linearlyout);
        // Each click on the root moves the flags one step: the first click gives visible, the
        // second low profile, the third hidden navigation.
        int[] flags = {View.SYSTEM_UI_FLAG_VISIBLE, View.SYSTEM_UI_FLAG_LOW_PROFILE, View.SYSTEM_UI_FLAG_HIDE_NAVIGATION};
        for (int flag : flags) {
            root.performClick();
            assertEquals(flag, root.getSystemUiVisibility());
        }
    }

    @Test
    public void personalModeExtraPicksStartTab() {
        // personal_mode 1 is expected to open on the More tab with its bottom button selected.
        Intent intent = new Intent().putExtra("personal_mode", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertTrue(main.findViewById(R.id.more_share).isShown());
        assertTrue(main.findViewById(R.id.main_bottom_more).isSelected());
    }

    @Test
    public void backTwiceWithinTwoSecondsExitsEveryScreen() throws InterruptedException {
        // The launcher is built too, to show that exiting also finishes a screen other than main.
        LauncherActivity splash = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first press only shows the hint toast.
        main.onBackPressed();
        assertEquals("Press Back again to exit", ShadowToast.getTextOfLatestToast());
        // Waiting over two seconds makes the next press count as a new first press, so it shows
        // the toast again instead of exiting.
        Thread.sleep(2100); // the screen reads the wall clock
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        // This press comes within two seconds of the previous one, so it exits and finishes every
        // registered screen.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void locationHistoryStoresAndReturnsTodaysLocations() {
        // Uses the database that the delegate opened when the test app started.
        DatabaseHelper helper = ApplicationDelegate.getInstance().getDatabaseHelper();
        LocationItem first = new LocationItem();
        first.setLatitude(31.23);
        first.setLongitude(121.47);
        LocationItem second = new LocationItem();
        second.setLatitude(22.54);
        second.setLongitude(114.06);
        helper.insertLocation(first);
        helper.insertLocation(second);

        // Both rows are expected to carry today's time, so they come back in insertion order, and
        // a query for yesterday finds none.
        List<LocationItem> today = helper.queryLocationHistoryForDate(new Date());
        assertEquals(2, today.size());
        assertEquals(31.23, today.get(0).getLatitude(), 0);
        assertEquals(114.06, today.get(1).getLongitude(), 0);
        // 86400000 ms is one day, so this date falls on yesterday.
        assertTrue(helper.queryLocationHistoryForDate(new Date(System.currentTimeMillis() - 86400000L)).isEmpty());
    }
}

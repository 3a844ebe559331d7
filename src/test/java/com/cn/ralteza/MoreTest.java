/*
 * Robolectric tests for the More tab of the main screen: each row's screen, the after-sales call
 * and mail actions, the version screen and the share dialog. Before each test a fresh main
 * activity is built, opened on the More tab. open taps a row, checks the intent it fired and
 * builds that screen from the intent, because the test host does not start activities by itself.
 * The share test reuses the dialog shown by the share row and reads each intent that its buttons
 * start.
 */
package com.cn.ralteza;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;
import android.widget.VideoView;

import com.cn.ralteza.activity.MainActivity;
import com.cn.ralteza.more.AfterSaleActivity;
import com.cn.ralteza.more.AppVersionActivity;
import com.cn.ralteza.more.IntroductionActivity;
import com.cn.ralteza.more.ProblemsActivity;
import com.cn.ralteza.more.UserManualActivity;
import com.cn.ralteza.more.VideoActivity;
import com.facebook.FacebookActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import static com.cn.ralteza.PlayedVehicle.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {
    private MainActivity main;

    @Before
    public void openMoreTab() {
        // personal_mode 1 opens the More tab, so its rows are on screen to be clicked.
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("personal_mode", 1)).setup().get();
    }

    /** Taps a row of the More tab and starts the screen that it asks for, as the system would. */
    private Activity open(int row, Class<? extends Activity> screen) {
        // Clearing first makes sure the intent read next comes from this click and not from an
        // earlier one.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(row).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The intent is passed on so the new screen receives any extras the row put in it.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsOpenTheirScreensWhichCloseWithBack() {
        // Each entry holds the view to click, the screen it must start and the title that screen's
        // top bar must show.
        Object[][] rows = {
                {R.id.more_introduction, IntroductionActivity.class, "Introduction"},
                {R.id.more_user_manual, UserManualActivity.class, "User Manual"},
                {R.id.more_video, VideoActivity.class, "Video"},
                {R.id.more_problems, ProblemsActivity.class, "Problems"},
                {R.id.more_after_sale, AfterSaleActivity.class, "After-Sales Service"},
                {R.id.more_version, AppVersionActivity.class, "App Version"},
        };
        for (Object[] row : rows) {
            Activity screen = open((Integer) row[0], (Class<? extends Activity>) row[1]);
            assertEquals(row[2], text(screen, R.id.top_action_bar_title));
            // The shared back icon must finish every one of these screens.
            screen.findViewById(R.id.top_action_bar_back).performClick();
            assertTrue(screen.isFinishing());
        }
        // The video screen is opened again to check that playback was started with the configured
        // address.
        Activity video = open(R.id.more_video, VideoActivity.class);
        ShadowVideoView player = shadowOf((VideoView) video.findViewById(R.id.video_view));
        assertEquals("https://vendor.example/video/ride.mp4", player.getVideoURIString());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
    }

    @Test
    public void afterSaleCallsOnceGrantedAndMailsThenCloses() {
        AfterSaleActivity service = (AfterSaleActivity) open(R.id.more_after_sale, AfterSaleActivity.class);
        // Tapping the phone icon first asks for the call permission.
        service.findViewById(R.id.service_iv).performClick();
        String[] asked = shadowOf(service).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CALL_PHONE, asked[0]);
        // A denied result must show the denial toast.
        service.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());

        // The host holds the permission as well as reporting it granted, which lets the call
        // intent go through.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        service.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0123456789", call.getDataString());

        // The mail row is expected to start a SENDTO intent and then finish the screen.
        service.findViewById(R.id.rl_email).performClick();
        Intent mail = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@vendor.example", mail.getDataString());
        assertTrue(service.isFinishing());

        // With activity checks on, starting an intent that no app resolves fails, so this screen
        // must fall back to a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no mail app here
        AfterSaleActivity noMail = Robolectric.buildActivity(AfterSaleActivity.class).setup().get();
        noMail.findViewById(R.id.rl_email).performClick();
        assertEquals("No mail app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void versionScreenShowsManifestVersion() {
        Activity version = open(R.id.more_version, AppVersionActivity.class);
        // The text combines the app name with the version name from the manifest.
        assertEquals("RALTEZA V1.0", text(version, R.id.version));
    }

    /**
     * Clicks a button in the latest dialog and returns the next intent that main started after the
     * click.
     */
    private Intent share(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Clearing first means each share target's intent is read on its own.
        shadowOf(main).clearNextStartedActivities();
        dialog.findViewById(button).performClick();
        idle(0);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void shareDialogSharesAppTextThroughEachTarget() {
        // The system grants INTERNET, a normal permission, at install; the host does not.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // Every share target must carry this same text.
        String text = "Welcome to use RALTEZA App. Please click here to download：";
        main.findViewById(R.id.more_share).performClick();

        Intent mail = share(R.id.share_mail);
        // Mail and SMS go out with no recipient in their addresses, carrying the text as extras.
        assertEquals("mailto:", mail.getDataString());
        assertEquals("RALTEZA APP", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(text, mail.getStringExtra(Intent.EXTRA_TEXT));

        Intent sms = share(R.id.share_message);
        assertEquals("smsto:", sms.getDataString());
        assertEquals(text, sms.getStringExtra("sms_body"));

        // The share_twitter button uses a plain ACTION_SEND carrying the text.
        Intent twitter = share(R.id.share_twitter);
        assertEquals(Intent.ACTION_SEND, twitter.getAction());
        assertEquals(text, twitter.getStringExtra(Intent.EXTRA_TEXT));

        Intent facebook = share(R.id.share_facebook);
        // The facebook button first opens the SDK's FacebookActivity; a second started intent then
        // carries the text.
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
        assertEquals(text, shadowOf(main).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Cancel must close the dialog.
        dialog.findViewById(R.id.share_cancel).performClick();
        assertFalse(dialog.isShowing());
    }
}

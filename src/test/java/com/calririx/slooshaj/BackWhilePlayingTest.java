/*
 * Checks what Back does in two states of one session, and what the lifecycle does to the player's
 * locks. The latest ShadowDialog is compared by identity to tell whether Back opened a new dialog.
 * When idle, Back opens none and moves the task to the back. While playing, each press opens a
 * fresh dialog: its positive button keeps playing and its negative one pauses. The last part reads
 * the activity's private lock fields by reflection and drives pause, stop and start by hand.
 */
package com.calririx.slooshaj;

import static com.calririx.slooshaj.PlayerTesting.click;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Back: to the background when idle; while playing it asks to keep playing or pause. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class BackWhilePlayingTest {

    @Test
    public void backAsksPauseOrKeepWhilePlaying() throws Exception {
        PlayerTesting app = new PlayerTesting(ConnectivityManager.TYPE_WIFI);
        // This is whatever dialog was latest before Back; if Back shows none, the latest is still
        // this same object.
        Dialog before = ShadowDialog.getLatestDialog();
        app.activity.onBackPressed();
        assertSame(before, ShadowDialog.getLatestDialog());
        assertTrue(shadowOf(app.activity).isTaskMovedToBack());

        app.tap(0);
        app.waitForTitle("Maestral Radio");
        app.activity.onBackPressed();
        Dialog keep = ShadowDialog.getLatestDialog();
        assertNotSame(before, keep);
        click(keep.findViewById(R.id.button_positive_pause_dialog));
        assertFalse(keep.isShowing());
        AppTesting.idleFor(500);
        assertTrue(app.exoPlayer.getIsPlaying());

        app.activity.onBackPressed();
        Dialog pause = ShadowDialog.getLatestDialog();
        assertNotSame(keep, pause);
        click(pause.findViewById(R.id.button_negative_pause_dialog));
        assertFalse(pause.isShowing());
        app.assertPaused();

        // Paused in the background the device may sleep; back in front the locks are taken again.
        PowerManager.WakeLock wakeLock = ReflectionHelpers.getField(app.activity, "wakeLock");
        WifiManager.WifiLock wifiLock = ReflectionHelpers.getField(app.activity, "wifiLock");
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(app.activity);
        instrumentation.callActivityOnStop(app.activity);
        // After pause and stop with playback paused, neither lock may be held; start alone takes
        // both back.
        assertFalse(wakeLock.isHeld() || wifiLock.isHeld());
        instrumentation.callActivityOnStart(app.activity);
        assertTrue(wakeLock.isHeld() && wifiLock.isHeld());
    }
}

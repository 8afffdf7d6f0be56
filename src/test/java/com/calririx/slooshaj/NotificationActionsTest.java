/*
 * Plays a station, then hands the media notification's action intents straight to the activity's
 * onNewIntent, checking the player and the action titles after each press. notification() rebuilds
 * the ForegroundService from the newest start the app asked for and returns what it posted.
 * press() delivers one action: index 0 is Previous, 1 is Play/Pause and 2 is Next, the order
 * actions() reads back. The last press comes after pause and stop, showing that an action still
 * works in the background and moves the task to the back.
 */
package com.calririx.slooshaj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.test.platform.app.InstrumentationRegistry;

import com.calririx.slooshaj.utils.services.ForegroundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** The media notification's Previous, Play/Pause and Next reach MainActivity.onNewIntent, in front or in the background. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class NotificationActionsTest {

    private PlayerTesting app;

    @Test
    public void notificationActionsReachTheActivity() throws Exception {
        app = new PlayerTesting(ConnectivityManager.TYPE_WIFI);
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        app.tap(0);
        app.waitForTitle("Maestral Radio");
        Notification notification = notification();
        assertEquals("slooshaj_player", notification.getChannelId());
        assertEquals("Previous Pause Next", actions(notification));

        press(notification, 1);
        assertFalse(app.exoPlayer.getIsPlaying());
        notification = notification();
        assertEquals("Previous Play Next", actions(notification));

        press(notification, 1);
        // The notification is rebuilt each round until its middle action reads Pause again.
        AppTesting.idleUntil(() -> actions(notification()).equals("Previous Pause Next"), 10000);
        press(notification(), 2);
        app.waitForTitle("Zvuk Jadrana");
        // Next pressed while the activity is in front keeps the task in front.
        assertFalse(shadowOf(app.activity).isTaskMovedToBack());

        instrumentation.callActivityOnPause(app.activity);
        instrumentation.callActivityOnStop(app.activity);
        press(notification(), 0);
        app.waitForTitle("Maestral Radio");
        assertTrue(shadowOf(app.activity).isTaskMovedToBack());
        app.exoPlayer.pauseExoPlayer();
    }

    /** The user taps the notification's action: its intent comes to the running activity. */
    private void press(Notification notification, int action) {
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(app.activity, shadowOf(notification.actions[action].actionIntent).getSavedIntent());
    }

    /** Runs the ForegroundService with the latest start the app asked for and returns the notification it shows. */
    private Notification notification() {
        Intent start = null;
        // Drains every started-service intent and keeps the last. With none queued, the
        // notification already posted is read as it is.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            start = next;
        }
        if (start != null) {
            Robolectric.buildService(ForegroundService.class, start).create().startCommand(0, 1);
        }
        // Id 1 is where this test reads the service's notification.
        return shadowOf((NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    private static String actions(Notification notification) {
        StringBuilder titles = new StringBuilder();
        for (Notification.Action action : notification.actions) {
            // Titles are joined with single spaces, for example "Previous Pause Next".
            titles.append(titles.length() > 0 ? " " : "").append(action.title);
        }
        return titles.toString();
    }
}

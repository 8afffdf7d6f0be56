package com.calririx.slooshaj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calririx.slooshaj.activities.MainActivity;
import com.calririx.slooshaj.fragments.PlayerFragment;
import com.calririx.slooshaj.player.ExoPlayer;
import com.calririx.slooshaj.utils.services.ForegroundService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** Player tab: favourites, playing with the stream's details, controls, the media notification and Back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PlayerTabTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private PlayerFragment fragment;
    private View player;
    private ListView list;
    private ExoPlayer exoPlayer;

    /** Launches as a new process would (the player singleton keeps the first activity); the list download starts once the pages exist. */
    @Before
    public void launch() throws Exception {
        ReflectionHelpers.setStaticField(ExoPlayer.class, "exoPlayerInstance", null);
        StubServer.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("My Shared Preferences", 0).edit().putLong("LastDownload", System.currentTimeMillis()).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        fragment = (PlayerFragment) activity.getSupportFragmentManager().getFragments().get(0);
        if (!activity.getStationsManager().hasStations()) {
            activity.getStationsManager().refresh();
        }
        exoPlayer = ExoPlayer.getInstance(activity);
        player = fragment.getView();
        list = player.findViewById(R.id.stations_list);
        AppTesting.idleUntil(() -> list.getChildCount() == 3, 10000);
        AppTesting.network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void stop() {
        exoPlayer.pauseExoPlayer();
    }

    @Test
    public void playsFavouritesWithStreamDetails() throws Exception {
        assertEquals("Maestral Radio", text(list.getChildAt(0), R.id.station_name));
        assertEquals("Zvuk Jadrana", text(list.getChildAt(1), R.id.station_name));
        assertEquals("Drava Val", text(list.getChildAt(2), R.id.station_name));

        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        assertEquals(View.VISIBLE, player.findViewById(R.id.buffering_indicator).getVisibility());
        AppTesting.idleUntil(() -> text(player, R.id.name_label).equals("Maestral Radio - Song 1"), 10000);
        assertEquals(View.INVISIBLE, player.findViewById(R.id.buffering_indicator).getVisibility());
        assertEquals("128 kbps", text(player, R.id.bitrate_label));
        AppTesting.idleUntil(() -> !text(player, R.id.byte_label).isEmpty(), 3000);
        String bytes = text(player, R.id.byte_label);
        // Robolectric's window stays GONE, and a Chronometer ticks only when told its window is visible
        player.findViewById(R.id.cmTimer).dispatchWindowVisibilityChanged(View.VISIBLE);
        String time = text(player, R.id.cmTimer);
        AppTesting.idleFor(2100);
        assertNotEquals(bytes, text(player, R.id.byte_label));
        assertTrue(time.matches("\\d\\d:\\d\\d") && text(player, R.id.cmTimer).compareTo(time) > 0);

        click(player.findViewById(R.id.button_play));
        assertFalse(exoPlayer.getIsPlaying());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.name_label).getVisibility());
        click(player.findViewById(R.id.button_play));
        AppTesting.idleUntil(() -> player.findViewById(R.id.name_label).getVisibility() == View.VISIBLE, 10000);
        assertTrue(exoPlayer.getIsPlaying());

        ((SeekBar) player.findViewById(R.id.volume_seekbar)).setProgress(3);
        assertEquals(3, ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));

        fragment.onPreviousPressed();
        waitForTitle("Drava Val");
        fragment.onNextPressed();
        waitForTitle("Maestral Radio");
        fragment.onNextPressed();
        waitForTitle("Zvuk Jadrana");
        assertEquals("64 kbps", text(player, R.id.bitrate_label));
    }

    @Test
    public void notificationActionsReachTheActivity() throws Exception {
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        waitForTitle("Maestral Radio");
        Notification notification = notification();
        assertEquals("slooshaj_player", notification.getChannelId());
        assertEquals("Previous Pause Next", actions(notification));

        controller.newIntent(shadowOf(notification.actions[1].actionIntent).getSavedIntent());
        assertFalse(exoPlayer.getIsPlaying());
        notification = notification();
        assertEquals("Previous Play Next", actions(notification));

        controller.newIntent(shadowOf(notification.actions[1].actionIntent).getSavedIntent());
        AppTesting.idleUntil(() -> actions(notification()).equals("Previous Pause Next"), 10000);
        controller.newIntent(shadowOf(notification().actions[2].actionIntent).getSavedIntent());
        waitForTitle("Zvuk Jadrana");
        assertFalse(shadowOf(activity).isTaskMovedToBack());

        controller.pause().stop();
        controller.newIntent(shadowOf(notification().actions[0].actionIntent).getSavedIntent());
        waitForTitle("Maestral Radio");
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void backAsksPauseOrKeepWhilePlaying() throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        activity.onBackPressed();
        assertSame(before, ShadowDialog.getLatestDialog());
        assertTrue(shadowOf(activity).isTaskMovedToBack());

        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        waitForTitle("Maestral Radio");
        activity.onBackPressed();
        Dialog keep = ShadowDialog.getLatestDialog();
        assertNotSame(before, keep);
        click(keep.findViewById(R.id.button_positive_pause_dialog));
        assertFalse(keep.isShowing());
        AppTesting.idleFor(500);
        assertTrue(exoPlayer.getIsPlaying());

        activity.onBackPressed();
        Dialog pause = ShadowDialog.getLatestDialog();
        assertNotSame(keep, pause);
        click(pause.findViewById(R.id.button_negative_pause_dialog));
        assertFalse(pause.isShowing());
        assertFalse(exoPlayer.getIsPlaying());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.name_label).getVisibility());
    }

    private void waitForTitle(String station) throws InterruptedException {
        AppTesting.idleUntil(() -> text(player, R.id.name_label).startsWith(station + " - Song")
                && player.findViewById(R.id.name_label).getVisibility() == View.VISIBLE, 10000);
    }

    /** Runs the ForegroundService with the latest start the app asked for and returns the notification it shows. */
    private Notification notification() {
        Intent start = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            start = next;
        }
        if (start != null) {
            Robolectric.buildService(ForegroundService.class, start).create().startCommand(0, 1);
        }
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    private static String actions(Notification notification) {
        StringBuilder titles = new StringBuilder();
        for (Notification.Action action : notification.actions) {
            titles.append(titles.length() > 0 ? " " : "").append(action.title);
        }
        return titles.toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void click(View view) throws InterruptedException {
        view.performClick();
        AppTesting.idleFor(100);
    }
}

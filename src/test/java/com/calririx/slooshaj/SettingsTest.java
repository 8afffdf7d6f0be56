package com.calririx.slooshaj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calririx.slooshaj.activities.MainActivity;
import com.calririx.slooshaj.managers.BandwidthManager;
import com.calririx.slooshaj.models.presentation.Bandwidth;
import com.calririx.slooshaj.player.ExoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Settings tab: traffic counted per network while a station plays, reset, use of mobile data, buffer size. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void countsTrafficResetsAllowsMobileAndSetsBuffer() throws Exception {
        MainActivity app = AppTesting.startApp();
        AppTesting.network(ConnectivityManager.TYPE_WIFI);
        // Fragment 3 is the Settings tab and fragment 0 the Player tab.
        View tab = app.getSupportFragmentManager().getFragments().get(3).getView();
        ListView favourites = app.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.stations_list);
        AppTesting.idleUntil(() -> shadowOf(favourites).findIndexOfItemContainingText("Maestral Radio") >= 0, 5000);

        // A station playing over Wi-Fi: the player's byte counter grows the Wi-Fi traffic, shown and stored.
        shadowOf(favourites).clickFirstItemContainingText("Maestral Radio");
        // This waits on the stored counter, so the screen is then checked against a value already
        // saved.
        AppTesting.idleUntil(() -> new BandwidthManager().load().getWifi() > 0, 5000);
        // Only Wi-Fi has been used so far, so the mobile counter must still read zero.
        assertEquals("0 B", text(tab, R.id.mobile_traffic_view));
        assertNotEquals("0 B", text(tab, R.id.wifi_traffic_view));

        // Reset zeroes the counters on screen and in the store.
        tab.findViewById(R.id.reset_button).performClick();
        assertEquals("0 B", text(tab, R.id.wifi_traffic_view));
        Bandwidth stored = new BandwidthManager().load();
        assertEquals(0, stored.getWifi() + stored.getMobile());

        // Paused, then on mobile data with the switch on, a station plays without the warning; its traffic counts as mobile.
        AppTesting.idleFor(100);
        app.findViewById(R.id.button_play).performClick();
        AppTesting.idleFor(100);
        assertFalse(ExoPlayer.getInstance(app).getIsPlaying());
        // The network changes after the pause, so no traffic is counted as mobile before the
        // switch.
        AppTesting.network(ConnectivityManager.TYPE_MOBILE);
        tab.findViewById(R.id.use_mobile_switch).performClick();
        assertTrue(new BandwidthManager().load().isUseMobile());
        AppTesting.idleFor(100);
        shadowOf(favourites).clickFirstItemContainingText("Zvuk Jadrana");
        AppTesting.idleUntil(() -> text(app.getWindow().getDecorView(), R.id.name_label).startsWith("Zvuk Jadrana - Song"), 5000);
        AppTesting.idleUntil(() -> new BandwidthManager().load().getMobile() > 0, 5000);
        assertNotEquals("0 B", text(tab, R.id.mobile_traffic_view));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No dialog at all is as good as a closed one.
        assertTrue(dialog == null || !dialog.isShowing());

        // The buffer size dragged on the seek bar is shown, stored and handed to the player.
        SeekBar buffer = tab.findViewById(R.id.buffer_seekbar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(buffer).getOnSeekBarChangeListener();
        // The listener is driven by hand because setProgress alone is not a user drag. The value
        // is stored and applied on stop tracking.
        drag.onStartTrackingTouch(buffer);
        buffer.setProgress(128);
        drag.onStopTrackingTouch(buffer);
        assertEquals("128 kB", text(tab, R.id.buffer_size_view));
        assertEquals(128, new BandwidthManager().load().getBuffer());
        // The player's segment size takes the same number as the kB shown, 128.
        assertEquals(128, ExoPlayer.getInstance(app).getSegmentSize());

        // Playback is paused at the end, so the stream does not play on after the test.
        ExoPlayer.getInstance(app).pause(false);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}

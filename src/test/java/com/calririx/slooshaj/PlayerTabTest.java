/*
 * Drives the Player tab through PlayerTesting on Wi-Fi. It checks that the three favourites are
 * listed in order, and that a tap buffers and then shows the stub stream's title, bitrate, growing
 * byte count and running timer. It also checks that the play button pauses and resumes, that the
 * volume bar sets the music stream, and that next and previous move through the favourites with
 * wrap-around. A station started from the Stations tab hands next back to the first favourite.
 */
package com.calririx.slooshaj;

import static com.calririx.slooshaj.PlayerTesting.click;
import static com.calririx.slooshaj.PlayerTesting.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.SeekBar;

import com.calririx.slooshaj.fragments.PlayerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;

/** Player tab: favourites, playing with the stream's details, play/pause, volume, next and previous. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PlayerTabTest {

    @Test
    public void playsFavouritesWithStreamDetailsAndControls() throws Exception {
        PlayerTesting app = new PlayerTesting(ConnectivityManager.TYPE_WIFI);
        View player = app.player;
        assertEquals("Maestral Radio", text(app.list.getChildAt(0), R.id.station_name));
        assertEquals("Zvuk Jadrana", text(app.list.getChildAt(1), R.id.station_name));
        assertEquals("Drava Val", text(app.list.getChildAt(2), R.id.station_name));

        app.list.performItemClick(app.list.getChildAt(0), 0, app.list.getItemIdAtPosition(0));
        // Right after the tap the buffering indicator shows; it hides once the first title
        // arrives.
        assertEquals(View.VISIBLE, player.findViewById(R.id.buffering_indicator).getVisibility());
        AppTesting.idleUntil(() -> text(player, R.id.name_label).equals("Maestral Radio - Song 1"), 10000);
        assertEquals(View.INVISIBLE, player.findViewById(R.id.buffering_indicator).getVisibility());
        assertEquals("128 kbps", text(player, R.id.bitrate_label));
        AppTesting.idleUntil(() -> !text(player, R.id.byte_label).isEmpty(), 3000);
        // The byte count read here is compared after the wait, to show that it grows while
        // playing.
        String bytes = text(player, R.id.byte_label);
        // Robolectric's window stays GONE, and a Chronometer ticks only when told its window is visible
        player.findViewById(R.id.cmTimer).dispatchWindowVisibilityChanged(View.VISIBLE);
        String time = text(player, R.id.cmTimer);
        AppTesting.idleFor(2100);
        assertNotEquals(bytes, text(player, R.id.byte_label));
        // Both timer texts are fixed-width mm:ss, so string order is time order; for example,
        // 00:00 comes before 00:02 after the 2.1 s wait.
        assertTrue(time.matches("\\d\\d:\\d\\d") && text(player, R.id.cmTimer).compareTo(time) > 0);

        click(player.findViewById(R.id.button_play));
        app.assertPaused();
        click(player.findViewById(R.id.button_play));
        app.waitForTitle("Maestral Radio");
        assertTrue(app.exoPlayer.getIsPlaying());

        ((SeekBar) player.findViewById(R.id.volume_seekbar)).setProgress(3);
        // Volume bar progress 3 becomes music stream volume 3 in the AudioManager.
        assertEquals(3, ((AudioManager) app.activity.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));

        PlayerFragment fragment = (PlayerFragment) app.fragment(0);
        // Previous from the first favourite wraps to the last one, Drava Val; next from there
        // wraps back to Maestral Radio, and next again gives Zvuk Jadrana at 64 kbps.
        fragment.onPreviousPressed();
        app.waitForTitle("Drava Val");
        fragment.onNextPressed();
        app.waitForTitle("Maestral Radio");
        fragment.onNextPressed();
        app.waitForTitle("Zvuk Jadrana");
        assertEquals("64 kbps", text(player, R.id.bitrate_label));

        // Next from a station outside the favourites, played on the Stations tab, goes to the first favourite.
        StickyListHeadersListView stations = app.fragment(1).getView().findViewById(R.id.stations_list);
        ((WrapperView) stations.getListChildAt(0)).getItem().findViewById(R.id.play_pause_button).performClick();
        app.waitForTitle("Bura FM");
        fragment.onNextPressed();
        app.waitForTitle("Maestral Radio");
        // Leaves the player paused when the test ends.
        app.exoPlayer.pauseExoPlayer();
    }
}

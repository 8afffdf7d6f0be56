/*
 * Runs one playing session through audio-focus changes and noisy-audio broadcasts, then checks
 * ExoPlayer's playing flag after each step. The focus listener is called directly, and the
 * broadcasts are sent directly. All steps share one PlayerTesting session and one listener, so
 * their order matters: each section starts playback again by tapping a station or pressing Play
 * before it changes focus. A transient loss alone resumes on gain, while a permanent loss, alone
 * or after a transient one, stays paused.
 */
package com.calririx.slooshaj;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Losing audio focus pauses (a transient loss resumes on gain); unplugged headphones pause while the app is in front. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AudioFocusTest {

    @Test
    public void audioFocusLossAndHeadphonesPause() throws Exception {
        PlayerTesting app = new PlayerTesting(ConnectivityManager.TYPE_WIFI);
        app.tap(0);
        app.waitForTitle("Maestral Radio");
        // The listener comes from the last focus request the shadow AudioManager recorded, so it
        // exists only after the tap above asked for focus; calling it plays the part of the
        // system.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) app.activity.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        // idleFor advances the looper's clock by 300 ms, so work posted by the focus change has
        // run before the check.
        AppTesting.idleFor(300);
        assertFalse(app.exoPlayer.getIsPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        AppTesting.idleFor(300);
        assertFalse(app.exoPlayer.getIsPlaying());

        app.player.findViewById(R.id.button_play).performClick();
        app.waitForTitle("Maestral Radio");
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        AppTesting.idleFor(300);
        app.assertPaused();
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        app.waitForTitle("Maestral Radio");

        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // While paused, the activity is not in front, so the noisy broadcast must leave playback
        // running; after resume the same broadcast pauses.
        instrumentation.callActivityOnPause(app.activity);
        app.activity.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        AppTesting.idleFor(300);
        assertTrue(app.exoPlayer.getIsPlaying());
        instrumentation.callActivityOnResume(app.activity);
        app.activity.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        AppTesting.idleFor(300);
        assertFalse(app.exoPlayer.getIsPlaying());

        // A transient loss and then a permanent one: the gain after them leaves it paused.
        app.player.findViewById(R.id.button_play).performClick();
        app.waitForTitle("Maestral Radio");
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        AppTesting.idleFor(300);
        assertFalse(app.exoPlayer.getIsPlaying());

        // Focus refused: a tapped station does not count as playing.
        shadowOf((AudioManager) app.activity.getSystemService(Context.AUDIO_SERVICE)).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        app.tap(1);
        assertFalse(app.exoPlayer.getIsPlaying());
    }
}

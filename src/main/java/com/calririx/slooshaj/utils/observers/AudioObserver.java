/*
 * Watches a content source and, on each change notice, reads the music stream volume, writes it
 * back with sounds and vibration suppressed, and passes it to the PlayerFragment. The AudioManager
 * and the fragment are fetched together, lazily, on the first getAudioManager call.
 */
package com.calririx.slooshaj.utils.observers;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.calririx.slooshaj.fragments.PlayerFragment;
import com.calririx.slooshaj.listeners.OnVolumeChangedListener;

public class AudioObserver extends ContentObserver implements OnVolumeChangedListener {

    private Context context;
    private PlayerFragment playerFragment;
    /**
     * Null until getAudioManager or onChange first runs.
     */
    public AudioManager audioManager;


    public AudioObserver(Handler handler, Context context) {
        super(handler);
        this.context = context;
    }


    @Override
    public boolean deliverSelfNotifications() {
        return super.deliverSelfNotifications();
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // This step must come first, because onVolumeChanged uses both audioManager and
        // playerFragment directly and both are set only during lazy setup.
        audioManager = getAudioManager();
        onVolumeChanged(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }


    public AudioManager getAudioManager() {

        if (audioManager == null) {
            audioManager = setupAudioManager();
        }
        return audioManager;
    }

    private AudioManager setupAudioManager(){

        // Requires the context to be a FragmentActivity whose first fragment is a PlayerFragment;
        // otherwise the cast throws.
        playerFragment = (PlayerFragment) ((FragmentActivity) context).getSupportFragmentManager().getFragments().get(0);
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }


    @Override
    public void onVolumeChanged(int current) {
        // FLAG_REMOVE_SOUND_AND_VIBRATE stops the write-back from playing a sound or vibrating.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        playerFragment.adjustVolume(current);
    }
}

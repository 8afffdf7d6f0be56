package com.calririx.slooshaj.utils;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.calririx.slooshaj.activities.MainActivity;
import com.calririx.slooshaj.fragments.PlayerFragment;
import com.calririx.slooshaj.fragments.StationsFragment;
import com.calririx.slooshaj.listeners.NoConnectionListener;
import com.calririx.slooshaj.managers.BandwidthManager;
import com.calririx.slooshaj.models.presentation.Station;
import com.calririx.slooshaj.utils.observers.AudioObserver;

public class Utils {

    /**
     * These fields are set when the class loads, and the listeners again before each notice.
     * MainActivity must already exist, and its first two fragments must be the PlayerFragment and
     * the StationsFragment, or loading fails.
     */
    private static MainActivity mainActivity = MainActivity.getInstance();
    private static NoConnectionListener noConnectionListenerPlayerFragment = (PlayerFragment) mainActivity.getSupportFragmentManager().getFragments().get(0);
    private static NoConnectionListener noConnectionListenerStationsFragment = ((StationsFragment) mainActivity.getSupportFragmentManager().getFragments().get(1));


    public static void closeKeyboard(Activity activity) {

        // Check if no view has focus:
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    public static Uri getUri(Station station, Context context) {

        Uri uri = null;
        // The first non-null link wins, in the order link1, link2, link3.
        if (station.link1 != null) {
            uri = Uri.parse(station.link1);

        } else if (station.link2 != null) {
            uri = Uri.parse(station.link2);

        } else if (station.link3 != null) {
            uri = Uri.parse(station.link3);

        } else Toast.makeText(context, "Link appears to be invalid!", Toast.LENGTH_LONG).show();
        return uri;
    }

    public static boolean checkPlayPossibility() {

        if (Utils.checkConnection()) {
            return true;

        } else {

            // A network that is up but not allowed, such as mobile data the user has not enabled,
            // gets the warning dialog. Having no network at all shows a toast and notifies the
            // listeners.
            if (Connectivity.checkNetworkStatus(mainActivity) != Connectivity.DISCONNECTED) {
                mainActivity.setupWarningDialog().show();
            } else {
                Toast.makeText(mainActivity, "Provjerite svoju internet konekciju i probajte opet!", Toast.LENGTH_LONG).show();
                noConnectionListenerPlayerFragment = (PlayerFragment) mainActivity.getSupportFragmentManager().getFragments().get(0);
                noConnectionListenerStationsFragment = ((StationsFragment) mainActivity.getSupportFragmentManager().getFragments().get(1));
                noConnectionListenerPlayerFragment.noConnection();
                noConnectionListenerStationsFragment.noConnection();
            }
        }
        return false;
    }


    /**
     * @return boolean.
     * False if there is no connection; on mobile, whether the user allowed mobile data; on wifi, true.
     */
    public static boolean checkConnection() {

        // if there is no Connectivity
        mainActivity = MainActivity.getInstance();
        // The status is checked up to three times, so it can change between calls.
        if (Connectivity.checkNetworkStatus(mainActivity) == Connectivity.DISCONNECTED)
            return false;


        else { // if there is Connectivity

            // if Connectivity is mobile (Connectivity.MOBILE)
            if (Connectivity.checkNetworkStatus(MainActivity.getInstance()) == Connectivity.MOBILE)
                return new BandwidthManager().load().isUseMobile(); // whether the user allowed mobile internet

                // if user use  wifi
            else if (Connectivity.checkNetworkStatus(MainActivity.getInstance()) == Connectivity.WIFI)
                return true;


            else return false;
        }
    }

    public static boolean getAudioFocus() {

        mainActivity = MainActivity.getInstance();
        AudioObserver volumeObserver = new AudioObserver(new Handler(), mainActivity);
        AudioManager audioManager = volumeObserver.getAudioManager();

        // Request audio focus for playback
        int result = audioManager.requestAudioFocus(mainActivity,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
            return true;
        else return false;
    }

}

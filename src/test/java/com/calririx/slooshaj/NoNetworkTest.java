/*
 * Starts playback on Wi-Fi, then removes every network and taps another station. It checks that
 * the app shows its connection toast and that playback stops on both the Player and the Stations
 * tab.
 */
package com.calririx.slooshaj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** With no network, playing shows a toast and both the Player and the Stations tab stop. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class NoNetworkTest {

    @Test
    public void noNetworkShowsToastAndStopsBothTabs() throws Exception {
        PlayerTesting app = new PlayerTesting(ConnectivityManager.TYPE_WIFI);
        app.tap(0);
        app.waitForTitle("Maestral Radio");
        app.showStationsTab();
        assertTrue(app.playingOnStationsTab("Maestral Radio"));

        // -1 clears all networks and sets no active network info.
        AppTesting.network(-1);
        app.tap(1);
        assertEquals("Provjerite svoju internet konekciju i probajte opet!", ShadowToast.getTextOfLatestToast());
        app.assertStopped();
    }
}

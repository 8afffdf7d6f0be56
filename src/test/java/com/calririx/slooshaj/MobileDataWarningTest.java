/*
 * Walks one session through the use-mobile setting on the Settings tab, which is reached as
 * fragment 3. With the switch off and a mobile network present, a tap shows a dialog, and the
 * answer decides both the stored setting and playback. Yes stores the allowance and plays; No
 * leaves it off, shows a toast and stops.
 */
package com.calririx.slooshaj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calririx.slooshaj.fragments.SettingsFragment;
import com.calririx.slooshaj.managers.BandwidthManager;
import com.calririx.slooshaj.utils.Connectivity;
import com.calririx.slooshaj.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Mobile data counts over Wi-Fi; unless allowed, playing asks first: Yes allows and plays, No stops with a toast. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MobileDataWarningTest {

    @Test
    public void mobileDataWarningAsksFirst() throws Exception {
        PlayerTesting app = new PlayerTesting(ConnectivityManager.TYPE_WIFI);
        SettingsFragment settings = (SettingsFragment) app.fragment(3);
        // Turning the switch off through the fragment's handler makes the next tap on mobile data
        // ask first.
        settings.onUseMobileSwitchChecked(false);
        assertEquals(Connectivity.WIFI, Connectivity.checkNetworkStatus(app.activity));
        assertTrue(Utils.checkConnection());
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        // A connected mobile network is added beside Wi-Fi. From then on the status is MOBILE and
        // checkConnection is false, even though Wi-Fi is still there.
        shadowOf((ConnectivityManager) app.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).addNetwork(ShadowNetwork.newInstance(200), mobile);
        assertEquals(Connectivity.MOBILE, Connectivity.checkNetworkStatus(app.activity));
        assertFalse(Utils.checkConnection());

        app.tap(0);
        app.answer(DialogInterface.BUTTON_POSITIVE);
        // A fresh BandwidthManager reads the stored setting, so this shows that Yes persisted the
        // allowance.
        assertTrue(new BandwidthManager().load().isUseMobile());
        app.waitForTitle("Maestral Radio");
        app.showStationsTab();
        assertTrue(app.playingOnStationsTab("Maestral Radio"));

        // The switch is turned off again, so the next tap asks once more, and this time the answer
        // is No.
        settings.onUseMobileSwitchChecked(false);
        app.tap(1);
        app.answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Molim Vas prebacite se na Wifi ili odobrite korištenje mobilnog interneta", ShadowToast.getTextOfLatestToast());
        app.assertStopped();
    }
}

/*
 * Grants the call, phone-state and answer-call permissions before PlayerTesting starts
 * MainActivity on Wi-Fi. It then plays the first favourite and sets the shadow TelephonyManager to
 * ringing, and the player must end up paused without any permission prompt being answered.
 */
package com.calririx.slooshaj;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A later start, with the phone permissions granted at an earlier one: a ringing call pauses playback. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PhoneCallPermissionsGrantedTest {

    @Test
    public void ringingCallPausesWhenThePermissionsWereGrantedBefore() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ANSWER_PHONE_CALLS);
        PlayerTesting app = new PlayerTesting(ConnectivityManager.TYPE_WIFI);
        app.tap(0);
        app.waitForTitle("Maestral Radio");
        shadowOf((TelephonyManager) app.activity.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // Leaves 300 ms for the call-state change to reach the player.
        AppTesting.idleFor(300);
        app.assertPaused();
    }
}

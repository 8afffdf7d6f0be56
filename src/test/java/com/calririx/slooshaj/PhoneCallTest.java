/*
 * Starts the app on Wi-Fi with the phone permissions not granted and plays the first favourite. A
 * ringing call then leaves it playing. After the test grants the permissions MainActivity asked
 * for and hands it the result, a second ringing call pauses it.
 */
package com.calririx.slooshaj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** A ringing call pauses playback once the phone permissions asked at start are granted. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PhoneCallTest {

    @Test
    public void ringingCallPausesOncePhonePermissionsAreGranted() throws Exception {
        PlayerTesting app = new PlayerTesting(ConnectivityManager.TYPE_WIFI);
        TelephonyManager telephony = (TelephonyManager) app.activity.getSystemService(Context.TELEPHONY_SERVICE);
        app.tap(0);
        app.waitForTitle("Maestral Radio");
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        AppTesting.idleFor(300);
        assertTrue(app.exoPlayer.getIsPlaying());
        // Back to idle, so the later ringing is a fresh state change.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);

        ShadowActivity.PermissionsRequest request = shadowOf(app.activity).getLastRequestedPermission();
        // MainActivity asked for the phone permissions at start with request code 123.
        assertEquals(123, request.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // permission reads as granted.
        app.activity.onRequestPermissionsResult(123, request.requestedPermissions, new int[request.requestedPermissions.length]);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        AppTesting.idleFor(300);
        app.assertPaused();
    }
}

/*
 * On every broadcast, registers a fresh PhoneStateListener for call-state changes with the
 * TelephonyManager. Both are kept in static fields so that onDestroy can unregister the current
 * listener from anywhere.
 */
package com.calririx.slooshaj.utils.phonestate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class ServiceReceiver extends BroadcastReceiver {

    private static PhoneStateListener phoneListener;
    static TelephonyManager telephony;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Each broadcast replaces the static listener, so the one before it is unregistered first.
        onDestroy();
        phoneListener = new PhoneStateListener();
        telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        telephony.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public static void onDestroy() {

        // The manager is null until the first broadcast arrives, so calling this earlier does
        // nothing. LISTEN_NONE stops all callbacks to the stored listener.
        if (telephony != null) {
            telephony.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }
    }
}

/*
 * Turns phone-state broadcasts into call events for a subclass. Each broadcast's state is compared
 * with the previous state. The change between idle, ringing and off-hook decides which of the five
 * abstract callbacks fires. The fields carry the previous state, start time, direction and number
 * from one broadcast to the next, so the events are only right when one receiver instance sees
 * every broadcast in order.
 */
package com.calririx.slooshaj;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.Date;

public abstract class PhoneCallRec extends BroadcastReceiver {

	/**
	 * Starts as idle so the first ringing or off-hook broadcast counts as a change.
	 */
	private String lastState = TelephonyManager.EXTRA_STATE_IDLE;
	private Date callStartTime;
	private boolean isIncoming;
	private String savedNumber;

	@Override
	public void onReceive(Context context, Intent intent) {
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
		// A repeated state is ignored, so each transition fires at most one callback; a broadcast
		// without a state leaves every field as it was.
		if (state == null || state.equals(lastState)) {
			return;
		}
		// A later broadcast without a number keeps the number saved earlier.
		if (number != null) {
			savedNumber = number;
		}
		if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
			isIncoming = true;
			callStartTime = new Date();
			onIncomingCallStarted(savedNumber, callStartTime);
		} else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
			// Off-hook straight from idle is a call we dial; from ringing it is an answered one
			if (!TelephonyManager.EXTRA_STATE_RINGING.equals(lastState)) {
				isIncoming = false;
				callStartTime = new Date();
				onOutgoingCallStarted(savedNumber, callStartTime);
			}
		} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
			// Idle straight after ringing means the call was never answered; otherwise isIncoming,
			// set at ringing or off-hook, picks which end callback fires.
			if (TelephonyManager.EXTRA_STATE_RINGING.equals(lastState)) {
				onMissedCall(savedNumber, callStartTime);
			} else if (isIncoming) {
				onIncomingCallEnded(savedNumber, callStartTime, new Date());
			} else {
				onOutgoingCallEnded(savedNumber, callStartTime, new Date());
			}
			// Cleared so the next call cannot report this call's number.
			savedNumber = null;
		}
		lastState = state;
	}

	protected abstract void onIncomingCallStarted(String number, Date start);

	protected abstract void onOutgoingCallStarted(String number, Date start);

	protected abstract void onIncomingCallEnded(String number, Date start, Date end);

	protected abstract void onOutgoingCallEnded(String number, Date start, Date end);

	protected abstract void onMissedCall(String number, Date start);
}

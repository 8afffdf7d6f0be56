/*
 * Receives the broadcast that Alarm and AlarmCreator schedule and responds by starting
 * MyAlarmService; the received intent's contents are not read.
 */
package com.calririx.slooshaj;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {
	
	public static final String ACTION_WAKE_UP="com.calririx.slooshaj.ACTION_WAKE_UP";
    @Override
    public void onReceive(Context c, Intent intent) {
    	Glog.i("AlarmReceiver", "OK!");
    	Intent startIntent = new Intent(c, MyAlarmService.class);
		c.startService(startIntent);
    }
    
    

}

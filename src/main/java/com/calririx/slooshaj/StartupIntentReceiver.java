/*
 * On a received broadcast, records a BOOT flag in the default preferences, starts MyAlarmService
 * and sets up the alarm again at the stored time. The AlarmCreator static fields are filled in
 * before AlarmCreator.Create is called with that hour and minute.
 */
package com.calririx.slooshaj;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class StartupIntentReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		Glog.i("StartupIntentReceiver","onReceive enter");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("BOOT", true);
    	editor.commit();
    	// VRIJEME must be hours and minutes joined by a colon, e.g. 07:30 gives 7 and 30; without
    	// a colon arr[1] throws, and non-numeric parts make parseInt throw.
    	String hhmm = prefs.getString("VRIJEME", Alarm.DEFAULT_TIME);
    	String[] arr = hhmm.split(":");
    	Intent startIntent = new Intent(context, MyAlarmService.class);
        context.startService(startIntent);
        
        AlarmCreator.myIntent = new Intent(context, AlarmReceiver.class);
		AlarmCreator.pendingIntent = PendingIntent.getBroadcast(context, 1, AlarmCreator.myIntent, 0);
        AlarmCreator.alarmManager= (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        AlarmCreator.Create(context, prefs, Integer.parseInt(arr[0]),Integer.parseInt(arr[1]));
        Glog.i("StartupIntentReceiver","onReceive done");
	}
}

/*
 * Service started by an alarm. If a station is saved under STANICA and the BOOT preference is not
 * set, it opens Favorites in a new task and flags alarm playback both as an extra and as a
 * preference. It then cancels the current alarm and creates it again from the saved VRIJEME time.
 * The static AlarmCreator.started flag skips all of this on later starts until Main.onResume
 * clears it. BOOT is reset to false on every start.
 */
package com.calririx.slooshaj;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

public class  MyAlarmService extends Service  {
	public static String TAG="MyAlarmService";
	@Override
	public void onCreate() {
		Glog.i(TAG, "MyAlarmService onCreate!");

	}

	@Override
	public IBinder onBind(Intent arg0) {
		Glog.i(TAG, "MyAlarmService onBind!");
		return null;
	}

	@Override
	public void onDestroy() {
		Glog.i(TAG, "MyAlarmService onDestroy!");
		super.onDestroy();
	}
	@Override
	public void onStart(Intent intent, int startId) {
	    Glog.i(TAG, TAG + " onStart");
	    SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor e= prefs.edit();
		// When playback has already been launched, both the playback launch and the rescheduling
		// are skipped.
		if (!AlarmCreator.started)
		{			
		Glog.i(TAG, TAG + " onStart 2");
		Context c= getApplicationContext();
		String radio_station = prefs.getString("STANICA", "");
		Boolean isBoot= prefs.getBoolean("BOOT", false);
		if (!"".equals(radio_station) && !isBoot) {
			 Intent i= new Intent();
			 // A new-task flag is needed because the activity is started from a service context,
			 // not from an activity.
			 i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			 i.setClassName("com.calririx.slooshaj","com.calririx.slooshaj.Favorites");
			 Glog.i(TAG, "MyAlarmService pozvan!" );
			 i.putExtra("PLAY_STATION_FOR_ALARM", true);
			 // The flag is also saved as a preference next to the intent extra, and committed
			 // before the activity starts.
			 e.putBoolean("PLAY_STATION_FOR_ALARM", true);
			 e.commit();
			 c.startActivity(i);	
			 AlarmCreator.started=true;
			 
		} else {
			Glog.i(TAG, "radio_station=''" );
		}
		//Ako si slušao al prespavao, updejtaj alarm
		if (AlarmCreator.alarmManager!=null){
			// The pending alarm is cancelled and created again from the saved time, e.g. "07:30"
			// splits into hour 7 and minute 30.
			AlarmCreator.alarmManager.cancel(AlarmCreator.pendingIntent);
			Glog.i(TAG, "CANCEL SVIH ALARMA!!" );
			String str_alarm  = prefs.getString("VRIJEME", Alarm.DEFAULT_TIME);
			String arr[] = str_alarm.split(":");
			AlarmCreator.Create(getApplicationContext(), prefs,Integer.parseInt(arr[0]),Integer.parseInt(arr[1]));
		}
		
		}
		// Reset whether or not anything ran above, so the next start is not treated as a boot
		// start.
		e.putBoolean("BOOT", false);
		e.commit();
		super.onStart(intent, startId);
	}
	@Override
	public boolean onUnbind(Intent intent) {
		Glog.i(TAG, "MyAlarmService onUnbind!");
		return super.onUnbind(intent);
	}
	


}

/*
 * Finds the next selected weekday whose alarm time has not yet passed and schedules one wake-up
 * broadcast for it. Day flags come from the preference keys PON to NED, and the hour and minute
 * come from the caller. The alarm manager and pending intent are static fields that the caller
 * must assign first; CancelAllAlarms cancels that same pending intent.
 */
package com.calririx.slooshaj;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AlarmCreator {

	static Intent myIntent;
	static AlarmManager alarmManager;
	static PendingIntent pendingIntent;
	static final String DATE_FORMAT = "dd/MM/yyyy hh:mm";
	
	public static boolean started = false;
	
	
	
	public static void CancelAllAlarms () {
		alarmManager.cancel(pendingIntent); 
	}

	public static void Create(Context c, SharedPreferences prefs, int hh, int mm) {
		Calendar calendar = Calendar.getInstance();
		Date currentDate = calendar.getTime();
		Date actualDate = currentDate;
		String dateText = new SimpleDateFormat(DATE_FORMAT).format(currentDate);
		int currentDay = calendar.get(Calendar.DAY_OF_WEEK);
		Glog.i("Trenutni datum/vrijeme:", dateText);
		Glog.i("Dan u tjednu:", currentDay + "");
		// without any selected day the search below would never end
		if (!prefs.getBoolean("PON", false) && !prefs.getBoolean("UTO", false)
				&& !prefs.getBoolean("SRI", false) && !prefs.getBoolean("CET", false)
				&& !prefs.getBoolean("PET", false) && !prefs.getBoolean("SUB", false)
				&& !prefs.getBoolean("NED", false)) {
			return;
		}
		// Steps forward one day at a time from today, and with at least one day selected it stops
		// within eight checks. For example, on Monday at 08:00 with only PON set and 07:00
		// requested, today is rejected and the loop lands on next Monday.
		while (!(existsIn(calendar, currentDate, prefs, hh ,mm))){
			Glog.i("existsIn " + calendar.get(Calendar.DAY_OF_WEEK), "true");
			calendar.add(Calendar.DAY_OF_YEAR, 1);
			actualDate = calendar.getTime();
		}
		Glog.i("Izasao na", "" + calendar.get(Calendar.DAY_OF_WEEK));
		// If today qualifies, actualDate is still the same object as currentDate, so these setters
		// move it to today's hh:mm.
		actualDate.setHours(hh);
		actualDate.setMinutes(mm);
		actualDate.setSeconds(0);
		Glog.i("Podeseno na:", new SimpleDateFormat(DATE_FORMAT).format(actualDate));
		// set replaces any earlier alarm for a matching pending intent, so one save leaves a
		// single pending alarm.
		alarmManager.set(AlarmManager.RTC_WAKEUP, actualDate.getTime(), pendingIntent);
	}
	private static boolean existsIn(Calendar calendar, Date today, SharedPreferences prefs, int hh, int mm) {
		boolean res = false;
		// a selected day falls through to the checks of the following days
		switch (calendar.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.SUNDAY:
				if (prefs.getBoolean("NED", false)) {
					Glog.i("NED", "true");
					res = true;
				} else {
					break;
				}
			case Calendar.MONDAY:
				if (prefs.getBoolean("PON", false)) {
					Glog.i("PON", "true");
					res = true;
				} else {
					break;
				}
			case Calendar.TUESDAY:
				if (prefs.getBoolean("UTO", false)){
					Glog.i("UTO", "true");
					res = true;
				} else {
					break;
				}
			case Calendar.WEDNESDAY:
				if (prefs.getBoolean("SRI", false)) {
					Glog.i("SRI", "true");
					res = true;
				} else {
					break;
				}
			case Calendar.THURSDAY:
				if (prefs.getBoolean("CET", false)) {
					Glog.i("CET", "true");
					res = true;
				} else {
					break;
				}
			case Calendar.FRIDAY:
				if (prefs.getBoolean("PET", false)) {
					Glog.i("PET", "true");
					res = true;
				} else {
					break;
				}
			case Calendar.SATURDAY:
				if (prefs.getBoolean("SUB", false)) {
					Glog.i("SUB", "true");
					res = true;
				}
				break;
			default:
				break;
		}
		// Because of the fall-through, res equals the current day's flag alone. A selected day is
		// still rejected when its hh:mm is already earlier than now.
		if (res) {
			Glog.i("existsIn", 1+"");
			Date newDate = calendar.getTime();
			newDate.setHours(hh);
			newDate.setMinutes(mm);
			newDate.setSeconds(0);
			if (today.after(newDate)) {
				Glog.i("existsIn", 2+"");
				res = false;
			}
		}
		return res;
	}
	
}

/*
 * Wraps a Context given at construction; its private setup method looks up the system alarm
 * service through that Context and creates a WakeUpManager.
 */
package com.calririx.slooshaj.utils;

import android.app.AlarmManager;
import android.content.Context;

import com.calririx.slooshaj.managers.WakeUpManager;

public class Alarm {
    private Context context;

    public Alarm(Context context) {
        this.context = context;
    }

    private void setupAlarm() {

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        WakeUpManager wakeUpManager = new WakeUpManager();

    }

}

/*
 * Tests the older alarm path on Robolectric's shadow AlarmManager. The Alarm screen saves a time,
 * a station and ticked days to default preferences. Boot or save schedules an RTC_WAKEUP alarm for
 * AlarmReceiver; firing it starts MyAlarmService, which opens Favorites with
 * PLAY_STATION_FOR_ALARM and schedules again. at() and day() build the expected trigger and a
 * day's preference key relative to today, and next() reads the earliest alarm. Trigger times are
 * compared in whole seconds, so leftover milliseconds don't count.
 */
package com.calririx.slooshaj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

import stubserver.StubServer;

/** The older wake-up alarm: the Alarm screen, AlarmCreator's day search, the broadcast, the service and the boot receiver. */
@RunWith(RobolectricTestRunner.class)
public class OldAlarmTest {

    /**
     * Robolectric gives each test a fresh application, so preferences and alarms start empty in
     * every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** The day daysAhead from today at hh:mm, to the second. */
    private static long at(int daysAhead, int hh, int mm) {
        Calendar c = Calendar.getInstance();
        // Adding to DAY_OF_YEAR rolls over month and year ends, so 7 still lands exactly one week
        // on.
        c.add(Calendar.DAY_OF_YEAR, daysAhead);
        c.set(Calendar.HOUR_OF_DAY, hh);
        c.set(Calendar.MINUTE, mm);
        c.set(Calendar.SECOND, 0);
        // Returns seconds: the current time's milliseconds are never zeroed, and the division
        // drops them.
        return c.getTimeInMillis() / 1000;
    }

    private static String day(int daysAhead) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, daysAhead);
        // DAY_OF_WEEK starts at 1 for Sunday, so index 0 is Sunday's key; these keys are the ones
        // the tests write to preferences.
        return new String[]{"NED", "PON", "UTO", "SRI", "CET", "PET", "SUB"}[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    private ShadowAlarmManager.ScheduledAlarm next() {
        // peek returns the earliest scheduled alarm without removing it, or null when none is set.
        return shadowOf(alarmManager).peekNextScheduledAlarm();
    }

    /** Cancel clears the saved days and station and cancels the alarm set; the service, started later, opens nothing and sets no next one. */
    @Test
    public void alarmScreenSavesTheNextTickedDayAndCancelClears() {
        FavoritesTest.favourite("Stub Radio", "http://127.0.0.1:8866/stream/1");
        Alarm alarm = Robolectric.buildActivity(Alarm.class).setup().get();
        alarm.findViewById(R.id.btnVrijeme).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The chosen 6:05 is shown on the button as "06:05" after the positive button is pressed.
        picker.updateTime(6, 5);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Button station = alarm.findViewById(R.id.btnStanica);
        station.performClick();
        // Item 0 is the only favourite stored above.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        int[] boxes = {R.id.chkNed, R.id.chkPon, R.id.chkUto, R.id.chkSri, R.id.chkCet, R.id.chkPet, R.id.chkSub};
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        // Only tomorrow's box is ticked, so the saved alarm must land tomorrow at 06:05.
        CheckBox box = alarm.findViewById(boxes[tomorrow.get(Calendar.DAY_OF_WEEK) - 1]);
        box.performClick();
        alarm.findViewById(R.id.btnSave).performClick();

        assertEquals("06:05", ((TextView) alarm.findViewById(R.id.btnVrijeme)).getText().toString());
        assertEquals("Stub Radio", prefs.getString("STANICA", null));
        ShadowAlarmManager.ScheduledAlarm scheduled = next();
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled.type);
        assertEquals(at(1, 6, 5), scheduled.triggerAtTime / 1000);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(scheduled.operation).getSavedIntent().getComponent().getClassName());

        alarm.findViewById(R.id.btnCancel).performClick();
        assertFalse(box.isChecked());
        // Cancel leaves default preferences completely empty, not only the days and station.
        assertTrue(prefs.getAll().isEmpty());
        assertNull(next());
        // With nothing saved, the service opens no activity and schedules nothing.
        Robolectric.buildService(MyAlarmService.class).create().startCommand(0, 1);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(next());
    }

    /** Boot reschedules; the alarm's broadcast starts the service, which opens Favorites playing the saved station and schedules the next day. */
    @Test
    public void bootReschedulesAndTheAlarmOpensFavoritesPlayingTheStation() throws Exception {
        StubServer.start();
        FavoritesTest.favourite("Stub Radio", "http://127.0.0.1:8866/stream/1");
        // Tomorrow and the day after are ticked at 07:30, so the earliest alarm is tomorrow's.
        prefs.edit().putString("STANICA", "Stub Radio").putString("VRIJEME", "07:30").putBoolean(day(1), true).putBoolean(day(2), true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(at(1, 7, 30), next().triggerAtTime / 1000);
        // Boot also starts MyAlarmService; started without an alarm intent, it opens nothing.
        assertEquals(MyAlarmService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Robolectric.buildService(MyAlarmService.class).create().startCommand(0, 1);
        assertNull(shadowOf(app).getNextStartedActivity());

        // fireAlarm sends the alarm's broadcast now, without moving the clock, and AlarmReceiver
        // then starts the service.
        shadowOf(alarmManager).fireAlarm(next());
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MyAlarmService.class.getName(), service.getComponent().getClassName());
        // Built with the receiver's intent, the service opens Favorites and reschedules; the clock
        // has not moved, so the next alarm is still tomorrow at 07:30.
        Robolectric.buildService(MyAlarmService.class, service).create().startCommand(0, 2);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Favorites.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("PLAY_STATION_FOR_ALARM", false));
        assertEquals(at(1, 7, 30), next().triggerAtTime / 1000);

        // Favorites opened with that intent plays the saved station from the stub server; Stop
        // brings back the prompt text.
        Favorites favorites = Robolectric.buildActivity(Favorites.class, open).setup().get();
        TextView info = favorites.findViewById(R.id.txtInfo);
        AppTesting.idleUntil(() -> info.getText().toString().contains("Maestral Radio"), 5000);
        favorites.findViewById(R.id.btnStop).performClick();
        AppTesting.idleUntil(() -> info.getText().toString().startsWith("Odaberite"), 5000);
    }

    /** An alarm whose station is no longer a favourite opens Favorites, which plays nothing. */
    @Test
    public void alarmForAStationNoLongerAFavouriteOpensFavorites() {
        // The station and flag are set, but no favourite by that name exists, so there is nothing
        // to play; Favorites still clears the flag.
        prefs.edit().putString("STANICA", "Stub Radio").putBoolean("PLAY_STATION_FOR_ALARM", true).commit();
        Favorites favorites = Robolectric.buildActivity(Favorites.class).setup().get();
        assertEquals("Odaberite radio stanicu ...", ((TextView) favorites.findViewById(R.id.txtInfo)).getText().toString());
        assertFalse(prefs.getBoolean("PLAY_STATION_FOR_ALARM", true));
    }

    /** AlarmCreator takes today only while its time is still ahead, else the next ticked day; with no day ticked it schedules nothing. */
    @Test
    public void alarmCreatorPicksTheNextTickedDay() {
        StartupIntentReceiver boot = new StartupIntentReceiver();
        // No day is ticked yet, so boot schedules nothing.
        prefs.edit().putString("VRIJEME", "23:59").commit();
        boot.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(next());
        // Today and the day three ahead are ticked; 23:59 is still ahead today unless the test
        // runs in that last minute, so today is picked.
        prefs.edit().putBoolean(day(0), true).putBoolean(day(3), true).commit();
        boot.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(at(0, 23, 59), next().triggerAtTime / 1000);
        // 00:00 has already passed today, so the next ticked day, three days ahead, is picked.
        prefs.edit().putString("VRIJEME", "00:00").commit();
        boot.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(at(3, 0, 0), next().triggerAtTime / 1000);
        // Only today stays ticked and its time has passed, so the search lands on the same weekday
        // a week later: day 7.
        prefs.edit().putBoolean(day(3), false).commit();
        boot.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(at(7, 0, 0), next().triggerAtTime / 1000);
    }
}

/*
 * The single test drives the wake-up tab through its pickers and result callbacks. It then fires
 * the scheduled alarm three times: into the running activity over Wi-Fi, into it again offline,
 * and as the launch intent of a freshly built MainActivity. A dynamic proxy on the inner
 * SimpleExoPlayer records every playback state, and the assertions check the order of those
 * states. ring and press hold the steps the runs share.
 */
package com.calririx.slooshaj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.calririx.slooshaj.activities.MainActivity;
import com.calririx.slooshaj.managers.WakeUpManager;
import com.calririx.slooshaj.player.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The wake-up alarm going off: the dialog, the chosen station over Wi-Fi or the failsafe file offline, and Dismiss. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    @Test
    public void alarmStreamsStationOrPlaysFailsafeFileAndDismissStops() throws Exception {
        MainActivity app = AppTesting.startApp();
        AppTesting.network(ConnectivityManager.TYPE_WIFI);
        // Index 2 takes the third fragment the manager holds, so this depends on the tab order.
        Fragment wake = app.getSupportFragmentManager().getFragments().get(2);
        CompoundButton wakeSwitch = wake.getView().findViewById(R.id.wakemeup_switch);
        ExoPlayer player = ExoPlayer.getInstance(app);
        List<Integer> states = new ArrayList<>();
        // Every call to any listener method reaches the lambda, but only onPlayerStateChanged
        // records args[1], its playback state. For the other methods the result is ignored or is
        // false.
        ReflectionHelpers.<SimpleExoPlayer>getField(player, "exoPlayer").addListener((com.google.android.exoplayer2.ExoPlayer.EventListener)
                Proxy.newProxyInstance(Player.class.getClassLoader(), new Class<?>[]{com.google.android.exoplayer2.ExoPlayer.EventListener.class},
                        (proxy, method, args) -> method.getName().equals("onPlayerStateChanged") && states.add((Integer) args[1])));

        // The wake-up as the pickers hand it over: Zvuk Jadrana, a failsafe file, tomorrow 07:30.
        File song = new File(app.getCacheDir(), "budi.mp3");
        // The file holds 20000 zero bytes. The offline run expects the player to reach READY and
        // then ENDED on it.
        Files.write(song.toPath(), new byte[20000]);
        wake.onActivityResult(3517, Activity.RESULT_OK, new Intent().putExtra("radio_station_id", "3"));
        wake.onActivityResult(5046, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(song)));
        // Clicking the time row opens a date dialog first and a time dialog only after the date is
        // confirmed, so the updates below must follow this order.
        wake.getView().findViewById(R.id.wakeup_time_layout).performClick();
        Calendar tomorrow = Calendar.getInstance();
        // Using tomorrow keeps the alarm in the future whatever time the test runs.
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        press(ShadowDialog.getLatestDialog());
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(7, 30);
        press(ShadowDialog.getLatestDialog());
        // Confirming both dialogs is enough to turn the wake-up on.
        assertTrue(wakeSwitch.isChecked());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        // Over Wi-Fi the alarm shows its dialog and streams the station.
        Dialog dialog = ring(app, alarms);
        // Waits, up to a limit of 10000, until the player screen's name label starts with the
        // station name followed by " - Song".
        AppTesting.idleUntil(() -> ((TextView) app.findViewById(R.id.name_label)).getText().toString().startsWith("Zvuk Jadrana - Song"), 10000);
        assertTrue(player.getIsPlaying());

        // Dismiss turns the wake-up off, cancels the alarm and stops the player.
        press(dialog);
        assertFalse(wakeSwitch.isChecked());
        assertFalse(new WakeUpManager().load().isActive());
        assertNull(alarms.peekNextScheduledAlarm());
        assertFalse(player.getIsPlaying());
        // The last recorded state must be idle, showing the stop reached the player itself and not
        // only the button.
        assertEquals(Player.STATE_IDLE, (int) states.get(states.size() - 1));

        // Offline, the alarm plays the failsafe file through to its end.
        wakeSwitch.performClick();
        AppTesting.network(-1);
        // Cleared so states from the Wi-Fi run cannot satisfy the checks below.
        states.clear();
        dialog = ring(app, alarms);
        AppTesting.idleUntil(() -> states.contains(Player.STATE_ENDED), 5000);
        // READY must come before ENDED, so the file was loaded and then played to its end.
        assertTrue(states.contains(Player.STATE_READY) && states.indexOf(Player.STATE_READY) < states.indexOf(Player.STATE_ENDED));
        press(dialog);
        assertFalse(wakeSwitch.isChecked());
        assertEquals(Player.STATE_IDLE, (int) states.get(states.size() - 1));

        // With no running activity to take it, the alarm's intent starts one: the dialog shows and the file plays.
        wakeSwitch.performClick();
        // Read from the pending alarm in the same way ring does, but before any activity is built.
        Intent alarm = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        states.clear();
        // setup runs the activity through create, start and resume with the alarm intent as its
        // launch intent.
        Robolectric.buildActivity(MainActivity.class, alarm).setup();
        AppTesting.idleUntil(() -> states.contains(Player.STATE_READY), 5000);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Delivers the scheduled alarm's intent to MainActivity and returns the dialog it shows. */
    private static Dialog ring(MainActivity app, ShadowAlarmManager alarms) {
        // The intent saved in the alarm's PendingIntent is the one the system would deliver when
        // the alarm goes off.
        Intent alarm = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        // Hands the intent to the activity that is already running, as happens when it is on top.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(app, alarm);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Checks the message, so the test fails if some other dialog was the latest one.
        assertEquals("Alarm!", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    private static void press(Dialog dialog) throws Exception {
        // button1 is the dialog's positive button: the confirm button for the pickers and Dismiss
        // for the alarm.
        dialog.findViewById(android.R.id.button1).performClick();
        // Lets work posted by the click run before the next step checks its effects.
        AppTesting.idleFor(200);
    }
}

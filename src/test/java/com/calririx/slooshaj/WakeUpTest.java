/*
 * Walks the wake-up tab from nothing set to a scheduled alarm and back. Each picker is driven
 * through what the tab opens: the date and time dialogs, StationsActivity for a station, and a
 * storage-permission request followed by a song chooser. The chooser's content: result is resolved
 * through a MediaStore provider registered under the media authority. The switch turns on only
 * once time, station and song are all set. Each choice is checked on screen, in WakeUpManager's
 * store and in the shadow AlarmManager.
 */
package com.calririx.slooshaj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.SeekBar;

import com.calririx.slooshaj.activities.MainActivity;
import com.calririx.slooshaj.activities.StationsActivity;
import com.calririx.slooshaj.managers.WakeUpManager;
import com.calririx.slooshaj.models.presentation.WakeUp;
import com.calririx.slooshaj.views.ProperStickyListHeadersListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Wake-up tab: time, station and failsafe song pickers, fade minutes, and the switch scheduling or cancelling the alarm. */
@RunWith(RobolectricTestRunner.class)
public class WakeUpTest {

    /**
     * Key under which the permission request intent carries the permission names; the test reads
     * it from the request and echoes it in the result.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

    @Test
    public void pickEverythingThenSwitchSchedulesAndCancels() throws Exception {
        MainActivity app = AppTesting.startApp();
        ShadowActivity shadowApp = shadowOf(app);
        android.view.View tab = app.getSupportFragmentManager().getFragments().get(2).getView();
        // The phone permissions asked at start are dismissed.
        shadowApp.receiveResult(started(app, 123).intent, MainActivity.RESULT_CANCELED, null);
        android.support.v7.widget.SwitchCompat wakeSwitch = tab.findViewById(R.id.wakemeup_switch);

        // Nothing set: switching on asks for the time and stays off; Yes opens the date, then the time picker.
        click(wakeSwitch);
        // With no time set, turning the switch on is refused, and a prompt asks for the time.
        assertFalse(wakeSwitch.isChecked());
        yes("Set time?");
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_MONTH, -1);
        // A date one day back is rejected as past, and the prompt comes again.
        pickTime(when);
        // A past time is asked for again.
        assertFalse(wakeSwitch.isChecked());
        yes("Set time?");
        when.add(Calendar.DAY_OF_MONTH, 2);
        pickTime(when);
        // pickTime always sets 07:30, so the expected time is the picked day at 07:30:00.000,
        // shown as HH:mm dd.MM.yy.
        when.set(Calendar.HOUR_OF_DAY, 7);
        when.set(Calendar.MINUTE, 30);
        when.set(Calendar.SECOND, 0);
        when.set(Calendar.MILLISECOND, 0);
        assertEquals(new SimpleDateFormat("HH:mm dd.MM.yy").format(when.getTime()), text(tab, R.id.wake_up_time_view));
        // A time alone doesn't turn the switch on; the station and song are still missing.
        assertFalse(wakeSwitch.isChecked());

        // The station picker lists the favourites; the tapped one comes back to the tab.
        yes("Select a station?");
        // 3517 is the request code the tab uses to open StationsActivity.
        ShadowActivity.IntentForResult pick = started(app, 3517);
        assertEquals(StationsActivity.class.getName(), pick.intent.getComponent().getClassName());
        StationsActivity stations = Robolectric.buildActivity(StationsActivity.class, pick.intent).setup().get();
        // The sticky-header view wraps a plain ListView, which is what the shadow can search and
        // click.
        android.widget.ListView list = ((ProperStickyListHeadersListView) stations.findViewById(R.id.stations_list)).getWrappedList();
        assertEquals(3, list.getCount());
        // Only the three favourites are offered, so Bura FM, which is not a favourite, is absent.
        assertEquals(-1, shadowOf(list).findIndexOfItemContainingText("Bura FM"));
        shadowOf(list).clickFirstItemContainingText("Zvuk Jadrana");
        assertTrue(stations.isFinishing());
        assertEquals("3", shadowOf(stations).getResultIntent().getStringExtra("radio_station_id"));
        // Feeds the picker's own result code and intent back to MainActivity as if
        // StationsActivity had returned; the tab then shows the station and stores its id 3.
        shadowApp.receiveResult(pick.intent, shadowOf(stations).getResultCode(), shadowOf(stations).getResultIntent());
        AppTesting.idleFor(100);
        assertEquals("Zvuk Jadrana", text(tab, R.id.radio_station_view));
        assertEquals("3", new WakeUpManager().load().getStationId());
        assertFalse(wakeSwitch.isChecked());

        // The song picker waits for the storage permission; a content: pick is looked up in the MediaStore.
        yes("Select a song?");
        // Code 1 is the storage permission request made before the chooser opens.
        Intent asked = started(app, 1).intent;
        String[] storage = asked.getStringArrayExtra(NAMES);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, storage);
        shadowOf(app.getApplication()).grantPermissions(storage);
        // The result carries the same names with PERMISSION_GRANTED, the form the framework's
        // permission request returns.
        shadowApp.receiveResult(asked, MainActivity.RESULT_OK, new Intent().putExtra(NAMES, storage)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED}));
        // Registers MediaStore under the media authority, where the app's lookup of a content:
        // pick lands.
        Robolectric.setupContentProvider(MediaStore.class, "media");
        // The document id audio%3A42 decodes to audio:42, and row 42 gives /sdcard/Music/budi.mp3,
        // which is shown by its file name.
        song(app, "content://com.android.providers.media.documents/document/audio%3A42");
        assertEquals("budi.mp3", text(tab, R.id.failsafe_song_view));
        assertEquals("/sdcard/Music/budi.mp3", new WakeUpManager().load().getFailsafePath());
        // A document with no media row keeps the song.
        click(tab.findViewById(R.id.failsafe_song_layout));
        // Id 43 finds no row, so the earlier song and path stay.
        song(app, "content://com.android.providers.media.documents/document/audio%3A43");
        assertEquals("budi.mp3", text(tab, R.id.failsafe_song_view));
        assertEquals("/sdcard/Music/budi.mp3", new WakeUpManager().load().getFailsafePath());

        // Everything set: the switch is on and an exact alarm opens MainActivity with the "Alarm" extra.
        assertTrue(wakeSwitch.isChecked());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(when.getTimeInMillis(), alarm.triggerAtTime);
        assertTrue(alarm.allowWhileIdle);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MainActivity.class.getName(), fired.getComponent().getClassName());
        assertTrue(fired.getBooleanExtra("Alarm", false));
        assertTrue(new WakeUpManager().load().isActive());
        // A new time while the switch is on moves the alarm.
        click(tab.findViewById(R.id.wakeup_time_layout));
        when.add(Calendar.DAY_OF_MONTH, 1);
        pickTime(when);
        // Picking a day later while the switch is on replaces the alarm's trigger time.
        assertEquals(when.getTimeInMillis(), alarms.peekNextScheduledAlarm().triggerAtTime);

        // A file: pick is kept as a plain path.
        click(tab.findViewById(R.id.failsafe_song_layout));
        File file = new File(app.getCacheDir(), "pjesma.mp3");
        song(app, Uri.fromFile(file).toString());
        assertEquals("pjesma.mp3", text(tab, R.id.failsafe_song_view));
        // A file: URI is stored as its path, and its last segment is shown.
        assertEquals(file.getPath(), new WakeUpManager().load().getFailsafePath());

        // The fade switch shows the minutes bubble; the dragged minutes are kept.
        click(tab.findViewById(R.id.fade_switch));
        // Turning the fade switch on shows the layout with the minutes bar.
        assertTrue(tab.findViewById(R.id.track_layout).isShown());
        SeekBar minutes = tab.findViewById(R.id.fade_out_seekbar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(minutes).getOnSeekBarChangeListener();
        // Calling the listener's start and stop around setProgress plays out a whole drag as the
        // user would make it.
        drag.onStartTrackingTouch(minutes);
        minutes.setProgress(20);
        drag.onStopTrackingTouch(minutes);
        assertEquals("20 min", text(tab, R.id.seekbar_minutes));
        WakeUp stored = new WakeUpManager().load();
        assertTrue(stored.isShouldFadeOut());
        assertEquals(20, stored.getFadeOutDelay());

        // Switching off cancels the alarm.
        click(wakeSwitch);
        // Switching off leaves no scheduled alarm and stores the wake-up as inactive.
        assertNull(alarms.peekNextScheduledAlarm());
        assertFalse(new WakeUpManager().load().isActive());
    }

    private static void song(MainActivity app, String uri) throws Exception {
        ShadowActivity.IntentForResult chooser = started(app, 5046);
        // The chooser wraps an intent for audio/mpeg files; the picked URI comes back as the
        // result's data.
        assertEquals("audio/mpeg", ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        shadowOf(app).receiveResult(chooser.intent, MainActivity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
        AppTesting.idleFor(100);
    }

    /** The activity the fragment started for the given request code . */
    private static ShadowActivity.IntentForResult started(MainActivity app, int requestCode) {
        // Skips started activities until one matches; the support FragmentActivity packs a
        // fragment's index above the low 16 bits of the request code, so only those low bits are
        // compared.
        ShadowActivity.IntentForResult started;
        do {
            started = shadowOf(app).getNextStartedActivityForResult();
        } while ((started.requestCode & 0xffff) != requestCode);
        return started;
    }

    private static void pickTime(Calendar day) throws Exception {
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        yes(null);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(7, 30);
        yes(null);
    }

    private static void click(android.view.View view) throws Exception {
        view.performClick();
        AppTesting.idleFor(100);
    }

    /** Checks the latest dialog's message (if given) and presses its positive button. */
    private static void yes(String message) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        if (message != null) {
            assertEquals(message, text(dialog.getWindow().getDecorView(), android.R.id.message));
        }
        // button1 is the positive button of a platform alert dialog.
        click(dialog.findViewById(android.R.id.button1));
    }

    private static String text(android.view.View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }

    /** The system's media store: row 42 is a song on the card. */
    public static class MediaStore extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection; the single value added fits a one-column
            // request such as the file path.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only a lookup by _id for 42 returns a row; any other id gives an empty cursor.
            if ("_id=?".equals(selection) && "42".equals(args[0])) {
                cursor.addRow(new Object[]{"/sdcard/Music/budi.mp3"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}

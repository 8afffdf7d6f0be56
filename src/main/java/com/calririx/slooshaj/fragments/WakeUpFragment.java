/*
 * Fragment screen that edits a single wake-up alarm. It loads a WakeUp from WakeUpManager, shows
 * its time, station, failsafe song and fade-out settings, and saves each change as soon as it is
 * made. The wake-me-up switch is the hub of the screen. Turning it on checks time, station and
 * song in that order and asks for the first one that is missing; when all are set it schedules an
 * exact RTC_WAKEUP alarm that reopens MainActivity with an "Alarm" extra, and turning it off
 * cancels that alarm. Results from the pickers and from StationsActivity come back through
 * onActivityResult, which stores the choice and switches the alarm on again so the checks rerun.
 */
package com.calririx.slooshaj.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.calririx.slooshaj.R;
import com.calririx.slooshaj.activities.MainActivity;
import com.calririx.slooshaj.activities.StationsActivity;
import com.calririx.slooshaj.managers.StationsManager;
import com.calririx.slooshaj.managers.WakeUpManager;
import com.calririx.slooshaj.models.presentation.Station;
import com.calririx.slooshaj.models.presentation.WakeUp;
import com.calririx.slooshaj.utils.Constants;
import com.calririx.slooshaj.utils.Converters;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Acts as the fade-out seek bar's own listener: dragging moves the minutes bubble, and releasing
 * saves the delay.
 */
public class WakeUpFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {

    private static final String TAG = WakeUpFragment.class.getSimpleName();

    public static WakeUpFragment newInstance() {
        return new WakeUpFragment();
    }

    @BindView(R.id.wakemeup_switch)
    SwitchCompat wakemupSwitch;
    @BindView(R.id.fade_switch)
    SwitchCompat fadeSwitch;
    @BindView(R.id.track_layout)
    LinearLayout trackLayout;

    @BindView(R.id.bubble_minutes)
    RelativeLayout bubbleMinutes;
    @BindView(R.id.seekbar_minutes)
    TextView seekBarMinutes;
    @BindView(R.id.fade_out_seekbar)
    SeekBar fadeOutSeekBar;
    @BindView(R.id.wake_up_time_view)
    TextView wakeUpTimeView;
    @BindView(R.id.radio_station_view)
    TextView radioStationView;
    @BindView(R.id.failsafe_song_view)
    TextView failsafeSongView;

    private WakeUpManager wakeUpManager;
    private StationsManager stationsManager;

    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;

    /**
     * Holds the picked alarm time, and the date and time pickers each set part of it. The enable
     * path copies its millis into the WakeUp, so it has to stay in step with wakeUpTimeView.
     */
    private Calendar date = Calendar.getInstance();
    private Uri pathUri = null;

    /**
     * Replaced in setupWakeUpSettings. The station id and failsafe path of EMPTY serve as the "not
     * chosen" markers.
     */
    private WakeUp wakeUp = WakeUp.EMPTY;

    private int PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;

    private Unbinder unbinder;

    /**
     * Set once activateAlarm has scheduled the pending intent, and cleared only when the switch
     * goes off, so a repeated activateAlarm on the same instance does not schedule again.
     */
    private boolean alarmSet = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        wakeUpManager = new WakeUpManager();
        stationsManager = new StationsManager(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_wakeup, container, false);

        // Fills the @BindView fields and attaches the switch and click listeners. This must come
        // before any view is touched, and from here on each setChecked call can fire the handlers.
        unbinder = ButterKnife.bind(this, root);

        initializeButtonsAndSeekBars();

        setupWakeUpSettings();

        // Runs after the settings are restored, so an active future alarm is scheduled whenever
        // the view is created.
        activateAlarm();

        return root;
    }

    private void initializeButtonsAndSeekBars() {
        fadeOutSeekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound view fields, so no callback may touch them after this.
        unbinder.unbind();
    }

    private void setupWakeUpSettings() {
        wakeUp = wakeUpManager.load();

        // A timestamp earlier than now, such as 0, can no longer fire, so the WakeUp is stored as
        // inactive.
        if (wakeUp.getAlarmTimestamp() < System.currentTimeMillis()) {
            wakeUp.setActive(false);
            wakemupSwitch.setChecked(false);
            wakeUpManager.save(wakeUp);
        }

        // With the listener already attached, a change here runs onFadeSwitchCheckedChanged, which
        // shows or hides the track layout and saves again.
        fadeSwitch.setChecked(wakeUp.isShouldFadeOut());
        fadeOutSeekBar.setProgress(wakeUp.getFadeOutDelay());

        date.setTimeInMillis(wakeUp.getAlarmTimestamp());
        // Only a positive timestamp is shown. Otherwise the view keeps its existing text, which
        // isReallyEmpty later counts as unset.
        if (wakeUp.getAlarmTimestamp() > 0) {
            wakeUpTimeView.setText(Converters.formatedDate(date.getTime(), Constants.FORMAT_DATETIME_WAKEUP));
        }

        if (!wakeUp.getStationId().equals(WakeUp.EMPTY.getStationId())) {
            Station station = stationsManager.stationById(wakeUp.getStationId());
            radioStationView.setText(station.title);
        }

        // Shows only the last path segment; for example, a path ending in /Music/alarm.mp3 shows
        // alarm.mp3.
        if (!wakeUp.getFailsafePath().equalsIgnoreCase(WakeUp.EMPTY.getFailsafePath())) {
            pathUri = Uri.parse(wakeUp.getFailsafePath());
            failsafeSongView.setText(pathUri.getLastPathSegment());
        }

        // If this changes the switch state, onWakeMeUpCheckedChanged runs, so restoring an active
        // WakeUp goes through the same checks and scheduling as a tap.
        wakemupSwitch.setChecked(wakeUp.isActive());

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // "-1" means no station. It stays when the result lacks the station extra, and then
        // nothing is stored.
        String radio_station_id = "-1";

        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == Constants.REQUEST_CODE_RADIO_STATION) {
                if (data.hasExtra(Constants.KEY_RADIO_STATION_ID)) {
                    radio_station_id = data.getStringExtra(Constants.KEY_RADIO_STATION_ID);
                }

                if (!radio_station_id.equals("-1")) {
                    Station station = stationsManager.stationById(radio_station_id);

                    wakeUp.setStationId(radio_station_id);
                    wakeUpManager.save(wakeUp);

                    radioStationView.setText(station.title);
                }
            } else if (requestCode == Constants.REQUEST_CODE_FAILSAFE_SONG) {
                Uri selectedfile = data.getData();

                String path = "";

                if (selectedfile.toString().startsWith("content:")) {

                    String[] proj = {MediaStore.Audio.Media.DATA};

                    // The document id is split on ':' and its second part is taken as the media
                    // row id, so "audio:42" gives 42. An id with no ':' leaves path empty.
                    String id = Converters.getDocumentId(selectedfile);
                    if (id.split(":").length > 1) {
                        path = id.split(":")[1];
                    }

                    String selection = String.format("%s%s", MediaStore.Audio.Media._ID, "=?");
                    String[] selectionArgs = {path};
                    // Only a matching row gives a path; a bare id is no file to play.
                    path = "";

                    // Reads the DATA file path of that row from MediaStore. The first row wins,
                    // and a non-null cursor is closed whether or not a row matched.
                    Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, selection, selectionArgs, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {

                            path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                        }
                        cursor.close();
                    }

                } else {
                    // A file Uri already carries its path. Any other scheme leaves path empty, so
                    // nothing is saved.
                    if (selectedfile.toString().startsWith("file:")) {
                        path = selectedfile.getPath();
                    }
                }

                Log.d(TAG, "onActivityResult: " + path);

                // Only a non-empty path is stored, so a failed lookup keeps the previous failsafe
                // song.
                if(!TextUtils.isEmpty(path)){
                    pathUri = Uri.parse(path);

                    wakeUp.setFailsafePath(path);
                    wakeUpManager.save(wakeUp);

                    failsafeSongView.setText(pathUri.getLastPathSegment());
                }
            }

            // Any OK result, even one that stored nothing, turns the switch on if it was off. This
            // reruns the checks and prompts for whatever is still missing.
            wakemupSwitch.setChecked(true);
        }
    }

    public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
        // Moves the minutes bubble over the thumb on every progress change, including the direct
        // call from onFadeSwitchCheckedChanged.
        int thumbCenter = getThumbCenter(seek.getThumb().getBounds().exactCenterX());

        setThumbCenter(thumbCenter);
    }

    public void onStartTrackingTouch(SeekBar seek) {

    }

    /**
     * The delay is saved once, when the drag ends, not on every progress step.
     */
    public void onStopTrackingTouch(SeekBar seek) {
        wakeUp.setFadeOutDelay(seek.getProgress());
        wakeUpManager.save(wakeUp);
    }

    @OnCheckedChanged(R.id.wakemeup_switch)
    public void onWakeMeUpCheckedChanged(boolean isChecked) {

        // The new state is saved before the checks. A failed check then calls setChecked(false),
        // which re-enters here with false and saves the WakeUp as inactive.
        wakeUp.setActive(isChecked);
        wakeUpManager.save(wakeUp);

        if (isChecked) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Constants.FORMAT_DATETIME_WAKEUP);
            // parse returns null when the text does not match FORMAT_DATETIME_WAKEUP. The
            // isReallyEmpty check must run first so a placeholder never reaches getTime.
            Date parsedDate = simpleDateFormat.parse(wakeUpTimeView.getText().toString(), new ParsePosition(0));

            // The checks run in order: time (missing or already past), then station, then song,
            // and only the first gap is prompted. The shared negative button leaves the alarm off
            // and saved as inactive.
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                    .setNegativeButton(android.R.string.no, (dialog, which) -> {

                        wakemupSwitch.setChecked(false);
                        wakeUp.setActive(false);
                        wakeUpManager.save(wakeUp);
                        dialog.dismiss();

                    });

            //if time was not set
            if (isReallyEmpty(wakeUpTimeView.getText().toString().trim()) || parsedDate.getTime() < System.currentTimeMillis()) {
                builder.setMessage("Set time?")
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> onWakeupTimeClicked())
                        .create()
                        .show();

                // Re-entering with false also cancels any alarm already scheduled, while the
                // dialog stays open so the missing value can be set.
                wakemupSwitch.setChecked(false);
            }
            //if station was not selected
            else if (isReallyEmpty(radioStationView.getText().toString().trim())) {
                builder.setMessage("Select a station?")
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> onRadioStationLayoutClicked())
                        .create()
                        .show();

                wakemupSwitch.setChecked(false);
            } else if (isReallyEmpty(failsafeSongView.getText().toString().trim())) {
                builder.setMessage("Select a song?")
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> onFailSafeSongLayoutClicked())
                        .create()
                        .show();

                wakemupSwitch.setChecked(false);
            } else {
                //everything is set, turn the wakeUp on
                wakeUp.setActive(wakemupSwitch.isChecked());

                wakeUp.setShouldFadeOut(fadeSwitch.isChecked());
                wakeUp.setFadeOutDelay(fadeOutSeekBar.getProgress());
                wakeUp.setAlarmTimestamp(date.getTimeInMillis());

                wakeUpManager.save(wakeUp);

                activateAlarm();
            }
        }
        //disabling the set alarm
        else {
            // Clearing alarmSet lets the next activateAlarm schedule again. cancel matches the
            // PendingIntent that activateAlarm stored.
            alarmSet = false;
            if (pendingIntent != null) {
                alarmManager.cancel(pendingIntent);
            }
        }
    }

    /**
     * Schedules only when the WakeUp is active, its time is in the future and nothing is scheduled
     * yet. A past time with nothing scheduled instead saves the WakeUp as inactive, and a
     * timestamp exactly equal to now matches neither branch.
     */
    private void activateAlarm() {
        if (alarmManager == null) {
            setupAlarm();
        }
        //if is set then activate it
        if (wakeUp.isActive() && wakeUp.getAlarmTimestamp() - System.currentTimeMillis() > 0 && !alarmSet) {

            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("Alarm", true);

            // Request code 0 with an equal intent gives back the same PendingIntent, so scheduling
            // again replaces the earlier alarm instead of adding a second one.
            pendingIntent = PendingIntent.getActivity(getActivity(), 0, intent, 0);
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, wakeUp.getAlarmTimestamp(), pendingIntent);

            alarmSet = true;
        }
        //if the alarm time has already passed, just disable the alarm
        else if (wakeUp.getAlarmTimestamp() - System.currentTimeMillis() < 0 && !alarmSet) {

            wakeUp.setActive(false);
            wakeUpManager.save(wakeUp);
        }
    }

    /**
     * Gets AlarmManager from the hosting activity. activateAlarm calls this only while
     * alarmManager is null.
     */
    private void setupAlarm() {
        alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

        if (wakeUpManager == null) {
            wakeUpManager = new WakeUpManager();
        }

    }

    /**
     * Goes through the switch, so if it was on, the handler saves the WakeUp as inactive and
     * cancels the alarm.
     */
    public void disableAlarm() {
        wakemupSwitch.setChecked(false);
    }

    @OnCheckedChanged(R.id.fade_switch)
    public void onFadeSwitchCheckedChanged(boolean isChecked) {
        trackLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);

        wakeUp.setShouldFadeOut(isChecked);
        wakeUpManager.save(wakeUp);

        //init the views values
        onProgressChanged(fadeOutSeekBar, wakeUp.getFadeOutDelay(), false);
    }

    @OnClick(R.id.wakeup_time_layout)
    public void onWakeupTimeClicked() {
        Calendar now = Calendar.getInstance();

        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), (view, year, monthOfYear, dayOfMonth) -> {
            // Sets year, month and day only; the hour and minute wait for the time picker, and
            // seconds and milliseconds keep whatever date already held.
            date.set(year, monthOfYear, dayOfMonth);

            // Opened from the date callback, so a time is chosen only after a date. The false
            // argument asks for a 12-hour clock.
            TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), (view1, hourOfDay, minute) -> {
                date.set(Calendar.HOUR_OF_DAY, hourOfDay);
                date.set(Calendar.MINUTE, minute);
                wakeUpTimeView.setText(Converters.formatedDate(date.getTime(), Constants.FORMAT_DATETIME_WAKEUP));

                wakeUp.setAlarmTimestamp(date.getTimeInMillis());
                wakeUpManager.save(wakeUp);

                // Turning the switch off cancels an alarm set for the old time; turning it on
                // validates the new time and schedules the alarm if everything is set.
                wakemupSwitch.setChecked(false);
                wakemupSwitch.setChecked(true);
            }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), false);
            timePickerDialog.show();
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }


    @OnClick(R.id.radio_station_layout)
    public void onRadioStationLayoutClicked() {
        Intent openStations = new Intent(getContext(), StationsActivity.class);
        startActivityForResult(openStations, Constants.REQUEST_CODE_RADIO_STATION);
    }

    @OnClick(R.id.failsafe_song_layout)
    public void onFailSafeSongLayoutClicked() {
        // Without read-storage permission, the chooser opens only from onRequestPermissionsResult
        // after a grant; a denial does nothing.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        } else {
            callIntent();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callIntent();
            }
        }
    }

    private void callIntent() {
        Intent intent = new Intent();
        // Offers only audio/mpeg content, and the pick returns to onActivityResult under
        // REQUEST_CODE_FAILSAFE_SONG.
        intent.setType("audio/mpeg");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Choose a failsafe song"), Constants.REQUEST_CODE_FAILSAFE_SONG);
    }

    /**
     * Subtracts half the thumb width and a quarter of the left margin from the thumb center. For
     * example, center 120, width 40 and margin 16 give round(120 - 20 - 4) = 96. The cast requires
     * the seek bar's parent to be a LinearLayout.
     */
    private int getThumbCenter(float thumbCenter) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) fadeOutSeekBar.getLayoutParams();

        return Math.round(thumbCenter - (fadeOutSeekBar.getThumb().getIntrinsicWidth() * 0.5f) - layoutParams.leftMargin * 0.25f);
    }

    private void setThumbCenter(int thumbCenter) {
        bubbleMinutes.setX(thumbCenter);
        seekBarMinutes.setText(String.format("%s %s", fadeOutSeekBar.getProgress(), "min"));
    }

    private boolean isReallyEmpty(String text) {
        // PLACEHOLDER_EMPTY is the text for an unset field, and it counts as empty just like blank
        // text.
        return (text.equalsIgnoreCase(Constants.PLACEHOLDER_EMPTY) || TextUtils.isEmpty(text));
    }

}

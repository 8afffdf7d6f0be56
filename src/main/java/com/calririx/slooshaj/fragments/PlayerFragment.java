/*
 * Runs the radio player screen: a list of favorite stations, a play/pause button, a volume seek
 * bar, and labels for bytes downloaded, bitrate, title and play time. It takes the shared player
 * from ExoPlayer.getInstance and gets callbacks from it: player states, byte counts, service
 * button presses and loss of connection. Each callback changes the selected station's isPlaying
 * flag, the adapter's isPaused flag and which labels are visible. The list is filled from the
 * stations manager's favorites and is reloaded on a local broadcast or when displayed() is called.
 * onCreateView must run before the callbacks arrive, and many methods check views for null because
 * ButterKnife clears them in onDestroyView.
 */
package com.calririx.slooshaj.fragments;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.Unbinder;

import com.annimon.stream.Stream;
import com.calririx.slooshaj.R;
import com.calririx.slooshaj.activities.MainActivity;
import com.calririx.slooshaj.listeners.BytesDownloadedListener;
import com.calririx.slooshaj.listeners.FragmentDisplayedListener;
import com.calririx.slooshaj.listeners.NoConnectionListener;
import com.calririx.slooshaj.listeners.OnPlayPauseListener;
import com.calririx.slooshaj.listeners.PlayerStateListener;
import com.calririx.slooshaj.listeners.ServiceBtnListener;
import com.calririx.slooshaj.listeners.StationsCommunicator;
import com.calririx.slooshaj.managers.StationsManager;
import com.calririx.slooshaj.models.presentation.Station;
import com.calririx.slooshaj.player.ExoPlayer;
import com.calririx.slooshaj.utils.Constants;
import com.calririx.slooshaj.utils.Converters;
import com.calririx.slooshaj.utils.Utils;
import com.calririx.slooshaj.utils.observers.AudioObserver;
import com.calririx.slooshaj.views.ProperListView;
import com.calririx.slooshaj.views.adapters.PlayerStationsAdapter;
import com.google.firebase.perf.metrics.AddTrace;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the listener interfaces so the fragment itself can be handed to the player and other
 * senders as their callback target. Several of these methods have empty bodies.
 */
public class PlayerFragment extends Fragment implements SeekBar.OnSeekBarChangeListener, StationsCommunicator, FragmentDisplayedListener, BytesDownloadedListener, PlayerStateListener, ServiceBtnListener, NoConnectionListener {

    /**
     * Bound by ButterKnife in onCreateView and set back to null by unbind in onDestroyView, which
     * is why later methods check these fields.
     */
    @BindView(R.id.buffering_indicator) ProgressBar bufferingIndicator;
    @BindView(R.id.button_play) ImageButton buttonPlay;
    @BindView(R.id.volume_seekbar) SeekBar volumeSeekBar;
    @BindView(R.id.stations_list) ProperListView stationsList;
    @BindView(R.id.byte_label) TextView byteLabel;
    @BindView(R.id.bitrate_label) TextView bitrateLabel;
    @BindView(R.id.name_label) TextView nameLabel;
    @BindView(R.id.cmTimer) Chronometer timeLabel;
    @BindView(R.id.logo) ImageView logoImage;
    @BindView(R.id.listProgressBar) ProgressBar listProgressBar;

    private AudioObserver audioObserver;
    /**
     * Fades the play button from 30% to full opacity. It is started on each press of that button.
     */
    private AlphaAnimation buttonClick = new AlphaAnimation(0.3F, 1);


    /**
     * Set in onCreateView to the shared instance that getInstance returns.
     */
    public ExoPlayer exoPlayer;
    /**
     * Null until setAdapter's fallback fetches it from MainActivity, unless another class assigns
     * it.
     */
    public StationsManager stationsManager;
    private PlayerStationsAdapter adapter;
    /**
     * title is stored by setTitle; titleChange holds the last title read by onTitleChange.
     */
    private String title, titleChange;

    Context context;

    private OnPlayPauseListener onPlayPauseListener;
    BroadcastReceiver databaseReceiver;
    private Unbinder unbinder;

    /**
     * Milliseconds, updated by the chronometer tick listener that getTimePlayed installs.
     */
    long timePlayed = 0, timePaused = 0;

    /**
     * The station chosen on this screen. It starts as a new Station and is replaced by list clicks
     * or taken over from the player's station.
     */
    private Station radioStation = new Station();

    /**
     * Station id compared with radioStation.stationId to tell whether no station has been picked
     * yet.
     */
    static String stationNotTaped = "-1";

    public static PlayerFragment newInstance() {
        return new PlayerFragment();
    }

    public PlayerFragment() {
        //no-arg constructor
    }

    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }

    @AddTrace(enabled = true, name = "PlayerFragmentOnCreate")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_player, container, false);
        // The Unbinder is kept so onDestroyView can release the bindings.
        unbinder = ButterKnife.bind(this, view);
        exoPlayer = ExoPlayer.getInstance(getActivity());
        // Hands this fragment to the player so it receives the byte count and player state
        // callbacks below.
        exoPlayer.setListeners("player", this, this);
        showListProgressBar(true);
        // The adapter must be created after exoPlayer is assigned, because initAdapter reads the
        // player's playing flag.
        initAdapter();
        audioObserver = new AudioObserver(new Handler(), getContext());
        // Watching all system settings lets hardware volume changes reach the seek bar; the
        // observer is unregistered in onDestroyView.
        MainActivity.getInstance().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, audioObserver);

        // The player also acts as the OnPlayPauseListener, so play and pause calls go straight to
        // it.
        onPlayPauseListener = exoPlayer;
        // setupSeekBar must come after the AudioObserver is created above, because it reads
        // volumes through that observer.
        registerDatabaseReciever();
        loadListView();
        setupSeekBar();
        return view;
    }

    /**
     * On the first call stationsManager is null, so getFavoriteStations throws. The catch builds a
     * fresh adapter, fetches the manager from MainActivity and tries again. A second
     * NullPointerException goes on to the caller.
     */
    private void setAdapter() {
        try {
            adapter.setStationsInternal(stationsManager.getFavoriteStations());
        } catch (NullPointerException e) {
            initAdapter();
            stationsManager = MainActivity.getInstance().getStationsManager();
            adapter.setStationsInternal(stationsManager.getFavoriteStations());
        }
    }

    /**
     * If the list already has rows the spinner is hidden at once. Otherwise it is removed after 9
     * seconds whether or not rows arrived. The null check inside covers the view having been
     * unbound in the meantime.
     */
    private void setListProgressBar() {
        try {
            if(adapter.getCount()!=0)
                showListProgressBar(false);
            else
                new Handler().postDelayed(() -> {
                    if (listProgressBar != null)
                        listProgressBar.setVisibility(View.GONE);
                }, 9000);
        } catch (NullPointerException e) {
            //don't care
        }
    }

    /**
     * Order matters: the adapter is filled (and possibly replaced by setAdapter's fallback) before
     * it is attached to the list view.
     */
    private void loadListView() {
        try {
            setAdapter();
            setListProgressBar();
            stationsList.setAdapter(adapter);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * INVISIBLE keeps the bar's layout space, unlike the GONE used by the delayed hide in
     * setListProgressBar.
     */
    public void showListProgressBar(boolean b) {
        try {
            if (b)
                listProgressBar.setVisibility(View.VISIBLE);
            else
                listProgressBar.setVisibility(View.INVISIBLE);
        } catch (NullPointerException e) {
            //don't care
        }
    }

    private void initAdapter() {
        // Starts with an empty list and the player's current playing flag. The rows arrive later
        // through setStationsInternal.
        adapter = new PlayerStationsAdapter(getContext(), new ArrayList<>(), exoPlayer.getIsPlaying());
    }

    private void setupSeekBar() {
        // The bar's range is 0 to the music stream's maximum volume index, so its progress is the
        // volume index itself. For example, with a maximum of 15 and a current volume of 7, the
        // bar sits at 7 of 15.
        int maxVolume = audioObserver.getAudioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC), currentVolume = audioObserver.getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
        volumeSeekBar.setMax(maxVolume);
        volumeSeekBar.setProgress(currentVolume);
        volumeSeekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onStationsChanged(List<Station> stations) {
    }

    @Override
    public void onStationsFetched(List<Station> stations, boolean fromNetwork) {
    }

    /**
     * The bar is set from the system's current music volume as read from the AudioManager. If the
     * view is gone, setProgress throws, and that exception is caught and logged.
     */
    public void adjustVolume(int volume) {
        try {
            AudioManager audioManager = (AudioManager) MainActivity.getInstance().getSystemService(Context.AUDIO_SERVICE);
            if (volumeSeekBar != null) {
                final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                volumeSeekBar.setMax(maxVolume);
            }
            volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Called for every change, including ones made in code (fromUser false), such as the
        // setProgress calls in setupSeekBar and adjustVolume.
        audioObserver.onVolumeChanged(progress);
    }

    /**
     * When buffering ends, the list is redrawn so the rows reflect the new playing state.
     */
    public void buffering(boolean b) {
        if (bufferingIndicator != null) {
            bufferingIndicator.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
            if (!b) {
                Log.d("PlayerFragment", "Finished buffering");
                adapter.notifyDataSetChanged();

            }
        }
    }

    /**
     * Switches between the playing layout (byte, bitrate and time labels, and a name that slides)
     * and the idle layout (logo only).
     */
    public void playing(boolean b) {
        if (buttonPlay != null)
            buttonPlay.setImageResource(b ? R.drawable.big_pause_btn : R.drawable.big_play_btn);
        if (b) {
            if (logoImage != null) {
                logoImage.setVisibility(View.INVISIBLE);
            }
            if (byteLabel != null)
                byteLabel.setVisibility(View.VISIBLE);
            if (bitrateLabel != null)
                bitrateLabel.setVisibility(View.VISIBLE);
            if (timeLabel != null) {
                // Setting the base to now minus the played time makes the chronometer resume from
                // there. With 65,000 ms already played, it starts at 01:05.
                timeLabel.setBase(SystemClock.elapsedRealtime() - getTimePlayed());
                timeLabel.start();
                timeLabel.setVisibility(View.VISIBLE);
            }
            if (nameLabel != null) {
                nameLabel.setVisibility(View.VISIBLE);
                nameLabel.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.translate));
            }
        } else {
            if (byteLabel != null)
                byteLabel.setVisibility(View.INVISIBLE);
            if (timeLabel != null) {
                timeLabel.stop();
                timeLabel.setVisibility(View.INVISIBLE);
            }
            if (bitrateLabel != null)
                bitrateLabel.setVisibility(View.INVISIBLE);
            if (nameLabel != null) {
                nameLabel.setVisibility(View.INVISIBLE);
                nameLabel.clearAnimation();
            }
            if (logoImage != null) {
                logoImage.setVisibility(View.VISIBLE);
            }
        }
    }

    private long getTimePlayed() {
        // A new tick listener replaces the previous one each time playing(true) runs.
        timeLabel.setOnChronometerTickListener(chronometer -> {

            if (exoPlayer.getIsPlaying()) {
                // Paused time is taken out of the running total. If the base is 100 s back and 30
                // s were spent paused, timePlayed is 70,000 ms.
                timePlayed = SystemClock.elapsedRealtime() - chronometer.getBase() - timePaused;
                String hh, mm, ss;

                // Whole hours are cut off in milliseconds. For 3,725,000 ms, hours becomes
                // 3,600,000, minutes 2 and seconds 5, and the label reads "1:02:05"; under an
                // hour it reads "02:05".
                long hours = ((int) (timePlayed / (1000 * 60 * 60)) * 1000 * 60 * 60);
                int minutes = ((int) (timePlayed - hours) / 1000) / 60;
                int seconds = ((int) (timePlayed - hours - (1000 * 60 * minutes)) / 1000);
                hh = hours / (1000 * 60 * 60) + "";
                mm = minutes < 10 ? "0" + minutes : minutes + "";
                ss = seconds < 10 ? "0" + seconds : seconds + "";
                chronometer.setText(hours > 0 ? String.format("%s:%s:%s", hh, mm, ss) : String.format("%s:%s", mm, ss));
            } else
                timePaused = SystemClock.elapsedRealtime() - chronometer.getBase() - timePlayed;
        });
        // Returns the value from the latest tick, not one computed now; the listener only runs on
        // later ticks.
        return timePlayed;
    }

    /**
     * Marks the station whose id matches as playing and all others as not playing.
     * TextUtils.equals tolerates null ids, and two nulls count as equal. Only the rows on screen
     * are redrawn.
     */
    public void callRefresh(String stationId) {
        if (stationsList != null && adapter != null) {
            Stream.of(adapter.getStations()).forEach(station -> station.isPlaying = TextUtils.equals(station.stationId, stationId));
            stationsList.refreshVisibleViews();
        }
    }

    /**
     * Running total for the current stream. reset() sets it back to zero.
     */
    private long bytesDownload = 0;

    public void setBytesDownloaded(long n) {

        // Counts add up. Calls with 1024 and then 2048 leave 3072, which is formatted by
        // humanReadableBytes.
        bytesDownload += n;
        if (byteLabel != null)
            byteLabel.setText(Converters.humanReadableBytes(bytesDownload, true));
    }

    public void setBitrate(String bitrate) {
        if (bitrateLabel != null)
            bitrateLabel.setText(bitrate);
    }


    /**
     * The slide animation restarts on each non-null title.
     */
    public void setTitle(String title) {
        this.title = title;
        if (title != null) {
            nameLabel.setText(title);
            nameLabel.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.translate));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onDestroyView() {
        Log.e("PlayerFragment", "ON_DESTROY_VIEW");
        super.onDestroyView();
        // Unregisters from the same application-context LocalBroadcastManager that was used for
        // registration, so broadcasts stop reaching the destroyed view.
        LocalBroadcastManager.getInstance(getContext().getApplicationContext()).unregisterReceiver(databaseReceiver);
        getActivity().getContentResolver().unregisterContentObserver(audioObserver);
        // Unbinding comes last, because the lines above still run while the views are bound.
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @OnClick(R.id.button_play)
    public void onPlayPauseClicked() {
        buttonPlay.startAnimation(buttonClick);
        // When no station has been picked, or the picked one differs from the player's, the
        // player's station is taken over, but only if it is a favorite (isFavorite returns "1").
        if ((radioStation.stationId.equals(stationNotTaped)) || (!radioStation.stationId.equals(exoPlayer.getStation().stationId))) {
            if (exoPlayer.getStation().isFavorite().equals("1")) {
                radioStation = exoPlayer.getStation();
                radioStation.isPlaying = exoPlayer.getIsPlaying();
            }
        }
        if (exoPlayer.getIsPlaying()) {
            exoPlayer.pauseExoPlayer();

            radioStation.isPlaying = false;
            // Rows show the paused state only when the player's station is among the favorites.
            adapter.isPaused = exoPlayer.getStation().isFavorite().equals("1");
            if (radioStation.isFavorite().equals("1"))
                adapter.setStation(radioStation);

            playing(false);
            onPlayPauseListener.pause(false);
            Log.e("PlayerFragment", "Favorit");
            exoPlayer.startForegroundNotificationService();
            adapter.notifyDataSetChanged();
        } else {
            // Only a favorite station resumes here. If nothing has been picked, a short toast asks
            // the user to choose; a picked non-favorite station does nothing.
            if (radioStation.isFavorite().equals("1")) {
                radioStation.isPlaying = true;
                adapter.isPaused = false;
                playing(true);
                onPlayPauseListener.play(radioStation, true);
                Log.e("PlayerFragment", "Favorit");
                exoPlayer.startForegroundNotificationService();
                adapter.notifyDataSetChanged();
            } else if (radioStation.stationId.equals(stationNotTaped))
                Toast.makeText(getContext(), "Izaberi stanicu :)", Toast.LENGTH_SHORT).show();
        }

    }

    @OnItemClick(R.id.stations_list)
    public void onStationClicked(int index) {
        // The flag on the old station object is cleared before radioStation points to the new one.
        radioStation.isPlaying = false;
        radioStation = (Station) stationsList.getAdapter().getItem(index);
        adapter.setStation(radioStation);
        adapter.isPaused = false;
        // Playback is requested before the connection check below decides how the row and spinner
        // look.
        onPlayPauseListener.play(radioStation, true);

        // Runs only if the station's flag is already true after play(); it then shows the playing
        // layout at once.
        if (radioStation.isPlaying) {
            buffering(false);
            radioStation.isPlaying = true;
            playing(true);
            Log.e("PlayerFragment", "station click playing");
            exoPlayer.startForegroundNotificationService();
            callRefresh(radioStation.stationId);
            adapter.notifyDataSetChanged();
        }

        // With a connection the spinner stays on until playerState receives "ready". Without one
        // the row shows as paused.
        if(Utils.checkConnection()) {
            buffering(true);
            radioStation.isPlaying = true;
            adapter.notifyDataSetChanged();
        }
        else{
            buffering(false);
            radioStation.isPlaying = false;
            adapter.isPaused = true;
            adapter.notifyDataSetChanged();
        }

    }

    private void registerDatabaseReciever() {
        // Only intents that carry a "message" extra reload the list; others are ignored.
        databaseReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("PlayerFragment", "onReceive: +++++++++receivam brte+++++++++++");
                if (intent.hasExtra("message")) {
                    loadListView();
                    adapter.notifyDataSetChanged();
                }
            }
        };
        // The receiver is registered with each new view and unregistered in onDestroyView.
        LocalBroadcastManager.getInstance(getContext().getApplicationContext()).registerReceiver(databaseReceiver, new IntentFilter("custom-event-name"));
    }

    @Override
    public void onDestroy() {
        // The player is paused and removed when the fragment itself is destroyed, not only its
        // view.
        exoPlayer.pauseExoPlayer();
        exoPlayer.remove();
        Log.e("PlayerFragment", "ON_DESTROY");
        getActivity().getContentResolver().unregisterContentObserver(audioObserver);
        super.onDestroy();
    }

    /**
     * Brings this screen in line with the player, for example after another screen changed
     * stations. When the player is playing a different station, rows show paused unless that
     * station is a favorite.
     */
    private void isPlaying() {
        if (exoPlayer.getIsPlaying()) {
            if (radioStation.stationId.equals(exoPlayer.getStation().stationId))
                radioStation.isPlaying = true;
            else {
                radioStation.isPlaying = false;
                if (exoPlayer.getStation().isFavorite().equals("1"))
                    adapter.isPaused = false;
                else
                    adapter.isPaused = true;
            }
            playing(true);
            if (exoPlayer.getStation().isFavorite().equals("1"))
                adapter.setStation(exoPlayer.getStation());
            adapter.notifyDataSetChanged();
        } else {
            radioStation.isPlaying = false;
            playing(false);
            adapter.isPaused = true;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFavoriteStationsFetched(List<Station> stations) {
    }

    /**
     * Called when the fragment is shown. It reloads favorites, settles the spinner, syncs the play
     * state and highlights the player's station. Any exception from the highlight step is ignored.
     */
    @Override
    public void displayed() {
        listProgressBar.setVisibility(View.VISIBLE);
        setAdapter();
        setListProgressBar();
        isPlaying();
        try {
            callRefresh(exoPlayer.getStation().stationId);
        } catch (Exception e) {
            // don't care
        }
    }

    @Override
    public void setBytes(long bytes) {
        setBytesDownloaded(bytes);
    }

    @Override
    public void reset() {
        // Zeroes the total, then adds 0 so the label is redrawn at zero.
        bytesDownload = 0;
        setBytesDownloaded(0);
    }

    @Override
    public void playerState(String state) {
        // State names are plain strings. Any state other than the three listed falls to default,
        // which shows the stopped layout.
        switch (state) {
            case "buffering": {
                Log.e("PlayerFragment", "case buffering");
                buffering(true);
                playing(false);
                break;
            }
            case "ready": {
                Log.e("PlayerFragment", "case ready");
                radioStation.isPlaying = true;
                // The player's flag is set here too, so it agrees with the station's flag and the
                // adapter's flag.
                exoPlayer.setIsPlaying(true);
                adapter.isPaused = false;
                buffering(false);
                playing(true);
                adapter.notifyDataSetChanged();
                exoPlayer.startForegroundNotificationService();
                break;
            }
            case "error": {
                buffering(false);
                playing(false);
                radioStation.isPlaying = false;
                exoPlayer.setIsPlaying(false);
                // The failed station is stored back in the player. The toast shows only when
                // Utils.checkConnection reports a connection.
                exoPlayer.setStation(radioStation);
                adapter.isPaused = true;
                adapter.notifyDataSetChanged();
               if (Utils.checkConnection())
                   Toast.makeText(getActivity(), "Problemi sa trenutnom radio stanicom, baci prst na neku drugu", Toast.LENGTH_SHORT).show();
            }
            // "error" has no break, so it also runs this block. The flags end the same, with an
            // extra log line.
            default: {
                Log.e("PlayerFragment", "case default");
                radioStation.isPlaying = false;
                exoPlayer.setIsPlaying(false);
                buffering(false);
                playing(false);
                adapter.isPaused = true;
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Passes the player's current title to the notification; the title field and label are left as
     * they are.
     */
    public void onTitleChange() {
        Log.e("PlayerFragment", "on title change");
        titleChange = exoPlayer.getTitle();
        exoPlayer.updateNotification(titleChange);
    }

    @Override
    public void onPlayPressed() {
        exoPlayer.setIsPlaying(true);
        if (radioStation.stationId.equals(exoPlayer.getStation().stationId)) {
            radioStation.isPlaying = true;
        }
        adapter.isPaused = false;
        adapter.notifyDataSetChanged();
        exoPlayer.playExoPlayer(Utils.getUri(exoPlayer.getStation(), getActivity()), exoPlayer.getFactory());
        exoPlayer.startForegroundNotificationService();
    }

    @Override
    public void onPausePressed() {
        exoPlayer.setIsPlaying(false);
        radioStation.isPlaying = false;
        adapter.isPaused = true;
        exoPlayer.pauseExoPlayer();
        Log.e("PlayerFragment", "Pause pressed");
        exoPlayer.startForegroundNotificationService();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onNextPressed() {
        // Goes through onStationClicked, so the skip runs the same play and connection steps as a
        // tap on the list.
        onStationClicked(getNewStationIndex(Constants.NEXT_STATION));
    }

    @Override
    public void onPreviousPressed() {
        onStationClicked(getNewStationIndex(Constants.PREVIOUS_STATION));
    }

    @Override
    public void noConnection() {
        // Playback is paused first and both flags are cleared; the notification is refreshed if
        // the player was playing before.
        boolean wasPlaying = exoPlayer.getIsPlaying();
        onPlayPauseListener.pause(false);
        radioStation.isPlaying = false;
        exoPlayer.setIsPlaying(false);
        NotificationManager n = (NotificationManager) MainActivity.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // getActiveNotifications lists only this app's notifications that are still showing.
        StatusBarNotification[] activeNotifications = n.getActiveNotifications();
        for (StatusBarNotification notification : activeNotifications) {
            // Only the notification with id 1 is checked; it is refreshed only if it still shows
            // the player as playing.
            if (notification.getId() == 1) {
                if (wasPlaying){
                    Log.e("PlayerFragment","Connection");
                    exoPlayer.startForegroundNotificationService();
                }
            }
        }
        // The stopped layout is shown whatever the notification loop found.
        playing(false);
        buffering(false);
        adapter.isPaused = true;
        adapter.notifyDataSetChanged();
    }

    private int getNewStationIndex(boolean showNext) {
        List<Station> stations = stationsManager.getFavoriteStations();
        // Counts up from the first index until a favorite equals the player's station. When none
        // matches, the count ends at the list size.
        int initialIndex = Constants.FIRST_STATION_INDEX;
        for (Station station : stations) {
            if (exoPlayer.getStation().equals(station)) {
                break;
            }
            initialIndex++;
        }
        if (showNext) {
            // Next wraps from the last index back to 0; with five favorites, index 4 gives 0, and
            // previous from 0 gives 4. A station outside the favorites is found at index 5, past
            // the last, so next gives 0 and previous 4.
            return initialIndex >= stations.size() - 1 ? Constants.FIRST_STATION_INDEX : ++initialIndex;
        } else {
            return initialIndex == Constants.FIRST_STATION_INDEX ? stations.size() - 1 : --initialIndex;
        }
    }


}

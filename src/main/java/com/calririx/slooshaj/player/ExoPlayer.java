/*
 * Wraps one shared ExoPlayer instance that streams internet radio stations over OkHttp with ICY
 * metadata, and that can also play local files. play builds an ICY data source through getFactory.
 * Its transfer listener adds downloaded bytes into an AtomicInteger, and the byteCounter runnable
 * drains that counter once a second into the player and settings listeners. ICY headers and
 * metadata push the bitrate and stream title into the activity's first fragment, and player state
 * events reach the PlayerStateListener as strings. postNotification builds a media-style
 * notification whose buttons reopen MainActivity with an ACTION extra. setListeners must supply
 * the listeners before playback starts, because the counter and the event listener call them
 * directly.
 */
package com.calririx.slooshaj.player;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.calririx.slooshaj.R;
import com.calririx.slooshaj.activities.MainActivity;
import com.calririx.slooshaj.fragments.PlayerFragment;
import com.calririx.slooshaj.listeners.BytesDownloadedListener;
import com.calririx.slooshaj.listeners.OnPlayPauseListener;
import com.calririx.slooshaj.listeners.PlayerStateListener;
import com.calririx.slooshaj.models.presentation.Station;
import com.calririx.slooshaj.utils.Constants;
import com.calririx.slooshaj.utils.Utils;
import com.calririx.slooshaj.utils.services.ForegroundService;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;

import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;

import saschpe.exoplayer2.ext.icy.IcyHttpDataSourceFactory;

/**
 * Implements OnPlayPauseListener, so play and pause requests from the UI arrive through play and
 * pause. Those methods keep isPlaying in step with what was requested.
 */
public class ExoPlayer implements OnPlayPauseListener {

    /**
     * Created by the first getInstance call. Every later call returns this object no matter which
     * context it passes.
     */
    private static ExoPlayer exoPlayerInstance;
    private SimpleExoPlayer exoPlayer;
    private Context context;
    /**
     * Allocation unit size in kilobytes; 0 selects the 64 KB default. Only initExoPlayer reads it,
     * so a new value needs a fresh initExoPlayer call before it applies.
     */
    private int segmentSize = 0;
    private Station station = Station.EMPTY;
    private boolean isPlaying = false;
    /**
     * new Handler() binds to the Looper of the thread that builds this object, so byteCounter runs
     * on that thread.
     */
    private Handler trafficHandler = new Handler();
    private String CHANNEL_ID = "slooshaj_player";
    /**
     * onBytesTransferred adds to it and byteCounter drains it. The atomic add and getAndSet keep
     * bytes from being lost between the two.
     */
    private final AtomicInteger bytes = new AtomicInteger();
    private BytesDownloadedListener playerListener;
    private PlayerStateListener playerStateListener;
    private BytesDownloadedListener settingsListener;
    public NotificationManager notificationManager;
    public String title;

    private ExoPlayer(Context ctx) {
        this.context = ctx;
        initExoPlayer();
        exoPlayerListener();
    }

    /**
     * The first context is kept for the object's lifetime. getFactory casts it to
     * FragmentActivity, so that first caller must pass an activity.
     */
    public static ExoPlayer getInstance(Context context) {
        if (exoPlayerInstance == null) {
            exoPlayerInstance = new ExoPlayer(context);
        }
        return exoPlayerInstance;
    }

    /**
     * A key of "player" stores both listeners. Any other key stores only the bytes listener as the
     * settings listener and ignores stateListener. A null key throws NullPointerException from
     * equals.
     */
    public void setListeners(String key, BytesDownloadedListener bytesListener, PlayerStateListener stateListener) {
        if (key.equals("player")) {
            this.playerListener = bytesListener;
            this.playerStateListener = stateListener;
        } else {
            this.settingsListener = bytesListener;
        }
    }

    /**
     * Perform exoPlayer intialization
     */
    public void initExoPlayer() {
        // Unset segment size falls back to a 64 KB allocation unit
        DefaultAllocator allocator = new DefaultAllocator(true, segmentSize == 0 ? 65536 : segmentSize * 1024);
        // With segmentSize 32, the allocator above hands out 32 * 1024 = 32768-byte units. The
        // load control buffers media in units of that size.
        DefaultLoadControl loadControl = new DefaultLoadControl(allocator);
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);

        // The constructor calls this before exoPlayerListener, because the event listener has to
        // attach to the instance created here.
        this.exoPlayer = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(context),
                new DefaultTrackSelector(trackSelectionFactory), loadControl);

    }

    /**
     * Play ExoPlayer
     */
    public void playExoPlayer(Uri mp3Uri, IcyHttpDataSourceFactory dataSourceFactory) {
        // The && short-circuits, so audio focus is requested only after checkPlayPossibility
        // passes. isPlaying records whether playback was requested, not whether audio has started.
        if (Utils.checkPlayPossibility() && Utils.getAudioFocus()) {
            ExtractorMediaSource mediaSource =
                    new ExtractorMediaSource.Factory(dataSourceFactory)
                            .createMediaSource(mp3Uri);
            // prepare loads the stream, and setPlayWhenReady(true) starts output as soon as enough
            // is buffered. Buffering, ready and error events then reach the listener from
            // exoPlayerListener.
            exoPlayer.prepare(mediaSource);
            exoPlayer.setPlayWhenReady(true);
            try {
                Log.e("EXO_PLAYER", "register reciver");
            } catch (Exception e) {
                Log.d("Exception", "exception");
            }
            isPlaying = true;
        } else {
            isPlaying = false;
        }
    }

    /**
     * Pause ExoPlayer
     */
    public void pauseExoPlayer() {
        // stop discards the prepared source, so resuming needs a new prepare, which play does
        // through playExoPlayer.
        exoPlayer.stop();
        exoPlayer.setPlayWhenReady(false);
    }

    /**
     * Play Exoplayer method start playing files available on local device
     *
     * @param filePath path of file to play
     */
    public void playExoFiles(String filePath) {

        Uri mp3Uri = Uri.parse("file://" + filePath);

        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(context,
                Util.getUserAgent(context, "exo-player")
                        .replace("ExoPLayerLib", "NewExoPlayerLib"));

        ExtractorMediaSource mediaSource =
                new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(mp3Uri);

        // Unlike playExoPlayer, this skips the play-possibility and audio-focus checks and leaves
        // isPlaying unchanged.
        exoPlayer.prepare(mediaSource);
        exoPlayer.setPlayWhenReady(true);
    }

    /**
     * Pause ExoPlayer
     */
    public void pauseExoFiles() {
        exoPlayer.stop();
        // Returns the position to the start, so the next prepared file plays from its beginning.
        exoPlayer.seekTo(0);
        exoPlayer.setPlayWhenReady(false);
    }

    /**
     * Get factory for playing music
     *
     * @return mediaDataSourceFactory
     */
    public IcyHttpDataSourceFactory getFactory() {
        // Takes the first fragment in the activity and casts it to PlayerFragment. The cast throws
        // ClassCastException if another fragment is first, and get(0) throws if there are none.
        // The callbacks below keep this fragment reference.
        PlayerFragment playerFragment = (PlayerFragment) ((FragmentActivity)context).getSupportFragmentManager().getFragments().get(0);
        final OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        // The headers listener formats the bitrate, so 128 becomes "128 kbps". The metadata
        // listener updates the title each time the stream sends new metadata.
        return new IcyHttpDataSourceFactory.Builder(okHttpClient)
                .setTransferListener(new TransferListener<DataSource>() {
                    @Override
                    public void onTransferStart(DataSource source, DataSpec dataSpec) {
                        // Each transfer start posts a new byteCounter chain. onTransferEnd removes
                        // every pending post of that runnable.
                        setupTrafficsCounter();
                    }

                    @Override
                    public void onBytesTransferred(DataSource source, int bytesTransferred) {
                        // Bytes collect here until the next one-second tick drains them.
                        bytes.addAndGet(bytesTransferred);
                    }

                    @Override
                    public void onTransferEnd(DataSource source) {
                        // Stops the tick, then zeroes the counter, so bytes not yet reported for
                        // the last partial second are dropped.
                        trafficHandler.removeCallbacks(byteCounter);
                        bytes.set(0);
                    }
                })
                .setIcyHeadersListener(icyHeaders ->
                        playerFragment.setBitrate(Integer.toString(icyHeaders.getBitRate()) + " kbps")
                )
                .setIcyMetadataChangeListener(icyMetadata -> {
                    // This local title hides the field. Because a lambda keeps the enclosing this,
                    // this.title below still means the ExoPlayer field.
                    String title = icyMetadata.getStreamTitle();

                    // A non-blank title is shown and stored, and a blank title is replaced by
                    // "Slooshaj streamer !" and stored.
                    if(title!=null) {
                        if(!title.trim().equals("")) {
                            playerFragment.setTitle(title);
                            this.title = title;
                            playerFragment.onTitleChange();
                        } else {
                            playerFragment.setTitle("Slooshaj streamer !");
                            title = "Slooshaj streamer !";
                            this.title = title;
                            playerFragment.onTitleChange();
                        }
                    } else {
                        // A null title shows "Slooshaj streamer" but leaves the title field
                        // unchanged, so getTitle keeps returning the previous stream title.
                        title = "Slooshaj streamer";
                        playerFragment.setTitle(title);
                        playerFragment.onTitleChange();
                    }
                })
                .build();
    }

    /**
     * Setup bytes counter
     */
    private void setupTrafficsCounter() {
        // The first report comes one second after the transfer starts. After that, byteCounter
        // reposts itself.
        trafficHandler.postDelayed(byteCounter, 1000);
    }

    /**
     * Execute bytes counter runnable
     */
    private final Runnable byteCounter = new Runnable() {
        public void run() {
            // getAndSet reads and zeroes in one step. For example, 40000 bytes received in the
            // last second are reported as 40000, and counting restarts at 0. Both listeners must
            // already be set.
            int sent = bytes.getAndSet(0);
            playerListener.setBytes(sent);
            settingsListener.setBytes(sent);
            // Reposting keeps a one-second loop going until removeCallbacks cancels it.
            trafficHandler.postDelayed(byteCounter, 1000);
        }
    };

    /**
     * Reset traffic counter
     */
    public void resetTrafficCounter() {
        // Cancelling before the optional restart keeps two tick chains from running at once. Only
        // the player listener is reset; the settings listener is not.
        this.trafficHandler.removeCallbacks(this.byteCounter);
        this.bytes.set(0);
        playerListener.reset();
        // The counter restarts only while isPlaying is true, so a paused player stays silent after
        // a reset.
        if(isPlaying) {
            setupTrafficsCounter();
        }
    }

    /**
     * Clear traffic handler and destroy exoplayer
     */
    public void remove() {
        // The counter stops before the player is released. The singleton reference is kept, so
        // getInstance afterwards returns this same object.
        this.trafficHandler.removeCallbacks(byteCounter);
        this.exoPlayer.release();
    }

    /**
     * Play station
     *
     * @param station Station selected
     */
    @Override
    public void play(Station station, boolean buttonClicked) {
        // playExoPlayer sets isPlaying from the play and focus checks, and the lines below keep
        // it only for a button click with a connection, so a refused playback stays false.
        playExoPlayer(Utils.getUri(station, context), getFactory());
        // The station is stored even when playback was refused, so getStation and the notification
        // title show the chosen station.
        this.station = station;
        if (Utils.checkConnection()) {
            this.isPlaying = this.isPlaying && buttonClicked;
        } else {
            this.isPlaying = false;
        }
    }

    /**
     * Pause method for playpause listener
     * @param pauseNotificationVisiblity should pause show notification
     */
    @Override
    public void pause(boolean pauseNotificationVisiblity) {
        // After stopping, a foreground notification service may be started. isPlaying is cleared
        // afterwards, and postNotification reads it to choose between the Play and Pause buttons.
        pauseExoPlayer();
        if (pauseNotificationVisiblity) {
            startForegroundNotificationService();
        }
        isPlaying = false;
    }

    /**
     * Gets current station
     *
     * @return station
     */
    public Station getStation() {
        return station;
    }

    /**
     * Sets station
     *
     * @param station Given station
     */
    public void setStation(Station station) {
        this.station = station;
    }

    /**
     * Gets isPlaying variable
     *
     * @return isPlaying
     */
    public boolean getIsPlaying() {
        return isPlaying;
    }

    /**
     * Sets IsPLaying variable
     *
     * @param isPlaying whether the player is playing
     */
    public void setIsPlaying(boolean isPlaying) {
        // Outside callers can override the flag. That changes whether resetTrafficCounter restarts
        // the counter and which button postNotification shows.
        this.isPlaying = isPlaying;
    }

    /**
     * Get player buffer size
     *
     * @return size of player's buffer
     */
    public int getSegmentSize() {
        return segmentSize;
    }

    /**
     * Sets player buffer size
     *
     * @param segmentSize size of player's buffer
     */
    public void setSegmentSize(int segmentSize) {
        // Only stored. initExoPlayer must run again before the allocator uses the new size.
        this.segmentSize = segmentSize;
    }

    private void exoPlayerListener() {
        // Attached once from the constructor. Most callbacks are empty, and only state changes and
        // errors are forwarded.
        exoPlayer.addListener(new com.google.android.exoplayer2.ExoPlayer.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Without a connection, state changes are ignored. Errors are handled in
                // onPlayerError and are not gated by this check.
                if (Utils.checkConnection()) {
                    switch (playbackState) {
                        // Buffering is reported only while playback is wanted, ready is always
                        // reported, and every other state (idle, ended) is reported as "default"
                        // only while playback is wanted.
                        case Player.STATE_BUFFERING:
                            Log.d("Fabric", "onPlayerStateChanged: +++++++++++++buffering++++++++++++++" + playWhenReady);
                            if (playWhenReady) {
                                playerStateListener.playerState("buffering");
                            }
                            break;

                        case Player.STATE_READY:
                            Log.d("Fabric", "onPlayerStateChanged: ++++++++++++++ready+++++++++++++++++" + playWhenReady);
                            playerStateListener.playerState("ready");
                            break;

                        default:
                            Log.d("Fabric", "onPlayerStateChanged: +++++++++++++default++++++++++++++++");
                            if (playWhenReady) {
                                playerStateListener.playerState("default");
                            }
                            break;
                    }
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.d("Fabric", "onPlayerError: ++++++++++++++++++++++++problemiii++++++++++++++++++");
                // Reported whatever the connection state. playerStateListener must be set, or this
                // throws.
                playerStateListener.playerState("error");
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }

            @Override
            public void onSeekProcessed() {
            }
        });
    }

    /**
     * Null until the first non-null stream title arrives, or until a blank title stores the
     * fallback.
     */
    public String getTitle() {
        return title;
    }

    public Notification postNotification(String title)
    {
        // Stored in the public field so other code can reach the same manager.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Each PendingIntent uses its own request code (0 to 4). PendingIntent identity ignores
        // extras, so with one shared code FLAG_UPDATE_CURRENT would overwrite the ACTION extras of
        // the others.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        //Playback
        Intent intentBack = new Intent(context, MainActivity.class);
        // NO_USER_ACTION tells the relaunched activity that the user did not open it directly.
        intentBack.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intentBack.putExtra("ACTION", "Previous");

        PendingIntent pendingIntentBack =
                PendingIntent.getActivity(context, 4, intentBack, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent intentNext = new Intent(context, MainActivity.class);
        intentNext.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intentNext.putExtra("ACTION", "Next");

        PendingIntent pendingIntentNext =
                PendingIntent.getActivity(context, 3, intentNext, PendingIntent.FLAG_UPDATE_CURRENT);

        // The large icon is decoded from resources on every call.
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.slooshaj_speaker);
        NotificationCompat.Builder notification;

        // The notification is built on the "slooshaj_player" channel. It is ongoing, so the user
        // cannot swipe it away, and it alerts only on its first post.
        notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setWhen(System.currentTimeMillis())
                .setLargeIcon(icon)
                .setColor(context.getResources().getColor(R.color.colorAccent2))
                .setSmallIcon(R.drawable.ic_slooshaj)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setPriority(NotificationCompat.PRIORITY_MAX);
        // Both a null title (caught as NullPointerException from isEmpty) and an empty one fall
        // back to "Slooshaj! streaming".
        try {
            if(title.isEmpty()){
                title = "Slooshaj! streaming";
            }
        } catch (NullPointerException e) {
            title = "Slooshaj! streaming";
        }

        // The station name is the heading, and the stream title or its fallback is the body text.
        notification.setContentTitle(station.title);

        notification.setContentText(title);

        notification.setContentIntent(contentIntent);

        PendingIntent pendingIntentPlayPause;

        // A playing state shows a Pause button (request code 2), and any other state shows Play
        // (request code 1). Both branches set the same compact-view indices from Constants.
        if(getIsPlaying()) {
            Intent intentPause = new Intent(context, MainActivity.class);
            intentPause.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intentPause.putExtra("ACTION", "Pause");

            pendingIntentPlayPause =
                    PendingIntent.getActivity(context, 2, intentPause, PendingIntent.FLAG_UPDATE_CURRENT);

            notification.addAction(R.drawable.ic_notification_back, "Previous", pendingIntentBack)
                    .addAction(R.drawable.ic_notification_pause, "Pause", pendingIntentPlayPause)
                    .addAction(R.drawable.ic_notification_next, "Next", pendingIntentNext)
                    .setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                            .setShowActionsInCompactView(Constants.NOTIFICATION_PREVIOUS_INDEX, Constants.NOTIFICATION_PLAY_PAUSE_INDEX, Constants.NOTIFICATION_NEXT_INDEX))
                    .setAutoCancel(false);

        } else {
            Intent intentPlay = new Intent(context, MainActivity.class);
            intentPlay.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intentPlay.putExtra("ACTION", "Play");

            pendingIntentPlayPause =
                    PendingIntent.getActivity(context, 1, intentPlay, PendingIntent.FLAG_UPDATE_CURRENT);

            notification.addAction(R.drawable.ic_notification_back, "Previous", pendingIntentBack)
                    .addAction(R.drawable.ic_notification_play, "Play",  pendingIntentPlayPause)
                    .addAction(R.drawable.ic_notification_next, "Next", pendingIntentNext)
                    .setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                            .setShowActionsInCompactView(Constants.NOTIFICATION_PREVIOUS_INDEX, Constants.NOTIFICATION_PLAY_PAUSE_INDEX, Constants.NOTIFICATION_NEXT_INDEX));
        }

        // Posted under id 1, so each call replaces the previous notification. The caller gets a
        // second build from the same builder.
        notificationManager.notify(1, notification.build());

        return notification.build();
    }

    public void startForegroundNotificationService() {
        Log.e("PlayerFragment", "start foreground notification service: ");
        Intent startIntent = new Intent(context, ForegroundService.class);
        startIntent.setAction(ForegroundService.ACTION_START_FOREGROUND_SERVICE);
        // From API 26 on, a background start must use startForegroundService, and the service must
        // then call startForeground promptly.
        if(Build.VERSION.SDK_INT<26){
            context.startService(startIntent);
        }else{
            context.startForegroundService(startIntent);
        }
    }

    public void stopForegroundNotificationService() {
        Intent stopIntent = new Intent(context, ForegroundService.class);
        stopIntent.setAction(ForegroundService.ACTION_STOP_FOREGROUND_SERVICE);
        // Stops the service through stopService with the stop action set on the intent.
        context.stopService(stopIntent);
    }

    /**
     * postNotification already posts this notification under id 1, so this second notify posts
     * the same content again.
     */
    public void updateNotification(String title) {
        Notification notification = postNotification(title);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(1, notification);
    }

}

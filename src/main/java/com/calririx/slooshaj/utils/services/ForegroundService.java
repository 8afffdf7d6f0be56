/*
 * Runs as an Android service that puts itself in the foreground with a notification built by the
 * ExoPlayer singleton, driven by start and stop action intents. onStartCommand dispatches on the
 * action unless the shared Constants.isDestroyed flag is set. Stopping removes the notification,
 * stops the service and updates that flag depending on the platform version. Destroying the
 * service and removing its task both lead through the same stop routine.
 */
package com.calririx.slooshaj.utils.services;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.calririx.slooshaj.activities.MainActivity;
import com.calririx.slooshaj.player.ExoPlayer;
import com.calririx.slooshaj.utils.Constants;

public class ForegroundService extends Service {

    private final static String TAG_FOREGROUND_SERVICE = "FOREGROUND_SERVICE";
    public final static String ACTION_START_FOREGROUND_SERVICE = "ACTION_START_FOREGROUND_SERVICE";
    public final static String ACTION_STOP_FOREGROUND_SERVICE = "ACTION_STOP_FOREGROUND_SERVICE";

    MainActivity mainActivity;
    private ExoPlayer exoPlayer;
    private static ForegroundService foregroundService;
    public boolean isPlaying = false;


    public static ForegroundService getInstance() {

        if (foregroundService == null) {
            foregroundService = new ForegroundService();
        }
        return foregroundService;
    }


    @Override
    public IBinder onBind(Intent intent) {
        // The service can only be started; binding to it throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }


    @Override
    public void onCreate() {
        Log.e("STArt" + TAG_FOREGROUND_SERVICE, "Testiranje");
        // exoPlayer must be set here because startForegroundService uses it to build the
        // notification.
        mainActivity = MainActivity.getInstance();
        exoPlayer = ExoPlayer.getInstance(getApplicationContext());
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Running the stop routine here removes the notification and updates the flag however the
        // service ends.
        stopForegroundService();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent arrives when the system restarts this sticky service, and it is ignored.
        // Once the flag is set, all start commands are ignored until something clears it. Actions
        // other than the two listed do nothing.
        if (!Constants.isDestroyed && intent != null) {

            String action = intent.getAction();

            switch (action) {

                case ACTION_START_FOREGROUND_SERVICE:
                    startForegroundService();
                    break;
                case ACTION_STOP_FOREGROUND_SERVICE:
                    stopForegroundService();
                    break;

            }
        }

        // START_STICKY asks the system to recreate the service after it is killed, which is the
        // source of the null intents handled above.
        return START_STICKY;
    }


    /**
     * Start foreground service and create a notification about it.
     */
    private void startForegroundService() {

        // The notification id must be non-zero for startForeground. The notification shows the
        // player's current title.
        startForeground(1, exoPlayer.postNotification(exoPlayer.getTitle()));
        Log.d("Fabric", "startForegroundService: +++++++++++++++dasdasd+++++++++++++++++");

    }


    public void stopForegroundService() {

        Log.d(TAG_FOREGROUND_SERVICE, "Stop foreground service.");
        Log.e("STArt" + TAG_FOREGROUND_SERVICE, "stopiranje_foregrounda");
        // Passing true removes the notification as well.
        stopForeground(true);
        stopSelf();

        // Before Oreo the flag is set, which blocks later start commands. On Oreo and later it is
        // cleared, so the service can be started again.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            Constants.isDestroyed = true;
        else {
            Log.e("STOP_SERVICE", "SDK check");
            Constants.isDestroyed = false;
        }
    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Swiping the app's task away stops the service, which then runs onDestroy.
        this.stopSelf();
    }
}

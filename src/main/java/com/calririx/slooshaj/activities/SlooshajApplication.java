/*
 * Keeps the application context in a static field for code that has no Context of its own. On
 * Android 8 and later it also creates the "slooshaj_player" notification channel at startup.
 * getContext returns null until onCreate has run.
 */
package com.calririx.slooshaj.activities;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.calririx.slooshaj.R;

public class SlooshajApplication extends Application {

    private static Context context;

    public static void setContext(Context context) {
        SlooshajApplication.context = context;
    }

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setContext(this);
        // ExoPlayer and ForegroundService post the media notification on this channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance shows the notification without sound.
            NotificationChannel channel = new NotificationChannel("slooshaj_player", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }
}

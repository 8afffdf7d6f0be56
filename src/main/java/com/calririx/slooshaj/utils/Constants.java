/*
 * Holds app-wide values: preference file and key names, activity request codes, station-stepping
 * values, a date pattern, notification action positions and one mutable static flag.
 */
package com.calririx.slooshaj.utils;

public class Constants {

    public final static String MYPREFS = "My Shared Preferences";
    public static final String KEY_RADIO_STATION_ID = "radio_station_id";
    public static final int REQUEST_CODE_RADIO_STATION = 3517;
    public static final int REQUEST_CODE_NEW_STATION = 4444;
    public static final int REQUEST_CODE_FAILSAFE_SONG = 5046;
    public static final int FIRST_STATION_INDEX = 0;
    public static final int STATION_STEP = 1;
    /**
     * Direction flags for stepping through stations, with STATION_STEP as the distance of each
     * step.
     */
    public static final boolean NEXT_STATION = true;
    public static final boolean PREVIOUS_STATION = false;
    public static final String FORMAT_DATETIME_WAKEUP = "HH:mm dd.MM.yy";
    public static final String PLACEHOLDER_EMPTY = "-";
    public static final String LAST_DOWNLOAD = "LastDownload";
    /**
     * Positions of the previous, play/pause and next actions in the notification, in that order.
     */
    public final static int NOTIFICATION_PREVIOUS_INDEX = 0;
    public final static int NOTIFICATION_PLAY_PAUSE_INDEX = 1;
    public final static int NOTIFICATION_NEXT_INDEX = 2;


    /**
     * A mutable static flag that ForegroundService sets when it stops and checks before acting on
     * start commands.
     */
    public static boolean isDestroyed = false;
}

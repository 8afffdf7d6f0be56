/*
 * Stores the wake-up alarm settings as one Realm record: whether it is active, whether and after
 * what delay sound fades out, the alarm timestamp, the chosen station id and a failsafe path.
 * EMPTY is a shared instance holding the defaults set by the no-argument constructor.
 */
package com.calririx.slooshaj.models.presentation;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class WakeUp extends RealmObject {

    public final static WakeUp EMPTY = new WakeUp();

    @PrimaryKey
    public int id;

    private boolean isActive;
    private boolean shouldFadeOut;
    private int fadeOutDelay;
    private long alarmTimestamp;
    private String stationId;
    private String failsafePath;

    public WakeUp() {
        // Fixing id at 1 makes every default-built instance map to the same Realm record.
        id = 1;

        isActive = false;
        shouldFadeOut = false;
        fadeOutDelay = 0;
        alarmTimestamp = 0;
        // "-1" equals the id of the empty Station, and failsafePath starts as "-".
        stationId = "-1";
        failsafePath = "-";
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public boolean isShouldFadeOut() {
        return shouldFadeOut;
    }

    public void setShouldFadeOut(boolean shouldFadeOut) {
        this.shouldFadeOut = shouldFadeOut;
    }

    public int getFadeOutDelay() {
        return fadeOutDelay;
    }

    public void setFadeOutDelay(int fadeOutDelay) {
        this.fadeOutDelay = fadeOutDelay;
    }

    public long getAlarmTimestamp() {
        return alarmTimestamp;
    }

    public void setAlarmTimestamp(long alarmTimestamp) {
        this.alarmTimestamp = alarmTimestamp;
    }

    public String getStationId() {
        return stationId;
    }

    /**
     * Takes the id in the string form Station keeps, such as "42" for station 42.
     */
    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getFailsafePath() {
        return failsafePath;
    }

    public void setFailsafePath(String failsafePath) {
        this.failsafePath = failsafePath;
    }
}

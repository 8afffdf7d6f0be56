/*
 * Declares play, taking a Station and a playlist flag, and pause, taking a save-state flag.
 */
package com.calririx.slooshaj.listeners;

import com.calririx.slooshaj.models.presentation.Station;

public interface OnPlayPauseListener {
    void play(Station station, boolean playlistAction);
    void pause(boolean shouldSavePlaybackState);
}

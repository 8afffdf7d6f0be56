/*
 * Declares two callbacks that each hand the implementer a Station: one for selection, one for
 * favoriting.
 */
package com.calririx.slooshaj.listeners;

import com.calririx.slooshaj.models.presentation.Station;

public interface OnStationSelectedListener {
    void onStationSelected(Station station);
    void onStationFavorited(Station station);
}

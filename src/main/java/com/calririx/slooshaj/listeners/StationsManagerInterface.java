/*
 * Declares one station-list callback; StationsManager passes it the favorite stations after a
 * network download.
 */
package com.calririx.slooshaj.listeners;

import com.calririx.slooshaj.models.presentation.Station;

import java.util.List;

public interface StationsManagerInterface
{
    void onStationsFetched(List<Station> stations);
}

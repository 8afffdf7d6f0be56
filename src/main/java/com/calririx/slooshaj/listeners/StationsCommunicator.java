/*
 * Declares callbacks that deliver station lists; StationsManager reports database reads with
 * fromNetwork false, favorite changes through onStationsChanged, and favorite queries through
 * onFavoriteStationsFetched.
 */
package com.calririx.slooshaj.listeners;

import com.calririx.slooshaj.models.presentation.Station;

import java.util.List;

public interface StationsCommunicator
{
    void onStationsFetched(List<Station> stations, boolean fromNetwork);
    void onStationsChanged(List<Station> stations);
    void onFavoriteStationsFetched(List<Station> stations);
}

/*
 * All the work happens in onCreate. It binds the list, builds the adapter over the sorted
 * favourites and sets a click listener that ends the activity with RESULT_OK. The activity holds
 * no other state.
 */
package com.calririx.slooshaj.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calririx.slooshaj.R;
import com.calririx.slooshaj.managers.StationsManager;
import com.calririx.slooshaj.models.presentation.Station;
import com.calririx.slooshaj.utils.Constants;
import com.calririx.slooshaj.views.ProperStickyListHeadersListView;
import com.calririx.slooshaj.views.adapters.SearchStationFavoriteAdapter;

import java.util.Collections;
import java.util.List;

/**
 * Station picker of the wake-up screen: lists the favourite stations and returns the tapped one's
 * id under Constants.KEY_RADIO_STATION_ID.
 */
public class StationsActivity extends AppCompatActivity {

    @BindView(R.id.stations_list)
    ProperStickyListHeadersListView stationsList;

    /**
     * Kept as a field so the click listener can map a position back to its Station.
     */
    private SearchStationFavoriteAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stations);

        ButterKnife.bind(this);

        // The letter headers need the stations in name order.
        List<Station> stations = new StationsManager(this).getFavoriteStations();
        Collections.sort(stations, new Station.SortByName());

        adapter = new SearchStationFavoriteAdapter(this, stations);
        stationsList.setAdapter(adapter);
        stationsList.setOnItemClickListener((parent, view, position, id) -> {
            // getItem returns Object, hence the cast to Station.
            Station station = (Station) adapter.getItem(position);

            // Only stationId goes back, so the caller has to look the station up again by this id.
            setResult(RESULT_OK, new Intent().putExtra(Constants.KEY_RADIO_STATION_ID, station.stationId));
            finish();
        });
    }
}

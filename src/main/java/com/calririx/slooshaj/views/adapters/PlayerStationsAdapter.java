/*
 * Binds a list of stations to player rows, marking the playing station with animated equalizer
 * bars and a highlight color. A separately set station stands in for the list entry that has the
 * same stationId, so that row shows the set object's title and playing state. getView inflates or
 * reuses a row, picks the station, applies updateEqualizerBars and wires the detail button to open
 * that station's info.
 */
package com.calririx.slooshaj.views.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.calririx.slooshaj.R;
import com.calririx.slooshaj.activities.MainActivity;
import com.calririx.slooshaj.models.presentation.Station;
import com.calririx.slooshaj.views.viewholders.PlayerStationViewHolder;

import java.util.Collections;
import java.util.List;

public class PlayerStationsAdapter extends BaseAdapter implements ListAdapter {
    private static final String TAG = "PlayerStationsAdapter";
    /**
     * Holds the holder of the most recently inflated row; binding a reused row does not change it.
     */
    public PlayerStationViewHolder myHolder;
    private List<Station> stationsInternal;
    private LayoutInflater inflater;
    private Station station = new Station();

    public boolean isPaused = false;

    public PlayerStationsAdapter(Context context, List<Station> stationsInternal, boolean isReadOnly) {
        inflater = LayoutInflater.from(context);
        this.stationsInternal = stationsInternal;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        PlayerStationViewHolder holder;
        if (view != null) {
            holder = (PlayerStationViewHolder) view.getTag();
        } else {
            view = inflater.inflate(R.layout.list_item_player, parent, false);
            holder = new PlayerStationViewHolder(view);
            view.setTag(holder);
            myHolder = holder;
        }
        Station currentStation;
        // When the row's stationId matches the set station, that object is shown instead of the
        // list entry. For example, a list holding ids 3 and 7 with station 7 set renders row 1
        // from the set station.
        if (compareStations(position)) {
            currentStation = station;
        } else {
            currentStation = stationsInternal.get(position);
        }

        Log.d(TAG, "Adapter::" + currentStation.title + "  " + Boolean.toString(currentStation.isPlaying));
        updateEqualizerBars(currentStation, holder);
        holder.stationName.setText(currentStation.title);
        holder.detailButton.setOnClickListener(v -> {
            MainActivity.getInstance().loadInfo(currentStation);
        });
        return view;
    }

    @Override
    public int getCount() {
        return stationsInternal.size();
    }

    @Override
    public Station getItem(int position) {
        // A position past the end returns the last station instead of throwing, so position 5 in a
        // three-item list yields item 2.
        if (stationsInternal.size() <= position)
            return stationsInternal.get(stationsInternal.size() - 1);
        return stationsInternal.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Station ids must parse as a long; a non-numeric id throws NumberFormatException.
        return Long.parseLong(stationsInternal.get(position).stationId);
    }

    public void setStation(Station station) {
        this.station = station;
    }

    public boolean compareStations(int position) {
        if (stationsInternal.get(position).stationId.equals(station.stationId))
            return true;
        return false;
    }

    public void setStationsInternal(List<Station> stationsInternal) {
        this.stationsInternal = stationsInternal;
    }

    public List<Station> getStations() {
        return stationsInternal;
    }

    public void addAll(List<Station> stationsList) {
        this.stationsInternal.addAll(stationsList);
        // New stations are merged in and the whole list is re-sorted by Station.SortByName, so
        // existing positions can shift after every call.
        Collections.sort(stationsInternal, new Station.SortByName());
    }

    public void removeAll(List<Station> stationsList) {
        this.stationsInternal.removeAll(stationsList);
    }

    @SuppressLint("ResourceAsColor")
    public void updateEqualizerBars(Station currentStation, PlayerStationViewHolder holder) {
        // A playing station gets animated bars and highlighted text. If the set station is not
        // playing and isPaused is true, its bars only stop and keep their visibility and color.
        // Any other station has its bars hidden and its text set back to white. If the set station
        // is neither playing nor paused, the row is left as it was.
        if (currentStation.isPlaying) {
            holder.equalizerView.setVisibility(View.VISIBLE);
            holder.equalizerView.animateBars();
            holder.stationName.setTextColor(Color.parseColor("#D9EB6F"));
        } else if (isPaused && currentStation.equals(station)) {
            holder.equalizerView.stopBars();
        } else if (!currentStation.equals(station)) {
            holder.equalizerView.setVisibility(View.INVISIBLE);
            holder.stationName.setTextColor(Color.WHITE);
        }
    }
}

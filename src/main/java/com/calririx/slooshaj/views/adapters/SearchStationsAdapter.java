/*
 * Shows a searchable station list under sticky first-letter headers, with play, pause and
 * favourite controls on each row. stationsInternal holds every station, while filteredStationsList
 * holds the rows shown. Counts, items, headers and scroll lookups all read the filtered list,
 * which filter rebuilds by a title substring match. Taps on a row's name or play button go to the
 * delegate with the row's position. The favourite button flips the station's flag and saves it
 * through stationsManager.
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

import com.andraskindler.quickscroll.Scrollable;
import com.calririx.slooshaj.R;
import com.calririx.slooshaj.listeners.OnPlayPauseListener;
import com.calririx.slooshaj.managers.StationsManager;
import com.calririx.slooshaj.models.presentation.Station;
import com.calririx.slooshaj.views.viewholders.StationHeaderViewHolder;
import com.calririx.slooshaj.views.viewholders.StationViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class SearchStationsAdapter extends BaseAdapter implements Scrollable, StickyListHeadersAdapter, ListAdapter {
    /**
     * Must be assigned before any favourite button is tapped, because the favourite click handler
     * calls it directly.
     */
    public StationsManager stationsManager;
    private StickyListHeadersAdapterDelegate stickyAdapterDelegate;
    /**
     * The rows on screen; this starts as a copy of the constructor's list and shares its Station
     * objects.
     */
    private List<Station> filteredStationsList;
    private List<Station> stationsInternal;

    private boolean isReadOnly;
    private LayoutInflater inflater;
    private String childStartingLetter;
    private Station currentStation;
    private OnPlayPauseListener onPlayPauseListener;

    public SearchStationsAdapter(Context context, List<Station> stationsInternal, boolean isReadOnly, OnPlayPauseListener onPlayPauseListener, StickyListHeadersAdapterDelegate stickyAdapterDelegate) {
        inflater = LayoutInflater.from(context);
        this.stationsInternal = stationsInternal;
        filteredStationsList = new ArrayList<>(stationsInternal);
        this.isReadOnly = isReadOnly;
        this.onPlayPauseListener = onPlayPauseListener;
        this.stickyAdapterDelegate = stickyAdapterDelegate;
    }

    @Override
    public @SuppressLint("ResourceAsColor")
    View getView(final int position, View view, ViewGroup parent) {
        Log.d("Fabric", "ENTER getView");
        StationViewHolder holder;
        if (view != null && view.getTag() != null) {
            holder = (StationViewHolder) view.getTag();
        } else {
            view = inflater.inflate(R.layout.list_item_stations, parent, false);
            holder = new StationViewHolder(view);
            view.setTag(holder);
        }
        final Station currentStation = filteredStationsList.get(position);
        if(currentStation.stationId.equals("5"))
            Log.d("SearchStationsAdapter", "getView: currentStation stationId: " + currentStation.stationId + " currentStation station.isPlaying: " + currentStation.isPlaying);
        holder.stationName.setText(currentStation.title);

        holder.playPauseButton.setVisibility(View.VISIBLE);
        // The icon and name color are set on every bind, because a recycled row still shows the
        // state of the last station it held.
        holder.playPauseButton.setBackgroundResource(currentStation.isPlaying ? R.drawable.pause_icon_stations : R.drawable.play_icon_stations);
        holder.stationName.setTextColor(currentStation.isPlaying ? Color.parseColor("#D9EB6F") : Color.WHITE);

        // Listeners are replaced on each bind, so a recycled row reports its current position in
        // the filtered list rather than the one it was built for.
        holder.playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Fabric", "ENTER onClick");
                if (stickyAdapterDelegate != null)
                    stickyAdapterDelegate.onClick(position);
            }
        });
        holder.stationName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stickyAdapterDelegate != null)
                    stickyAdapterDelegate.onClick(position);
            }
        });

        // holder is assigned in two branches and so is not effectively final; this copy lets the
        // lambda capture it.
        StationViewHolder finalHolder = holder;
        holder.favButton.setVisibility(View.VISIBLE);
        // A station counts as favourite only when isFavorite() returns the string "1".
        holder.favButton.setBackgroundResource(currentStation.isFavorite().equals("1") ? R.drawable.circle_checked : R.drawable.circle_unchecked);
        holder.favButton.setOnClickListener(v -> {
            // The toggle changes the Station object itself and marks it as user-edited. It then
            // hands the station to stationsManager.favorite and only afterwards redraws the icon
            // from the new value.
            currentStation.setFavorite(currentStation.isFavorite().equals("1") ? "0" : "1");
            currentStation.setUserEdited("1");
            stationsManager.favorite(currentStation);
            finalHolder.favButton.setBackgroundResource(currentStation.isFavorite().equals("1") ? R.drawable.circle_checked : R.drawable.circle_unchecked);
        });
        return view;
    }

    public void setStation(Station station) {
        this.currentStation = station;
    }

    public void setStationsInternal(List<Station> stationsList) {
        this.stationsInternal = stationsList;
        // With no filtered rows yet a copy of the new list becomes the filtered list, so a later
        // filter leaves the caller's list alone.
        if (filteredStationsList == null || filteredStationsList.isEmpty()) {
            filteredStationsList = new ArrayList<>(stationsList);
        } else {
            // Once rows exist, they are kept as they are. Only isPlaying is copied over from the
            // new list by stationId, so stations added to or dropped from the new list show up
            // only after the next filter call.
            for (Station mStation : filteredStationsList) {
                for (Station currentStation : stationsList) {
                    if (mStation.stationId.equals(currentStation.stationId)) {
                        mStation.isPlaying = currentStation.isPlaying;
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return filteredStationsList.size();
    }

    @Override
    public Object getItem(int position) {
        return filteredStationsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return Long.parseLong(filteredStationsList.get(position).stationId);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        StationHeaderViewHolder holder;
        if (convertView != null) {
            holder = (StationHeaderViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.list_header_stations, parent, false);
            holder = new StationHeaderViewHolder(convertView);
            convertView.setTag(holder);
        }

        String headerText = String.valueOf(filteredStationsList.get(position).title.subSequence(0, 1).charAt(0));
        holder.stationChar.setText(headerText);
        return convertView;
    }

    @Override
    public long getHeaderId(int i) {
        // This is case-sensitive, as in the favourites adapter: "rock" and "Rock" get ids 114 and
        // 82 and land under separate headers.
        return filteredStationsList.get(i).title.subSequence(0, 1).charAt(0);
    }

    @Override
    public String getIndicatorForPosition(int childPosition, int groupPosition) {
        return filteredStationsList.get(childPosition).title.substring(0, 1).toUpperCase();
    }

    @Override
    public int getScrollPosition(int childPosition, int groupPosition) {
        for (int i = 0; i < filteredStationsList.size(); i++) {
            if (filteredStationsList.get(i).title.substring(0, 1).toUpperCase().equals(childStartingLetter)) {
                return i;
            }
        }
        return childPosition;
    }

    public void setStationById(String newStationId, boolean isPlaying) {
        // Stations whose id equals newStationId take isPlaying, and every other station is
        // cleared. With ids 1, 2 and 3 and a call for 2 with true, only station 2 plays.
        for (int i = 0; i < stationsInternal.size(); i++) {
            Station mStation = stationsInternal.get(i);
            if (!mStation.stationId.equals(newStationId)) {
                mStation.isPlaying = false;
            } else {
                mStation.isPlaying = isPlaying;
            }
            // Filtered rows that share these Station objects show the new flags once the notify
            // below triggers a rebind.
            stationsInternal.set(i, mStation);
        }
        notifyDataSetChanged();
    }

    public List<Station> filter(String text) {
        Log.d("SearchStationsAdapter", "Length: " + Integer.toString(text.length()));
        // Both sides are lower-cased with the default locale, so the query "rock" finds "Classic
        // Rock FM".
        text = text.toLowerCase(Locale.getDefault());
        // An empty query shows every station again.
        if (text.length() != 0) {
            // A non-empty query clears and refills the current filtered list in place, so the same
            // list object returned by an earlier call changes with it.
            filteredStationsList.clear();
            for (Station mStation : stationsInternal) {
                if (mStation.title.toLowerCase(Locale.getDefault()).contains(text)) {
                    filteredStationsList.add(mStation);
                }
            }
        } else {
            // An empty query replaces the filtered list with a new copy instead, so a previously
            // returned list keeps its old rows.
            filteredStationsList = new ArrayList<>(stationsInternal);
        }
        Log.d("SearchStationsAdapter", "LengthStations: " +Integer.toString(stationsInternal.size()));
        notifyDataSetChanged();
        return filteredStationsList;
    }

    public void setChild(String childStartingLetter) {
        this.childStartingLetter = childStartingLetter;
    }

    /**
     * Receives taps on a row's name or play button; stationPosition indexes the filtered list, not
     * stationsInternal.
     */
    public interface StickyListHeadersAdapterDelegate {
        void onClick(int stationPosition);
    }

}

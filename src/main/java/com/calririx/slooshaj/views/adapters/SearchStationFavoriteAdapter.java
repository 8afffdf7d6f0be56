/*
 * Shows stations under sticky first-letter headers with a quick-scroll indicator, each row holding
 * only a title. Every row, header and scroll lookup reads stationsInternal by position.
 * setStationsInternal swaps in a new list, carries the playing flag of the previously playing
 * station onto its match by stationId, and then notifies the list. setChild stores the letter that
 * getScrollPosition searches for.
 */
package com.calririx.slooshaj.views.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.andraskindler.quickscroll.Scrollable;
import com.calririx.slooshaj.R;
import com.calririx.slooshaj.models.presentation.Station;
import com.calririx.slooshaj.views.viewholders.StationHeaderViewHolder;
import com.calririx.slooshaj.views.viewholders.StationViewHolder;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class SearchStationFavoriteAdapter extends BaseAdapter implements Scrollable, StickyListHeadersAdapter, ListAdapter {
    private List<Station> filteredStationsList;
    private List<Station> stationsInternal;
    private LayoutInflater inflater;
    /**
     * Upper-case letter set by setChild and matched by getScrollPosition; while it is null, no row
     * matches.
     */
    private String childStartingLetter;

    public SearchStationFavoriteAdapter(Context context, List<Station> stationsInternal) {
        inflater = LayoutInflater.from(context);
        this.stationsInternal = stationsInternal;
        filteredStationsList = new ArrayList<>();
    }

    @Override
    public @SuppressLint("ResourceAsColor")
    View getView(int position, View view, ViewGroup parent) {
        StationViewHolder holder;
        // A recycled view without a tag is treated like no view, and a new row is inflated.
        if (view != null && view.getTag() != null) {
            holder = (StationViewHolder) view.getTag();
        } else {
            view = inflater.inflate(R.layout.list_item_stations, parent, false);
            holder = new StationViewHolder(view);
            view.setTag(holder);
        }
        Station station = stationsInternal.get(position);
        holder.stationName.setText(station.title);
        return view;
    }

    public void setStationsInternal(List<Station> stationsList) {
        this.stationsInternal = stationsList;
        Station playingStation = null;
        // The last playing station found in the old filtered list is remembered so that its flag
        // survives the swap.
        for (Station filteredStation : filteredStationsList) {
            if (filteredStation.isPlaying) {
                playingStation = filteredStation;
            }
        }
        filteredStationsList.clear();
        for (Station mStation : this.stationsInternal) {
            if (playingStation != null && playingStation.stationId.equals(mStation.stationId)) {
                // This marks the Station object from the new list itself, so the copy made below
                // still carries the flag.
                mStation.isPlaying = true;
                filteredStationsList.add(mStation);
            } else {
                filteredStationsList.add(mStation);
            }
        }
        // The filtered list ends as a fresh copy of the new list's references, holding the same
        // objects updated above.
        filteredStationsList = new ArrayList<>(stationsList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return stationsInternal.size();
    }

    @Override
    public Object getItem(int position) {
        return stationsInternal.get(position);
    }

    @Override
    public long getItemId(int position) {
        return Long.parseLong(stationsInternal.get(position).stationId);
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

        // Titles must be non-empty, since the first character is read directly.
        String headerText = String.valueOf(stationsInternal.get(position).title
                .subSequence(0, 1).charAt(0));
        holder.stationChar.setText(headerText);
        return convertView;
    }

    @Override
    public long getHeaderId(int i) {
        // The header id is the first character's code, and it is case-sensitive: "apple" gives 97
        // and "Apple" gives 65, so the two fall under separate headers.
        return stationsInternal.get(i).title.subSequence(0, 1).charAt(0);
    }

    @Override
    public String getIndicatorForPosition(int childPosition, int groupPosition) {
        // Unlike the header id, this upper-cases the letter, so both titles above show A.
        return stationsInternal.get(childPosition).title.substring(0, 1).toUpperCase();
    }

    @Override
    public int getScrollPosition(int childPosition, int groupPosition) {
        // Returns the first station whose upper-cased initial matches childStartingLetter; for
        // example, B in a list of apple, banana, Berlin gives 1. With no match, the given
        // childPosition comes back unchanged.
        for (int i = 0; i < stationsInternal.size(); i++) {
            if (stationsInternal.get(i).title.substring(0, 1).toUpperCase().equals(childStartingLetter)) {
                return i;
            }
        }
        return childPosition;
    }

    public void setChild(String childStartingLetter) {
        this.childStartingLetter = childStartingLetter;
    }
}

/*
 * Keeps references to a station row's name text, favourite button and play-pause button so callers
 * update them without looking each one up again.
 */
package com.calririx.slooshaj.views.viewholders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calririx.slooshaj.R;

public class StationViewHolder {
    @BindView(R.id.station_name)
    public TextView stationName;
    @BindView(R.id.fav_button)
    public ImageButton favButton;
    @BindView(R.id.play_pause_button)
    public ImageButton playPauseButton;

    public StationViewHolder(View view) {
        // Every bound id must exist in view or binding fails here.
        ButterKnife.bind(this, view);
    }
}

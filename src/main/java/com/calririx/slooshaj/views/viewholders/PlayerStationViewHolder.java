/*
 * Keeps direct references to one player row's station name, detail button and equalizer view for
 * later updates.
 */
package com.calririx.slooshaj.views.viewholders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calririx.slooshaj.R;

import es.claucookie.miniequalizerlibrary.EqualizerView;

public class PlayerStationViewHolder {
    @BindView(R.id.station_name)
    public TextView stationName;
    @BindView(R.id.detail_button)
    public ImageButton detailButton;

    @BindView(R.id.equalizer_view)
    public EqualizerView equalizerView;

    public PlayerStationViewHolder(View view) {
        // Fills all three public fields from view, so the layout must contain every bound id.
        ButterKnife.bind(this, view);
    }
}

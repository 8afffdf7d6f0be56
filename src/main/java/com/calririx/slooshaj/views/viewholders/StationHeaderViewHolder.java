/*
 * Keeps a reference to a header row's station_name text view, found once from the passed view.
 */
package com.calririx.slooshaj.views.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calririx.slooshaj.R;

public class StationHeaderViewHolder {
    @BindView(R.id.station_name)
    public TextView stationChar;

    public StationHeaderViewHolder(View view) {
        ButterKnife.bind(this, view);
    }
}

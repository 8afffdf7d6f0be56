/*
 * Fills a StationViewHolder's three public fields with views found by id in a source view, then
 * nulls them on unbind; lookups run in the order play-pause, name, favourite.
 */
package com.calririx.slooshaj.views.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calririx.slooshaj.R;

public class StationViewHolder_ViewBinding implements Unbinder {
  private StationViewHolder target;

  @UiThread
  public StationViewHolder_ViewBinding(StationViewHolder target, View source) {
    this.target = target;

    // Each lookup throws an IllegalStateException if its id is absent, so a layout lacking any of
    // the three ids fails at bind time.
    target.playPauseButton = Utils.findRequiredViewAsType(source, R.id.play_pause_button, "field 'playPauseButton'", ImageButton.class);
    target.stationName = Utils.findRequiredViewAsType(source, R.id.station_name, "field 'stationName'", TextView.class);
    target.favButton = Utils.findRequiredViewAsType(source, R.id.fav_button, "field 'favButton'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StationViewHolder target = this.target;
    // Calling unbind twice throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.playPauseButton = null;
    target.stationName = null;
    target.favButton = null;
  }
}

/*
 * Binds a PlayerStationViewHolder's three fields to views found by id in a source view, then
 * clears them on unbind. The constructor must run before the fields are read, and unbind may run
 * only once.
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

import es.claucookie.miniequalizerlibrary.EqualizerView;

public class PlayerStationViewHolder_ViewBinding implements Unbinder {
  private PlayerStationViewHolder target;

  @UiThread
  public PlayerStationViewHolder_ViewBinding(PlayerStationViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if its id is absent or the view has another type, and the quoted field
    // name goes into that error.
    target.stationName = Utils.findRequiredViewAsType(source, R.id.station_name, "field 'stationName'", TextView.class);
    target.detailButton = Utils.findRequiredViewAsType(source, R.id.detail_button, "field 'detailButton'", ImageButton.class);
    target.equalizerView = Utils.findRequiredViewAsType(source, R.id.equalizer_view, "field 'equalizerView'", EqualizerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlayerStationViewHolder target = this.target;
    // A second unbind fails here because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.stationName = null;
    target.detailButton = null;
    target.equalizerView = null;
  }
}

/*
 * Sets a StationHeaderViewHolder's stationChar field to the station_name text view of a source
 * view, and clears it on unbind, which is allowed once per binding.
 */
package com.calririx.slooshaj.views.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calririx.slooshaj.R;

public class StationHeaderViewHolder_ViewBinding implements Unbinder {
  private StationHeaderViewHolder target;

  @UiThread
  public StationHeaderViewHolder_ViewBinding(StationHeaderViewHolder target, View source) {
    this.target = target;

    target.stationChar = Utils.findRequiredViewAsType(source, R.id.station_name, "field 'stationChar'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StationHeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is dropped before the field so this binding holds no reference to the holder
    // afterwards.
    this.target = null;

    target.stationChar = null;
  }
}

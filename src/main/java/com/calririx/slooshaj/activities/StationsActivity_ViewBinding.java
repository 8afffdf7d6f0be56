/*
 * Looks up the required stations_list view and assigns it to the activity's field, and unbind
 * clears it again.
 */
package com.calririx.slooshaj.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calririx.slooshaj.R;
import com.calririx.slooshaj.views.ProperStickyListHeadersListView;

/**
 * Binds StationsActivity's station list; unbind must run once only.
 */
public class StationsActivity_ViewBinding implements Unbinder {
  private StationsActivity target;

  /**
   * Uses the window's decor view as the source, so it only finds the list after setContentView has
   * put the layout in place.
   */
  @UiThread
  public StationsActivity_ViewBinding(StationsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StationsActivity_ViewBinding(StationsActivity target, View source) {
    this.target = target;

    target.stationsList = Utils.findRequiredViewAsType(source, R.id.stations_list, "field 'stationsList'", ProperStickyListHeadersListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StationsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before the field is cleared, so a second unbind hits the check above.
    this.target = null;

    target.stationsList = null;
  }
}

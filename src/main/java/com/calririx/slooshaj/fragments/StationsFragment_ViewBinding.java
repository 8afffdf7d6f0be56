/*
 * Connects the fragment's layout to its fields for ButterKnife. The constructor looks up each
 * required view in the inflated layout, assigns it to the fragment, and routes debounced clicks on
 * the add button to onAddStationClicked. unbind is allowed once: it clears the fields and the
 * click listener.
 */
package com.calririx.slooshaj.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.andraskindler.quickscroll.QuickScroll;
import com.calririx.slooshaj.R;
import com.calririx.slooshaj.views.ProperStickyListHeadersListView;

public class StationsFragment_ViewBinding implements Unbinder {
  private StationsFragment target;

  /**
   * Kept so unbind can remove the click listener it set.
   */
  private View buttonAdd;

  @UiThread
  public StationsFragment_ViewBinding(final StationsFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or has the wrong type, naming the field in the
    // message.
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.stationsList = Utils.findRequiredViewAsType(source, R.id.stations_list, "field 'stationsList'", ProperStickyListHeadersListView.class);
    target.quickscroll = Utils.findRequiredViewAsType(source, R.id.quickscroll, "field 'quickscroll'", QuickScroll.class);
    target.alphabetTrack = Utils.findRequiredViewAsType(source, R.id.alphabet_track, "field 'alphabetTrack'", LinearLayout.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.search, "field 'searchView'", SearchView.class);
    view = Utils.findRequiredView(source, R.id.button_add, "method 'onAddStationClicked'");
    buttonAdd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddStationClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    StationsFragment target = this.target;
    // A second unbind throws, since target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;
    target.stationsList = null;
    target.quickscroll = null;
    target.alphabetTrack = null;
    target.searchView = null;

    buttonAdd.setOnClickListener(null);
    buttonAdd = null;
  }
}

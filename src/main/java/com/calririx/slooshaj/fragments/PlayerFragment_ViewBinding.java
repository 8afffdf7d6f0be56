/*
 * Wires PlayerFragment's views on creation. Eight fields are plain lookups. The play button and
 * the station list are each assigned to a field and also given a listener, so this binding keeps
 * its own reference to them for unbind. Every lookup is required and throws when the id is missing
 * or the view has another type. unbind clears all ten fields, detaches both listeners and may run
 * only once.
 */
package com.calririx.slooshaj.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calririx.slooshaj.R;
import com.calririx.slooshaj.views.ProperListView;

public class PlayerFragment_ViewBinding implements Unbinder {
  private PlayerFragment target;

  /**
   * Kept apart from target.buttonPlay so unbind can still reach the view after nulling the
   * fragment's field.
   */
  private View buttonPlayView;

  private View stationsListView;

  @UiThread
  public PlayerFragment_ViewBinding(final PlayerFragment target, View source) {
    this.target = target;

    View view;
    target.bufferingIndicator = Utils.findRequiredViewAsType(source, R.id.buffering_indicator, "field 'bufferingIndicator'", ProgressBar.class);
    // The description string is used only in the error message when the view is missing.
    view = Utils.findRequiredView(source, R.id.button_play, "field 'buttonPlay' and method 'onPlayPauseClicked'");
    // castView checks the view already found against ImageButton, so the same object ends up both
    // here and in the fragment.
    target.buttonPlay = Utils.castView(view, R.id.button_play, "field 'buttonPlay'", ImageButton.class);
    buttonPlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayPauseClicked();
      }
    });
    target.volumeSeekBar = Utils.findRequiredViewAsType(source, R.id.volume_seekbar, "field 'volumeSeekBar'", SeekBar.class);
    view = Utils.findRequiredView(source, R.id.stations_list, "field 'stationsList' and method 'onStationClicked'");
    target.stationsList = Utils.castView(view, R.id.stations_list, "field 'stationsList'", ProperListView.class);
    stationsListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onStationClicked(p2);
      }
    });
    target.byteLabel = Utils.findRequiredViewAsType(source, R.id.byte_label, "field 'byteLabel'", TextView.class);
    target.bitrateLabel = Utils.findRequiredViewAsType(source, R.id.bitrate_label, "field 'bitrateLabel'", TextView.class);
    target.nameLabel = Utils.findRequiredViewAsType(source, R.id.name_label, "field 'nameLabel'", TextView.class);
    // The Chronometer has the id cmTimer, although its field is called timeLabel.
    target.timeLabel = Utils.findRequiredViewAsType(source, R.id.cmTimer, "field 'timeLabel'", Chronometer.class);
    target.logoImage = Utils.findRequiredViewAsType(source, R.id.logo, "field 'logoImage'", ImageView.class);
    target.listProgressBar = Utils.findRequiredViewAsType(source, R.id.listProgressBar, "field 'listProgressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlayerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bufferingIndicator = null;
    target.buttonPlay = null;
    target.volumeSeekBar = null;
    target.stationsList = null;
    target.byteLabel = null;
    target.bitrateLabel = null;
    target.nameLabel = null;
    target.timeLabel = null;
    target.logoImage = null;
    target.listProgressBar = null;

    // Detaching the listeners means the views no longer reference the fragment once it is unbound.
    buttonPlayView.setOnClickListener(null);
    buttonPlayView = null;
    ((AdapterView<?>) stationsListView).setOnItemClickListener(null);
    stationsListView = null;
  }
}

/*
 * Connects WakeUpFragment's views and handlers for ButterKnife. The constructor looks up each id
 * in the inflated root, assigns the fragment's fields, and attaches listeners that forward to the
 * fragment's handler methods. It keeps its own references to the five views that got listeners, so
 * that unbind can detach them. ButterKnife.bind in onCreateView creates it, and onDestroyView
 * calls unbind on it through the returned Unbinder.
 */
package com.calririx.slooshaj.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calririx.slooshaj.R;

public class WakeUpFragment_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind, which also marks the bindings as cleared.
   */
  private WakeUpFragment target;

  private View wakemupSwitch;

  private View fadeSwitch;

  private View wakeupTimeLayout;

  private View radioStationLayout;

  private View failsafeSongLayout;

  @UiThread
  public WakeUpFragment_ViewBinding(final WakeUpFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout, and the description names the
    // field and method in that error.
    view = Utils.findRequiredView(source, R.id.wakemeup_switch, "field 'wakemupSwitch' and method 'onWakeMeUpCheckedChanged'");
    target.wakemupSwitch = Utils.castView(view, R.id.wakemeup_switch, "field 'wakemupSwitch'", SwitchCompat.class);
    // Kept as a plain View, so unbind can still remove its listener after the fragment's field has
    // been nulled.
    wakemupSwitch = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Fires on every change of state, including setChecked calls made by the fragment itself.
        target.onWakeMeUpCheckedChanged(isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.fade_switch, "field 'fadeSwitch' and method 'onFadeSwitchCheckedChanged'");
    target.fadeSwitch = Utils.castView(view, R.id.fade_switch, "field 'fadeSwitch'", SwitchCompat.class);
    fadeSwitch = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onFadeSwitchCheckedChanged(isChecked);
      }
    });
    target.trackLayout = Utils.findRequiredViewAsType(source, R.id.track_layout, "field 'trackLayout'", LinearLayout.class);
    target.bubbleMinutes = Utils.findRequiredViewAsType(source, R.id.bubble_minutes, "field 'bubbleMinutes'", RelativeLayout.class);
    target.seekBarMinutes = Utils.findRequiredViewAsType(source, R.id.seekbar_minutes, "field 'seekBarMinutes'", TextView.class);
    target.fadeOutSeekBar = Utils.findRequiredViewAsType(source, R.id.fade_out_seekbar, "field 'fadeOutSeekBar'", SeekBar.class);
    target.wakeUpTimeView = Utils.findRequiredViewAsType(source, R.id.wake_up_time_view, "field 'wakeUpTimeView'", TextView.class);
    target.radioStationView = Utils.findRequiredViewAsType(source, R.id.radio_station_view, "field 'radioStationView'", TextView.class);
    target.failsafeSongView = Utils.findRequiredViewAsType(source, R.id.failsafe_song_view, "field 'failsafeSongView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.wakeup_time_layout, "method 'onWakeupTimeClicked'");
    wakeupTimeLayout = view;
    // DebouncingOnClickListener ignores repeat clicks until the first one has been handled, so a
    // quick double tap opens only one picker.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onWakeupTimeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.radio_station_layout, "method 'onRadioStationLayoutClicked'");
    radioStationLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onRadioStationLayoutClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.failsafe_song_layout, "method 'onFailSafeSongLayoutClicked'");
    failsafeSongLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onFailSafeSongLayoutClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WakeUpFragment target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every bound field, so the fragment holds no views after its view is destroyed.
    target.wakemupSwitch = null;
    target.fadeSwitch = null;
    target.trackLayout = null;
    target.bubbleMinutes = null;
    target.seekBarMinutes = null;
    target.fadeOutSeekBar = null;
    target.wakeUpTimeView = null;
    target.radioStationView = null;
    target.failsafeSongView = null;

    ((CompoundButton) wakemupSwitch).setOnCheckedChangeListener(null);
    wakemupSwitch = null;
    ((CompoundButton) fadeSwitch).setOnCheckedChangeListener(null);
    fadeSwitch = null;
    // Removing the listeners stops these views from calling into the fragment once it is unbound.
    wakeupTimeLayout.setOnClickListener(null);
    wakeupTimeLayout = null;
    radioStationLayout.setOnClickListener(null);
    radioStationLayout = null;
    failsafeSongLayout.setOnClickListener(null);
    failsafeSongLayout = null;
  }
}

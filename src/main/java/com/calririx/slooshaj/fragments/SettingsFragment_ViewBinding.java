/*
 * Looks up each view as required, assigns the fragment's five fields and attaches two listeners.
 * The switch uses a plain check-change listener and the reset button a debouncing click listener.
 * This binding keeps its own references to both views so unbind can remove the listeners after the
 * fragment's fields are nulled. A second unbind throws.
 */
package com.calririx.slooshaj.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calririx.slooshaj.R;

/**
 * Binds SettingsFragment's views, the use-mobile switch and the reset click; unbind must run once
 * only.
 */
public class SettingsFragment_ViewBinding implements Unbinder {
  private SettingsFragment target;

  /**
   * Holds the same view as target.useMobileSwitch, typed as View, so it outlives the fragment's
   * field being nulled.
   */
  private View useMobileSwitch;

  private View resetButton;

  @UiThread
  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    this.target = target;

    View view;
    target.wifiTrafficView = Utils.findRequiredViewAsType(source, R.id.wifi_traffic_view, "field 'wifiTrafficView'", TextView.class);
    target.mobileTrafficView = Utils.findRequiredViewAsType(source, R.id.mobile_traffic_view, "field 'mobileTrafficView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.use_mobile_switch, "field 'useMobileSwitch' and method 'onUseMobileSwitchChecked'");
    target.useMobileSwitch = Utils.castView(view, R.id.use_mobile_switch, "field 'useMobileSwitch'", SwitchCompat.class);
    useMobileSwitch = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onUseMobileSwitchChecked(isChecked);
      }
    });
    target.bufferSizeView = Utils.findRequiredViewAsType(source, R.id.buffer_size_view, "field 'bufferSizeView'", TextView.class);
    target.bufferSeekBar = Utils.findRequiredViewAsType(source, R.id.buffer_seekbar, "field 'bufferSeekBar'", SeekBar.class);
    // The fragment has no field for reset_button, so this binding holds the only reference to it.
    view = Utils.findRequiredView(source, R.id.reset_button, "method 'onResetClicked'");
    resetButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onResetClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wifiTrafficView = null;
    target.mobileTrafficView = null;
    target.useMobileSwitch = null;
    target.bufferSizeView = null;
    target.bufferSeekBar = null;

    ((CompoundButton) useMobileSwitch).setOnCheckedChangeListener(null);
    useMobileSwitch = null;
    resetButton.setOnClickListener(null);
    resetButton = null;
  }
}

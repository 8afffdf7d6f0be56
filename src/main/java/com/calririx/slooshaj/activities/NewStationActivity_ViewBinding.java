/*
 * Connects NewStationActivity's five EditText fields and its save button. The constructor finds
 * each view by id in source and throws if one is missing or of another type. Clicks on the save
 * button are routed to onSaveClicked. unbind nulls the fields, detaches the click listener and may
 * run only once.
 */
package com.calririx.slooshaj.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calririx.slooshaj.R;

public class NewStationActivity_ViewBinding implements Unbinder {
  private NewStationActivity target;

  /**
   * Kept so unbind can still remove the listener after the target is gone.
   */
  private View buttonSave;

  @UiThread
  public NewStationActivity_ViewBinding(final NewStationActivity target, View source) {
    this.target = target;

    View view;
    target.stationName = Utils.findRequiredViewAsType(source, R.id.station_name, "field 'stationName'", EditText.class);
    target.url1 = Utils.findRequiredViewAsType(source, R.id.url1, "field 'url1'", EditText.class);
    target.url2 = Utils.findRequiredViewAsType(source, R.id.url2, "field 'url2'", EditText.class);
    target.url3 = Utils.findRequiredViewAsType(source, R.id.url3, "field 'url3'", EditText.class);
    target.vrsta = Utils.findRequiredViewAsType(source, R.id.vrsta, "field 'vrsta'", EditText.class);
    view = Utils.findRequiredView(source, R.id.button_save, "method 'onSaveClicked'");
    buttonSave = view;
    // The debouncing listener drops a click that follows another too closely, so a double tap does
    // not call onSaveClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NewStationActivity target = this.target;
    // The first unbind nulls target, so a second call lands here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.stationName = null;
    target.url1 = null;
    target.url2 = null;
    target.url3 = null;
    target.vrsta = null;

    buttonSave.setOnClickListener(null);
    buttonSave = null;
  }
}

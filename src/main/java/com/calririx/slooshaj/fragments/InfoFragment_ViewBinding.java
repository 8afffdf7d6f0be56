/*
 * Connects an InfoFragment to its inflated views. The constructor finds each required view by ID,
 * stores it in the fragment's fields and routes edit-button clicks to onEditButtonClicked. unbind
 * reverses this and may run only once.
 */
package com.calririx.slooshaj.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calririx.slooshaj.R;

public class InfoFragment_ViewBinding implements Unbinder {
  private InfoFragment target;

  private View editButtonView;

  @UiThread
  public InfoFragment_ViewBinding(final InfoFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the ID is missing or the view has the wrong type, and the
    // string names the field in that error.
    target.stationTitle = Utils.findRequiredViewAsType(source, R.id.stationTitle, "field 'stationTitle'", TextView.class);
    target.stationDescription = Utils.findRequiredViewAsType(source, R.id.stationDescription, "field 'stationDescription'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    View view;
    view = Utils.findRequiredView(source, R.id.editButton, "field 'editTV' and method 'onEditButtonClicked'");
    target.editTV = Utils.castView(view, R.id.editButton, "field 'editTV'", TextView.class);
    editButtonView = view;
    // DebouncingOnClickListener suppresses rapid repeated clicks before calling doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditButtonClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    InfoFragment target = this.target;
    // Nulling target first makes a second call fail here instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.stationTitle = null;
    target.stationDescription = null;
    target.toolbar = null;
    target.editTV = null;

    editButtonView.setOnClickListener(null);
    editButtonView = null;
  }
}

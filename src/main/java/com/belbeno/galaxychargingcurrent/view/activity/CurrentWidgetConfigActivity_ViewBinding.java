/*
 * Wires the bt_create_widget button to CurrentWidgetConfigActivity.createWidget and keeps the view
 * so unbind can detach the listener. unbind clears the listener and both references, and it may
 * run only once before throwing IllegalStateException.
 */
package com.belbeno.galaxychargingcurrent.view.activity;

import android.view.View;

import butterknife.Unbinder;

import com.belbeno.galaxychargingcurrent.R;

public class CurrentWidgetConfigActivity_ViewBinding implements Unbinder {
  private CurrentWidgetConfigActivity target;

  private View createWidgetView;

  public CurrentWidgetConfigActivity_ViewBinding(final CurrentWidgetConfigActivity target,
      View source) {
    this.target = target;

    View view;
    view = butterknife.internal.Utils.findRequiredView(source, R.id.bt_create_widget, "method 'createWidget'");
    createWidgetView = view;
    // The debouncing listener drops repeat clicks that arrive in quick succession, so createWidget
    // is not run twice by a double tap.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.createWidget();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    createWidgetView.setOnClickListener(null);
    createWidgetView = null;
  }
}

/*
 * Fills BaseMainActivity's rating-request and root-request fields from the given root view, and
 * unbind nulls them again. The required-view lookups throw if the layout lacks either id. unbind
 * works only once: a second call throws IllegalStateException because target is already null.
 */
package com.belbeno.galaxychargingcurrent.view.activity;

import android.view.View;

import butterknife.Unbinder;

import com.belbeno.galaxychargingcurrent.R;
import com.belbeno.galaxychargingcurrent.view.RatingRequest;

public class BaseMainActivity_ViewBinding implements Unbinder {
  private BaseMainActivity target;

  public BaseMainActivity_ViewBinding(BaseMainActivity target, View source) {
    this.target = target;

    target._ratingRequest = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.rating_request, "field '_ratingRequest'", RatingRequest.class);
    target._rootRequestView = butterknife.internal.Utils.findRequiredView(source, R.id.root_request, "field '_rootRequestView'");
  }

  @Override
  public void unbind() {
    BaseMainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._ratingRequest = null;
    target._rootRequestView = null;
  }
}

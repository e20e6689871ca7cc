/*
 * Assigns and clears the three button fields of a RatingRequest. Each lookup throws if its id is
 * missing in source or the view is not a Button. unbind nulls the fields and the target, so
 * calling it a second time throws IllegalStateException.
 */
package com.belbeno.galaxychargingcurrent.view;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbeno.galaxychargingcurrent.R;

public class RatingRequest_ViewBinding implements Unbinder {
    private RatingRequest target;

    public RatingRequest_ViewBinding(RatingRequest target, View source) {
        this.target = target;

        target.butNo = Utils.findRequiredViewAsType(source, R.id.but_no, "field 'butNo'", Button.class);
        target.butLater = Utils.findRequiredViewAsType(source, R.id.but_later, "field 'butLater'", Button.class);
        target.butRate = Utils.findRequiredViewAsType(source, R.id.but_rate, "field 'butRate'", Button.class);
    }

    @Override
    public void unbind() {
        RatingRequest target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.butNo = null;
        target.butLater = null;
        target.butRate = null;
    }
}

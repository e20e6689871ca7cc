/*
 * Fills and clears the toolbar and log-disabled notice fields of BaseLogActivity. Lookups use the
 * ids actionbar and tv_log_disabled inside source and throw if either is missing or has the wrong
 * type. unbind nulls both fields and the target, and a second call throws IllegalStateException.
 */
package com.belbeno.galaxychargingcurrent.view.activity;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbeno.galaxychargingcurrent.R;

public class BaseLogActivity_ViewBinding implements Unbinder {
    private BaseLogActivity target;

    public BaseLogActivity_ViewBinding(BaseLogActivity target, View source) {
        this.target = target;

        // The toolbar field is filled from the id actionbar, which the activity then installs as
        // its action bar.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.actionbar, "field 'mToolbar'", Toolbar.class);
        target.mLogDisabledTextView = Utils.findRequiredViewAsType(source, R.id.tv_log_disabled, "field 'mLogDisabledTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        BaseLogActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.mLogDisabledTextView = null;
    }
}

/*
 * Links LogTextFragment's text view, scroll view and progress bar fields to views found by id in
 * the inflated layout, and sets them back to null on unbind.
 */
package com.belbeno.galaxychargingcurrent.view.fragment;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbeno.galaxychargingcurrent.R;

public class LogTextFragment_ViewBinding implements Unbinder {
    private LogTextFragment target;

    public LogTextFragment_ViewBinding(LogTextFragment target, View source) {
        this.target = target;


        // Fails if the layout lacks a view with this id or if the view is of another class.
        target.mLogTextView = Utils.findRequiredViewAsType(source, R.id.tv_log, "field 'mLogTextView'",
                TextView.class);
        target.mLogTextScrollView = Utils.findRequiredViewAsType(source, R.id.sv_log_text, "field 'mLogTextScrollView'", ScrollView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.pb_loading, "field 'mProgressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        LogTextFragment target = this.target;
        // A repeated unbind throws, because the first call already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLogTextView = null;
        target.mLogTextScrollView = null;
        target.mProgressBar = null;
    }
}

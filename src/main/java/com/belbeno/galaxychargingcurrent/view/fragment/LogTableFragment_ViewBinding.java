/*
 * Links LogTableFragment's header, list and progress bar fields to views found by id in the
 * inflated layout, and clears those fields again on unbind. The constructor does the lookups and
 * unbind undoes them.
 */
package com.belbeno.galaxychargingcurrent.view.fragment;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbeno.galaxychargingcurrent.R;
import com.belbeno.galaxychargingcurrent.view.BatteryLogDataView;

public class LogTableFragment_ViewBinding implements Unbinder {
    private LogTableFragment target;

    public LogTableFragment_ViewBinding(LogTableFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType fails if no view with that id exists or if the view is not of the
        // given class.
        target.mLogHeader = Utils.findRequiredViewAsType(source, R.id.log_data_view_header, "field 'mLogHeader'", BatteryLogDataView.class);
        target.mLogRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_log, "field 'mLogRecyclerView'", RecyclerView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.pb_loading, "field 'mProgressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        LogTableFragment target = this.target;
        // The first unbind sets target to null, so a second call throws instead of silently
        // passing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLogHeader = null;
        target.mLogRecyclerView = null;
        target.mProgressBar = null;
    }
}

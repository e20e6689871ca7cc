/*
 * Fills and clears the six TextView fields of a BatteryLogDataView. The constructor finds each
 * view by id inside source and casts it; findRequiredViewAsType throws if an id is missing or has
 * the wrong type, and the quoted field name goes into that error. unbind nulls the fields and
 * drops the target.
 */
package com.belbeno.galaxychargingcurrent.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbeno.galaxychargingcurrent.R;

public class BatteryLogDataView_ViewBinding implements Unbinder {
    private BatteryLogDataView target;

    public BatteryLogDataView_ViewBinding(BatteryLogDataView target, View source) {
        this.target = target;

        // For BatteryLogDataView, source is the row itself, so the ids must exist in the inflated
        // layout.
        target.mTextViewTime = Utils.findRequiredViewAsType(source, R.id.text_view_time, "field 'mTextViewTime'", TextView.class);
        target.mTextViewMax = Utils.findRequiredViewAsType(source, R.id.text_view_max, "field 'mTextViewMax'", TextView.class);
        target.mTextViewAvg = Utils.findRequiredViewAsType(source, R.id.text_view_avg, "field 'mTextViewAvg'", TextView.class);
        target.mTextViewNow = Utils.findRequiredViewAsType(source, R.id.text_view_now, "field 'mTextViewNow'", TextView.class);
        target.mTextViewTemp = Utils.findRequiredViewAsType(source, R.id.text_view_temp, "field 'mTextViewTemp'", TextView.class);
        target.mTextViewLevel = Utils.findRequiredViewAsType(source, R.id.text_view_level, "field 'mTextViewLevel'", TextView.class);
    }

    @Override
    public void unbind() {
        BatteryLogDataView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first is how a second unbind call is detected and rejected with the
        // exception above.
        this.target = null;

        target.mTextViewTime = null;
        target.mTextViewMax = null;
        target.mTextViewAvg = null;
        target.mTextViewNow = null;
        target.mTextViewTemp = null;
        target.mTextViewLevel = null;
    }
}

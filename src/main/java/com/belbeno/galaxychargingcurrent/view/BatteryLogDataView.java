/*
 * A horizontal row that inflates battery_log_data_view into itself and hands its six TextViews to
 * callers through getters. ButterKnife.bind fills the fields through
 * BatteryLogDataView_ViewBinding, so each getter returns a bound view once construction has
 * finished.
 */
package com.belbeno.galaxychargingcurrent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belbeno.galaxychargingcurrent.R;

public class BatteryLogDataView extends LinearLayout
{

    /**
     * Package-private, not private, so the binding class in this package can assign them directly.
     */
    TextView mTextViewTime;
    TextView mTextViewMax;
    TextView mTextViewAvg;
    TextView mTextViewNow;
    TextView mTextViewTemp;
    TextView mTextViewLevel;

    public BatteryLogDataView(Context context)
    {
        super(context);
        init(context);
    }

    public BatteryLogDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BatteryLogDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
        init(context);
    }

    /**
     * Every constructor ends here, so the layout is inflated and bound however the view is
     * created.
     */
    private void init(Context context)
    {
        setOrientation(HORIZONTAL);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the layout's children to this view, and this must
        // happen before bind, because binding looks the ids up in this view's subtree.
        inflater.inflate(R.layout.battery_log_data_view, this);

        ButterKnife.bind(this);
    }

    public TextView getAvgTextView() {
        return mTextViewAvg;
    }

    public TextView getLevelTextView() {
        return mTextViewLevel;
    }

    public TextView getMaxTextView() {
        return mTextViewMax;
    }

    public TextView getNowTextView() {
        return mTextViewNow;
    }

    public TextView getTempTextView() {
        return mTextViewTemp;
    }

    public TextView getTimeTextView() {
        return mTextViewTime;
    }
}

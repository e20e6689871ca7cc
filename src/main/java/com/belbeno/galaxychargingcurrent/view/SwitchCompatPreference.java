/*
 * A switch preference that drives either a framework Switch or a SwitchCompat found under
 * android.R.id.toggle. onBindView syncs the widget with the stored state, applies the on/off
 * texts, attaches one shared listener and then refreshes the summary. A user toggle goes to
 * CheckChangeListener, which asks the preference's change listener and either flips the widget
 * back or stores the new state through setChecked.
 */
package com.belbeno.galaxychargingcurrent.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.preference.SwitchPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

public class SwitchCompatPreference extends SwitchPreference {

    /**
     * One instance is reused on every bind and holds no state of its own.
     */
    private final CheckChangeListener checkListener = new CheckChangeListener();

    public SwitchCompatPreference(Context context) {
        super(context, null);
    }

    public SwitchCompatPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchCompatPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SwitchCompatPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Chooses the summary in this order: summaryOn when checked and non-empty, summaryOff when
     * unchecked and non-empty, otherwise the general summary. If none applies, the summary view is
     * hidden. Example: checked, summaryOn empty, summary "Active" shows "Active" and makes the
     * view visible; with all three null it becomes GONE.
     */
    void updateSummary(View view) {
        TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
        if (summaryView != null) {
            boolean useDefaultSummary = true;
            if (isChecked() && !TextUtils.isEmpty(getSummaryOn())) {
                summaryView.setText(getSummaryOn());
                useDefaultSummary = false;
            } else if (!isChecked() && !TextUtils.isEmpty(getSummaryOff())) {
                summaryView.setText(getSummaryOff());
                useDefaultSummary = false;
            }
            if (useDefaultSummary) {
                CharSequence summary = getSummary();
                if (summary != null) {
                    summaryView.setText(summary);
                    useDefaultSummary = false;
                }
            }
            int newVisibility = View.GONE;
            if (!useDefaultSummary) {
                newVisibility = View.VISIBLE;
            }
            // Visibility is set only when it differs from the current value.
            if (newVisibility != summaryView.getVisibility()) {
                summaryView.setVisibility(newVisibility);
            }
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // The toggle is looked up by the framework id, so a layout using a SwitchCompat must give
        // it that id.
        View checkableView = view.findViewById(android.R.id.toggle);
        if (checkableView != null && checkableView instanceof Checkable) {
            // The listener is detached before setChecked, so syncing a re-bound widget to the
            // stored state does not fire onCheckedChanged and run the change listener for a toggle
            // the user never made.
            if (checkableView instanceof Switch) {
                ((Switch) checkableView).setOnCheckedChangeListener(null);
            } else if (checkableView instanceof SwitchCompat) {
                ((SwitchCompat) checkableView).setOnCheckedChangeListener(null);
            }
            ((Checkable) checkableView).setChecked(isChecked());
            // Only the two switch types get on/off texts and the listener; another Checkable is
            // just set to the stored state.
            if (checkableView instanceof Switch) {
                final Switch switchView = (Switch) checkableView;
                switchView.setTextOn(getSwitchTextOn());
                switchView.setTextOff(getSwitchTextOff());
                switchView.setOnCheckedChangeListener(checkListener);
            } else if (checkableView instanceof SwitchCompat) {
                final SwitchCompat compatSwitchView = (SwitchCompat) checkableView;
                compatSwitchView.setTextOn(getSwitchTextOn());
                compatSwitchView.setTextOff(getSwitchTextOff());
                compatSwitchView.setOnCheckedChangeListener(checkListener);
            }
        }
        updateSummary(view);
    }

    private class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            // If the change listener rejects the new state, the widget is set back and the stored
            // value stays unchanged.
            if (!callChangeListener(checked)) {
                compoundButton.setChecked(!checked);
                return;
            }
            // Stores the accepted state in the preference.
            SwitchCompatPreference.this.setChecked(checked);
        }
    }

}

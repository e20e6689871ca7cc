/*
 * A list preference whose summary is a format string filled with the label of the selected entry.
 */
package com.belbeno.galaxychargingcurrent.view;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class ListPreferenceWithSummary extends ListPreference {

    public ListPreferenceWithSummary(Context context) {
        this(context, null);
    }

    public ListPreferenceWithSummary(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public CharSequence getSummary() {
        CharSequence entry = getEntry();

        CharSequence summary = super.getSummary();
        // For example, summary "Every %s" with entry "5 min" gives "Every 5 min"; with no
        // selection the summary is null.
        if(summary != null && entry != null)
            return String.format(summary.toString(), entry);
        return null;
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        // notifyChanged makes the shown summary update after the value changes.
        notifyChanged();
    }
}

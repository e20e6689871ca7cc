/*
 * Keeps a SwitchCompatPreference in step with its on-screen switch: each toggle is first offered
 * to the preference's change listener, and the stored value changes only if that listener accepts
 * it.
 */
package com.belbeno.galaxychargingcurrent;

import android.widget.CompoundButton;

class SwitchPreferenceListener implements CompoundButton.OnCheckedChangeListener
{
    final SwitchCompatPreference pref;

    SwitchPreferenceListener(SwitchCompatPreference switchPreference)
    {
        super();
        pref = switchPreference;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        if (!pref.callChangeListener(isChecked))
        {
            // A rejected change flips the button back, so the switch keeps showing the unchanged
            // stored value.
            buttonView.setChecked(!isChecked);
            return;
        }
        pref.setChecked(isChecked);
    }
}

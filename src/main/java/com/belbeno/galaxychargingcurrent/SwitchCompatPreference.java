package com.belbeno.galaxychargingcurrent;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.preference.SwitchPreference;
import androidx.appcompat.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.Switch;
import android.widget.TextView;

/**
 * SwitchPreference whose bound toggle may be a framework Switch or a SwitchCompat. It binds the
 * state, texts and listener for either.
 */
public class SwitchCompatPreference extends SwitchPreference 
{

	public SwitchCompatPreference(Context context) {
		super(context, null);
	}
	
	/**
	 * Construct a new SwitchCompatPreference with the given style options.
	 *
	 * @param context The Context that will style this preference
	 * @param attrs Style attributes that differ from the default
	 * @param defStyleAttr An attribute in the current theme that contains a
	 *        reference to a style resource that supplies default values for
	 *        the view. Can be 0 to not look for defaults.
	 * @param defStyleRes A resource identifier of a style resource that
	 *        supplies default values for the view, used only if
	 *        defStyleAttr is 0 or can not be found in the theme. Can be 0
	 *        to not look for defaults.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SwitchCompatPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) 
	{
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * Construct a new SwitchCompatPreference with the given style options.
	 *
	 * @param context The Context that will style this preference
	 * @param attrs Style attributes that differ from the default
	 * @param defStyleAttr An attribute in the current theme that contains a
	 *        reference to a style resource that supplies default values for
	 *        the view. Can be 0 to not look for defaults.
	 */
	public SwitchCompatPreference(Context context, AttributeSet attrs, int defStyleAttr) 
	{
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Construct a new SwitchCompatPreference with the given style options.
	 *
	 * @param context The Context that will style this preference
	 * @param attrs Style attributes that differ from the default
	 */
	public SwitchCompatPreference(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	/**
	 * One listener instance is reused on every bind.
	 */
	private final SwitchPreferenceListener checkListener = new SwitchPreferenceListener(this);

	/**
	 * Declared here so that SwitchPreferenceListener, in this package, may call it.
	 */
	@Override
	protected boolean callChangeListener(Object newValue) {
		return super.callChangeListener(newValue);
	}
	
	/**
	 * Shows the on or off summary that matches the state, falls back to the general summary, and
	 * hides the view when none exists. Visibility is set only when it changes.
	 */
	void updateSummary(View view) 
	{
		TextView summary = (TextView) view.findViewById(android.R.id.summary);
		if (summary == null) { return; }

		int visibility;
		boolean hasSummary = false;
		if (isChecked() && !TextUtils.isEmpty(getSummaryOn())) {
			summary.setText(getSummaryOn());
			hasSummary = true;
		}
		else if (!isChecked() && !TextUtils.isEmpty(getSummaryOff())) {
			summary.setText(getSummaryOff());
			hasSummary = true;
		}
		if (!hasSummary) {
			CharSequence defaultSummary = getSummary();
			if (defaultSummary != null) {
				summary.setText(defaultSummary);
				hasSummary = true;
			}
		}
		if (hasSummary) {
			visibility = View.VISIBLE;
		}
		else {
			visibility = View.GONE;
		}
		if (visibility != summary.getVisibility()) {
			summary.setVisibility(visibility);
		}
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		
		View checkableView = view.findViewById(android.R.id.toggle);
		if (checkableView != null && checkableView instanceof Checkable) {
			if (checkableView instanceof Switch) {
				final Switch checkSwitch = (Switch) checkableView;
				// Detached first so that setChecked on a recycled view does not fire the listener
				// and write the preference. It is reattached below.
				checkSwitch.setOnCheckedChangeListener(null);
			}
			else if (checkableView instanceof SwitchCompat) {
				final SwitchCompat checkSwitch = (SwitchCompat) checkableView;
				checkSwitch.setOnCheckedChangeListener(null);
			}

			((Checkable) checkableView).setChecked(isChecked());
			
			// Only the two switch types get texts and the listener. Any other Checkable receives
			// just the checked state.
			if (checkableView instanceof Switch) {
				final Switch checkSwitch = (Switch) checkableView;
				checkSwitch.setTextOn(getSwitchTextOn());
				checkSwitch.setTextOff(getSwitchTextOff());
				checkSwitch.setOnCheckedChangeListener(checkListener);
			}
			else if (checkableView instanceof SwitchCompat) {
				final SwitchCompat checkSwitch = (SwitchCompat) checkableView;
				checkSwitch.setTextOn(getSwitchTextOn());
				checkSwitch.setTextOff(getSwitchTextOff());
				checkSwitch.setOnCheckedChangeListener(checkListener);
			}
		}
		
		// Runs after the state is applied so the summary matches it.
		updateSummary(view);
	}

}

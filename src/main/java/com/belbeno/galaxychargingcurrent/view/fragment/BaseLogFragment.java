/*
 * Abstract base for log screens, so the activity can give any of its log fragments the same entry
 * list through one method.
 */
package com.belbeno.galaxychargingcurrent.view.fragment;

import androidx.fragment.app.Fragment;

import com.belbeno.galaxychargingcurrent.model.BatteryLogEntry;

import java.util.List;

/**
 * A view of the log; the activity hands it the stored entries, oldest first.
 */
public abstract class BaseLogFragment extends Fragment {
    public abstract void setEntries(List<BatteryLogEntry> entries);
}

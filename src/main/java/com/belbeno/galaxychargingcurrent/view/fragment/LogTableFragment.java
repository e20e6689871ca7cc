/*
 * Shows battery log entries as a scrolling list, newest first, under a header row. The header
 * labels come partly from fixed text and partly from a string-array resource. setEntries copies
 * the given entries into one list that the fragment owns and reverses it. onCreateView hands that
 * same list object to the adapter, so entries set before the view exists appear once it is built.
 * ButterKnife.bind fills the view fields in onCreateView and the unbinder clears them in
 * onDestroyView, so they are usable only between those two calls.
 */
package com.belbeno.galaxychargingcurrent.view.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.belbeno.galaxychargingcurrent.R;
import com.belbeno.galaxychargingcurrent.model.BatteryLogEntry;
import com.belbeno.galaxychargingcurrent.model.LogAdapter;
import com.belbeno.galaxychargingcurrent.view.BatteryLogDataView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LogTableFragment extends BaseLogFragment {
    BatteryLogDataView mLogHeader;

    RecyclerView mLogRecyclerView;

    ProgressBar mProgressBar;
    Resources resources;

    LogAdapter logAdapter;
    /**
     * This list is never replaced, only cleared and refilled, because the adapter holds a
     * reference to this same object.
     */
    List<BatteryLogEntry> logEntries = new ArrayList<>();
    private Unbinder unbinder;

    /**
     * Shows the progress bar and hides the list; showLog below does the reverse.
     */
    private void showProgress() {
        mLogRecyclerView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    private void showLog() {
        mLogRecyclerView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets the three view fields back to null so the fragment stops holding views that have
        // been destroyed.
        unbinder.unbind();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_log_table, container, false);
        // Fills mLogHeader, mLogRecyclerView and mProgressBar, which the lines below use.
        unbinder = ButterKnife.bind(this, view);

        resources = getResources();

        mLogRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Built on the shared list, so entries stored earlier by setEntries show up without
        // another call.
        logAdapter = new LogAdapter(logEntries);
        mLogRecyclerView.setAdapter(logAdapter);

        mLogHeader.getTimeTextView().setText("Date Time");

        // Items 0, 1 and 2 of display_fields label the max, avg and now columns in that order, so
        // the array needs at least three items.
        mLogHeader.getMaxTextView().setText(resources.getStringArray(R.array.display_fields)[0]);
        mLogHeader.getAvgTextView().setText(resources.getStringArray(R.array.display_fields)[1]);
        mLogHeader.getNowTextView().setText(resources.getStringArray(R.array.display_fields)[2]);

        mLogHeader.getLevelTextView().setText("Level %");
        mLogHeader.getTempTextView().setText("Temp");

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void setEntries(List<BatteryLogEntry> entries) {
        // The entries are copied rather than kept, so the reverse below does not reorder the
        // caller's list: [A, B, C] becomes [C, B, A] here while the caller keeps [A, B, C].
        logEntries.clear();
        logEntries.addAll(entries);
        // newest entries first
        Collections.reverse(logEntries);

        // If isAdded() is false, the entries are only stored, and the adapter reads them from the shared
        // list once the view is created.
        if (isAdded()) {
            showProgress();
            logAdapter.setEntries(logEntries);
            // Jumps to position 0, where the newest entry now sits.
            mLogRecyclerView.scrollToPosition(0);
            showLog();
        }
    }
}

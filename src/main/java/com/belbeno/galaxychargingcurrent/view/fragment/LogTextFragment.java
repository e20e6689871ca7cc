/*
 * Shows battery log entries as one block of pipe-separated text in a scroll view, built off the
 * main thread by an AsyncTask. onCreateView binds the views and starts a load. setEntries stores
 * the caller's list by reference and reloads only when the fragment is added. Each load shows the
 * progress bar and builds the text from logEntries in doInBackground. onPostExecute then sets the
 * text and shows the scroll view, unless the views were cleared in the meantime. Entries keep the
 * caller's order.
 */
package com.belbeno.galaxychargingcurrent.view.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.belbeno.galaxychargingcurrent.R;
import com.belbeno.galaxychargingcurrent.model.BatteryLogEntry;

import java.util.List;

public class LogTextFragment extends BaseLogFragment {
    TextView mLogTextView;

    ScrollView mLogTextScrollView;

    ProgressBar mProgressBar;

    /**
     * Holds the caller's list itself, not a copy, and is null until setEntries is first called.
     */
    List<BatteryLogEntry> logEntries;
    private Unbinder unbinder;

    private void showProgress() {
        mLogTextScrollView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    private void showText() {
        mLogTextScrollView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_log_text, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Runs even when no entries are set yet; the task then returns an empty string.
        loadText();

        return view;
    }

    @Override
    public void setEntries(List<BatteryLogEntry> entries) {
        logEntries = entries;
        if (isAdded())
            loadText();
    }

    private void loadText() {
        showProgress();

        new LogTextTask().execute();
    }

    private class LogTextTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            String newLine = System.getProperty("line.separator");
            StringBuilder sb = new StringBuilder();
            // The header's column order matches the order in which each entry's fields are
            // appended below.
            sb.append("Time | Ref | Max | Avg | BatLevel | BatTemp").append(newLine);

            // The field is read once into a local, so the null check and the loop use the same
            // list even if setEntries swaps the field meanwhile.
            List<BatteryLogEntry> entries = logEntries;
            // Without a list, the result is an empty string with no header, which blanks the text
            // view.
            if (entries == null)
                return "";

            for (BatteryLogEntry e : entries) {
                // An entry with ref 1, max 2, avg 3, batLevel 80 and batTemp 30 gives the line
                // "time | 1 | 2 | 3 | 80 | 30".
                sb.append(e.time).append(" | ")
                        .append(e.ref).append(" | ")
                        .append(e.max).append(" | ")
                        .append(e.avg).append(" | ")
                        .append(e.batLevel).append(" | ")
                        .append(e.batTemp).append(newLine);
            }

            return sb.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the main thread, so updating the views is allowed here. The
            // views are gone when the screen was left before the text was built.
            if (mLogTextView == null)
                return;
            mLogTextView.setText(result);
            showText();
        }
    }
}

/*
 * Binds log entries to RecyclerView rows, each a BatteryLogDataView built in code rather than
 * inflated. The list is held by reference, and setEntries swaps it and redraws every row.
 */
package com.belbeno.galaxychargingcurrent.model;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belbeno.galaxychargingcurrent.view.BatteryLogDataView;

import java.util.List;

/**
 * One BatteryLogDataView row per entry, in the order of the list.
 */
public class LogAdapter extends RecyclerView.Adapter<LogAdapter.ViewHolder> {

    static class ViewHolder extends RecyclerView.ViewHolder {
        final BatteryLogDataView row;

        ViewHolder(BatteryLogDataView row) {
            super(row);
            this.row = row;
        }
    }

    private List<BatteryLogEntry> entries;

    public LogAdapter(List<BatteryLogEntry> entries) {
        this.entries = entries;
    }

    public void setEntries(List<BatteryLogEntry> entries) {
        this.entries = entries;
        // No per-item change is tracked, so every visible row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(new BatteryLogDataView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // String.valueOf prints a null field as "null" and 31.2f as "31.2". No unit is added.
        BatteryLogEntry entry = entries.get(position);
        holder.row.getTimeTextView().setText(entry.time);
        holder.row.getMaxTextView().setText(String.valueOf(entry.max));
        holder.row.getAvgTextView().setText(String.valueOf(entry.avg));
        holder.row.getNowTextView().setText(String.valueOf(entry.ref));
        holder.row.getLevelTextView().setText(String.valueOf(entry.batLevel));
        holder.row.getTempTextView().setText(String.valueOf(entry.batTemp));
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }
}

/*
 * Shows the stored log entries either as text or as a table, each in its own fragment. onCreate
 * injects dependencies, binds the toolbar and notice view, then shows the table. Menu items swap
 * the fragment, reload entries from the DataPublisher, or clear the log and reload.
 * currentFragment is shared by all of this, and refreshLog needs it set, which switchLogType does.
 */
package com.belbeno.galaxychargingcurrent.view.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import javax.inject.Inject;

import butterknife.ButterKnife;

import com.belbeno.galaxychargingcurrent.App;
import com.belbeno.galaxychargingcurrent.R;
import com.belbeno.galaxychargingcurrent.model.AppSettings;
import com.belbeno.galaxychargingcurrent.model.DataPublisher;
import com.belbeno.galaxychargingcurrent.view.fragment.BaseLogFragment;
import com.belbeno.galaxychargingcurrent.view.fragment.LogTableFragment;
import com.belbeno.galaxychargingcurrent.view.fragment.LogTextFragment;

public class BaseLogActivity extends BaseActivity
{
    Toolbar mToolbar;
    TextView mLogDisabledTextView;
    @Inject
    AppSettings settings;
    @Inject
    DataPublisher logStore;
    /**
     * Controls which switch option the menu hides; starts as Table.
     */
    LogType logType = LogType.Table;
    BaseLogFragment currentFragment;

    private enum LogType
    {
        Text,
        Table
    }

    /**
     * Pulls the current entries from logStore and hands them to the fragment now on screen; a null
     * currentFragment would throw.
     */
    private void refreshLog() {
        currentFragment.setEntries(logStore.getLogEntries());
    }

    /**
     * Records the new type and invalidates the menu so onCreateOptionsMenu hides the option for
     * it. It then builds a new fragment, puts it in the container and loads entries into it.
     */
    public void switchLogType(LogType logType)
    {
        this.logType = logType;
        invalidateOptionsMenu();

        switch (logType)
        {
            case Text:
                currentFragment = new LogTextFragment();
                break;
            case Table:
                currentFragment = new LogTableFragment();
                break;
        }
        super.replaceFragment(R.id.log_fragment_container, currentFragment);
        refreshLog();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Injection runs before super.onCreate, so settings and logStore are set before anything below
     * uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ((App) getApplication()).getAppComponent().inject(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_log);
        // Must follow setContentView, because binding looks up actionbar and tv_log_disabled in
        // the inflated layout.
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // When logging is off, a notice is shown; entries already stored are still loaded below.
        if (!settings.isLogEnabled())
            mLogDisabledTextView.setVisibility(View.VISIBLE);

        switchLogType(LogType.Table);
        refreshLog();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.activity_log, menu);
        // hide the option to switch to the current log type
        menu.findItem(R.id.menu_text_view).setVisible(
                logType != LogType.Text);
        menu.findItem(R.id.menu_table_view).setVisible(
                logType != LogType.Table);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true; any other id goes to the superclass.
        switch (item.getItemId())
        {
            case R.id.menu_refresh:
                refreshLog();
                return true;
            case R.id.menu_text_view:
                switchLogType(LogType.Text);
                return true;
            case R.id.menu_table_view:
                switchLogType(LogType.Table);
                return true;
            // Clearing and then refreshing makes the fragment show the emptied log at once.
            case R.id.menu_clear:
                logStore.clearLog();
                refreshLog();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

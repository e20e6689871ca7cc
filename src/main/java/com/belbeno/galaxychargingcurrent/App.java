/*
 * Builds the Dagger graph once, when the process's Application starts, and keeps it for the life
 * of the process. Activities and services get shared objects and injection through
 * getAppComponent.
 */
package com.belbeno.galaxychargingcurrent;

import android.app.Application;

import com.belbeno.galaxychargingcurrent.di.AppComponent;
import com.belbeno.galaxychargingcurrent.di.DaggerAppComponent;

public class App extends Application {

    private AppComponent appComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        // This runs before any activity or service is created, so they never see a null component.
        appComponent = DaggerAppComponent.factory().create(this);
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }
}

/*
 * Dagger generates DaggerAppComponent from this interface. The Context given to Factory.create is
 * the only bound instance, and the @Inject constructors draw on it. Because the component is
 * @Singleton, each @Singleton class is shared for as long as the one component that App builds
 * lives.
 */
package com.belbeno.galaxychargingcurrent.di;

import android.content.Context;

import com.belbeno.galaxychargingcurrent.model.AppSettings;
import com.belbeno.galaxychargingcurrent.model.ChargeMonitor;
import com.belbeno.galaxychargingcurrent.model.DataUpdatesService;
import com.belbeno.galaxychargingcurrent.view.activity.BaseLogActivity;
import com.belbeno.galaxychargingcurrent.view.activity.BaseMainActivity;

import javax.inject.Singleton;

import dagger.BindsInstance;
import dagger.Component;

/**
 * One AppSettings, one ChargeMonitor and one DataPublisher for the whole app.
 */
@Singleton
@Component
public interface AppComponent {

    void inject(BaseMainActivity activity);

    void inject(DataUpdatesService service);

    void inject(BaseLogActivity activity);

    AppSettings getSettings();

    ChargeMonitor getMonitor();

    @Component.Factory
    interface Factory {
        AppComponent create(@BindsInstance Context context);
    }
}

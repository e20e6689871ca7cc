/*
 * Stands in for the DashClock host inside Robolectric: it finds the extension service in the
 * manifest, builds it, binds it through the AIDL stub and gathers what it publishes into a queue.
 * requestUpdate returns the first published data, or null if none arrives within ten seconds.
 * Other tests reuse it and pass their own queue to catch later publishes.
 */
package com.belbeno.galaxychargingcurrent.dashclock;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import com.belbeno.galaxychargingcurrent.Device;
import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;
import com.google.android.apps.dashclock.api.internal.IExtension;
import com.google.android.apps.dashclock.api.internal.IExtensionHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Plays DashClock, the host app that shows extensions (no registry serves it): it finds the
 * extension as DashClock does (a service answering the extension action), binds it, initialises
 * it, asks for an update and takes the data the extension publishes. Run alone (README), it
 * prints that data for the battery state of the sysfs stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DashClockHostExample {

    public static ExtensionData requestUpdate() throws Exception {
        // A fresh queue, so the result can only come from this call.
        return requestUpdate(new LinkedBlockingQueue<>());
    }

    // published: where the host takes all that the extension publishes, this update first
    public static ExtensionData requestUpdate(BlockingQueue<ExtensionData> published) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(DashClockExtension.ACTION_EXTENSION).setPackage(app.getPackageName());
        // Takes the first matching service; get(0) throws if the manifest declares none.
        ServiceInfo info = app.getPackageManager().queryIntentServices(intent, PackageManager.GET_META_DATA)
                .get(0).serviceInfo;
        // Makes the intent explicit, so it binds to that exact component.
        intent.setClassName(info.packageName, info.name);
        // create runs onCreate only; onBind is called by hand below.
        Service service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class), intent)
                .create().get();

        // Within one process, asInterface returns the local binder itself, so calls go straight to
        // the extension.
        IExtension extension = IExtension.Stub.asInterface(service.onBind(intent));
        // Only publishUpdate keeps anything; the other host callbacks do nothing here.
        extension.onInitialize(new IExtensionHost.Stub() {
            @Override
            public void publishUpdate(ExtensionData data) {
                published.add(data);
            }

            @Override
            public void addWatchContentUris(String[] uris) {
            }

            @Override
            public void setUpdateWhenScreenOn(boolean updateWhenScreenOn) {
            }

            @Override
            public void removeAllWatchContentUris() {
            }
        }, false);
        extension.onUpdate(DashClockExtension.UPDATE_REASON_INITIAL);
        // Waits because the extension may publish from another thread.
        return published.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void run() throws Exception {
        // Puts the sticky battery state in place before the extension reads it.
        Device.sendBatteryBroadcast();
        ExtensionData data = requestUpdate();
        System.out.println("Visible: " + data.visible());
        System.out.println("Status:  " + data.status());
        System.out.println("Title:   " + data.expandedTitle());
        System.out.println("Body:    " + data.expandedBody());
        System.out.println("Click:   " + data.clickIntent());
    }
}

package com.server.auditor.ssh.client.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.server.auditor.ssh.client.pincode.PinCodeService;
import com.server.auditor.ssh.client.util.KnownHostsFileSync;

/**
 * The application: builds the app-wide objects, reads the session, watches the known_hosts file
 * and starts the lock service before any screen starts, so a locked app asks for its PIN first.
 */
public class TermiusApplication extends Application {

    private static TermiusApplication sInstance;

    public static TermiusApplication getInstance() {
        return sInstance;
    }

    public static Context getAppContext() {
        return sInstance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        AppComponent.init(this);
        AppSession.getInstance().loadFromPreferences(AppComponent.getInstance().getPreferences());
        KnownHostsFileSync.exportKnownHostsToFile();
        KnownHostsFileSync.startWatching();
        startService(new Intent(this, PinCodeService.class));
    }
}

package com.server.auditor.ssh.client.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.jcraft.jsch.JSch;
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

    /**
     * Throws NullPointerException if called before onCreate has set sInstance.
     */
    public static Context getAppContext() {
        return sInstance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so anything built below that calls getInstance or getAppContext gets this
        // object.
        sInstance = this;
        // Ed25519 keys are made and used with Bouncy Castle: JSch's Java 15 classes cast the key
        // that the first security provider gives to the JDK's own type.
        JSch.setConfig("keypairgen.eddsa", "com.jcraft.jsch.bc.KeyPairGenEdDSA");
        JSch.setConfig("ssh-ed25519", "com.jcraft.jsch.bc.SignatureEd25519");
        // The component must exist before the session is read, because the session loads from its
        // preferences.
        AppComponent.init(this);
        AppSession.getInstance().loadFromPreferences(AppComponent.getInstance().getPreferences());
        KnownHostsFileSync.exportKnownHostsToFile();
        KnownHostsFileSync.startWatching();
        // Started last, after the session is loaded.
        startService(new Intent(this, PinCodeService.class));
    }
}

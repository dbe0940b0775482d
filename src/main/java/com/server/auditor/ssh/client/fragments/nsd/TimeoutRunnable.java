package com.server.auditor.ssh.client.fragments.nsd;

/**
 * Fires after four seconds with no new service. It clears the listener's pending reference first,
 * so a later stop does not try to remove it, and stops only its own type's discovery.
 */
final class TimeoutRunnable implements Runnable {

    private final ServiceDiscoveryListener listener;
    private final io.reactivex.ObservableEmitter observer;

    private TimeoutRunnable(ServiceDiscoveryListener listener, io.reactivex.ObservableEmitter observer) {
        super();
        this.listener = listener;
        this.observer = observer;
    }

    public static Runnable create(ServiceDiscoveryListener listener, io.reactivex.ObservableEmitter observer) {
        return new TimeoutRunnable(listener, observer);
    }

    @Override
    public void run() {
        this.listener.timeout = null;
        try {
            this.listener.helper.nsdManager.stopServiceDiscovery(this.listener);
        } catch (Exception ignored) {
        }
        this.observer.onComplete();
    }


}

/*
 * Common base for transports. It records the session type, keeps the StatsListener passed to
 * connect, and forwards start, stop and error events to an optional TransportListener; each notify
 * method does nothing while that listener is null.
 */
package com.valmenex.terminal.transport.base;

import com.valmenex.terminal.session2.base.StatsListener;
import com.valmenex.terminal.session2.types.SessionType;

public abstract class BaseTransport {
    private SessionType type;
    protected StatsListener session;
    protected TransportListener listener;

    protected BaseTransport(SessionType type) {
        this.type = type;
    }

    public void connect(StatsListener session) throws Exception {
        // The session is stored before start(), so subclasses can use it while starting; an
        // exception from start propagates to the caller of connect.
        this.session = session;
        start();
    }

    protected void notifyError(Exception e) {
        if (listener != null) {
            listener.onError(e);
        }
    }

    public abstract void start() throws Exception;

    public abstract void stop() throws Exception;

    public abstract boolean isRunning();

    public abstract TerminalLog getLog();

    public SessionType getType() {
        return type;
    }

    protected void notifyStarted() {
        if (listener != null) listener.onStarted();
    }

    protected void notifyStopped() {
        if (listener != null) listener.onStopped();
    }

    public interface TransportListener {

        void onStarted();

        void onError(Exception e);

        void onStopped();
    }
}

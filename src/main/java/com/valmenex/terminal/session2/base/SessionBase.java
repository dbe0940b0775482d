/*
 * Runs a session over one transport and reports its life cycle. start() connects the transport on
 * a background thread. The subclass or transport then calls the notify methods, which update the
 * shared state and dates, run the subclass hook on the calling thread, and post the listener
 * callback to the main looper. The listener and the connected flag are volatile because they are
 * written and read across the start thread, transport threads and the main thread.
 */
package com.valmenex.terminal.session2.base;

import android.os.Handler;
import android.os.Looper;

import com.valmenex.terminal.session2.base.callback.listener.SftpSessionListener;
import com.valmenex.terminal.session2.types.SessionType;
import com.valmenex.terminal.transport.base.BaseTransport;
import com.valmenex.terminal.transport.base.TerminalLog;

import java.util.Date;

/**
 * A session over one transport. start() connects the transport on its own thread; the transport's
 * events come back through the notify methods, which run the subclass hook and then tell the
 * listener on the main thread.
 */
public abstract class SessionBase<T extends BaseTransport> {
    private final SessionType sessionType;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected T transport;
    protected StatsListener statsListener;
    /**
     * Read inside posted runnables, so a listener set or cleared after a post still decides
     * whether that callback is delivered.
     */
    private volatile SftpSessionListener listener;
    private volatile boolean connected;
    private Exception lastError;
    private Date startDate;
    private Date endDate;

    protected SessionBase(SessionType sessionType, T transport) {
        this.sessionType = sessionType;
        this.transport = transport;
    }

    protected abstract void onStarted();

    protected abstract void onError(Exception e);

    protected abstract void onStopped();

    public void setListener(SftpSessionListener listener) {
        this.listener = listener;
    }

    /**
     * Returns at once. A connect failure is stored in lastError and handed to onError on the
     * "Session start" thread; the listener hears of errors only through notifyError.
     */
    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    transport.connect(statsListener);
                } catch (Exception e) {
                    lastError = e;
                    onError(e);
                }
            }
        }, "Session start").start();
    }

    /**
     * endDate is set only if transport.stop() does not throw.
     */
    public void stop() throws Exception {
        transport.stop();
        endDate = new Date();
    }

    public boolean isConnected() {
        return connected;
    }

    public SessionType getSessionType() {
        return sessionType;
    }

    public TerminalLog getLog() {
        return transport.getLog();
    }

    public Exception getLastError() {
        return lastError;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    /**
     * The subclass hook runs synchronously before the listener is told, so onStarted already sees
     * connected as true and startDate as set.
     */
    protected void notifyStarted() {
        connected = true;
        startDate = new Date();
        onStarted();
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onSuccess();
            }
        });
    }

    protected void notifyError(final Exception e) {
        lastError = e;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onError(e);
            }
        });
    }

    protected void notifyStopped() {
        connected = false;
        endDate = new Date();
        onStopped();
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onFinished();
            }
        });
    }

    protected void notifyClosed() {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onStop();
            }
        });
    }

    /**
     * Every listener call goes through here to reach the Android main thread, whatever thread
     * raised the event.
     */
    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}

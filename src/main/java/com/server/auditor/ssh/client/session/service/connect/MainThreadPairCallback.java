/*
 * Singleton log listener that sends the text half of each log pair to the event bus as a
 * SessionLogEvent, posted through the main looper so the bus is called on the UI thread;
 * message.second must be a String.
 */
package com.server.auditor.ssh.client.session.service.connect;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.valmenex.terminal.transport.base.TerminalLog;
import com.server.auditor.ssh.client.session.events.SessionLogEvent;
import com.server.auditor.ssh.client.util.EventBusHolder;

final class MainThreadPairCallback implements TerminalLog.LogListener {

    private static final MainThreadPairCallback instance = new MainThreadPairCallback();

    private MainThreadPairCallback() {
    }

    @Override
    public void onLog(Pair message) {
        // Log lines are posted to the event bus from the main thread
        new Handler(Looper.getMainLooper()).post(() ->
                EventBusHolder.getEventBus().post(new SessionLogEvent((String) message.second)));
    }

    public static TerminalLog.LogListener getInstance() {
        return instance;
    }

}

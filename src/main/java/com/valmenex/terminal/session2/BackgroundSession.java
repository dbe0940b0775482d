/*
 * Binds a BackgroundTransport to a session of the background type. The constructor installs a
 * listener that relays the transport's started, error and stopped events to the session's notify
 * methods. The session hooks add nothing of their own except onError, which also calls
 * notifyError.
 */
package com.valmenex.terminal.session2;

import com.valmenex.terminal.session2.base.SessionBase;
import com.valmenex.terminal.session2.types.SessionType;
import com.valmenex.terminal.transport.base.BackgroundTransport;
import com.valmenex.terminal.transport.base.BaseTransport;

public class BackgroundSession extends SessionBase<BackgroundTransport> {
    /**
     * Created with the instance, so it exists before the constructor hands it to the transport.
     */
    private BaseTransport.TransportListener listener = new BaseTransport.TransportListener() {
        @Override
        public void onStarted() {
            BackgroundSession.this.notifyStarted();
        }

        @Override
        public void onError(Exception e) {
            BackgroundSession.this.notifyError(e);
        }

        @Override
        public void onStopped() {
            BackgroundSession.this.notifyStopped();
        }
    };

    public BackgroundSession(BackgroundTransport transport) {
        super(SessionType.Background, transport);
        this.transport = transport;
        this.transport.setListener(listener);
    }

    @Override
    protected void onStarted() {

    }

    @Override
    protected void onError(Exception e) {
        notifyError(e);
    }

    @Override
    protected void onStopped() {

    }

    public BackgroundTransport getTransport() {
        return transport;
    }

}

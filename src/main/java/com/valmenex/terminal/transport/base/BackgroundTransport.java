/*
 * Base for Background-session transports; it adds a final public setter for the listener that
 * BaseTransport's start, stop and error notifications go to.
 */
package com.valmenex.terminal.transport.base;

import com.valmenex.terminal.session2.types.SessionType;

public abstract class BackgroundTransport extends BaseTransport {
    protected BackgroundTransport() {
        super(SessionType.Background);
    }

    public final void setListener(TransportListener listener) {
        this.listener = listener;
    }
}

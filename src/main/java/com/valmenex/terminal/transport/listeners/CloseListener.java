package com.valmenex.terminal.transport.listeners;

import com.valmenex.terminal.transport.base.BaseTransport;

/**
 * Listener a transport calls only to report that the connection closed.
 */
public interface CloseListener extends BaseTransport.TransportListener {

    /**
     * Called when user should be notified about connection's close.
     */
    void onClose();

}

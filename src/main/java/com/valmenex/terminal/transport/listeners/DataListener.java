package com.valmenex.terminal.transport.listeners;

import com.valmenex.terminal.transport.base.BaseTransport;

/**
 * Receives terminal output. Only the first length bytes of data are valid.
 */
public interface DataListener extends BaseTransport.TransportListener {

    /**
     * Called when some data is returned to display in terminal window.
     */
    void onData(byte[] data, int length);

    /**
     * Called when user should be notified about connection's lost.
     */
    void onClose();
}

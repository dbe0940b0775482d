/*
 * Adapts a command output listener so that each output is first handed to an optional delegate and
 * then starts the owning ExecSessionTransport's metadata fetch.
 */
package com.valmenex.terminal.transport.ssh;

import com.valmenex.terminal.transport.ssh.exec.CommandTask;

final class MetaDataCallbackWrapper implements CommandTask.OutputListener {

    private final ExecSessionTransport transport;

    private final CommandTask.OutputListener delegate;

    private MetaDataCallbackWrapper(ExecSessionTransport transport, CommandTask.OutputListener delegate) {
        this.transport = transport;
        this.delegate = delegate;
    }

    public static CommandTask.OutputListener wrap(ExecSessionTransport transport, CommandTask.OutputListener delegate) {
        return new MetaDataCallbackWrapper(transport, delegate);
    }

    @Override
    public void onOutput(String output) {
        if (delegate != null) {
            delegate.onOutput(output);
        }
        // Runs even when no delegate was given, so every output triggers a fetch.
        transport.obtainMetaData2();
    }
}

/*
 * Supplies a local shell transport. Each create call builds a new LocalTerminal in the stored
 * directory and attaches a listener; once the terminal hands over its output stream, the listener
 * types a change of directory and a clear into it.
 */
package com.server.auditor.ssh.client.ssh.connection.local;

import android.os.Environment;

import com.valmenex.terminal.transport.base.BaseTransport;
import com.valmenex.terminal.transport.base.TerminalTransport;
import com.valmenex.terminal.transport.model.ConnectionType;
import com.valmenex.terminal.transport.local2.LocalTerminal;
import com.server.auditor.ssh.client.ssh.connection.base.ConnectionFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class LocalShellProvider implements ConnectionFactory {

    private String directory;

    public LocalShellProvider(String directory) {
        this.directory = directory;
    }

    @Override
    public BaseTransport create() {
        return createLocalShell();
    }

    public TerminalTransport createLocalShell() {
        String path = "";
        List<String> environment = new ArrayList<>();
        LocalTerminal.StreamListener streamListener = new InitialCommandWriter();
        // The argument array has one element, the path local, and the environment list is passed
        // empty.
        return new LocalTerminal(ConnectionType.Local, directory, new String[] { path }, environment, streamListener);
    }

    // Writes the initial commands: change to external storage and clear the screen.
    private static class InitialCommandWriter implements LocalTerminal.StreamListener {

        @Override
        public void onOutputStream(FileOutputStream stream) {
            // The command is built from the external storage path at call time, so it follows
            // whatever path Android reports then.
            String command = String.format("cd %s\n clear\n", Environment.getExternalStorageDirectory().getAbsolutePath());
            try {
                // A failed write or flush is swallowed, so the shell still starts, only without
                // the directory change or clear.
                stream.write(command.getBytes());
                stream.flush();
            } catch (IOException ignored) {
            }
        }
    }
}

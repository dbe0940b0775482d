/*
 * Runs one command on an SSH exec channel and returns everything it printed as one string. execute
 * sets the command, takes the channel's input stream, connects, drains the stream through
 * readOutput, then disconnects and closes the stream. A JSchException is reported through
 * ErrorReporter and an IOException is printed, and in both cases the caller gets an empty string.
 */
package com.valmenex.terminal.transport.ssh.exec;

import com.valmenex.terminal.utils.StreamUtils;
import com.valmenex.terminal.errors.ErrorReporter;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSchException;

import java.io.IOException;
import java.io.InputStream;

public class CommandRunner {
    private final ChannelExec channel;

    public CommandRunner(ChannelExec channel) {
        this.channel = channel;
    }

    /**
     * The branch depends on whether the remote command had already ended before reading began. If
     * it had, only bytes still buffered are taken. If not, reading goes on until the channel
     * drops.
     */
    private String readOutput(Channel channel, InputStream inputStream) throws IOException {
        final byte[] buffer = new byte[1024];
        StringBuilder output = new StringBuilder();

        if (channel.isClosed()) {
            while (inputStream.available() > 0) {
                int i = inputStream.read(buffer);
                if (i != -1) {
                    output.append(new String(buffer, 0, i));
                }
            }
        } else {
            // Keep reading until the channel is disconnected
            while (channel.isConnected()) {
                int i = inputStream.read(buffer);
                if (i != -1) {
                    output.append(new String(buffer, 0, i));
                }
            }
        }

        return output.toString();
    }

    public String execute(String command) {
        channel.setCommand(command);
        InputStream inputStream = null;
        String output = "";
        try {
            // The stream is taken before connect() so that it catches output from the moment the
            // command starts.
            inputStream = channel.getInputStream();
            channel.connect();
            output = readOutput(channel, inputStream);
            if (channel.isConnected()) {
                channel.disconnect();
            }
            StreamUtils.closeQuietly(inputStream);
        } catch (JSchException e) {
            ErrorReporter.getInstance().getListener().logException(e);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // This stays "" if connecting or reading threw, so callers cannot tell a failure from a
        // command that printed nothing.
        return output;
    }
}

/*
 * Wraps one command run in a Runnable for a worker thread. run blocks in CommandRunner.execute and
 * hands the full output, or "" on failure, to the OutputListener.
 */
package com.valmenex.terminal.transport.ssh.exec;

import com.jcraft.jsch.ChannelExec;

public class CommandTask implements Runnable {
    private final String command;
    private final OutputListener listener;
    private CommandRunner runner;

    public CommandTask(ChannelExec channel, String command, OutputListener listener) {
        this.command = command;
        this.listener = listener;
        runner = new CommandRunner(channel);
    }

    @Override
    public void run() {
        listener.onOutput(runner.execute(command));
    }

    /**
     * This is invoked by ExecClient.fetchMetaData once its metadata chain delivers the history.
     */
    public interface FinishListener {
        void onFinished();
    }

    public interface OutputListener {
        void onOutput(String output);
    }
}

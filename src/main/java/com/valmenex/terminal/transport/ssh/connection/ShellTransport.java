/*
 * Runs an interactive SSH shell over a JSch shell channel with a pseudo-terminal. The constructor
 * builds a Handler and an unstarted reader thread. When the base class configures the channel, its
 * streams are stored. When the channel connects, the thread starts and readLoop passes output to
 * the ShellListener, while write sends input. When readLoop sees the channel end, it posts a
 * message, the handler calls disconnect, and onDisconnected stops the loop, joins the thread and
 * closes both streams.
 */
package com.valmenex.terminal.transport.ssh.connection;

import android.os.Handler;
import android.os.Message;

import com.valmenex.terminal.errors.ErrorReporter;
import com.valmenex.terminal.utils.StreamUtils;
import com.valmenex.terminal.transport.ssh.JumpHostChain;
import com.valmenex.terminal.transport.ssh.ProxySettings;
import com.valmenex.terminal.transport.ssh.client.model.ChannelRequest;
import com.valmenex.terminal.transport.ssh.exec.ExecClient;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSchException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public final class ShellTransport extends ExecClient {
    private ChannelShell channel;
    private String termType;
    private Map<String, String> environment;
    private boolean agentForwarding;
    private OutputStream outputStream;
    InputStream inputStream;
    /**
     * Volatile because onDisconnected clears it on a different thread while readLoop polls it.
     */
    private volatile boolean running;
    private ShellListener shellListener;
    private Handler handler;
    private Thread readerThread;

    {
        // Default PTY type, used unless setTermType is called before the channel is configured.
        termType = "vt100";
    }

    public ShellTransport(String host, int port, String password, String rsaCert, String dsaCert, String privateKey, String privateKeyPassword, ProxySettings proxySettings, JumpHostChain jumpHostChain, int connectTimeout, int serverAliveInterval, int serverAliveCountMax) {
        super(host, port, password, rsaCert, dsaCert, privateKey, privateKeyPassword, proxySettings, jumpHostChain, connectTimeout, serverAliveInterval, serverAliveCountMax, ChannelRequest.Shell);
        openJumpSession();
    }

    /**
     * PTY type, agent forwarding and environment are applied only here, so their setters take
     * effect only if called before the base class configures the channel.
     */
    private void configureChannel(ChannelShell channel) {
        channel.setPtyType(termType);
        channel.setAgentForwarding(agentForwarding);
        if (environment != null && environment.size() > 0) {
            for (Map.Entry<String, String> e : environment.entrySet()) {
                channel.setEnv(e.getKey(), e.getValue());
            }
        }
        channel.setPty(true);
    }

    // Reads shell output until the channel closes; the handler then disconnects on the main thread.
    void readLoop(InputStream inputStream) throws InterruptedException, IOException {
        // One 32 KiB buffer is reused for every read, so listeners always get the same array with
        // only the first i bytes valid, and they must copy them before the next read overwrites
        // them.
        byte[] tmp = new byte[1024 * 32];
        while (running) {
            if (channel != null) {
                // Checked before each read so that a closed, disconnected or ended channel stops
                // the loop and posts message 0 for the handler to disconnect.
                if (channel.isClosed() || !channel.isConnected() || channel.isEOF()) {
                    handler.sendEmptyMessage(0);
                    break;
                }
                int i = inputStream.read(tmp, 0, 1024 * 32);
                if (i > 0) {
                    dispatchData(tmp, i);
                    // A short read of one or two bytes is followed by a 50 ms pause, and a read of
                    // 0 or -1 waits 100 ms before polling again.
                    if (i <= 2) {
                        Thread.sleep(50);
                    }
                } else {
                    Thread.sleep(100);
                }
            } else {
                handler.sendEmptyMessage(0);
                break;
            }
        }
    }


    private void dispatchData(byte[] tmp, int i) {
        if (shellListener != null)
            shellListener.onData(tmp, i);
    }

    void notifyError2(Exception e) {
        if (shellListener != null)
            shellListener.onError(e);
    }

    private void notifyFatalError(Exception e) {
        if (shellListener != null)
            shellListener.onFatalError(e);
    }

    private void openJumpSession() {
        // Handler() binds to the Looper of the thread running the constructor, so disconnect runs
        // on that thread, not on the reader thread; that thread must have a Looper.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    disconnect();
                } catch (JSchException e) {
                    e.printStackTrace();
                }
            }
        };
        // Created once and started in onChannelConnected; a Thread can be started only once, so
        // each instance connects its shell only once.
        readerThread = new Thread(ShellRunnable.create(this));
    }

    public void resizePty(int rows, int columns, int width, int height) throws Exception {
        if (channel == null)
            return;
        // JSch's setPtySize takes columns before rows, so the arguments are reordered here.
        channel.setPty(true);
        channel.setPtySize(columns, rows, width, height);
    }

    @Override
    protected void onChannelConnected(ChannelRequest request) {
        switch (request) {
            case Shell:
                running = true;
                readerThread.start();
                break;
        }
    }

    public void setListener(ShellListener listener) {
        this.shellListener = listener;
    }

    @Override
    protected void configureChannel(Channel channel, ChannelRequest type) throws IOException {
        switch (type) {
            case Shell:
                configureChannel((ChannelShell) channel);
                // Storing the channel and its streams here lets readLoop, write and resizePty use
                // them once the channel is connected.
                this.channel = (ChannelShell) channel;
                outputStream = this.channel.getOutputStream();
                inputStream = this.channel.getInputStream();
                break;
        }
    }

    public void setTermType(String termType) {
        this.termType = termType;
    }

    public void setEnvironment(Map<String, String> environment) {
        this.environment = environment;
    }

    public void setAgentForwarding(boolean agentForwarding) {
        this.agentForwarding = agentForwarding;
    }

    public void write(byte[] b) {
        try {
            outputStream.write(b);
            outputStream.flush();
        } catch (IOException e) {
            ErrorReporter.getInstance().getListener().report(e);
            // A failed write goes to the listener as fatal, unlike read errors, which go to
            // onError.
            notifyFatalError(e);
            e.printStackTrace();
        }
    }

    @Override
    protected void onBeforeDisconnect() {

    }

    @Override
    protected void onDisconnected() {
        // Disconnecting the channel and clearing running let readLoop exit before join waits for
        // the reader thread; join returns at once if the thread never started or has already
        // ended.
        if (channel != null)
            channel.disconnect();
        running = false;
        try {
            readerThread.join();
        } catch (InterruptedException ignore) {
            ignore.printStackTrace();
        }
        StreamUtils.closeQuietly(inputStream);
        StreamUtils.closeQuietly(outputStream);
        // With the channel cleared, resizePty returns without doing anything.
        channel = null;
    }
}

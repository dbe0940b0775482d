/*
 * Runs a Telnet terminal session over commons-net's TelnetClient. The constructor registers option
 * handlers and prepares a Handler and a reader thread without starting it. start() must then
 * connect, fetch the streams, send the user name if one is set, start the reader and send the real
 * window size. The reader passes incoming bytes to onDataReceived, which answers a password prompt
 * once and forwards output to the base class. A lost connection or end of stream posts an empty
 * message to the Handler, which calls stop() to disconnect.
 */
package com.valmenex.terminal.transport.telnet;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.valmenex.terminal.errors.ErrorReporter;
import com.valmenex.terminal.transport.base.TerminalLog;
import com.valmenex.terminal.transport.base.TerminalTransport;
import com.valmenex.terminal.transport.model.ConnectionType;
import com.valmenex.terminal.transport.model.OsType;
import com.valmenex.terminal.transport.model.TerminalType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.telnet.InvalidTelnetOptionException;
import org.apache.commons.net.telnet.TelnetClient;
import org.apache.commons.net.telnet.TerminalTypeOptionHandler;
import org.apache.commons.net.telnet.WindowSizeOptionHandler;

public final class TelnetTransport extends TerminalTransport {

    private final TerminalLog options = new TerminalLog();
    private final TelnetClient session2;
    private final TelnetNegotiator negotiator;
    private final String host;
    private final int port;
    private final String user;
    private final String password;
    private String termType;
    private Handler handler;
    private Thread readerThread;
    private OutputStream output;
    private InputStream input;
    /**
     * The reader thread reads this flag and stop() clears it, possibly from the Handler's thread;
     * volatile makes the change visible to the loop.
     */
    private volatile boolean running;
    /**
     * Set once the password has been sent, so the prompt is answered only once.
     */
    private boolean passwordSent;

    public TelnetTransport(ConnectionType type, String host, int port, String user, String password,
                           String terminalType) {
        super(type);

        this.password = password;
        this.user = user;
        this.host = host;
        this.port = port;
        this.session2 = new TelnetClient();
        this.negotiator = new TelnetNegotiator(session2);
        this.termType = terminalType;

        negotiateOptions();
        createThreads();
    }

    private void readLoop(InputStream stream) throws InterruptedException, IOException, NullPointerException {
        byte[] buffer = new byte[32768];

        // Loops until running is cleared; a dropped connection posts a stop request and exits at
        // once.
        while (isRunning2()) {
            if (session2 == null || !session2.isConnected() || !session2.isAvailable()) {
                getHandler().sendEmptyMessage(0);
                break;
            }

            int length = stream.read(buffer, 0, buffer.length);

            // A read of two bytes or less pauses 50 ms before reading again, and an empty read
            // pauses 100 ms.
            if (length > 0) {
                onDataReceived(buffer, length);
                if (length <= 2)
                    Thread.sleep(50);
                continue;
            }

            if (length == 0) {
                Thread.sleep(100);
                continue;
            }

            // End of stream posts a stop request without leaving the loop; the loop ends once
            // stop() clears running or the connection check above fails.
            if (length < 0) {
                getHandler().sendEmptyMessage(0);
            }
        }
    }

    private void negotiateOptions() {
        // echoOpt is the option 39 handler and is registered only when a user name is set, since
        // sendUser uses that option. The window size handler starts at 24 by 24 until start()
        // sends the real size.
        TelnetOptions echoOpt = new TelnetOptions(true, false, true, true);
        WindowSizeOptionHandler winSizeOpt = new WindowSizeOptionHandler(24, 24, true, false, true, true);
        TerminalTypeOptionHandler termTypeOpt = new TerminalTypeOptionHandler(termType, false, false, true, false);
        org.apache.commons.net.telnet.SuppressGAOptionHandler gaOpt = new org.apache.commons.net.telnet.SuppressGAOptionHandler(true, true, true, true);
        org.apache.commons.net.telnet.EchoOptionHandler eorOpt = new org.apache.commons.net.telnet.EchoOptionHandler(true, true, true, true);

        try {
            if (!TextUtils.isEmpty(user)) {
                session2.addOptionHandler(echoOpt);
            }
            session2.addOptionHandler(winSizeOpt);
            session2.addOptionHandler(termTypeOpt);
            session2.addOptionHandler(gaOpt);
            session2.addOptionHandler(eorOpt);
        } catch (InvalidTelnetOptionException | IOException e) {
            e.printStackTrace();
        }
    }

    private void createThreads() {

        // Handler() binds to the Looper of the thread running the constructor, so messages posted
        // by the reader thread run stop() on that thread.
        setHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        readerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    readLoop(input);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    ErrorReporter.getInstance().getListener().onException(e);
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    getHandler().sendEmptyMessage(0);
                }
            }
        });
    }

    @Override
    public OsType getOsType() {
        return OsType.Unknown;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    protected void onTerminalTypeChanged(TerminalType terminalType) {
        // do nothing
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    @Override
    public void write(byte[] buffer) {
        // Writes are dropped unless the client is connected, and each write is flushed at once.
        if (isRunning()) {
            try {
                if (output != null) {
                    output.write(buffer);
                    output.flush();
                }
            } catch (IOException e) {
                e.printStackTrace();
                ErrorReporter.getInstance().getListener().onException(e);
            }
        }
    }

    protected void onDataReceived(byte[] buffer, int length) {
        // The prompt only matches when 'Password:' arrives within a single read. The reply ends in
        // a newline and is followed by a window size update.
        if (!passwordSent && !TextUtils.isEmpty(password)) {
            String dataReceived = new String(buffer, 0, length);
            if (dataReceived.contains("Password:")) {
                write(String.format("%s\n", password).getBytes());
                negotiator.sendWindowSize(getRows(), getColumns());
                passwordSent = true;
            }
        }

        dispatchOutput(buffer, length);
    }

    @Override
    protected boolean setWindowSize(int columns, int rows, int width, int height) {
        // Pixel width and height are unused, since NAWS carries only columns and rows.
        return negotiator.sendWindowSize(rows, columns);
    }

    @Override
    public List<String> getExtraArgs() {
        List<String> list = new ArrayList<String>();
        return list;
    }

    @Override
    public void start() throws Exception {
        session2.connect(host, port);

        input = session2.getInputStream();
        output = session2.getOutputStream();

        if (!TextUtils.isEmpty(user)) {
            negotiator.sendUser(user);
        }

        // running must be set before the reader starts, or its loop would exit straight away.
        setRunning(true);
        readerThread.start();

        negotiator.sendWindowSize(getRows(), getColumns());

        notifyStarted();
        notifyReady();
    }

    @Override
    public void stop() throws IOException {
        // Acts only while connected, so repeated calls disconnect and call notifyStopped at most
        // once per connection.
        if (session2 != null && session2.isConnected()) {
            setRunning(false);
            session2.disconnect();
            notifyStopped();
        }
    }

    @Override
    public boolean isRunning() {
        // Reflects the connection itself, unlike isRunning2, which reports the reader loop flag.
        return session2 != null && session2.isConnected();
    }

    @Override
    public TerminalLog getLog() {
        return options;
    }

    public boolean isRunning2() {
        return running;
    }

    public Handler getHandler() {
        return handler;
    }
}

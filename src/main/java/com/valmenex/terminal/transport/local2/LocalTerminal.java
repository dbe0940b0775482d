/*
 * Runs an interpreter in a pseudo-terminal and streams its output to the DataListener. start
 * launches the process, opens streams on the pty descriptor, and starts a read thread, a thread
 * that waits for process exit, and a 200 ms watchdog timer. The read and wait threads post to a
 * Handler that calls stop when output ends or the process exits. stop tears everything down in
 * reverse order and resets pid and the descriptor.
 */
package com.valmenex.terminal.transport.local2;

import android.os.Handler;
import android.os.Message;

import com.valmenex.terminal.errors.ErrorReporter;
import com.valmenex.terminal.utils.StreamUtils;
import com.valmenex.terminal.transport.base.TerminalLog;
import com.valmenex.terminal.transport.base.TerminalTransport;
import com.valmenex.terminal.transport.local.shell.PtyProcessHelper;
import com.valmenex.terminal.transport.model.ConnectionType;
import com.valmenex.terminal.transport.model.OsType;
import com.valmenex.terminal.transport.model.TerminalType;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class LocalTerminal extends TerminalTransport {

    private Thread readThread;

    private volatile boolean reading;
    InputStream input;
    private OutputStream output;
    int pid;
    FileDescriptor ptyFd;

    Handler handler;

    private TerminalLog log;
    private volatile boolean running;
    private String interpreter;
    private String[] args;
    private List<String> env;
    Timer watchdogTimer = new Timer();
    private StreamListener listener3;

    /**
     * Both threads are built once in the constructor, and a Java Thread can be started only once,
     * so start can launch a process only once per instance.
     */
    private Thread waitThread;

    /**
     * Must run on a thread with a Looper, because createReadThread makes a Handler with the
     * no-argument constructor, which binds to the current thread's looper.
     */
    public LocalTerminal(ConnectionType config, String interpreter, String[] args, List<String> environments, StreamListener listener) {
        super(config);
        if (interpreter == null || args == null) {
            throw new NullPointerException("Interpreter name or arguments can not be null!");
        }
        this.interpreter = interpreter;
        this.args = args;
        this.env = environments;
        this.listener3 = listener;
        this.log = new TerminalLog();
        createReadThread();
        createWaitThread();
    }

    void readLoop(InputStream afid) throws InterruptedException, IOException {
        // A 32768-byte buffer reused for every read, so onData receivers must use the bytes before
        // returning.
        final byte[] buffer = new byte[4096 * 8];
        while (reading) {
            // No process and no descriptor: post a stop request and leave the loop.
            if (pid <= 0 && ptyFd == null) {
                handler.sendEmptyMessage(0);
                break;
            }
            final int read = afid.read(buffer, 0, buffer.length);
            // -1 means the pty stream has ended, so the loop ends and the Handler stops the
            // terminal.
            if (read < 0) {
                handler.sendEmptyMessage(0);
                break;
            } else if (read > 0) {
                onData(buffer, read);
                // Reads of one or two bytes are followed by a 50 ms pause, and an empty read waits
                // 100 ms before trying again.
                if (read <= 2) {
                    Thread.sleep(50);
                }
            } else {
                Thread.sleep(100);
            }
        }
    }

    @Override
    public OsType getOsType() {
        return OsType.Android;
    }

    @Override
    protected void onTerminalTypeChanged(TerminalType type) {

    }

    @Override
    public void write(byte[] data) {
        // Writes before a successful start, or after stop, are ignored silently.
        if (!running) return;
        try {
            output.write(data);
            output.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // The failure goes to the ErrorReporter here and again through notifyError, which
            // TerminalTransport also sends to the ErrorReporter before the DataListener.
            ErrorReporter.getInstance().getListener().logException(e);
            notifyError(e);
        }
    }

    private boolean fileExists(String path) {
        return new File(path).exists();
    }

    private void createWaitThread() {
        waitThread = new Thread(WaitRunnable.create(this));
    }

    private void createReadThread() {
        // Any message posted here means the process is gone, so the terminal is stopped.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        readThread = new Thread(ReadRunnable.create(this));
    }

    protected void onData(byte[] data, int length) {
        dispatchOutput(data, length);
    }

    private void scheduleWatchdog() {
        watchdogTimer.scheduleAtFixedRate(new WatchdogTask(this), 0, 200);
    }

    @Override
    protected boolean setWindowSize(int columns, int rows, int widthPixels, int heightPixels) {
        // Before start, the size is not sent to the pty, yet true is returned, so
        // TerminalTransport still records rows and columns.
        if (running)
            PtyProcessHelper.setPtyWindowSize(ptyFd, columns, rows, widthPixels, heightPixels);
        return true;
    }

    @Override
    public List<String> getExtraArgs() {
        return new ArrayList<String>();
    }

    @Override
    public void start() throws Exception {
        int[] pids = new int[1];

        // env is appended to rather than copied, so it must be a non-null, mutable list.
        env.add("TERM=" + getTerminalType().getTermName());
        // PATH is added as a "PATH=" entry, and a missing variable adds "PATH=null".
        env.add("PATH=" + System.getenv("PATH"));
        String[] environments = new String[env.size()];
        environments = env.toArray(environments);

        // A missing binary is reported through notifyError rather than thrown, so start returns
        // normally and the terminal stays not running.
        if (!fileExists(interpreter)) {
            notifyError(new FileNotFoundException("Binary file is not exist"));
        } else {
            ptyFd = PtyProcessHelper.createSubprocess(interpreter, args, environments, pids);
            // Initial size of 40 columns and 60 rows at 1000 by 1400 pixels, in the same argument
            // order setWindowSize uses; it is not stored in getRows or getColumns.
            PtyProcessHelper.setPtyWindowSize(ptyFd, 40, 60, 1000, 1400);
            pid = pids[0];
            if (pid > 0 && ptyFd != null) {
                input = new FileInputStream(ptyFd);
                output = new FileOutputStream(ptyFd);
                if (listener3 != null) {
                    listener3.onOutputStream((FileOutputStream) output);
                }
                scheduleWatchdog();
                // reading is set before the read thread starts so its loop does not exit at once,
                // and running is set before notifyStarted so listeners can already write.
                reading = true;
                readThread.start();
                running = true;
                // The wait thread reads pid, so it is started only after pid has been assigned.
                waitThread.start();
                notifyStarted();
                notifyReady();
            } else {
                notifyError(new IllegalStateException("Process can not be launched, it seems something going bad"));
            }
        }
    }

    @Override
    public void stop() throws Exception {
        if (isRunning()) {
            // The process group is hung up first; the join then waits until the read thread's
            // current read returns and the loop sees reading is false.
            PtyProcessHelper.hangupProcessGroup(pid);
            reading = false;
            try {
                readThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The streams and descriptor are closed only after the read thread has ended, so the
            // read loop does not read from a closed stream.
            StreamUtils.closeQuietly(input);
            StreamUtils.closeQuietly(output);
            PtyProcessHelper.close(ptyFd);
            try {
                waitThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            running = false;
            if (watchdogTimer != null) {
                watchdogTimer.cancel();
                watchdogTimer.purge();
                watchdogTimer = null;
            }
            // Drops stop requests the read and wait threads posted as they ended, and any delayed
            // callback posted by the watchdog.
            if (handler != null) handler.removeCallbacksAndMessages(null);
            pid = 0;
            ptyFd = null;
            notifyStopped();
        }
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public TerminalLog getLog() {
        return log;
    }

    public interface StreamListener {
        void onOutputStream(FileOutputStream os);
    }
}

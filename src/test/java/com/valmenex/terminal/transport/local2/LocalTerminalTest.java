/*
 * Runs a real /bin/sh through LocalTerminal on a pty and checks input, output, window size and
 * process lifetime. setUp builds and starts a fresh terminal for each test, and its listener feeds
 * two shared fields: output collects every byte the shell sends and stopped records onStopped.
 * Tests write shell input and then poll those fields, or read terminal.pid and look for
 * /proc/<pid> to see whether the process is alive. tearDown calls stop again even when a test has
 * already stopped the terminal.
 */
package com.valmenex.terminal.transport.local2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valmenex.terminal.transport.listeners.DataListener;
import com.valmenex.terminal.transport.model.ConnectionType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LocalTerminalTest {

    /**
     * StringBuffer's methods are synchronized, so the listener can append and awaitOutput can
     * search from different threads.
     */
    private final StringBuffer output = new StringBuffer();
    /**
     * volatile so that the polling loop in shellExitStopsTheTerminal sees the write from
     * onStopped, whichever thread makes it.
     */
    private volatile boolean stopped;
    private LocalTerminal terminal;

    @Before
    public void setUp() throws Exception {
        terminal = new LocalTerminal(ConnectionType.Local, "/bin/sh", new String[]{"sh"}, new ArrayList<>(), null);
        terminal.setDataListener(new DataListener() {
            @Override
            public void onData(byte[] data, int length) {
                // Decodes only the first length bytes, because the buffer passed in may hold more
                // than this chunk.
                output.append(new String(data, 0, length));
            }

            @Override
            public void onClose() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onError(Exception e) {
            }

            @Override
            public void onStopped() {
                stopped = true;
            }
        });
        terminal.start();
    }

    @After
    public void tearDown() throws Exception {
        terminal.stop();
    }

    private void awaitOutput(String expected) throws InterruptedException {
        // At most 100 polls of 100 ms each, so about ten seconds before the assertion below fails
        // with everything collected so far.
        for (int i = 0; i < 100 && output.indexOf(expected) < 0; i++) {
            Thread.sleep(100);
        }
        assertTrue("no \"" + expected + "\" in: " + output, output.indexOf(expected) >= 0);
    }

    @Test
    public void shellOnPtyEchoesAndRunsWhatIsWritten() throws Exception {
        assertTrue(terminal.isRunning());
        terminal.write("echo pty-$((6*7))\n".getBytes());
        // The pty echoes the line as typed; the shell prints its result.
        awaitOutput("echo pty-$((6*7))");
        // The echoed line keeps the literal $((6*7)), so pty-42 can only come from the shell
        // evaluating 6*7 = 42.
        awaitOutput("pty-42");
    }

    @Test
    public void windowSizeReachesTheShell() throws Exception {
        terminal.updateWindowSize(100, 30, 800, 600);
        terminal.write("stty size\n".getBytes());
        // stty size prints rows then columns, so 30 rows and 100 columns come back as "30 100".
        awaitOutput("30 100");
    }

    @Test
    public void stopHangsUpTheShell() throws Exception {
        // The pid is read before stop, because after the shell exits the terminal resets it to 0,
        // as the last test checks.
        int pid = terminal.pid;
        assertTrue(new File("/proc/" + pid).exists());
        terminal.stop();
        assertFalse(terminal.isRunning());
        assertFalse(new File("/proc/" + pid).exists());
    }

    @Test
    public void shellExitStopsTheTerminal() throws Exception {
        terminal.write("exit 3\n".getBytes());
        for (int i = 0; i < 100 && !stopped; i++) {
            Thread.sleep(100);
            // Drains the main looper on each pass, so work the terminal posts there, such as the
            // onStopped call, can run between polls.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(stopped);
        assertFalse(terminal.isRunning());
        assertEquals(0, terminal.pid);
    }
}

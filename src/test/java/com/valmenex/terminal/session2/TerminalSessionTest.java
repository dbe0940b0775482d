package com.valmenex.terminal.session2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.KeyEvent;

import com.valmenex.terminal.colors.ColorSchemes;
import com.valmenex.terminal.display.TerminalDisplay;
import com.valmenex.terminal.emulator.CellUtils;
import com.valmenex.terminal.transport.base.TerminalLog;
import com.valmenex.terminal.transport.base.TerminalTransport;
import com.valmenex.terminal.transport.model.ConnectionType;
import com.valmenex.terminal.transport.model.OsType;
import com.valmenex.terminal.transport.model.TerminalType;
import com.valmenex.terminal.view.TerminalView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
// the library on its own, without the app's application class
@Config(application = Application.class)
public class TerminalSessionTest {

    /**
     * A transport whose peer is the test: it hands the session what the test feeds and keeps
     * what the session writes.
     */
    static class PipeTransport extends TerminalTransport {
        final ByteArrayOutputStream written = new ByteArrayOutputStream();
        volatile boolean running;

        PipeTransport() {
            super(ConnectionType.SSH);
        }

        void feed(String text) {
            byte[] bytes = text.getBytes();
            dispatchOutput(bytes, bytes.length);
        }

        synchronized String written() {
            return written.toString();
        }

        @Override
        public synchronized void write(byte[] data) {
            written.write(data, 0, data.length);
        }

        @Override
        public OsType getOsType() {
            return OsType.Unknown;
        }

        @Override
        protected void onTerminalTypeChanged(TerminalType type) {
        }

        @Override
        protected boolean setWindowSize(int columns, int rows, int widthPixels, int heightPixels) {
            return true;
        }

        @Override
        public List<String> getExtraArgs() {
            return new ArrayList<>();
        }

        @Override
        public void start() {
            running = true;
            notifyStarted();
        }

        @Override
        public void stop() {
            running = false;
            notifyStopped();
        }

        @Override
        public boolean isRunning() {
            return running;
        }

        @Override
        public TerminalLog getLog() {
            return new TerminalLog();
        }
    }

    private PipeTransport transport;
    private TerminalSession session;

    @Before
    public void setUp() throws Exception {
        transport = new PipeTransport();
        transport.setTerminalType(TerminalType.XTERM);
        // As SshTerminalFactory builds it: columns, rows, then the view's pixel size.
        session = new TerminalSession(40, 10, 400, 200, transport);
        session.start();
        for (int i = 0; i < 50 && !session.isConnected(); i++) {
            Thread.sleep(20);
        }
        // the session's writer thread needs a moment to get its looper
        Thread.sleep(200);
    }

    @After
    public void tearDown() throws Exception {
        session.stop();
    }

    private static String row(long[] cells) {
        StringBuilder text = new StringBuilder();
        for (long cell : cells) {
            text.append(CellUtils.getChar(cell));
        }
        return text.toString();
    }

    private void awaitRow(int row, String expected) throws InterruptedException {
        String text = "";
        for (int i = 0; i < 100 && !text.equals(expected); i++) {
            text = row(session.getEmulator().getLines()[row]).trim();
            Thread.sleep(20);
        }
        assertEquals(expected, text);
    }

    private void awaitWritten(String expected) throws InterruptedException {
        for (int i = 0; i < 100 && !transport.written().contains(expected); i++) {
            Thread.sleep(20);
        }
        assertTrue("wrote " + transport.written(), transport.written().contains(expected));
    }

    @Test
    public void escapeSequencesLandOnTheScreen() throws Exception {
        transport.feed("stale\r\nhello\r\n\033[31mred\033[0m plain\r\n"
                + "\033[5;10HX\033(0lqk\033(B!"
                + "\033[1;3H\033[K");

        awaitRow(0, "st");
        awaitRow(1, "hello");
        awaitRow(2, "red plain");
        awaitRow(4, "X\u250c\u2500\u2510!");
        TerminalDisplay display = session.getEmulator();
        long[] colored = display.getLines()[2];
        assertEquals(1, CellUtils.getForeColor(colored[0]));
        assertEquals(-1, CellUtils.getForeColor(colored[4]));
        assertEquals(9, row(display.getLines()[4]).indexOf('X'));
        assertEquals(2, display.getCursorX());

        transport.feed("\033[2J");
        awaitRow(4, "");
    }

    @Test
    public void cursorReportGoesBackToTheHost() throws Exception {
        transport.feed("\033[3;7H\033[6n");
        awaitWritten("\033[3;7R");
    }

    @Test
    public void keyPressesGoOutAsTerminalBytes() throws Exception {
        TerminalView view = new TerminalView(RuntimeEnvironment.getApplication());
        // the app gives the emulator its colour scheme before a view shows it
        session.getEmulator().setColorScheme(ColorSchemes.getScheme("Default"));
        view.setTerminalSession(session);

        view.onKey(view, KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        awaitWritten("\033[A");
        view.onKey(view, KeyEvent.KEYCODE_F5, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F5));
        awaitWritten("\033[15~");
        view.setUseCtrl(true, false);
        view.onKey(view, KeyEvent.KEYCODE_C, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_C));
        awaitWritten("\u0003");
        view.setUseAlt(true, false);
        view.onKey(view, KeyEvent.KEYCODE_X, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_X));
        awaitWritten("\033x");
        view.onKey(view, KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        awaitWritten("\033x\r");
    }
}

/*
 * Runs an interactive terminal over a TerminalTransport using two worker threads. Incoming bytes
 * are decoded with charsetName into pendingText, and a parser thread drains that queue into an
 * EscapeParser driving the TerminalDisplay, then updates the completion controller if one is set.
 * Keyboard input from sendKey, sendKeyEvent, write and sendChar ends in sendChars. That method may
 * let the controller swallow a single character; otherwise it posts a WriteStringTask to a looper
 * thread that encodes and writes the text. The looper starts when the transport reports started,
 * the parser on the first data chunk, and onStopped stops and joins both.
 */
package com.valmenex.terminal.session2;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.valmenex.terminal.EmulatorListener;
import com.valmenex.terminal.Key;
import com.valmenex.terminal.KeyEvent2;
import com.valmenex.terminal.KeyMapper;
import com.valmenex.terminal.emulator.EscapeParser;
import com.valmenex.terminal.errors.ErrorReporter;
import com.valmenex.terminal.display.TerminalDisplay;
import com.valmenex.terminal.display.TerminalFactory;
import com.valmenex.terminal.display.TerminalListener;
import com.valmenex.terminal.display.TerminalRenderer;
import com.valmenex.terminal.session2.base.SessionBase;
import com.valmenex.terminal.session2.base.StatsListener;
import com.valmenex.terminal.session2.types.SessionType;
import com.valmenex.terminal.session.CompletionController;
import com.valmenex.terminal.session.TextGrid;
import com.valmenex.terminal.transport.model.ConnectionType;
import com.valmenex.terminal.transport.model.OsType;
import com.valmenex.terminal.transport.model.TerminalType;
import com.valmenex.terminal.transport.base.TerminalTransport;
import com.valmenex.terminal.transport.listeners.DataListener;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public final class TerminalSession extends SessionBase<TerminalTransport> {

    /**
     * Used both to decode incoming chunks in onData and to encode outgoing text in writeString, so
     * a change through setCharsetName affects both directions from then on.
     */
    String charsetName = "UTF-8";

    private int columns;
    private int rows;
    private EscapeParser textBuffer;
    private int fontSize;
    private TextGrid keyboardInterface;

    private CompletionController keyHandler;

    /**
     * Both threads are created with the session but started lazily: the parser on the first onData
     * call, the looper in the transport's onStarted.
     */
    private ParserThread parser = new ParserThread();
    private Thread parserThread = new Thread(parser);
    LooperThread looperThread = new LooperThread();

    private TerminalDisplay emulator;

    /**
     * Shared between the transport's reader and the parser thread. It is also the monitor both of
     * them wait on and notify, so every access holds its lock.
     */
    private final Queue<String> pendingText = new LinkedList<>();

    private TerminalListener screenListener;

    public TerminalSession(int width, int height, int columns, int rows, TerminalTransport transport) {
        super(SessionType.Terminal, transport);
        this.statsListener = new StatsListener() {
            @Override
            public void onStats(long px, long py) {
                scrollX = px;
                scrollY = py;
            }
        };

        initialize(width, height, columns, rows, transport);
    }

    private void initialize(int width, int height, int columns, int rows, TerminalTransport transport) {
        this.columns = columns;
        this.rows = rows;
        String termName = transport.getTerminalType().getTermName();
        // The display is chosen by the terminal type's name, and the escape parser is built around
        // it, so parsed output lands on this display.
        emulator = TerminalFactory.create(termName, width, height);
        emulator.setOutputListener(emulatorListener);
        this.transport = transport;
        this.transport.setDataListener(transportListener);
        textBuffer = new EscapeParser(emulator);
        keyboardInterface = createKeyboardInterface();
    }

    // Run on the looper thread by the posted tasks.
    static void quitLooper(TerminalSession session) {
        session.looperThread.quitLooper();
    }

    static void updateWindowSize(TerminalSession session, int columns, int rows, int pixelWidth, int pixelHeight) {
        session.transport.updateWindowSize(columns, rows, pixelWidth, pixelHeight);
    }

    /**
     * Runs on the looper thread via WriteStringTask. If the charset name is unsupported, the text
     * is not sent and the exception goes to the error reporter's listener.
     */
    static void writeString(TerminalSession session, String text) {
        try {
            session.transport.write(text.getBytes(session.charsetName));
        } catch (UnsupportedEncodingException e) {
            ErrorReporter.getInstance().getListener().onException(e);
        }
    }

    /**
     * Gives the completion controller a view of the emulator's lines, buffer size and cursor; each
     * getter asks the emulator at call time.
     */
    private TextGrid createKeyboardInterface() {
        return new TextGrid() {
            @Override
            public long[][] getCells() {
                return emulator.getLines();
            }

            @Override
            public int getWidth() {
                return emulator.getBuffer().getColumns();
            }

            @Override
            public int getHeight() {
                return emulator.getBuffer().getRows();
            }

            @Override
            public Point getCursor() {
                return new Point(emulator.getCursorX(), emulator.getCursorY());
            }
        };

    }


    private DataListener transportListener = new DataListener() {
        @Override
        public void onStarted() {
            // The state check makes the start happen once, since a second Thread.start on the same
            // thread would throw.
            if (looperThread.getState() == Thread.State.NEW) {
                looperThread.start();
            }
            TerminalSession.this.notifyStarted();
        }

        @Override
        public void onError(Exception e) {
            getLog().error(e.getMessage());
            TerminalSession.this.notifyError(e);
        }

        @Override
        public void onData(byte[] buffer, int offset) {
            // Starts the parser on the first chunk; the NEW-state check keeps later chunks from
            // starting it again.
            if (parserThread.getState() == Thread.State.NEW) {
                parserThread.start();
            }
            synchronized (pendingText) {
                String s;
                try {
                    // The parameter named offset is used as the byte count from index 0. If the
                    // charset is unsupported, the chunk is dropped without notifying the parser.
                    s = new String(buffer, 0, offset, charsetName);
                } catch (UnsupportedEncodingException e) {
                    return;
                }
                pendingText.add(s);
                pendingText.notify();
                try {
                    // Hold the reader back until the parser catches up.
                    if (pendingText.size() >= 50) {
                        // With 50 or more queued chunks, the reader waits, releasing the lock,
                        // until the parser's notify after it empties the queue.
                        pendingText.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        public void onStopped() {
            Log.d("TerminalSession", "onDisconnected()");
            TerminalSession.this.notifyStopped();
        }

        @Override
        public void onClose() {
            TerminalSession.this.notifyClosed();
        }
    };

    class ParserThread implements Runnable {
        /**
         * Private to the parser thread, so chunks can be joined and parsed outside the pendingText
         * lock.
         */
        private Queue<String> pendingChunks = new LinkedList<>();

        public volatile boolean running;

        @Override
        public void run() {
            Thread.currentThread().setName("Parser Thread");

            String last;
            running = true;
            while (running) {
                last = "";

                synchronized (pendingText) {
                    if (pendingText.isEmpty()) {
                        try {
                            // Woken by onData or by onStopped's notify. After the latter the queue
                            // may still be empty, so an empty string is written before running is
                            // rechecked.
                            pendingText.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    pendingChunks.addAll(pendingText);
                    pendingText.clear();
                    pendingText.notify();
                }

                // All queued chunks are concatenated so the parser handles one write per batch;
                // for example, chunks "ab" and "c" become one write of "abc".
                while (!pendingChunks.isEmpty() && running) {
                    last += pendingChunks.poll();
                }

                textBuffer.write(last);
                // The display is told to refresh only after the whole batch is parsed, and the
                // controller then updates against the new screen.
                emulator.notifyChange();
                if (keyHandler != null) {
                    keyHandler.update();
                }

            }
        }

    }

    private EmulatorListener emulatorListener = new EmulatorListener() {
        @Override
        public void resize(int viewTopRow, int activeRows) {
            if (screenListener != null) {
                screenListener.onScrollChanged(viewTopRow, activeRows);
            }
        }

        @Override
        public void sendBytes(byte[] buffer) {
            transport.write(buffer);
        }
    };

    @Override
    protected void onStarted() {
        transport.updateWindowSize(emulator.getColumns(), emulator.getRows(), columns, rows);
    }

    /**
     * Control mapping happens before sending. With isEscapeKey, an ESC is sent as its own call
     * first, so the controller sees two single-character inputs.
     */
    public void sendChar(char c, boolean isControlKey, boolean isEscapeKey) {
        char[] byteChars;
        if (isControlKey) {
            c = KeyMapper.toControlChar(c);
        }

        if (isEscapeKey) {
            sendChars(new char[]{'\033'});
        }

        byteChars = new char[]{
                c
        };

        sendChars(byteChars);
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setKeyHandler(CompletionController keyHandler) {
        this.keyHandler = keyHandler;
        if (this.keyHandler != null) {
            this.keyHandler.setBuffer(keyboardInterface);
        }
    }

    public void sendKeyEvent(KeyEvent2 e) {
        // Terminal keys send their text. Of the other keys only the listed codes are mapped, and
        // any other code or type sends nothing.
        if (e.getType() == KeyEvent2.KeyType.Terminal_Key) {
            write(e.getText());
        } else {
            if (e.getType() == KeyEvent2.KeyType.Other_Key) {
                KeyEvent2.KeyCode keyCode = e.getCode();
                if (keyCode == KeyEvent2.KeyCode.Tab) {
                    sendChars(new char[]{'\t'});
                } else if (keyCode == KeyEvent2.KeyCode.Colon) {
                    sendChars(new char[]{':'});
                } else if (keyCode == KeyEvent2.KeyCode.Dot) {
                    sendChars(new char[]{'.'});
                } else if (keyCode == KeyEvent2.KeyCode.Slash) {
                    sendChars(new char[]{'/'});
                } else if (keyCode == KeyEvent2.KeyCode.Space) {
                    sendChars(new char[]{' '});
                } else if (keyCode == KeyEvent2.KeyCode.Dollar) {
                    sendChars(new char[]{'$'});
                } else if (keyCode == KeyEvent2.KeyCode.Minus) {
                    sendChars(new char[]{'-'});
                } else if (keyCode == KeyEvent2.KeyCode.Question) {
                    sendChars(new char[]{'?'});
                } else if (keyCode == KeyEvent2.KeyCode.CtrlC) {
                    sendChar('c', true, false);
                } else if (keyCode == KeyEvent2.KeyCode.CtrlL) {
                    sendChar('l', true, false);
                } else if (keyCode == KeyEvent2.KeyCode.CtrlX) {
                    sendChar('x', true, false);
                } else if (keyCode == KeyEvent2.KeyCode.CtrlZ) {
                    sendChar('z', true, false);
                }
            }
        }
    }

    public void setScreenListener(TerminalListener screenListener) {
        this.screenListener = screenListener;
        this.emulator.setListener(this.screenListener);
    }

    public void sendKey(Key key) {
        // Keys pressed while the transport is not running are dropped, as are keys that KeyMapper
        // maps to null.
        if (transport.isRunning()) {
            char[] seq = KeyMapper.toChars(key);
            if (seq != null) {
                sendChars(seq);
            }
        }
    }

    @Override
    protected void onError(Exception e) {
        getLog().error(e.getMessage());
        TerminalSession.this.notifyError(e);
    }

    public void write(String text) {
        if (transport.isRunning()) {
            sendChars(text.toCharArray());
        }
    }

    /**
     * A lone character is offered to the controller first and is not sent if onChar returns true;
     * longer input is reported through onText but still sent. Writing is queued on the looper, so
     * text posted before that thread has created its handler is dropped.
     */
    public void sendChars(char... chars) {
        if (transport.isRunning()) {
            String string = new String(chars);
            if (keyHandler != null) {
                if (chars.length == 1) {
                    if (keyHandler.onChar(chars[0], emulator.getCursorX(), emulator.getCursorY())) {
                        return;
                    }
                } else {
                    keyHandler.onText(chars, emulator.getCursorX(), emulator.getCursorY());
                }
            }
            looperThread.post(WriteStringTask.create(this, string));
        }
    }

    /**
     * Takes rows before columns, while ResizeTask takes columns first. Returns true when rows,
     * columns or bitmap size changed; the display is resized at once and the transport later on
     * the looper. For example, a 24x80 display asked for 24, 80 with the same bitmap size returns
     * false and posts nothing.
     */
    public boolean resize(int rows, int columns, int width, int height) {
        boolean resized = false;
        if (transport != null) {
            int oldRows = emulator.getRows();
            int oldColumns = emulator.getColumns();
            if (oldRows != rows
                    || oldColumns != columns
                    || width != emulator.getBitmapWidth()
                    || height != emulator.getBitmapHeight()) {
                emulator.resize(rows, columns);
                looperThread.post(ResizeTask.create(this, columns, rows, width, height));
                resized = true;
            }
        }
        return resized;
    }

    @Override
    protected void onStopped() {
        // Shutdown order: switch to preview rendering, clear running, queue the looper's quit,
        // then notify pendingText so a parser blocked on an empty queue wakes and sees running
        // false. Joining a thread that was never started returns at once.
        emulator.setRenderMode(TerminalRenderer.BitmapType.SMALL_PREVIEW);
        parser.running = false;
        looperThread.post(QuitLooperTask.create(this));
        synchronized (pendingText) {
            pendingText.notify();
        }
        try {
            parserThread.join();
            looperThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    public void setCharsetName(String charsetName) {
        this.charsetName = charsetName;
    }

    public long getScrollX() {
        return scrollX;
    }

    public long getScrollY() {
        return scrollY;
    }

    private long scrollX = 0;
    private long scrollY = 0;

    private class LooperThread extends Thread {

        /**
         * Set only once run has prepared the looper; post ignores runnables until then.
         */
        private Handler handler;

        public void quitLooper() {
            // Uses the calling thread's looper, which is why quitting is posted as a task rather
            // than called directly.
            Looper looper = Looper.myLooper();
            if (looper != null) {
                looper.quit();
            }
        }

        public void post(Runnable runnable) {
            if (handler != null) {
                handler.post(runnable);
            }
        }

        @Override
        public void run() {
            // The handler binds to this thread's looper, so each posted task runs in order on this
            // thread until quit.
            Looper.prepare();
            handler = new Handler();
            Looper.loop();
        }
    }


    public ConnectionType getCharsetState() {
        return transport.getConfig();
    }

    public List<String> getLines() {
        return transport.getExtraArgs();
    }

    public TerminalDisplay getEmulator() {
        return emulator;
    }

    public int getFontSize() {
        return fontSize;
    }

    public final TerminalType getTransportInfo() {
        return transport.getTerminalType();
    }

    public OsType getTransport() {
        return transport.getOsType();
    }

    /**
     * Whether the host's system is known, detected over SSH or given by the transport.
     */
    public boolean isOsDetectionEnabled() {
        return transport.getOsType() != OsType.Unknown;
    }

    public CompletionController getKeyHandler() {
        return keyHandler;
    }


}

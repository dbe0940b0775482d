/*
 * Keeps a thread-safe, in-memory list of log lines, each tagged with an integer level. Each line
 * is echoed to standard output and to an optional listener, and a static helper writes to logcat
 * and to a caller's buffer.
 */
package com.valmenex.terminal.transport.base;

import android.util.Log;
import android.util.Pair;

import java.util.concurrent.CopyOnWriteArrayList;

public class TerminalLog {
    /**
     * Copy-on-write, so getText can iterate while another thread adds lines; each add copies the
     * backing array.
     */
    protected CopyOnWriteArrayList<Pair<Integer, String>> lines = new CopyOnWriteArrayList<Pair<Integer, String>>();
    protected LogListener listener;

    public String getText() {
        StringBuilder stringBuilder = new StringBuilder();
        for (Pair<Integer, String> pair : lines) {
            // Levels are dropped here, and every line, including the last, ends with a newline; an
            // empty log gives an empty string.
            stringBuilder.append(pair.second).append("\n");
        }
        return stringBuilder.toString();
    }

    public void setListener(LogListener listener) {
        this.listener = listener;
    }

    public void info(String message) {
        log(0, message);
    }

    public void error(String message) {
        log(3, message);
    }

    public void log(int type, String message) {
        Pair<Integer, String> pair = new Pair<Integer, String>(type, message);
        if (listener != null) {
            // The listener sees the line before it is stored in the list.
            listener.onLog(pair);
        }
        lines.add(pair);
        System.out.println(String.format("Level: %d; Message: %s", type, message));
    }

    /**
     * Writes a debug line to logcat and keeps it in a caller's log buffer, which may be null.
     */
    public static void log(StringBuilder buffer, String tag, String message) {
        Log.d(tag, message);
        if (buffer != null) {
            buffer.append(tag).append(": ").append(message).append('\n');
        }
    }

    public interface LogListener {
        public void onLog(Pair<Integer, String> pair);
    }
}

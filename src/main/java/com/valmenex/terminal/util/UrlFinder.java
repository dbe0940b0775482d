package com.valmenex.terminal.util;

import com.valmenex.terminal.emulator.CellUtils;
import com.valmenex.terminal.session2.TerminalSession;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the web addresses shown at a cell of a session's screen.
 */
public class UrlFinder {
    private static final Pattern URL = Pattern.compile("(?:https?://|ftp://|www\\.)[^\\s\"'<>]+");
    private final TerminalSession session;

    public UrlFinder(TerminalSession session) {
        this.session = session;
    }

    /**
     * The addresses on the given screen row that cover the given column.
     */
    public ArrayList<String> findUrls(int column, int row) {
        ArrayList<String> result = new ArrayList<>();
        long[][] lines = session.getEmulator().getLines();
        if (row < 0 || row >= lines.length) {
            return result;
        }
        StringBuilder text = new StringBuilder();
        for (long cell : lines[row]) {
            text.append(CellUtils.getChar(cell));
        }
        // Only this row is searched, so an address that wraps onto the next row is matched only up
        // to the row's end.
        Matcher matcher = URL.matcher(text);
        while (matcher.find()) {
            // The end offset is exclusive: a column just past the last character of an address
            // does not pick it up.
            if (column >= matcher.start() && column < matcher.end()) {
                result.add(matcher.group());
            }
        }
        return result;
    }
}

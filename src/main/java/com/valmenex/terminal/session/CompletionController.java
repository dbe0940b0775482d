/*
 * Tracks what the user types at the terminal cursor and drives word completion through mode
 * objects that share its state. The terminal feeds it chars with onChar and onText. When work is
 * pending and a char is recorded, update reads the grid, locates the typed word, and lets the
 * current mode start, extend, shrink or end a completion. The mode calls CompletionEngine, whose
 * suggestions come back through onSuggestions and reach the callback as batches. The mode changes
 * only through setMode, which the modes call themselves.
 */
package com.valmenex.terminal.session;

import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;

import com.valmenex.terminal.Key;
import com.valmenex.terminal.KeyMapper;
import com.valmenex.terminal.emulator.CellUtils;

import java.util.LinkedList;
import java.util.List;

public class CompletionController implements CompletionEngine.CompletionListener {

    /**
     * Receives batches to show and the signal to hide them.
     */
    public interface CompletionCallback {
        void onDismiss();
        void onBatch(SuggestionBatch batch);
    }

    /**
     * Reports queued work; a count of zero means there is nothing to process.
     */
    public interface PendingCounter {
        int count();
    }

    // Modes
    private InputMode idleMode = new IdleMode(this),
            activeMode = new ActiveMode(this),
            acceptMode = new AcceptMode(this),
            mode = idleMode;

    // State
    Point cursor = null, completionStart = null;
    /**
     * Suggestion sets in the order shown; backspace pops the newest.
     */
    LinkedList<SuggestionBatch> batches = new LinkedList<SuggestionBatch>();
    /**
     * Text of whole rows from the start row to the cursor row, as last read from the grid.
     */
    CharSequence typed = "";
    /**
     * Last char the user entered; null means there is no pending input.
     */
    Character lastChar = null;

    // External/Internal references
    private CompletionCallback callback;
    TextGrid buffer;
    PendingCounter pendingCounter;


    @Override
    public void onSuggestions(List<Candidate> suggestions, String completion) {
        mode.onSuggestions(suggestions, completion);
    }

    /**
     * Finds where typed occurs in the fresh input. If typed is empty, or is not found while a char
     * is pending, it checks the cursor column on the input's last row instead. Example with width
     * 80: an input of 160 chars and cursor x 5 checks index 85, which is used only when the char
     * there equals lastChar.
     */
    private int locateTyped(CharSequence input, int line_width) {
        int pos = org.apache.commons.lang3.StringUtils.indexOf(input, typed);

        if ((TextUtils.isEmpty(typed) || pos == -1 && lastChar != null)
                && cursor != null && cursor.x >= 0) {

            int px = (input.length() / line_width);

            if (px > 0) px--;

            int lastCharPos = px * line_width + cursor.x;

            if (lastCharPos < input.length()) {
                if (Character.valueOf(input.charAt(lastCharPos)).equals(lastChar)) {
                    return lastCharPos;
                }
            }
        }

        return pos;
    }

    /**
     * Control chars reset completion before the mode sees the text.
     */
    public void onText(char[] c, int x, int y) {
        mode.onControlChars(c);
        mode.onText(c, x, y);
    }

    /**
     * Offset of b counted from column 0 of a's row, using rows of a's length.
     */
    private int indexBetween(long[][] lines, Point a, Point b) {
        return lines[a.y].length * (b.y - a.y) + b.x;
    }

    public boolean onChar(char c, int new_cx, int new_cy) {
        return mode.onChar(c, new_cx, new_cy);
    }

    /**
     * Runs one completion step against the current grid. A control char as last input goes to
     * backspace handling. Otherwise the typed word is located and, if the recorded char sits at
     * the mode's anchor, the mode prepares the input and completes.
     */
    private void processInput() {
        Point clamp = buffer.getCursor();
        int line_width = buffer.getWidth();
        long[][] lines = buffer.getCells();

        if (Character.isISOControl(lastChar)) {
            mode.onBackspace(clamp, line_width, lines);
        } else {
            CharSequence input = readTyped(lines);

            int pos = locateTyped(input, line_width);

            if (pos >= 0) { // we've found last char in input
                boolean hasChar = hasLastCharAt(input, pos);
                // Idle mode accepts any position; active mode needs pos to equal the cursor's
                // offset from the start row.
                if (hasChar && mode.atAnchor(lines, pos)) { // cursor is in new pos.
                    // In idle mode this may set completionStart and switch to active mode, which
                    // the check below relies on.
                    CharSequence view = mode.prepareInput(pos, line_width, input);
                    // The char is consumed, so the next update waits for new input.
                    lastChar = null;
                    if (completionStart != null && completionStart.y >= 0 && completionStart.x >= 0) {
                        // A failed completion has already reset state, so typed and cursor are not
                        // refreshed.
                        if (!mode.tryComplete(clamp, line_width, lines, view)) {
                            return;
                        }
                    } else {
                        mode.onNoMatch();
                    }
                } else if (!hasChar) {
                    // The char is not where expected; in active mode this ends completion.
                    mode.onNoMatch();
                }
            } else {
                mode.onNoMatch();
            }

            // Snapshot for the next step, so that typed and cursor follow the grid.
            typed = readTyped(lines);
            setCursor(clamp.x, clamp.y);
        }
    }

    /**
     * Compares positions in row-major order. Example with width 80: start (70,1) is before (2,2)
     * because 150 < 162.
     */
    boolean isStartBefore(int line_width, int new_cx, int new_cy) {
        return completionStart != null &&
                completionStart.y * line_width + completionStart.x < new_cy * line_width + new_cx;
    }

    boolean atAnchor(long[][] nv, int pos) {
        return cursor != null && completionStart != null && pos == indexBetween(nv, completionStart, cursor);
    }

    public void reset() {
        mode.reset();
    }

    boolean isValidBackspace(int line_width, int new_cx, int new_cy) {
        // Valid only if the last char is the backspace key and the cursor moved one cell left, or
        // wrapped from column 0 to the last column of the row above.
        boolean valid =
                lastChar.equals(KeyMapper.toChars(Key.Key_BackSpace)[0]) && cursor != null &&
                        (cursor.x - new_cx == 1
                                || (cursor.x == 0 && cursor.y - new_cy == 1 && new_cx == line_width - 1));

        if (!valid)
            Log.d("completion", "last backspace is not valid");

        return valid;
    }

    /**
     * Always reads whole rows from the start row to the cursor row, so index 0 is column 0 of the
     * start row. With no usable start, the cursor row alone is read. Rows past the grid are
     * skipped, and nothing is read when the cursor is null or before the start.
     */
    CharSequence readTyped(long[][] lines) {
        StringBuilder view = new StringBuilder();
        int y;

        if (completionStart != null || cursor != null) {
            Point start = completionStart;

            if (start == null || start.x == -1 || start.y == -1) {
                if (cursor.y > 0) {
                    start = new Point(0, cursor.y);
                }
                else {
                    start = new Point(0, cursor.y);
                }
            }

            if (cursor != null && (cursor.x >= start.x || cursor.y > start.y)) {
                for (y = start.y; y <= cursor.y; y++) {
                    if (lines.length > y) {
                        for (long aLine : lines[y]) {
                            view.append(CellUtils.getChar(aLine));
                        }
                    }
                }
            }
        }

        return view;
    }

    public void update() {
        // Processing needs both pending work and a recorded char; in active mode, checkPending
        // also dismisses and goes idle when nothing is pending.
        if (mode.checkPending() && mode.hasLastChar()) {
            processInput();
        }
    }

    void setMode(InputMode mode) {
        this.mode = mode;
    }

    void notifyBatch(SuggestionBatch batch) {
        if (callback != null) {
            callback.onBatch(batch);
        }
    }

    void notifyDismiss() {
        if (callback != null) {
            callback.onDismiss();
        }
    }

    /**
     * Returns the index just after the last space at or before end, or end itself when there is no
     * space or the space is at end. Example: "ls foo" with end 5 gives 3.
     */
    int wordStart(CharSequence text, int end) {
        int start = end;
        boolean isSpace = false;
        for (int i = end; i >= 0; i--) {
            if (text.charAt(i) == ' ') {
                isSpace = true;
                start = i;
                break;
            }
        }

        if (isSpace && start + 1 <= end) {
            start++;
        } else {
            start = end;
        }

        return start;
    }

    /**
     * Steps count cells back from the cursor, wrapping to the last column of the row above and
     * stopping at row 0. Example with width 80: cursor (2,5) moved back 4 gives (78,4).
     */
    Point cursorBack(int line_width, int count) {
        Point back = new Point(cursor.x, cursor.y);

        for (int i = 0; i < count; i++) {
            back.x--;

            if (back.x < 0) {
                back.x = line_width - 1;
                back.y--;
                if (back.y < 0) {
                    back.y = 0;
                    break;
                }
            }
        }

        return back;
    }

    /**
     * Moves the start in place with the same wrapping but no stop at row 0; batches holding this
     * point see the move.
     */
    void moveStartBack(int line_width, int count) {
        if (completionStart != null) {
            for (int i = 0; i < count; i++) {
                completionStart.x--;

                if (completionStart.x < 0) {
                    completionStart.y--;
                    completionStart.x = line_width - 1;
                }
            }
        }
    }

    /**
     * True only when pos is inside text and the char there equals lastChar.
     */
    boolean hasLastCharAt(CharSequence text, int pos) {
        boolean result = false;
        if (text != null && text.length() != 0 && text.length() > pos) {
            char aChar = text.charAt(pos);
            result = lastChar != null && lastChar.equals(aChar);
        }

        return result;
    }

    /**
     * When the new row is below the screen, cursor and start are both shifted up by the overflow,
     * clamped at 0, so they stay aligned after a scroll. Example with height 24: row 25 becomes 23
     * and the start row drops by 2.
     */
    void setCursor(int new_cx, int new_cy) {
        if (new_cy > buffer.getHeight() - 1) {
            int diff = new_cy - buffer.getHeight() + 1;
            new_cy -= diff;
            if (new_cy < 0)
                new_cy = 0;
            if (completionStart != null) {
                completionStart.y -= diff;
                if (completionStart.y < 0)
                    completionStart.y = 0;
            }
        }

        if (cursor == null) {
            cursor = new Point(new_cx, new_cy);
        } else {
            cursor.x = new_cx;
            cursor.y = new_cy;
        }
    }

    public void setPendingCounter(PendingCounter pendingCounter) {
        this.pendingCounter = pendingCounter;
    }

    public void setCallback(CompletionCallback callback) {
        this.callback = callback;
    }

    public void setBuffer(TextGrid buffer) {
        this.buffer = buffer;
    }

    /**
     * What accepting does depends on the mode; only accept mode acts on it.
     */
    public void accept() {
        mode.onAccept();
    }

    public void clearBatches() {
        batches.clear();
    }

    public InputMode getIdleMode() {
        return idleMode;
    }

    InputMode getActiveMode() {
        return activeMode;
    }

    InputMode getAcceptMode() {
        return acceptMode;
    }
}

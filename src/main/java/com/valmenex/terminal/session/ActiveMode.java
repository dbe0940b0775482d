/*
 * Mode for a word being completed: it keeps the typed text in step with screen edits, asks the
 * engine for suggestions on each update, and pushes or pops suggestion batches. It inherits idle
 * behaviour, but passes input through unchanged and anchors on the recorded completion start. It
 * moves to accept mode when a batch has items. It goes back to idle through reset when the cursor
 * leaves the word, a backspace cannot be matched, no match is found or nothing is pending.
 */
package com.valmenex.terminal.session;

import android.graphics.Point;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

class ActiveMode extends IdleMode {
    ActiveMode(CompletionController controller) {
        super(controller);
    }

    @Override
    CharSequence prepareInput(int pos, int line_width, CharSequence input) {
        return input;
    }

    @Override
    void onBackspace(Point clamp, int line_width, long[][] lines) {
        if (controller.isValidBackspace(line_width, clamp.x, clamp.y) &&
                controller.isStartBefore(line_width, clamp.x, clamp.y)) {

            controller.lastChar = null;

            if (controller.batches.size() > 0) {
                controller.batches.removeLast();

                if (controller.batches.size() > 0) {
                    // The fresh batch repeats the previous batch's text and items, and typed is
                    // reread from the grid so it matches the shortened line.
                    SuggestionBatch batch = new SuggestionBatch(
                            controller.completionStart,
                            controller.batches.getLast().getText(),
                            controller.batches.getLast().getItems()
                    );

                    controller.typed = controller.readTyped(lines);
                    controller.notifyBatch(batch);

                } else {
                    reset();
                }

            } else {
                reset();
            }
        } else {
            reset();
        }
    }

    @Override
    void onSuggestions(List<Candidate> suggestions, String completion) {
        // Every result set is recorded, even an empty one, so a later backspace can pop it; only a
        // non-empty set switches to accept mode.
        SuggestionBatch batch = new SuggestionBatch(controller.completionStart, completion, suggestions);

        controller.batches.add(batch);

        if (suggestions.size() > 0) {
            controller.setMode(controller.getAcceptMode());
        } else {
            controller.setMode(controller.getActiveMode());
        }

        controller.notifyBatch(batch);
    }

    @Override
    void onText(char[] c, int x, int y) {
        Point start = controller.completionStart;

        // Without a completion start there is no typed word to patch, so only the cursor is moved.
        if (start != null) {
            int line_width = controller.buffer.getWidth();
            controller.lastChar = c[c.length - 1];

            // typed starts at column 0 of the start row, so shift is the edit's offset in it.
            // Example with width 80, start row 2 and 2 chars written at (5,3): shift is 85 and
            // last is 87, both on row offset 1, so the cursor goes to (7,3).
            int shift = (y - start.y) * line_width + x;
            int start_line = shift / line_width;
            int last = shift + c.length;
            int stop_line = last / line_width;

            // The written chars overwrite the same number of chars in typed, just as they
            // overwrite cells on screen.
            controller.typed = new StringBuilder(controller.typed)
                    .replace(shift, last, String.valueOf(c))
                    .toString();

            int new_cx = last % line_width;
            int new_cy = y + (stop_line - start_line);

            controller.setCursor(new_cx, new_cy);
        } else {
            super.onText(c, x, y);
        }
    }

    @Override
    boolean checkPending() {
        // When nothing is pending, the list is dismissed and completion drops to idle; the start
        // and batches are left as they are.
        boolean result = super.checkPending();
        if (!result) {
            controller.notifyDismiss();
            controller.setMode(controller.getIdleMode());
        }
        return result;
    }

    @Override
    boolean atAnchor(long[][] nv, int pos) {
        return controller.atAnchor(nv, pos);
    }

    @Override
    boolean tryComplete(Point clamp, int line_width, long[][] lines, CharSequence view) {
        int shift, input_length;
        // Cursor offset counted from column 0 of the start row, the same origin as view. Example:
        // start (4,1) and cursor (7,1) give 7, so input is view chars 4 to 6.
        shift = clamp.x + (clamp.y - controller.completionStart.y) * line_width;
        boolean result;

        // if input is correct (right part of word which we're completing)
        if (shift > controller.completionStart.x) {
            input_length = view.length();
            // If the offset runs past view, the whole view is used as input.
            CharSequence input = shift <= input_length ? view.subSequence(controller.completionStart.x, shift) : view;

            Log.d("completion", "input = " + input);

            // Items from every earlier batch are passed so the engine can skip ones already shown.
            List<Candidate> initial = new ArrayList<Candidate>(controller.batches.size() * 3);
            for (SuggestionBatch batch : controller.batches) {
                initial.addAll(batch.getItems());
            }

            int count = CompletionEngine.getInstance().findCompletions(
                    lines,
                    input.toString(),
                    initial,
                    controller,
                    controller.completionStart
            );

            // The engine returns how many grid chars it prepended to the prefix; the start moves
            // back by the same count so it points at the extended word.
            if (count > 0) {
                controller.moveStartBack(line_width, count);
            }

            result = true;
        } else {
            // The cursor is at or before the start column, meaning the word was left or erased, so
            // completion ends.
            reset();
            result = false;
        }

        return result;
    }

    @Override
    void onNoMatch() {
        reset();
    }
}

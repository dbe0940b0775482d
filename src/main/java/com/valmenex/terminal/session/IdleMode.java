/*
 * Default completion mode while no word is being completed. On a fresh non-space char it records
 * where the word began, narrows the input to one row width when the word starts on the cursor row,
 * and hands over to active mode. Its other steps either pass through or reset.
 */
package com.valmenex.terminal.session;

import android.graphics.Point;

import java.util.List;

class IdleMode extends InputMode {


    IdleMode(CompletionController controller) {
        super(controller);
    }

    @Override
    CharSequence prepareInput(int pos, int line_width, CharSequence input) {
        if (!controller.lastChar.equals(' ')) {
            controller.batches.clear();

            CharSequence view = input;
            int start = controller.wordStart(input, pos);

            controller.completionStart = controller.cursorBack(line_width, pos - start);

            if (controller.completionStart.y == controller.cursor.y) {
                view = input.subSequence(
                        input.length() - line_width,
                        input.length()
                );
            }

            controller.setMode(controller.getActiveMode());
            return view;
        }

        return input;
    }

    @Override
    void onBackspace(Point clamp, int line_width, long[][] lines) {
        reset();
    }

    @Override
    boolean tryComplete(Point clamp, int line_width, long[][] lines, CharSequence view) {
        return true;
    }

    @Override
    void onSuggestions(List<Candidate> suggestions, String completion) {
        // nop
    }

    @Override
    boolean checkPending() {
        // Pending work is whatever the counter reports as non-zero.
        return controller.pendingCounter.count() != 0;
    }

    @Override
    boolean atAnchor(long[][] nv, int pos) {
        // Any position counts as the anchor before a word is tracked.
        return true;
    }

    @Override
    boolean hasLastChar() {
        return controller.lastChar != null;
    }
}

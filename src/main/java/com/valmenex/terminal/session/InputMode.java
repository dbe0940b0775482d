/*
 * Base for the completion modes, which all act on one shared controller's state. The controller
 * forwards each event to its current mode. The default handlers record the last char and cursor,
 * reset on control chars, and do nothing on accept or no-match. reset is the common way back to
 * idle.
 */
package com.valmenex.terminal.session;

import android.graphics.Point;

import java.util.List;

abstract class InputMode {

    CompletionController controller = null;

    InputMode(CompletionController controller) {
        this.controller = controller;
    }

    /**
     * Records the char for the next update and moves the cursor; always returns false.
     */
    boolean onChar(char c, int clamp_x, int clamp_y) {
        controller.lastChar = c;
        controller.setCursor(clamp_x, clamp_y);
        return false;
    }

    abstract CharSequence prepareInput(int clamp_x, int line_width, CharSequence chars);

    void onControlChars(char[] c) {
        // Each control char triggers a reset through the controller, so a burst of them resets
        // more than once.
        for (char aC : c) {
            if (java.lang.Character.isISOControl(aC)) {
                controller.reset();
            }
        }
    }

    abstract void onBackspace(Point clamp, int line_width, long[][] lines);

    abstract void onSuggestions(List<Candidate> suggestions, String completion);

    abstract boolean tryComplete(Point clamp, int line_width, long[][] lines, CharSequence view);

    abstract boolean checkPending();

    /**
     * Clears the start, pending char, typed text and batches, hides suggestions, and returns to
     * idle mode.
     */
    void reset() {
        controller.completionStart = null;
        controller.lastChar = null;
        controller.typed = "";
        controller.batches.clear();
        controller.notifyDismiss();
        controller.setMode(controller.getIdleMode());
    }

    /**
     * The default only tracks the cursor; typed text is not patched.
     */
    void onText(char[] c, int x, int y) {
        controller.setCursor(x, y);
    }

    abstract boolean atAnchor(long[][] d, int clamp);

    abstract boolean hasLastChar();

    void onNoMatch() { }

    void onAccept() { }
}

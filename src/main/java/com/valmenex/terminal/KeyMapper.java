package com.valmenex.terminal;

import android.view.KeyEvent;

/**
 * Turns key presses into the characters a terminal sends.
 */
public final class KeyMapper {

    private KeyMapper() {
    }

    public static char[] toChars(Key key) {
        // The modifiers have no sequence, so they give null.
        return key.sequence == null ? null : key.sequence.toCharArray();
    }

    /**
     * Ctrl with a letter or one of @[\]^_ gives the C0 control code (Ctrl+C = 0x03); Ctrl+Space
     * and Ctrl+2 give NUL, Ctrl+3..7 give ESC..US, and Ctrl+? and Ctrl+8 give DEL.
     */
    public static char toControlChar(char c) {
        // Upper and lower case give the same code: 'C' (0x43) & 0x1f = 3 = 'c' & 0x1f.
        if (c >= 'a' && c <= 'z' || c >= '@' && c <= '_') {
            return (char) (c & 0x1f);
        }
        if (c == ' ' || c == '2') {
            return 0;
        }
        if (c >= '3' && c <= '7') {
            // '3' maps to 27 (ESC) and '7' to 31 (US).
            return (char) (c - '3' + 27);
        }
        if (c == '?' || c == '8') {
            return 127;
        }
        // Any other character comes back unchanged.
        return c;
    }

    /**
     * The character of a key press without Ctrl and Alt, which the caller applies itself.
     */
    public static char toChar(int keyCode, KeyEvent event) {
        // Ctrl and Alt bits are cleared, so the character comes from the remaining modifiers such
        // as Shift.
        int meta = event.getMetaState() & ~(KeyEvent.META_CTRL_MASK | KeyEvent.META_ALT_MASK);
        return (char) event.getUnicodeChar(meta);
    }
}

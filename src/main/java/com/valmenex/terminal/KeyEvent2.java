package com.valmenex.terminal;

/**
 * An action bound to a hardware trigger (volume keys, shake), read from its preference value: the
 * name of a KeyCode ("Tab", "Ctrl+C"), "Disabled", or text to type.
 */
public class KeyEvent2 {
    private final KeyType type;
    private final KeyCode code;
    private final String text;

    public KeyEvent2(String value) {
        // Text is kept even when the value names a code or means disabled.
        text = value;
        code = parseCode(value);
        // A code name wins over "Disabled" and over plain text.
        if (code != null) {
            type = KeyType.Other_Key;
        } else if (value == null || value.isEmpty() || value.equals("Disabled")) {
            type = KeyType.Disabled;
        } else {
            type = KeyType.Terminal_Key;
        }
    }

    private static KeyCode parseCode(String value) {
        if (value == null) {
            return null;
        }
        // Separators are stripped, so "Ctrl+C", "ctrl-c" and "Ctrl C" all match CtrlC.
        String name = value.replace("+", "").replace("-", "").replace(" ", "");
        for (KeyCode keyCode : KeyCode.values()) {
            // Matching ignores case.
            if (keyCode.name().equalsIgnoreCase(name)) {
                return keyCode;
            }
        }
        return null;
    }

    public KeyType getType() {
        return type;
    }

    public KeyCode getCode() {
        return code;
    }

    public String getText() {
        return text;
    }

    public enum KeyType {
        Terminal_Key, Other_Key, Disabled
    }

    public enum KeyCode {
        Tab, Colon, Dot, Slash, Space, Dollar, Minus, Question, CtrlC, CtrlL, CtrlX, CtrlZ
    }
}

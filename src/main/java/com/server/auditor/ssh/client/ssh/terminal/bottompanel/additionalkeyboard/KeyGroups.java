package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard;

/**
 * The keys that shortcut groups are made of, by category. The names are the keys' labels and are
 * what the additional keyboard stores and sends.
 */
public final class KeyGroups {

    public static final String[] SPECIAL_KEYS = {"Esc", "Tab", "Enter", "Backspace", "Autocomplete"};
    public static final String[] MODIFIER_KEYS = {"Ctrl", "Alt"};
    public static final String[] ARROW_KEYS = {"Up", "Down", "Left", "Right"};
    public static final String[] NAVIGATION_KEYS = {"Home", "End", "PgUp", "PgDn"};
    public static final String[] FUNCTION_KEYS = {"F1", "F2", "F3", "F4", "F5", "F6", "F7", "F8", "F9", "F10", "F11", "F12"};
    public static final String[] SYMBOL_KEYS = {"|", "~", "/", "\\", "-", "_", "$", "&", "*", "#", "@", "!", "%", "^"};
    public static final String[] PUNCTUATION_KEYS = {":", ";", ".", ",", "'", "\"", "`", "?", "(", ")", "[", "]", "{", "}", "<", ">", "=", "+"};
    /**
     * These send a control character with one tap, without pressing Ctrl first.
     */
    public static final String[] COMBINATION_KEYS = {"Ctrl+C", "Ctrl+D", "Ctrl+Z", "Ctrl+L", "Ctrl+X", "Ctrl+R"};
    /** Listed in the groups above; shown only while optional keys are switched on. */
    public static final String[] OPTIONAL_KEYS = {"F11", "F12", "Autocomplete"};
    /** Shown only while additional keys are switched on. */
    public static final String[] ADDITIONAL_KEYS = {"Ctrl+A", "Ctrl+E", "Ctrl+U", "Ctrl+K", "Ctrl+W"};

    private KeyGroups() {
    }

    public enum KeyCategory {
        Special(SPECIAL_KEYS), Modifier(MODIFIER_KEYS), Arrow(ARROW_KEYS), Navigation(NAVIGATION_KEYS),
        Function(FUNCTION_KEYS), Symbol(SYMBOL_KEYS), Punctuation(PUNCTUATION_KEYS),
        /**
         * The additional keys count as Combination keys, although COMBINATION_KEYS does not list
         * them.
         */
        Combination(COMBINATION_KEYS, ADDITIONAL_KEYS);

        private final String[][] groups;

        KeyCategory(String[]... groups) {
            this.groups = groups;
        }

        /**
         * The category of a key; any key outside the groups, typed text, is a Symbol.
         */
        public static KeyCategory fromKey(String key) {
            // Categories are searched in declaration order, so a key listed in two categories
            // would get the first one.
            for (KeyCategory category : values()) {
                for (String[] group : category.groups) {
                    for (String item : group) {
                        if (item.equals(key)) {
                            return category;
                        }
                    }
                }
            }
            // A null key also ends here, because no label equals null.
            return Symbol;
        }
    }
}

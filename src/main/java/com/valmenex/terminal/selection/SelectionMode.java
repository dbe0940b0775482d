package com.valmenex.terminal.selection;

/**
 * A text selection between two handles (copy) or a cursor marking where to paste.
 */
enum SelectionMode {
    /**
     * The lowercase names are what valueOf expects.
     */
    copy, paste
}

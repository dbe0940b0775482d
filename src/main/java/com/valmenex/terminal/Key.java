/*
 * Lists the special keys with the escape string each one sends. KeyMapper.toChars turns a key into
 * its chars and returns null for Alt and Ctrl, which carry no sequence.
 */
package com.valmenex.terminal;

/**
 * Special keys, with the sequence each one sends (null for the modifiers).
 */
public enum Key {
    Key_UpArrow("\033[A"), Key_DownArrow("\033[B"), Key_RightArrow("\033[C"), Key_LeftArrow("\033[D"),
    /**
     * The _APP variants use the ESC O form that terminals expect in application cursor-key mode.
     */
    Key_UpArrow_APP("\033OA"), Key_DownArrow_APP("\033OB"), Key_RightArrow_APP("\033OC"), Key_LeftArrow_APP("\033OD"),
    Key_Home("\033[H"), Key_End("\033[F"), Key_Home_APP("\033OH"), Key_End_APP("\033OF"),
    Key_Page_Up("\033[5~"), Key_Page_Down("\033[6~"),
    Key_BackSpace("\177"), Key_Esc("\033"),
    Key_F1("\033OP"), Key_F2("\033OQ"), Key_F3("\033OR"), Key_F4("\033OS"),
    Key_F5_VT100("\033OT"), Key_F6_VT100("\033OU"), Key_F7_VT100("\033OV"),
    Key_F8_VT100("\033OW"), Key_F9_VT100("\033OX"), Key_F10_VT100("\033OY"),
    /**
     * The xterm function keys use numbered CSI ~ codes, which skip 16 and 22.
     */
    Key_F5_XTERM("\033[15~"), Key_F6_XTERM("\033[17~"), Key_F7_XTERM("\033[18~"),
    Key_F8_XTERM("\033[19~"), Key_F9_XTERM("\033[20~"), Key_F10_XTERM("\033[21~"),
    Key_F11_XTERM("\033[23~"), Key_F12_XTERM("\033[24~"),
    Key_Alt(null), Key_Ctrl(null);

    final String sequence;

    Key(String sequence) {
        this.sequence = sequence;
    }
}

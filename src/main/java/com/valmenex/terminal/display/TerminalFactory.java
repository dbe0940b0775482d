/*
 * Builds a TerminalDisplay of the given size, using the vt100 scheme only for the exact,
 * case-sensitive string "vt100" and the xterm scheme for anything else.
 */
package com.valmenex.terminal.display;

public class TerminalFactory {
	
	public static TerminalDisplay create(String emulation, int columns, int rows) {
		if (emulation.equals("vt100")) {
			return new TerminalDisplay(columns, rows, DefaultSchemes.vt100);
		} else {
			return new TerminalDisplay(columns, rows, DefaultSchemes.xterm);
		}
	}
}

/*
 * Decodes terminal output one character at a time with a state machine and turns it into calls on
 * the TerminalDisplay. Plain characters go to putChar, and ESC switches to state 1. From there,
 * '[' enters CSI parsing (2), ']' hands characters to the OSC parser until it returns a new state
 * (3), '(' and ')' select the character set (4, 5), '#' enters line commands (6) and '?' enters
 * private modes (7). Numeric parameters collect in params, and resetParams zeroes them and returns
 * to state 0 after each final character. State and parameters persist across write calls, so a
 * sequence split between two writes still completes.
 */
package com.valmenex.terminal.emulator;

import com.valmenex.terminal.display.TerminalDisplay;

public class EscapeParser {
	
	/**
	 * Current parser state, 0 to 7, matching the cases of processChar's switch.
	 */
	private int state;
	/**
	 * Index of the parameter being filled. Slots above it are always zero between sequences, so a
	 * command reading params[1] after a single parameter sees 0.
	 */
	private int paramIndex;
	/**
	 * Thirty slots; an omitted parameter reads as 0, which many commands treat as 1.
	 */
	private int[] params;
	private TerminalDisplay terminal;
	/**
	 * Handles the characters inside OSC strings and returns the state to resume in.
	 */
	private final EscapeSequenceParser oscParser;
	
	public EscapeParser(TerminalDisplay t) {
		oscParser = new EscapeSequenceParser();
		state = 0;
		paramIndex = 0;
		params = new int[30];
		terminal = t;
	}
	
	/**
	 * Zeroes slots 0 to paramIndex inclusive, which covers every slot written since the last
	 * reset, and returns to the initial state.
	 */
	private void resetParams() {
		state = 0;
		for (int i = 0; i <= paramIndex; i++) {
			params[i] = 0;
		}
		paramIndex = 0;
	}
	
	private void processChar(char ch) {
		switch(state) {
			case 0: // initial state
				// ESC starts a sequence and is not printed.
				if (ch == (char) 0x1b) {
					state = 1;
				} else {
					terminal.putChar(ch);
				}
				break;
			case 1: // one escape character (ESC)
				switch(ch) {
					case '[':
						state = 2;
						break;
					case ']':
						state = 3;
						break;
					case '=':
					case '>':
						state = 0; // ignore (keypad mode, unused)
						break;
					case 'c': 
						state = 0;
						break;		
					case  '(':
						state = 4; // setup GL to a94 char set
						break;
					case  ')':
						state = 5; // setup GR to a94 char set
						break;
					case  '7':
						terminal.saveCursor();
						state = 0;
						break;
					case  '8':
						terminal.restoreCursor();
						state = 0;
						break;
					case  'X': // start of string, unused
						state = 0;
						break;
					case  '^': // privacy message
						state = 0;
						break;
					case '_': // application program command
						state = 0;
						break;
					case '|': // LS3R, unused
						state = 0;
						break;
					case '}':
						state = 0;
						break;
					case '~':
						state = 0;
						break;
					case 'n':
						state = 0;
						break;
					case 'o':
						state = 0;
						break;
					case 'N':
						state = 0;
						break;
					case 'O':
						state = 0;
						break;
					case 'F': // cursor to lower-left corner
						state = 0;
						break;
					case 'l':
						state = 0;
						break;
					case 'm':
						state = 0;
						break;
					case 'Z':
						state = 0;
						break;
					// ESC D and ESC M both go through advanceLine, differing only in its flag;
					// resetParams also sets state 0.
					case 'D': // index - line feed (kexp)
						terminal.advanceLine(false);
						state = 0;
						resetParams();
						break;
					case 'M':
						terminal.advanceLine(true);
						state = 0;
						resetParams();
						break;
					case 'H': // set tab stop for the cursor's column
						terminal.setTabStop();
						state = 0;
						break;
					case 'W':
						terminal.setOriginMode(false);
						state = 0;
						break;
					case 'V':
						terminal.setOriginMode(true);
						state = 0;
						break;
					case '6':
						state = 0;
						resetParams();
						break;
					case 'E':  // next line
						terminal.index();
						state = 0;
						resetParams();
						break;
					// ESC # and ESC ? switch to their own states, where the next character picks
					// the command.
					case '#':
						state = 6;
						break;
					case '?':
						state = 7;
						break;
					case '\\':
						state = 0;
						resetParams();
						break;
					// Any other character after ESC ends the sequence with no effect.
					default:
						state = 0;
				}
				break;
			case 2: // one escape character and a left square bracket
				switch(ch) {
					case 'C':
						// Relative moves use params[0] as a count, defaulting to 1 when it is
						// absent or 0: ESC[5C moves five columns right.
						terminal.moveCursor(terminal.getCursorX() + (params[0] != 0 ? params[0] : 1), terminal.getCursorY(), 1);
						resetParams();
						break;
					case 'D':
						terminal.moveCursor(terminal.getCursorX() - (params[0] != 0 ? params[0] : 1), terminal.getCursorY(), 1);
						resetParams();
						break;
					case 'S':
						terminal.scrollRegionUp(params[0] != 0 ? params[0] : 1);
						resetParams();
						break;
					case 'T':
						terminal.scrollRegionDown(params[0] != 0 ? params[0] : 1);
						resetParams();
						break;
					case 'P':   // ^E[123P
						terminal.deleteChars(params[0] != 0 ? params[0] : 1);
						resetParams();
						break;
					case '@':  // ^E[123@
						terminal.insertChars(params[0] != 0 ? params[0] : 1);
						resetParams();
						break;
					case 'M':  // ^E[1M
						terminal.deleteLines(params[0] != 0 ? params[0] : 1);
						resetParams();
						break;
					case 'L':
						terminal.insertLines(params[0] != 0 ? params[0] : 1);
						resetParams();
						break;
					case 'A':
						int ca = params[0] == 0 ? 1 : params[0];
						terminal.moveCursor(terminal.getCursorX(), terminal.getCursorY() - ca, 1);
						resetParams();
						break;
					case 'E': // cursor next line
						int cnl = params[0] == 0 ? 1 : params[0];
						terminal.moveCursor(0, terminal.getCursorY() + cnl, 1);
						resetParams();
						break;
					case 'F': // cursor previous line
						int cpl = params[0] == 0 ? 1 : params[0];
						terminal.moveCursor(0, terminal.getCursorY() - cpl, 1);
						resetParams();
						break;
					case 'f':
					case 'H':
						// Row and column arrive 1-based and are converted to 0-based: ESC[3;7H
						// passes column 6 and row 2, plus the scroll top when isReverseWrap holds.
						// An omitted parameter stays 0 and reaches moveCursor as -1.
						terminal.moveCursor(params[1] - 1, (terminal.getBuffer().isReverseWrap() ? terminal.getScrollTop() : 0) + params[0] - 1, (terminal.getBuffer().isReverseWrap()) ? 2 : 0);
						resetParams();
						break;
					case 'G': // G - cursor horizontal absolute
						terminal.moveCursor((params[0] == 0 ? 1 : params[0]) - 1, terminal.getCursorY(), 1);
						resetParams();
						break;
					case 'B':
						int cp = params[0] == 0 ? 1 : params[0];
						terminal.moveCursor(terminal.getCursorX(), terminal.getCursorY() + cp, 1);
						resetParams();
						break;
					case 'I': // cursor forward tabulation
						terminal.tabForward(params[0] != 0 ? params[0] : 1);
						resetParams();
						break;
					case 'Z': // cursor backward tabulation
						terminal.tabBackward(params[0] != 0 ? params[0] : 1);
						resetParams();
						break;
					case 'm':
						// paramIndex is the index of the last parameter, not a count: ESC[1;31m
						// passes 1.
						terminal.applyAttributes(params, paramIndex);
						resetParams();
						break;
					case 'b':
						terminal.repeatLastChar(params[0]);
						resetParams();
						break;
					case 'J':
						terminal.eraseDisplay(params[0]);
						resetParams();
						break;
					case 'K':
						terminal.eraseLine(params[0]);
						resetParams();
						break;
					case 'n':
						terminal.handleDeviceReport(params[0], false); // ^E[5n, 6n
						resetParams();
						break;
					case 'r':
						// Top and bottom margins are both converted from 1-based.
						terminal.setMargins2(params[0] - 1, params[1] - 1);
						resetParams();
						break;
					case 'h':
						terminal.setAnsiMode(params[0], true);
						resetParams();
						break;
					case 'l':
						terminal.setAnsiMode(params[0], false);
						resetParams();
						break;
					case 'd': 
						terminal.setCursorRow(params[0]); // vertical position absolute
						resetParams();
						break;
					case '`':
						terminal.setCursorPosition((params[0] != 0 ? params[0] : 1) - 1); // character position absolute
						resetParams();
						break;
					case 'X':
						terminal.eraseChars(params[0] != 0 ? params[0] : 1);
						resetParams();
						break;
					case 'e': // vertical position down
						terminal.moveCursorRow(params[0]);
						resetParams();
						break;
					case 'a':
						resetParams();
						break;
					case 'g':// clear tab stop(s)
						terminal.clearTabs(params[0]);
						resetParams();
						break;
					case 'p':
					case 'u':
					case 'i': // ^E[0-5i printer control
						resetParams();
						break;
					case 'q': // set/reset keyboard contol modes
						resetParams();
						break;
					case 's': // save cursor position (ANSI)
					case 'v':
					case 'w':
					case 'x': // request terminal parameters
					case 'y':
					case 'z':
					case '{':
					case '|':
					case '}':
					case '~':
						resetParams();
						break;
					case 'c': // send device attributes
						// Replies with whatever getData returns, regardless of parameters.
						terminal.sendResponse(terminal.getData());
						resetParams();
						break;
					case 't': // window manipulation
						resetParams();
						break;
					// ESC[? moves to the private-mode state without clearing parameters.
					case '?': // private mode sequence
						state = 7;
						break;
					// ';' starts the next parameter at 0. Past the thirtieth, paramIndex stays at
					// the last slot without clearing it, so further digits append to that slot's
					// value.
					case ';':
						paramIndex++;
						if (paramIndex < params.length) {
							params[paramIndex] = 0;
						} else {
							paramIndex = params.length - 1;
						}
						break;
					case '0':
						// Digits build the current parameter in decimal: '1' then '2' gives 1 * 10
						// + 2 = 12.
						params[paramIndex] = params[paramIndex] * 10 + ch - '0';
						break;
					case '1':
						params[paramIndex] = params[paramIndex] * 10 + ch - '0';
						break;
					case '2':
						params[paramIndex] = params[paramIndex] * 10 + ch - '0';
						break;
					case '3':
						params[paramIndex] = params[paramIndex] * 10 + ch - '0';
						break;
					case '4':
						params[paramIndex] = params[paramIndex] * 10 + ch - '0';
						break;
					case '5':
						params[paramIndex] = params[paramIndex] * 10 + ch - '0';
						break;
					case '6':
						params[paramIndex] = params[paramIndex] * 10 + ch - '0';
						break;
					case '7':
						params[paramIndex] = params[paramIndex] * 10 + ch - '0';
						break;
					case '8':
						params[paramIndex] = params[paramIndex] * 10 + ch - '0';
						break;
					case '9':
						params[paramIndex] = params[paramIndex] * 10 + ch - '0';
						break;
					// A space abandons the sequence, clearing the parameters and returning to
					// state 0.
					case ' ':
						resetParams();
						break;
					default:
						// Any other character goes to handleControl while the parser stays in CSI
						// state, so parameter collection continues after it.
						terminal.handleControl(ch);
						break;
				}
			    break;
			case 3:  // ESC ]
				// The OSC parser decides when the string ends by returning the state to resume.
				state = oscParser.processChar(ch, terminal);
				break;
			case 4:
			case 5:
				// '(' and ')' are handled alike and act on the same alternate-charset flag of the
				// cursor state: '0' sets it, and 'A' or 'B' clears it.
				switch(ch) {
					case '0':
						terminal.getBuffer().getCursorState().setAltCharset(true);
						state = 0;
						break;
					case 'A':
					case 'B':
						terminal.getBuffer().getCursorState().setAltCharset(false);
						state = 0;
						break;
					// Any other designator goes to handleControl and ends the sequence.
					default:
						terminal.handleControl(ch);
						state = 0;
						break;
				}
				break;
			case 6:
				// Only '8' acts; the line height and width selectors are consumed and ignored, and
				// anything else goes to handleControl and ends the sequence.
				switch (ch) {
					case '5': // DEC line height, single width
						state = 0;
						break;
					case '6': // DEC line height, double width
						state = 0;
						break;
					case '3': // DEC 1st half of line, double width
						state = 0;
						break;
					case '4': // DEC 2nd half of line, double width
						state = 0;
						break;
					case '8': // DEC screen alignment test - fill screen with E's
						terminal.blankScreen();
						state = 0;
						break;
					default:
						terminal.handleControl(ch);
						state = 0;
						break;
				}
				break;
			case 7:
				// Reached from ESC ? or from CSI '?': ESC[?25h collects 25 and calls
				// setPrivateMode(25, true).
				switch (ch) {
					case 'i': // ^E[?5i print form feed
						resetParams();
						break;
					case 'l':
						terminal.setPrivateMode(params[0], false);
						resetParams();
						break;
					case 'h':
						terminal.setPrivateMode(params[0], true);
						resetParams();
						break;
					case 's': // save private mode values
					case 'r': // restore private mode values
						resetParams();
						break;
					case 'n':
						terminal.handleDeviceReport(params[0], false); // ^E[...n
						resetParams();
						break;
				    case 'J': // ^E[?1J selective erase in display (DECSED)
				         resetParams();
				         break;
				    case 'K': // ^E[?1K selective erase in line (DECSEL)
				         resetParams();
				         break;
					// Parameters are separated and accumulated exactly as in CSI state.
					case ';':
						paramIndex++;
						if (paramIndex < params.length) {
							params[paramIndex] = 0;
						} else {
							paramIndex = params.length - 1;
						}
						break;
					case '0':
						params[paramIndex] = params[paramIndex] * 10 + ch - '0';
						break;
					case '1':
						params[paramIndex] = params[paramIndex] * 10 + ch - '0';
						break;
					case '2':
						params[paramIndex] = params[paramIndex] * 10 + ch - '0';
						break;
					case '3':
						params[paramIndex] = params[paramIndex] * 10 + ch - '0';
						break;
					case '4':
						params[paramIndex] = params[paramIndex] * 10 + ch - '0';
						break;
					case '5':
						params[paramIndex] = params[paramIndex] * 10 + ch - '0';
						break;
					case '6':
						params[paramIndex] = params[paramIndex] * 10 + ch - '0';
						break;
					case '7':
						params[paramIndex] = params[paramIndex] * 10 + ch - '0';
						break;
					case '8':
						params[paramIndex] = params[paramIndex] * 10 + ch - '0';
						break;
					case '9':
						params[paramIndex] = params[paramIndex] * 10 + ch - '0';
						break;
					// Unknown characters go to handleControl and keep the private-mode state.
					default:
						terminal.handleControl(ch);
						break;
				}
				break;
			default:
				break;
		}		
	}
	
	/**
	 * data must be non-null; each character is processed in order, and a sequence unfinished at
	 * the end stays pending for the next call.
	 */
	public void write(String data) {
		char[] buffer = data.toCharArray();
		int count = data.length();
		for (int i = 0; i < count; i++) {
			processChar(buffer[i]);
		}
	}
}

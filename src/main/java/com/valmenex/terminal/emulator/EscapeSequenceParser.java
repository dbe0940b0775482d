package com.valmenex.terminal.emulator;

import android.graphics.Color;

import com.valmenex.terminal.display.TerminalDisplay;
import com.valmenex.terminal.errors.ErrorReporter;

/**
 * This collects the body of an OSC sequence one char at a time and acts on it once a terminator
 * arrives.
 */
public final class EscapeSequenceParser {

	private StringBuilder buffer = new StringBuilder();

	// Returns 0 when BEL ends the sequence, 1 when ESC follows it and 3 while collecting.
	public int processChar(char c, TerminalDisplay display) {
		switch (c) {
			case ((char)27):
				// ESC starts the terminator, so the body gathered so far is dispatched right away.
				// The return value tells the caller to expect the char that follows the ESC.
				flushSequence(display);
				return 1;
			case 7:
				flushSequence(display);
				return 0;
			default:
				buffer.append(c);
		}
		return 3;
	}

	private void flushSequence(TerminalDisplay display) {
		try {
			dispatchSequence(buffer.toString(), display);
		} catch (final Exception e) {
			// A malformed body is reported rather than thrown, so one bad sequence does not stop
			// the caller's input loop.
			ErrorReporter.getInstance().getListener().report(e);
		} finally {
			// The buffer is reset even after a failure, so the next sequence never starts with
			// leftover text.
			buffer = new StringBuilder();
		}
	}

	private void dispatchSequence(String code, TerminalDisplay display) {
		// The first field picks the command. An unknown command leaves action at -1, and the
		// sequence is dropped without notice.
		String[] args = code.split(";");
		int action = -1;

		switch(args[0]) {
			case "0": /* Sets both the Icon Name and Window Title. */
				action = 0;
				break;
			case "1": /* Sets the icon name */
				action = 1;
				break;
			case "2": /* Sets the window title */
				action = 2;
				break;
			case "3": /* Set X property on top-level window */
				action = 3;
				break;
			case "4": /* Change a color index */
				action = 4;
				break;
			case "5": /* Change a color index */
				action = 5;
				break;
			case "6": /* Change character style */
				action = 6;
				break;
			case "10": /* Change the foreground color */
				action = 7;
				break;
			case "11": /* Change the background color */
				action = 8;
				break;
			case "12": /* Change the cursor color */
				action = 9;
				break;
			case "R": /* Refresh screen */
				action = 10;
				break;


		}

		// Indexes -2, -1 and -3 select the foreground, background and cursor colors.
		switch(action){
			case 0:
				// The body after the numeric prefix is passed on as the title text.
				display.setTitles(code.substring(code.indexOf(';') + 1));
				break;
			case 1:
				display.setIconTitle(code.substring(code.indexOf(';') + 1));
				break;
			case 2:
				display.setWindowTitle(code.substring(code.indexOf(';') + 1));
				break;
			case 4:
				// Parsing errors here, such as a missing field, are caught and reported by
				// flushSequence.
				display.setStateRange(Integer.parseInt(args[1]), parseColor(args[2]));
				break;
			case 5:
				display.setStateRange(Integer.parseInt(args[1]), parseColor(args[2]));
				break;
			case 6:
				display.setCharStyle(Integer.parseInt(args[1]));
				break;
			case 7:
				display.setStateRange(-2, parseColor(args[1]));
				break;
			case 8:
				display.setStateRange(-1, parseColor(args[1]));
				break;
			case 9:
				display.setStateRange(-3, parseColor(args[1]));
				break;
			case 10:
				display.refreshState();
				break;

		}
	}

	private static int parseColor(String colorSpec) {
		if (colorSpec.startsWith("rgb:")) {
			colorSpec = colorSpec.substring("rgb:".length());
		}
		// Remove slashes and prepend "#" to string to fit Android API's color
		// spec format.
		String colorHex = "#" + colorSpec.replaceAll("/", "");
		// For example, "rgb:ff/80/00" becomes "#ff8000". Color.parseColor throws if the result is
		// not a hex form it accepts.
		return Color.parseColor(colorHex);
	}
}

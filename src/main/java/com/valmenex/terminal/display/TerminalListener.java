/*
 * Callbacks a terminal display uses to report scroll-region, redraw, cursor and size changes.
 */
package com.valmenex.terminal.display;

public interface TerminalListener {
	void onScrollChanged(int scrollTop, int scrollBottom);
	void onRedraw();
	void onCursorMoved();
	void onSizeChanged(int width, int height);
}

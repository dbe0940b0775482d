/*
 * Wraps a grid of long cells with its size; getCells hands out the stored array itself, not a
 * copy.
 */
package com.valmenex.terminal.display;

public class CellBuffer {
	private long[][] cells;
	private int width, height;
	
	public CellBuffer(int width, int height, long[][] cells) {
		this.cells = cells;
		this.width = width;
		this.height = height;
	}
	
	public long[][] getCells() {
		return this.cells;
	}

}

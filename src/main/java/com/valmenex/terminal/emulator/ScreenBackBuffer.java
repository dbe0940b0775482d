/*
 * Keeps a terminal's text as a growable array of rows of packed cells (see CellUtils), together
 * with the cursor, tab stops and the current drawing attributes. Writes go through printChar,
 * which places a cell at the cursor in overwrite or insert mode using cursorState and
 * invisibleAttr, then moves the column on. advanceLine moves the cursor down, grows the array,
 * moves screenOffset and drawOffset, and drops the oldest rows once the scrollback limit is
 * passed. Readers take copies through getVisibleLines, getRowCopy and snapshotLines, each row cut
 * or padded to columns. Many accessors append blank rows on demand rather than failing on an index
 * past the end.
 */
package com.valmenex.terminal.emulator;

import android.util.Log;

import com.valmenex.terminal.LineDrawingMapper;
import com.valmenex.terminal.style.CharAttributes;
import com.valmenex.terminal.errors.ErrorReporter;

import org.apache.commons.lang3.ArrayUtils;

import java.util.Arrays;
import java.util.Locale;

public class ScreenBackBuffer {

	/**
	 * Every row in order, scrollback first; it may hold more than rows entries, and rows can
	 * differ in length after a width change.
	 */
	private long[][] lines;
	private int rows;
	public int columns;
	private boolean wrapAtEnd;
	private boolean reverseWrap;
	private boolean insertMode;
	public int cursorRow;
	public int cursorColumn;
	private CharAttributes cursorState;
	private boolean invisibleAttr;
	/**
	 * Index into lines of the first row that getVisibleLines returns.
	 */
	private int drawOffset;
	private int scrollbackLimit;
	/**
	 * Index of the first screen row; advanceLine moves it down when the cursor passes the bottom
	 * and back up when old rows are removed.
	 */
	public int screenOffset;
	/**
	 * Template of space cells that newBlankRow copies from; replaced by a wider one when a wider
	 * row is asked for.
	 */
	private long[] blankRow;
	/**
	 * One flag per column, fixed at 6000 entries.
	 */
	private boolean[] tabStops;

	public ScreenBackBuffer(int dim_rows, int dim_columns) {
		initialize(dim_rows, dim_columns);
	}

	private String formatLines(long[][] lines) {
		String text = "--------\r\n";
		for (final long[] line : lines) {
			text += rowToString(line)+"\r\n";
		}
		text += "--------";
		return text;
	}

	private void initialize(int rows, int columns) {
		Log.v("ScreenBackBuffer",String.format("Rows = %d; Columns = %d",rows,columns));
		int blankLength = columns;
		if (blankLength < rows) blankLength = rows;
		// Making the template at least columns long lets newBlankRow copy from it without
		// reallocating.
		blankRow = createRow(blankLength, 0x20); //' '

		cursorState = new CharAttributes();
		tabStops = new boolean[6000];
		wrapAtEnd = true;
		reverseWrap = false;
		insertMode = false;
		invisibleAttr = false;

		this.rows = rows;
		this.columns = columns;
		// initRows and resetState both need lines, rows and columns already set, so they run last.
		lines = new long[this.rows][this.columns];
		initRows();
		resetState();
	}

	private long[] createRow(int width, long initialChar) {
		long[] row = new long[width];
		Arrays.fill(row, initialChar);
		return row;
	}

	/**
	 * Appends blank rows until lines reaches start + size and returns size unchanged; for example
	 * start 990, size 24 with 1000 lines appends 14 rows.
	 */
	private int ensureCapacity(int start, int size) {
		if(start + size > lines.length) {
			while( lines.length < start + size) {
				addRow();
			}
		}
		return size;
	}

	private void putCharAtCursor(char c) {
		if (cursorRow >= lines.length) {
			while (cursorRow >= lines.length) {
				addRow();
			}
		}
		// In insert mode the rest of the row shifts right by one and its last cell is dropped.
		if(!insertMode) {
			putCharInRow(lines[cursorRow], cursorColumn, c);
		} else {
			insertCharAt(lines[cursorRow], cursorColumn, c);
		}
	}

	private void initRows() {
		for (int i = 0; i < rows; i++) {
			lines[i] = newBlankRow(columns);
		}
	}

	private void resetState() {
		screenOffset = 0;
		drawOffset = 0;
		// Scrollback starts at 1000 rows, counting the screen rows.
		scrollbackLimit = 1000;
		setCursorRow(0);
		setCursorRow(0);
		//Set up the initial tab stops
		for (int i = 0; i < tabStops.length; i++) {
			tabStops[i] = false;
		}
		// A stop every eight columns: 0, 8, 16 and so on.
		for (int i = 0; i < 6000; i+=8) {
			tabStops[i] = true;
		}
	}

	/**
	 * Returns the string from a set of characters represented in an array
	 * of longs.
	 * @param line The array of longs that represents a line of characters
	 * @return String
	 */
	public String rowToString(long[] line) {
		StringBuilder b = new StringBuilder();
		for(long l : line) {
			b.append(CellUtils.getChar(l));
		}
		return  b.toString();
	}


	public void addRow() {
		long[] r = newBlankRow(columns);
		// ArrayUtils.add returns a new array, so a reference held to the old lines array does not
		// see later rows.
		lines = ArrayUtils.add(lines,lines.length,r);
	}

	public void printChar(char c) {
		putCharAtCursor(c);
		// setCursorColumn clamps the column; with wrapAtEnd it may rest at columns, one past the
		// last cell.
		setCursorColumn(cursorColumn+1);
	}

	public void deleteChars(int startx, int currentrow, int length) {
		if (cursorRow < lines.length) {
			// Length is cut so the deletion stops at the row end: startx 78 and length 5 with 80
			// columns becomes 2.
			if (startx + length > columns) {
				length = columns - startx;
			}
			if (currentrow <= rows && currentrow >= 0 && startx + length >= 0 && startx >= 0) {
				// Cells after the deleted range move left, and the freed cells at the end take the
				// current attributes from newBlankRowWithAttributes.
				long oldRow[] = lines[cursorRow];
				long newRow[] = newBlankRowWithAttributes(columns);

				System.arraycopy(oldRow, 0, newRow, 0, startx);
				System.arraycopy(oldRow, startx + length, newRow, startx, oldRow.length - (startx + length));

				setRow(drawOffset + currentrow, newRow);
			}
		}
	}

	public void fillAttributes(int startx, int starty, int endx,int endy)
	{
		long attr = cursorState.getAttributes();
		int linesize = lines.length;
		attr = CellUtils.setInvisible(attr, invisibleAttr);

		// The row range is counted from screenOffset and stops at the end of lines; endx and endy
		// act as counts, not end positions.
		int rowCount = Math.min(linesize - starty - screenOffset,endy);
		for (int y=screenOffset+starty;y < screenOffset+starty+rowCount&&y<linesize;y++)
		{
			if (y<0){ continue; }
			long[] line = lines[y];
			int rll = line.length;
			for (int x=startx;x < startx+endx&&x<rll;x++)
			{
				// Invisible cells are skipped; every other cell in the range is replaced whole by
				// attr, character bits included.
				if (!CellUtils.isInvisible(line[x]))
					line[x] = attr;
			}
		}
	}

	public void insertRow(int lineNumber, long[] row){
		// A valid index inserts the row before lineNumber, shifting later rows down and growing
		// the array by one.
		if(lineNumber <0 || lineNumber>getScrollbackLimit()){
			return;
		}
		lines = ArrayUtils.add(lines, lineNumber, row );
	}

	public void backspace(boolean moveOnly) {
		int column = getCursorColumn();
		if (!moveOnly) {
			// Erase the previous cell, except a blank that follows '?' or ':'
			if (column >= 2 && (lines[getCursorRow()][column - 1] != 0x20
					|| CellUtils.getChar(lines[getCursorRow()][column - 2]) != '?'
					&& CellUtils.getChar(lines[getCursorRow()][column - 2]) != ':')) {
				// The erased cell becomes a bare space with no attributes, not the current
				// attributes.
				lines[getCursorRow()][column - 1] = 0x20;
				column--;
				setCursorColumn(column);
			}
		} else {
			if (column > 0) {
				// A cursor past the last column steps back over it as well
				if (column >= columns) {
					column -= 2;
				} else {
					column--;
				}
			} else {
				column = 0;
			}
			setCursorColumn(column);
		}
	}

	/**
	 * Puts a char in a specific position of a given line (line is an array of longs)
	 *
	 * @param line
	 *            The line where the character is going to be set
	 * @param currentPos
	 *            The position of the cursor in the char line[current_pos]
	 * @param c
	 *            the char being inserted
	 */
	public void putCharInRow(long[] line, int currentPos, char c) {
		int length = line.length;
		if (length == 0) return;
		if (length <= currentPos ) return;
		long[] _line = line;

		if (columns > length) {
			_line = newBlankRowWithAttributes(columns);
			System.arraycopy(line, 0, _line, 0, length);
			//line replaced by _line
		}

		// apply current attr
		long packedAttrs = cursorState.getAttributes();
		packedAttrs = CellUtils.setInvisible(packedAttrs, invisibleAttr);
		// In line drawing mode the character is mapped through LineDrawingMapper before it is
		// stored.
		char localChar = cursorState.isLineDrawing()?LineDrawingMapper.map(c):c;
		// A character two columns wide moves the cursor one extra column here; printChar then adds
		// the usual one.
		if(CellUtils.charWidth(c)>1)
			setCursorColumn(getCursorColumn()+1);
		// The cell is the current attribute value with the character in its low 16 bits.
		_line[currentPos] = CellUtils.setChar(packedAttrs, localChar);
	}

	public long[] newBlankRow(int columns) {
		long[] lineItem = new long[columns];
		// Requests up to blankRow's length copy the template; wider ones are filled with spaces
		// and become the new template.
		if ( columns <= blankRow.length) {
			System.arraycopy(blankRow, 0, lineItem, 0, columns);
		}
		else {
			Arrays.fill(lineItem, 0x20);
			blankRow = new long[columns];
			System.arraycopy(lineItem, 0, blankRow, 0, columns);
		}
		return lineItem;
	}

	public void tabForward() {
		int columns = getColumns();
		cursorColumn++;
		// The cursor always moves at least one column, then on to the next stop; the result is
		// clamped to the last column.
		while (!tabStops[cursorColumn] && cursorColumn < columns) {
			cursorColumn++;
		}
		if (cursorColumn >= columns) {
			cursorColumn = columns - 1;
		}
	}

	public void replaceRow(int lineNumber, long[] line) {
		lines = ArrayUtils.add(lines, lineNumber, line);
	}

	public void insertCharAt(long[] line, int currentPos, char c) {
		if (columns > line.length) {
			long[] _line = newBlankRowWithAttributes(columns);
			System.arraycopy(line, 0, _line, 0, line.length);
			line = _line;
		}
		if (currentPos >= line.length) return;
		long packedAttrs = cursorState.getAttributes();
		packedAttrs = CellUtils.setInvisible(packedAttrs, invisibleAttr);
		char localChar = cursorState.isLineDrawing()?LineDrawingMapper.map(c):c;
		// Shifts cells from currentPos one place right; the last cell falls off the end.
		System.arraycopy(line, currentPos, line, currentPos+1, line.length - currentPos - 1);
		line[currentPos] = CellUtils.setChar(packedAttrs, localChar);
	}

	public long[] newBlankRowWithAttributes(int columns){
		return createRow(columns, CellUtils.setInvisible(cursorState.getAttributes(), invisibleAttr));
	}

	public void tabBackward() {
		cursorColumn--;
		if (cursorColumn < 0) cursorColumn = 0;
		// Steps left to the previous stop, never past column 0.
		while (!tabStops[cursorColumn] && cursorColumn > 0) {
			cursorColumn--;
		}
		if (cursorColumn < 0) {
			cursorColumn = 0;
		}
	}

	public void setRow(int row, long[] rowData) {
		if (row < 0) return;
		if (row >= lines.length) {
			// Missing rows up to the target are appended as blanks before the row is stored.
			while (lines.length <= row) {
				addRow();
			}
		}
		lines[row] = rowData;
	}

	public void setWrapAtEnd(boolean wrap) {
		wrapAtEnd = wrap;
	}

	public void setReverseWrap(boolean reverseWrap) {
		this.reverseWrap = reverseWrap;
	}

	public long[] newTestRow(int columns) {
		return createRow(columns, 'E');
	}

	public void carriageReturn(){
		setCursorColumn(0);
	}

	public void setInsertMode(boolean insertMode){
		this.insertMode = insertMode;
	}

	public void clearRow(int row) {
		if (row >= lines.length) {
			while (lines.length <= row) {
				addRow();
			}
		}
		lines[row] = newBlankRow(columns);
	}

	public void advanceLine() {
		int len = lines.length;
		int c = getCursorRow();
		int nextLine = c+1;

		// Once the scrollback limit is reached, every row shifts up by one in place. The cursor
		// and both offsets stay as they are, and the last row is replaced by a new blank row.
		if (nextLine >= scrollbackLimit) {
			System.arraycopy(lines, 1, lines, 0, lines.length - 1);
			lines[lines.length - 1] = newBlankRow(columns);
			return;
		}

		if(nextLine >= len)
			addRow();
		// When the cursor reaches the row just below the screen, the screen scrolls down by one.
		if (nextLine == (getScreenOffset()+getRows()))
			incrementScreenOffset();
		setCursorRow(nextLine);

		// The view follows the screen whenever the cursor moves down.
		if(getScreenOffset() != getDrawOffset())
			setDrawOffset(getScreenOffset());

		len = lines.length;
		int limit = getScrollbackLimit();
		if (len > limit) {
			//Start deleting lines
			while (lines.length > limit) {
				// Each removed top row shifts every index down by one, so the screen offset and
				// cursor row drop with it; with limit 1000 and 1001 rows one row goes.
				removeRow(0);
				decrementScreenOffset();
				setCursorRow(getCursorRow() - 1);
			}
			setDrawOffset(getScreenOffset());
		}
	}

	public void setInvisibleAttr(boolean invisibleAttr) {
		this.invisibleAttr = invisibleAttr;
	}

	public long[] getRow(int rowNumber) {
		long[] line;
		try {
			if (rowNumber < 0) {
				// A negative row reads as an all-zero row of the current width that is not stored
				// anywhere.
				line = new long[getColumns()];
			} else {
				if (rowNumber >= lines.length) {
					while (lines.length <= rowNumber) {
						addRow();
					}
				}
				// Returns the stored array itself, so writes to it change the buffer.
				line = lines[rowNumber];
			}
		} catch (Exception e) {
			String s = "Line number: %d, Total lines: %d, Screen offset: %d";
			ErrorReporter.getInstance().getListener().report(
					e,String.format(
					s,
					rowNumber,
					lines.length,
					screenOffset));
			line = new long[getColumns()];
		}
		return line;
	}

	public synchronized int getRows() {
		return rows;
	}

	/**
	 * Returns a copy of the given row, sized to the current number of columns.
	 */
	public long[] getRowCopy(int sourceRow) {
		long[] line;
		try {
			if (sourceRow < 0) {
				line = new long[getColumns()];
			} else {
				if (sourceRow >= lines.length) {
					while (lines.length <= sourceRow) {
						addRow();
					}
				}
				// Rows shorter than columns leave the rest of the copy as zero cells.
				line = new long[columns];
				// If the source row is longer than columns, only the first columns cells are copied.
				System.arraycopy(lines[sourceRow], 0, line, 0, Math.min(lines[sourceRow].length, columns));
			}
		} catch (Exception e) {
			String s = "Line number: %d, Total lines: %d, Screen offset: %d";
			ErrorReporter.getInstance().getListener().report(
					e,String.format(
							s,
							sourceRow,
							lines.length,
							screenOffset
					)
			);
			line = new long[columns];
		}
		return line;
	}

	public synchronized int getColumns() {
		return columns;
	}

	public void removeRow(int rowNumber)
	{
		if (rowNumber >= lines.length) {
			while (lines.length <= rowNumber) {
				addRow();
			}
		}
		// Rows after rowNumber move up one and the array shrinks by one.
		lines = ArrayUtils.remove(lines, rowNumber);
	}

	public synchronized int getLineCount()
	{
		return lines.length;
	}

	public synchronized void setRows(int rows) {
		if (rows > 0) {
			this.rows = rows;
			// The scrollback limit is raised to at least the screen height.
			if (getScrollbackLimit() < this.rows) setScrollbackLimit(this.rows);
		}
	}

	public int getCursorColumn() {
		return cursorColumn;
	}

	public synchronized void setColumns(int columns) {
		if (columns > 0) {
			// Only the width is stored; existing rows keep their length until rewritten, which is
			// why the copy methods pad or cut to columns.
			this.columns = columns;
		}
	}

	public int getCursorRow() {
		return cursorRow;
	}

	public void setCursorColumn(int currentCol) {
		// Example with 80 columns: 85 becomes 80 when wrapAtEnd is on and 79 when off; -3 becomes
		// 0.
		if (currentCol < 0 || currentCol >= columns) {
			if (currentCol < 0) currentCol = 0;
			if (currentCol >= columns) {
				if (wrapAtEnd) {
					currentCol = columns;
				} else {
					currentCol = columns - 1;
				}
			}
		}
		cursorColumn = currentCol;
	}

	public int getScrollbackLimit() {
		return scrollbackLimit;
	}

	public void setCursorRow(int cursorRow) {
		if (cursorRow < 0) {
			cursorRow = 0;
		}
		// Blank rows are appended until the cursor row exists.
		if (cursorRow >= lines.length) {
			while (lines.length <= cursorRow) {
				addRow();
			}
		}
		this.cursorRow = cursorRow;
	}

	public int getScreenOffset() {
		return screenOffset;
	}

	public void setScrollbackLimit(int scrollbackLimit) {
		// A limit below the screen height becomes rows + 1: with 24 rows, 10 becomes 25.
		if (scrollbackLimit < getRows())
			scrollbackLimit = getRows()+1;
		this.scrollbackLimit = scrollbackLimit;
		Log.v("ScreenBackBuffer", "Back Buffer Limit = "+Integer.toString(scrollbackLimit));
	}

	public void incrementScreenOffset() {
		screenOffset++;
	}

	public void setDrawOffset(int drawOffset) {
		this.drawOffset = drawOffset;
	}

	public void decrementScreenOffset() {
		screenOffset--;
	}

	public int getDrawOffset() {
		return drawOffset;
	}

	public long[][] getVisibleLines()
	{
		int dataindex = drawOffset;
		// Grows lines so that drawOffset + rows rows exist, then copies each into a fresh array; a
		// failed copy leaves that row as zeros and is reported.
		int s = ensureCapacity(dataindex,rows);
		long[][] lines = new long[rows][columns];
		for(int i=0,j=dataindex;j<dataindex+s;i++,j++) {
			try {
				lines[i] = getRowCopy(j);
			} catch (Exception e) {
				ErrorReporter.getInstance().getListener().report(e,String.format(
						"mShowScreenOffset = %d; size = %d; i = &d; mBackBufferData.size = %d",
						dataindex,
						s,
						j,
						this.lines.length
				));
			}
		}
		return lines;
	}

	/**
	 * Returns a copy of all lines, each cut or padded to the current number of columns.
	 */
	public long[][] snapshotLines() {
		// Each row is copied into its own array, so later changes to the buffer do not show in the
		// result.
		long[][] copyLines = new long[lines.length][columns];
		int l = lines.length;
		for (int x=0;x<l;x++) {
			System.arraycopy(lines[x], 0, copyLines[x], 0, Math.min(lines[x].length, columns));
		}
		return copyLines;
	}

	public boolean isWrapAtEnd() {
		return wrapAtEnd;
	}

	public CharAttributes getCursorState() {
		return cursorState;
	}

	public boolean isReverseWrap() {
		return reverseWrap;
	}

	@Override public String toString() {
		// Building the text may append rows, since getVisibleLines grows the buffer.
		long[][] visibleLines = getVisibleLines();
		return String.format(Locale.US,"Screen Back Buffer: %dx%d%n" +
						"Current offset for drawing: %d%n" +
						"Current offset for screen: %d%n" +
						"Total lines on screen: %d%n" +
						"Cursor: %dx%d%n" +
						"%s",
				getRows(),
				getColumns(),
				drawOffset,
				screenOffset,
				lines.length,
				cursorColumn,
				cursorRow, formatLines(visibleLines));
	}

	public boolean isInvisibleAttr() {
		return invisibleAttr;
	}

	/**
	 * Returns the live array, so a caller's changes move the tab stops.
	 */
	public boolean[] getTabStops() {
		return tabStops;
	}
}

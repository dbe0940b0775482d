/*
 * Runs escape sequences through an EscapeParser bound to a fresh xterm TerminalDisplay under
 * Robolectric and checks the cells they leave behind: wrapping and scrollback, scroll regions,
 * graphic rendition, insert and delete, the alternate screen, colour changes and resizing. Each
 * test first calls open, which builds the display and parser that both helpers rely on, then
 * writes text and reads it back through row or CellUtils.
 */
package com.valmenex.terminal.emulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valmenex.terminal.colors.ColorSchemes;
import com.valmenex.terminal.display.TerminalDisplay;
import com.valmenex.terminal.display.TerminalFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// the library on its own, without the app's application class
@Config(application = Application.class)
public class EscapeParserTest {

    private TerminalDisplay display;
    private EscapeParser parser;

    /**
     * Must run before any write, since only this sets the display and parser fields; each test
     * gets its own display, so no state carries over between tests.
     */
    private void open(int columns, int rows) {
        display = TerminalFactory.create("xterm", columns, rows);
        display.setColorScheme(ColorSchemes.getScheme("Default"));
        parser = new EscapeParser(display);
    }

    /**
     * Joins the character of every cell of one visible row and cuts trailing spaces, so a row of
     * blanks compares equal to the empty string.
     */
    private String row(int row) {
        StringBuilder text = new StringBuilder();
        for (long cell : display.getLines()[row]) {
            text.append(CellUtils.getChar(cell));
        }
        return text.toString().replaceAll(" +$", "");
    }

    @Test
    public void longLinesWrapAndOldLinesScrollIntoHistory() {
        open(5, 3);
        // At 5 columns "abcdefg" wraps into "abcde" and "fg", and 1, 2 and 3 follow on new lines,
        // giving five lines for three rows, so two scroll into history and the offset is 2;
        // scrolling the view by -2 brings them back into rows 0 and 1.
        parser.write("abcdefg\r\n1\r\n2\r\n3");

        assertEquals("1", row(0));
        assertEquals("2", row(1));
        assertEquals("3", row(2));
        assertEquals(2, display.getBufferOffset());
        display.scrollViewUp(-2);
        assertEquals("abcde", row(0));
        assertEquals("fg", row(1));
    }

    @Test
    public void lineFeedInsideScrollRegionMovesOnlyTheRegion() {
        open(5, 4);
        // ESC[2;3r limits scrolling to rows 2 and 3, ESC[3;1H puts the cursor on row 3, the
        // region's bottom, so the line feed drops "b", lifts "c" and blanks row 3 while rows 1 and
        // 4 stay put.
        parser.write("a\r\nb\r\nc\r\nd\033[2;3r\033[3;1H\n");

        assertEquals("a", row(0));
        assertEquals("c", row(1));
        assertEquals("", row(2));
        assertEquals("d", row(3));
    }

    @Test
    public void graphicRenditionAndEraseKeepTheCurrentColours() {
        open(10, 2);
        parser.write("\033[1;38;5;196;48;5;21mA\033[0;7mB\033[0mC\r\n\033[44mxyz\033[1G\033[K");

        long[] cells = display.getLines()[0];
        assertTrue(CellUtils.isBold(cells[0]));
        assertEquals(196, CellUtils.getForeColor(cells[0]));
        assertEquals(21, CellUtils.getBackColor(cells[0]));
        assertTrue(CellUtils.isInverse(cells[1]) && !CellUtils.isBold(cells[1]));
        assertEquals(-1, CellUtils.getBackColor(cells[2]));
        assertEquals("", row(1));
        assertEquals(4, CellUtils.getBackColor(display.getLines()[1][5]));

        // 27 ends only the inverse; 3 (italic) is not drawn and leaves the rest as it was
        parser.write("\033[0m\033[31;7mA\033[27;3mB");
        // Row 1, column 1, because the erase above left the cursor at column 0 of row 1, where "A"
        // went.
        long b = display.getLines()[1][1];
        assertEquals('B', CellUtils.getChar(b));
        assertEquals(1, CellUtils.getForeColor(b));
        assertFalse(CellUtils.isInverse(b));
    }

    @Test
    public void charactersAreDeletedAndInsertedAtTheCursor() {
        open(10, 1);
        // ESC[1;3H puts the cursor on "c" and ESC[2P deletes "cd", pulling "ef" left.
        parser.write("abcdef\033[1;3H\033[2P");
        assertEquals("abef", row(0));
        // ESC[1;2H puts the cursor on "b" and ESC[2@ inserts two blanks there, pushing "bef"
        // right.
        parser.write("\033[1;2H\033[2@");
        assertEquals("a  bef", row(0));
        // ESC[2K clears the whole line, carriage return goes to column 1, and ESC[3b repeats the
        // last printed "b" three times before "c".
        parser.write("\033[2K\rab\033[3bc");
        assertEquals("abbbbc", row(0));
        // an inserted blank takes the colour and inverse of the cursor, and no background
        parser.write("\033[31;7m\033[1G\033[@");
        long blank = display.getLines()[0][0];
        assertEquals(1, CellUtils.getForeColor(blank));
        assertEquals(-1, CellUtils.getBackColor(blank));
        assertTrue(CellUtils.isInverse(blank) && !CellUtils.isItalic(blank));
    }

    @Test
    public void alternateScreenGivesBackTheMainScreenAndCursor() {
        open(10, 2);
        // "screen" lands on row 2 of the alternate screen only, so leaving it with ESC[?1049l
        // shows an empty row 2 and puts the cursor back just after "main", where "!" is written.
        parser.write("main\033[?1049hfull\033[2;2Hscreen");
        assertEquals("full", row(0));
        parser.write("\033[?1049l!");
        assertEquals("main!", row(0));
        assertEquals("", row(1));
    }

    @Test
    public void colourChangeOfOneDisplayLeavesTheSharedSchemeAlone() {
        open(10, 1);
        int background = ColorSchemes.getScheme("Default").getBackgroundColor();
        // OSC 11 with rgb:12/34/56, ended by BEL, sets the background to opaque 0x123456 for this
        // display alone, and the "x" after BEL prints as ordinary text.
        parser.write("\033]11;rgb:12/34/56\007x");

        assertEquals(0xff123456, display.getState().getBackgroundColor());
        assertEquals(background, ColorSchemes.getScheme("Default").getBackgroundColor());
        assertEquals("x", row(0));
    }

    @Test
    public void narrowingTheScreenWrapsLinesAndWideningJoinsThem() {
        open(10, 3);
        parser.write("abcdefgh\r\nxy\r\n123456");
        // Three rows of four columns: "abcdefgh" splits into two lines and "123456" into "1234"
        // and "56", five lines in all, so the buffer lines read here include the one pushed into
        // history; resizing back to ten columns joins the split pieces again.
        display.resize(3, 4);
        assertEquals(4, display.getColumns());
        StringBuilder all = new StringBuilder();
        for (long[] line : display.getBufferLines()) {
            for (long cell : line) all.append(CellUtils.getChar(cell));
            all.append('|');
        }
        assertEquals("abcd|efgh|xy  |1234|56  |", all.toString());

        display.resize(3, 10);
        assertEquals("abcdefgh", row(0));
        assertEquals("xy", row(1));
        assertEquals("123456", row(2));
    }
}

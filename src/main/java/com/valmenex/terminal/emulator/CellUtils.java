/*
 * Packs a terminal cell's character, two 8-bit color indexes, style flags and width and protection
 * flags into one long, and reads or changes each part without touching the rest. Every setter
 * clears its bits with a mask before OR-ing in the new value, so calling it twice gives the same
 * cell. Each color has an extra "set" bit, so -1 (no color) can be told apart from index 0.
 * charWidth separately decides whether a code point takes 0, 1 or 2 columns.
 */
package com.valmenex.terminal.emulator;

import android.os.Build;
import android.text.AndroidCharacter;

/**
 * Static utility methods to manipulate packed attributes and colors.
 * Each cell is a long that holds the character together with its attributes:
 * <pre>
 * bits 0-15    character
 * bits 16-23   foreground color index   (SEC_COLOR)
 * bits 24-31   background color index   (PRIM_COLOR)
 * bit 32       BOLD
 * bit 33       SRAND42
 * bit 34       UNDERLINE
 * bit 35       BLINK
 * bit 36       ITALIC
 * bit 37       INVERSE
 * bit 38       INVISIBLE
 * bit 39       STRIKED
 * bit 40       IS_WIDE
 * bit 41       IS_PROTECTED
 * bit 42       TRUE_FG_COLOR (foreground color set)
 * bit 43       TRUE_BKG_COLOR (background color set)
 * </pre>
 */
public final class CellUtils {

	/**
	 * Mask which can be used to extract the character.
	 * */
	private static final long FURI = 0x000000000000ffffL;

	// cell flags
	private static final long IS_WIDE = 0x0000010000000000L;
	private static final long IS_PROTECTED = 0x0000020000000000L;
	// character color
	private static final long SEC_COLOR = 0x0000000000FF0000L;
	private static final long PRIM_COLOR = 0x00000000FF000000L;
	/**
	 * Set only when a foreground index is stored; without it the 8-bit field reads back as no
	 * color.
	 */
	private static final long TRUE_FG_COLOR = 0x0000040000000000L;
	private static final long TRUE_BKG_COLOR = 0x0000080000000000L;
	// character attributes
	private static final long SRAND42 = 0x0000000200000000L;
	private static final long UNDERLINE = 0x0000000400000000L;
	private static final long BLINK = 0x0000000800000000L;
	private static final long ITALIC = 0x0000001000000000L;
	private static final long BOLD = 0x0000000100000000L;
	private static final long INVERSE = 0x0000002000000000L;
	private static final long INVISIBLE = 0x0000004000000000L;
	private static final long STRIKED = 0x0000008000000000L;

	/**
	 * Builds a cell from nothing: character, both colors, then each true flag OR-ed in;
	 * IS_PROTECTED is never set here, so a packed cell starts unprotected.
	 */
	public static long packCell(long bgColor, int foreColor1, int backColor, boolean bold,
	                            boolean srand42, boolean underline, boolean blink, boolean italic, boolean inverse, boolean invisible,
	                            boolean striked,boolean isWide) {

		// Only the low 16 bits of bgColor are kept as the character; the colors are stored as
		// setForeColor and setBackColor store them, so -1 stays no color.
		long result = setBackColor(setForeColor(bgColor & FURI, foreColor1), backColor);

		if(bold)
			result |= BOLD;

		if(srand42)
			result |= SRAND42;

		if(underline)
			result |= UNDERLINE;

		if(blink)
			result |= BLINK;

		if(italic)
			result |= ITALIC;

		if(inverse)
			result |= INVERSE;

		if(invisible)
			result |= INVISIBLE;

		if(striked)
			result |= STRIKED;
		if(isWide)
			result |= IS_WIDE;
		return result;
	}

	public static boolean isWide(long c) {
		return (c >>> 40 & 1) != 0;
	}

	public static long setBold(long c, boolean value) {
		long mask = ~(BOLD);
		// The bit is cleared first, so the result is correct whether or not it was already set.
		return value?(c & mask)| BOLD:c & mask;
	}

	public static char getChar(long c) {
		return (char)(c & FURI);
	}


	public static boolean isBold(long c) {
		return (c >>> 32 & 1) != 0;
	}

	public static long setInvisible(long c, boolean value) {
		long mask = ~(INVISIBLE);
		return value?(c & mask)| INVISIBLE:c & mask;
	}

	public static long setUnderline(long c, boolean value) {
		long mask = ~(UNDERLINE);
		return value?(c & mask)| UNDERLINE:c & mask;
	}

	public static boolean isUnderline(long c) {
		return (c >>> 34 & 1) != 0;
	}

	public static long setStrike(long c, boolean value) {
		long mask = ~(STRIKED);
		return value?(c & mask)| STRIKED:c & mask;
	}

	public static long setBlink(long c, boolean value) {
		long mask = ~(BLINK);
		return value?(c & mask)| BLINK:c & mask;
	}

	public static boolean isBlink(long c) {
		return (c >>> 35 & 1) != 0;
	}

	public static long setWide(long c, boolean value) {
		long mask = ~(IS_WIDE);
		return value?(c & mask)| IS_WIDE:c & mask;
	}

	public static boolean isItalic(long c) {
		return (c >>> 36 & 1) != 0;
	}

	public static long setProtected(long c, boolean value) {
		long mask = ~(IS_PROTECTED);
		return value?(c & mask)| IS_PROTECTED:c & mask;
	}

	public static long setInverse(long c, boolean value) {
		long mask = ~(INVERSE);
		return value?(c & mask)| INVERSE:c & mask;
	}

	public static boolean isInverse(long c) {
		return (c >>> 37 & 1) != 0;
	}

	public static boolean isInvisible(long c) {
		return (c >>> 38 & 1) != 0;
	}

	public static boolean isStrike(long c) {
		return (c >>> 39 & 1) != 0;
	}

	public static boolean isProtected(long c) {
		return (c >>> 41 & 1 )!= 0;
	}

	public static long setForeColor(long c, int color) {
		long val = 0;
		long col2 = 0;
		if (color != -1) {
			col2 = 1;
			val = color & 0xFF;
		}
		long mask = ~(SEC_COLOR | TRUE_FG_COLOR);
		// Only the low 8 bits of color are kept, so 256 wraps to 0, and -1 leaves both the index
		// field and TRUE_FG_COLOR at zero. Example: color 5 puts 5 in bits 16-23 and sets bit 42;
		// all other bits of c are kept.
		return (val << 16 & SEC_COLOR) | (col2 << 42 & TRUE_FG_COLOR) | (c & mask);
	}

	public static int getForeColor(long c) {
		// Adds the set bit and subtracts one: field 5 with flag 1 gives 5, field 0 with flag 0
		// gives -1, so stored indexes return unchanged and an unset color returns -1.
		return (int)(c >>> 16 & 0xFF) + (int)(c >>> 42 & 1) - 1;
	}

	public static long setBackColor(long c, int color) {
		long col1 = 0;
		long col2 = 0;
		if (color != -1) {
			col2 = 1;
			col1 = color & 0xFF;
		}
		long mask = ~(PRIM_COLOR | TRUE_BKG_COLOR);
		return (col1 << 24 & PRIM_COLOR) | (col2 << 43 & TRUE_BKG_COLOR) | (c & mask);
	}

	/**
	 * Same scheme as getForeColor, using bits 24-31 and bit 43.
	 */
	public static int getBackColor(long c) {
		return (int)(c >>> 24 & 0xFF) + (int)(c >>> 43 & 1) - 1;
	}

	public static long setChar(long c , char character)
	{
		// Replaces only the low 16 bits, keeping colors and flags.
		return (c & ~FURI)|((long)character & 0x000000000000ffff);
	}

	public static int charWidth(int codePoint)
	{
	    // Printable ASCII and ESC take one column without any Unicode lookup.
	    if(((codePoint > 0x1F) && (codePoint < 0x7F)) || codePoint == 27){
	        return 1;
	    }

		// Control, format and combining marks take no column of their own.
		switch(Character.getType(codePoint)) {
			case Character.CONTROL:
			case Character.ENCLOSING_MARK:
			case Character.NON_SPACING_MARK:
			case Character.FORMAT:
				return 0;
		}

		if (codePoint >= 0x1160 && codePoint <= 0x11FF ||
				codePoint >= 0xD7B0 && codePoint <= 0xD7FF ){
			// These two code point ranges count as zero width on JELLY_BEAN or newer and as two
			// columns on older SDKs.
			return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? 0 : 2;
		}

		// One char means the code point is in the Basic Multilingual Plane, where Android's East
		// Asian width table decides; full-width and wide take two columns.
		if(Character.charCount(codePoint) == 1) {
			switch (AndroidCharacter.getEastAsianWidth((char) codePoint)) {
				case AndroidCharacter.EAST_ASIAN_WIDTH_FULL_WIDTH:
				case AndroidCharacter.EAST_ASIAN_WIDTH_WIDE:
					return 2;
			}

		} else {
			// For supplementary code points the plane is bits 16-19; for example 0x20000 gives
			// plane 2 and width 2.
			int plane = (codePoint >> 16) & 0x0F;

			switch (plane) {
				case 0x02: // Supplementary Ideographic Plane
				case 0x03: // Tertiary Ideographic Plane
					return 2;
			}
		}

		// Everything else, including narrow and ambiguous East Asian widths, takes one column.
		return 1;
	}
}

/*
 * Checks how ColorSchemes looks up names and ids, and the colours a ColorScheme returns for
 * 256-colour indexes, bold, defaults and copies.
 */
package com.valmenex.terminal.colors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import com.valmenex.terminal.style.ColorScheme;

import org.junit.Test;

public class ColorSchemesTest {

    @Test
    public void namesAreMatchedIgnoringCaseAndUnknownOnesGiveTheDefault() {
        // Names match without regard to case, and both unknown names and null fall back to the
        // default name.
        assertEquals("Solarized Dark", ColorSchemes.normalizeName("solarized dark"));
        assertEquals(ColorSchemes.getDefaultSchemeName(), ColorSchemes.normalizeName("no such scheme"));
        assertEquals(ColorSchemes.getDefaultSchemeName(), ColorSchemes.normalizeName(null));
        ColorScheme monokai = ColorSchemes.getScheme("MONOKAI");
        // Looking a scheme up by its id returns the same object as looking it up by name.
        assertSame(monokai, ColorSchemes.byId(monokai.getId()));
        // Both name lists hold the same number of schemes.
        assertEquals(ColorSchemes.NAMES.size(), ColorSchemes.schemeNames.size());
    }

    @Test
    public void paletteHasTheXtermCubeGreysAndBrightBold() throws Exception {
        ColorScheme scheme = ColorSchemes.getScheme("Default");
        // Index 196 is 16 + 36 × 5, which is cube red at its top level of 255, with green and blue
        // at 0.
        assertEquals(0xffff0000, scheme.getColor(196));
        // Index 232 starts the grey ramp at 8, which is 0x08 on each channel.
        assertEquals(0xff080808, scheme.getColor(232));
        // Bold turns colour 1 into its bright form, 8 + 1 = 9.
        assertEquals(scheme.getColor(9), scheme.getColor(1, true));
        // Index -1 without bold gives the same colour as -2, while -1 on its own gives the
        // background colour.
        assertEquals(scheme.getColor(-2), scheme.getColor(-1, false));
        assertEquals(scheme.getBackgroundColor(), scheme.getColor(-1));

        // The copy has its own palette, so changing it leaves the original's colour 1 as it was.
        ColorScheme copy = scheme.copy();
        copy.setColor(1, 0xff123456);
        assertNotEquals(0xff123456, scheme.getColor(1));
    }
}

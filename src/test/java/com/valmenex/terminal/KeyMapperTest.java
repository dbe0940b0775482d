/*
 * Checks KeyMapper's control-key mapping, and how KeyEvent2 reads a trigger's preference string
 * into a key type, code or text.
 */
package com.valmenex.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class KeyMapperTest {

    @Test
    public void controlCombinationsGiveTheControlCodes() {
        // Letters of either case give their place in the alphabet: a is 1 and C is 3.
        assertEquals(1, KeyMapper.toControlChar('a'));
        assertEquals(3, KeyMapper.toControlChar('C'));
        // Symbols give their ASCII code masked to five bits: [ is 0x5B, giving 27, and _ is 0x5F,
        // giving 31.
        assertEquals(27, KeyMapper.toControlChar('['));
        assertEquals(31, KeyMapper.toControlChar('_'));
        // Space and 2 both give NUL, 4 gives 28, ? gives DEL 127, and an unmapped digit such as 1
        // comes back unchanged.
        assertEquals(0, KeyMapper.toControlChar(' '));
        assertEquals(0, KeyMapper.toControlChar('2'));
        assertEquals(28, KeyMapper.toControlChar('4'));
        assertEquals(127, KeyMapper.toControlChar('?'));
        assertEquals('1', KeyMapper.toControlChar('1'));
        // The Ctrl key on its own yields no characters.
        assertNull(KeyMapper.toChars(Key.Key_Ctrl));
    }

    @Test
    public void triggerActionsAreReadFromTheirPreferenceValue() {
        KeyEvent2 ctrlC = new KeyEvent2("Ctrl+C");
        assertEquals(KeyEvent2.KeyType.Other_Key, ctrlC.getType());
        assertEquals(KeyEvent2.KeyCode.CtrlC, ctrlC.getCode());
        // Names are matched without regard to case, so tab is a known key.
        assertEquals(KeyEvent2.KeyType.Other_Key, new KeyEvent2("tab").getType());
        assertEquals(KeyEvent2.KeyType.Disabled, new KeyEvent2("Disabled").getType());
        // A string that names no key is kept as text, exactly as written.
        KeyEvent2 text = new KeyEvent2("ls -la");
        assertEquals(KeyEvent2.KeyType.Terminal_Key, text.getType());
        assertEquals("ls -la", text.getText());
    }
}

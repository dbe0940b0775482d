/*
 * Builds the fixed list of colour schemes once, in the static block. A scheme's id is its position
 * in insertion order, so Default is 0. Name lookups go through normalizeName, which maps an
 * unknown or null name to Default, so getScheme and getByName always find a scheme. byId throws
 * for an id out of range.
 */
package com.valmenex.terminal.colors;

import com.valmenex.terminal.style.ColorScheme;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The built-in colour schemes, looked up by name or by id (the index in NAMES).
 */
public final class ColorSchemes {
    /**
     * Declared before the static block, so the list exists when add runs during class
     * initialisation.
     */
    private static final List<ColorScheme> SCHEMES = new ArrayList<>();
    public static final List<String> NAMES;
    public static final List<String> schemeNames;

    static {
        // The arguments are foreground, background, cursor and selection with full alpha, then the
        // 16 ANSI colours without alpha.
        add("Default", 0xffe5e5e5, 0xff000000, 0xff00ff00, 0xff4d4d4d,
                0x000000, 0xcd0000, 0x00cd00, 0xcdcd00, 0x0000ee, 0xcd00cd, 0x00cdcd, 0xe5e5e5,
                0x7f7f7f, 0xff0000, 0x00ff00, 0xffff00, 0x5c5cff, 0xff00ff, 0x00ffff, 0xffffff);
        add("Solarized Dark", 0xff839496, 0xff002b36, 0xff93a1a1, 0xff073642,
                0x073642, 0xdc322f, 0x859900, 0xb58900, 0x268bd2, 0xd33682, 0x2aa198, 0xeee8d5,
                0x002b36, 0xcb4b16, 0x586e75, 0x657b83, 0x839496, 0x6c71c4, 0x93a1a1, 0xfdf6e3);
        add("Solarized Light", 0xff657b83, 0xfffdf6e3, 0xff586e75, 0xffeee8d5,
                0x073642, 0xdc322f, 0x859900, 0xb58900, 0x268bd2, 0xd33682, 0x2aa198, 0xeee8d5,
                0x002b36, 0xcb4b16, 0x586e75, 0x657b83, 0x839496, 0x6c71c4, 0x93a1a1, 0xfdf6e3);
        add("Monokai", 0xfff8f8f2, 0xff272822, 0xfff8f8f0, 0xff49483e,
                0x272822, 0xf92672, 0xa6e22e, 0xf4bf75, 0x66d9ef, 0xae81ff, 0xa1efe4, 0xf8f8f2,
                0x75715e, 0xf92672, 0xa6e22e, 0xf4bf75, 0x66d9ef, 0xae81ff, 0xa1efe4, 0xf9f8f5);
        add("Homebrew", 0xff00ff00, 0xff000000, 0xff23ff18, 0xff083905,
                0x000000, 0x990000, 0x00a600, 0x999900, 0x0000b2, 0xb200b2, 0x00a6b2, 0xbfbfbf,
                0x666666, 0xe50000, 0x00d900, 0xe5e500, 0x0000ff, 0xe500e5, 0x00e5e5, 0xe5e5e5);
        List<String> names = new ArrayList<>();
        for (ColorScheme scheme : SCHEMES) {
            names.add(scheme.getName());
        }
        // NAMES is read-only, and schemeNames is the same list.
        NAMES = Collections.unmodifiableList(names);
        schemeNames = NAMES;
    }

    private ColorSchemes() {
    }

    private static void add(String name, int foreground, int background, int cursor, int selection, int... ansi) {
        for (int i = 0; i < ansi.length; i++) {
            // ANSI colours get full alpha here: 0xcd0000 becomes 0xffcd0000.
            ansi[i] |= 0xff000000;
        }
        // The current list size becomes the id, matching the scheme's index in SCHEMES and NAMES.
        SCHEMES.add(new ColorScheme(SCHEMES.size(), name, foreground, background, cursor, selection, ansi));
    }

    public static String getDefaultSchemeName() {
        return NAMES.get(0);
    }

    /**
     * The known name that matches ignoring case, or the default name for an unknown one.
     */
    public static String normalizeName(String name) {
        // Matching ignores case, so "monokai" returns "Monokai".
        for (String known : NAMES) {
            if (known.equalsIgnoreCase(name)) {
                return known;
            }
        }
        return getDefaultSchemeName();
    }

    public static ColorScheme getScheme(String name) {
        return SCHEMES.get(NAMES.indexOf(normalizeName(name)));
    }

    public static ColorScheme getByName(String name) {
        return getScheme(name);
    }

    public static ColorScheme byId(int id) {
        return SCHEMES.get(id);
    }
}

package com.valmenex.terminal.utils;

import com.valmenex.terminal.transport.model.OsType;
import com.valmenex.terminal.transport.ssh.base.types.ShellType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads what the probe commands of an exec session print: the system name, the login shell and
 * the shell history.
 */
public final class OutputParser {
    // Distribution names as /etc/*release spells them, most specific first (Ubuntu and Raspbian
    // also name Debian, CentOS names Fedora, Fedora names Red Hat).
    private static final Object[][] DISTRIBUTIONS = {
            {"raspbian", OsType.Raspbian}, {"ubuntu", OsType.Ubuntu}, {"centos", OsType.Centos},
            {"fedora", OsType.Fedora}, {"mageia", OsType.Mageia}, {"gentoo", OsType.Gentoo},
            {"suse", OsType.Suse}, {"arch linux", OsType.Arch}, {"red hat", OsType.Redhat},
            {"redhat", OsType.Redhat}, {"debian", OsType.Debian}, {"darwin", OsType.OSX},
            {"openbsd", OsType.Openbsd}, {"netbsd", OsType.Netbsd}, {"freebsd", OsType.Freebsd},
            {"linux", OsType.Linux},
    };

    private OutputParser() {
    }

    public static OsType parseOsType(String output) {
        // Lower-casing with a fixed locale keeps matching independent of the device's locale; null
        // is read as empty text and so gives Unknown.
        String text = output == null ? "" : output.toLowerCase(Locale.US);
        for (Object[] distribution : DISTRIBUTIONS) {
            // This is a plain substring test, so the first entry found wins: text naming both
            // "ubuntu" and "debian" gives Ubuntu.
            if (text.contains((String) distribution[0])) {
                return (OsType) distribution[1];
            }
        }
        return OsType.Unknown;
    }

    public static ShellType parseShellType(String output) {
        String shell = output == null ? "" : output.trim();
        // Only the end of the trimmed text counts, so "/bin/bash\n" and "zsh" both match; anything
        // else, null included, is unknown.
        if (shell.endsWith("bash")) {
            return ShellType.bash;
        }
        if (shell.endsWith("zsh")) {
            return ShellType.zsh;
        }
        return ShellType.unknown;
    }

    /**
     * One command a line; zsh's extended entries (": 1500000000:0;ls") lose their time stamp.
     */
    public static List<String> parseHistory(String output) {
        List<String> commands = new ArrayList<>();
        if (output == null) {
            return commands;
        }
        // Splits on LF or CRLF; blank lines drop out after trimming.
        for (String line : output.split("\r?\n")) {
            // Cuts at the first ';' only, so ": 1500000000:0;a;b" keeps "a;b". A line starting ":
            // " without any ';' stays whole.
            if (line.startsWith(": ") && line.indexOf(';') > 0) {
                line = line.substring(line.indexOf(';') + 1);
            }
            line = line.trim();
            if (!line.isEmpty()) {
                commands.add(line);
            }
        }
        return commands;
    }
}

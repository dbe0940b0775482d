/*
 * Plain unit tests of OutputParser's static parsers, with no Android runtime. They pass it sample
 * command output and check the OS type taken from a system name with release text, the shell type
 * taken from a shell path, and the command list taken from history text.
 */
package com.valmenex.terminal.utils;

import static org.junit.Assert.assertEquals;

import com.valmenex.terminal.transport.model.OsType;
import com.valmenex.terminal.transport.ssh.base.types.ShellType;

import org.junit.Test;

import java.util.Arrays;

public class OutputParserTest {

    @Test
    public void systemNameComesFromTheMostSpecificDistribution() {
        // Ubuntu is chosen from NAME even though ID_LIKE names debian.
        assertEquals(OsType.Ubuntu, OutputParser.parseOsType("Linux\n\"NAME=\"Ubuntu\"\nID_LIKE=debian\"\n"));
        assertEquals(OsType.Centos, OutputParser.parseOsType("Linux\n\"NAME=\"CentOS Linux\" ID_LIKE=\"rhel fedora\"\"\n"));
        assertEquals(OsType.OSX, OutputParser.parseOsType("Darwin\n"));
        // Linux with empty release text stays plain Linux.
        assertEquals(OsType.Linux, OutputParser.parseOsType("Linux\n\"\"\n"));
        // Text with no known system name gives Unknown.
        assertEquals(OsType.Unknown, OutputParser.parseOsType(OsType.Unknown.name()));
    }

    @Test
    public void shellAndHistoryAreRead() {
        assertEquals(ShellType.bash, OutputParser.parseShellType("/bin/bash\n"));
        assertEquals(ShellType.zsh, OutputParser.parseShellType("/usr/bin/zsh"));
        // An empty path gives unknown.
        assertEquals(ShellType.unknown, OutputParser.parseShellType(""));
        assertEquals(Arrays.asList("ls -la", "cd /tmp"),
                OutputParser.parseHistory(": 1500000000:0;ls -la\n\ncd /tmp\n"));
    }
}

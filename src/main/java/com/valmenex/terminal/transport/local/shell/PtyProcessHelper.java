package com.valmenex.terminal.transport.local.shell;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Runs a process on a new pseudo-terminal (native part: src/main/c/pty.c, built by the build into
 * the file that the system property pty.library names; without it, the app's own libpty).
 */
public class PtyProcessHelper {

    static {
        // Runs once per class loader, when the class is first initialised.
        String library = System.getProperty("pty.library");
        if (library == null) {
            // On a device the app carries libpty.so.
            System.loadLibrary("pty");
        } else {
            // A copy per class loader, since a native library binds to the first loader that loads it.
            try {
                Path copy = Files.createTempFile("libpty", ".so");
                Files.copy(Paths.get(library), copy, StandardCopyOption.REPLACE_EXISTING);
                copy.toFile().deleteOnExit();
                System.load(copy.toString());
            } catch (IOException e) {
                // An Error leaves the static initializer unwrapped, so callers see the same error
                // as for a missing library.
                throw new UnsatisfiedLinkError(e.toString());
            }
        }
    }

    /**
     * Starts cmd with args (args[0] is the process name) on a new pty, with envVars added to this
     * process's environment; stores the pid in processId[0] and returns the pty's master side.
     */
    public static native FileDescriptor createSubprocess(String cmd, String[] args, String[] envVars, int[] processId);

    public static native void setPtyWindowSize(FileDescriptor fd, int columns, int rows, int widthPixels, int heightPixels);

    /**
     * Blocks until the process exits; returns its exit code, or 128 plus the signal that ended it.
     */
    public static native int waitFor(int processId);

    /**
     * Sends SIGHUP to the process group that the process leads.
     */
    public static native void hangupProcessGroup(int processId);

    /**
     * fd is the master side that createSubprocess returned.
     */
    public static native void close(FileDescriptor fd);
}

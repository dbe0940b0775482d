package com.server.auditor.ssh.client.util.shell;

import android.content.Context;

import com.server.auditor.ssh.client.app.TermiusApplication;

import java.io.File;

/**
 * Paths of the app's own binaries (the shell and the mosh client) and of the terminfo database
 * they read, all under the app's private data folder.
 */
public class ShellPathProvider {

    public static String getBinaryDirectory(Context context) {
        // getDir creates the private folder if it is missing.
        return context.getDir("bin", Context.MODE_PRIVATE).getAbsolutePath();
    }

    public static String getPath(Context context, String binaryName) {
        return new File(getBinaryDirectory(context), binaryName).getAbsolutePath();
    }

    public static String getTerminfoPath() {
        // This uses the application instance, so no Context argument is needed.
        return TermiusApplication.getInstance().getDir("terminfo", Context.MODE_PRIVATE).getAbsolutePath();
    }
}

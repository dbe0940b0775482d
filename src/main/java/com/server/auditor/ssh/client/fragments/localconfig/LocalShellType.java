/*
 * Three local shell choices whose ordinals match the spinner positions in the editor; each returns
 * the text used as the path field's hint, and for BASH that is the resolved bash binary path.
 */
package com.server.auditor.ssh.client.fragments.localconfig;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.util.shell.ShellPathProvider;

enum LocalShellType {
    SH {
        @Override
        public String getHint() {
            return TermiusApplication.getInstance().getString(R.string.path_local_sh_hint);
        }
    }, BASH {
        @Override
        public String getHint() {
            return ShellPathProvider.getPath(TermiusApplication.getInstance(), "bash_bin");
        }
    }, CUSTOM {
        @Override
        public String getHint() {
            return TermiusApplication.getInstance().getString(R.string.path_local_hint);
        }
    };

    /**
     * Indexes values() directly, so an index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
     */
    public static LocalShellType fromIndex(int index) {
        return LocalShellType.values()[index];
    }

    public abstract String getHint();
}

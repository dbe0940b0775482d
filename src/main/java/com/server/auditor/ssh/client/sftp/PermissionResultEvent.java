package com.server.auditor.ssh.client.sftp;

/**
 * A permission answer that the terminal screen received, passed on to the SFTP pages inside it.
 */
public class PermissionResultEvent {
    private final int requestCode;
    /**
     * Both arrays are kept as passed, not copied. In Android's permission result, grantResults[i]
     * answers permissions[i].
     */
    private final String[] permissions;
    private final int[] grantResults;

    public PermissionResultEvent(int requestCode, String[] permissions, int[] grantResults) {
        this.requestCode = requestCode;
        this.permissions = permissions;
        this.grantResults = grantResults;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public int[] getGrantResults() {
        return grantResults;
    }
}

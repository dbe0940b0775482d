package com.server.auditor.ssh.client;

/**
 * Attribute sets that custom views read from their layouts (declared in res/values/attrs.xml).
 */
public final class Attrs {

    private Attrs() {
    }

    /**
     * Holds only attribute arrays; an index into one follows the order R.styleable gives.
     */
    public static final class Styleable {

        /** Index 0: sshKeyEnabled, index 1: identityFlipEnabled. */
        public static final int[] IdentityEditorLayout = R.styleable.IdentityEditorLayout;

        private Styleable() {
        }
    }
}

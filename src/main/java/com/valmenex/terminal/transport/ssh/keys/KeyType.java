/*
 * Lists the key algorithms that can be generated. toCode maps each one to the integer type code
 * passed to JSch's KeyPair.genKeyPair.
 */
package com.valmenex.terminal.transport.ssh.keys;

public enum KeyType {

    RSA,
    DSA,
    ECDSA,
    ED25519;

    public static int toCode(KeyType type) {
        switch (type) {
            case RSA:
                return 2;
            case DSA:
                return 1;
            case ECDSA:
                return 3;
            case ED25519:
                return 5;
        }
        // This fallback returns the same code as RSA.
        return 2;
    }
}

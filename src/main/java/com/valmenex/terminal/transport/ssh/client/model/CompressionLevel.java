package com.valmenex.terminal.transport.ssh.client.model;

/**
 * zlib compression level of an SSH session; Disabled (0) turns compression off.
 */
public enum CompressionLevel {
    Disabled(0), Fast(1), Default(6), Best(9);

    private final int value;

    CompressionLevel(int value) {
        this.value = value;
    }

    /**
     * A null level throws NullPointerException.
     */
    public static int toValue(CompressionLevel level) {
        return level.value;
    }

    /**
     * The highest level that does not exceed value; values below 1 give Disabled.
     */
    public static CompressionLevel fromValue(int value) {
        CompressionLevel result = Disabled;
        // Relies on the constants being declared in ascending order. 5 gives Fast, 7 Default, 100
        // Best and -3 Disabled.
        for (CompressionLevel level : values()) {
            if (level.value <= value) {
                result = level;
            }
        }
        return result;
    }

    public static CompressionLevel of(int value) {
        return fromValue(value);
    }
}

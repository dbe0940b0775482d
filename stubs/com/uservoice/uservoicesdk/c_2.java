package com.uservoice.uservoicesdk;

import android.content.Context;

/**
 * Stand-in for the UserVoice SDK's Session (not served; obfuscated names kept as the code calls
 * them): holds the config that d_2.a(config, context) set.
 */
public class c_2 {

    private static final c_2 instance = new c_2();

    a_2 config;

    public static c_2 a() {
        return instance;
    }

    /** The current config. */
    public a_2 a(Context context) {
        return config;
    }
}

package com.haibison.android.lockpattern.b;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the lock pattern library's Settings (not served; obfuscated names kept as the code
 * calls them).
 */
public class g_2 {

    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("lockpattern_settings", Context.MODE_PRIVATE);
    }

    /** Security settings. */
    public static class b_2 {

        /** Sets whether a created pattern is saved, so that a comparison needs no pattern given. */
        public static void a(Context context, boolean autoSave) {
            preferences(context).edit().putBoolean("auto_save_pattern", autoSave).apply();
        }

        public static boolean isAutoSavePattern(Context context) {
            return preferences(context).getBoolean("auto_save_pattern", false);
        }

        public static void setPattern(Context context, char[] pattern) {
            preferences(context).edit().putString("pattern", String.valueOf(pattern)).apply();
        }

        public static char[] getPattern(Context context) {
            String pattern = preferences(context).getString("pattern", null);
            return pattern != null ? pattern.toCharArray() : null;
        }
    }
}

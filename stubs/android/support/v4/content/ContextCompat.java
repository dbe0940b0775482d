// Stands in for android.support.v4.content.ContextCompat (Android support library): hands on to
// the platform Context.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    /**
     * Needs API 23, where the support class falls back on older platforms.
     */
    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}

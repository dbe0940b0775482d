package com.guide.view.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

/**
 * Stand-in for the guide view library's screen helpers (not served): sizes from the display and
 * the platform's resources.
 */
public class ScreenUtils {

    public static int dipToPx(Context context, float dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * The height that a navigation bar takes at the bottom of the screen, as (0, height).
     */
    public static Point getBottomInset(Context context) {
        Point real = new Point(), usable = new Point();
        sizes(context, real, usable);
        return new Point(0, Math.max(0, real.y - usable.y));
    }

    /**
     * The width that a navigation bar takes at the right of the screen, as (width, 0).
     */
    public static Point getRightInset(Context context) {
        Point real = new Point(), usable = new Point();
        sizes(context, real, usable);
        return new Point(Math.max(0, real.x - usable.x), 0);
    }

    private static void sizes(Context context, Point real, Point usable) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getRealSize(real);
        display.getSize(usable);
    }
}

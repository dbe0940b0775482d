/*
 * Colors an activity's action bar, status bar and navigation bar for one of four theme modes.
 * Static fields shared by all activities remember the current mode and the one before it, so a
 * temporary mode can be undone. setTheme moves the current mode into previousTheme before
 * switching, while Default resets both fields. restoreDefaultTheme reapplies the previous mode and
 * then clears it to Default.
 */
package com.server.auditor.ssh.client.util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.SshBaseFragmentActivity;

public final class ActivityThemeHelper {
    private static ThemeMode previousTheme = ThemeMode.Default;
    private static ThemeMode currentTheme = ThemeMode.Default;

    /**
     * For example, after Terminal and then Selection, previous is Terminal. A restore reapplies
     * Terminal, and a second restore applies Default.
     */
    public static void restoreDefaultTheme(@NonNull Activity activity) {
        setTheme(activity, previousTheme);
        //Reset previous theme, because now it is default
        previousTheme = ThemeMode.Default;
    }

    private static void applyBarColors(Activity activity, int primaryId, int accentId) {
        if (activity == null) {
            return;
        }
        Resources resources = activity.getResources();
        // Only this activity type gets its action bar recolored; other activities change just the
        // system bars.
        if (activity instanceof SshBaseFragmentActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setBackgroundDrawable(new ColorDrawable(resources.getColor(primaryId)));
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The status and navigation bar colors take effect only when the window draws the bar
            // backgrounds, so this flag is set first.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(resources.getColor(accentId));
            activity.getWindow().setNavigationBarColor(resources.getColor(accentId));
        }
    }


    public static void setTheme(@NonNull Activity activity, ThemeMode theme) {
        switch (theme) {
            case Default:
                // Default clears the history too, so a restore made from it stays on Default.
                previousTheme = ThemeMode.Default;
                currentTheme = ThemeMode.Default;
                applyBarColors(activity, R.color.primary, R.color.primary_dark);
                break;
            case Terminal:
                previousTheme = currentTheme;
                currentTheme = ThemeMode.Terminal;
                applyBarColors(activity, R.color.primary, android.R.color.black);
                break;
            case Selection:
                previousTheme = currentTheme;
                currentTheme = ThemeMode.Selection;
                applyBarColors(activity, R.color.accent, R.color.accent_dark);
                break;
            case Search:
                previousTheme = currentTheme;
                currentTheme = ThemeMode.Search;
                applyBarColors(activity, R.color.white, R.color.search_status_bar_color);
                break;
        }
    }

    public enum ThemeMode {
        Default,
        Search,
        Selection,
        Terminal
    }
}

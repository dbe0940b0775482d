/*
 * Extends the connection settings with what the terminal view needs: a CharMetrics style built
 * from the chosen font asset, size and colours, the emulation key, colour scheme, scrollback size,
 * swipe timer and the grid of columns and rows. The constructor layers values in order: global
 * preferences first, then per-connection overrides, then, for a connection tied to a saved host,
 * the group configurator call and host-level fallbacks. The grid comes from the caller when all
 * four dimensions are given, otherwise from measuring one character against the full display size.
 * The class exposes only getters of its own.
 */
package com.server.auditor.ssh.client.ssh.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.valmenex.terminal.style.CharMetrics;
import com.valmenex.terminal.colors.ColorSchemes;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.groupconfig.GroupSshConfigurator;
import com.server.auditor.ssh.client.groupconfig.GroupTelnetConfigurator;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;

import java.util.Arrays;

public class TerminalSettings extends ConnectionSettings {

    private int scrollbackSize;
    private final CharMetrics terminalStyle;
    private final String emulationKey;
    private String colorScheme;
    private int fontSize;
    private int screenWidth = 480;
    private int screenHeight = 640;
    private int columnCount = 80;
    private int rowCount = 20;
    private final int swipeTimer;

    public TerminalSettings(SharedPreferences prefs, AssetManager assets, Connection connection,
                            float density
    ) {
        // Short form with no explicit size, so the grid is measured from the display.
        this(prefs, assets, connection, null, null, null, null, density);
    }

    public TerminalSettings(SharedPreferences prefs, AssetManager assets, Connection connection,
                            Integer width,
                            Integer height,
                            Integer columns,
                            Integer rows,
                            float density
    ) {
        super(prefs);

        final String fontTerminal = prefs.getString("fontTerminal", "fonts/SourceCodePro-Medium.ttf");
        final Typeface typeface = Typeface.createFromAsset(assets, fontTerminal);

        terminalStyle = new CharMetrics();
        terminalStyle.setTypeface(Typeface.create(typeface, Typeface.NORMAL));

        // The swipe timer is stored as an int, unlike the font size and scrollback below, which
        // are stored as strings and parsed.
        swipeTimer = prefs.getInt("swipe_timer_serverauditor", 2);

        String fontSizeString = prefs.getString("fontSize", "12");
        String scrollbackSizeString = prefs.getString("sizeBackBuffer", "1000");

        int fontColor = prefs.getInt("colorFont", 0xFF000000);
        int backColor = prefs.getInt("colorBack", 0xFFFFFFFF);
        int cursorColor = prefs.getInt("colorCursor", Color.argb(50, 0, 255, 0));
        int selectionColor = prefs.getInt("colorSelection", Color.argb(0x64, 0, 0, 0));

        // A malformed scrollback value falls back to 1000 lines.
        try {
            scrollbackSize = Integer.parseInt(scrollbackSizeString);
        } catch (NumberFormatException e) {
            scrollbackSize = Integer.parseInt("1000");
        }

        int derivedFontSize;
        try {
            derivedFontSize = Integer.parseInt(fontSizeString);
        } catch (NumberFormatException e) {
            derivedFontSize = Integer.parseInt("12");
        }

        // Sizes outside 2..72 reset to 12. The style size is scaled by density while fontSize
        // keeps the unscaled value; for example, 14 at density 2.0 gives a style size of 28 and a
        // fontSize of 14.
        if (derivedFontSize > 72 || derivedFontSize < 2) {
            terminalStyle.setFontSize((int) (12 * density));
            fontSize = 12;
        } else {
            terminalStyle.setFontSize((int) (derivedFontSize * density));
            fontSize = derivedFontSize;
        }

        if (connection != null) {
            // A connection font size other than null or -1 replaces the scaled style size, and it
            // skips the 2..72 range check.
            if (connection.getFontSize() != null && connection.getFontSize() != -1) {
                terminalStyle.setFontSize((int) (connection.getFontSize() * density));
            }
        }

        terminalStyle.setBackgroundColor(backColor);
        terminalStyle.setForegroundColor(fontColor);
        terminalStyle.setCursorColor(cursorColor);
        terminalStyle.setSelectionColor(selectionColor);

        emulationKey = prefs.getString("emulationkey", "xterm-256color");
        colorScheme = prefs.getString("color_scheme_settings", ColorSchemes.getDefaultSchemeName());

        // Backspace type defaults to false unless the connection supplies one.
        terminalStyle.setBackspaceType(false);

        if (connection != null) {
            if (connection.getBackspaceType() != null) {
                terminalStyle.setBackspaceType(connection.getBackspaceType());
            }
        }

        // Position of the saved hotkeys value in the resource array, or -1 when the stored value
        // is not in it.
        terminalStyle.setHotkeysIndex(findHotkeysIndex(prefs));

        // Explicit sizes are used only when all four are non-null; a single null switches to
        // measuring.
        if (width != null && height != null && columns != null && rows != null) {
            screenWidth = width;
            screenHeight = height;
            columnCount = columns;
            rowCount = rows;
        } else {
            // Derive the grid size from the width and height of one character on the full screen
            float[] widths = new float["X".length()];

            WindowManager windowManager = (WindowManager) TermiusApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();

            Paint paint = new Paint();
            paint.setTextSize(terminalStyle.getFontSize());
            paint.setTypeface(terminalStyle.getTypeface());
            paint.getTextWidths("X", widths);

            // The advance width of "X" is used as the width of every cell.
            int charWidth = (int) widths[0];
            // Line height is bottom minus top of the font metrics, so it covers the full extent
            // the font can draw, not just the ascent.
            int charHeight = paint.getFontMetricsInt().bottom - paint.getFontMetricsInt().top;

            android.graphics.Point point = new android.graphics.Point();
            display.getSize(point);

            screenWidth = point.x;
            screenHeight = point.y;

            // Integer division drops partial cells: a 1080 px wide display with 16 px characters
            // gives 1080 / 16 = 67 columns.
            columnCount = screenWidth / charWidth;
            rowCount = screenHeight / charHeight;
        }

        Host host = null;
        if (connection != null && connection.getHostId() != null) {
            // The host is loaded from the database only when the connection carries a host id.
            host = AppComponent.getInstance().getHostDBAdapter().getApplicationModel(connection.getHostId());
        }

        if (host != null) {
            // Calls the group configurator for the connection's protocol on the host, then sets
            // the other protocol's config to null. Local is handled like ssh, and any other type
            // changes nothing.
            switch (connection.getType()) {
                case telnet:
                    GroupTelnetConfigurator.patchHostTelnetConfig(host);
                    host.setConfig(com.server.auditor.ssh.client.models.connections.ConnectionType.ssh, null);
                    break;
                case ssh:
                case local:
                    GroupSshConfigurator.patchHostSshConfig(host);
                    host.setConfig(com.server.auditor.ssh.client.models.connections.ConnectionType.telnet, null);
                    break;
                default:
                    break;
            }

            // Colour scheme priority is connection, then host, then the preference read earlier;
            // an empty string counts as unset.
            if (!TextUtils.isEmpty(connection.getColorScheme())) {
                colorScheme = connection.getColorScheme();
            } else if (!TextUtils.isEmpty(host.getColorScheme())) {
                colorScheme = host.getColorScheme();
            }

            // fontSize follows the same connection-then-host order. It does not update
            // terminalStyle, so a size set only on the host changes what getFontSize returns but
            // not the style size.
            if (connection.getFontSize() != null) {
                fontSize = connection.getFontSize();
            } else if (host.getFontSize() != null) {
                fontSize = host.getFontSize();
            }
        } else if (connection != null) {
            if (!TextUtils.isEmpty(connection.getColorScheme())) {
                colorScheme = connection.getColorScheme();
            }
            if (connection.getFontSize() != null) {
                fontSize = connection.getFontSize();
            }
        }
    }

    /**
     * Reads the hotkeys choice under a key and default taken from string resources, then returns
     * its index in the terminal_hotkeys_setting_value array. indexOf gives -1 when the value is
     * not listed.
     */
    private int findHotkeysIndex(SharedPreferences prefs) {
        Context context = TermiusApplication.getAppContext();
        String hotkeysValue = prefs.getString(
                context.getString(R.string.settings_key_hotkeys_settings),
                context.getString(R.string.settings_hotkeys_default_value));

        String[] hotkeysValues = context.getResources().getStringArray(
                R.array.terminal_hotkeys_setting_value);

        return Arrays.asList(hotkeysValues).indexOf(hotkeysValue);
    }

    public int getScrollbackSize() {
        return scrollbackSize;
    }

    public CharMetrics getTerminalStyle() {
        return terminalStyle;
    }

    public String getEmulationKey() {
        return emulationKey;
    }

    public String getColorScheme() {
        return colorScheme;
    }

    public int getFontSize() {
        return fontSize;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getSwipeTimer() {
        return swipeTimer;
    }
}

/*
 * Wires the terminal section of a settings screen to its stored values. setup finds each
 * preference by its key resource, fills its summary from the shared preferences and registers this
 * object as change or click listener. Clicks on font, bell, back buffer, cursor speed and
 * shortcuts open a fragment or dialog; value changes arrive in onPreferenceChange, which stores
 * the value, refreshes the summary and reports it to analytics. setup must run before any
 * callback, because both listener methods pick their branch by comparing the incoming preference
 * with the fields setup assigns.
 */
package com.server.auditor.ssh.client.preferences;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import com.valmenex.terminal.colors.ColorSchemes;
import com.mnm.seekbarpreference.OnValueChangedListener;
import com.mnm.seekbarpreference.SeekBarPreference;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.fragments.shortcuts.ShortcutsFragment;
import com.server.auditor.ssh.client.fragments.picker.FontSettingsFragment;
import com.server.auditor.ssh.client.settings.BasePreferenceHandler;
import com.server.auditor.ssh.client.settings.EditTextPreferenceDialog;
import com.server.auditor.ssh.client.synchronization.api.models.SASettings;
import com.server.auditor.ssh.client.util.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.util.analytics.interval.CountScale;
import com.server.auditor.ssh.client.dialogs.BellSettingsDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TerminalSettingsPreferences extends BasePreferenceHandler
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * Used to swap the font and shortcuts fragments into content_frame, each added to the back
     * stack so Back returns to this screen.
     */
    private final FragmentManager fragmentManager;

    /**
     * The preference fields below are matched by reference in the listener methods, so each must
     * be the same instance that setup registered.
     */
    private PreferenceScreen fontScreen;

    private ListPreference emulationTypeList;
    private ListPreference terminalStyleList;

    private PreferenceScreen bellScreen;

    private CheckBoxPreference pinchToZoomCheck;
    private CheckBoxPreference autocompleteCheck;
    private CheckBoxPreference preventSleepCheck;

    private Preference backBufferPref;

    private SeekBarPreference cursorSpeedPref;

    private ListPreference hotkeysList;
    private Preference shortcutsPref;

    public TerminalSettingsPreferences(Context context, FragmentManager fragmentManager,
                                       PreferenceCategory preferenceCategory) {
        super(context, preferenceCategory);
        this.fragmentManager = fragmentManager;
    }

    /**
     * Opens the font picker as a full fragment rather than a dialog; the callback stores the
     * chosen scheme, size and font and pushes the result to sync.
     */
    private void showFontDialog(final Preference preference) {
        FontSettingsFragment.OnFontSettingsListener callback =
                new FontSettingsFragment.OnFontSettingsListener() {
                    @Override
                    public void onSettingsChosen(Integer fontSize, String colorScheme, FontSettingsFragment.FontChoice font) {
                        // A null fontSize means no size was picked, so the stored size (default
                        // "12") is kept.
                        String font_size = preference.getSharedPreferences()
                                .getString("fontSize", "12");

                        if (fontSize != null)
                            font_size = Integer.toString(fontSize);

                        String currentColorScheme = preferences
                                .getString("color_scheme_settings", ColorSchemes.getDefaultSchemeName());

                        // Fall back to the stored color scheme when none was chosen
                        if (TextUtils.isEmpty(colorScheme))
                            colorScheme = currentColorScheme;

                        // Writes all three values in one asynchronous apply; the scheme goes under
                        // the font screen's own key. font must be non-null, since its path and
                        // name are read without a check.
                        preference
                                .getEditor()
                                .putString(preference.getKey(), colorScheme)
                                .putString("fontSize", font_size)
                                .putString("fontTerminal", font.path)
                                .apply();
                        // Same scheme/size/name summary format as initFontPreference, e.g. scheme
                        // "A", size 14 and a font named "B" give "A/14/B".
                        preference.setSummary(String.format("%s/%s/%s", colorScheme, font_size, font.name));

                        trackSetting("Color Scheme", colorScheme);
                        trackSetting("Font Size", String.valueOf(fontSize));
                        trackSetting("Font Typeface", font.name);
                        // Runs after apply, so the sync snapshot is built once the new values are
                        // in the editor.
                        saveSettings();
                    }
                };
        FontSettingsFragment settingsFragment = FontSettingsFragment.newInstance(true);
        settingsFragment.setCallback(callback);
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, settingsFragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Shows the bell dialog; its callback stores the three bell flags with a synchronous commit
     * and rebuilds the summary.
     */
    private void showBellDialog(final Preference preference) {
        BellSettingsDialog.BellSettingsListener bellSettingsListener =
                new BellSettingsDialog.BellSettingsListener() {
                    @Override
                    public void onSettingsChanged(boolean bellEnabled, boolean vibrationEnabled, boolean soundEnabled) {
                        preference
                                .getEditor()
                                .putBoolean("bell_settings", bellEnabled)
                                .putBoolean("bell_vibration", vibrationEnabled)
                                .putBoolean("bell_sound", soundEnabled)
                                .commit();
                        // Summary mapping matches initBellPreference: enabled with vibration on
                        // and sound off gives settings_bell_vibration, and both off gives
                        // settings_bell_none.
                        if (bellEnabled) {
                            preference.setSummary(vibrationEnabled & soundEnabled
                                    ? R.string.settings_bell_vibration_and_sound
                                    : vibrationEnabled
                                    ? R.string.settings_bell_vibration
                                    : soundEnabled
                                    ? R.string.settings_bell_sound
                                    : R.string.settings_bell_none);
                        } else {
                            preference.setSummary(R.string.settings_bell_disabled);
                        }
                    }
                };
        BellSettingsDialog bellSettingsDialog = new BellSettingsDialog(context);
        bellSettingsDialog.setCallback(bellSettingsListener);
        bellSettingsDialog.createDialog().show();
    }

    /**
     * Maps a stored font path to its display name by position in two parallel arrays. The path
     * must appear in FontValues and both arrays must line up entry for entry, or the index lookup
     * fails.
     */
    private String getFontName(String path) {
        final List<String> values = Arrays.asList(
                context.getResources().getStringArray(R.array.FontValues));
        final List<String> fontArray = Arrays.asList(
                context.getResources().getStringArray(R.array.FontArray));
        final int index = values.indexOf(path);
        return fontArray.get(index);
    }

    /**
     * Builds the font summary from the stored scheme, size and font path, turning the path into a
     * display name first.
     */
    private void initFontPreference() {
        String name = preferences.getString("color_scheme_settings", ColorSchemes.getDefaultSchemeName());
        String size = preferences.getString("fontSize", "12");
        String font = preferences.getString("fontTerminal", "fonts/SourceCodePro-Medium.ttf");

        font = getFontName(font);

        fontScreen = (PreferenceScreen) findPreference(R.string.settings_key_font_settings);
        fontScreen.setSummary(String.format("%s/%s/%s", name, size, font));
        fontScreen.setOnPreferenceClickListener(this);
    }

    /**
     * The summary shows the raw stored emulation value, defaulting to "xterm-256color".
     */
    private void initEmulationPreference() {
        emulationTypeList = (ListPreference) findPreference(R.string.settings_key_emulation_type);
        emulationTypeList.setSummary(
                preferences.getString(context.getString(R.string.settings_key_emulation_type), "xterm-256color"));
        emulationTypeList.setOnPreferenceChangeListener(this);
    }

    /**
     * The summary shows the raw stored style name, defaulting to "Material Light".
     */
    private void initTerminalStylePreference() {
        terminalStyleList = (ListPreference) findPreference(R.string.settings_key_terminal_style);
        terminalStyleList.setSummary(
                preferences.getString("terminal_style_setting", "Material Light"));
        terminalStyleList.setOnPreferenceChangeListener(this);
    }

    /**
     * The stored hotkeys value is turned into its label by finding its position in the value array
     * and reading the same position in the label array; the two arrays must stay aligned and the
     * stored value must be one of the values.
     */
    private void initHotkeysPreference() {
        hotkeysList = (ListPreference) findPreference(R.string.settings_key_hotkeys_settings);
        final String keyHotkeysSettings = context.getString(R.string.settings_key_hotkeys_settings);
        final String hotkeysDefaultValue = context.getString(R.string.settings_hotkeys_default_value);
        final String hotkeysSetting =
                preferences.getString(keyHotkeysSettings, hotkeysDefaultValue);
        final String[] hotkeysSettingValue =
                context.getResources().getStringArray(R.array.terminal_hotkeys_setting_value);
        final String[] terminalHotkeysSettingArray =
                context.getResources().getStringArray(R.array.terminal_hotkeys_setting_array);
        final List<String> hotkeySettingValues = Arrays.asList(hotkeysSettingValue);
        final int settingsValueIndex = hotkeySettingValues.indexOf(hotkeysSetting);
        hotkeysList.setSummary(terminalHotkeysSettingArray[settingsValueIndex]);
        hotkeysList.setOnPreferenceChangeListener(this);
    }

    /**
     * Only a click listener; the shortcuts editor opens as a fragment in onPreferenceClick.
     */
    private void initShortcutsPreference() {
        shortcutsPref = findPreference(R.string.shortcuts_title);
        shortcutsPref.setOnPreferenceClickListener(this);
    }

    /**
     * The buffer size is stored as a string (default "1000") and shown through the lines format
     * string.
     */
    private void initBackBufferPreference() {
        backBufferPref = findPreference(R.string.settings_key_back_buffer_size);
        backBufferPref.setSummary(String.format(context.getString(
                        R.string.settings_summary_format_lines),
                preferences.getString("sizeBackBuffer", "1000")));
        backBufferPref.setOnPreferenceClickListener(this);
    }

    /**
     * All three bell flags default to true, so an untouched setup shows
     * settings_bell_vibration_and_sound.
     */
    private void initBellPreference() {
        boolean bellSettings = preferences.getBoolean("bell_settings", true);
        boolean bellVibration = preferences.getBoolean("bell_vibration", true);
        boolean bellSound = preferences.getBoolean("bell_sound", true);
        bellScreen = (PreferenceScreen) findPreference(R.string.settings_key_bell_settings);
        bellScreen.setSummary(
                !bellSettings
                        ? R.string.settings_bell_disabled
                        : (bellVibration & bellSound)
                        ? R.string.settings_bell_vibration_and_sound
                        : bellVibration
                        ? R.string.settings_bell_vibration
                        : bellSound
                        ? R.string.settings_bell_sound
                        : R.string.settings_bell_none
        );
        bellScreen.setOnPreferenceClickListener(this);
    }

    /**
     * Only a change listener is attached; the checkbox starts from the value the framework reads
     * for its key.
     */
    private void initPinchToZoomPreference() {
        pinchToZoomCheck = (CheckBoxPreference) findPreference(R.string.settings_key_pinch_to_zoom);
        pinchToZoomCheck.setOnPreferenceChangeListener(this);
    }

    /**
     * Outside pro mode the option stays visible but is greyed out and its summary becomes the
     * upgrade text; the change handler then opens the purchase flow instead of toggling it.
     */
    private void initAutocompletePreference() {
        autocompleteCheck = (CheckBoxPreference) findPreference(R.string.settings_key_enable_ac_for_new_connection);
        autocompleteCheck.setOnPreferenceChangeListener(this);

        if (!AppSession.getInstance().isProMode()) {
            SpannableString title =
                    new SpannableString(context.getString(R.string.enable_autocomplete_on_each_connect_title));
            title.setSpan(
                    new ForegroundColorSpan(ContextCompat.getColor(context, R.color.gray)),
                    0,
                    title.length(),
                    0);
            autocompleteCheck.setTitle(title);

            SpannableString summary =
                    new SpannableString(context.getString(R.string.settings_upgrade_to_pro));
            // Underlines the leading 18 characters of the upgrade text, so that string needs at
            // least 18 characters or setSpan throws.
            summary.setSpan(new UnderlineSpan(), 0, 18, 0);
            summary.setSpan(new StyleSpan(Typeface.ITALIC), 0, summary.length(), 0);
            summary
                    .setSpan(
                            new ForegroundColorSpan(ContextCompat.getColor(context, R.color.gray)),
                            0,
                            summary.length(),
                            0);
            autocompleteCheck.setSummary(summary);
        }
    }

    /**
     * Cursor speed is an int from 0 to 4 (default 2) used directly as an index into the
     * cursor_speed array, which therefore needs five entries; it is stored with putInt, unlike the
     * string-valued settings here.
     */
    private void initCursorSpeedPreference() {
        cursorSpeedPref = (SeekBarPreference) findPreference(R.string.settings_key_cursor_speed);
        int def = preferences.getInt(cursorSpeedPref.getKey(), 2);
        cursorSpeedPref.setDefaultValue(2);
        cursorSpeedPref.setMaxValue(4);
        cursorSpeedPref.setMinValue(0);
        cursorSpeedPref.setMaxText(this.context.getResources()
                .getString(R.string.max_value_cursor_speed));
        cursorSpeedPref.setMinText(this.context.getResources()
                .getString(R.string.min_value_cursor_speed));
        final String[] speeds = this.context.getResources()
                .getStringArray(R.array.cursor_speed);
        cursorSpeedPref.setSummary(speeds[def]);
        cursorSpeedPref.setOnPreferenceClickListener(this);
        cursorSpeedPref.setOnPreferenceChangeListener(this);
        // Updates the label and summary while the bar is dragged, before any change is stored.
        cursorSpeedPref.setOnValueChangedListener(new OnValueChangedListener() {
            @Override
            public void onValueChanged(int progress) {
                cursorSpeedPref.setCurrentValueText( speeds[progress]);
                cursorSpeedPref.setSummary(speeds[progress]);
            }
        });
    }

    private void initPreventSleepPreference() {
        preventSleepCheck = (CheckBoxPreference) findPreference(R.string.settings_key_prevent_sleep);
        preventSleepCheck.setOnPreferenceChangeListener(this);
    }

    /**
     * Builds a settings snapshot from the context and hands it to the sync helper; in this class
     * only the font callback calls it.
     */
    private void saveSettings() {
        SASettings settings = new SASettings(context);
        AppComponent.getInstance().getSyncServiceHelper().putSettings(settings);
    }

    /**
     * Each init casts and dereferences the preference it finds, so every key must exist in this
     * category with the expected preference type.
     */
    @Override
    public void setup() {
        this.initFontPreference();
        this.initEmulationPreference();
        this.initTerminalStylePreference();
        this.initHotkeysPreference();
        this.initShortcutsPreference();
        this.initBackBufferPreference();
        this.initBellPreference();
        this.initPinchToZoomPreference();
        this.initAutocompletePreference();
        this.initCursorSpeedPreference();
        this.initPreventSleepPreference();
    }

    /**
     * Every branch stores or applies the value itself, because the method returns false and so
     * stops the framework from persisting it.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        // For the list preferences, setValue is called by hand so the list shows the new choice
        // despite the false return.
        if (preference == emulationTypeList) {
            preferences.edit().putString(preference.getKey(), (String) o).apply();
            ((ListPreference) preference).setValue((String) o);
            emulationTypeList.setSummary((String) o);
            trackSetting(preference.getTitle().toString(), (String) o);
        } else if (preference == terminalStyleList) {
            preferences.edit()
                    .putString(preference.getKey(), (String) o).apply();
            ((ListPreference) preference).setValue((String) o);
            terminalStyleList.setSummary((String) o);
            trackSetting(preference.getTitle().toString(), (String) o);
        } else if (preference == hotkeysList) {
            preferences.edit().putString(preference.getKey(), (String) o).apply();
            ((ListPreference) preference).setValue((String) o);
            final String[] hotkeysSettingValue =
                    context.getResources().getStringArray(R.array.terminal_hotkeys_setting_value);
            final String[] terminalHotkeysSettingArray =
                    context.getResources().getStringArray(R.array.terminal_hotkeys_setting_array);
            final List<String> hotkeySettingValues = Arrays.asList(hotkeysSettingValue);
            // Same value-to-label lookup as initHotkeysPreference, using the new value o.
            final int settingsValueIndex = hotkeySettingValues.indexOf(o);
            hotkeysList.setSummary(terminalHotkeysSettingArray[settingsValueIndex]);
            trackSetting(preference.getTitle().toString(), (String) o);
        } else if (preference == backBufferPref) {
            // Stores nothing here itself; analytics is sent only when the base class's validation
            // with the 50 to 10000 line range and the lines format returns true.
            if (validateIntegerPreference(
                    backBufferPref, o, 50, 10000, R.string.settings_summary_format_lines)) {
                // Buckets the new size for timing analytics, e.g. 1500 lines falls in the 1001 to
                // 2000 range.
                CountScale countScale = new CountScale() {
                    @Override
                    public List<Pair<Integer, Integer>> getRanges() {
                        List<Pair<Integer, Integer>> range = new ArrayList<>();
                        range.add(Pair.create(100, 300));
                        range.add(Pair.create(301, 500));
                        range.add(Pair.create(501, 1000));
                        range.add(Pair.create(1001, 2000));
                        range.add(Pair.create(2001, 5000));
                        range.add(Pair.create(5001, 10000));
                        return range;
                    }
                };
                // o must be a numeric string here, since it is parsed with Long.valueOf.
                AnalyticsTracker.getInstance().sendTimingScaled(
                        "Settings",
                        formatChangedSummary((String) preference.getTitle()),
                        countScale,
                        Long.valueOf((String) o));
            }
        } else if (preference == pinchToZoomCheck) {
            // setChecked both shows and persists the new state, which the false return would
            // otherwise drop.
            pinchToZoomCheck.setChecked((boolean) o);
            trackToggle(preference.getTitle().toString(), (boolean) o);
        } else if (preference == cursorSpeedPref) {
            final String[] speeds = context.getResources()
                    .getStringArray(R.array.cursor_speed);
            // o is the seek bar position 0 to 4; analytics gets its text label rather than the
            // number.
            preferences.edit().putInt(preference.getKey(), (int) o).apply();
            trackSetting(cursorSpeedPref.getTitle().toString(), speeds[(int) o]);
        } else if (preference == preventSleepCheck) {
            preventSleepCheck.setChecked((boolean) o);
            trackToggle(preference.getTitle().toString(), (boolean) o);
        } else if (preference == autocompleteCheck) {
            // Without pro mode the checkbox is left unchanged and the purchase flow opens instead.
            if (AppSession.getInstance().isProMode()) {
                autocompleteCheck.setChecked((boolean) o);
                trackToggle(preference.getTitle().toString(), (boolean) o);
            } else {
                openPurchaseFlow();
            }
        }
        // False makes the framework skip its own save; each branch above does the storing.
        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Dispatches by reference; preferences without a branch here fall through and only the
        // false return applies.
        if (preference == fontScreen) {
            showFontDialog(preference);
        } else if (preference == backBufferPref) {
            // The dialog limits input to 50 to 10000 lines with 1000 as default, and reports back
            // through onPreferenceChange, where the back buffer branch handles it.
            EditTextPreferenceDialog dialog =
                    new EditTextPreferenceDialog(context, preference, R.string.settings_lines, 50, 10000, 1000);
            dialog.setOnPreferenceChangeListener(this);
            dialog.show();
        } else if (preference == bellScreen) {
            showBellDialog(preference);
        } else if (preference == cursorSpeedPref) {
            // Refreshes the label and summary from the bar's current position when the row is
            // tapped, using the same speed array as the drag listener.
            int progress = cursorSpeedPref.getCurrentValue();
            final String[] speeds = context.getResources()
                    .getStringArray(R.array.cursor_speed);
            cursorSpeedPref.setCurrentValueText(speeds[progress]);
            cursorSpeedPref.setSummary(speeds[progress]);
        } else if (preference == shortcutsPref) {
            // Opens the shortcuts editor in place of this screen, on the back stack like the font
            // picker.
            final ShortcutsFragment shortcutsFragment = new ShortcutsFragment();
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.content_frame, shortcutsFragment)
                    .addToBackStack(null)
                    .commit();
        }
        return false;
    }
}

/*
 * Builds a terminal settings screen in code, with no layout file: an optional typeface spinner, a
 * font size picker, a two-column colour scheme grid and a Done button, stacked vertically. The
 * caller fills the selected and saved values through the setters before the view is made.
 * onCreateView chooses the starting values from them. Taps on the grid update the selected scheme
 * at once. The size and typeface are read only when Done is pressed, which passes all three to the
 * callback and pops the back stack.
 */
package com.server.auditor.ssh.client.fragments.picker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.ssh.terminal.ColorSchemeAdapter;
import com.server.auditor.ssh.client.ssh.terminal.FontSizePicker;
import com.valmenex.terminal.colors.ColorSchemes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks the colour scheme, the font size and, where offered, the terminal typeface. Values not
 * picked stay at the selected ones, or else at the saved defaults; Done hands them to the callback
 * and closes the screen.
 */
public class FontSettingsFragment extends Fragment {

    private static final String ARG_FONT_CHOICE = "font_choice";
    private static final String FONTS_FOLDER = "fonts";

    public interface OnFontSettingsListener {
        void onSettingsChosen(Integer fontSize, String colorScheme, FontChoice font);
    }

    /**
     * A typeface from the app's assets: its asset path and its display name.
     */
    public static class FontChoice {
        /**
         * Relative to the assets root, such as "fonts/SourceCodePro-Medium.ttf", so the same
         * string can be compared with the stored "fontTerminal" preference.
         */
        public final String path;
        public final String name;

        public FontChoice(String path) {
            this.path = path;
            // Strips the folder and extension and turns hyphens into spaces:
            // "fonts/SourceCodePro-Medium.ttf" becomes "SourceCodePro Medium". A path with no
            // slash is used whole, since lastIndexOf gives -1 and the substring starts at 0.
            String file = path.substring(path.lastIndexOf('/') + 1);
            int dot = file.lastIndexOf('.');
            // Requiring dot > 0 keeps a name that only starts with a dot, such as ".ttf", instead
            // of cutting it to an empty string.
            this.name = (dot > 0 ? file.substring(0, dot) : file).replace('-', ' ');
        }
    }

    private OnFontSettingsListener callback;
    private String selectedColorScheme;
    private Integer selectedFontSize;
    private String savedColorScheme;
    private Integer savedFontSize;
    private boolean fontSizeHidden;

    public static FontSettingsFragment newInstance(boolean fontChoice) {
        FontSettingsFragment fragment = new FontSettingsFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_FONT_CHOICE, fontChoice);
        fragment.setArguments(args);
        return fragment;
    }

    public void setCallback(OnFontSettingsListener callback) {
        this.callback = callback;
    }

    public void setSelectedColorScheme(String colorScheme) {
        this.selectedColorScheme = colorScheme;
    }

    public void setSelectedFontSize(Integer fontSize) {
        this.selectedFontSize = fontSize;
    }

    public void setSavedColorScheme(String colorScheme) {
        this.savedColorScheme = colorScheme;
    }

    public void setSavedFontSize(Integer fontSize) {
        this.savedFontSize = fontSize;
    }

    public void setFontSizeHidden(boolean hidden) {
        this.fontSizeHidden = hidden;
    }

    private List<FontChoice> loadFonts() {
        List<FontChoice> fonts = new ArrayList<>();
        try {
            // Lists the asset "fonts" folder; each entry becomes a choice in the order the asset
            // manager returns them.
            String[] files = getActivity().getAssets().list(FONTS_FOLDER);
            if (files != null) {
                for (String file : files) {
                    fonts.add(new FontChoice(FONTS_FOLDER + "/" + file));
                }
            }
        } catch (IOException e) {
            // On a read failure the fonts collected so far are returned, so the typeface spinner
            // is dropped when the list is empty.
            e.printStackTrace();
        }
        return fonts;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);

        final String currentFont = AppComponent.getInstance().getPreferences()
                .getString("fontTerminal", "fonts/SourceCodePro-Medium.ttf");
        final List<FontChoice> fonts = loadFonts();
        final Spinner fontSpinner = new Spinner(getActivity());
        // The spinner is shown only when the caller asked for it and at least one font asset
        // exists; otherwise Done falls back to the stored preference path.
        boolean fontChoice = getArguments() != null && getArguments().getBoolean(ARG_FONT_CHOICE) && !fonts.isEmpty();
        if (fontChoice) {
            List<String> names = new ArrayList<>();
            int current = 0;
            for (FontChoice font : fonts) {
                // Position 0 is kept when no asset path matches the stored font; if two paths
                // matched, the later one would win.
                if (font.path.equals(currentFont)) {
                    current = names.size();
                }
                names.add(font.name);
            }
            fontSpinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, names));
            fontSpinner.setSelection(current);
            root.addView(fontSpinner);
        }

        final NumberPicker sizePicker = new NumberPicker(getActivity());
        sizePicker.setMinValue(FontSizePicker.MIN_SIZE);
        sizePicker.setMaxValue(FontSizePicker.MAX_SIZE);
        // A size chosen earlier wins over the saved default; if both are null, the picker keeps
        // its own value within MIN_SIZE..MAX_SIZE.
        Integer size = selectedFontSize != null ? selectedFontSize : savedFontSize;
        if (size != null) {
            sizePicker.setValue(size);
        }
        // The picker is still built when hidden, but it is not added to the screen and Done never
        // reads it, so selectedFontSize goes to the callback exactly as it was set.
        if (!fontSizeHidden) {
            root.addView(sizePicker);
        }

        String scheme = selectedColorScheme != null ? selectedColorScheme : savedColorScheme;
        // A scheme name missing from ColorSchemes.NAMES, or null, gives indexOf -1 as the starting
        // position.
        final ColorSchemeAdapter schemeAdapter = new ColorSchemeAdapter(getActivity(), ColorSchemes.NAMES.indexOf(scheme));
        GridView schemeGrid = new GridView(getActivity());
        schemeGrid.setNumColumns(2);
        schemeGrid.setAdapter(schemeAdapter);
        schemeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a tap sets selectedColorScheme. The saved scheme only preselects a cell, so
                // with no tap and no selected value the callback receives null for the scheme.
                selectedColorScheme = ColorSchemes.NAMES.get(position);
                schemeAdapter.setSelectedPosition(position);
                schemeAdapter.notifyDataSetChanged();
            }
        });
        // Height 0 with weight 1 lets the grid take the space left over by the other views, which
        // keeps Done visible below it.
        root.addView(schemeGrid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        final boolean withFontChoice = fontChoice;
        Button done = new Button(getActivity());
        done.setText(R.string.done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!fontSizeHidden) {
                    selectedFontSize = sizePicker.getValue();
                }
                // The spinner position indexes the same fonts list that built its names, so it
                // maps straight back to a FontChoice.
                FontChoice font = withFontChoice ? fonts.get(fontSpinner.getSelectedItemPosition()) : new FontChoice(currentFont);
                if (callback != null) {
                    callback.onSettingsChosen(selectedFontSize, selectedColorScheme, font);
                }
                getFragmentManager().popBackStack();
            }
        });
        root.addView(done);
        return root;
    }
}

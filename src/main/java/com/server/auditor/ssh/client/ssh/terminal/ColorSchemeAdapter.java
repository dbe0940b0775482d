/*
 * Supplies a list view with every name in ColorSchemes.NAMES. Each row's label is drawn in the
 * terminal font with that scheme's foreground and background colours, and a marker shows on the
 * selected row. Positions map directly to indexes in NAMES and are also used as item ids. The font
 * is loaded once, from the asset path in preferences, when the adapter is built.
 * setSelectedPosition only stores the index, and a row shows the change the next time getView runs
 * for it.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmenex.terminal.style.ColorScheme;
import com.valmenex.terminal.colors.ColorSchemes;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;

public class ColorSchemeAdapter extends BaseAdapter {

    private int selectedPosition;

    private Typeface typeface;


    public ColorSchemeAdapter(Context context, int selectedPosition) {
        this.selectedPosition = selectedPosition;

        SharedPreferences prefs = AppComponent.getInstance().getPreferences();
        final String fontTerminal = prefs.getString("fontTerminal", "fonts/SourceCodePro-Medium.ttf");
        typeface = Typeface.createFromAsset(context.getAssets(), fontTerminal);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        return ColorSchemes.NAMES.size();
    }

    @Override
    public Object getItem(int position) {
        return ColorSchemes.NAMES.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ColorScheme scheme = ColorSchemes.getScheme(ColorSchemes.NAMES.get(position));
        // A recycled row is reused when given. A new one is inflated with no parent, so the layout
        // params on the layout's root are not applied.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.color_scheme_dialog_item, null);
        }

        TextView textView = (TextView) convertView.findViewById(R.id.text);
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
        View selectedMarker = convertView.findViewById(R.id.selected_layout);
        // The marker is set in both branches because a recycled row keeps the visibility from the
        // last position it showed.
        if (selectedPosition == position) {
            selectedMarker.setVisibility(View.VISIBLE);
        } else {
            selectedMarker.setVisibility(View.GONE);
        }

        textView.setTextColor(scheme.getForegroundColor(Color.WHITE, false));
        textView.setBackgroundColor(scheme.getBackgroundColor(Color.WHITE));
        return convertView;
    }
}

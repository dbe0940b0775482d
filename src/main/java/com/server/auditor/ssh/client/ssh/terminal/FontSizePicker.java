/*
 * Shows an AlertDialog holding a NumberPicker limited to MIN_SIZE..MAX_SIZE and started at the
 * current size clamped into that range; the listener hears the wheel's value only when OK is
 * tapped, and cancel reports nothing.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.NumberPicker;

import com.server.auditor.ssh.client.R;

/**
 * Dialog to pick the terminal font size in points, from MIN_SIZE to MAX_SIZE.
 */
public class FontSizePicker {

    public static final int MIN_SIZE = 6;
    public static final int MAX_SIZE = 40;

    public interface OnFontSizeSelectedListener {
        void onFontSizeSelected(int point);
    }

    private final Context context;
    private final int currentSize;
    private final OnFontSizeSelectedListener listener;

    public FontSizePicker(Context context, int currentSize, OnFontSizeSelectedListener listener) {
        this.context = context;
        this.currentSize = currentSize;
        this.listener = listener;
    }

    /**
     * Returns the dialog it shows, so the caller can dismiss it.
     */
    public AlertDialog show() {
        final NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(MIN_SIZE);
        picker.setMaxValue(MAX_SIZE);
        // The start value is clamped into the picker's range: a current size of 4 starts the wheel
        // at 6, and 52 starts it at 40.
        picker.setValue(Math.max(MIN_SIZE, Math.min(MAX_SIZE, currentSize)));
        // No wrapping, so scrolling past 40 doesn't jump back to 6.
        picker.setWrapSelectorWheel(false);
        return new AlertDialog.Builder(context)
                .setTitle(R.string.font_size)
                .setView(picker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The value is read when OK is pressed, so the last wheel position is the
                        // one reported.
                        listener.onFontSizeSelected(picker.getValue());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}

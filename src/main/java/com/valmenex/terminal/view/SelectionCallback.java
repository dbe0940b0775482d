/*
 * Callbacks a terminal view makes to its handler: shortcuts, font size, copy and paste modes,
 * selection, modifier keys, tapped links, resize requests, empty taps, redraws, keyboard
 * visibility and running out of memory. Seven of the thirteen pass the view that raised them.
 */
package com.valmenex.terminal.view;

import android.view.MotionEvent;

import com.valmenex.terminal.Key;

import java.util.ArrayList;

/**
 * Events of a terminal view that its screen acts on.
 */
public interface SelectionCallback {
    void onShortcut(String name);

    void onFontSizeChanged(TerminalView view);

    void onOutOfMemory();

    void onCopyModeStarted(TerminalView view);

    void onPasteModeStarted(TerminalView view);

    void onSelectionChanged();

    void onCopyModeExit();

    void onModifierChanged(TerminalView view, Key modifier, boolean pressed);

    void onLinksClicked(TerminalView view, ArrayList<String> links, MotionEvent event);

    void onResizeRequested(int rows, int columns, int viewRows, int viewColumns);

    void onEmptyTap(TerminalView view);

    void onInvalidated();

    void onKeyboardVisibilityChanged(TerminalView view, boolean shown);
}

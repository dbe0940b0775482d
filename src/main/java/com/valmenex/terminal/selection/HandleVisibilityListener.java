package com.valmenex.terminal.selection;

/**
 * Told whether each selection handle was drawn mirrored to stay inside the view.
 */
interface HandleVisibilityListener {
    /**
     * Called separately for each handle, so the two may differ.
     */
    void onStartHandleFlipped(boolean flipped);

    void onEndHandleFlipped(boolean flipped);
}

package com.valmenex.terminal.touch;

/**
 * Keys and scrolling that touch gestures stand for.
 */
public interface NavigationKeyListener {
    void onUpArrow();

    void onDownArrow();

    void onLeftArrow();

    void onRightArrow();

    void onPageUp();

    void onPageDown();

    void onHome();

    void onEnd();

    /**
     * scale is the change since the previous pinch event, above 1 when the fingers spread apart.
     */
    void onPinch(float scale);

    /**
     * Positive counts move towards the newest lines.
     */
    void onScroll(int rowsCount, boolean moveSelection);
}

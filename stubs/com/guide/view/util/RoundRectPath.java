package com.guide.view.util;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * Stand-in for the guide view library's rounded rectangle path (not served).
 */
public class RoundRectPath {

    private final RectF rect;
    private final float rx;
    private final float ry;

    public RoundRectPath(float left, float top, float right, float bottom, float rx, float ry) {
        rect = new RectF(left, top, right, bottom);
        this.rx = rx;
        this.ry = ry;
    }

    public Path toPath() {
        Path path = new Path();
        path.addRoundRect(rect, rx, ry, Path.Direction.CW);
        return path;
    }
}

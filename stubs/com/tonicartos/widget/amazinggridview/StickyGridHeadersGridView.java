package com.tonicartos.widget.amazinggridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Stand-in for the sticky grid headers library's grid view (not served): a GridView of the
 * adapter's items. Section headers are not drawn, sticky or not; every adapter here keeps all
 * items in one section with its header hidden.
 */
public class StickyGridHeadersGridView extends GridView {

    public StickyGridHeadersGridView(Context context) {
        super(context);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** No headers are drawn, so there is nothing to keep sticky. */
    public void setAreHeadersSticky(boolean sticky) {
    }
}

package com.tonicartos.widget.amazinggridview;

import android.view.View;
import android.view.ViewGroup;

/**
 * StickyGridHeadersSimpleAdapter under its obfuscated name (not served), as CheckableGridAdapter
 * implements it: a = getHeaderView, b = getHeaderId.
 */
public interface c_2 extends StickyGridHeadersSimpleAdapter {
    View a(int position, View convertView, ViewGroup parent);

    long b(int position);

    @Override
    default View getHeaderView(int position, View convertView, ViewGroup parent) {
        return a(position, convertView, parent);
    }

    @Override
    default long getHeaderId(int position) {
        return b(position);
    }
}

/*
 * Supplies the grid of selectable keys to the shortcut group dialog as KeyTextView cells with
 * category dividers. The constructor flattens the KeyGroups category arrays into one list, trimmed
 * or extended by two session settings, and the grid reads keys from that list by position. Each
 * cell's header id comes from its key's category name, so neighbouring keys of one category fall
 * under one divider. A tap forwards the key name to the OnKeySelectedListener; a long press shows
 * the key name in a toast placed just above the cell, and the shared toast field lets the next
 * press cancel the previous toast.
 */
package com.server.auditor.ssh.client.fragments.shortcuts;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Toast;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.adapters.grid.CheckableGridAdapter;
import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyGroups;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTextView;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyViewStyler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

class KeyboardGridAdapter extends CheckableGridAdapter {

    private FragmentActivity activity;
    private OnKeySelectedListener listener;
    private List<String> keys;
    /**
     * The last key-name toast, kept so the next tap or long press can cancel it before it times
     * out.
     */
    private Toast toast;

    KeyboardGridAdapter(FragmentActivity activity, OnKeySelectedListener listener) {
        super(activity);

        this.activity = activity;
        this.listener = listener;
        // Categories are appended in this fixed order, which is also the order they appear in the
        // grid.
        keys = new ArrayList<>(Arrays.asList(KeyGroups.SPECIAL_KEYS));
        keys.addAll(Arrays.asList(KeyGroups.MODIFIER_KEYS));
        keys.addAll(Arrays.asList(KeyGroups.ARROW_KEYS));
        keys.addAll(Arrays.asList(KeyGroups.NAVIGATION_KEYS));
        keys.addAll(Arrays.asList(KeyGroups.FUNCTION_KEYS));
        keys.addAll(Arrays.asList(KeyGroups.SYMBOL_KEYS));
        keys.addAll(Arrays.asList(KeyGroups.PUNCTUATION_KEYS));
        keys.addAll(Arrays.asList(KeyGroups.COMBINATION_KEYS));

        if (!AppSession.getInstance().isOptionalKeysEnabled()) {
            // Optional keys are removed before additional keys are appended, so an additional key
            // is kept even if it also appears among the optional ones; removeAll drops every copy
            // of each optional key.
            keys.removeAll(Arrays.asList(KeyGroups.OPTIONAL_KEYS));
        }

        if (AppSession.getInstance().isAdditionalKeysEnabled()) {
            keys.addAll(Arrays.asList(KeyGroups.ADDITIONAL_KEYS));
        }
    }

    @Override
    public long getHeaderId(int position) {
        // Keys of the same category share a name and so a hash, which groups consecutive cells
        // under one header.
        return getItemLabel(position).hashCode();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Each header is a plain divider; a recycled header is returned unchanged because it
            // shows no position-specific data.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.divider, parent, false);
        }
        return convertView;
    }

    @Override
    protected void beginFilter(@NonNull String... filters) {}

    @Override
    protected Collection filterItems(String headerTitle) {
        // The header title is ignored; the full key list is always returned.
        return keys;
    }

    @Override
    public int getCount() {
        return keys.size();
    }

    @Override
    public Object getItem(int position) {
        return keys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        KeyTextView keyView;
        // Size, gravity, padding, single line and 13sp text are set only when a cell is first
        // created; a recycled cell keeps them.
        if (convertView == null) {
            keyView = new KeyTextView(activity);

            int height = (int) activity.getResources().getDimension(R.dimen.key_text_view_height);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            keyView.setLayoutParams(layoutParams);
            keyView.setGravity(Gravity.CENTER);
            keyView.setPadding(0, 0, 0, 0);
            keyView.setMaxLines(1);
            keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            keyView.setState(KeyTextView.KeyState.Initial);
        } else {
            keyView = (KeyTextView) convertView;
        }

        String key = (String) getItem(position);
        // Style, key text and listeners are reapplied on every call because a recycled cell may
        // have shown a different key.
        KeyViewStyler.applyStyle("Non Terminal Light", keyView);
        KeyViewStyler.setKey("Non Terminal Light", keyView, key, position);
        keyView.setOnClickListener(createClickListener(key));
        keyView.setOnLongClickListener(createLongClickListener(key));

        return keyView;
    }

    private CharSequence getItemLabel(int position) {
        return KeyGroups.KeyCategory.fromKey((String) getItem(position)).name();
    }

    /**
     * Places the toast by an offset from the top-start corner of the visible area, centred
     * horizontally over the view. Example: a view at window x 200, y 500 in a visible frame with
     * left 0 and top 50, view width 100, toast 160 by 60 and density 2 gives xMargin -30, x 170
     * and y 450 - 60 - 20 = 370.
     */
    private static void positionToast(Toast mToast, View view, Window window) {
        // Visible area of the window
        Rect rect = new Rect();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);

        // Get the View location in the window
        int[] location = new int[2];
        view.getLocationInWindow(location);

        // View position relative to the visible area
        int toastStartLeft = location[0] - rect.left;
        int toastStartTop = location[1] - rect.top;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int widthSpec = View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels, View.MeasureSpec.UNSPECIFIED);
        // The toast view has not been laid out yet, so it is measured with the screen size as an
        // unbounded hint to learn its real width and height.
        mToast.getView().measure(widthSpec, heightSpec);

        int measuredWidth = mToast.getView().getMeasuredWidth();
        int measuredHeight = mToast.getView().getMeasuredHeight();
        int xMargin = (view.getWidth() - measuredWidth) / 2;
        // Horizontally centered over the view, 10dp above it
        mToast.setGravity(Gravity.TOP | Gravity.START, toastStartLeft + xMargin, (int) (toastStartTop - measuredHeight - displayMetrics.density * 10));
    }

    @NonNull
    private View.OnLongClickListener createLongClickListener(final String key) {
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(activity, key, Toast.LENGTH_SHORT);
                KeyboardGridAdapter.positionToast(toast, v, activity.getWindow());
                toast.show();
                // Returning true consumes the long press, so Android does not also fire the tap
                // listener and select the key.
                return true;
            }
        };
    }

    @NonNull
    private View.OnClickListener createClickListener(final String key) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (toast != null) {
                    toast.cancel();
                }
                // Any tooltip still showing is cancelled before the key is handed on, so a stale
                // name does not linger over the grid.
                listener.onKeySelected(key);
            }
        };
    }

    /**
     * Receives the name of each key the user taps in the grid.
     */
    public interface OnKeySelectedListener {

        void onKeySelected(String key);

    }

}

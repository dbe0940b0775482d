/*
 * Supplies the four fixed rows of a tab's context menu as themed text views and forwards a row tap
 * to an ItemClickListener by position. The row order is the contract with the listener: positions
 * 0 to 3 must match the switch in TabMenuItemListener.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.tabs;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;

import java.util.ArrayList;
import java.util.List;

public class TabMenuAdapter extends BaseAdapter {

    /**
     * Row labels; their order defines each row's position.
     */
    private List<String> items;
    private Context context;
    private ItemClickListener listener;
    private LayoutInflater inflater;
    private String theme;

    public TabMenuAdapter(Context context, String theme, ItemClickListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.theme = theme;
        this.listener = listener;
        this.items = new ArrayList<>();
        items.add(context.getString(R.string.clone_tab));
        items.add(context.getString(R.string.chooseColorScheme));
        items.add(context.getString(R.string.change_page_title_menu_item));
        items.add(context.getString(R.string.close));
    }

    /**
     * Only the exact name "Material Light" gets the light background; any other name falls back to
     * the dark background with light text. theme must not be null.
     */
    private void applyTheme(TextView textView) {
        if (theme.equals("Material Light")) {
            textView.setBackgroundColor(ContextCompat.getColor(context, R.color.additional_keyboard_background_color_light));
        } else {
            textView.setBackgroundColor(ContextCompat.getColor(context, R.color.additional_keyboard_background_color_dark));
            textView.setTextColor(ContextCompat.getColor(context, R.color.additional_keyboard_background_color_light));
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;
        // The theme is applied only when a row view is first inflated; a recycled convertView
        // already carries it.
        if (view == null) {
            view = (TextView) inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            applyTheme(view);
        }
        // The click listener is rebound on every call because a recycled view may now show a
        // different position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMenuItemClick(position);
            }
        });
        view.setText(items.get(position));
        return view;
    }

    /**
     * Receives the tapped row's position, starting at 0.
     */
    public interface ItemClickListener {
        void onMenuItemClick(int position);
    }
}

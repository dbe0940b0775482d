/*
 * Shows the saved shortcut groups as rows of four key views and lets the user reorder or delete
 * them. Each row's drag anchor reports its holder to an OnStartDragListener on touch-down, and its
 * delete control reports the row's current position to an OnGroupDeleteListener. When a move
 * arrives through onItemMove, the moved group first gets a fractional order between its new
 * neighbours, then is shifted through the list one swap at a time and the RecyclerView is
 * notified. Callers read the reordered groups, with their new order values, from getGroups.
 */
package com.server.auditor.ssh.client.fragments.shortcuts;

import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTextView;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyViewStyler;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyboardShortcutGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class ShortcutGroupsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemMoveCallback {

    private OnStartDragListener dragListener;
    private OnGroupDeleteListener deleteListener;
    /**
     * Groups in display order; position 0 is expected to have the lowest order value, which
     * onItemMove relies on.
     */
    private List<KeyboardShortcutGroup> groups = new ArrayList<>();

    ShortcutGroupsAdapter(OnStartDragListener dragListener, OnGroupDeleteListener deleteListener) {
        this.dragListener = dragListener;
        this.deleteListener = deleteListener;
    }

    private void bindListeners(final GroupViewHolder holder) {
        // Listeners are attached once when the holder is created rather than on each bind, since
        // they look up the holder's position only when fired.
        holder.dragAnchorView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN && dragListener != null) {
                    dragListener.onStartDrag(holder);
                }
                // Returning false leaves the touch unconsumed, so the view still handles the rest
                // of the gesture.
                return false;
            }
        });

        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    // The position is read at click time because moves can change it after
                    // binding; NO_POSITION, seen while the row is being removed or rebound, is
                    // ignored.
                    int adapterPosition = holder.getAdapterPosition();
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        deleteListener.onGroupDelete(adapterPosition);
                    }
                }
            }
        });
    }

    public GroupViewHolder createGroupViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shortcuts_group, parent, false);
        final GroupViewHolder holder = new GroupViewHolder(view);
        bindListeners(holder);
        return holder;
    }

    public Object getGroupAt(int position) {
        return groups.get(position);
    }

    public List<KeyboardShortcutGroup> getGroups() {
        // Returns the adapter's own list, so the caller sees later moves and order changes.
        return groups;
    }

    public void bindGroup(GroupViewHolder holder, int position) {
        KeyboardShortcutGroup group = groups.get(position);
        // Assumes every group holds at least four keys, one per key view.
        for (int i = 0; i < holder.keyViews.length; i++) {
            String key = group.getKeys()[i];
            holder.keyViews[i].setState(KeyTextView.KeyState.Initial);
            KeyViewStyler.applyStyle("Non Terminal Light", holder.keyViews[i]);
            KeyViewStyler.setKey("Non Terminal Light", holder.keyViews[i], key, 0);
            // The background is cleared after styling, so these keys show without one.
            holder.keyViews[i].setBackgroundResource(0);
        }
    }

    public void setGroups(List<KeyboardShortcutGroup> newGroups) {
        // The adapter keeps its own list and copies the caller's entries into it.
        groups.clear();
        groups.addAll(newGroups);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Give the moved group an order value between its new neighbours
        double order;
        // The new order is taken from neighbours before any swap, so indices still refer to the
        // old layout. Example with orders 0, 100, 200, 300: moving 0 to 2 gives 200 + (300 - 200)
        // / 2 = 250, and the final list is 100, 200, 250, 300; moving 3 to 1 gives 0 + (100 - 0) /
        // 2 = 50, and the list becomes 0, 50, 100, 200. Moving to either end goes 100 past the
        // current first or last order.
        if (toPosition == 0) {
            order = groups.get(0).getOrder() - 100.0;
            groups.get(fromPosition).setOrder(order);
        } else if (toPosition == groups.size() - 1) {
            order = groups.get(toPosition).getOrder() + 100.0;
            groups.get(fromPosition).setOrder(order);
        } else if (fromPosition < toPosition) {
            double nextOrder = groups.get(toPosition + 1).getOrder();
            double currentOrder = groups.get(toPosition).getOrder();
            order = currentOrder + (nextOrder - currentOrder) / 2;
            groups.get(fromPosition).setOrder(order);
        } else if (toPosition < fromPosition) {
            double previousOrder = groups.get(toPosition - 1).getOrder();
            double currentOrder = groups.get(toPosition).getOrder();
            order = previousOrder + (currentOrder - previousOrder) / 2;
            groups.get(fromPosition).setOrder(order);
        }

        if (fromPosition < toPosition) {
            // Adjacent swaps carry the group to its target one step at a time, shifting every
            // group in between by one place.
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(groups, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(groups, i, i - 1);
            }
        }

        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGroup((GroupViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGroupViewHolder(parent, viewType);
    }

    /**
     * Holds the drag handle, delete control and four key views of one row, looked up once when the
     * row is inflated.
     */
    static class GroupViewHolder extends RecyclerView.ViewHolder {

        View dragAnchorView;
        View deleteView;
        KeyTextView[] keyViews;

        GroupViewHolder(View itemView) {
            super(itemView);
            dragAnchorView = itemView.findViewById(R.id.drag_anchor_view);
            deleteView = itemView.findViewById(R.id.delete_group);
            keyViews = new KeyTextView[4];
            keyViews[0] = (KeyTextView) itemView.findViewById(R.id.key1);
            keyViews[1] = (KeyTextView) itemView.findViewById(R.id.key2);
            keyViews[2] = (KeyTextView) itemView.findViewById(R.id.key3);
            keyViews[3] = (KeyTextView) itemView.findViewById(R.id.key4);
        }

    }

}

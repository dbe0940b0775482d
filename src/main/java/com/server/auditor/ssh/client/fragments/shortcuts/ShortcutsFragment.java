/*
 * Shows the additional keyboard's shortcut groups in a RecyclerView, read from the content
 * provider in stored order. A tap or the floating button opens the group editor, and the list is
 * reloaded from the database when the editor returns. Dragging is split between two methods:
 * onStartDrag records the held row, and the RecyclerView's touch listener passes each later event
 * to onDragEvent, which moves the row and saves it on release. Deletion removes the group from
 * both the adapter's list and the database.
 */
package com.server.auditor.ssh.client.fragments.shortcuts;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.Column;
import com.server.auditor.ssh.client.database.DbContentProvider;
import com.server.auditor.ssh.client.database.Table;
import com.server.auditor.ssh.client.database.adapters.ShortcutsTrainDBAdapter;
import com.server.auditor.ssh.client.database.models.ShortcutsTrainDBModel;
import com.server.auditor.ssh.client.fragments.containers.FloatingActionFragment;
import com.server.auditor.ssh.client.interfaces.Countable;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyboardShortcutGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The shortcut groups of the additional keyboard, in their stored order: the button adds one, a
 * tap on a group edits it, its handle drags it to another place and its cross deletes it.
 */
public class ShortcutsFragment extends FloatingActionFragment
        implements Countable, OnStartDragListener, OnGroupDeleteListener {

    /**
     * Passed to the editor dialog; onActivityResult reloads only for this code and reloads for any
     * result code.
     */
    private static final int REQUEST_EDIT_GROUP = 1;

    /**
     * Used only for writes: saving a dropped group and removing a deleted one. Reads go through
     * the content resolver in loadGroups.
     */
    private final ShortcutsTrainDBAdapter dbAdapter = AppComponent.getInstance().getShortcutsTrainDBAdapter();
    private ShortcutGroupsAdapter groupsAdapter;
    /**
     * Null when no drag is under way; onDragEvent then ignores touches.
     */
    private RecyclerView.ViewHolder draggedHolder;
    /**
     * NaN from the start of a drag until the first touch event sets the baseline finger position.
     */
    private float dragStartY;
    private int dragStartPosition;

    @Override
    public int getTitleResId() {
        return R.string.shortcuts_title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Each holder gets a click listener that reads its position at click time, so a row moved
        // by dragging still opens the group now shown there.
        groupsAdapter = new ShortcutGroupsAdapter(this, this) {
            @Override
            public GroupViewHolder createGroupViewHolder(ViewGroup parent, int viewType) {
                final GroupViewHolder holder = super.createGroupViewHolder(parent, viewType);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openGroupEditor((KeyboardShortcutGroup) getGroupAt(holder.getAdapterPosition()));
                    }
                });
                return holder;
            }
        };
        // The list is built from the database each time the view is created.
        groupsAdapter.setGroups(loadGroups());
        RecyclerView recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(groupsAdapter);
        // Returns false when no drag is active, so scrolling and row clicks work as usual.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onDragEvent(event);
            }
        });
        if (fab != null) {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null group tells the editor to create a new group.
                    openGroupEditor(null);
                }
            });
            fab.show(true);
        }
        return recyclerView;
    }

    /**
     * Each cursor row becomes a group with its id, the shortcuts parsed by the DB model, and its
     * order value. Rows arrive sorted by the order column. A null cursor yields an empty list.
     */
    private List<KeyboardShortcutGroup> loadGroups() {
        List<KeyboardShortcutGroup> groups = new ArrayList<>();
        Uri uri = Uri.withAppendedPath(DbContentProvider.CONTENT_URI, Table.SHORTCUT_TRAINS);
        Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, Column.SHORTCUT_ORDER);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                groups.add(new KeyboardShortcutGroup(cursor.getLong(cursor.getColumnIndex(Column.ID)),
                        new ShortcutsTrainDBModel(cursor).getShortcuts(),
                        cursor.getDouble(cursor.getColumnIndex(Column.SHORTCUT_ORDER))));
            }
            cursor.close();
        }
        return groups;
    }

    private void openGroupEditor(KeyboardShortcutGroup group) {
        EditShortcutGroupDialog dialog = EditShortcutGroupDialog.newInstance(group, this, REQUEST_EDIT_GROUP);
        // The dialog closes itself the same way: dismissed on tablets, popped on phones.
        if (getResources().getBoolean(R.bool.isTablet)) {
            dialog.show(getFragmentManager(), "edit_shortcut_group");
        } else {
            getFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, dialog)
                    .addToBackStack(null)
                    .commit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The adapter is null if the view has not been created yet, and then there is nothing to
        // refresh.
        if (requestCode == REQUEST_EDIT_GROUP && groupsAdapter != null) {
            groupsAdapter.setGroups(loadGroups());
            groupsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        draggedHolder = viewHolder;
        dragStartPosition = viewHolder.getAdapterPosition();
        // The baseline is left unset so the first touch event after the drag starts supplies it,
        // not a stale position.
        dragStartY = Float.NaN;
    }

    /**
     * While a group is dragged its row follows the finger one row height at a time; on release its
     * new order is stored.
     */
    private boolean onDragEvent(MotionEvent event) {
        if (draggedHolder == null) {
            return false;
        }
        if (Float.isNaN(dragStartY)) {
            dragStartY = event.getRawY();
        }
        // The dragged row's height is the step: one row height of finger movement moves the row by
        // one place.
        int rowHeight = draggedHolder.itemView.getHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // A height of 0 means the row is not laid out yet, so no move is computed.
                if (rowHeight > 0) {
                    // Example: a drag starting at position 2 with rows 100 px high and the finger
                    // 160 px lower gives 160/100 = 1.6, which rounds to 2, so the target is 4.
                    int target = dragStartPosition + Math.round((event.getRawY() - dragStartY) / rowHeight);
                    // Keeps the target within the list; with 3 groups, a target of 4 becomes 2,
                    // and a negative target becomes 0.
                    target = Math.max(0, Math.min(groupsAdapter.getItemCount() - 1, target));
                    // The holder's current position already reflects earlier moves in this drag,
                    // so it is compared with the target to avoid repeated moves.
                    int current = draggedHolder.getAdapterPosition();
                    if (target != current) {
                        groupsAdapter.onItemMove(current, target);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture is saved like a release. The group at the holder's final
                // position is written back by its local id.
                KeyboardShortcutGroup group = groupsAdapter.getGroups().get(draggedHolder.getAdapterPosition());
                dbAdapter.editByLocalId(group.getLocalId(), new ShortcutsTrainDBModel(group).toContentValues());
                // Ends the drag; later touches return false.
                draggedHolder = null;
                break;
        }
        // Every event during a drag is consumed, so the RecyclerView does not scroll under the
        // finger.
        return true;
    }

    @Override
    public void onGroupDelete(int position) {
        // The group is taken out of the adapter's list first, so its local id is known for the
        // database delete.
        KeyboardShortcutGroup group = groupsAdapter.getGroups().remove(position);
        dbAdapter.removeItemByLocalId(group.getLocalId());
        groupsAdapter.notifyDataSetChanged();
    }
}

/*
 * Binds a list of FileModel entries, stored by reference from the caller, into rows built in code:
 * a CheckableRelativeLayout holding an icon and two lines of text. Selection is a separate list of
 * positions, so when the entries change the caller has to clear it (clearSelection or resetState),
 * or stale positions stay checked. Taps pass through a time gate shared by all rows, set with
 * setClickDelay, before they reach the click listener; long clicks go straight through.
 * getItemCount reports zero until setLoaded(true), so the list stays blank before the first
 * listing.
 */
package com.server.auditor.ssh.client.sftp.adapters;

import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.widget.CheckableRelativeLayout;
import com.valmenex.terminal.transport.files.FileModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of an SFTP pane: one per entry of the shown folder, with a folder or file icon, the name
 * and the size. Rows can be selected; a tap within the click delay after the previous one is
 * ignored, so a double tap does not open an entry twice.
 */
public class SftpEntryAdapter extends RecyclerView.Adapter<SftpEntryAdapter.EntryHolder> {

    public interface EntryClickListener {
        void onItemClick(int position, CheckableRelativeLayout layout);
    }

    public interface EntryLongClickListener {
        boolean onItemLongClick(int position, CheckableRelativeLayout layout);
    }

    private final Context context;
    /**
     * The caller's list itself, not a copy; changes the caller makes show up after a notify call.
     */
    private final List<FileModel> entries;
    private final EntryClickListener clickListener;
    private final EntryLongClickListener longClickListener;
    /**
     * Positions in the order they were selected. A position appears at most once, because
     * toggleSelection removes it before it would add it.
     */
    private final List<Integer> selected = new ArrayList<>();
    /**
     * Milliseconds. It is 0 until set, and then the elapsed time is never below it, so every tap
     * goes through.
     */
    private long clickDelay;
    /**
     * elapsedRealtime of the last accepted tap; 0 means no tap has been accepted yet.
     */
    private long lastClickTime;
    /**
     * False until setLoaded(true); while false, getItemCount hides all rows.
     */
    private boolean loaded;

    public SftpEntryAdapter(Context context, List<FileModel> entries, EntryClickListener clickListener,
                            EntryLongClickListener longClickListener) {
        this.context = context;
        this.entries = entries;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    /**
     * Reads the full list whether or not loaded is set; an index outside the list throws.
     */
    public FileModel getItem(int position) {
        return entries.get(position);
    }

    public void setClickDelay(long clickDelay) {
        this.clickDelay = clickDelay;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isSelected(int position) {
        // A linear search of the selection list, so its cost grows with the number of selected
        // rows.
        return selected.contains(position);
    }

    public void toggleSelection(int position) {
        // remove(Integer) removes by value, whereas remove(int) would remove by index and unselect
        // the wrong row. Example: with selected [5], toggleSelection(5) removes 5;
        // toggleSelection(2) then finds no 2 and adds it, giving [2].
        if (!selected.remove(Integer.valueOf(position))) {
            selected.add(position);
        }
    }

    public int getSelectedCount() {
        return selected.size();
    }

    /**
     * In the order they were selected.
     */
    public List<Integer> getSelectedPositions() {
        // Returns a new list, so callers can keep it while the selection changes.
        return new ArrayList<>(selected);
    }

    public void clearSelection() {
        selected.clear();
    }

    /**
     * Before a new folder is shown: no selection, and a tap is taken at once.
     */
    public void resetState() {
        // Resetting lastClickTime to 0 lets the first tap in the new folder through, even if it
        // comes soon after the last tap in the previous folder.
        selected.clear();
        lastClickTime = 0;
    }

    @Override
    public EntryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CheckableRelativeLayout row = new CheckableRelativeLayout(context);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        // 8 dp converted to pixels using the screen density: at density 2.0 this gives 16 px,
        // truncated to an int.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        ImageView icon = new ImageView(context);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        // Only left padding, which spaces the texts from the icon.
        texts.setPadding(padding, 0, 0, 0);
        TextView name = new TextView(context);
        TextView info = new TextView(context);
        texts.addView(name);
        texts.addView(info);
        content.addView(icon);
        content.addView(texts);
        row.addView(content);
        return new EntryHolder(row, icon, name, info);
    }

    @Override
    public void onBindViewHolder(final EntryHolder holder, int position) {
        FileModel entry = entries.get(position);
        // The checked state comes from the selection list on every bind, so a recycled row doesn't
        // keep a check from another position.
        holder.row.setChecked(isSelected(position));
        // Links get the folder icon too, but they still show a size line, because only isDirectory
        // blanks it.
        holder.icon.setImageResource(entry.isDirectory() || entry.isLink()
                ? R.drawable.ic_sftp_folder : R.drawable.ic_sftp_file);
        holder.name.setText(entry.getName());
        // Folders show no size. Files show Formatter's short, rounded form, so 1536 bytes comes
        // out near 1.5 kB.
        holder.info.setText(entry.isDirectory() ? "" : Formatter.formatShortFileSize(context, entry.getSize()));
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long now = SystemClock.elapsedRealtime();
                // A tap closer than clickDelay to the last accepted one is dropped and doesn't
                // move lastClickTime, so the window counts from the accepted tap. With a 500 ms
                // delay, taps at 0, 300 and 600 ms give two clicks, at 0 and at 600.
                if (now - lastClickTime < clickDelay) {
                    return;
                }
                lastClickTime = now;
                // The position is read at click time, not taken from the bind, because rows can
                // move after binding; a row with NO_POSITION is ignored.
                int current = holder.getAdapterPosition();
                if (current != RecyclerView.NO_POSITION) {
                    clickListener.onItemClick(current, holder.row);
                }
            }
        });
        holder.row.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int current = holder.getAdapterPosition();
                // Returns false, leaving the event unconsumed, when the row has no position;
                // otherwise it returns whatever the listener returns.
                return current != RecyclerView.NO_POSITION && longClickListener.onItemLongClick(current, holder.row);
            }
        });
    }

    /**
     * Nothing is shown until the first listing has arrived.
     */
    @Override
    public int getItemCount() {
        // entries.size() is read on each call, so the count follows the caller's list directly.
        return loaded ? entries.size() : 0;
    }

    static class EntryHolder extends RecyclerView.ViewHolder {
        final CheckableRelativeLayout row;
        final ImageView icon;
        final TextView name;
        final TextView info;

        EntryHolder(CheckableRelativeLayout row, ImageView icon, TextView name, TextView info) {
            super(row);
            this.row = row;
            this.icon = icon;
            this.name = name;
            this.info = info;
        }
    }
}

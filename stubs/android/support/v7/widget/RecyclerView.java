// Stands in for android.support.v7.widget.RecyclerView (Android support library): a scrolling
// list that holds one ViewHolder per adapter item, made by the adapter, and binds them again on
// every notify call of the adapter.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's RecyclerView, a ViewGroup that creates holders only for the rows on screen
 * and recycles them, this stub is a ScrollView that keeps one holder and one child view for every
 * adapter item, all stacked at once in a vertical LinearLayout.
 */
public class RecyclerView extends ScrollView {
    public static final int NO_POSITION = -1;
    public static final long NO_ID = -1;

    private final LinearLayout mItems;
    private final List<ViewHolder> mHolders = new ArrayList<>();
    private Adapter mAdapter;
    private LayoutManager mLayoutManager;
    private ItemAnimator mItemAnimator = new DefaultItemAnimator();

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItems = new LinearLayout(context);
        mItems.setOrientation(LinearLayout.VERTICAL);
        addView(mItems, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int mPosition = NO_POSITION;
        int mViewType;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return mPosition;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private final List<RecyclerView> mViews = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return NO_ID;
        }

        public final void notifyDataSetChanged() {
            for (RecyclerView view : mViews) {
                view.bindAll();
            }
        }

        public final void notifyItemChanged(int position) {
            for (RecyclerView view : mViews) {
                view.itemChanged(position);
            }
        }

        public final void notifyItemMoved(int fromPosition, int toPosition) {
            for (RecyclerView view : mViews) {
                view.itemMoved(fromPosition, toPosition);
            }
        }

        public final void notifyItemRangeRemoved(int positionStart, int itemCount) {
            for (RecyclerView view : mViews) {
                view.itemsRemoved(positionStart, itemCount);
            }
        }
    }

    public abstract static class LayoutManager {

        public boolean canScrollVertically() {
            return true;
        }
    }

    public abstract static class ItemAnimator {
        long mAddDuration = 120;
        long mRemoveDuration = 120;
        long mMoveDuration = 250;
        long mChangeDuration = 250;

        public void setAddDuration(long duration) {
            mAddDuration = duration;
        }

        public void setRemoveDuration(long duration) {
            mRemoveDuration = duration;
        }

        public void setMoveDuration(long duration) {
            mMoveDuration = duration;
        }

        public void setChangeDuration(long duration) {
            mChangeDuration = duration;
        }
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.mViews.remove(this);
        }
        mAdapter = adapter;
        mHolders.clear();
        mItems.removeAllViews();
        if (adapter != null) {
            adapter.mViews.add(this);
            bindAll();
        }
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    /**
     * The layout manager is only stored here and read by scrollable(), and rows are stacked
     * vertically whatever manager is set, while the library lays out nothing until a LayoutManager
     * is set.
     */
    public void setLayoutManager(LayoutManager layoutManager) {
        mLayoutManager = layoutManager;
    }

    public void setItemAnimator(ItemAnimator animator) {
        mItemAnimator = animator;
    }

    public ItemAnimator getItemAnimator() {
        return mItemAnimator;
    }

    public void scrollToPosition(final int position) {
        post(new Runnable() {
            @Override
            public void run() {
                if (position >= 0 && position < mHolders.size()) {
                    scrollTo(0, mHolders.get(position).itemView.getTop());
                }
            }
        });
    }

    /** Keeps the holders whose view type still fits, makes the missing ones, binds them all. */
    @SuppressWarnings("unchecked")
    private void bindAll() {
        int count = mAdapter.getItemCount();
        for (int i = mHolders.size() - 1; i >= count; i--) {
            removeHolder(i);
        }
        for (int i = 0; i < count; i++) {
            int type = mAdapter.getItemViewType(i);
            if (i >= mHolders.size() || mHolders.get(i).mViewType != type) {
                if (i < mHolders.size()) {
                    removeHolder(i);
                }
                ViewHolder holder = mAdapter.onCreateViewHolder(mItems, type);
                holder.mViewType = type;
                mHolders.add(i, holder);
                mItems.addView(holder.itemView, i);
                animate(holder.itemView, mItemAnimator == null ? 0 : mItemAnimator.mAddDuration);
            }
            mHolders.get(i).mPosition = i;
            mAdapter.onBindViewHolder(mHolders.get(i), i);
        }
    }

    private void removeHolder(int index) {
        mHolders.remove(index).mPosition = NO_POSITION;
        mItems.removeViewAt(index);
        renumber();
    }

    private void renumber() {
        for (int i = 0; i < mHolders.size(); i++) {
            mHolders.get(i).mPosition = i;
        }
    }

    @SuppressWarnings("unchecked")
    private void itemChanged(int position) {
        if (position >= 0 && position < mHolders.size()) {
            mAdapter.onBindViewHolder(mHolders.get(position), position);
            animate(mHolders.get(position).itemView, mItemAnimator == null ? 0 : mItemAnimator.mChangeDuration);
        }
    }

    private void itemMoved(int from, int to) {
        ViewHolder holder = mHolders.remove(from);
        mItems.removeViewAt(from);
        mHolders.add(to, holder);
        mItems.addView(holder.itemView, to);
        renumber();
        animate(holder.itemView, mItemAnimator == null ? 0 : mItemAnimator.mMoveDuration);
    }

    /**
     * Rows are dropped at once here with no removal animation, whereas the library's default
     * animator fades them out over the remove duration.
     */
    private void itemsRemoved(int start, int count) {
        for (int i = Math.min(start + count, mHolders.size()) - 1; i >= start; i--) {
            removeHolder(i);
        }
    }

    private static void animate(View view, long duration) {
        if (duration > 0) {
            view.setAlpha(0f);
            view.animate().alpha(1f).setDuration(duration);
        }
    }

    private boolean scrollable() {
        return mLayoutManager == null || mLayoutManager.canScrollVertically();
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return scrollable() && super.canScrollVertically(direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return scrollable() && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return scrollable() && super.onTouchEvent(event);
    }
}

// Stands in for android.support.v4.widget.DrawerLayout (Android support library): the first child
// is the content; a child with layout_gravity start or end is a drawer, kept out of sight at its
// edge until it is opened. A drag from the edge opens a drawer and a tap beside an open drawer
// closes it, unless its lock mode forbids; the listener hears each change.
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class DrawerLayout extends FrameLayout {
    private static final int LOCK_MODE_UNLOCKED = 0;
    private static final int LOCK_MODE_LOCKED_CLOSED = 1;

    private final List<View> mOpen = new ArrayList<>();
    private final int mEdgeSize;
    private final int mTouchSlop;
    private int mLockModeLeft;
    private int mLockModeRight;
    private DrawerListener mListener;
    private Drawable mShadowLeft;
    private Drawable mShadowRight;
    private View mDragged;
    private float mDownX;

    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEdgeSize = (int) (20 * getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDrawerListener(DrawerListener listener) {
        mListener = listener;
    }

    public void setDrawerShadow(int resId, int gravity) {
        Drawable shadow = getContext().getDrawable(resId);
        if (absolute(gravity) == Gravity.LEFT) {
            mShadowLeft = shadow;
        } else {
            mShadowRight = shadow;
        }
        invalidate();
    }

    public void setDrawerLockMode(int lockMode) {
        setDrawerLockMode(lockMode, Gravity.LEFT);
        setDrawerLockMode(lockMode, Gravity.RIGHT);
    }

    public void setDrawerLockMode(int lockMode, int gravity) {
        if (absolute(gravity) == Gravity.LEFT) {
            mLockModeLeft = lockMode;
        } else {
            mLockModeRight = lockMode;
        }
        // The stub acts on LOCK_MODE_LOCKED_CLOSED only. The library's LOCK_MODE_LOCKED_OPEN also
        // opens the drawer; this stub just stores it.
        if (lockMode == LOCK_MODE_LOCKED_CLOSED) {
            closeDrawer(gravity);
        }
    }

    public boolean isDrawerOpen(int gravity) {
        View drawer = findDrawer(gravity);
        return drawer != null && mOpen.contains(drawer);
    }

    public void openDrawer(int gravity) {
        View drawer = findDrawer(gravity);
        if (drawer != null && !mOpen.contains(drawer)) {
            mOpen.add(drawer);
            // The drawer jumps to its place at once, and the listener hears one slide at 1, then
            // opened. The library animates the slide and reports onDrawerOpened once it settles.
            place(drawer);
            if (mListener != null) {
                mListener.onDrawerSlide(drawer, 1f);
                mListener.onDrawerOpened(drawer);
            }
        }
    }

    public void closeDrawer(int gravity) {
        View drawer = findDrawer(gravity);
        if (drawer != null && mOpen.remove(drawer)) {
            place(drawer);
            if (mListener != null) {
                mListener.onDrawerSlide(drawer, 0f);
                mListener.onDrawerClosed(drawer);
            }
        }
    }

    private int absolute(int gravity) {
        return Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private View findDrawer(int gravity) {
        int side = absolute(gravity);
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (absolute(((LayoutParams) child.getLayoutParams()).gravity) == side) {
                return child;
            }
        }
        return null;
    }

    private boolean isLeft(View drawer) {
        return absolute(((LayoutParams) drawer.getLayoutParams()).gravity) == Gravity.LEFT;
    }

    /** An open drawer sits at its edge; a closed one just beyond it, out of sight. */
    private void place(View drawer) {
        boolean open = mOpen.contains(drawer);
        drawer.setTranslationX(open ? 0 : isLeft(drawer) ? -drawer.getWidth() : drawer.getWidth());
        drawer.setVisibility(open ? VISIBLE : INVISIBLE);
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 1; i < getChildCount(); i++) {
            if (absolute(((LayoutParams) getChildAt(i).getLayoutParams()).gravity) != 0) {
                place(getChildAt(i));
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The stub draws only edge shadows. The library also dims the content beside an open
        // drawer with a scrim.
        super.dispatchDraw(canvas);
        for (View drawer : mOpen) {
            Drawable shadow = isLeft(drawer) ? mShadowLeft : mShadowRight;
            if (shadow != null) {
                int edge = isLeft(drawer) ? drawer.getRight() : drawer.getLeft();
                int width = shadow.getIntrinsicWidth() > 0 ? shadow.getIntrinsicWidth() : 1;
                shadow.setBounds(isLeft(drawer) ? edge : edge - width, drawer.getTop(),
                        isLeft(drawer) ? edge + width : edge, drawer.getBottom());
                shadow.draw(canvas);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDragged = null;
            mDownX = event.getX();
            for (View drawer : mOpen) {
                if (event.getX() < drawer.getLeft() || event.getX() > drawer.getRight()) {
                    return true;
                }
            }
            if (mOpen.isEmpty()) {
                if (mDownX < mEdgeSize && mLockModeLeft == LOCK_MODE_UNLOCKED) {
                    mDragged = findDrawer(Gravity.LEFT);
                } else if (mDownX > getWidth() - mEdgeSize && mLockModeRight == LOCK_MODE_UNLOCKED) {
                    mDragged = findDrawer(Gravity.RIGHT);
                }
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && mDragged != null) {
            return Math.abs(event.getX() - mDownX) > mTouchSlop;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            return !mOpen.isEmpty() || mDragged != null;
        }
        if (action == MotionEvent.ACTION_MOVE && mDragged != null
                && (isLeft(mDragged) ? event.getX() - mDownX : mDownX - event.getX()) > mTouchSlop) {
            // The library moves the drawer with the finger and settles it on release. Here the
            // drawer opens at once when the drag passes the slop.
            openDrawer(isLeft(mDragged) ? Gravity.LEFT : Gravity.RIGHT);
            mDragged = null;
        } else if (action == MotionEvent.ACTION_UP) {
            for (View drawer : new ArrayList<>(mOpen)) {
                boolean left = isLeft(drawer);
                if ((left ? mLockModeLeft : mLockModeRight) == LOCK_MODE_UNLOCKED
                        && (event.getX() < drawer.getLeft() || event.getX() > drawer.getRight())) {
                    closeDrawer(left ? Gravity.LEFT : Gravity.RIGHT);
                }
            }
        }
        return true;
    }
}

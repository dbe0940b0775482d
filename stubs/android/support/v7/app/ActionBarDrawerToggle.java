// Stands in for android.support.v7.app.ActionBarDrawerToggle (Android support library): puts a
// drawer icon on the toolbar that turns from three bars into an arrow as the drawer slides open,
// and opens or closes the drawer when the icon is clicked.
package android.support.v7.app;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {
    private final DrawerLayout mDrawerLayout;
    private final Toolbar mToolbar;
    private final int mOpenDescription;
    private final int mCloseDescription;
    private final ArrowDrawable mArrow;

    public ActionBarDrawerToggle(Activity activity, final DrawerLayout drawerLayout, Toolbar toolbar,
                                 int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        mDrawerLayout = drawerLayout;
        mToolbar = toolbar;
        mOpenDescription = openDrawerContentDescRes;
        mCloseDescription = closeDrawerContentDescRes;
        TypedArray a = toolbar.getContext().obtainStyledAttributes(new int[]{android.R.attr.colorControlNormal});
        mArrow = new ArrowDrawable(a.getColor(0, 0xFFFFFFFF), activity.getResources().getDisplayMetrics().density);
        a.recycle();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stub toggles without checking the lock mode. The library's toggle neither
                // opens a drawer locked closed nor closes one locked open.
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            }
        });
    }

    public void syncState() {
        boolean open = mDrawerLayout.isDrawerOpen(GravityCompat.START);
        mArrow.setProgress(open ? 1f : 0f);
        mToolbar.setNavigationIcon(mArrow);
        mToolbar.setNavigationContentDescription(open ? mCloseDescription : mOpenDescription);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        mArrow.setProgress(Math.min(1f, Math.max(0f, slideOffset)));
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        mArrow.setProgress(1f);
        mToolbar.setNavigationContentDescription(mCloseDescription);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        mArrow.setProgress(0f);
        mToolbar.setNavigationContentDescription(mOpenDescription);
    }

    /** Three bars at progress 0, an arrow pointing to the start at progress 1. */
    private static class ArrowDrawable extends Drawable {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float mSize;
        private float mProgress;

        ArrowDrawable(int color, float density) {
            mPaint.setColor(color);
            mPaint.setStrokeWidth(2 * density);
            mPaint.setStrokeCap(Paint.Cap.SQUARE);
            mSize = 24 * density;
        }

        void setProgress(float progress) {
            mProgress = progress;
            invalidateSelf();
        }

        @Override
        public void draw(Canvas canvas) {
            float cx = getBounds().exactCenterX();
            float cy = getBounds().exactCenterY();
            float half = mSize * 0.375f;
            float gap = mSize * 0.25f;
            float left = cx - half;
            float right = cx + half;
            canvas.drawLine(left + mProgress * half * 0.1f, cy, right, cy, mPaint);
            float endX = right - mProgress * half;
            float endDy = gap - mProgress * (gap - half * 0.9f);
            canvas.drawLine(left, cy - gap * (1 - mProgress), endX, cy - endDy, mPaint);
            canvas.drawLine(left, cy + gap * (1 - mProgress), endX, cy + endDy, mPaint);
        }

        @Override
        public int getIntrinsicWidth() {
            return (int) mSize;
        }

        @Override
        public int getIntrinsicHeight() {
            return (int) mSize;
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}

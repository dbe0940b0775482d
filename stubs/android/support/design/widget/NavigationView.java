// Stands in for android.support.design.widget.NavigationView (Android design support library): a
// drawer panel with the header layout (attribute headerLayout) on top and one row per visible item
// of its menu (attribute menu) below, kept in step with the menu; a click on a row selects its item.
package android.support.design.widget;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.android.internal.view.menu.MenuItemImpl;
import com.android.internal.view.menu.MenuPresenter;
import com.android.internal.view.menu.MenuView;
import com.android.internal.view.menu.SubMenuBuilder;

public class NavigationView extends FrameLayout {
    private final MenuBuilder mMenu;
    private final LinearLayout mHeaders;
    private final LinearLayout mRows;
    private OnNavigationItemSelectedListener mListener;

    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ScrollView scroll = new ScrollView(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        mHeaders = new LinearLayout(context);
        mHeaders.setOrientation(LinearLayout.VERTICAL);
        mRows = new LinearLayout(context);
        mRows.setOrientation(LinearLayout.VERTICAL);
        column.addView(mHeaders);
        column.addView(mRows);
        scroll.addView(column);
        addView(scroll);

        mMenu = new MenuBuilder(context);
        mMenu.setCallback(new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                return mListener != null && mListener.onNavigationItemSelected(item);
            }

            @Override
            public void onMenuModeChange(MenuBuilder menu) {
            }
        });
        mMenu.addMenuPresenter(new RowsPresenter());
        mMenu.stopDispatchingItemsChanged();
        // Attributes are matched here by their name alone, in any namespace, whereas the library
        // reads its own styled attributes such as app:headerLayout and app:menu through
        // obtainStyledAttributes.
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("headerLayout".equals(attrs.getAttributeName(i))) {
                LayoutInflater.from(context).inflate(attrs.getAttributeResourceValue(i, 0), mHeaders, true);
            } else if ("menu".equals(attrs.getAttributeName(i))) {
                new MenuInflater(context).inflate(attrs.getAttributeResourceValue(i, 0), mMenu);
            }
        }
        mMenu.startDispatchingItemsChanged();
    }

    public Menu getMenu() {
        return mMenu;
    }

    public View getHeaderView(int index) {
        return mHeaders.getChildAt(index);
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        mListener = listener;
    }

    /**
     * Every row is rebuilt from scratch with no separators, whereas the library keeps its rows in
     * a RecyclerView and puts separators between groups.
     */
    private void updateRows() {
        mRows.removeAllViews();
        for (int i = 0; i < mMenu.size(); i++) {
            MenuItem item = mMenu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            if (item.hasSubMenu()) {
                addRow(item, false);
                for (int j = 0; j < item.getSubMenu().size(); j++) {
                    if (item.getSubMenu().getItem(j).isVisible()) {
                        addRow(item.getSubMenu().getItem(j), true);
                    }
                }
            } else {
                addRow(item, true);
            }
        }
    }

    private void addRow(final MenuItem item, boolean clickable) {
        float density = getResources().getDisplayMetrics().density;
        TextView row = new TextView(getContext());
        row.setText(item.getTitle());
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinHeight((int) (48 * density));
        row.setPadding((int) (16 * density), 0, (int) (16 * density), 0);
        row.setCompoundDrawablePadding((int) (32 * density));
        row.setCompoundDrawablesRelativeWithIntrinsicBounds(item.getIcon(), null, null, null);
        row.setEnabled(item.isEnabled());
        row.setActivated(item.isChecked());
        // A checked row gets a fixed translucent black background here, whereas the library styles
        // rows from attributes such as itemBackground, itemTextColor and itemIconTint.
        if (item.isChecked()) {
            row.setBackgroundColor(0x1F000000);
        }
        if (item.getActionView() != null) {
            LinearLayout line = new LinearLayout(getContext());
            line.setGravity(Gravity.CENTER_VERTICAL);
            line.addView(row, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            if (item.getActionView().getParent() != null) {
                ((ViewGroup) item.getActionView().getParent()).removeView(item.getActionView());
            }
            line.addView(item.getActionView());
            mRows.addView(line);
        } else {
            mRows.addView(row);
        }
        if (clickable) {
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mMenu.performItemAction(item, 0) && item.isCheckable()) {
                        item.setChecked(true);
                    }
                }
            });
        } else {
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
    }

    /** Builds the rows again whenever the menu or one of its items changes. */
    private class RowsPresenter implements MenuPresenter {
        @Override
        public void initForMenu(Context context, MenuBuilder menu) {
        }

        @Override
        public MenuView getMenuView(ViewGroup root) {
            return null;
        }

        @Override
        public void updateMenuView(boolean cleared) {
            updateRows();
        }

        @Override
        public void setCallback(Callback cb) {
        }

        @Override
        public boolean onSubMenuSelected(SubMenuBuilder subMenu) {
            return false;
        }

        @Override
        public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
        }

        @Override
        public boolean flagActionItems() {
            return false;
        }

        @Override
        public boolean expandItemActionView(MenuBuilder menu, MenuItemImpl item) {
            return false;
        }

        @Override
        public boolean collapseItemActionView(MenuBuilder menu, MenuItemImpl item) {
            return false;
        }

        @Override
        public int getId() {
            return 0;
        }

        /**
         * Nothing is saved here, whereas the library's presenter saves the menu's state across
         * recreation.
         */
        @Override
        public Parcelable onSaveInstanceState() {
            return null;
        }

        @Override
        public void onRestoreInstanceState(Parcelable state) {
        }
    }
}

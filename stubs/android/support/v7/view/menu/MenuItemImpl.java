// Stands in for android.support.v7.view.menu.MenuItemImpl (Android support library): the item
// of an options menu as a support fragment sees it, handing on to the platform menu item.
package android.support.v7.view.menu;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.view.MenuItemCompat;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class MenuItemImpl implements MenuItem {
    private final MenuItem mItem;

    MenuItemImpl(MenuItem item) {
        mItem = item;
    }

    /** The menu as a support fragment sees it: every item it hands out is a MenuItemImpl. */
    public static Menu wrap(final Menu menu) {
        return (Menu) Proxy.newProxyInstance(MenuItemImpl.class.getClassLoader(), new Class<?>[]{Menu.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        Object result;
                        try {
                            result = method.invoke(menu, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                        // Only results typed MenuItem are wrapped, and anew on every call, so two
                        // findItem calls give unequal objects. SubMenu results and their items
                        // stay platform ones, while the support library hands out its own items
                        // throughout.
                        return result != null && method.getReturnType() == MenuItem.class
                                ? new MenuItemImpl((MenuItem) result) : result;
                    }
                });
    }

    public void setSupportOnActionExpandListener(final MenuItemCompat.OnActionExpandListener listener) {
        mItem.setOnActionExpandListener(new OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // The listener gets the platform item rather than this wrapper, while the support
                // class passes itself.
                return listener.onMenuItemActionExpand(item);
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return listener.onMenuItemActionCollapse(item);
            }
        });
    }

    @Override
    public int getItemId() { return mItem.getItemId(); }

    @Override
    public int getGroupId() { return mItem.getGroupId(); }

    @Override
    public int getOrder() { return mItem.getOrder(); }

    @Override
    public MenuItem setTitle(CharSequence text) { mItem.setTitle(text); return this; }

    @Override
    public MenuItem setTitle(int value) { mItem.setTitle(value); return this; }

    @Override
    public CharSequence getTitle() { return mItem.getTitle(); }

    @Override
    public MenuItem setTitleCondensed(CharSequence text) { mItem.setTitleCondensed(text); return this; }

    @Override
    public CharSequence getTitleCondensed() { return mItem.getTitleCondensed(); }

    @Override
    public MenuItem setIcon(Drawable icon) { mItem.setIcon(icon); return this; }

    @Override
    public MenuItem setIcon(int value) { mItem.setIcon(value); return this; }

    @Override
    public Drawable getIcon() { return mItem.getIcon(); }

    /**
     * This and the other setters for tint, tooltip, content description and modifier shortcuts
     * call platform methods added in API 26, so they fail below it; the support class stores the
     * values on any level.
     */
    @Override
    public MenuItem setIconTintList(ColorStateList tint) { mItem.setIconTintList(tint); return this; }

    @Override
    public MenuItem setIconTintMode(PorterDuff.Mode mode) { mItem.setIconTintMode(mode); return this; }

    @Override
    public MenuItem setIntent(Intent intent) { mItem.setIntent(intent); return this; }

    @Override
    public Intent getIntent() { return mItem.getIntent(); }

    @Override
    public MenuItem setShortcut(char ch, char ch2) { mItem.setShortcut(ch, ch2); return this; }

    @Override
    public MenuItem setShortcut(char ch, char ch2, int value, int value2) { mItem.setShortcut(ch, ch2, value, value2); return this; }

    @Override
    public MenuItem setNumericShortcut(char ch) { mItem.setNumericShortcut(ch); return this; }

    @Override
    public MenuItem setNumericShortcut(char ch, int value) { mItem.setNumericShortcut(ch, value); return this; }

    @Override
    public char getNumericShortcut() { return mItem.getNumericShortcut(); }

    @Override
    public MenuItem setAlphabeticShortcut(char ch) { mItem.setAlphabeticShortcut(ch); return this; }

    @Override
    public MenuItem setAlphabeticShortcut(char ch, int value) { mItem.setAlphabeticShortcut(ch, value); return this; }

    @Override
    public char getAlphabeticShortcut() { return mItem.getAlphabeticShortcut(); }

    @Override
    public MenuItem setCheckable(boolean flag) { mItem.setCheckable(flag); return this; }

    @Override
    public boolean isCheckable() { return mItem.isCheckable(); }

    @Override
    public MenuItem setChecked(boolean flag) { mItem.setChecked(flag); return this; }

    @Override
    public boolean isChecked() { return mItem.isChecked(); }

    @Override
    public MenuItem setVisible(boolean flag) { mItem.setVisible(flag); return this; }

    @Override
    public boolean isVisible() { return mItem.isVisible(); }

    @Override
    public MenuItem setEnabled(boolean flag) { mItem.setEnabled(flag); return this; }

    @Override
    public boolean isEnabled() { return mItem.isEnabled(); }

    @Override
    public boolean hasSubMenu() { return mItem.hasSubMenu(); }

    @Override
    public SubMenu getSubMenu() { return mItem.getSubMenu(); }

    @Override
    public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener listener) { mItem.setOnMenuItemClickListener(listener); return this; }

    @Override
    public ContextMenu.ContextMenuInfo getMenuInfo() { return mItem.getMenuInfo(); }

    @Override
    public void setShowAsAction(int value) { mItem.setShowAsAction(value); }

    @Override
    public MenuItem setShowAsActionFlags(int value) { mItem.setShowAsActionFlags(value); return this; }

    @Override
    public MenuItem setActionView(View view) { mItem.setActionView(view); return this; }

    @Override
    public MenuItem setActionView(int value) { mItem.setActionView(value); return this; }

    @Override
    public View getActionView() { return mItem.getActionView(); }

    @Override
    public MenuItem setActionProvider(ActionProvider provider) { mItem.setActionProvider(provider); return this; }

    @Override
    public ActionProvider getActionProvider() { return mItem.getActionProvider(); }

    @Override
    public boolean expandActionView() { return mItem.expandActionView(); }

    @Override
    public boolean collapseActionView() { return mItem.collapseActionView(); }

    @Override
    public boolean isActionViewExpanded() { return mItem.isActionViewExpanded(); }

    @Override
    public MenuItem setOnActionExpandListener(OnActionExpandListener listener) { mItem.setOnActionExpandListener(listener); return this; }

    @Override
    public MenuItem setContentDescription(CharSequence text) { mItem.setContentDescription(text); return this; }

    @Override
    public MenuItem setTooltipText(CharSequence text) { mItem.setTooltipText(text); return this; }
}

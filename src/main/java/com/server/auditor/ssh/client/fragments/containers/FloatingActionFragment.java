/*
 * Finds the activity's floating action button and menu when the view is created and resets both to
 * hidden. Subclasses can then add menu buttons with scaled icons and show either control. showMenu
 * and showFab record that a control was shown, and AbstractGridFragment reads those flags to show
 * it again after action mode. All lookups go through getActivity(), so the activity's layout must
 * contain these views before onCreateView.
 */
package com.server.auditor.ssh.client.fragments.containers;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.server.auditor.ssh.client.R;

/**
 * Base fragment that wires the activity's floating action button and menu, and remembers whether
 * each was shown so callers can restore them later.
 */
public abstract class FloatingActionFragment extends Fragment {

    protected FloatingActionMenu fabMenu;
    protected FloatingActionButton fab;
    /**
     * Once set by showFab or showMenu, these flags stay true; initFabViews does not reset them.
     */
    protected boolean fabShown;
    protected boolean menuShown;

    private Drawable loadScaledDrawable(int resource) {
        Resources res = getResources();

        // The resource must be a bitmap drawable, because it is cast to BitmapDrawable below.
        Drawable original = res.getDrawable(resource);

        if (original != null) {

            Bitmap originalBitmap = ((BitmapDrawable) original).getBitmap();

            // Scale it to 80%
            int scaledWidth = (int) (original.getIntrinsicWidth() * 0.8);
            // Both sides are truncated after scaling, so a 48 x 48 icon becomes 38 x 38 (48 x 0.8
            // = 38.4).
            int scaledHeight = (int) (original.getIntrinsicHeight() * 0.8);

            Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, scaledWidth, scaledHeight, true);

            return new BitmapDrawable(res, scaledBitmap);
        }

        return original;
    }

    /**
     * Without an attached activity nothing is created. Without a menu, the button is built but
     * never added. Each button is themed with FabMenuButtonsStyle, and clicking it also closes the
     * menu.
     */
    protected void addMenuButton(int resTitle, int resIcon, FabClickListener clickListener) {
        if (getActivity() != null) {
            FloatingActionButton newButton =
                    new FloatingActionButton(
                            new ContextThemeWrapper(
                                    getActivity(), R.style.FabMenuButtonsStyle));

            newButton.setImageDrawable(loadScaledDrawable(resIcon));
            newButton.setLabelText(getActivity().getResources().getString(resTitle));
            newButton.setOnClickListener(FabClickDispatcher.create(this, clickListener));
            if (fabMenu != null) {
                fabMenu.addMenuButton(newButton);
            }
        }
    }

    @Nullable
    public FloatingActionButton getFab() {
        return fab;
    }

    @Nullable
    public FloatingActionMenu getFabMenu() {
        return fabMenu;
    }

    /**
     * Returns true only when an open menu was actually closed, which lets handleBackPressed
     * consume the back press.
     */
    public boolean closeMenu() {
        boolean isOpened = false;
        if (fabMenu != null && fabMenu.isOpened()) {
            fabMenu.close(true);
            isOpened = true;
        }
        return isOpened;
    }

    /**
     * Existing menu buttons are removed and both controls are hidden without animation. Each
     * screen therefore starts with an empty, hidden set and must add its own buttons and call
     * showMenu or showFab. The button is also given the add icon and enabled.
     */
    protected void initFabViews() {
        fabMenu = (FloatingActionMenu) getActivity().findViewById(R.id.floating_action_menu);
        if (fabMenu != null) {
            fabMenu.removeAllMenuButtons();
            fabMenu.hideMenu(false);
        }

        fab = (FloatingActionButton) getActivity().findViewById(R.id.floating_action_button);
        if (fab != null) {
            fab.setImageResource(R.drawable.fab_add);
            fab.hide(false);
            fab.setEnabled(true);
        }
    }

    protected void showMenu() {
        if (fabMenu != null && fabMenu.isMenuHidden()) {
            fabMenu.showMenu(false);
        }
        // The flag is set even when the menu was already shown or is absent. Action mode teardown
        // relies on it to decide whether to show the menu again.
        menuShown = true;
    }

    protected void showFab() {
        // The button is shown, without animation, only if it is currently hidden. The flag is
        // recorded either way, as in showMenu.
        if (fab != null && fab.isHidden()) {
            fab.show(false);
        }
        fabShown = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // FAB setup runs before the base view is created, so subclass code after the super call
        // can add buttons to the freshly cleared menu.
        initFabViews();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public interface FabClickListener {
        void onFabClick();
    }
}

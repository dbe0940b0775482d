/*
 * Drives the terminal tab strip and its companion panel: it themes the strip, gives each tab a
 * custom title view with a menu icon on the selected tab, opens the color scheme and rename
 * dialogs, and decides whether the strip stays or fades out. Listener classes in this package read
 * the package-private fields context, terminalTabs, colorTheme, keyboardShown and popupWindow
 * directly. setTerminalTabs and applyColorTheme must run before refreshTabs or the menu, since
 * titles come from terminalTabs and theme checks call equals on colorTheme.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.tabs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ListPopupWindow;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmenex.terminal.colors.ColorSchemes;
import com.valmenex.terminal.session2.TerminalSession;
import com.valmenex.terminal.view.TerminalView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.ssh.terminal.ColorSchemeAdapter;
import com.server.auditor.ssh.client.ssh.terminal.TerminalTabs;
import com.server.auditor.ssh.client.widget.ScrollableViewPager;

public class TabsController {

    private final View containerView;
    final Context context;
    private final TabLayout tabLayout;
    /**
     * Bound to the constructing thread's looper, where the delayed hide then runs.
     */
    private Handler handler = new Handler();

    /**
     * Visible panel that can be hidden or shown.
     */
    private View panelView;

    /**
     * Terminal tabs model data.
     */
    TerminalTabs terminalTabs;

    /**
     * Terminal color theme.
     */
    String colorTheme;

    /**
     * Keyboard shown or not.
     */
    boolean keyboardShown;

    /**
     * The quick connection action button.
     */
    private TextView quickConnectButton;

    /**
     * Hide delayed action.
     */
    private Runnable hideRunnable;

    /**
     * One animation reused by every hide; its listener is replaced each time a hide runs.
     */
    private AlphaAnimation fadeOutAnimation;

    /**
     * The open tab menu, or null; the listener classes set and clear it.
     */
    ListPopupWindow popupWindow;

    public TabsController(Context context, View containerView, View panelView) {
        this.context = context;
        this.containerView = containerView;
        this.tabLayout = (TabLayout) containerView.findViewById(R.id.terminal_tab_layout);
        this.quickConnectButton = (TextView) containerView.findViewById(R.id.terminal_quick_connect);
        this.quickConnectButton.setVisibility(View.VISIBLE);
        this.panelView = panelView;
        // When terminal tabs are off in the app session, both the strip and the panel start
        // hidden.
        if (!AppSession.getInstance().isTerminalTabsEnabled()) {
            containerView.setVisibility(View.GONE);
            this.panelView.setVisibility(View.GONE);
        }

        // The resource must be an alpha animation, since the result is cast to AlphaAnimation.
        this.fadeOutAnimation = (AlphaAnimation) AnimationUtils.loadAnimation(context, R.anim.alpha_terminal_tab_out_animation);
    }

    private View.OnClickListener createMenuClickListener(int index, View view) {
        return TabMenuClickListener.create(this, index, view);
    }

    private void setIcon(TextView textView, @DrawableRes int icon) {
        ImageSpan quickConnectImage = new ImageSpan(context, icon);
        // A one-character placeholder fully covered by the ImageSpan over range 0 to 1, so the
        // button shows only the drawable.
        SpannableStringBuilder quickConnectBuilder = new SpannableStringBuilder("g");
        quickConnectBuilder.setSpan(quickConnectImage, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(quickConnectBuilder, TextView.BufferType.SPANNABLE);
    }

    /**
     * Empty marker posted on the event bus when a tab's menu icon is tapped; being an inner class,
     * it is built with tabs.new TabsEvent().
     */
    public class TabsEvent {
    }

    /**
     * Changes are applied live by the grid listener, so OK only closes the dialog, while Reset
     * returns to originalColorScheme captured here.
     */
    void showColorSchemeDialog(final TerminalSession session, final int index) {
        final Connection connection = terminalTabs.getTab(index).getConnection();
        final TerminalView terminalView = terminalTabs.getTab(index).getTerminalView();
        final String originalColorScheme = connection.getColorScheme();

        final AlertDialog.Builder schemeDialogBuilder = new AlertDialog.Builder(context)
                .setTitle(R.string.chooseColorScheme);

        View view = LayoutInflater.from(context).inflate(R.layout.color_scheme_choose_dialog, null);

        GridView gridView = (GridView)
                view.findViewById(R.id.scheme_grid_view);
        // The original scheme's position starts highlighted; an unknown scheme gives -1.
        ColorSchemeAdapter adapter = new ColorSchemeAdapter(context,
                ColorSchemes.schemeNames.indexOf(originalColorScheme));
        gridView.setAdapter(adapter);
        schemeDialogBuilder.setView(view);

        // Labelled ok but placed in the negative slot with a cancelling listener; the live changes
        // stay on the connection.
        schemeDialogBuilder.setNegativeButton(android.R.string.ok, CancelListener.getInstance());
        // Left without a listener: ColorSchemeShowListener attaches one after show that keeps the
        // dialog open.
        schemeDialogBuilder.setNeutralButton(R.string.reset, null);
        final AlertDialog dialog = schemeDialogBuilder.create();
        // Set before show() so it fires for this showing.
        dialog.setOnShowListener(ColorSchemeShowListener.create(adapter, originalColorScheme, connection, session, terminalView, gridView));
        dialog.show();
    }

    final void showRenameDialog(int index) {
        Connection connection = terminalTabs.getTab(index).getConnection();
        AlertDialog.Builder renameDialogBuilder = new AlertDialog.Builder(context)
                .setTitle(R.string.change_page_title_menu_item);
        View view = LayoutInflater.from(context).inflate(R.layout.change_page_title_dialog, null);
        EditText editText = (EditText) view.findViewById(R.id.text);
        // append rather than setText leaves the cursor after the current title.
        editText.append(terminalTabs.getTitle(index));
        editText.setSelectAllOnFocus(true);
        renameDialogBuilder.setView(view);
        renameDialogBuilder.setNegativeButton(android.R.string.cancel, DismissListener.getInstance());
        renameDialogBuilder.setPositiveButton(android.R.string.ok, RenameListener.create(this, editText, connection));
        Dialog dialog = renameDialogBuilder.create();
        // The window exists once create() has run, so the soft keyboard is requested to appear
        // with the dialog.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    public void selectTab(int index) {
        // index must be a valid tab position; getTabAt returns null otherwise and select() would
        // throw.
        tabLayout.getTabAt(index).select();
    }

    /**
     * Exceptions from linking the pager are caught and printed, leaving the tabs unlinked instead
     * of crashing.
     */
    public void setupWithViewPager(ViewPager viewPager) {
        try {
            tabLayout.setupWithViewPager(viewPager);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setQuickConnectListener(View.OnClickListener listener) {
        this.quickConnectButton.setOnClickListener(listener);
    }

    public void setTerminalTabs(TerminalTabs tabs) {
        this.terminalTabs = tabs;
    }

    /**
     * For a ScrollableViewPager argument Java picks this more specific overload, which lets
     * exceptions propagate.
     */
    public void setupWithViewPager(ScrollableViewPager scrollableViewPager) {
        tabLayout.setupWithViewPager(scrollableViewPager);
    }

    /**
     * Stores the theme name for refreshTabs and the tab menu, then colors the container, tab text,
     * indicator and quick connect icon. Example: "Material Light" gives the light background and
     * the dark icon; any other name keeps the dark defaults and the light icon.
     */
    public void applyColorTheme(String theme) {

        /**
         * Dark style colors are used by default.
         */
        int backgroundColor = ContextCompat.getColor(context, R.color.additional_keyboard_background_color_dark);
        int normalColor = ContextCompat.getColor(context, R.color.terminal_tabs_text_color_dark_style);
        int selectedColor = ContextCompat.getColor(context, R.color.terminal_tabs_selected_text_color_dark_style);
        int icon = R.drawable.ic_quickconnect_light;

        /**
         * The Material Light theme switches to the light style colors.
         */
        if (theme.equals("Material Light")) {
            backgroundColor = ContextCompat.getColor(context, R.color.additional_keyboard_background_color_light);
            normalColor = ContextCompat.getColor(context, R.color.terminal_tabs_text_color_light_style);
            selectedColor = ContextCompat.getColor(context, R.color.terminal_tabs_selected_text_color_light_style);
            icon = R.drawable.ic_quickconnect_dark;
        }

        this.colorTheme = theme;
        containerView.setBackgroundColor(backgroundColor);
        tabLayout.setTabTextColors(normalColor, selectedColor);
        // The selected text color doubles as the indicator color, so both mark the same tab.
        tabLayout.setSelectedTabIndicatorColor(selectedColor);
        setIcon(quickConnectButton, icon);
    }

    /**
     * Only stores the flag; updateVisibility stores it and also acts on it.
     */
    public void setKeyboardShown(boolean keyboardShown) {
        this.keyboardShown = keyboardShown;
    }

    /**
     * Sets custom views with titles and menu icons on all tabs.
     */
    public void refreshTabs() {
        if (tabLayout == null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(tabLayout.getContext());
        // The first child of a TabLayout holds one view per tab, so child i and getTabAt(i) refer
        // to the same tab.
        ViewGroup slidingTabStrip = (ViewGroup) tabLayout.getChildAt(0);

        if (slidingTabStrip != null) {
            slidingTabStrip.setPadding(0, 0, 0, 0);

            int tabsCount = slidingTabStrip.getChildCount();
            for (int i = 0; i < tabsCount; i++) {
                View tabView = slidingTabStrip.getChildAt(i);
                TabLayout.Tab tab = tabLayout.getTabAt(i);

                if (tab == null || tabView == null) {
                    continue;
                }

                View mTabView;
                // An existing custom view is reused so repeated refreshes do not inflate new
                // views.
                if (tab.getCustomView() != null) {
                    mTabView = tab.getCustomView();
                } else {
                    mTabView = inflater.inflate(R.layout.tab_indicator_custom, slidingTabStrip, false);
                }

                tab.setCustomView(mTabView);

                if(mTabView != null) {
                    String theme = colorTheme;

                    ImageView icon = (ImageView) mTabView.findViewById(R.id.image);
                    TextView title = (TextView) mTabView.findViewById(R.id.title);

                    @DrawableRes int iconResId = R.drawable.ic_more_vertical_white;
                    if (theme.equals("Material Light")) {
                        title.setTextColor(ContextCompat.getColor(context, R.color.additional_keyboard_btn_text_color_light));
                        iconResId = R.drawable.ic_more_vertical_navy;
                    } else {
                        title.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                    }

                    // terminalTabs must hold at least as many tabs as the strip, since getTitle is
                    // called for every index.
                    title.setText(terminalTabs.getTitle(i));

                    // Only the selected tab shows the menu icon
                    if (tab.isSelected()) {
                        icon.setVisibility(View.VISIBLE);
                        icon.setImageResource(iconResId);
                        // The icon is both the click target and the popup anchor, and i is
                        // captured so the menu acts on this tab.
                        icon.setOnClickListener(createMenuClickListener(i, icon));
                    } else {
                        // GONE rather than INVISIBLE, so the icon takes no space in unselected
                        // tabs.
                        icon.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Applies the visibility at once, first stopping any running fade and detaching its listener
     * so an ending fade cannot hide the container afterwards. Hiding the container hides the panel
     * too; showing it leaves the panel as it is.
     */
    public void setContainerVisibility(int visibility) {
        Animation animation;
        if (containerView.getAnimation() != null) {
            animation = containerView.getAnimation();
            animation.setAnimationListener(null);
            containerView.clearAnimation();
        }
        containerView.setVisibility(visibility);
        if(visibility == View.GONE){
            panelView.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps strip and panel shown when the screen is tall enough and the bottom panel is hidden;
     * otherwise shows the strip briefly and schedules its fade. Tall enough means a tablet, or
     * portrait with display height at least the dimension resource. Example: a phone in landscape
     * always goes to scheduleHide.
     */
    public void updateVisibility(boolean bottomPanelVisible) {
        this.keyboardShown = bottomPanelVisible;
        // context must be an Activity, as it is cast to one to read the display size.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        android.graphics.Point size = new android.graphics.Point();
        display.getSize(size);
        if (((context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && size.y >= context.getResources().getDimension(R.dimen.nexus5_measure_height_value)) || context.getResources().getBoolean(R.bool.isTablet)) && !bottomPanelVisible) {
            show();
        } else {
            scheduleHide();
        }
    }

    public boolean isPanelVisible() {
        return panelView.getVisibility() == View.VISIBLE;
    }

    /**
     * Cancelling first keeps a queued fade from hiding what is shown here.
     */
    public void show() {
        cancelPendingHide();
        containerView.setVisibility(View.VISIBLE);
        panelView.setVisibility(View.VISIBLE);
    }

    public void cancelPendingHide() {
        if (hideRunnable != null) {
            handler.removeCallbacks(hideRunnable);
            // Also stops a fade that has already started, not just one still queued.
            fadeOutAnimation.cancel();
        }
    }

    /**
     * Shows the strip but hides the panel right away, then fades the strip out after a delay.
     * Removing any earlier runnable first leaves only one hide pending.
     */
    void scheduleHide() {
        containerView.setVisibility(View.VISIBLE);
        panelView.setVisibility(View.GONE);
        if (hideRunnable != null) {
            handler.removeCallbacks(hideRunnable);
        }
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                // Set on every run because the shared animation's listener may have been cleared
                // by setContainerVisibility.
                fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // If show() made the panel visible during the fade, the container is kept.
                        if (panelView.getVisibility() == View.GONE) {
                            containerView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                containerView.startAnimation(fadeOutAnimation);
            }
        };
        handler.postDelayed(hideRunnable, 2 * 1000);
    }
}

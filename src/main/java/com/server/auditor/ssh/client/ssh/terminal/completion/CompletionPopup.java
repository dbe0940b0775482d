/*
 * Shows the completion suggestion table in a floating popup next to the terminal cursor. The
 * constructor builds the window and hands the table view to SuggestionTable. show records the
 * terminal view, the anchor x, the expected height and the tab state, and then calls
 * updatePosition. updatePosition computes a y below the cursor, flips it above when the popup
 * would overflow the visible frame, and then either shows or moves the popup. While the popup is
 * shown, a global layout listener repositions it on each layout pass, and dismiss removes that
 * listener.
 */
package com.server.auditor.ssh.client.ssh.terminal.completion;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;

import com.valmenex.terminal.display.TerminalDisplay;
import com.valmenex.terminal.style.CharMetrics;
import com.valmenex.terminal.util.CoordinateMapper;
import com.valmenex.terminal.view.TerminalView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;

public class CompletionPopup {

    private SuggestionTable suggestionTable;
    private PopupWindow popupWindow;
    private float density;
    private SharedPreferences preferences;
    private String colorScheme;
    private int popupY;
    private Activity activity;
    private TerminalView terminalView;
    private int anchorX;
    private boolean hideTabs;
    private boolean showTabs;
    private int popupHeight;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public CompletionPopup(Activity activity, SuggestionTable suggestionTable) {
        this.preferences = AppComponent.getInstance().getPreferences();
        this.hideTabs = false;
        this.showTabs = true;
        this.activity = activity;
        this.suggestionTable = suggestionTable;
        this.colorScheme = preferences.getString("terminal_style_setting", "Material Light");
        // This must come before setTable below, because setTable picks its highlight colors from
        // the scheme stored here.
        suggestionTable.setColorScheme(colorScheme);
        LinearLayout content = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.completion_popup_layout, null);
        LinearLayout view = new LinearLayout(this.activity);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if(colorScheme.equals("Material Light")) {
            content.setBackgroundResource(R.drawable.completion_popup_light_frame);
        } else {
            content.setBackgroundResource(R.drawable.completion_popup_dark_frame);
        }
        popupWindow = new PopupWindow(view, 1, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // density must be read before it is used for the elevation below; it also scales the
        // padding and the bottom margin in updatePosition.
        readDensity(activity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popupWindow.setElevation(4 * density);
        }
        view.addView(content);
        suggestionTable.setTable((TableLayout) content.findViewById(R.id.completion_table));
    }


    private void updatePosition(int suggestionsCount) {
        int tabsHeight;
        if (!showTabs || hideTabs) {
            tabsHeight = 0;
        } else {
            tabsHeight = (int)activity.getResources().getDimension(R.dimen.tabs_height);
        }

        Rect rect = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        // Worked example at density 2 with no tabs: padding is 40 px, so an emulator cursor y of
        // 500 gives a popup y of 540, below the cursor.
        int padding = (int) (20 * density);
        int listHeight = (int) (activity.getResources().getDimension(R.dimen.completion_list_item_height) * suggestionsCount);
        int cursorPixelY = padding + tabsHeight + terminalView.getTerminalSession().getEmulator().getCursorPixelY();
        // Place the popup above the cursor when it would run past the visible frame
        if (listHeight + cursorPixelY + padding + tabsHeight > rect.bottom - 38 * density) {
            // The flipped y ends the popup padding pixels above the cursor: with cursor y 500,
            // popupHeight 150 and padding 40 it becomes 310. popupHeight comes from show, while
            // listHeight above uses the count passed in here.
            cursorPixelY = terminalView.getTerminalSession().getEmulator().getCursorPixelY() - popupHeight - padding + tabsHeight;
        }
        int dimensionPixelSize = (int)activity.getResources().getDimension(R.dimen.popup_table_layout_margin);
        // An open popup is only moved when its y changes; a closed one is shown.
        if (popupWindow.isShowing() && popupY != cursorPixelY)  {
            // Passing -1 for width and height keeps the window's current size, so only the
            // position changes; in both branches the x is shifted left by the table margin
            // dimension.
            popupWindow.update(anchorX - dimensionPixelSize, cursorPixelY, -1, -1);
        } else if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(terminalView, Gravity.NO_GRAVITY, anchorX - dimensionPixelSize, cursorPixelY);
            suggestionTable.requestTableFocus();
            // One global layout listener per show; dismiss() removes it.
            registerLayoutListener();
        }
        popupY = cursorPixelY;
    }

    private void readDensity(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        density = dm.density;
    }

    private void registerLayoutListener() {
        // The listener is kept in a field so that dismiss can remove the same instance; each time
        // it fires, it repositions the popup using the table's current candidate count.
        terminalView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (popupWindow != null && popupWindow.isShowing()) {
                    updatePosition(suggestionTable.getCount());
                }
            }
        });
    }

    /**
     * itemsCount sizes the popup for the decision to flip it above the cursor; hideTabs and
     * showTabs decide whether the tab strip height is added to the y.
     */
    public void show(int itemsCount, TerminalView terminalView, boolean hideTabs, boolean showTabs) {
        TerminalDisplay display = terminalView.getTerminalSession().getEmulator();
        CharMetrics charMetrics = display.getViewport();
        anchorX = CoordinateMapper.toPixelX(display.getSelectionOrigin().x, charMetrics.getCharWidth());
        // The item height is truncated to int before scaling, then one density unit per item is
        // added: 3 items of 48 px at density 2 give 150 px.
        popupHeight = (int) ((int) activity.getResources().getDimension(R.dimen.completion_list_item_height) * itemsCount + itemsCount * density);
        this.terminalView = terminalView;
        this.hideTabs = hideTabs;
        this.showTabs = showTabs;
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        updatePosition(itemsCount);
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * The layout listener is removed only when the window is still showing here; terminalView was
     * set by the show call that opened it.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            terminalView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

}

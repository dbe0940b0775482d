/*
 * An Android View that draws a terminal session's emulator bitmap and turns hardware keys, IME
 * input, touches, pinches and on-screen navigation callbacks into input for a TerminalSession.
 * Outside copy mode, touches go to a GestureDetector: taps look for URLs under the touched cell
 * and long presses start a selection. In copy mode they go to a SelectionTouchHandler, which is
 * rebuilt each time a non-null session is set. Layout passes run updateLayout, which reports
 * keyboard visibility, derives rows and columns from the window's visible frame and the
 * CharMetrics cell size, resizes the session and rebuilds the emulator bitmap. Ctrl and Alt are
 * kept as pressed and locked flags, and a pressed but unlocked modifier is cleared after the next
 * batch of characters. Events are reported to an optional SelectionCallback.
 */
package com.valmenex.terminal.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.valmenex.terminal.Key;
import com.valmenex.terminal.KeyMapper;
import com.valmenex.terminal.display.TerminalDisplay;
import com.valmenex.terminal.display.TerminalListener;
import com.valmenex.terminal.display.TerminalRenderer.BitmapType;
import com.valmenex.terminal.selection.SelectionListener;
import com.valmenex.terminal.selection.SelectionTouchHandler;
import com.valmenex.terminal.session2.TerminalSession;
import com.valmenex.terminal.style.CharMetrics;
import com.valmenex.terminal.touch.NavigationKeyListener;
import com.valmenex.terminal.touch.TerminalTouchHandler;
import com.valmenex.terminal.touch.TouchGestureListener;
import com.valmenex.terminal.touch.TouchListener;
import com.valmenex.terminal.transport.model.TerminalType;
import com.valmenex.terminal.util.CoordinateMapper;
import com.valmenex.terminal.util.UrlFinder;
import com.valmenex.terminal.errors.ErrorReporter;

import java.util.ArrayList;

/**
 * Serves as its own key listener and as the NavigationKeyListener that receives the on-screen
 * arrow, page, home and end keys, scroll and pinch callbacks.
 */
public class TerminalView
        extends View
        implements
        View.OnKeyListener, NavigationKeyListener {

    /**
     * When true, altPressed survives sendChars instead of being cleared after one batch of
     * characters.
     */
    private boolean altLocked;
    /**
     * Applied to every character in sendChars. It is set by setUseAlt, by the Alt meta bit in
     * handleKeyEvent, or by the left Alt key in handleSpecialKey.
     */
    private boolean altPressed;
    private boolean ctrlLocked;
    private boolean ctrlPressed;
    /**
     * Row last passed to onSizeChanged. It is used to skip repeats and to repaint the previously
     * reported row.
     */
    private int lastScrollPosition;
    /**
     * Cell metrics shared with the emulator viewport, the touch handler and the selection handler.
     * initSession replaces null with a default CharMetrics.
     */
    private CharMetrics terminalSettings;
    /**
     * Assigned once by initSession. A non-null value turns every later initSession call into a
     * no-op.
     */
    private Context context;
    private GestureDetector gestureDetector;
    private TerminalSession terminalSession;
    private TerminalTouchHandler touchHandler;
    private SelectionTouchHandler selectionManager;

    /**
     * Switches touch routing between the gesture detector and the selection handler, and allows
     * the selection overlay to be drawn.
     */
    private boolean copyMode;
    /**
     * Last soft-keyboard state that updateLayout reported. The preview-build branch compares
     * against it, and onConfigurationChanged flips it.
     */
    private boolean keyboardShown = false;
    /**
     * True from init until the first resizeTerminal. resetModifiers clears the modifier flags only
     * while it is set.
     */
    private boolean needsInit;
    /**
     * Forces the bitmap rebuild in the next updateLayout even when session.resize reports no
     * change. It is cleared after that attempt, unless the frame was empty.
     */
    private boolean pendingResize;
    /**
     * Pixels per dp, set by setDensityScreen. It bounds font sizes and converts the 38 dp panel
     * heights to pixels, and it is zero until set.
     */
    private float density;
    private SelectionCallback statusListener;
    private boolean attached;
    /**
     * While true, 38 dp of panel height is subtracted before rows are counted.
     */
    private boolean additionalPanelVisible = true;
    private boolean pinchEnabled;
    private boolean topPanelShown = false;
    /**
     * Optional companion view that is told about panel visibility and scroll changes.
     */
    private TerminalScrollerView scrollerView;

    /**
     * All three constructors route into init, which sets up session-independent state and default
     * metrics.
     */
    public TerminalView(Context context) {
        super(context);
        init(context);
    }

    public TerminalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TerminalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The flag is stored even without a session so that setTerminalSession can apply it later. It
     * also gates updateLayout, which does nothing until the view is attached.
     */
    public void setAttachedView(boolean attached) {
        Log.d("TerminalView", "setAttachedView = " + Boolean.toString(attached));
        if (hasSession()) getTerminalSession().getEmulator().setOnlineMode(attached);
        this.attached = attached;
    }

    /**
     * Forwards the bitmap type to the emulator's setRenderMode. It is a no-op while no session is
     * set.
     */
    public void releaseBitmap(BitmapType type) {
        TerminalDisplay display = (terminalSession == null) ? null : terminalSession.getEmulator();
        if (display == null) return;
        display.setRenderMode(type);
    }

    /**
     * When the display is not at its end, syncOffset is called and a repaint posted before the key
     * is sent. Without a session the key is dropped.
     */
    public void sendKeyCode(Key key) {
        TerminalSession session = getTerminalSession();
        if (session == null) return;
        TerminalDisplay display = session.getEmulator();
        if (!display.isViewAtEnd()) {
            display.syncOffset();
            postInvalidate();
        }
        session.sendKey(key);
    }

    /**
     * Leaves copy mode and repaints before writing. session.write receives the whole string, so
     * the ctrlPressed and altPressed flags are neither applied nor released here, unlike in
     * sendChars.
     */
    public void sendText(String text) {
        setCopyMode(false);
        postInvalidate();
        TerminalSession session = getTerminalSession();
        if (session != null) session.write(text);
    }

    /**
     * Forwards the flag to the emulator's setSmoothRendering and repaints. It is a no-op while no
     * session is set.
     */
    public void setAutoWrap(boolean autoWrap) {
        TerminalDisplay display = (terminalSession == null) ? null : terminalSession.getEmulator();
        if (display == null) return;
        display.setSmoothRendering(autoWrap);
        postInvalidate();
    }

    /**
     * Any key while in copy mode clears the selection. The Back key is never claimed, so it stays
     * with the system. For other keys, super.onKeyDown and handleKeyEvent both run as separate
     * statements, so neither is skipped when the other consumes the key. The result is true if
     * either did.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean isHandled = false;

        if (isCopyMode() && (selectionManager != null)) {
            selectionManager.clearSelection();
        }

        if (keyCode != KeyEvent.KEYCODE_BACK) {
            boolean isSuper = super.onKeyDown(keyCode, event);
            boolean isToggle = handleKeyEvent(keyCode, event);
            isHandled = isToggle || isSuper;
        }

        return isHandled;
    }

    /**
     * Outside copy mode every event feeds the gesture detector. In copy mode, the current metrics
     * and session are pushed into the selection handler on each event before it is forwarded. The
     * return value always comes from super.onTouchEvent. touchHandler is installed as the
     * OnTouchListener, so this method runs only for events that listener does not consume.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isCopyMode()) {
            gestureDetector.onTouchEvent(event);
        } else {
            if (!hasSession()) {
                return super.onTouchEvent(event);
            }
            if ((getTerminalSession() != null) && (selectionManager != null)) {
                selectionManager.setCharMetrics(getTerminalSettings());
                selectionManager.setSession(getTerminalSession());
                selectionManager.onTouch(this, event);
            }
            postInvalidate();
        }
        return super.onTouchEvent(event);
    }

    public void setTerminalScrollerView(TerminalScrollerView _scrollerView) {
        this.scrollerView = _scrollerView;
    }

    /**
     * Nothing is drawn in the layout editor or without a session. The emulator bitmap is requested
     * twice: once with false to check that one exists, then with true for the bitmap drawn at the
     * view origin. The selection overlay is painted on top only while copy mode and an active
     * selection coincide.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (isInEditMode() || terminalSession == null) return;
        TerminalDisplay display = terminalSession.getEmulator();
        if (display.renderFullBitmap(false) != null) {
            canvas.drawBitmap(display.renderFullBitmap(true), 0, 0, null);
        }
        if (isCopyMode() && (selectionManager != null) && selectionManager.getSelectionActive()) {
            selectionManager.draw(canvas);
        }
    }

    /**
     * Acts only on a change. Without a session the flag is stored, but the scroller and the layout
     * are not updated. updateLayout then recounts rows, because getRows subtracts the panel
     * height.
     */
    public void setAdditionalPanelVisible(boolean additionalPanelVisible) {
        if (this.additionalPanelVisible != additionalPanelVisible) {
            this.additionalPanelVisible = additionalPanelVisible;
            TerminalDisplay display = (terminalSession == null) ? null : terminalSession.getEmulator();
            if (display == null) return;
            if (scrollerView != null) scrollerView.setAdditionalPanelVisibility(additionalPanelVisible);
            updateLayout();
            postInvalidate();
        }
    }

    /**
     * Receives the callbacks that TouchGestureListener produces from the GestureDetector built in
     * setupGestures.
     */
    private TouchListener gestureListener = new TouchListener() {

        @Override
        public void onSingleTap(MotionEvent e) {
            int x = (int) e.getX();
            int y = (int) e.getY();
            // The tap's pixel position is converted into a column and row using the current grid
            // size and the cell size.
            x = CoordinateMapper.xToColumn(x, getColumns(), getTerminalSettings().getCharWidth());
            y = CoordinateMapper.yToRow(y, getRows(), getTerminalSettings().getCharHeight());
            TerminalSession session = getTerminalSession();
            if (session == null) return;
            // URLs found at that cell are reported with the original event. If none are found, the
            // tap is reported as an empty tap.
            UrlFinder urlFinder = new UrlFinder(session);
            ArrayList<String> links = urlFinder.findUrls(x, y);
            if (links.isEmpty()) {
                notifyEmptyTouch();
            } else {
                notifyLinkClicked(links, e);
            }
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // A long press starts a selection through onSelectionTouch, which enters copy mode. It
            // is ignored while the touch handler has gestures disabled, for example after setMode
            // with COPY_MODE or PASTE_MODE.
            if (touchHandler.isGesturesEnabled()) handleTouch(e);
        }

        @Override
        public void onTab() {
            if (hasSession()) {
                // The tab is sent as a raw character, not as a Key.
                getTerminalSession().sendChars(new char[]{'\t'});
                if (statusListener != null) {
                    statusListener.onShortcut("Tab");
                }
            }
        }
    };

    /**
     * Must only be called while a session is set, because the emulator is read before
     * sendKeyCode's own null check. In CSI cursor-control mode the _APP variant is sent. The other
     * arrow, Home and End callbacks below follow the same pattern.
     */
    @Override
    public void onUpArrow() {
        if (getTerminalSession().getEmulator().isCsiCursorControl()) {
            sendKeyCode(Key.Key_UpArrow_APP);
        } else {
            sendKeyCode(Key.Key_UpArrow);
        }
    }

    @Override
    public void onPinch(float scale) {
        // Each pinch callback changes the font size by exactly one unit: a scale of 1.05 gives +1,
        // and a scale of 0.9 gives -1. Nothing changes unless pinch is enabled.
        int change = (scale >= 1.0f) ? (1) : (-1);
        if (!pinchEnabled) return;
        changeFontSize(change);
    }

    /**
     * The new size must stay within 2 to 72 dp in pixels. With density 2.0, sizes from 4 to 144 px
     * are accepted, so 28 + 1 = 29 is applied and the session stores 29 / 2.0 = 14 after
     * truncation. oHeight is read before the size changes, so resizeBitmaps receives the cell
     * height from before and after the change. The steps then run in order: the grid is resized,
     * the key handler is reset, the bitmaps are resized, the emulator redraws and the listener is
     * notified.
     */
    private void changeFontSize(int change) {
        if (!hasSession()) return;
        CharMetrics settings = getTerminalSettings();
        int currentSize = settings.getFontSize();
        final int size = change + currentSize;
        final int oHeight = settings.getCharHeight();
        if (size == currentSize || size > 72.0f * density || size < 2.0f * density) {
            Log.w("SShActivity", "onFontSizeChange()... Incorrect value of size");
            return;
        }

        settings.setFontSize(size);
        // setTerminalSettings pushes the metrics into the emulator viewport and calls
        // resizeTerminal, and the next line resizes once more.
        setTerminalSettings(settings);
        resizeTerminal();
        if (terminalSession.getKeyHandler() != null) terminalSession.getKeyHandler().reset();
        terminalSession.getEmulator().resizeBitmaps(oHeight, getTerminalSettings().getCharHeight());
        terminalSession.getEmulator().draw(null);
        postInvalidate();
        terminalSession.setFontSize((int) (size / density));
        if (statusListener != null) statusListener.onFontSizeChanged(this);
    }

    public void setPinchIsEnabled(boolean pinchEnabled) {
        this.pinchEnabled = pinchEnabled;
    }

    @Override
    public void onScroll(int rowsCount, boolean moveSelection) {
        boolean isMoveDown = (rowsCount > 0);
        scrollTerminal(rowsCount, isMoveDown, moveSelection);
    }

    /**
     * The key handler is reset before scrolling. In copy mode with moveSelection set, the
     * selection is moved by the same rows so that it stays on its text. The selection listener
     * passes false here, because it is already driving the scroll itself.
     */
    public void scrollTerminal(int rowsCount, boolean isMoveDown, boolean moveSelection) {
        TerminalSession session = getTerminalSession();
        if (session == null) return;
        if (session.getKeyHandler() != null) {
            session.getKeyHandler().reset();
        }
        if (isCopyMode() && moveSelection) {
            selectionManager.moveSelection(rowsCount, isMoveDown);
        }
        if (isMoveDown) {
            session.getEmulator().scrollViewDown(rowsCount);
        } else {
            session.getEmulator().scrollViewUp(rowsCount);
        }
        if (scrollerView != null) scrollerView.updateScroll();
        postInvalidate();
    }

    @Override
    public void onRightArrow() {
        if (getTerminalSession().getEmulator().isCsiCursorControl()) {
            sendKeyCode(Key.Key_RightArrow_APP);
        } else {
            sendKeyCode(Key.Key_RightArrow);
        }
    }

    @Override
    public void onLeftArrow() {
        if (getTerminalSession().getEmulator().isCsiCursorControl()) {
            sendKeyCode(Key.Key_LeftArrow_APP);
        } else {
            sendKeyCode(Key.Key_LeftArrow);
        }
    }

    @Override
    public void onDownArrow() {
        if (getTerminalSession().getEmulator().isCsiCursorControl()) {
            sendKeyCode(Key.Key_DownArrow_APP);
        } else {
            sendKeyCode(Key.Key_DownArrow);
        }
    }

    /**
     * Page Up and Page Down have no application-mode variant.
     */
    @Override
    public void onPageUp() {
        sendKeyCode(Key.Key_Page_Up);
    }

    @Override
    public void onPageDown() {
        sendKeyCode(Key.Key_Page_Down);
    }

    @Override
    public void onHome() {
        if (getTerminalSession().getEmulator().isCsiCursorControl()) {
            sendKeyCode(Key.Key_Home_APP);
        } else {
            sendKeyCode(Key.Key_Home);
        }
    }

    @Override
    public void onEnd() {
        if (getTerminalSession().getEmulator().isCsiCursorControl()) {
            sendKeyCode(Key.Key_End_APP);
        } else {
            sendKeyCode(Key.Key_End);
        }
    }

    /**
     * Column count is the right edge of the window's visible frame divided by the cell width,
     * truncated. For example, 1080 / 17 gives 63. A zero cell width is reported and yields 1
     * column, so callers never divide by zero here.
     */
    public int getColumns() {
        int columns;
        int charWidth = getTerminalSettings().getCharWidth();
        if (charWidth == 0) {
            columns = 1;
            ErrorReporter.getInstance().getListener().report("Char width", Integer.toString(charWidth));
            Log.e("Char width", Integer.toString(charWidth));
        } else {
            Rect frame = new Rect();
            this.getWindowVisibleDisplayFrame(frame);
            columns = (frame.right / charWidth);
        }
        return columns;
    }

    /**
     * Rows are counted from the visible frame's bottom edge after subtracting the panels in
     * pixels. With bottom 1920, density 3 and both panels shown, (1920 - 76 * 3) / 45 = 1692 / 45,
     * which truncates to 37. A negative result is clamped to 0. A zero cell height is reported and
     * yields 1 row.
     */
    public int getRows() {
        int rows;
        int charHeight = getTerminalSettings().getCharHeight();
        if (charHeight == 0) {
            rows = 1;
            ErrorReporter.getInstance().getListener().report("Char height", Integer.toString(charHeight));
            Log.e("Char height", Integer.toString(charHeight));
        } else {
            Rect frame = new Rect();
            this.getWindowVisibleDisplayFrame(frame);
            // panel heights in dp
            float additionalPanelHeight = (additionalPanelVisible ? 38.0f : 0);
            float topPanelHeight = (topPanelShown ? 38.0f : 0);
            rows = (int) ((frame.bottom - (additionalPanelHeight + topPanelHeight) * density) / charHeight);
            rows = (rows < 0) ? 0 : rows;
        }
        return rows;
    }

    public SelectionTouchHandler getTerminalSelectionManager() {
        return this.selectionManager;
    }

    public TerminalSession getTerminalSession() {
        return terminalSession;
    }

    /**
     * With a non-null session, the view installs its listener, applies the attached state and the
     * current metrics, and builds a new selection handler on that session's emulator state. With
     * null, only the field changes.
     */
    public void setTerminalSession(TerminalSession session) {
        Log.d("TerminalView", "setTerminalSession. Is session null = " + Boolean.toString(session == null));
        this.terminalSession = session;
        if (hasSession()) {
            this.terminalSession.setScreenListener(sessionListener);
            this.terminalSession.getEmulator().setOnlineMode(attached);
            this.terminalSession.getEmulator().setViewport(terminalSettings);
            setupSelection();
        }
    }

    /**
     * Frame from getWindowVisibleDisplayFrame, i.e. the visible part of the window this view is
     * attached to.
     */
    public Rect getViewFrame() {
        Rect frame = new Rect();
        this.getWindowVisibleDisplayFrame(frame);
        return frame;
    }

    public enum TerminalMode {
        DEFAULT_MODE,
        COPY_MODE,
        PASTE_MODE,
    }

    /**
     * Copy and paste modes turn off both gestures and scrolling on the touch handler. DEFAULT_MODE
     * changes nothing, so re-enabling them goes through setGestureMode.
     */
    public void setMode(TerminalMode mode) {
        switch (mode) {
            case COPY_MODE:
            case PASTE_MODE:
                touchHandler.setGesturesEnabled(false);
                touchHandler.setScrollEnabled(false);
                break;
            default:
                break;
        }
    }

    /**
     * Enters copy mode whenever a session exists, even if no selection handler has been built yet.
     * It then refreshes the handler's metrics and session before forwarding the event, as
     * onTouchEvent does.
     */
    public void onSelectionTouch(MotionEvent event) {
        TerminalSession session = getTerminalSession();
        if (session != null) {
            setCopyMode(true);
            if (selectionManager != null) {
                selectionManager.setCharMetrics(getTerminalSettings());
                selectionManager.setSession(getTerminalSession());
                selectionManager.onTouch(this, event);
            }
            postInvalidate();
        }
    }

    /**
     * Synchronized on the view and inert until setAttachedView(true). In the preview-build branch
     * the keyboard state is reported only when it changes; otherwise it is reported on every pass.
     */
    public void updateLayout() {
        synchronized (this) {
            if (!this.attached) return;

            boolean newKeyboardShown = isKeyboardShown();
            if (isPreviewBuild()) {
                if (newKeyboardShown != this.keyboardShown) {
                    notifyKeyboardVisibility(newKeyboardShown);
                    keyboardShown = newKeyboardShown;
                }
            } else {
                notifyKeyboardVisibility(newKeyboardShown);
                keyboardShown = newKeyboardShown;
            }

            if (hasSession()) {
                TerminalDisplay display = getTerminalSession().getEmulator();
                // The offset is left alone in copy mode, so a selection made in scrolled-back
                // history stays in view.
                if (!display.isViewAtEnd() && !isCopyMode()) {
                    display.syncOffset();
                }
                // resizeTerminal runs on every pass, because it is evaluated first. pendingResize
                // matters only when resizeTerminal returns false.
                if (resizeTerminal() || pendingResize) {
                    try {
                        Rect frame = new Rect();
                        this.getWindowVisibleDisplayFrame(frame);
                        // An empty frame returns before pendingResize is cleared, so a later pass
                        // retries the rebuild.
                        if ((frame.width() == 0) || (frame.height() == 0)) {
                            return;
                        }
                        // The bitmap is sized to the frame's right and bottom edges.
                        if (display.constructBitmap2(frame.right, frame.bottom, true) != null) {
                            postInvalidate();
                        }
                    } catch (OutOfMemoryError e) {
                        ErrorReporter.getInstance().getListener().report(e);
                        if (this.statusListener != null) {
                            this.statusListener.onOutOfMemory();
                        }
                    }

                    this.pendingResize = false;
                }
            }
        }
    }

    /**
     * Callbacks from the session: redraw requests repaint the view, cursor moves become
     * onInvalidated, and size requests go through resizeInternal.
     */
    private TerminalListener sessionListener = new TerminalListener() {

        @Override
        public void onRedraw() {
            postInvalidate();
        }

        @Override
        public void onCursorMoved() {
            notifyInvalidated();
        }

        @Override
        public void onScrollChanged(int rows, int columns) {
            resizeInternal(rows, columns);
        }

        // Repaints only two one-row strips, one for the reported row and one for the previously
        // reported row, each as wide as getViewRect. It then remembers the row. A repeated row
        // does nothing.
        @Override
        public void onSizeChanged(int column, int row) {
            if (lastScrollPosition == row) return;
            int charHeight = getTerminalSettings().getCharHeight();
            int topOffset = getTerminalSettings().getTopOffset();

            // redraw the new and the previous row
            int y = CoordinateMapper.rowToY(row, charHeight, topOffset) + terminalSettings.getTopOffset();
            postInvalidate(0, y, getViewRect().width(), y + charHeight);
            y = CoordinateMapper.rowToY(lastScrollPosition, charHeight, topOffset) + terminalSettings.getTopOffset();
            postInvalidate(0, y, getViewRect().width(), y + charHeight);
            lastScrollPosition = row;
        }

    };

    /**
     * Requires a session with an emulator. Each call creates a new SelectionTouchHandler, so any
     * earlier selection is discarded. Clearing the selection ends copy mode, repaints and notifies
     * the listener. Scroll requests from the handler scroll the terminal without moving the
     * selection again. The action-menu callback is ignored.
     */
    private void setupSelection() {
        SelectionListener selectionListener = new SelectionListener() {
            @Override
            public void setActionMenuVisible(boolean isLeft) {
            }

            @Override
            public void scrollLines(int count, boolean isMoveDown) {
                scrollTerminal(count, isMoveDown, false);
            }

            @Override
            public void onSelectionCleared() {
                TerminalView.this.setCopyMode(false);
                TerminalView.this.postInvalidate();
                if (statusListener != null) statusListener.onCopyModeExit();
            }
        };
        this.selectionManager = new SelectionTouchHandler(this.context, this.terminalSession.getEmulator().getState(), this.statusListener);
        this.selectionManager.setSelectionListener(selectionListener);
    }

    public void setDensityScreen(float density) {
        this.density = density;
    }

    /**
     * Gestures and scrolling are made mutually exclusive: enabling one disables the other.
     */
    public void setGestureMode(boolean enabled) {
        touchHandler.setGesturesEnabled(enabled);
        touchHandler.setScrollEnabled(!enabled);
    }

    /**
     * Runs during initSession before the touch handler exists, so it must not depend on touch
     * state.
     */
    public void setTerminalSettings(CharMetrics settings) {
        this.terminalSettings = settings;
        if (terminalSession != null) terminalSession.getEmulator().setViewport(terminalSettings);
        resizeTerminal();
    }

    /**
     * Returns false when the grid would be empty, for example before the window has a size.
     * initSession returns at once after the first run. Otherwise the result is whatever
     * session.resize reports for the grid and the frame's pixel size.
     */
    public boolean resizeTerminal() {
        needsInit = false;
        int rows = getRows();
        int columns = getColumns();
        if ((rows == 0) || (columns == 0)) return false;
        // During construction, initSession assigns this.context before calling
        // setTerminalSettings, so this nested call returns immediately instead of recursing.
        initSession(context, getTerminalSettings());
        if (!hasSession()) return false;

        Rect frame = new Rect();
        this.getWindowVisibleDisplayFrame(frame);
        boolean isResized = getTerminalSession().resize(rows, columns, frame.width(), frame.height());

        return isResized;
    }

    public void increaseFontSize() {
        changeFontSize(1);
    }

    public void decreaseFontSize() {
        changeFontSize(-1);
    }

    public void setIsLongPressGranted(boolean isLongPressGranted) {
        touchHandler.setLongPressGranted(isLongPressGranted);
    }

    /**
     * Handlers that already exist get the listener now. A selection handler built later receives
     * it through its constructor in setupSelection. The touch handler is built during
     * construction, before any listener can be set, so it gets the listener only from this call.
     */
    public void setOnTerminalStatusChangedListener(SelectionCallback statusListener) {
        this.statusListener = statusListener;
        if (selectionManager != null) {
            selectionManager.setCallback(this.statusListener);
        }
        if (touchHandler != null) {
            touchHandler.setStatusListener(this.statusListener);
        }
    }

    /**
     * Only turning Alt on is reported to the listener; clearing it here is silent. Locking keeps
     * it pressed across sendChars batches.
     */
    public void setUseAlt(boolean useAlt, boolean altLocked) {
        this.altPressed = useAlt;
        this.altLocked = altLocked;
        if (this.altPressed) notifyModifierChanged(Key.Key_Alt, this.altPressed);
    }

    /**
     * Same rules as setUseAlt, applied to Ctrl.
     */
    public void setUseCtrl(boolean useCtrl, boolean ctrlLocked) {
        this.ctrlPressed = useCtrl;
        this.ctrlLocked = ctrlLocked;
        if (this.ctrlPressed) notifyModifierChanged(Key.Key_Ctrl, this.ctrlPressed);
    }

    public void setSwipeDetectorTimerTick(int timerTick) {
        touchHandler.setSwipeTimerTick(timerTick);
    }


    /**
     * Changes the row count through getRows' 38 dp subtraction and passes the flag to the
     * selection handler's setDensityScale.
     */
    public void setTopPanelShow(boolean on) {
        this.topPanelShown = on;
        if (selectionManager != null) {
            selectionManager.setDensityScale(on);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // In the preview-build branch the stored keyboard state is flipped, so the next comparison
        // in updateLayout starts from the flipped value.
        super.onConfigurationChanged(newConfig);
        if (isPreviewBuild()) keyboardShown = !keyboardShown;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // No enter action and no extract UI are requested. The text type uses the password
        // variation, with which IMEs typically turn off suggestions and learning.
        outAttrs.imeOptions |= EditorInfo.IME_FLAG_NO_ENTER_ACTION | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NONE;
        outAttrs.inputType = EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD;
        outAttrs.privateImeOptions = "";

        // With fullEditor false, BaseInputConnection turns committed text into key events that
        // reach onKey. Multi-character text arrives as ACTION_MULTIPLE with KEYCODE_UNKNOWN, the
        // case sendKey reads through getCharacters.
        return new BaseInputConnection(this, false) {
            @Override
            public boolean deleteSurroundingText(int leftLength, int rightLength) {
                boolean result = true;
                if ((rightLength == 0) && (leftLength == 0)) {
                    result = this.sendKeyEvent(new KeyEvent(
                            KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                } else
                    for (int i = 0; i < leftLength; i++) {
                        sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    }
                return result;
            }
        };
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // In the non-preview branch, the layout and the terminal size are refreshed on every
        // measure pass. The preview branch relies on the global layout listener added in
        // initSession instead.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
        if (!isPreviewBuild()) updateLayout();
    }

    /**
     * needsInit and pendingResize start true, so the first resize clears the modifiers and the
     * first updateLayout rebuilds the bitmap. Null metrics make initSession build a default
     * CharMetrics.
     */
    private void init(Context context) {
        needsInit = true;
        pendingResize = true;
        initSession(context, null);
        setCopyMode(false);
        setOnKeyListener(this);
    }

    /**
     * Runs at most once per view because of the context guard. Order matters: the context is set
     * before setTerminalSettings, which calls back into initSession, and the metrics exist before
     * the touch handler reads the cell height. The height is multiplied by the display density
     * before it is passed on.
     */
    private void initSession(Context context, CharMetrics charMetrics) {
        if (this.context != null) return;

        this.context = context;
        resetModifiers();
        setPadding(0, 0, 0, 0);
        setFocusableInTouchMode(true);
        requestFocus();
        this.terminalSettings = charMetrics;
        if (this.terminalSettings == null) setTerminalSettings(new CharMetrics());
        touchHandler = new TerminalTouchHandler(
                this, context, statusListener,
                this.getResources().getDisplayMetrics().density,
                this.terminalSettings.getCharHeight() * this.getResources().getDisplayMetrics().density);
        setupGestures();
        setOnTouchListener(touchHandler);
        setFocusable(true);
        if (isPreviewBuild()) {
            this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    updateLayout();
                }
            });
        }
    }

    /**
     * This and the other notify helpers do nothing while no listener is set.
     */
    private void notifyModifierChanged(final Key modifier, final boolean pressed) {
        if (statusListener != null) statusListener.onModifierChanged(this, modifier, pressed);
    }

    private void notifyLinkClicked(final ArrayList<String> links, final MotionEvent e) {
        if (statusListener != null) statusListener.onLinksClicked(this, links, e);
    }

    /**
     * Passes the size the session asked for together with the grid that currently fits.
     */
    private void notifyResize(int rows, int columns) {
        if (statusListener != null) {
            statusListener.onResizeRequested(rows, columns, getRows(), getColumns());
        }
    }

    /**
     * An IME text event (ACTION_MULTIPLE with KEYCODE_UNKNOWN) sends all of its characters. Any
     * other key is mapped to one character by KeyMapper. If either step throws, the trace is
     * printed and the key is dropped.
     */
    private void sendKey(int keyCode, KeyEvent event) {
        char[] chars;
        try {
            if ((event.getAction() == KeyEvent.ACTION_MULTIPLE) && (event.getKeyCode() == KeyEvent.KEYCODE_UNKNOWN)) {
                chars = event.getCharacters().toCharArray();
            } else {
                chars = new char[]{KeyMapper.toChar(keyCode, event)};
            }
            sendChars(chars);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Requires a session. Every character carries the current Ctrl and Alt flags, and unlocked
     * modifiers are released only after the whole batch. With unlocked Ctrl and the input "ab",
     * both characters are sent with Ctrl and then Ctrl is cleared and reported.
     */
    private void sendChars(char[] chars) {
        for (char c : chars) {
            getTerminalSession().sendChar(c, ctrlPressed, altPressed);
        }
        if (!altLocked && altPressed) {
            altPressed = false;
            notifyModifierChanged(Key.Key_Alt, altPressed);
        }
        if (!ctrlLocked && ctrlPressed) {
            ctrlPressed = false;
            notifyModifierChanged(Key.Key_Ctrl, ctrlPressed);
        }
    }

    /**
     * Only the flag changes. Clearing the selection and repainting are left to callers.
     */
    public void setCopyMode(boolean copyMode) {
        this.copyMode = copyMode;
    }

    /**
     * A width that exceeds what fits is handed to the listener through onResizeRequested instead
     * of being applied. With 63 columns available, a request for 80 is forwarded, while 60 resizes
     * the session directly using the frame's pixel size.
     */
    private void resizeInternal(int rows, int columns) {
        if (columns > getColumns()) {
            notifyResize(rows, columns);
        } else {
            Log.d("TerminalView", "makeInternalResize() called with: rows = [" + rows + "], columns = [" + columns + "]");
            Rect frame = getViewFrame();
            getTerminalSession().resize(rows, columns, frame.width(), frame.height());
        }
    }

    private CharMetrics getTerminalSettings() {
        return this.terminalSettings;
    }

    /**
     * Uses this.context, so it must run after initSession has assigned it.
     */
    private void setupGestures() {
        TouchGestureListener touchGestureListener = new TouchGestureListener();
        touchGestureListener.setTouchListener(gestureListener);
        this.gestureDetector = new GestureDetector(this.context, touchGestureListener);
    }

    private Rect getViewRect() {
        int alpha = getViewTopOffset();
        int[] location = new int[2];
        // Integer division already truncates, so the right edge is the largest whole number of
        // cells: width 1080 with cell width 17 gives 63 * 17 = 1071.
        int right = Math.round(getWidth() / this.getTerminalSettings().getCharWidth()) * this.getTerminalSettings().getCharWidth();
        getLocationOnScreen(location);
        // The top is the on-screen y position minus the view's top offset plus the font size. The
        // only caller shown reads just the width.
        return new Rect(location[0], location[1] - alpha + terminalSettings.getFontSize(), right, getHeight());
    }

    private void handleTouch(MotionEvent event) {
        onSelectionTouch(event);
    }

    private int getViewTopOffset() {
        // Full display height in pixels minus the measured height: 2340 - 2000 = 340.
        int alpha = Resources.getSystem().getDisplayMetrics().heightPixels - getMeasuredHeight();
        return alpha;
    }

    /**
     * Always claims the key once it has been sent as characters.
     */
    private boolean handleKey(int keyCode, KeyEvent event) {
        sendKey(keyCode, event);
        return true;
    }

    /**
     * Shortcut mode 1 means Ctrl alone, and mode 2 means Ctrl+Shift, with Alt off in both. Any
     * other mode never matches. A match leaves left and right arrows unhandled when cursor-control
     * mode is off, so the combination can serve as a shortcut.
     */
    public boolean isKeyCombo(KeyEvent event) {
        boolean isKeyCombo = false;
        switch (this.terminalSettings.getShortcutMode()) {
            case 1: {
                isKeyCombo = (event.isCtrlPressed() && !event.isShiftPressed() && !event.isAltPressed());
                break;
            }
            case 2: {
                isKeyCombo = (event.isCtrlPressed() && event.isShiftPressed() && !event.isAltPressed());
                break;
            }
        }
        return isKeyCombo;
    }

    /**
     * Returns true when the key was consumed as a terminal key or as a modifier. Unmatched keys
     * fall back to the character path in handleKeyEvent.
     */
    private boolean handleSpecialKey(KeyEvent event) {
        boolean isHandled = true;

        TerminalDisplay display = getTerminalSession().getEmulator();
        boolean isCsiCursorControl = display.isCsiCursorControl();

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_ALT_LEFT: {
                // Masks out META_ALT_LEFT_ON and tests what remains. A state of META_ALT_ON |
                // META_ALT_LEFT_ON (0x12) leaves 0x02, so Alt is marked pressed.
                if ((event.getMetaState() & ~KeyEvent.META_ALT_LEFT_ON) > 0) altPressed = true;
                break;
            }
            case KeyEvent.KEYCODE_ENTER: {
                // A carriage return is always sent, followed by a line feed when the emulator is
                // in line feed mode.
                boolean isLineFeedMode = getTerminalSession().getEmulator().isLineFeedMode();
                getTerminalSession().sendChars(new char[]{'\r'});
                if (isLineFeedMode) {
                    getTerminalSession().sendChars(new char[]{'\n'});
                }
                break;
            }
            case KeyEvent.KEYCODE_DEL: {
                // Backspace is sent either as Ctrl+H or as the BackSpace key sequence, depending
                // on the settings.
                if (terminalSettings.isBackspaceCtrlH()) {
                    terminalSession.sendChar('H', true, false);
                } else {
                    terminalSession.sendKey(Key.Key_BackSpace);
                }
                break;
            }
            case KeyEvent.KEYCODE_PAGE_UP: {
                terminalSession.sendKey(Key.Key_Page_Up);
                break;
            }
            case KeyEvent.KEYCODE_PAGE_DOWN: {
                terminalSession.sendKey(Key.Key_Page_Down);
                break;
            }
            case KeyEvent.KEYCODE_DPAD_UP: {
                if (isCsiCursorControl) terminalSession.sendKey(Key.Key_UpArrow_APP);
                else terminalSession.sendKey(Key.Key_UpArrow);
                break;
            }
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                if (isCsiCursorControl) terminalSession.sendKey(Key.Key_DownArrow_APP);
                else terminalSession.sendKey(Key.Key_DownArrow);
                break;
            }
            case KeyEvent.KEYCODE_DPAD_LEFT: {
                if (isCsiCursorControl) terminalSession.sendKey(Key.Key_LeftArrow_APP);
                else if (!isKeyCombo(event)) terminalSession.sendKey(Key.Key_LeftArrow);
                else isHandled = false;
                break;
            }
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                if (isCsiCursorControl) terminalSession.sendKey(Key.Key_RightArrow_APP);
                else if (!isKeyCombo(event)) terminalSession.sendKey(Key.Key_RightArrow);
                else isHandled = false;
                break;
            }
            case KeyEvent.KEYCODE_CTRL_RIGHT:
            case KeyEvent.KEYCODE_CTRL_LEFT: {
                // The flag stays set until the next sendChars releases it, unless Ctrl is locked.
                ctrlPressed = true;
                break;
            }
            case KeyEvent.KEYCODE_F1: {
                terminalSession.sendKey(Key.Key_F1);
                break;
            }
            case KeyEvent.KEYCODE_F2: {
                terminalSession.sendKey(Key.Key_F2);
                break;
            }
            case KeyEvent.KEYCODE_F3: {
                terminalSession.sendKey(Key.Key_F3);
                break;
            }
            case KeyEvent.KEYCODE_F4: {
                terminalSession.sendKey(Key.Key_F4);
                break;
            }
            case KeyEvent.KEYCODE_F5: {
                // F5 to F10 use VT100 sequences when the transport reports VT100, and xterm
                // sequences for every other type.
                if (terminalSession.getTransportInfo() == TerminalType.VT100) {
                    terminalSession.sendKey(Key.Key_F5_VT100);
                } else {
                    terminalSession.sendKey(Key.Key_F5_XTERM);
                }
                break;
            }
            case KeyEvent.KEYCODE_F6: {
                if (terminalSession.getTransportInfo() == TerminalType.VT100) {
                    terminalSession.sendKey(Key.Key_F6_VT100);
                } else {
                    terminalSession.sendKey(Key.Key_F6_XTERM);
                }
                break;
            }
            case KeyEvent.KEYCODE_F7: {
                if (terminalSession.getTransportInfo() == TerminalType.VT100) {
                    terminalSession.sendKey(Key.Key_F7_VT100);
                } else {
                    terminalSession.sendKey(Key.Key_F7_XTERM);
                }
                break;
            }
            case KeyEvent.KEYCODE_F8: {
                if (terminalSession.getTransportInfo() == TerminalType.VT100) {
                    terminalSession.sendKey(Key.Key_F8_VT100);
                } else {
                    terminalSession.sendKey(Key.Key_F8_XTERM);
                }
                break;
            }
            case KeyEvent.KEYCODE_F9: {
                if (terminalSession.getTransportInfo() == TerminalType.VT100) {
                    terminalSession.sendKey(Key.Key_F9_VT100);
                } else {
                    terminalSession.sendKey(Key.Key_F9_XTERM);
                }
                break;
            }
            case KeyEvent.KEYCODE_F10: {
                if (terminalSession.getTransportInfo() == TerminalType.VT100) {
                    terminalSession.sendKey(Key.Key_F10_VT100);
                } else {
                    terminalSession.sendKey(Key.Key_F10_XTERM);
                }
                break;
            }
            case KeyEvent.KEYCODE_F11: {
                //VT100 isn't supported
                terminalSession.sendKey(Key.Key_F11_XTERM);
                break;
            }
            case KeyEvent.KEYCODE_F12: {
                //VT100 isn't supported
                terminalSession.sendKey(Key.Key_F12_XTERM);
                break;
            }
            case KeyEvent.KEYCODE_ESCAPE: {
                terminalSession.sendKey(Key.Key_Esc);
                break;
            }
            case KeyEvent.KEYCODE_MOVE_HOME: {
                if (isCsiCursorControl) terminalSession.sendKey(Key.Key_Home_APP);
                else terminalSession.sendKey(Key.Key_Home);
                break;
            }
            case KeyEvent.KEYCODE_MOVE_END: {
                if (isCsiCursorControl) terminalSession.sendKey(Key.Key_End_APP);
                else terminalSession.sendKey(Key.Key_End);
                break;
            }
            default:
                isHandled = false;
                break;
        }
        return isHandled;
    }

    /**
     * The early return fires when the action is neither ACTION_DOWN nor ACTION_MULTIPLE, or when
     * no session exists, because && binds tighter than ||. Key-up events are therefore never
     * handled.
     */
    private boolean handleKeyEvent(int keyCode, KeyEvent event) {
        boolean isHandled = false;

        if ((event.getAction() != KeyEvent.ACTION_DOWN) &&
                (event.getAction() != KeyEvent.ACTION_MULTIPLE) || !hasSession()) {
            return isHandled;
        }

        TerminalDisplay display = getTerminalSession().getEmulator();
        if (!display.isViewAtEnd()) {
            display.syncOffset();
            postInvalidate();
        }

        // Modifiers held on a hardware keyboard set the flags before dispatch, so the characters
        // sent for this key carry them.
        if (event.isCtrlPressed()) ctrlPressed = true;
        if ((event.getMetaState() & KeyEvent.META_ALT_LEFT_ON) > 0) altPressed = true;

        // Special keys are tried first. Remaining keys become characters unless they are system
        // keys, which stay with the platform.
        if (handleSpecialKey(event)) {
            isHandled = true;
        } else if (!event.isSystem()) {
            isHandled = handleKey(keyCode, event);
        }
        return isHandled;
    }

    private void notifyEmptyTouch() {
        if (statusListener != null) statusListener.onEmptyTap(this);
    }

    private void notifyInvalidated() {
        if (statusListener != null) statusListener.onInvalidated();
    }

    private void notifyKeyboardVisibility(boolean keyboardShown) {
        if (statusListener != null) statusListener.onKeyboardVisibilityChanged(this, keyboardShown);
    }

    /**
     * Modifier flags are cleared only while needsInit is true, which holds during construction.
     */
    private void resetModifiers() {
        if (this.needsInit) {
            this.ctrlPressed = false;
            this.ctrlLocked = false;
            this.altPressed = false;
            this.altLocked = false;
        }
    }

    private boolean isPreviewBuild() {
        return Build.VERSION.CODENAME.contains("");
    }

    /**
     * The keyboard counts as shown when the visible frame is shorter than the screen height minus
     * the frame's top. With a screen of 2340, a top of 80 and a visible height of 1300, 1300 <
     * 2260, so it is shown. A missing or zero-height frame, or the layout editor, yields false.
     */
    private boolean isKeyboardShown() {
        if (isInEditMode()) return false;

        boolean keyboardShown = false;
        int heightInset = CoordinateMapper.getScreenRect(getContext()).height();
        Rect visibleFrame = CoordinateMapper.getVisibleRect(getContext());
        if ((visibleFrame == null) || (visibleFrame.height() == 0)) return false;
        int barHeight = visibleFrame.top;
        if (visibleFrame.height() < heightInset - barHeight) keyboardShown = true;

        return keyboardShown;
    }

    private boolean hasSession() {
        return (getTerminalSession() != null);
    }

    public boolean isCopyMode() {
        return copyMode;
    }

}

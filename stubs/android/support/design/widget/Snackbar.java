// Stands in for android.support.design.widget.Snackbar (Android design support library): a bar
// with a text and an action at the bottom of the screen, taken away after its duration, when its
// action is clicked, or when the next snackbar shows.
package android.support.design.widget;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Snackbar {
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    private static Snackbar sShown;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ViewGroup mParent;
    private final LinearLayout mView;
    private final TextView mText;
    private final int mDuration;
    private Callback mCallback;
    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            dismiss(Callback.DISMISS_EVENT_TIMEOUT);
        }
    };

    public static class Callback {
        public static final int DISMISS_EVENT_ACTION = 1;
        public static final int DISMISS_EVENT_TIMEOUT = 2;
        public static final int DISMISS_EVENT_CONSECUTIVE = 4;

        public void onDismissed(Snackbar snackbar, int event) {
        }
    }

    private Snackbar(ViewGroup parent, CharSequence text, int duration) {
        mParent = parent;
        mDuration = duration;
        mView = new LinearLayout(parent.getContext());
        mView.setBackgroundColor(0xFF323232);
        mView.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
        mView.setPadding(padding * 2, padding, padding, padding);
        mText = new TextView(parent.getContext());
        mText.setTextColor(Color.WHITE);
        mText.setText(text);
        mView.addView(mText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        return new Snackbar(findParent(view), text, duration);
    }

    public static Snackbar make(View view, int resId, int duration) {
        return make(view, view.getResources().getText(resId), duration);
    }

    /**
     * This stub looks only for FrameLayouts, whereas the library stops first at a
     * CoordinatorLayout.
     */
    private static ViewGroup findParent(View view) {
        ViewGroup fallback = null;
        while (view != null) {
            if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    return (ViewGroup) view;
                }
                fallback = (ViewGroup) view;
            }
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return fallback;
    }

    public Snackbar setAction(int resId, final View.OnClickListener listener) {
        Button action = new Button(mView.getContext(), null, android.R.attr.borderlessButtonStyle);
        action.setText(resId);
        action.setTextColor(Color.WHITE);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener fails here when the action is clicked, whereas the library hides
                // the action when the listener is null.
                listener.onClick(v);
                dismiss(Callback.DISMISS_EVENT_ACTION);
            }
        });
        mView.addView(action);
        return this;
    }

    public Snackbar addCallback(Callback callback) {
        // Any earlier callback is replaced here, whereas the library keeps a list and calls each
        // one.
        mCallback = callback;
        return this;
    }

    public void show() {
        // One whose screen has gone is no longer shown.
        if (sShown != null && sShown.mView.isAttachedToWindow()) {
            sShown.dismiss(Callback.DISMISS_EVENT_CONSECUTIVE);
        }
        sShown = this;
        mParent.addView(mView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Any duration other than LENGTH_SHORT times out after 2750 ms here, whereas the library
        // never times out LENGTH_INDEFINITE and takes a positive duration as milliseconds.
        mHandler.postDelayed(mTimeout, mDuration == LENGTH_SHORT ? 1500 : 2750);
    }

    private void dismiss(int event) {
        if (sShown != this) {
            return;
        }
        sShown = null;
        mHandler.removeCallbacks(mTimeout);
        mParent.removeView(mView);
        if (mCallback != null) {
            mCallback.onDismissed(this, event);
        }
    }
}

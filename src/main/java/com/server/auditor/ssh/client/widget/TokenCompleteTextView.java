/*
 * Keeps chosen objects as tokens inside the editable text. Each token is the object's string plus
 * ", ", covered by a TokenSpan that draws the object's view as a bitmap. Positions come from the
 * spans themselves, and getTokensEnd marks where the tokens stop and the pending text begins.
 * performCompletion turns typed text into a token through defaultObject. A picked suggestion is
 * stored by convertSelectionToString and consumed by replaceText, so those two calls must come in
 * that order.
 */
package com.server.auditor.ssh.client.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * A text field that turns what is typed or picked from its suggestions into tokens, each shown as
 * the view that getViewForObject makes for its object. The tokens come first, the text being typed
 * after them.
 */
public abstract class TokenCompleteTextView extends MultiAutoCompleteTextView {

    public enum TokenClickStyle {
        None, Delete
    }

    private static final String SEPARATOR = ", ";

    private boolean mAllowDuplicates = true;
    private TokenClickStyle mTokenClickStyle = TokenClickStyle.None;
    private Object mSelectedObject;

    public TokenCompleteTextView(Context context) {
        super(context);
        init();
    }

    public TokenCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TokenCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The comma tokenizer with threshold 1 makes suggestions appear after one typed character.
        setTokenizer(new CommaTokenizer());
        setThreshold(1);
    }

    protected abstract View getViewForObject(Object object);

    /**
     * The object for text typed without picking a suggestion.
     */
    protected abstract Object defaultObject(String completionText);

    public void allowDuplicates(boolean allowDuplicates) {
        mAllowDuplicates = allowDuplicates;
    }

    public void setTokenClickStyle(TokenClickStyle tokenClickStyle) {
        mTokenClickStyle = tokenClickStyle;
    }

    /**
     * The objects of the tokens, in the order they are shown.
     */
    public List<Object> getObjects() {
        List<Object> objects = new ArrayList<>();
        for (TokenSpan span : getTokenSpans()) {
            objects.add(span.mObject);
        }
        return objects;
    }

    public void addObject(Object object) {
        // Null is ignored. With duplicates off, an object equal to a current token is also
        // dropped.
        if (object == null || (!mAllowDuplicates && getObjects().contains(object))) {
            return;
        }
        // New tokens go right after the last token, ahead of any pending text.
        int end = getTokensEnd();
        getText().insert(end, createToken(object));
    }

    public void removeObject(Object object) {
        Editable text = getText();
        for (TokenSpan span : getTokenSpans()) {
            // Only the first equal token is removed. Deleting its range also removes its
            // separator.
            if (span.mObject.equals(object)) {
                int start = text.getSpanStart(span);
                int end = text.getSpanEnd(span);
                text.removeSpan(span);
                text.delete(start, end);
                return;
            }
        }
    }

    /**
     * Turns the text being typed into a token.
     */
    @Override
    public void performCompletion() {
        String pending = getPendingText();
        if (!TextUtils.isEmpty(pending)) {
            // Example: the token "prod, " spans 0–6 and "web," follows. Pending is "web", range
            // 6–10 is cleared, and "web, " is appended as a token.
            getText().delete(getTokensEnd(), getText().length());
            addObject(defaultObject(pending));
        }
    }

    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        mSelectedObject = selectedItem;
        return super.convertSelectionToString(selectedItem);
    }

    /**
     * A suggestion was picked: it replaces the text being typed.
     */
    @Override
    protected void replaceText(CharSequence text) {
        // A remembered suggestion wins; otherwise the text is wrapped by defaultObject. Clearing
        // the field stops a later completion from reusing the old pick.
        Object object = mSelectedObject != null ? mSelectedObject : defaultObject(text.toString());
        mSelectedObject = null;
        // The pending text is dropped before inserting, so the new token follows the existing ones
        // with no leftover characters.
        getText().delete(getTokensEnd(), getText().length());
        addObject(object);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTokenClickStyle == TokenClickStyle.Delete && event.getAction() == MotionEvent.ACTION_UP) {
            int offset = getOffsetForPosition(event.getX(), event.getY());
            for (TokenSpan span : getTokenSpans()) {
                // A tap inside a token's half-open range removes that token and consumes the
                // event. Taps elsewhere fall through to normal handling.
                if (offset >= getText().getSpanStart(span) && offset < getText().getSpanEnd(span)) {
                    removeObject(span.mObject);
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    private TokenSpan[] getTokenSpans() {
        final Editable text = getText();
        TokenSpan[] spans = text.getSpans(0, text.length(), TokenSpan.class);
        // Sorting by span start gives the on-screen order that getObjects returns.
        Arrays.sort(spans, new Comparator<TokenSpan>() {
            @Override
            public int compare(TokenSpan lhs, TokenSpan rhs) {
                return Integer.compare(text.getSpanStart(lhs), text.getSpanStart(rhs));
            }
        });
        return spans;
    }

    private int getTokensEnd() {
        // With no tokens the end is 0, so all text counts as pending.
        int end = 0;
        for (TokenSpan span : getTokenSpans()) {
            end = Math.max(end, getText().getSpanEnd(span));
        }
        return end;
    }

    private String getPendingText() {
        String pending = getText().subSequence(getTokensEnd(), getText().length()).toString();
        // Commas are stripped and whitespace is trimmed, so " web, " yields "web" and a lone ","
        // yields empty.
        return pending.replace(SEPARATOR.trim(), "").trim();
    }

    private CharSequence createToken(Object object) {
        SpannableString token = new SpannableString(object + SEPARATOR);
        // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the span, so pending text
        // never joins a token.
        token.setSpan(new TokenSpan(drawView(getViewForObject(object)), object), 0, token.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return token;
    }

    private Drawable drawView(View view) {
        // The view is measured with no size limit so it takes its natural size. The bitmap is at
        // least 1x1 because a bitmap cannot be zero-sized.
        int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, widthSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getMeasuredWidth(), 1),
                Math.max(view.getMeasuredHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        // The span sizes the token from the drawable's bounds, so they must be set.
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return drawable;
    }

    private static class TokenSpan extends ImageSpan {
        private final Object mObject;

        TokenSpan(Drawable drawable, Object object) {
            super(drawable);
            mObject = object;
        }
    }
}

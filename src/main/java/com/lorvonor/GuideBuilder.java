package com.lorvonor;

import android.content.Context;
import android.view.View;

import com.guide.view.util.ScreenUtils;

/**
 * <p/>
 * <strong>Usage: </strong>
 * <pre>
 *     new GuideBuilder(parent)
 *              .setDismissOnTouch(boolean)
 *              .setAnimations(ShapeAnimator, ShapeAnimator)
 *              .setOverlayColor(int)
 *              .highlight(View, {@link RoundRectShape} or your own {@link HighlightShape}, boolean)
 *              .setOverlay(OverlayFactory)
 *              // ... add more components
 *              .addComponent(component)
 *              .show()
 * </pre>
 */
public class GuideBuilder {
    private Context context;
    private GuideLayout layout;

    /**
     * The guide starts with no target and a fresh round-rect shape, so show() works without
     * highlight(); the layout is only recorded here and is added to the parent on show().
     */
    public GuideBuilder(View parent) {
        context = parent.getContext();
        layout = new GuideLayout(context, this);
        layout.setTarget(null, new RoundRectShape(), 0, false);
        // Remembers the parent's current child count, so the guide later lands on top of every
        // child present at construction time.
        layout.attachTo(parent);
    }

    /**
     * Indicate which view you want to highlight
     *
     * @param target
     * @param shape
     * @return the builder to allow cascading method
     */
    private GuideBuilder configureTarget(View target, HighlightShape shape, int padding, boolean mPassTouchToTarget) {
        layout.setTarget(target, shape, padding, mPassTouchToTarget);
        return this;
    }

    /**
     * Set the background color of the overlay
     *
     * @param color color value int, you may use {@link android.support.v4.content.ContextCompat#getColor(Context, int)}
     * @return the builder to allow cascading method
     */
    public GuideBuilder setOverlayColor(int color) {
        layout.setBackgroundColor(color);
        return this;
    }

    /**
     * Set which view you want to highlight
     *
     * @param target              the view to be highlight
     * @param shape               tell {@link GuideLayout} how to draw the highlight shape
     * @param passTouchToHighlightView if can direct touch event to highlight view
     * @return the builder to allow cascading method
     */
    public GuideBuilder highlight(View target, HighlightShape shape, boolean passTouchToHighlightView) {
        // Fixed 10dp padding around the target, converted to pixels for this context.
        return configureTarget(target, shape, ScreenUtils.dipToPx(context, 10.0F), passTouchToHighlightView);
    }

    /**
     * Set the overlay view which will add on the overlay,
     * e.g: some tips near the target, you can draw right/top arrow icon
     * to indicate the right/top border of shape view. Or just some texts.
     * logo....
     *
     * @param view the factory creating the overlay view
     */
    public GuideBuilder setOverlay(OverlayFactory view) {
        // Replaces any earlier overlay; the single overlay never gets an enter or exit animator,
        // so it simply appears and hides.
        layout.setOverlay(view, OverlayAnimator.NONE, OverlayAnimator.NONE);
        return this;
    }

    /**
     * animation to show hole on the target
     *
     * @param animation the enter animation of the highlight shape
     * @return the builder to allow cascading method
     */
    public GuideBuilder setEnterAnimation(ShapeAnimator animation) {
        // With no exit animation the shape is not animated out and dismiss finishes as soon as the
        // overlay views hide.
        return setAnimations(animation, ShapeAnimator.NONE);
    }

    /**
     * animations to show and to dismiss the guide
     *
     * @param enter
     * @param exit
     * @return
     */
    public GuideBuilder setAnimations(ShapeAnimator enter, ShapeAnimator exit) {
        layout.setAnimations(enter, exit);
        return this;
    }

    /**
     * confirm that dismiss the guide when the cover is touched
     * <p/> default: true
     *
     * @param dismiss
     */
    public GuideBuilder setDismissOnTouch(boolean dismiss) {
        layout.setDismissOnTouch(dismiss);
        return this;
    }

    /**
     * listener told when the guide is gone
     *
     * @param listener
     * @return the builder to allow cascading method
     */
    public GuideBuilder setDismissListener(DismissListener listener) {
        layout.setDismissListener(listener);
        return this;
    }

    /**
     * dismiss the current guide
     */
    public void dismiss() {
        // Clearing the field means any builder call after dismiss() throws NullPointerException;
        // the layout itself carries on to its own finish.
        layout.animateDismiss();
        layout = null;
    }

    /**
     * get the guide layout view, just as a normal view
     */
    public View getView() {
        return layout;
    }

    /**
     * add a guide component
     *
     * @param component
     * @return
     */
    public GuideBuilder addComponent(OverlayFactory component) {
        // Components stack up, unlike setOverlay; each is created inside one full-size container
        // when shown.
        layout.addOverlay(component, OverlayAnimator.NONE, OverlayAnimator.NONE);
        return this;
    }

    /**
     * show the built guide
     */
    public void show() {
        // Bounds are read from the parent's current layout, so call this after the target and
        // parent have been measured and laid out.
        layout.show();
    }

    //回调接口
    public interface DismissListener {
        void onDismiss();
    }
}

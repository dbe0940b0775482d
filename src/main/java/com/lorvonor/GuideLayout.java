/*
 * A full-screen overlay view that dims its parent, cuts a hole over a target through a
 * HighlightShape, and hosts tip views around it. GuideBuilder configures it through setters,
 * attachTo records the parent, and show runs prepare (bounds, side choice, overlay views, bitmap)
 * then enter, which adds it to the parent and plays the shape enter animation followed by the
 * overlay enter animations. Dismissal runs the reverse: overlay exit animations, then the shape
 * exit animation, then removal, release of resources and the dismiss listener. Every NONE and NO_
 * constant used here is null, so comparisons against them are null checks.
 */
package com.lorvonor;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.guide.view.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * A composite view that draws the overlay with the highlight shape
 * and hosts the overlay views.
 * <p/>
 * The overlay view is placed on the side of the highlight shape with the most room:
 * 0 left, 1 top, 2 right, 3 bottom, 4 whole parent when there is no target.
 */

class GuideLayout extends RelativeLayout {

    /**
     * Static, so one instance is shared by every layout; GuideBuilder's constructor replaces it
     * with a fresh shape through setTarget.
     */
    private static final HighlightShape DEFAULT_SHAPE = new RoundRectShape();
    private static final OverlayFactory NO_FACTORY = null;
    private static final View NO_TARGET = null;
    private static final View NO_OVERLAY_VIEW = null;

    /**
     * Handed to every OverlayFactory.createView call; nulled in releaseResources.
     */
    private GuideBuilder builder;

    //target shape properties
    private View target;
    private HighlightShape shape = DEFAULT_SHAPE;
    /**
     * Extra pixels around the target, passed to computeBounds; 0 unless setTarget supplies a
     * value.
     */
    private int padding;
    /**
     * When true, touches inside the shape bounds are also dispatched to target.
     */
    private boolean passTouchToTarget;

    //animation
    private ShapeAnimator enterAnimation;
    /**
     * Both shape animators stay null until setAnimations runs; a null enter makes enter call
     * shape.reset directly, and a null exit makes animateExit finish at once.
     */
    private ShapeAnimator exitAnimation;
    private boolean dismissOnTouch;

    //OverlayFactory
    private OverlayAnimator enterAnimator;
    /**
     * The single positioned overlay: its animators, its factory and the view it created, placed in
     * a wrapper on the side chosen by computePosition.
     */
    private OverlayAnimator exitAnimator;
    private OverlayFactory overlayFactory;
    private View overlayView;

    /**
     * Parallel lists: addOverlay appends to the first three together and addOverlayViews fills
     * overlayViews in the same order, so index i in each refers to one component.
     */
    private List<OverlayAnimator> enterAnimators;
    private List<OverlayAnimator> exitAnimators;
    private List<OverlayFactory> overlayFactories;
    private List<View> overlayViews;

    //background and position
    private int backgroundColor;
    /**
     * Only bottomInset.y and rightInset.x are read; they become margins and size reductions for
     * the overlay containers.
     */
    private Point bottomInset;
    private Point rightInset;

    //parent container
    private ViewGroup parent;
    /**
     * Taken from the parent's child count in attachTo; enter inserts the layout at this index, so
     * children added to the parent afterwards draw above it.
     */
    private int childIndex;
    /**
     * computePosition sets this before createOverlayLayout reads it, so the initial 3 is replaced
     * on every prepare.
     */
    private int position;

    /**
     * Parent-sized ARGB buffer holding the dim color with the hole cleared; while null,
     * dispatchDraw draws only the children.
     */
    private Bitmap overlayBitmap;
    private Paint paint;
    private GuideBuilder.DismissListener dismissListener;

    public GuideLayout(Context context, GuideBuilder builder) {
        super(context);
        init(builder);
    }

    private void init(GuideBuilder builder) {
        // Fills the parent so the overlay covers all of it.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        this.builder = builder;
        // Touch-to-dismiss is on unless setDismissOnTouch turns it off.
        dismissOnTouch = true;
        enterAnimators = new ArrayList<>();
        exitAnimators = new ArrayList<>();
        overlayFactory = NO_FACTORY;
        overlayView = NO_OVERLAY_VIEW;// overlay view shown to users
        overlayFactories = new ArrayList<>();
        overlayViews = new ArrayList<>();
        backgroundColor = 0xcc000000;//80% opaque black
        padding = 0;
        position = 3;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        bottomInset = ScreenUtils.getBottomInset(getContext());
        rightInset = ScreenUtils.getRightInset(getContext());
    }

    /**
     * creates the bitmap the overlay is drawn into, sized to the parent
     */
    private void recreateBitmap() {
        // The old buffer is recycled first; a new one is made only when the parent has a measured
        // size, so a first show before measurement leaves overlayBitmap null and nothing is
        // dimmed.
        if (overlayBitmap != null)
            overlayBitmap.recycle();
        if (parent.getMeasuredWidth() > 0 && parent.getMeasuredHeight() > 0)
            overlayBitmap = Bitmap.createBitmap(parent.getMeasuredWidth(), parent.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
    }

    /**
     * attach to the parent and run the enter animation of the shape
     */
    private void enter() {
        // The layout joins the parent only here, not in attachTo, so nothing is visible until
        // show.
        parent.addView(this, childIndex);

        if (enterAnimation != ShapeAnimator.NONE) {
            // The overlay enter animations start only from this end callback, so tips appear after
            // the hole animation; the ShapeAnimator must call the listener for them to start.
            ValueAnimator enter = enterAnimation.createAnimator(this, shape, new ShapeAnimator.AnimationEndListener() {
                @Override
                public void onAnimationEnd() {
                    GuideLayout.this.animateEnter();
                }
            });
            enter.start();
        } else {
            // Without an animation the shape jumps to its final size; for RoundRectShape that
            // shrinks the hole from its start size to the padded target size.
            shape.reset();
            animateEnter();
        }
    }

    private void animateEnter() {
        List<Animator> animators = new ArrayList<Animator>();
        if (enterAnimator != OverlayAnimator.NONE) {
            animators.add(enterAnimator.createAnimator(overlayView));
        }
        // The loop walks overlayFactories but reads enterAnimators and overlayViews at the same
        // index, relying on the three lists having equal length.
        if (!enterAnimators.isEmpty()) {
            for (int i = 0; i < overlayFactories.size(); i++) {
                OverlayAnimator each = enterAnimators.get(i);
                if (each != OverlayAnimator.NONE) {
                    animators.add(each.createAnimator(overlayViews.get(i)));
                }
            }
        }
        AnimatorSet set = new AnimatorSet();
        if (animators.isEmpty()) {
            // Nothing animates, so every view is shown at once; this is needed because
            // addOverlayViews makes overlayView transparent whatever its animator.
            if (hasOverlayFactory()) {
                getOverlayView().setAlpha(1f);
            }
            for (View each : overlayViews) {
                each.setAlpha(1f);
            }
        } else {
            set.playTogether(animators);
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Views without their own animator are made visible once the set ends, since
                    // overlayView was hidden unconditionally.
                    if (hasOverlayFactory() && enterAnimator == OverlayAnimator.NONE) {
                        getOverlayView().setAlpha(1f);
                    }
                    for (int i = 0; i < enterAnimators.size(); i++) {
                        if (enterAnimators.get(i) == OverlayAnimator.NONE) {
                            overlayViews.get(i).setAlpha(1f);
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }

                @Override
                public void onAnimationStart(Animator animator) {
                }
            });
            set.start();
        }
    }

    private void animateExit() {
        List<Animator> animators = new ArrayList<Animator>();
        // At most one animator is ever added, so the sequential set plays just the shape exit, and
        // finish runs from the set's end listener rather than from a shape listener.
        if (exitAnimation != ShapeAnimator.NONE) {
            animators.add(exitAnimation.createAnimator(GuideLayout.this, shape));
        }
        AnimatorSet set = new AnimatorSet();
        if (animators.isEmpty()) {
            finish();
        } else {
            set.playSequentially(animators);
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    finish();
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }

                @Override
                public void onAnimationStart(Animator animator) {
                }
            });
            set.start();
        }
    }

    private void finish() {
        // removeFromParent must run before releaseResources, which nulls parent; the listener is
        // told last, once the view is gone.
        removeFromParent();
        releaseResources();
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    private void releaseResources() {
        if (overlayBitmap != null) {
            overlayBitmap.recycle();
        }
        overlayBitmap = null;
        // After this the layout cannot be prepared or entered again, since both read parent.
        parent = null;
        builder = null;
    }

    private void removeFromParent() {
        if (parent != null)
            parent.removeView(this);
    }

    private void addOverlayViews() {
        if (hasOverlayFactory()) {
            FrameLayout wrapper = createOverlayLayout();

            // The factory is called only while overlayView is unset, and the view starts
            // transparent so animateEnter can reveal it.
            if (overlayView == NO_OVERLAY_VIEW) {
                overlayView = overlayFactory.createView(getContext(), builder, wrapper);
                overlayView.setAlpha(0f);
            }
            wrapper.addView(overlayView);
            addView(wrapper);
        }
        if (hasOverlayViews()) {
            RelativeLayout full = createFullLayout();
            // All components share one full-size container; each is hidden only if it has an enter
            // animator, so those without one are visible from the start.
            for (int i = 0; i < overlayFactories.size(); i++) {
                View each = overlayFactories.get(i).createView(getContext(), builder, full);
                if (enterAnimators.get(i) != OverlayAnimator.NONE)
                    each.setAlpha(0f);
                overlayViews.add(each);
                full.addView(each);
            }
            addView(full);
        }
    }

    //展示的预判断  if hasOverlayFactory
    private boolean hasOverlayFactory() {
        return overlayFactory != NO_FACTORY;
    }

    //同时支持多个 overlay 展示
    private boolean hasOverlayViews() {
        return !overlayFactories.isEmpty();
    }

    @NonNull
    private FrameLayout createOverlayLayout() {
        // rule starts as ALIGN_PARENT_BOTTOM, which case 4 keeps.
        int width = 0, height = 0, rule = RelativeLayout.ALIGN_PARENT_BOTTOM;
        switch (position) {
            case 0: // left
                rule = RelativeLayout.ALIGN_PARENT_LEFT;
                width = shape.getLeft() - parent.getLeft();
                // Heights subtract the status bar because topMargin below shifts the wrapper down
                // by the same amount.
                height = parent.getHeight() - ScreenUtils.getStatusBarHeight(getContext());
                break;
            case 1: // top
                rule = RelativeLayout.ALIGN_PARENT_TOP;
                width = parent.getWidth();
                height = shape.getTop() - parent.getTop() - ScreenUtils.getStatusBarHeight(getContext());
                break;
            case 2: // right
                rule = RelativeLayout.ALIGN_PARENT_RIGHT;
                width = parent.getRight() - rightInset.x - shape.getRight();
                height = parent.getHeight() - ScreenUtils.getStatusBarHeight(getContext());
                break;
            case 3: // bottom
                rule = RelativeLayout.ALIGN_PARENT_BOTTOM;
                width = parent.getWidth();
                // Example: parent bottom 1920, bottomInset.y 126 and shape bottom 800 give a
                // wrapper 994 px high, aligned to the parent's bottom.
                height = parent.getBottom() - bottomInset.y - shape.getBottom();
                break;
            case 4: // no target, whole parent
                width = parent.getWidth() - rightInset.x;
                height = parent.getHeight() - bottomInset.y - ScreenUtils.getStatusBarHeight(getContext());
                break;
            // Not reached after prepare, since computePosition only yields 0 to 4.
            default:
                rule = 0;
                break;
        }

        LayoutParams lp = new LayoutParams(width, height);
        lp.addRule(rule);
        // These margins keep every wrapper clear of the status bar, the bottom inset and the right
        // inset.
        lp.topMargin = ScreenUtils.getStatusBarHeight(getContext());
        lp.bottomMargin = bottomInset.y;
        lp.rightMargin = rightInset.x;
        FrameLayout wrapper = new FrameLayout(getContext());
        wrapper.setLayoutParams(lp);
        return wrapper;
    }

    @NonNull
    private RelativeLayout createFullLayout() {
        // Components get the whole parent size; unlike createOverlayLayout, the margins are not
        // subtracted from width or height.
        LayoutParams lp = new LayoutParams(parent.getWidth(), parent.getHeight());
        RelativeLayout full = new RelativeLayout(getContext());
        lp.topMargin = ScreenUtils.getStatusBarHeight(getContext());
        lp.bottomMargin = bottomInset.y;
        lp.rightMargin = rightInset.x;
        full.setLayoutParams(lp);
        return full;
    }

    public View getOverlayView() {
        return overlayView;
    }

    public void attachTo(@NonNull View parent) {
        // The cast requires a ViewGroup; passing a plain View throws ClassCastException here.
        this.parent = (ViewGroup) parent;
        this.childIndex = this.parent.getChildCount();
    }

    /**
     * Only stores values; bounds are computed later in prepare, so the target must be measured and
     * placed by the time show runs.
     */
    public void setTarget(View target, HighlightShape shape, int padding, boolean passTouchToTarget) {
        this.target = target;
        this.shape = shape;
        this.padding = padding;
        this.passTouchToTarget = passTouchToTarget;
    }

    public void setOverlay(@NonNull OverlayFactory overlayFactory, OverlayAnimator enter,
                           OverlayAnimator exit) {
        this.overlayFactory = overlayFactory;
        this.enterAnimator = enter;
        this.exitAnimator = exit;
    }

    public void setDismissOnTouch(boolean dismissable) {
        this.dismissOnTouch = dismissable;
    }

    public void setDismissListener(GuideBuilder.DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setAnimations(ShapeAnimator enter, ShapeAnimator exit) {
        this.enterAnimation = enter;
        this.exitAnimation = exit;
    }

    /**
     * run the exit animations of the overlay views, then the exit animation of the shape
     */
    void animateDismiss() {
        List<Animator> animators = new ArrayList<Animator>();
        // With no overlay exit animator the single overlay view is hidden immediately, even while
        // component exit animations still run.
        if (exitAnimator != OverlayAnimator.NONE) {
            animators.add(exitAnimator.createAnimator(overlayView));
        } else {
            if (hasOverlayFactory()) {
                getOverlayView().setAlpha(0f);
            }
        }
        if (!exitAnimators.isEmpty()) {
            for (int i = 0; i < overlayFactories.size(); i++) {
                OverlayAnimator each = exitAnimators.get(i);
                if (each != OverlayAnimator.NONE)
                    animators.add(each.createAnimator(overlayViews.get(i)));
            }
        }
        AnimatorSet set = new AnimatorSet();
        // No overlay animations: components vanish at once and the shape exit starts straight
        // away.
        if (animators.isEmpty()) {
            for (View each : overlayViews) {
                each.setAlpha(0f);
            }
            animateExit();
        } else {
            set.playTogether(animators);
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The shape exit begins only after every overlay exit animation ends.
                    animateExit();
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }

                @Override
                public void onAnimationStart(Animator animator) {
                }
            });
            set.start();
        }
    }

    public void addOverlay(@NonNull OverlayFactory factory, OverlayAnimator enter, OverlayAnimator exit) {
        // A null factory is dropped before any list grows, keeping the three lists the same
        // length.
        if (factory != null) {
            overlayFactories.add(factory);
            enterAnimators.add(enter);
            exitAnimators.add(exit);
        }
    }

    public void show() {
        // prepare builds the bounds, overlay views and bitmap that enter and drawing rely on, so
        // it must come first.
        prepare();
        enter();
    }

    public void prepare() {
        // Order matters: computePosition reads the bounds computeBounds sets, and
        // createOverlayLayout inside addOverlayViews reads position.
        shape.computeBounds(target, parent, padding, getContext());
        computePosition(parent, shape);
        addOverlayViews();
        recreateBitmap();
    }

    // picks the side of the shape with the most free space; 4 when there is no target
    private void computePosition(ViewGroup parent, HighlightShape shape) {
        if (target == NO_TARGET) {
            position = 4;
        } else {
            int left = shape.getLeft() - parent.getLeft();
            int top = shape.getTop() - parent.getTop();
            int right = parent.getRight() - shape.getRight();
            int bottom = parent.getBottom() - shape.getBottom();
            int[] possibility = {left, top, right, bottom};
            position = 0;
            for (int i = 1; i < possibility.length; i++) {
                // The >= sends ties to the later side. Example: left 100, top 300, right 100,
                // bottom 300 moves to 1 at i=1, keeps it at i=2 and moves to 3 at i=3, so the
                // overlay goes below the target.
                if (possibility[i] >= possibility[position]) {
                    position = i;
                }
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (overlayBitmap == null) {
            super.dispatchDraw(canvas);
        } else {
            // The overlay color fills the bitmap each frame and the shape clears its hole.
            overlayBitmap.eraseColor(backgroundColor);
            // A fresh Canvas wraps the bitmap each frame, and the shape's CLEAR paint makes the
            // pixels it covers transparent, opening the hole.
            if (shape != null) {
                Canvas tmp = new Canvas(overlayBitmap);
                shape.draw(tmp);
            }
            canvas.drawBitmap(overlayBitmap, 0, 0, paint);
            // Children draw after the bitmap so the overlay views sit above the dim layer.
            super.dispatchDraw(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Runs after the children are laid out, so onLaidOut implementations can read measured
        // sizes.
        super.onLayout(changed, l, t, r, b);
        if (overlayFactory != NO_FACTORY) {
            overlayFactory.onLaidOut();
        }
        for (OverlayFactory each : overlayFactories) {
            each.onLaidOut();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Dismissal starts on each ACTION_UP, and the same touch is still forwarded to the target
        // when it falls inside the shape.
        if (dismissOnTouch && MotionEvent.ACTION_UP == event.getAction()) {
            animateDismiss();
        }
        if (target != null && passTouchToTarget && shape.contains(event))
            target.dispatchTouchEvent(event);
        // Returning true consumes every touch, so views under the overlay receive none except
        // through the forwarding above.
        return true;
    }

    @Override
    public void setBackgroundColor(int color) {
        // Does not call super, so the view keeps no background; the color reaches the screen only
        // through eraseColor in dispatchDraw.
        this.backgroundColor = color;
    }
}

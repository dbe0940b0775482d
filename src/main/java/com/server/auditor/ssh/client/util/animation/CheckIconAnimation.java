/*
 * The rotation is rebuilt in every frame by a Camera turning about the Y axis, centred on the size
 * captured in initialize. The two views swap inside the same frame callback, so their visibility
 * changes as a side effect of the animation running.
 */
package com.server.auditor.ssh.client.util.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Flips the view it runs on around its vertical axis, showing the back view in place of the front
 * one halfway; reverse() flips from the back view to the front one.
 */
public class CheckIconAnimation extends Animation {

    private static final long DURATION = 300L;

    private final Camera mCamera = new Camera();
    private final View mFromView;
    private final View mToView;
    private boolean mForward = true;
    private float mCenterX;
    private float mCenterY;

    public CheckIconAnimation(View fromView, View toView) {
        mFromView = fromView;
        mToView = toView;
        setDuration(DURATION);
        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    public void reverse() {
        mForward = false;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mCenterX = width / 2f;
        mCenterY = height / 2f;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Time from 0 to 1 maps to 0 to 180 degrees. From halfway on, 180 is taken off, so the
        // angle jumps from about 90 to about -90 and the newly shown face turns back to 0 instead
        // of appearing mirrored. For example, time 0.75 gives 135, then -45.
        float degrees = (float) (180.0 * interpolatedTime);
        if (interpolatedTime >= 0.5f) {
            degrees -= 180f;
            mFromView.setVisibility(mForward ? View.GONE : View.VISIBLE);
            mToView.setVisibility(mForward ? View.VISIBLE : View.GONE);
        }
        if (!mForward) {
            degrees = -degrees;
        }
        Matrix matrix = t.getMatrix();
        mCamera.save();
        mCamera.rotateY(degrees);
        mCamera.getMatrix(matrix);
        mCamera.restore();
        // The pre and post translations move the pivot to the view's centre, so the flip turns
        // about the middle rather than the left edge.
        matrix.preTranslate(-mCenterX, -mCenterY);
        matrix.postTranslate(mCenterX, mCenterY);
    }
}

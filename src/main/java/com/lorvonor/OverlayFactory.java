package com.lorvonor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * <p/>用来定制 overlay 视图，以 viewgroup 为最外层容器，view 来绘制 overlay 视图。
 * <p/><strong> Note:</strong> 如果 overlay view 依赖于 target 的大小（如实现一个圆形 overlay ），请把相关逻辑写到 {@link #onLaidOut()}
 */
public abstract class OverlayFactory {

    /**
     * create an overlay view inside the given parent
     *
     * @param context
     * @return the overlay view
     */
    public abstract View createView(Context context, GuideBuilder builder, ViewGroup parent);

    /**
     * called after the guide layout has been laid out.
     * <p/> The implementation can do things which depend on
     * the measured width/height here (e.g. you want to draw a circle but the size of the
     * target is varied)
     */
    public void onLaidOut() {
    }
}

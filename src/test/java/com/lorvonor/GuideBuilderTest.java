/*
 * Starts the main activity under Robolectric and shows a guide that highlights the toolbar with a
 * round-rect shape and a text overlay. It checks that the guide is added as the last child of the
 * content view with an overlay view. It then taps the guide and checks that the guide is removed
 * and the dismiss listener ran exactly once.
 */
package com.lorvonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.navigation.Launcher;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The guide overlay covers the main screen, points at a view with its tip, and goes on a tap.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideBuilderTest {

    @Test
    public void guideShowsItsTipOverTheScreenAndATapDismissesIt() {
        SshNavigationDrawerActivity activity = Launcher.start();
        ViewGroup content = activity.findViewById(android.R.id.content);
        View target = activity.findViewById(R.id.toolbar);
        int children = content.getChildCount();
        // A one-element array, so the lambda, which can capture only effectively final locals, can
        // still count its calls.
        int[] dismissed = new int[1];

        GuideBuilder guide = new GuideBuilder(content)
                .setOverlayColor(Color.argb(160, 0, 0, 0))
                .highlight(target, new RoundRectShape(), false)
                .setOverlay(new OverlayFactory() {
                    @Override
                    public View createView(Context context, GuideBuilder builder, ViewGroup parent) {
                        TextView tip = new TextView(context);
                        tip.setText("Your hosts");
                        return tip;
                    }
                })
                .setDismissListener(() -> dismissed[0]++);
        guide.show();
        Launcher.idle();
        // Exactly one view is added, and it sits at the end of the child list, above the screen's
        // own children.
        assertEquals(children + 1, content.getChildCount());
        assertSame(guide.getView(), content.getChildAt(children));
        assertNotNull(((GuideLayout) guide.getView()).getOverlayView());

        // A down and an up at (5, 5), near the top-left corner, make one tap; both events share
        // one timestamp.
        long now = SystemClock.uptimeMillis();
        guide.getView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        guide.getView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        Launcher.idle();
        // Returning to the starting child count shows the guide view was removed.
        assertEquals(children, content.getChildCount());
        assertEquals(1, dismissed[0]);
    }
}

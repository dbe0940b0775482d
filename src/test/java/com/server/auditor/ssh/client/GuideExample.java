package com.server.auditor.ssh.client;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorvonor.GuideBuilder;
import com.lorvonor.OverlayFactory;
import com.lorvonor.RoundRectShape;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import android.os.Looper;

import java.time.Duration;

/**
 * An example of the guide overlay (com.lorvonor), with Robolectric as the host: the app starts as
 * in AppStart, a guide points at the main screen's button for new items with a tip beside it, and
 * a PNG of the screen goes under target/. Not a test: surefire leaves it out; the README says how
 * to run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuideExample {

    @Test
    public void showGuide() throws Exception {
        // Services are hosted before the activity is built, as in AppStart.start.
        AppStart.hostServices();
        Activity activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // Laid out before the guide is made, so the highlighted button already has a size and
        // position.
        AppStart.layOut(root);

        new GuideBuilder((ViewGroup) activity.findViewById(android.R.id.content))
                .setOverlayColor(Color.argb(170, 0, 0, 0))
                .highlight(activity.findViewById(R.id.floating_action_button), new RoundRectShape(), false)
                .setOverlay(new OverlayFactory() {
                    @Override
                    public View createView(Context context, GuideBuilder builder, ViewGroup parent) {
                        TextView tip = new TextView(context);
                        tip.setText("Tap here to add a host, a group or a key");
                        tip.setTextColor(Color.WHITE);
                        // setTextSize(float) takes scaled pixels, so this is 20 sp.
                        tip.setTextSize(20);
                        // the guide gives its tip the room above the target: the tip sits at its foot
                        tip.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
                        return tip;
                    }
                })
                .show();
        // Idling the main looper for one second runs the guide's posted and delayed work before
        // the screen is drawn.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Laid out again because the guide's view joined the tree after the first layout and would
        // otherwise have no size.
        AppStart.layOut(root);
        AppStart.writeScreen(root, System.getProperty("guide.png", "target/guide-example.png"));
    }
}

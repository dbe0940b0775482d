package com.server.auditor.ssh.client;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.pincode.PinCodeService;
import com.server.auditor.ssh.client.session.service.SessionStorageService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start, with Robolectric as the host: the application from the manifest, the launcher
 * activity through to resumed, a PNG of its screen under target/ and the texts on it. Not a test:
 * surefire leaves it out; the README says how to run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Runs the lock service that the application started and binds the app's session service, as
     * Android would.
     */
    public static void hostServices() {
        Application app = RuntimeEnvironment.getApplication();
        // a device has its ANDROID_ID, from which the app makes its local storage key
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0d2b7e4411");
        // Only the next queued started service is checked. A PinCodeService entry is taken off the
        // queue, then created and given one start command (flags 0, start id 1).
        Intent started = Shadows.shadowOf(app).peekNextStartedService();
        if (started != null && PinCodeService.class.getName().equals(started.getComponent().getClassName())) {
            Shadows.shadowOf(app).getNextStartedService();
            Robolectric.buildService(PinCodeService.class, started).create().startCommand(0, 1);
        }
        Intent intent = new Intent(app, SessionStorageService.class);
        // One service instance is created here and its binder registered, so the app's bind to
        // SessionStorageService connects to this instance.
        SessionStorageService service = Robolectric.buildService(SessionStorageService.class, intent).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SessionStorageService.class), service.onBind(intent));
    }

    @Test
    public void start() throws Exception {
        // Runs before the activity is built, so the binder is already registered when setup()
        // drives the activity from create to resume.
        hostServices();
        Activity activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        layOut(root);
        // The path comes from the appstart.png property, else target/app-start.png relative to the
        // working directory; FileOutputStream fails if that directory is missing.
        writeScreen(root, System.getProperty("appstart.png", "target/app-start.png"));
    }

    /** Measures and lays out the screen at 1080 by 1920 pixels. */
    public static void layOut(View root) {
        // EXACTLY pins the decor view to 1080 x 1920 whatever its content asks for; layout follows
        // measure with the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Draws the laid-out screen into a PNG at this path and prints the texts on it. */
    public static void writeScreen(View root, String path) throws Exception {
        // Same size that layOut uses, so the whole laid-out screen fits.
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(path);
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
        printTexts(root);
    }

    private static void printTexts(View view) {
        // An INVISIBLE or GONE view hides its whole subtree from the listing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}

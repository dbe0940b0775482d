/*
 * Shows a single image resource, chosen by the extra_image_id argument, full screen in a
 * transparent dialog with no title that closes on any tap. In onStart and on each configuration
 * change, loadScaledBitmap decodes the image again and scales it. The target height comes from the
 * height of the visible display frame and a dialog-height dimension.
 */
package com.server.auditor.ssh.client.purchase;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.server.auditor.ssh.client.R;

public class ScreenshotDialogFragment extends android.support.v4.app.DialogFragment {
    private int imageId;
    private ImageView screenshotView;

    /**
     * Scales the image so its longer side equals height while keeping the aspect ratio. For
     * example, 1000×500 with height 800 gives 800×400. The original bitmap is recycled after
     * copying, unless no copy was made.
     */
    private Bitmap loadScaledBitmap(int height) {
        Bitmap original = BitmapFactory.decodeResource(getResources(), imageId);
        int origW = original.getWidth();
        int origH = original.getHeight();
        int w, h;
        // Square images take the portrait branch, so both their sides become the target height.
        if (origW > origH) {
            // landscape
            w = height;
            h = height * origH / origW;
        } else {
            // portrait
            h = height;
            w = origW * height / origH;
        }
        Bitmap scaledImage = Bitmap.createScaledBitmap(original, w, h, true);
        if (scaledImage != original) {
            original.recycle();
        }
        return scaledImage;
    }
    private void updateScreenshotSize() {

        Rect rectangle = new Rect();
        Window window= getActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        // Despite its name, statusBarHeight holds the full height of the visible frame, bottom
        // minus top.
        int statusBarHeight = rectangle.bottom - rectangle.top;

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        float density = displaymetrics.density;
        int purchaseDialogHeight = (int) getResources().getDimension(R.dimen.purchase_dialog_height);

        // Uses the dimension when it is nonzero and smaller than that height; otherwise it uses
        // the height minus 10dp. Example: height 1800px, density 3 and dimension 0 give 1770.
        int newHeight = ( purchaseDialogHeight < statusBarHeight  && purchaseDialogHeight != 0 ) ? purchaseDialogHeight : (int)  (statusBarHeight - 10 * density);
        Bitmap bitmap = loadScaledBitmap(newHeight);
        screenshotView.setImageBitmap(bitmap);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateScreenshotSize();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The argument must be supplied before the dialog is shown, because getArguments returns
        // null when no arguments were set.
        imageId = getArguments().getInt("extra_image_id");
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().getAttributes().windowAnimations = android.R.style.Animation_Toast;
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.screenshot_dialog_fragment, container);
        // A tap anywhere on the root view dismisses the dialog.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        screenshotView = (ImageView) view.findViewById(R.id.screenshot);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Scales the image for the current window each time the dialog starts. After rotation,
        // onConfigurationChanged rescales it.
        updateScreenshotSize();
    }
}

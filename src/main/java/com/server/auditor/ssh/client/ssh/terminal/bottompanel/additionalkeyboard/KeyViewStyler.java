package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard;

import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;

/**
 * Colours and labels of key views, by style: "Material Light" and the settings screens' "Non
 * Terminal Light" draw dark keys on a light panel, any other style light keys on a dark panel.
 */
public final class KeyViewStyler {

    private KeyViewStyler() {
    }

    private static boolean isLight(String style) {
        // Names must match exactly, so any other name, and null, gives the dark colours.
        return "Material Light".equals(style) || "Non Terminal Light".equals(style);
    }

    public static void applyStyle(String style, TextView view) {
        boolean light = isLight(style);
        view.setTextColor(ContextCompat.getColor(view.getContext(), light
                ? R.color.additional_keyboard_btn_text_color_light
                : R.color.additional_keyboard_btn_text_color_dark));
        view.setBackgroundColor(ContextCompat.getColor(view.getContext(), light
                ? R.color.additional_keyboard_background_color_light
                : R.color.additional_keyboard_background_color_dark));
    }

    /**
     * Shows the key's label; an empty key leaves a blank slot, described by its position.
     */
    public static void setKey(String style, TextView view, String key, int position) {
        // The key must not be null; an empty one is allowed.
        view.setText(key);
        // A blank slot still needs something for accessibility services to read; the slot at
        // position 3 is read as "3".
        view.setContentDescription(key.isEmpty() ? String.valueOf(position) : key);
        // A plain TextView only shows the label; a KeyTextView also keeps the key it stores and
        // sends.
        if (view instanceof KeyTextView) {
            ((KeyTextView) view).setKey(key);
        }
    }

    /**
     * Shows only the icon, drawn in place of the label.
     */
    public static void setIcon(TextView view, @DrawableRes int icon) {
        // One character gives the ImageSpan its range [0, 1) to draw over, so the icon shows
        // without any visible text.
        SpannableString label = new SpannableString(" ");
        label.setSpan(new ImageSpan(view.getContext(), icon), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(label);
    }
}

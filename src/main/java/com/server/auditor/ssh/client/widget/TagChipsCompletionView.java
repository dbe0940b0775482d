/*
 * Supplies the token view and the fallback object that TokenCompleteTextView needs. Each tag token
 * renders as a rounded chip, and typed text with no picked suggestion becomes a TagDBModel built
 * from that text.
 */
package com.server.auditor.ssh.client.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.server.auditor.ssh.client.database.models.TagDBModel;

/**
 * The tags of a host as chips; a typed name becomes a new, not yet stored tag.
 */
public class TagChipsCompletionView extends TokenCompleteTextView {

    public TagChipsCompletionView(Context context) {
        super(context);
    }

    public TagChipsCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagChipsCompletionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View getViewForObject(Object object) {
        // Sizes are dp scaled by density. At density 2 the padding is 16px sideways and 8px top
        // and bottom, and the corner radius is 24px.
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (8 * density);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(12 * density);
        // The chip is filled with the field's hint colour and uses the field's pixel text size, so
        // chips match the field they sit in.
        background.setColor(getHintTextColors().getDefaultColor());
        TextView chip = new TextView(getContext());
        // Every token object here must be a TagDBModel, or this cast throws.
        chip.setText(((TagDBModel) object).getTitle());
        chip.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
        chip.setTextColor(Color.WHITE);
        chip.setPadding(padding, padding / 2, padding, padding / 2);
        chip.setBackground(background);
        return chip;
    }

    @Override
    protected Object defaultObject(String completionText) {
        return new TagDBModel(completionText);
    }
}

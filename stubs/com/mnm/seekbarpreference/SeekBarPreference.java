package com.mnm.seekbarpreference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Stand-in for the seek bar preference library (not served): a preference with a seek bar from
 * the min to the max value, its two end labels and a label of the current value; the value is
 * kept as an int preference. The obfuscated names that PinCodePreferences calls stand beside the
 * plain ones.
 */
public class SeekBarPreference extends android.preference.Preference {

    private int minValue;
    private int maxValue = 100;
    private int currentValue;
    private String minText = "";
    private String maxText = "";
    private String currentValueText;
    private OnValueChangedListener listener;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        notifyChanged();
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        notifyChanged();
    }

    public void setMinText(String minText) {
        this.minText = minText;
        notifyChanged();
    }

    public void setMaxText(String maxText) {
        this.maxText = maxText;
        notifyChanged();
    }

    public void setCurrentValueText(String text) {
        currentValueText = text;
        notifyChanged();
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.listener = listener;
    }

    public int getCurrentValue() {
        return currentValue;
    }

    /** setMinValue. */
    public void a(int minValue) {
        setMinValue(minValue);
    }

    /** setMaxValue. */
    public void b(int maxValue) {
        setMaxValue(maxValue);
    }

    /** setMinText. */
    public void a(String minText) {
        setMinText(minText);
    }

    /** setMaxText. */
    public void b(String maxText) {
        setMaxText(maxText);
    }

    /** setCurrentValueText. */
    public void c(String text) {
        setCurrentValueText(text);
    }

    /** setOnValueChangedListener. */
    public void a(a_2 listener) {
        setOnValueChangedListener(listener);
    }

    /** getCurrentValue. */
    public int a() {
        return getCurrentValue();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        currentValue = restorePersistedValue ? getPersistedInt(currentValue) : (Integer) defaultValue;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(super.onCreateView(layout));
        LinearLayout bar = new LinearLayout(getContext());
        bar.addView(new TextView(getContext()));
        SeekBar seekBar = new SeekBar(getContext());
        seekBar.setId(android.R.id.progress);
        bar.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(new TextView(getContext()));
        layout.addView(bar);
        TextView valueText = new TextView(getContext());
        valueText.setId(android.R.id.text1);
        layout.addView(valueText);
        return layout;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        SeekBar seekBar = view.findViewById(android.R.id.progress);
        LinearLayout bar = (LinearLayout) seekBar.getParent();
        ((TextView) bar.getChildAt(0)).setText(minText);
        ((TextView) bar.getChildAt(2)).setText(maxText);
        final TextView valueText = view.findViewById(android.R.id.text1);
        valueText.setText(currentValueText != null ? currentValueText : Integer.toString(currentValue));
        seekBar.setOnSeekBarChangeListener(null);
        seekBar.setMax(maxValue - minValue);
        seekBar.setProgress(currentValue - minValue);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && listener != null) {
                    listener.onValueChanged(minValue + progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Kept whatever the change listener answers, which only hears of the new value.
                currentValue = minValue + seekBar.getProgress();
                persistInt(currentValue);
                callChangeListener(currentValue);
                notifyChanged();
            }
        });
    }
}

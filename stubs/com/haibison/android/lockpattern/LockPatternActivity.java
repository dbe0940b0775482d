package com.haibison.android.lockpattern;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.haibison.android.lockpattern.b.g_2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Stand-in for the lock pattern library's activity (not served): the pattern is drawn by touching
 * the dots of a 3x3 grid in order. Creating returns the pattern's SHA-1 in EXTRA_PATTERN (and saves
 * it when auto-save is on); comparing checks the drawn pattern against EXTRA_PATTERN, or the saved
 * one, and returns RESULT_OK on a match.
 */
public class LockPatternActivity extends Activity {

    public static final String ACTION_CREATE_PATTERN = "com.haibison.android.lockpattern.create_pattern";
    public static final String ACTION_COMPARE_PATTERN = "com.haibison.android.lockpattern.compare_pattern";
    public static final String EXTRA_PATTERN = "com.haibison.android.lockpattern.pattern";

    private static final int MIN_DOTS = 4;

    private final StringBuilder drawn = new StringBuilder();
    private TextView prompt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        prompt = new TextView(this);
        prompt.setText("Draw a pattern of at least " + MIN_DOTS + " dots");
        root.addView(prompt);

        GridLayout grid = new GridLayout(this);
        grid.setColumnCount(3);
        for (int i = 1; i <= 9; i++) {
            final char dot = (char) ('0' + i);
            Button button = new Button(this);
            button.setText("\u25CF");
            button.setOnClickListener(v -> {
                if (drawn.indexOf(String.valueOf(dot)) < 0) {
                    drawn.append(dot);
                    v.setEnabled(false);
                }
            });
            grid.addView(button);
        }
        root.addView(grid);

        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(v -> onPatternDone(grid));
        root.addView(done);
        setContentView(root);
    }

    private void onPatternDone(GridLayout grid) {
        if (drawn.length() < MIN_DOTS) {
            prompt.setText("Connect at least " + MIN_DOTS + " dots");
        } else if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
            char[] expected = getIntent().getCharArrayExtra(EXTRA_PATTERN);
            if (expected == null) {
                expected = g_2.b_2.getPattern(this);
            }
            if (Arrays.equals(expected, hash(drawn))) {
                setResult(RESULT_OK);
                finish();
                return;
            }
            // Wrong tries here have no limit and never end with a failure result. The library
            // instead gives up with a failed result after a set number of wrong tries.
            prompt.setText("Wrong pattern, try again");
        } else {
            // The pattern is created from one drawing. The library instead asks for it a second
            // time and keeps it only if both drawings match.
            char[] pattern = hash(drawn);
            if (g_2.b_2.isAutoSavePattern(this)) {
                g_2.b_2.setPattern(this, pattern);
            }
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_PATTERN, pattern));
            finish();
            return;
        }
        drawn.setLength(0);
        for (int i = 0; i < grid.getChildCount(); i++) {
            grid.getChildAt(i).setEnabled(true);
        }
    }

    private static char[] hash(CharSequence dots) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(dots.toString().getBytes());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString().toCharArray();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

package com.server.auditor.ssh.client.util;

import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text Highlighter that highlights all matching occurrences
 * of a pattern in a text and styles with passed style.
 * <p>
 * Usage:
 * To create highlighted text use
 * buildHighlightedText(String[] patternArray, String separator, int style, CharSequence... texts)
 * and provide array of patterns, the separator and the texts to join.
 * Patterns are matched literally and case-insensitively.
 */
public class TextHighlighter {

    @NonNull
    private static CharSequence joinSequences(String separator, CharSequence... texts) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        for (CharSequence text : texts) {
            // The separator is added only after something is already in the builder, so leading
            // empty texts add nothing. Later empty ones still add a separator. For example, ("",
            // "a") gives "a", and ("a", "", "b") gives "a, , b" with ", ".
            if (sb.length() != 0) {
                sb.append(separator);
            }
            if (!TextUtils.isEmpty(text)) {
                sb.append(text);
            }
        }
        return sb;
    }

    @NonNull
    private static CharSequence applyStyleSpans(String[] patternArray, CharSequence sequence, int style) {
        SpannableStringBuilder sb = new SpannableStringBuilder(sequence);
        if (patternArray != null) {
            for (String pat : patternArray) {
                if (!TextUtils.isEmpty(pat)) {
                    // LITERAL makes characters like '.' or '*' in the search text match only
                    // themselves.
                    final int f = Pattern.CASE_INSENSITIVE | Pattern.LITERAL;
                    Pattern pattern = Pattern.compile(pat, f);
                    Matcher matcher = pattern.matcher(sequence);
                    while (matcher.find()) {
                        // Matching runs on the plain sequence, and each match gets its own span,
                        // since one span object can be attached only once.
                        sb.setSpan(new StyleSpan(style), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
        return sb;
    }

    @NonNull
    public static CharSequence buildHighlightedText(String[] patternArray, String separator, int style, CharSequence... texts) {
        return applyStyleSpans(patternArray, joinSequences(separator, texts), style);
    }
}

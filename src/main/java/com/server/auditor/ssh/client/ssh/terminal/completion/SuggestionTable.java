/*
 * Renders suggestion candidates into a fixed table of three rows and moves keyboard focus among
 * them. CompletionPopup hands over the inflated table through setTable, after calling
 * setColorScheme, and later calls refresh to redraw the rows from the candidate list given to the
 * constructor. That list is held by reference, so changes made to it elsewhere appear on the next
 * refresh. Row clicks, by touch or through clickFocused, reach the OnRowClickListener through
 * ItemClickListener together with the row index.
 */
package com.server.auditor.ssh.client.ssh.terminal.completion;

import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.valmenex.terminal.session.Candidate;
import com.server.auditor.ssh.client.R;

import java.util.List;

public class SuggestionTable {

    private TableRow[] rows;
    private TextView[] texts;
    private TableLayout table;
    private List<Candidate> candidates;
    private int highlightLength = 0;
    private String colorScheme = "Material Light";

    /**
     * Package-private so that ItemClickListener can read it when a row is clicked.
     */
    OnRowClickListener listener;
    /**
     * Both colors stay 0 until setTable assigns them from the color scheme.
     */
    private int highlightColor = 0;
    private int textColor = 0;

    public SuggestionTable(List<Candidate> candidates) {
        this.candidates = candidates;
    }

    /**
     * Bolds and colors the first highlightLength characters, so with length 2 the text "ls -la"
     * shows "ls" highlighted. Text shorter than highlightLength gets no highlight. When the
     * candidate has a key, the text is replaced by a plain "Snippet: " label, which drops those
     * spans. A fresh click listener bound to this index is set on every render.
     */
    private void renderRow(int index) {
        Candidate candidate = getCandidate(index);
        Spannable span = new SpannableString(candidate.toString());
        if (span.length() >= highlightLength) {
            span.setSpan(new ForegroundColorSpan(highlightColor), 0, highlightLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new StyleSpan(Typeface.BOLD), 0, highlightLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        rows[index].setVisibility(View.VISIBLE);
        texts[index].setText(span);
        texts[index].setTextColor(textColor);
        if (candidate.hasKey()) {
            texts[index].setText(String.format("Snippet: %s", candidate.toString()));
        }
        rows[index].setOnClickListener(ItemClickListener.create(this, index));
    }

    public int getCount() {
        return candidates.size();
    }

    public Candidate getCandidate(int index) {
        return candidates.get(index);
    }

    public interface OnRowClickListener {
        void onRowClick(int index);
    }

    public void setTable(TableLayout table) {
        if (this.colorScheme.equals("Material Light")) {
            highlightColor = ContextCompat.getColor(table.getContext(), R.color.additional_keyboard_btn_text_color_light);
            textColor = ContextCompat.getColor(table.getContext(), R.color.label_like_hint_text_color);
        } else {
            highlightColor = ContextCompat.getColor(table.getContext(), R.color.additional_keyboard_btn_text_color_dark);
            textColor = ContextCompat.getColor(table.getContext(), R.color.label_like_hint_text_color);
        }
        this.table = table;
        rows = new TableRow[3];
        texts = new TextView[3];
        rows[0] = (TableRow) this.table.findViewById(R.id.row1);
        rows[1] = (TableRow) this.table.findViewById(R.id.row2);
        rows[2] = (TableRow) this.table.findViewById(R.id.row3);

        texts[0] = (TextView) this.table.findViewById(R.id.row1_text1);
        texts[1] = (TextView) this.table.findViewById(R.id.row2_text1);
        texts[2] = (TextView) this.table.findViewById(R.id.row3_text1);
        this.table.requestFocus();
    }

    public void setListener(OnRowClickListener listener) {
        this.listener = listener;
    }

    public void setColorScheme(String colorScheme) {
        this.colorScheme = colorScheme;
    }

    public void clickFocused() {
        View focused = table.getFocusedChild();
        if (focused != null) {
            focused.performClick();
        }
    }

    public void setHighlightLength(int length) {
        highlightLength = length;
    }

    /**
     * With no focused row, focus goes to the table's first child; otherwise it goes to the nearest
     * focusable view above, and nothing changes when there is none. focusNext works the same way,
     * downward.
     */
    public void focusPrevious() {
        View focused = table.getFocusedChild();
        if (null == focused) {
            table.getChildAt(0).requestFocus();
        } else {
            View view = focused.focusSearch(View.FOCUS_UP);
            if (view != null) {
                view.requestFocus();
            }
        }
    }

    public boolean hasFocusedRow() {
        return table.getFocusedChild() != null;
    }

    public void requestTableFocus() {
        table.requestFocus();
    }

    public void focusNext() {
        View focused = table.getFocusedChild();
        if (null == focused) {
            table.getChildAt(0).requestFocus();
        } else {
            View view = focused.focusSearch(View.FOCUS_DOWN);
            if (view != null) {
                view.requestFocus();
            }
        }
    }

    /**
     * Hides every row first so that rows past the current count stay hidden, then renders one row
     * per candidate; there are only three rows, so the list must hold at most three candidates.
     */
    public void refresh() {
        for (TableRow row : rows) {
            row.setVisibility(View.GONE);
        }

        for (int index = 0; index < candidates.size(); index ++)  {
            renderRow(index);
        }
        if (table.getFocusedChild() != null) {
            table.requestFocus();
        }
    }

}

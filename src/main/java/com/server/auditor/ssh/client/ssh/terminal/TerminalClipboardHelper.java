/*
 * Carries out text actions on the terminal view: pasting clipboard text, copying a selection to
 * the clipboard, typing a string out one character at a time, and opening a web search for
 * selected text. Every action ends by calling the optional ClipboardActionCallback, and the copy
 * and search actions also redraw the view and leave copy mode. The android.text ClipboardManager
 * is fetched once, in the constructor, and is shared by all the actions.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.valmenex.terminal.view.TerminalView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.actions.TextActionListener;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public final class TerminalClipboardHelper implements TextActionListener {
    private Context context;
    private ClipboardManager clipboardManager;
    private TerminalView terminalView;
    private ClipboardActionCallback callback;


    private Handler handler;
    private Runnable typingRunnable;


    public interface ClipboardActionCallback {
        void onDone();
    }

    public TerminalClipboardHelper(Context context, TerminalView terminalView) {
        this.context = context;
        this.terminalView = terminalView;
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * The callback is optional; before setCallback is called, actions finish without any notice.
     */
    private void notifyCallback() {
        if (callback != null) {
            callback.onDone();
        }
    }

    @Override
    public void onPaste() {
        // When the clipboard holds no text, nothing is sent, but the callback still fires.
        if (clipboardManager.hasText()) {
            String text = clipboardManager.getText().toString();
            terminalView.setCopyMode(false);
            terminalView.sendText(text);
        }
        notifyCallback();
    }

    @Override
    public void onCopy(int action, String text) {
        // Null or empty text copies nothing and shows no toast, yet the view is still redrawn, the
        // callback fires and copy mode ends.
        if (!TextUtils.isEmpty(text)) {
            clipboardManager.setText(text);
            Toast.makeText(context, context.getString(R.string.copy_finished), Toast.LENGTH_LONG).show();
        }
        terminalView.postInvalidate();
        notifyCallback();
        terminalView.setCopyMode(false);
    }

    public void setCallback(ClipboardActionCallback callback) {
        this.callback = callback;
    }

    // Sends the text to the terminal one character at a time with short random pauses
    public void typeOut(final String text) {
        // The check is on whether the clipboard has text and the argument is not empty, but the
        // characters typed come from the argument.
        if (clipboardManager.hasText() && !TextUtils.isEmpty(text)) {
            terminalView.setCopyMode(false);
            final AtomicInteger index = new AtomicInteger();
            // new Handler() binds to the calling thread's Looper, so typeOut must run on a thread
            // that has one, such as the main thread.
            handler = new Handler();
            final Random random = new Random();
            typingRunnable = new Runnable() {
                @Override
                public void run() {
                    // index is the next character position. substring(index, index + 1) sends one
                    // character and advances it; for "ls", the first run sends "l" and
                    // reschedules, and the second sends "s" and stops because index is then 2.
                    terminalView.sendText(text.substring(index.get(), index.incrementAndGet()));
                    if (index.get() < text.length()) {
                        // The pause before each following character is 1 to 100 ms, since
                        // nextInt(100) yields 0 to 99.
                        handler.postDelayed(this, random.nextInt(100) + 1);
                    }
                }
            };
            // The first character goes out after 10 ms. typeOut returns at once and notifies the
            // callback before the typing has finished.
            handler.postDelayed(typingRunnable, 10);
        }
        notifyCallback();
    }

    @Override
    public void onGoogleSearch(int action, String text) {
        if (!TextUtils.isEmpty(text)) {
            try {
                // The text is URL-encoded into the query so spaces and symbols arrive intact. If
                // no app can handle the view intent, ActivityNotFoundException is caught and a
                // toast is shown instead.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com/search?q=" + Uri.encode(text)));
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(context, "You don't have any browsers", Toast.LENGTH_LONG).show();
            }
        }
        terminalView.postInvalidate();
        notifyCallback();
        terminalView.setCopyMode(false);
    }

    @Override
    public void onServerFaultSearch(int action, String text) {
        if (!TextUtils.isEmpty(text)) {
            try {
                // Same flow as the web search above, against a different site.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://serverfault.com/search?q=" + Uri.encode(text)));
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(context, "You don't have any browsers", Toast.LENGTH_LONG).show();
            }
        }
        terminalView.postInvalidate();
        notifyCallback();
        terminalView.setCopyMode(false);
    }
}

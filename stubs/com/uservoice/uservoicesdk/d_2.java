package com.uservoice.uservoicesdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the UserVoice SDK's entry point (not served; obfuscated names kept as the code calls
 * them): the support portal opens as the configured site's pages in the browser.
 */
public class d_2 {

    /** Sets the config of the session. */
    public static void a(a_2 config, Context context) {
        c_2.a().config = config;
    }

    /** Opens the portal. */
    public static void a(Context context) {
        open(context, "");
    }

    /** Opens the forum. */
    public static void b(Context context) {
        open(context, "forums/" + c_2.a().config.forumId);
    }

    /** Opens the contact form. */
    public static void c(Context context) {
        open(context, "contact");
    }

    private static void open(Context context, String page) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + c_2.a().config.site + "/" + page));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

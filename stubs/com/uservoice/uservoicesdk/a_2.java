package com.uservoice.uservoicesdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the UserVoice SDK's Config (not served; obfuscated names kept as the code calls
 * them): the support portal's site, the user and the portal's options.
 */
public class a_2 {

    final String site;
    int forumId;
    String email;
    String name;
    String guid;
    final Map<String, String> customFields = new HashMap<>();
    boolean showForum = true;
    boolean showContactUs = true;
    boolean showPostIdea = true;
    boolean showKnowledgeBase = true;

    public a_2(String site) {
        this.site = site;
    }

    /** Custom fields sent with tickets. */
    public void a(Map<String, String> fields) {
        customFields.putAll(fields);
    }

    /** Identifies the user. */
    public void a(String email, String name, String guid) {
        this.email = email;
        this.name = name;
        this.guid = guid;
    }

    /** Forum shown. */
    public void a(int forumId) {
        this.forumId = forumId;
    }

    /** Whether the portal shows the forum. */
    public void a(boolean show) {
        showForum = show;
    }

    /** Whether the portal offers contact us. */
    public void b(boolean show) {
        showContactUs = show;
    }

    /** Whether the portal offers posting an idea. */
    public void c(boolean show) {
        showPostIdea = show;
    }

    /** Whether the portal shows the knowledge base. */
    public void d(boolean show) {
        showKnowledgeBase = show;
    }
}

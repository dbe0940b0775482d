/*
 * Checks that text typed into TagChipsCompletionView becomes a tag on completion, that a duplicate
 * tag is refused when duplicates are off, and that removing one tag leaves the rest in order.
 */
package com.server.auditor.ssh.client.widget;

import static org.junit.Assert.assertEquals;

import com.server.auditor.ssh.client.database.models.TagDBModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TagChipsCompletionViewTest {

    @Test
    public void typedTextBecomesATagAndDuplicatesAreRefused() {
        TagChipsCompletionView view = new TagChipsCompletionView(RuntimeEnvironment.getApplication());
        // Duplicates are refused from here on, which the second prod relies on.
        view.allowDuplicates(false);
        view.addObject(new TagDBModel("prod"));
        view.append("web");

        // Completion turns the typed web into a second tag.
        view.performCompletion();
        view.addObject(new TagDBModel("prod"));

        // The objects are prod and web; the repeated prod was not added.
        assertEquals(2, view.getObjects().size());
        assertEquals("web", ((TagDBModel) view.getObjects().get(1)).getTitle());

        view.removeObject(view.getObjects().get(0));
        assertEquals(1, view.getObjects().size());
        assertEquals("web", ((TagDBModel) view.getObjects().get(0)).getTitle());
    }
}

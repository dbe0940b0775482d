package com.server.auditor.ssh.client.fragments.portforwarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.fragments.hostpicker.HostListFragment;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.navigation.Launcher;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Port forwarding rules: one made on an SSH host picked from the hosts, changed and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class PortForwardingRuleFragmentTest {

    private static void collect(View view, List<View> found, Class<?> type) {
        if (type.isInstance(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found, type);
            }
        }
    }

    /** The form's fields in layout order: bound address, local port, destination host and port. */
    private static List<View> fields(SshNavigationDrawerActivity activity) {
        List<View> fields = new ArrayList<>();
        collect(activity.findViewById(R.id.content_frame), fields, EditText.class);
        return fields;
    }

    private static void save(SshNavigationDrawerActivity activity) {
        List<View> texts = new ArrayList<>();
        collect(activity.findViewById(R.id.content_frame), texts, TextView.class);
        for (View text : texts) {
            if (!(text instanceof EditText) && activity.getString(R.string.save).equals(((TextView) text).getText().toString())) {
                text.performClick();
            }
        }
        Launcher.idle();
    }

    @Test
    public void createsEditsAndDeletesALocalRuleOnAHost() {
        AppComponent.getInstance().createHostPersister(AppComponent.getInstance().getSyncServiceHelper())
                .saveHost(new Host("gw.example.org", "gateway", new SshProperties()));
        SshNavigationDrawerActivity activity = Launcher.start();
        Launcher.openSection(activity, R.id.pf_rules_nav_item);
        assertTrue(Launcher.shown(activity) instanceof PortForwardingListFragment);
        Launcher.clickFab(activity);
        assertTrue(Launcher.shown(activity) instanceof PortForwardingRuleFragment);

        activity.findViewById(R.id.host_picker_root).performClick();
        HostListFragment hosts = (HostListFragment) Launcher.shown(activity);
        Launcher.tap(hosts, 0);
        assertTrue(Launcher.shown(activity) instanceof PortForwardingRuleFragment);
        List<View> fields = fields(activity);
        ((EditText) fields.get(1)).setText("8080");
        ((EditText) fields.get(2)).setText("db.internal");
        ((EditText) fields.get(3)).setText("5432");
        save(activity);

        List<RuleDBModel> rules = AppComponent.getInstance().getPFRulesDBAdapter().getItemListWhichNotDeleted();
        assertEquals(1, rules.size());
        assertEquals("Local Rule", rules.get(0).getType());
        assertEquals(8080, rules.get(0).getLocalPort());
        assertEquals("db.internal", rules.get(0).getHost());
        assertEquals(5432, rules.get(0).getRemotePort());

        PortForwardingListFragment list = (PortForwardingListFragment) Launcher.shown(activity);
        assertEquals(1, list.getAdapter().getCount());
        Launcher.longPress(list, 0);
        Launcher.clickAction(list, R.id.edit);
        assertTrue(Launcher.shown(activity) instanceof PortForwardingRuleFragment);
        ((EditText) fields(activity).get(1)).setText("9090");
        save(activity);
        assertEquals(9090, AppComponent.getInstance().getPFRulesDBAdapter().getItemListWhichNotDeleted().get(0).getLocalPort());

        list = (PortForwardingListFragment) Launcher.shown(activity);
        Launcher.longPress(list, 0);
        Launcher.clickAction(list, R.id.delete);
        assertEquals(0, AppComponent.getInstance().getPFRulesDBAdapter().getItemListWhichNotDeleted().size());
    }
}

/*
 * Drives the hosts screen of SshNavigationDrawerActivity under Robolectric and checks what the
 * host editor writes to the database. Each test seeds records through AppComponent's adapters or a
 * HostPersister, then starts the activity with Launcher. It reaches the editor through the
 * floating menu, or through a long press and the edit action, fills views by id and presses the
 * toolbar save item. The stored result is then read back from the host, SSH config, chain-host,
 * proxy and identity adapters. Sub-editors for the proxy, chain, variables, font and charset open
 * from the SSH section, and each must be saved or left before the host itself is saved.
 */
package com.server.auditor.ssh.client.fragments.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.fragments.chaining.ChainingHostsEditFragment;
import com.server.auditor.ssh.client.fragments.editor.host.CreateHostFragment;
import com.server.auditor.ssh.client.fragments.editor.host.EditHostFragment;
import com.server.auditor.ssh.client.fragments.hostpicker.HostListFragment;
import com.server.auditor.ssh.client.fragments.hosts.HostsFragment;
import com.server.auditor.ssh.client.fragments.picker.FontSettingsFragment;
import com.server.auditor.ssh.client.fragments.proxy.ProxyEditFragment;
import com.server.auditor.ssh.client.fragments.variables.VariableEditFragment;
import com.server.auditor.ssh.client.hostconfig.ChainHostsPersister;
import com.server.auditor.ssh.client.hostconfig.HostPersister;
import com.server.auditor.ssh.client.hostconfig.SshConfigSaver;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.proxy.Proxy;
import com.server.auditor.ssh.client.models.proxy.ProxyType;
import com.server.auditor.ssh.client.navigation.Launcher;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.valmenex.terminal.colors.ColorSchemes;

import java.util.Collections;
import java.util.List;

/**
 * The host editor opened from the hosts list stores what is typed and the list shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class HostEditorFragmentTest {

    /**
     * Replaces the text of the EditText with the given id; a view of another class fails with
     * ClassCastException, and an id with no view fails with NullPointerException.
     */
    private static void type(SshNavigationDrawerActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void createsAHostWithSshAndTelnetSettings() {
        SshNavigationDrawerActivity activity = Launcher.start();
        Launcher.clickFabMenuButton(activity, R.string.new_host_menu_item);
        Fragment editor = Launcher.shown(activity);
        // The assertion message prints whatever fragment is actually shown, so a wrong screen is
        // named in the failure.
        assertTrue(String.valueOf(editor), editor instanceof CreateHostFragment);

        type(activity, R.id.alias_edit_text, "web");
        type(activity, R.id.host_edit_text, "web.example.org");
        // 99999999999 is larger than Integer.MAX_VALUE (2147483647), so this port must be refused:
        // the save below keeps CreateHostFragment on screen and sets error_incorrect_port on the
        // field.
        type(activity, R.id.ssh_port_edit_text, "99999999999");
        type(activity, R.id.ssh_username_edit_text, "alice");
        ((CheckBox) activity.findViewById(R.id.telnet_section_checkbox)).setChecked(true);
        type(activity, R.id.telnet_port_edit_text, "2323");
        Launcher.clickToolbarItem(activity, R.id.save);
        assertTrue(Launcher.shown(activity) instanceof CreateHostFragment);
        assertEquals(activity.getString(R.string.error_incorrect_port),
                String.valueOf(((EditText) activity.findViewById(R.id.ssh_port_edit_text)).getError()));
        // With a valid port the second save goes through, and the editor gives way to the
        // HostsFragment read at the end.
        type(activity, R.id.ssh_port_edit_text, "2222");
        Launcher.clickToolbarItem(activity, R.id.save);

        // Exactly one host is expected, so the refused first save must not have written a row.
        List<Host> hosts = AppComponent.getInstance().getHostDBAdapter().getItemsForBaseAdapter();
        assertEquals(1, hosts.size());
        Host host = hosts.get(0);
        assertEquals("web", host.getAlias());
        assertEquals("web.example.org", host.getHost());
        // Ports are boxed Integer values, hence Integer.valueOf; assertEquals compares them with
        // equals, not identity.
        assertEquals(Integer.valueOf(2222), host.getSshProperties().getPort());
        assertEquals("alice", host.getSshProperties().getIdentity().getUsername());
        assertEquals(Integer.valueOf(2323), host.getTelnetProperties().getPort());

        HostsFragment list = (HostsFragment) Launcher.shown(activity);
        // The list row is compared by id, so the check does not depend on how the adapter renders
        // its item.
        assertEquals(host.getId(), ((Host) list.getAdapter().getItem(0)).getId());
    }

    /**
     * Returns the first direct child of fragmentView that is an instance of type. Nested views are
     * not searched, and fragmentView must be a ViewGroup. When no child matches, an AssertionError
     * names the type.
     */
    private static <T extends View> T child(View fragmentView, Class<T> type) {
        ViewGroup group = (ViewGroup) fragmentView;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) {
                return type.cast(group.getChildAt(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void storesTheProxyChainVariablesSchemeAndCharsetPickedInTheSshSection() {
        HostPersister persister = AppComponent.getInstance().createHostPersister(
                AppComponent.getInstance().getSyncServiceHelper());
        // The jump host is saved before the activity starts, so the host picker opened later lists
        // it at position 0.
        long jumpId = persister.saveHost(new Host("jump.example.org", "jump", new SshProperties()));
        SshNavigationDrawerActivity activity = Launcher.start();
        Launcher.clickFabMenuButton(activity, R.string.new_host_menu_item);
        type(activity, R.id.alias_edit_text, "inner");
        type(activity, R.id.host_edit_text, "inner.example.org");

        activity.findViewById(R.id.ssh_attach_proxy_button).performClick();
        // Each sub-editor opens through a fragment change, so Launcher.idle runs before the test
        // asserts which fragment is shown.
        Launcher.idle();
        assertTrue(Launcher.shown(activity) instanceof ProxyEditFragment);
        ((Spinner) activity.findViewById(R.id.choose_proxy_type)).setSelection(1);
        type(activity, R.id.editForHostOfProxy, "socks.example.org");
        // This is the same out-of-range port as in the first test: the proxy editor must stay open
        // with error_incorrect_port before 1080 is accepted.
        type(activity, R.id.editForPortOfProxy, "99999999999");
        Launcher.clickToolbarItem(activity, R.id.save);
        assertTrue(Launcher.shown(activity) instanceof ProxyEditFragment);
        assertEquals(activity.getString(R.string.error_incorrect_port),
                String.valueOf(((EditText) activity.findViewById(R.id.editForPortOfProxy)).getError()));
        type(activity, R.id.editForPortOfProxy, "1080");
        Launcher.clickToolbarItem(activity, R.id.save);

        ViewGroup chain = (ViewGroup) activity.findViewById(R.id.ssh_chaining_hosts_editor_layout);
        // The first child of the chaining layout opens ChainingHostsEditFragment. host_picker_root
        // then opens HostListFragment, and tapping row 0 picks the jump host and returns to the
        // chain editor, whose save goes back to the host editor.
        chain.getChildAt(0).performClick();
        Launcher.idle();
        assertTrue(Launcher.shown(activity) instanceof ChainingHostsEditFragment);
        activity.findViewById(R.id.host_picker_root).performClick();
        HostListFragment picker = (HostListFragment) Launcher.shown(activity);
        Launcher.tap(picker, 0);
        assertTrue(Launcher.shown(activity) instanceof ChainingHostsEditFragment);
        Launcher.clickToolbarItem(activity, R.id.save);

        activity.findViewById(R.id.add_new_env_variable).performClick();
        Launcher.idle();
        assertTrue(Launcher.shown(activity) instanceof VariableEditFragment);
        type(activity, R.id.variable_name, "LANG");
        type(activity, R.id.variable_value, "C");
        Launcher.clickToolbarItem(activity, R.id.save);

        activity.findViewById(R.id.font_settings_button).performClick();
        FontSettingsFragment font = (FontSettingsFragment) Launcher.shown(activity);
        // indexOf returns -1 if "Monokai" is missing from ColorSchemes.NAMES; the grid click uses
        // the index as both position and id.
        int monokai = ColorSchemes.NAMES.indexOf("Monokai");
        child(font.getView(), GridView.class).performItemClick(null, monokai, monokai);
        ViewGroup fontView = (ViewGroup) font.getView();
        // The last child of the font fragment's view is clicked to leave the picker, and the color
        // scheme asserted at the end must survive this step.
        fontView.getChildAt(fontView.getChildCount() - 1).performClick();
        Launcher.idle();

        ((ViewGroup) activity.findViewById(R.id.ssh_charset_editor_layout)).getChildAt(0).performClick();
        // The charset list belongs to the latest AlertDialog. The loop walks its adapter until an
        // item equals "ISO-8859-1", and would run past the end and throw if that entry were
        // absent.
        ListView charsets = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int latin1 = 0;
        while (!"ISO-8859-1".equals(charsets.getAdapter().getItem(latin1))) {
            latin1++;
        }
        charsets.performItemClick(null, latin1, latin1);
        Launcher.idle();

        // Every sub-editor must have returned to CreateHostFragment before the host is saved.
        assertTrue(Launcher.shown(activity) instanceof CreateHostFragment);
        Launcher.clickToolbarItem(activity, R.id.save);
        Host host = null;
        // The host is found by alias because the jump host is stored too; if nothing matches, host
        // stays null and the next line throws.
        for (Host stored : AppComponent.getInstance().getHostDBAdapter().getItemsForBaseAdapter()) {
            if ("inner".equals(stored.getAlias())) {
                host = stored;
            }
        }
        SshProperties ssh = host.getSshProperties();
        Proxy proxy = ssh.getProxy();
        assertEquals(ProxyType.socks, proxy.getType());
        assertEquals("socks.example.org", proxy.getHost());
        assertEquals(1080, proxy.getPort());
        // Jump hosts are stored apart from the host and keyed by the database id of its SSH
        // config.
        List<Host> jumps = AppComponent.getInstance().getChainHostsDBAdapter()
                .getChainHostAppModelByConfigId(ssh.getDbId()).getHostList();
        assertEquals(1, jumps.size());
        assertEquals(jumpId, jumps.get(0).getId());
        // Environment variables are kept as one JSON object string mapping each name to its value.
        assertEquals("{\"LANG\":\"C\"}", ssh.getEnvironmentVariables());
        assertEquals("Monokai", ssh.getColorScheme());
        assertEquals("ISO-8859-1", ssh.getCharset());
    }

    @Test
    public void editingAHostWithAChainSwapsItsProxyForMosh() {
        HostPersister persister = AppComponent.getInstance().createHostPersister(
                AppComponent.getInstance().getSyncServiceHelper());
        // The aliases a-jump and b-inner let the test take position 0 as the jump and position 1
        // as the inner host, both in getItemsForBaseAdapter and in the hosts list.
        long jumpId = persister.saveHost(new Host("jump.example.org", "a-jump", new SshProperties()));
        SshProperties withProxy = new SshProperties();
        withProxy.setProxy(new Proxy(ProxyType.http, "proxy.example.org", 3128, null));
        long innerId = persister.saveHost(new Host("inner.example.org", "b-inner", withProxy));
        Long configId = AppComponent.getInstance().getHostDBAdapter().getItemByLocalId(innerId).getSshConfigId();
        Host jump = AppComponent.getInstance().getHostDBAdapter().getItemsForBaseAdapter().get(0);
        // The chain is attached to the inner host's SSH config id, so that host starts with both a
        // proxy and a jump host.
        ChainHostsPersister.saveChainHosts(new ChainingHost(configId, Collections.singletonList(jump)));

        SshNavigationDrawerActivity activity = Launcher.start();
        HostsFragment list = (HostsFragment) Launcher.shown(activity);
        Launcher.longPress(list, 1);
        Launcher.clickAction(list, R.id.edit);
        assertTrue(Launcher.shown(activity) instanceof EditHostFragment);
        View mosh = activity.findViewById(R.id.mosh_editor_layout);
        // While a proxy is attached the mosh section is hidden; detaching the proxy must show it
        // at once, before any save.
        assertEquals(View.GONE, mosh.getVisibility());
        activity.findViewById(R.id.ssh_detach_proxy_button).performClick();
        assertEquals(View.VISIBLE, mosh.getVisibility());
        activity.findViewById(R.id.checkbox_use_mosh).performClick();
        type(activity, R.id.mosh_command_edit_text, "mosh-server new -p 60001");
        Launcher.clickToolbarItem(activity, R.id.save);

        // After the save the proxy is gone and the mosh settings are stored, while the chain saved
        // before the edit is kept.
        SshProperties ssh = AppComponent.getInstance().getHostDBAdapter().getItemsForBaseAdapter().get(1).getSshProperties();
        assertNull(ssh.getProxy());
        assertTrue(ssh.isUseMosh());
        assertEquals("mosh-server new -p 60001", ssh.getMoshServerCommand());
        List<Host> jumps = AppComponent.getInstance().getChainHostsDBAdapter()
                .getChainHostAppModelByConfigId(ssh.getDbId()).getHostList();
        assertEquals(1, jumps.size());
        assertEquals(jumpId, jumps.get(0).getId());
    }

    @Test
    public void detachingTheKeyOfAHostWhoseGroupHasNoKeyStoresItWithoutAKey() {
        SshNavigationDrawerActivity activity = Launcher.start();
        AppComponent component = AppComponent.getInstance();
        SshProperties groupSsh = new SshProperties();
        // The group's SSH identity has a username but no key, so nothing from the group can supply
        // a key once the host's own key is detached.
        groupSsh.setIdentity(new Identity("deploy", null, null, false));
        GroupDBModel group = new GroupDBModel("Servers");
        // The group gets an SSH config row first. The id returned by the group adapter's add is
        // set back on the model, so the host saved below refers to a stored group.
        group.setSshConfigId(SshConfigSaver.createSshHost(groupSsh));
        group.setIdInDatabase(component.getGroupDBAdapter().add(group));
        long keyId = component.getSshKeyApiAdapter().postItem(new SshKeyDBModel("laptop", "", "PRIVATE", "ssh-ed25519 AAAA"));
        SshProperties ssh = new SshProperties();
        // The key is posted through the API adapter and read back by local id, so the identity
        // holds the stored model.
        ssh.setIdentity(new Identity("alice", null, component.getSshKeyDBAdapter().getItemByLocalId(keyId), false));
        component.createHostPersister(component.getSyncServiceHelper())
                .saveHost(new Host("app.example.org", "app", ssh, null, null, group, null));

        HostsFragment list = (HostsFragment) Launcher.shown(activity);
        // Only the group's hosts are listed, which makes the app host position 0 for the long
        // press.
        list.loadHostsForGroup(group.getIdInDatabase());
        Launcher.longPress(list, 0);
        Launcher.clickAction(list, R.id.edit);
        assertTrue(Launcher.shown(activity) instanceof EditHostFragment);
        activity.findViewById(R.id.ssh_identity_editor_layout).findViewById(R.id.detach_key_button).performClick();
        Launcher.clickToolbarItem(activity, R.id.save);

        // The username set on the host survives and only the key is cleared.
        Identity identity = component.getHostDBAdapter().getItemsForBaseAdapter().get(0).getSshProperties().getIdentity();
        assertEquals("alice", identity.getUsername());
        assertNull(identity.getSshKey());
    }

    @Test
    public void changingThePortOfAHostKeepsItsProxyWhenTheProxyIdIsAbove127() {
        AppComponent component = AppComponent.getInstance();
        // 128 spare proxies are inserted first, so the proxy saved with the host gets an id above
        // 127. That is outside the range Long.valueOf caches (-128 to 127), so boxed Long values
        // of that id are not shared instances. The assertion below confirms the id before the
        // edit.
        for (int i = 0; i < 128; i++) {
            component.getProxyDBAdapter().add(new ProxyDBModel("http", "spare.example.org", 8080));
        }
        SshProperties withProxy = new SshProperties();
        withProxy.setProxy(new Proxy(ProxyType.http, "proxy.example.org", 3128, new Identity("squid", null, null, false)));
        long hostId = component.createHostPersister(component.getSyncServiceHelper())
                .saveHost(new Host("web.example.org", "web", withProxy));
        Long configId = component.getHostDBAdapter().getItemByLocalId(hostId).getSshConfigId();
        long proxyId = component.getSshConfigDBAdapter().getItemByLocalId(configId).getProxyId();
        assertTrue(String.valueOf(proxyId), proxyId > 127);

        SshNavigationDrawerActivity activity = Launcher.start();
        HostsFragment list = (HostsFragment) Launcher.shown(activity);
        Launcher.longPress(list, 0);
        Launcher.clickAction(list, R.id.edit);
        assertTrue(Launcher.shown(activity) instanceof EditHostFragment);
        // Only the port changes, so the proxy must stay linked by the same id, and its row must
        // still exist with its host.
        type(activity, R.id.ssh_port_edit_text, "2222");
        Launcher.clickToolbarItem(activity, R.id.save);

        // The config id is read again after the save instead of reusing the one from before the
        // edit.
        configId = component.getHostDBAdapter().getItemByLocalId(hostId).getSshConfigId();
        assertEquals(Integer.valueOf(2222), component.getSshConfigDBAdapter().getItemByLocalId(configId).getPort());
        assertEquals(Long.valueOf(proxyId), component.getSshConfigDBAdapter().getItemByLocalId(configId).getProxyId());
        ProxyDBModel proxy = component.getProxyDBAdapter().getItemByLocalId(proxyId);
        assertNotNull(proxy);
        assertEquals("proxy.example.org", proxy.getHost());
    }

    /**
     * A proxy edited on a host is stored anew; the keychain identity the old one logged in with
     * stays in the keychain.
     */
    @Test
    public void editingTheProxyOfAHostKeepsTheKeychainIdentityItUsed() {
        AppComponent component = AppComponent.getInstance();
        // The keychain identity is stored first, and the proxy's identity refers to it through
        // keychainId.
        long keychainId = component.getIdentityApiAdapter().postItem(new IdentityDBModel("squid", null, "Squid", true));
        SshProperties withProxy = new SshProperties();
        withProxy.setProxy(new Proxy(ProxyType.http, "proxy.example.org", 3128,
                new Identity("Squid", "squid", null, null, keychainId, true)));
        component.createHostPersister(component.getSyncServiceHelper()).saveHost(new Host("web.example.org", "web", withProxy));

        SshNavigationDrawerActivity activity = Launcher.start();
        HostsFragment list = (HostsFragment) Launcher.shown(activity);
        Launcher.longPress(list, 0);
        Launcher.clickAction(list, R.id.edit);
        // Tapping the proxy row opens ProxyEditFragment for the existing proxy.
        activity.findViewById(R.id.ssh_proxy_layout).performClick();
        Launcher.idle();
        assertTrue(Launcher.shown(activity) instanceof ProxyEditFragment);
        type(activity, R.id.editForPortOfProxy, "8080");
        // The first save closes the proxy editor, and the second saves the host.
        Launcher.clickToolbarItem(activity, R.id.save);
        Launcher.clickToolbarItem(activity, R.id.save);

        assertEquals(8080, component.getHostDBAdapter().getItemsForBaseAdapter().get(0).getSshProperties().getProxy().getPort());
        // The keychain row must remain, with its username unchanged, after the proxy is stored
        // anew.
        IdentityDBModel keychain = component.getIdentityDBAdapter().getItemByLocalId(keychainId);
        assertNotNull(keychain);
        assertEquals("squid", keychain.getUsername());
    }
}

/*
 * Drives the new-host editor to its discovery screen and feeds one resolved SSH service straight
 * into the discovery listener held inside the fragment. It then checks that the single list row,
 * once clicked, returns to the editor with the service's host address and name filled in.
 */
package com.server.auditor.ssh.client.fragments.picker;

import static org.junit.Assert.assertEquals;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.fragments.editor.host.CreateHostFragment;
import com.server.auditor.ssh.client.navigation.Launcher;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.InetAddress;

/**
 * The host editor's local network search lists the SSH services found and fills the address of
 * the one picked.
 */
@RunWith(RobolectricTestRunner.class)
public class NsdDiscoveryFragmentTest {

    /**
     * Reads a private field by name through reflection. getDeclaredField looks only at the
     * object's runtime class, so a field declared in a superclass makes it throw
     * NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void offersTheFoundServicesAndFillsTheAddressOfThePickedOne() throws Exception {
        // commit() writes the preference synchronously, so the value is stored before the activity
        // below is started.
        AppComponent.getInstance().getPreferences().edit().putBoolean("is_widget_enabled", true).commit();
        SshNavigationDrawerActivity activity = Launcher.start();
        Launcher.clickFabMenuButton(activity, R.string.new_host_menu_item);
        activity.findViewById(R.id.search_local_hosts_image_button).performClick();
        NsdDiscoveryFragment discovery = (NsdDiscoveryFragment) Launcher.shown(activity);

        // What the network service discovery reports once it resolved a service.
        NsdServiceInfo service = new NsdServiceInfo();
        service.setServiceName("nas");
        service.setServiceType("._ssh._tcp");
        service.setHost(InetAddress.getByName("192.168.7.20"));
        service.setPort(2222);
        // The listener sits two objects deep, from fragment to loader to helper. Calling its
        // onServiceFound directly delivers the service without any network discovery running.
        Object helper = field(field(discovery, "loader"), "helper");
        ((NsdManager.DiscoveryListener) field(helper, "listener")).onServiceFound(service);
        Launcher.idle();

        ListView found = (ListView) activity.findViewById(R.id.nsd_list_view);
        assertEquals(1, found.getCount());
        // Clicks row 0 with no view and id 0. This replaces the discovery screen with the host
        // editor, read back as the shown fragment.
        found.performItemClick(null, 0, 0);
        CreateHostFragment editor = (CreateHostFragment) Launcher.shown(activity);
        assertEquals("192.168.7.20", ((EditText) editor.getView().findViewById(R.id.host_edit_text)).getText().toString());
        assertEquals("nas", ((EditText) editor.getView().findViewById(R.id.alias_edit_text)).getText().toString());
    }
}

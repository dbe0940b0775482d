/*
 * Runs the SFTP presenter and the two-pane SFTP screen under Robolectric against a real SSH server
 * on the loopback address, with its files kept in a temporary folder. Each test builds a host with
 * host(), waits in acceptHostKey() for the host-key prompt and presses yes, then lists, enters,
 * copies, renames, makes, opens and deletes entries. Every step is checked both against what the
 * panes show and against the real files on disk. Progress is observed with await(), which idles
 * the main looper between checks so that background session work and main-thread callbacks can
 * interleave. The anonymous view records what a presenter tells it in shown, and last() reads the
 * most recent entry.
 */
package com.server.auditor.ssh.client.sftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.interfaces.CloudImportView;
import com.server.auditor.ssh.client.interfaces.SftpDefaults;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.session.SessionCallback;
import com.server.auditor.ssh.client.session.SessionManager;
import com.server.auditor.ssh.client.session.SshUserInfoActivity;
import com.server.auditor.ssh.client.session.service.SessionStorageService;
import com.server.auditor.ssh.client.widget.CheckableRelativeLayout;
import com.valmenex.terminal.session2.FileSystemSession;
import com.valmenex.terminal.session2.base.SessionBase;
import com.valmenex.terminal.transport.files.FileModel;
import com.valmenex.terminal.transport.local.LocalFileTransport;
import com.valmenex.terminal.transport.model.SortMode;
import com.valmenex.terminal.transport.ssh.LoopbackSshd;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.crypto.spec.SecretKeySpec;

/**
 * The SFTP panes against Debian's OpenSSH server on a loopback port: a server folder is listed
 * and entered, and a file of this device is uploaded into it; on the SFTP screen, a server file is
 * downloaded and renamed on this device, and a server folder is made and entries deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class FileSystemPresenterTest {

    /**
     * Each test gets a fresh directory, deleted afterwards, that holds the server's files and the
     * "remote" and "local" folders, so both tests can reuse those folder names.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Started in setUp with an sftp subsystem line and stopped in tearDown; its port and key pair
     * feed host() and the key model.
     */
    private LoopbackSshd sshd;
    /**
     * Key model built from the server's own key pair, so the identity in host() can log in to it.
     */
    private SshKeyDBModel key;

    /** What a pane's view was last told. */
    private final List<String> shown = new ArrayList<>();

    /**
     * Only showMessage, showItemList and showConfirmDialog record anything, each with its own
     * prefix ("path ", "list", "sent "), so await conditions can tell the kinds of output apart.
     */
    private final CloudImportView view = new CloudImportView() {
        @Override
        public void setLoading(boolean loading) {
        }

        @Override
        public void showMessageRes(int messageRes) {
        }

        @Override
        public void showMessage(String message) {
            // The tests compare these entries with "path " plus a folder, so a presenter's current
            // path arrives through this call.
            shown.add("path " + message);
        }

        @Override
        public void showNotice(String message) {
        }

        @Override
        public void showInfo(String message) {
        }

        @Override
        public void showHint(String message) {
        }

        @Override
        public void showWarning(String message) {
        }

        @Override
        public void showItemList(List<FileModel> files, String title) {
            // For a parent entry, a folder logs and a file readme.txt this builds "list ../ logs/
            // readme.txt": names are separated by spaces and folders get a trailing slash.
            StringBuilder names = new StringBuilder("list");
            for (FileModel file : files) {
                names.append(' ').append(file.getName()).append(file.isDirectory() ? "/" : "");
            }
            // A non-empty title is appended after " error ", so a listing that comes with a title
            // never equals any expected list string.
            shown.add(names + (title == null || title.isEmpty() ? "" : " error " + title));
        }

        @Override
        public void showDialog(String title, String message, View.OnClickListener onClickListener) {
        }

        @Override
        public void showConfirmDialog(String title, String message, View.OnClickListener onClickListener) {
            // Confirmations are recorded too, so they appear in await's failure message, which
            // prints the whole of shown.
            shown.add("sent " + message);
        }

        @Override
        public void showChoiceDialog(String title, String message, View.OnClickListener onClickListener) {
        }
    };

    @Before
    public void setUp() throws Exception {
        AppSession.getInstance().setLocalKey(new SecretKeySpec(new byte[32], "AES"));
        sshd = new LoopbackSshd(folder, "127.0.0.1", "Subsystem sftp internal-sftp");
        key = new SshKeyDBModel("test", null, sshd.privateKey, sshd.publicKey);

        // Robolectric creates the storage service, and its binder is handed directly to
        // SessionManager's onServiceConnected, so the manager gets the service without a real
        // bind.
        SessionStorageService service = Robolectric.buildService(SessionStorageService.class).create().get();
        SessionManager.getInstance().onServiceConnected(null, service.onBind(new Intent()));
    }

    @After
    public void tearDown() throws Exception {
        // SessionManager is a singleton shared between tests, so onUserLoggedIn is called on it in
        // tearDown before the server stops.
        SessionManager.getInstance().onUserLoggedIn();
        sshd.stop();
    }

    /**
     * Polls the condition every 25 ms for up to 30 seconds and idles the main looper each round so
     * posted callbacks run; the last check is asserted with the whole shown list in the message,
     * so a timeout reports what the view received.
     */
    private void await(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline && !condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(what + ": " + shown, condition.getAsBoolean());
    }

    /**
     * Returns "" while nothing has been shown, so equals and startsWith conditions can be
     * evaluated before any output.
     */
    private String last() {
        return shown.isEmpty() ? "" : shown.get(shown.size() - 1);
    }

    private void acceptHostKey() throws InterruptedException {
        // The one-element array lets the lambda keep the intent across polls; once it is found,
        // getNextStartedActivity is no longer called, so later activities are left for other
        // readers.
        Intent[] prompt = new Intent[1];
        await("host key question", () -> {
            Intent intent = prompt[0] != null ? null : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Only an intent with the "action_prompt_yes_no" action is kept; any other started
            // activity polled before it is consumed and dropped.
            if (intent != null && "action_prompt_yes_no".equals(intent.getAction())) {
                prompt[0] = intent;
            }
            return prompt[0] != null;
        });
        // The prompt activity is built from that intent and the looper is idled so its dialog is
        // up, then the latest dialog's positive button answers yes.
        Robolectric.buildActivity(SshUserInfoActivity.class, prompt[0]).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private Host host() {
        SshProperties ssh = new SshProperties();
        ssh.setPort(sshd.port);
        ssh.setIdentity(new Identity(System.getProperty("user.name"), null, key, false));
        return new Host("127.0.0.1", "sftp", ssh);
    }

    @Test
    public void serverFolderIsListedEnteredAndGetsAnUpload() throws Exception {
        // The remote folder holds a folder logs and a 2-byte readme.txt; the local folder holds
        // notes.txt with the 9 bytes "upload me", the size given to its FileModel below.
        File remote = folder.newFolder("remote");
        new File(remote, "logs").mkdir();
        Files.write(new File(remote, "readme.txt").toPath(), "hi".getBytes(StandardCharsets.US_ASCII));
        File local = folder.newFolder("local");
        Files.write(new File(local, "notes.txt").toPath(), "upload me".getBytes(StandardCharsets.US_ASCII));

        Host host = host();
        FileSystemSession[] connected = new FileSystemSession[1];
        // Connects with connection id 3; only onSessionStarted matters here, and it stores the
        // session for the await below.
        SessionManager.getInstance().connectSftpSession(host, 3, new SessionCallback() {
            @Override
            public void onSessionStarted(SessionBase session) {
                connected[0] = (FileSystemSession) session;
            }

            @Override
            public void onSessionStopped(int result) {
            }

            @Override
            public void onSessionDisconnected(SessionBase session) {
            }
        });

        // The host-key prompt is answered first, and only then is the started session awaited.
        acceptHostKey();
        await("sftp connected", () -> connected[0] != null);

        // The view is attached before any navigation, so the path message and the listings are
        // recorded.
        FileSystemPresenter remotePane = new FileSystemPresenter(host, connected[0]);
        remotePane.attachView(view);
        // navigateTo reports the entered path through showMessage; the test waits for that before
        // asking for a listing.
        remotePane.navigateTo(remote.getPath());
        await("entered", () -> last().equals("path " + remote.getPath()));
        // Applying a sort mode produces a listing; the test waits for any "list" entry first and
        // then checks its exact order.
        remotePane.applySortMode(SortMode.Abc_show);
        await("listed", () -> last().startsWith("list"));
        assertEquals("list ../ logs/ readme.txt", last());

        remotePane.navigateTo(remote.getPath() + "/logs");
        await("folder entered", () -> last().equals("path " + remote.getPath() + "/logs"));
        // The expected message is the plain parent path, so the test requires the "logs/.." path
        // to be reported in resolved form.
        remotePane.navigateTo(remote.getPath() + "/logs/..");
        await("back out", () -> last().equals("path " + remote.getPath()));

        // The device pane is a presenter over a local file transport, built with the default group
        // selection instead of a host.
        FileSystemPresenter localPane = new FileSystemPresenter(SftpDefaults.DEFAULT_GROUP_SELECTION,
                new FileSystemSession(new LocalFileTransport()));
        // Name twice, a size of 9 bytes matching the file, not a folder, and Unix mode 0644
        // (octal, rw-r--r--).
        FileModel notes = new FileModel("notes.txt", "notes.txt", 9, false, 0644);
        // copy returns "" on success, and it has finished by the time it returns, since the
        // uploaded file is read from disk on the very next line.
        assertEquals("", ConnectionBaseFragment.copy(localPane, local.getPath(), notes, remotePane, remote.getPath()));
        assertEquals("upload me", new String(Files.readAllBytes(new File(remote, "notes.txt").toPath()), StandardCharsets.US_ASCII));

        // Sorting again refreshes the listing; the upload appears between logs/ and readme.txt.
        remotePane.applySortMode(SortMode.Abc_show);
        await("listed again", () -> last().equals("list ../ logs/ notes.txt readme.txt"));
    }

    /**
     * Joins the adapter's rows with spaces, marking folders with "/"; it returns "" while the
     * adapter is null, so awaits can call it before a pane has loaded.
     */
    private static String names(SftpFragment pane) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; pane.adapter != null && i < pane.adapter.getItemCount(); i++) {
            FileModel file = pane.adapter.getItem(i);
            names.append(names.length() == 0 ? "" : " ").append(file.getName()).append(file.isDirectory() ? "/" : "");
        }
        return names.toString();
    }

    /** Long-presses the named entries of a pane and picks an item of the action mode. */
    private static void select(SftpFragment pane, int itemId, String... entries) {
        // Every row whose name matches an entry is long-pressed, which builds the pane's
        // selection; the adapter must already be set.
        for (String entry : entries) {
            for (int i = 0; i < pane.adapter.getItemCount(); i++) {
                if (pane.adapter.getItem(i).getName().equals(entry)) {
                    pane.onItemLongClick(i, new CheckableRelativeLayout(pane.getActivity()));
                }
            }
        }
        // The action item is delivered to the pane's current action mode with a RoboMenuItem that
        // carries only the id, then the looper is idled so any dialog it opens is shown.
        pane.onActionItemClicked(pane.actionMode, new RoboMenuItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void answer(String text) {
        // Answers the latest dialog: a non-null text is typed into the first EditText found, and
        // the positive button is pressed in every case, so null only confirms.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (text != null) {
            findEditText(dialog.getWindow().getDecorView()).setText(text);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search in child order that returns the first EditText, or null if the tree has
     * none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void screenDownloadsMakesFolderRenamesAndDeletes() throws Exception {
        // The server folder holds a folder old and report.txt containing "q3"; the device folder
        // starts empty.
        File remote = folder.newFolder("remote");
        new File(remote, "old").mkdir();
        Files.write(new File(remote, "report.txt").toPath(), "q3".getBytes(StandardCharsets.US_ASCII));
        File local = folder.newFolder("local");

        // The screen is hosted in an activity whose content is a TabLayout with the id
        // R.id.tabLayout above an 800 by 1200 frame with a generated id, into which the fragment
        // is placed.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        TabLayout tabs = new TabLayout(activity, null);
        tabs.setId(R.id.tabLayout);
        root.addView(tabs);
        FrameLayout content = new FrameLayout(activity);
        content.setId(View.generateViewId());
        root.addView(content, new LinearLayout.LayoutParams(800, 1200));
        activity.setContentView(root);
        Host host = host();
        // The id 3 is what the first await later checks through getConnectionId().
        host.setId(3);
        ConnectionBaseFragment screen = new ConnectionBaseFragment();
        screen.setItems(Collections.<Connection>singletonList(host));
        // The commit runs when the looper idles, which the polling in acceptHostKey does, so the
        // fragment starts and its connection raises the host-key prompt.
        activity.getSupportFragmentManager().beginTransaction().replace(content.getId(), screen).commit();
        acceptHostKey();
        // currentSession is the server pane and otherSession the device pane; both fields are read
        // once the prompt has been answered.
        SftpFragment server = screen.currentSession;
        SftpFragment device = screen.otherSession;
        // Waits until the server pane's presenter is for connection 3, the device pane has a
        // presenter and the server pane has listed something.
        await("both panes open", () -> server.getPresenter() != null && server.getPresenter().getConnectionId() == 3
                && device.getPresenter() != null && !names(server).isEmpty());
        server.getPresenter().navigateTo(remote.getPath());
        device.getPresenter().navigateTo(local.getPath());
        await("server folder", () -> names(server).equals("../ old/ report.txt"));
        // An empty folder lists only "../"; the device pane must also report the local folder as
        // its current path.
        await("device folder", () -> device.getCurrentPath().equals(local.getPath()) && names(device).equals("../"));

        // The send action on the server pane copies report.txt into the device pane's folder; its
        // content is then checked on disk.
        select(server, R.id.send, "report.txt");
        await("downloaded", () -> names(device).equals("../ report.txt"));
        assertEquals("q3", new String(Files.readAllBytes(new File(local, "report.txt").toPath()), StandardCharsets.US_ASCII));

        // The rename action opens a dialog with a text field, filled in and confirmed by answer.
        select(device, R.id.rename, "report.txt");
        answer("q3.txt");
        await("renamed", () -> names(device).equals("../ q3.txt"));
        assertTrue(new File(local, "q3.txt").isFile());

        // each pane's menu button opens the menu of its own folder
        device.getView().findViewById(R.id.buttonActionMenuHeader).performClick();
        // The first item of a pane's header menu is titled with that pane's current folder.
        assertEquals(local.getPath(), ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(0).getTitle().toString());
        server.getView().findViewById(R.id.buttonActionMenuHeader).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(remote.getPath(), menu.getMenu().getItem(0).getTitle().toString());
        // Item 1 of the server pane's menu opens a dialog asking for a name; "made" is entered,
        // and the folder must appear both in the pane and on disk.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(1));
        answer("made");
        await("folder made", () -> names(server).equals("../ made/ old/ report.txt"));
        assertTrue(new File(remote, "made").isDirectory());

        // a server file opens in a viewer, which reads the download through the file provider
        server.onItemClick(names(server).split(" ").length - 1, new CheckableRelativeLayout(activity));
        answer(null);
        Intent[] viewer = new Intent[1];
        // The condition stores the first activity started from the test activity and stops polling
        // activities once it has one.
        await("viewer", () -> viewer[0] != null || (viewer[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // The viewer gets a content URI with read permission granted, and reading it through the
        // content resolver yields the downloaded bytes.
        assertEquals("content", viewer[0].getData().getScheme());
        assertTrue((viewer[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("q3", new String(activity.getContentResolver().openInputStream(viewer[0].getData()).readAllBytes(),
                StandardCharsets.US_ASCII));

        // Both entries are selected for deletion, then confirmed; the pane and the real folder
        // must both be left with only made.
        select(server, R.id.delete, "old", "report.txt");
        answer(null);
        await("deleted", () -> names(server).equals("../ made/"));
        assertEquals("[made]", Arrays.toString(remote.list()));
    }
}

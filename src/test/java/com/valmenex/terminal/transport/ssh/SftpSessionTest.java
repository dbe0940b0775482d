/*
 * Checks that a FileSystemSession over SftpSessionTransport can log in with a key and list a
 * folder. Before each test a LoopbackSshd starts with the internal-sftp subsystem, and after each
 * test it is stopped. The test builds a folder of known files, connects, and waits while idling
 * the main looper until the listener has recorded an event. It then lists the folder through the
 * session, checks names and sizes, and checks resolvePath. The prompt handler says yes to yes/no
 * questions and refuses all other prompts.
 */
package com.valmenex.terminal.transport.ssh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.valmenex.terminal.session2.FileSystemSession;
import com.valmenex.terminal.session2.base.callback.listener.SftpSessionListener;
import com.valmenex.terminal.transport.files.FileModel;
import com.valmenex.terminal.transport.model.SortMode;
import com.valmenex.terminal.transport.ssh.client.callbacks.SessionCallbacks;
import com.valmenex.terminal.transport.ssh.session.UserPromptHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * SFTP against Debian's OpenSSH server, started on a loopback port with its own configuration,
 * host key and authorized key.
 */
@RunWith(RobolectricTestRunner.class)
// the library on its own, without the app's application class
@Config(application = Application.class)
public class SftpSessionTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private LoopbackSshd sshd;
    /**
     * Thread-safe, because listener callbacks may be made on threads other than the one that polls
     * this list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * Accepts yes/no questions, such as one about the new host key, and cancels password,
     * passphrase and keyboard prompts, so login can only succeed with the key.
     */
    private final UserPromptHandler prompt = new UserPromptHandler() {
        @Override
        protected void onPasswordRequest(String message, SessionCallbacks transport) {
            answer(transport, false);
        }

        @Override
        protected void onPassphraseRequest(String message, SessionCallbacks transport) {
            answer(transport, false);
        }

        @Override
        protected void onKeyboardRequest(String message, SessionCallbacks transport) {
            answer(transport, false);
        }

        @Override
        protected void onYesNoRequest(String message, SessionCallbacks transport) {
            answer(transport, true);
        }

        @Override
        public void showMessage(String message) {
        }

        // The reply comes from a new thread, not from the thread that asked the question.
        private void answer(final SessionCallbacks transport, final boolean yes) {
            new Thread(() -> {
                if (yes) transport.accept();
                else transport.cancel();
            }).start();
        }
    };

    @Before
    public void startSshd() throws Exception {
        // sshd_config otherwise defines no subsystems, and SFTP needs the sftp one.
        sshd = new LoopbackSshd(folder, "localhost", "Subsystem sftp internal-sftp");
    }

    @After
    public void stopSshd() throws Exception {
        sshd.stop();
    }

    @Test
    public void sftpSessionListsAFolder() throws Exception {
        File remote = folder.newFolder("remote");
        // File contents of 5 bytes and 1 byte set the sizes the listing must show, b.txt:5 and
        // a.txt:1.
        Files.write(new File(remote, "b.txt").toPath(), "12345".getBytes());
        Files.write(new File(remote, "a.txt").toPath(), "1".getBytes());
        new File(remote, "sub").mkdir();

        // built as SshSessionProvider builds it for a key identity
        SftpSessionTransport transport = new SftpSessionTransport("localhost", sshd.port, System.getProperty("user.name"), null,
                sshd.publicKey, null, sshd.privateKey, null, null, prompt, 0, 3, 30);
        FileSystemSession session = new FileSystemSession(transport);
        session.setListener(new SftpSessionListener() {
            @Override
            public void onSuccess() {
                events.add("success");
            }

            @Override
            public void onError(Exception e) {
                events.add("error " + e);
            }

            @Override
            public void onFinished() {
                events.add("finished");
            }

            @Override
            public void onStop() {
            }
        });
        session.start();
        // Up to 200 passes of 50 ms, about ten seconds, idling the main looper on each pass so
        // callbacks posted there can run.
        for (int i = 0; i < 200 && events.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Requires exactly one event, success, so an error or finished event recorded with it also
        // fails the test.
        assertEquals("[success]", events.toString());

        List<FileModel> files = new ArrayList<>();
        // The folder's entries are collected into files, and the call must return the empty
        // string.
        assertEquals("", session.transfer(SortMode.Abc_show, files, remote.getPath()));
        List<String> names = new ArrayList<>();
        for (FileModel file : files) {
            // Each entry becomes name:size for a file or name/ for a directory, such as "b.txt:5"
            // or "sub/".
            names.add(file.getName() + (file.isDirectory() ? "/" : ":" + file.getSize()));
        }
        // containsAll accepts any extra entries the listing returns; the names are printed when
        // the check fails.
        assertTrue(names.toString(), names.containsAll(List.of("a.txt:1", "b.txt:5", "sub/")));
        // An existing absolute path must resolve to itself.
        assertEquals(remote.getPath(), session.resolvePath(remote.getPath()));
        session.stop();
    }
}

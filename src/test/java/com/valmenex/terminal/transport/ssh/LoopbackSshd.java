/*
 * Starts an OpenSSH sshd as a child process for tests, in steps that depend on each other. Its
 * constructor makes a host key with ssh-keygen, generates an RSA client pair with JSch and stores
 * the public half as the only authorized key. It then picks a free port, writes an sshd_config
 * that points at these files, starts sshd in the foreground and polls until the port accepts
 * connections. Tests log in with port and the two key strings, and stop ends the process.
 */
package com.valmenex.terminal.transport.ssh;

import static org.junit.Assert.assertEquals;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.KeyPair;

import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Debian's OpenSSH server, run as this user on a loopback port with its own configuration, host
 * key and an RSA key of the user as its one authorized key.
 */
public class LoopbackSshd {

    public final int port;
    /**
     * The client private key as JSch writes it, passed to transports that authenticate with a key.
     */
    public final String privateKey;
    /**
     * The matching public key line with the comment "test"; it is also the whole content of
     * authorized_keys.
     */
    public final String publicKey;
    private final Process sshd;

    /** Starts sshd on address with the given extra sshd_config lines, and waits until it listens. */
    public LoopbackSshd(TemporaryFolder folder, String address, String... options) throws Exception {
        File dir = folder.newFolder("sshd");
        Process keygen = new ProcessBuilder("ssh-keygen", "-q", "-t", "ed25519", "-N", "", "-f",
                new File(dir, "host_key").getPath()).inheritIO().start();
        // Stops here if ssh-keygen exits with anything but 0, before sshd is given a host key file
        // that may not exist.
        assertEquals(0, keygen.waitFor());

        KeyPair pair = KeyPair.genKeyPair(new JSch(), KeyPair.RSA, 2048);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        pair.writePrivateKey(out);
        privateKey = out.toString("US-ASCII");
        // Empties the buffer so the public key text does not follow the private key in the same
        // string.
        out.reset();
        pair.writePublicKey(out, "test");
        publicKey = out.toString("US-ASCII");
        Files.write(new File(dir, "authorized_keys").toPath(), publicKey.getBytes(StandardCharsets.US_ASCII));

        // Binding port 0 makes the system choose a free port; the socket is closed at once so sshd
        // can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        List<String> lines = new ArrayList<>(Arrays.asList(
                "Port " + port,
                "ListenAddress " + address,
                "HostKey " + new File(dir, "host_key"),
                "PidFile " + new File(dir, "sshd.pid"),
                "AuthorizedKeysFile " + new File(dir, "authorized_keys"),
                "StrictModes no",
                "UsePAM no",
                "PasswordAuthentication no",
                "PermitRootLogin prohibit-password"));
        // Extra lines from the caller come after the defaults, such as the sftp subsystem line in
        // SftpSessionTest.
        lines.addAll(Arrays.asList(options));
        // The empty last element makes the joined text end with a newline.
        lines.add("");
        File config = new File(dir, "sshd_config");
        Files.write(config.toPath(), String.join("\n", lines).getBytes(StandardCharsets.US_ASCII));
        // sshd started as root wants its privilege separation directory
        Files.createDirectories(Paths.get("/run/sshd"));
        File log = new File(dir, "sshd.log");
        // -D keeps sshd in the foreground so this Process is the server itself, and -e sends its
        // log to stderr, which is merged into sshd.log.
        sshd = new ProcessBuilder("/usr/sbin/sshd", "-D", "-e", "-f", config.getPath()).redirectErrorStream(true)
                .redirectOutput(log).start();
        // Up to 101 connection attempts 50 ms apart, about five seconds; on failure the error
        // carries the sshd log.
        for (int i = 0; ; i++) {
            try (Socket ignored = new Socket(address, port)) {
                break;
            } catch (Exception e) {
                if (i == 100) throw new AssertionError("sshd did not start: " + new String(Files.readAllBytes(log.toPath())));
                Thread.sleep(50);
            }
        }
    }

    public void stop() throws Exception {
        // waitFor after destroy makes sure the server has exited before the temporary folder is
        // removed.
        sshd.destroy();
        sshd.waitFor();
    }
}

/*
 * Local SOCKS 4, 4a and 5 server that tunnels each CONNECT through the SSH session. The
 * constructor binds the socket and starts a daemon accept thread. Each accepted client gets its
 * own thread that performs the handshake in serve(), opens a direct-tcpip channel and then copies
 * data both ways. Client sockets are tracked in a concurrent set so close() can end them all.
 */
package com.valmenex.terminal.transport.ssh.portforwarding;

import android.text.TextUtils;

import com.jcraft.jsch.ChannelDirectTCPIP;
import com.jcraft.jsch.Session;
import com.valmenex.terminal.utils.StreamUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A SOCKS server (versions 4, 4a and 5, CONNECT only) on a local port that opens each requested
 * connection as a direct-tcpip channel of the SSH session.
 */
class DynamicForwarder {
    private final ServerSocket server;
    private final Session session;
    /**
     * Added by the accept thread and removed by each client thread, which is why the set is
     * concurrent.
     */
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();

    DynamicForwarder(int port, Session session, String bound) throws IOException {
        this.session = session;
        // With a null or empty bind address the port listens on loopback only, with a backlog of
        // 50.
        InetAddress address = TextUtils.isEmpty(bound) ? InetAddress.getLoopbackAddress() : InetAddress.getByName(bound);
        server = new ServerSocket(port, 50, address);
        Thread acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "SOCKS accept");
        // A daemon thread, so the accept loop alone does not keep the process alive.
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    private void acceptLoop() {
        // close() closes the server socket. accept() then throws, the exception is swallowed, and
        // this condition ends the loop.
        while (!server.isClosed()) {
            try {
                final Socket client = server.accept();
                clients.add(client);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            serve(client);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            clients.remove(client);
                            StreamUtils.closeQuietly(client);
                        }
                    }
                }, "SOCKS client").start();
            } catch (IOException e) {
                // the server socket was closed
            }
        }
    }

    /**
     * Any version other than 4 or 5 returns at once, and the caller's finally block closes the
     * socket.
     */
    private void serve(Socket client) throws Exception {
        DataInputStream in = new DataInputStream(client.getInputStream());
        final OutputStream out = client.getOutputStream();
        int version = in.readUnsignedByte();
        String host;
        int port;
        if (version == 5) {
            // Skips the list of offered authentication methods and answers 5,0, which means no
            // authentication.
            in.skipBytes(in.readUnsignedByte());
            out.write(new byte[]{5, 0});
            // Reads the request's version byte and discards it.
            in.readUnsignedByte();
            int command = in.readUnsignedByte();
            // Reads the reserved byte, then the address type: 1 means IPv4, 3 a name prefixed by
            // its length, and any other value is read as a 16-byte IPv6 address.
            in.readUnsignedByte();
            int addressType = in.readUnsignedByte();
            if (addressType == 1) {
                byte[] ip = new byte[4];
                in.readFully(ip);
                host = InetAddress.getByAddress(ip).getHostAddress();
            } else if (addressType == 3) {
                byte[] name = new byte[in.readUnsignedByte()];
                in.readFully(name);
                host = new String(name, "US-ASCII");
            } else {
                byte[] ip = new byte[16];
                in.readFully(ip);
                host = InetAddress.getByAddress(ip).getHostAddress();
            }
            port = in.readUnsignedShort();
            // Only CONNECT (1) is supported; other commands get reply code 7 with a zeroed IPv4
            // bound address.
            if (command != 1) {
                out.write(new byte[]{5, 7, 0, 1, 0, 0, 0, 0, 0, 0});
                return;
            }
        } else if (version == 4) {
            // SOCKS 4 request: command, port, IPv4 address, then a NUL-terminated user id that is
            // read and ignored.
            int command = in.readUnsignedByte();
            port = in.readUnsignedShort();
            byte[] ip = new byte[4];
            in.readFully(ip);
            readString(in);
            // 0.0.0.x with x != 0 means SOCKS 4a: the host name follows the user id
            host = ip[0] == 0 && ip[1] == 0 && ip[2] == 0 && ip[3] != 0 ? readString(in)
                    : InetAddress.getByAddress(ip).getHostAddress();
            if (command != 1) {
                // 0x5b is the SOCKS 4 "request rejected" code.
                out.write(new byte[]{0, 0x5b, 0, 0, 0, 0, 0, 0});
                return;
            }
        } else {
            return;
        }

        ChannelDirectTCPIP channel = (ChannelDirectTCPIP) session.openChannel("direct-tcpip");
        channel.setHost(host);
        channel.setPort(port);
        final InputStream fromRemote = channel.getInputStream();
        OutputStream toRemote = channel.getOutputStream();
        try {
            // Waits at most 10000 ms. On failure, SOCKS 5 gets code 5 (connection refused) and
            // SOCKS 4 gets 0x5b.
            channel.connect(10000);
        } catch (Exception e) {
            out.write(version == 5 ? new byte[]{5, 5, 0, 1, 0, 0, 0, 0, 0, 0} : new byte[]{0, 0x5b, 0, 0, 0, 0, 0, 0});
            return;
        }
        // Success reply: SOCKS 5 code 0 or SOCKS 4 0x5a, both with a zeroed bound address.
        out.write(version == 5 ? new byte[]{5, 0, 0, 1, 0, 0, 0, 0, 0, 0} : new byte[]{0, 0x5a, 0, 0, 0, 0, 0, 0});
        out.flush();

        // Remote-to-client data runs on this thread and client-to-remote data on the current one.
        // When the client side ends, the channel is disconnected, which ends the remote stream and
        // this thread; join waits for it.
        Thread down = new Thread(new Runnable() {
            @Override
            public void run() {
                copy(fromRemote, out);
                StreamUtils.closeQuietly(out);
            }
        }, "SOCKS down");
        down.start();
        copy(in, toRemote);
        channel.disconnect();
        down.join();
    }

    /**
     * Each byte becomes one char until a NUL. An early end of stream throws EOFException.
     */
    private static String readString(DataInputStream in) throws IOException {
        StringBuilder text = new StringBuilder();
        for (int c = in.readUnsignedByte(); c != 0; c = in.readUnsignedByte()) {
            text.append((char) c);
        }
        return text.toString();
    }

    /**
     * Flushes after each chunk so interactive traffic is not held back. Returns on end of stream
     * or any IOException.
     */
    private static void copy(InputStream from, OutputStream to) {
        byte[] buffer = new byte[16384];
        try {
            for (int n = from.read(buffer); n >= 0; n = from.read(buffer)) {
                to.write(buffer, 0, n);
                to.flush();
            }
        } catch (IOException e) {
            // either side closed the connection
        }
    }

    /**
     * Closes the server first so no new clients arrive, then every live client socket, which
     * breaks their copy loops.
     */
    void close() {
        StreamUtils.closeQuietly(server);
        for (Socket client : clients) {
            StreamUtils.closeQuietly(client);
        }
    }
}

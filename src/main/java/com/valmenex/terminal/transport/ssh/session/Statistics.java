/*
 * Serves JSch as both its logger and its socket factory. isEnabled passes messages from INFO up.
 * Each socket JSch asks for connects with connectTimeout, and its streams are wrapped so every
 * byte read or written adds to one of two counters, which the getters read at any time.
 * connectTimeout has to be set before JSch opens the connection, because createSocket reads it
 * then.
 */
package com.valmenex.terminal.transport.ssh.session;

import com.jcraft.jsch.Logger;
import com.jcraft.jsch.SocketFactory;
import com.valmenex.terminal.transport.base.TerminalLog;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The log of an SSH session (JSch's messages from INFO up) and the count of bytes its socket
 * carried in each direction.
 */
public class Statistics extends TerminalLog implements Logger, SocketFactory {
    /**
     * Atomic so that the reading stream, the writing stream and the getters can run on different
     * threads without losing counts.
     */
    private final AtomicLong inData = new AtomicLong();
    private final AtomicLong outData = new AtomicLong();
    // JSch hands a socket factory no connect timeout, so AbstractSession sets it here (ms).
    int connectTimeout;

    @Override
    public boolean isEnabled(int level) {
        return level >= Logger.INFO;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        Socket socket = new Socket();
        // A timeout of 0 makes connect wait with no limit, as Socket.connect defines.
        socket.connect(new InetSocketAddress(host, port), connectTimeout);
        return socket;
    }

    @Override
    public InputStream getInputStream(Socket socket) throws IOException {
        return new FilterInputStream(socket.getInputStream()) {
            @Override
            public int read() throws IOException {
                int b = super.read();
                if (b >= 0) inData.incrementAndGet();
                return b;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                int n = super.read(b, off, len);
                // FilterInputStream's read(byte[]) goes through this method, so it is counted here
                // too; a result of 0 or -1 adds nothing.
                if (n > 0) inData.addAndGet(n);
                return n;
            }
        };
    }

    @Override
    public OutputStream getOutputStream(Socket socket) throws IOException {
        return new FilterOutputStream(socket.getOutputStream()) {
            @Override
            public void write(int b) throws IOException {
                out.write(b);
                outData.incrementAndGet();
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // Writing straight to out keeps FilterOutputStream's default, which calls
                // write(int) per byte, from counting every byte a second time on top of len.
                out.write(b, off, len);
                outData.addAndGet(len);
            }
        };
    }

    public long getInDataCounter() {
        return inData.get();
    }

    public long getOutDataCounter() {
        return outData.get();
    }
}

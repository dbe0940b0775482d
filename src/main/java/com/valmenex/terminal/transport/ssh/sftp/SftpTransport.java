/*
 * Wraps a JSch SFTP channel for file operations on a remote host. The base class opens the channel
 * and hands it to configureChannel, which keeps it. Each public operation first checks that the
 * channel is set and connected. A missing or closed channel makes the operation return false or
 * null instead of throwing, while an SftpException from the server still propagates. The connect
 * and disconnect hooks do nothing here.
 */
package com.valmenex.terminal.transport.ssh.sftp;

import com.valmenex.terminal.transport.ssh.JumpHostChain;
import com.valmenex.terminal.transport.ssh.ProxySettings;
import com.valmenex.terminal.transport.ssh.client.model.ChannelRequest;
import com.valmenex.terminal.transport.ssh.session.AbstractChannelSession;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpException;
import com.jcraft.jsch.SftpProgressMonitor;

import java.util.List;

public final class SftpTransport extends AbstractChannelSession {

    private com.jcraft.jsch.ChannelSftp sftpClient;

    @Override
    protected void onBeforeDisconnect() {

    }

    @Override
    protected void onDisconnected() {

    }

    public SftpTransport(String host, int port, String password, String rsaCert, String dsaPath,
                         String privateKey, String privateKeyPassword, ProxySettings
                                 proxySettings, JumpHostChain jumpHostChain, int connectTimeout, int serverAliveInterval, int serverAliveCountMax) {
        super(host, port, password, rsaCert, dsaPath, privateKey, privateKeyPassword, proxySettings, jumpHostChain, connectTimeout, serverAliveInterval, serverAliveCountMax, ChannelRequest.SFTP);
    }

    @Override
    protected void onChannelConnected(ChannelRequest prompt) {
    }

    @Override
    protected void configureChannel(Channel channel, ChannelRequest type) {
        // The channel is cast without a check and relies on the SFTP channel request given to the
        // base constructor.
        this.sftpClient = (ChannelSftp) channel;
    }

    /**
     * JSch's chmod takes the mode first, so the arguments are swapped; the mode is numeric, for
     * example 420, which is octal 0644, gives rw-r--r--.
     */
    public boolean changeMode(String file, int mode) throws SftpException {
        if (this.sftpClient != null && this.sftpClient.isConnected()) {
            this.sftpClient.chmod(mode, file);
            return true;
        } else {
            return false;
        }
    }

    public boolean rename(String oldName, String newName) throws SftpException {
        if (sftpClient != null && sftpClient.isConnected()) {
            sftpClient.rename(oldName, newName);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Copies the remote src to the local dst and reports progress to the monitor.
     */
    public boolean download(String src, String dst, SftpProgressMonitor monitor) throws SftpException {
        if (sftpClient != null && sftpClient.isConnected()) {
            sftpClient.get(src, dst, monitor);
            return true;
        } else {
            return false;
        }
    }

    /**
     * isDirectory chooses between rmdir and rm, so the flag must match the kind of the remote
     * entry.
     */
    public boolean delete(String name, boolean isDirectory) throws SftpException {
        if (sftpClient != null && sftpClient.isConnected()) {
            if (isDirectory) {
                sftpClient.rmdir(name);
            } else {
                sftpClient.rm(name);
            }
            return true;
        } else {
            return false;
        }
    }

    public boolean upload(String src, boolean isDir, String dst, SftpProgressMonitor monitor) throws SftpException {
        if (sftpClient != null && sftpClient.isConnected()) {
            // A directory is not copied; only the remote directory is created.
            if (!isDir) {
                sftpClient.put(src, dst, monitor);
            } else {
                sftpClient.mkdir(dst);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns null when not connected, so callers must tell that case apart from an empty listing.
     */
    public List<com.jcraft.jsch.ChannelSftp.LsEntry> list(String folder) throws SftpException {
        if (sftpClient != null && sftpClient.isConnected()) {
            return sftpClient.ls(folder);
        } else {
            return null;
        }
    }

    public boolean makeDirectory(String dir) throws SftpException {
        if (sftpClient != null && sftpClient.isConnected()) {
            sftpClient.mkdir(dir);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the working directory after the change, so a relative argument such as .. comes back
     * as the resulting absolute path.
     */
    public String changeDirectory(String dir) throws SftpException {
        if (sftpClient != null && sftpClient.isConnected()) {
            sftpClient.cd(dir);
            return sftpClient.pwd();
        } else
            return null;
    }

    /**
     * Returns the current remote working directory without changing it.
     */
    public String createConfig() throws SftpException {
        if (sftpClient != null && sftpClient.isConnected())
            return sftpClient.pwd();
        else
            return null;
    }

    /**
     * Returns the remote home directory, which can differ from the working directory after
     * changeDirectory.
     */
    public String openDirectSession() throws SftpException {
        if (sftpClient != null && sftpClient.isConnected())
            return sftpClient.getHome();
        else
            return null;
    }
}

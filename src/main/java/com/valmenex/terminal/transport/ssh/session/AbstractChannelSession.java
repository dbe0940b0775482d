/*
 * Adds one channel to the SSH session lifecycle: after the session connects, a channel of the
 * requested type is opened, configured by the subclass, connected, and then the subclass is told
 * it is live. Errors from opening the channel are reported and passed to the session listener
 * instead of being thrown. A channel that fails to connect takes the whole session down with it.
 */
package com.valmenex.terminal.transport.ssh.session;

import com.valmenex.terminal.errors.ErrorReporter;
import com.valmenex.terminal.transport.ssh.JumpHostChain;
import com.valmenex.terminal.transport.ssh.ProxySettings;
import com.valmenex.terminal.transport.ssh.client.model.ChannelRequest;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.IOException;

public abstract class AbstractChannelSession extends AbstractSession {
  private final ChannelRequest channelRequest;

  public AbstractChannelSession(String host, int port, String user, String password, String publicKey, String passphrase, String privateKey, ProxySettings proxySettings,
                                JumpHostChain jumpHosts, int serverAliveInterval, int serverAliveCountMax, int timeout, ChannelRequest channelRequest) {
    super(host, port, user, password, publicKey, passphrase, privateKey, proxySettings, jumpHosts, serverAliveInterval, serverAliveCountMax, timeout);
    this.channelRequest = channelRequest;
  }

  protected abstract void onChannelConnected(ChannelRequest request);

  /**
   * Returns null when the session cannot open the channel; the error has already been reported and
   * sent to the listener, so callers only need to check for null.
   */
  public Channel openChannel(Session session, ChannelRequest channelRequest) {
    Channel channel = null;
    try {
      channel = session.openChannel(channelRequest.getChannelType());
    } catch (JSchException e) {
      ErrorReporter.getInstance().getListener().reportError(e);
      this.notifyError(e);
      e.printStackTrace();
    } catch (Exception e) {
      ErrorReporter.getInstance().getListener().reportError(e);
      if (null != null && channel.isConnected()) {
        channel.disconnect();
      }
      this.notifyError(e);
      e.printStackTrace();
    }
    return channel;
  }

  protected abstract void configureChannel(Channel channel, ChannelRequest channelRequest) throws IOException;

  @Override
  protected void onSessionConnected(Session session) throws IOException {
    Channel channel = this.openChannel(session, this.channelRequest);
    if (channel != null) {
      // The subclass configures the channel before connect; an IOException it throws leaves
      // onSessionConnected and so comes out of AbstractSession.connect.
      this.configureChannel(channel, this.channelRequest);
      try {
        channel.connect();
        this.onChannelConnected(this.channelRequest);
      } catch (JSchException e) {
        // Without its channel the session is useless, so it is closed; the watch timer then sees
        // the dead session and fires onStopped.
        this.notifyError(e);
        session.disconnect();
      }
    }
  }
}

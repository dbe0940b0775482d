/*
 * Exposes an SSH shell connection as a TerminalTransport by forwarding each call to one
 * ShellTransport built in the constructor. Two listener objects turn session and shell-channel
 * events into the base class's notify and dispatch calls, so connection state and output bytes
 * reach the terminal through the parent. start connects first and then asks for metadata; when
 * that task finishes, KeepAliveCanceller marks the transport ready. stop and isRunning go to the
 * same ShellTransport.
 */
package com.valmenex.terminal.transport.ssh;

import android.util.Log;

import com.valmenex.terminal.errors.ErrorReporter;
import com.valmenex.terminal.transport.base.TerminalLog;
import com.valmenex.terminal.transport.base.TerminalTransport;
import com.valmenex.terminal.transport.model.ConnectionType;
import com.valmenex.terminal.transport.model.OsType;
import com.valmenex.terminal.transport.model.TerminalType;
import com.valmenex.terminal.transport.ssh.client.model.CompressionLevel;
import com.valmenex.terminal.transport.ssh.session.UserPromptHandler;
import com.valmenex.terminal.transport.ssh.connection.SessionListener;
import com.valmenex.terminal.transport.ssh.connection.ShellListener;
import com.valmenex.terminal.transport.ssh.connection.ShellTransport;

import java.io.File;
import java.util.List;
import java.util.Map;

public final class ShellSessionTransport extends TerminalTransport {
  private ShellTransport shellTransport;
  /**
   * Start, stop and error events from the underlying session become the base transport's
   * notifications.
   */
  private SessionListener sessionListener = new SessionListener() {
    @Override
    public void onStarted() {
      notifyStarted();
    }

    @Override
    public void onStopped() {
      notifyStopped();
    }

    @Override
    public void onError(Exception exc) {
      notifyError(exc);
    }
  };
  /**
   * Shell output is passed on with its byte count, since the buffer may hold more than was read;
   * plain and fatal channel errors both go to notifyError.
   */
  private ShellListener channelListener = new ShellListener() {
    @Override
    public void onError(Exception exc) {
      notifyError(exc);
    }

    @Override
    public void onData(byte[] buffer, int nRead) {
      dispatchOutput(buffer, nRead);
    }

    @Override
    public void onFatalError(Exception exc) {
      notifyError(exc);
    }
  };

  public ShellSessionTransport(String host, int port, String user, String password, String publicKey, String passphrase, String privateKey,
                               ProxySettings proxy, JumpHostChain hosts, UserPromptHandler prompt, int aliveInterval, int aliveCount, int timeout) {
    super(ConnectionType.SSH);
    this.shellTransport = new ShellTransport(host, port, user, password, publicKey, passphrase, privateKey, proxy, hosts, aliveInterval, aliveCount, timeout);
    // Listeners and the prompt handler are attached before any connect, so prompts raised during
    // authentication already have a handler.
    this.configure(prompt);
  }

  private void configure(UserPromptHandler prompt) {
    this.shellTransport.setPromptHandler(prompt);
    this.shellTransport.setSessionListener(this.sessionListener);
    this.shellTransport.setListener(this.channelListener);
  }

  @Override
  public OsType getOsType() {
    return this.shellTransport.createConfig();
  }

  @Override
  protected void onTerminalTypeChanged(TerminalType newType) {
    this.shellTransport.setTermType(newType.getTermName());
  }

  public void configure(CompressionLevel compressionLevel) {
    this.shellTransport.setCompressionLevel(compressionLevel);
  }

  public void setKnownHostsFile(File hosts) {
    this.shellTransport.setKnownHostsFile(hosts);
  }

  public void setEnvironment(Map<String, String> variables) {
    this.shellTransport.setEnvironment(variables);
  }

  public void setAutoReconnect(boolean value) {
    this.shellTransport.setAgentForwarding(value);
  }

  public void setForwarding(boolean remote, boolean local) {
    this.shellTransport.setFetchFlags(remote, local);
  }

  @Override
  public void write(byte[] data) {
    this.shellTransport.write(data);
  }

  @Override
  protected boolean setWindowSize(int columns, int rows, int width, int height) {
    // Resize failures on the remote PTY are reported and logged, not thrown; the false return
    // tells the caller the resize did not take effect.
    boolean result = true;
    try {
      this.shellTransport.resizePty(rows, columns, width, height);
    } catch (Exception e) {
      ErrorReporter.getInstance().getListener().reportError(e);
      e.printStackTrace();
      result = false;
    }
    return result;
  }

  @Override
  public List<String> getExtraArgs() {
    return this.shellTransport.openDirectSession();
  }

  @Override
  public void start() throws Exception {
    Log.d("ShellSessionTransport", "connect() called");
    // The base class's session field gets traffic counters from the watch timer that connect
    // starts; it is set first so the earliest ticks already reach it.
    this.shellTransport.setStatsListener(this.session);
    this.shellTransport.connect();
    // Runs only after connect returned without throwing; when the metadata task finishes,
    // KeepAliveCanceller calls notifyReady on this transport.
    this.shellTransport.fetchMetaData(KeepAliveCanceller.create(this));
  }

  @Override
  public void stop() throws Exception {
    this.shellTransport.disconnect();
  }

  @Override
  public boolean isRunning() {
    // Reads the live session state rather than a cached flag, so this turns false as soon as the
    // connection drops.
    return this.shellTransport.isSessionConnected();
  }

  @Override
  public TerminalLog getLog() {
    return this.shellTransport.getStatistics();
  }
}

/*
 * Owns one JSch SSH session to a target host, reached either directly (with an optional HTTP or
 * SOCKS5 proxy) or through a chain of jump hosts joined by local port forwards. connect builds and
 * authenticates the session, starts a keep-alive timer and a 500 ms watch timer, hands the session
 * to the subclass, and then notifies the listener. disconnect undoes this and closes jump hops
 * innermost first. Authentication prompts go through SshUserInfo2 to the UserPromptHandler, and
 * the shared lock pairs the JSch thread waiting for an answer with accept and cancel, which wake
 * it.
 */
package com.valmenex.terminal.transport.ssh.session;

import android.text.TextUtils;
import android.util.Log;

import com.valmenex.terminal.errors.ErrorReporter;
import com.valmenex.terminal.session2.base.StatsListener;
import com.valmenex.terminal.transport.base.TerminalLog;
import com.valmenex.terminal.transport.ssh.HostAppModel;
import com.valmenex.terminal.transport.ssh.JumpHostChain;
import com.valmenex.terminal.transport.ssh.ProxySettings;
import com.valmenex.terminal.transport.ssh.client.callbacks.SessionCallbacks;
import com.valmenex.terminal.transport.ssh.client.model.CompressionLevel;
import com.valmenex.terminal.transport.ssh.userinfo.SshUserInfo2;
import com.valmenex.terminal.transport.ssh.connection.SessionListener;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Proxy;
import com.jcraft.jsch.ProxyHTTP;
import com.jcraft.jsch.ProxySOCKS5;
import com.jcraft.jsch.Session;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

public abstract class AbstractSession implements SessionCallbacks {
  private static final int DEFAULT_COMPRESSION = CompressionLevel.toValue(CompressionLevel.Disabled);
  /**
   * Monitor shared with every SshUserInfo2 built here: JSch's thread waits on it during a prompt,
   * and accept or cancel notify it.
   */
  private final Object lock = new Object();
  /**
   * Null until connect succeeds and again after disconnect; the watch timer treats null as
   * disconnected.
   */
  public Session session;
  private UserPromptHandler promptHandler;
  private SessionListener listener;
  /**
   * In seconds; converted to milliseconds when applied to a session.
   */
  private int timeout = 60;
  /**
   * Watch timer: polls every 500 ms, forwarding traffic counters while connected and firing
   * onStopped once the session is gone.
   */
  private Timer timer = new Timer();
  private Timer keepAliveTimer = new Timer();
  private File knownHostsFile;
  private String host;
  private int port;
  private String user;
  private String password;
  private String publicKey;
  private String privateKey;
  private String passphrase;
  private int serverAliveCountMax;
  private int serverAliveInterval;
  private ProxySettings proxySettings;
  private JumpHostChain jumpHosts;
  /**
   * Hop sessions in connection order, outermost first; the final target session is kept in
   * session, not here.
   */
  private final List<Session> jumpSessions = new ArrayList<>();
  private int compressionLevel;
  private Statistics statistics;
  private StatsListener statsListener;

  public AbstractSession(String host, int port, String user, String password, String publicKey, String passphrase, String privateKey, ProxySettings proxySettings,
                         JumpHostChain jumpHosts, int serverAliveInterval, int serverAliveCountMax, int timeout) {

    this.compressionLevel = DEFAULT_COMPRESSION;
    this.statistics = new Statistics();
    this.host = host;
    this.port = port;
    this.user = user;
    this.password = password;
    this.privateKey = privateKey;
    this.publicKey = publicKey;
    if(passphrase != null) {
      this.passphrase = passphrase;
    } else {
      // addIdentity turns an empty passphrase into null, so JSch gets no passphrase for the key.
      this.passphrase = "";
    }

    this.proxySettings = proxySettings;
    this.jumpHosts = jumpHosts;
    this.serverAliveCountMax = serverAliveCountMax;
    this.serverAliveInterval = serverAliveInterval;
    this.timeout = timeout;
  }

  private void addKeyIdentity(JSch sch) {
    this.addIdentity(sch, this.privateKey, this.publicKey, this.passphrase);
  }

  private void addIdentity(JSch sch, String privateKey, String publicKey, String passphrase) {
    // Nothing is added when privateKey is null, which leaves password or interactive login; a key
    // JSch cannot load is reported and skipped instead of aborting the connect.
    if (privateKey != null) {
      try {
        // Without a public key JSch takes it from the private key.
        byte[] publicKeyBytes = !TextUtils.isEmpty(publicKey) ? publicKey.getBytes() : null;
        sch.addIdentity("Current keys", privateKey.getBytes(), publicKeyBytes, passphrase.isEmpty() ? null : passphrase.getBytes());
      } catch (Exception e) {
        ErrorReporter.getInstance().getListener().reportError(e);
        e.printStackTrace();
      }
    }
  }

  private void configureCompression(Session session, int level) {
    // Both directions list zlib variants with none last, so a server without compression can still
    // agree on a method.
    session.setConfig("compression.s2c", "zlib@openssh.com,zlib,none");
    session.setConfig("compression.c2s", "zlib@openssh.com,zlib,none");
    session.setConfig("compression_level", String.valueOf(level));
  }

  /**
   * Interval and timeout arrive in seconds and JSch wants milliseconds: a timeout of 30 becomes
   * 30000 ms, which statistics also records for the log.
   */
  private void configureTimeouts(Session session, int serverAliveCountMax, int serverAliveInterval, int timeout) throws JSchException {
    session.setServerAliveCountMax(serverAliveCountMax);
    session.setServerAliveInterval(serverAliveInterval * 1000);
    session.setTimeout(timeout * 1000);
    this.statistics.connectTimeout = timeout * 1000;
  }

  private Properties createConfig() {
    Properties result = new Properties();
    // With "ask", JSch asks through promptYesNo whether to accept a host key it cannot verify,
    // rather than deciding alone.
    result.put("StrictHostKeyChecking", "ask");
    return result;
  }

  private Session openDirectSession() throws JSchException {
    JSch sch = new JSch();
    // JSch.setLogger is static, so the most recent connect's statistics receives log output from
    // every JSch instance in the process.
    JSch.setLogger(this.statistics);
    this.addKeyIdentity(sch);

    Session newSession = sch.getSession(this.user, this.host, this.port);
    // Routing sockets through statistics lets it count bytes in and out for the watch timer.
    newSession.setSocketFactory(this.statistics);
    newSession.setConfig(this.createConfig());
    // Compression is set only for a positive level; otherwise JSch's default negotiation stays as
    // it is.
    if (this.compressionLevel > 0) {
      this.configureCompression(newSession, this.compressionLevel);
    }

    // A missing or unset known-hosts file leaves JSch with no stored keys, so each host key goes
    // through the "ask" prompt.
    if (this.knownHostsFile != null && this.knownHostsFile.exists()) {
      sch.setKnownHosts(this.knownHostsFile.getAbsolutePath());
    }

    if (this.password != null) {
      newSession.setPassword(this.password);
    }

    // Only the types "http" and "socks" build a proxy; any other non-empty type passes null to
    // setProxy, and the session connects directly.
    if (this.proxySettings != null && !TextUtils.isEmpty(this.proxySettings.getType())) {
      Object proxy = null;
      if (this.proxySettings.getType().equals("http")) {
        // A port of zero or less uses the proxy class's default port.
        if (this.proxySettings.getPort() > 0) {
          proxy = new ProxyHTTP(this.proxySettings.getHost(), this.proxySettings.getPort());
        } else {
          proxy = new ProxyHTTP(this.proxySettings.getHost());
        }

        ((ProxyHTTP) proxy).setUserPasswd(this.proxySettings.getUser(), this.proxySettings.getPassword());
      } else if (this.proxySettings.getType().equals("socks")) {
        if (this.proxySettings.getPort() > 0) {
          proxy = new ProxySOCKS5(this.proxySettings.getHost(), this.proxySettings.getPort());
        } else {
          proxy = new ProxySOCKS5(this.proxySettings.getHost());
        }

        ((ProxySOCKS5) proxy).setUserPasswd(this.proxySettings.getUser(), this.proxySettings.getPassword());
      }

      newSession.setProxy((Proxy) proxy);
    }

    if (this.promptHandler != null) {
      // Without a handler no UserInfo is attached, so JSch cannot ask about host keys or
      // credentials.
      newSession.setUserInfo(new SshUserInfo2(this.promptHandler, this.lock));
    }

    this.configureTimeouts(newSession, this.serverAliveCountMax, this.serverAliveInterval, this.timeout);

    try {
      newSession.connect();
    } catch (NoClassDefFoundError e) {
      throw new JSchException("Failed to connect to session: " + e.toString());
    }

    return newSession;
  }

  private Session openJumpSession() throws JSchException {
    JSch sch = new JSch();
    JSch.setLogger(this.statistics);
    if (this.knownHostsFile != null && this.knownHostsFile.exists()) {
      sch.setKnownHosts(this.knownHostsFile.getAbsolutePath());
    }

    // The first hop is reached directly, using the credentials stored in its own host model.
    HostAppModel currentHostModel = (HostAppModel) this.jumpHosts.getHosts().get(0);
    Session newSession = sch.getSession(currentHostModel.getUsername(), currentHostModel.getHost(), currentHostModel.getPort());
    newSession.setConfig(this.createConfig());
    this.addIdentity(sch, currentHostModel.getPrivateKey(), currentHostModel.getPublicKey(), currentHostModel.getPassphrase());
    if (currentHostModel.getPassword() != null) {
      newSession.setPassword(currentHostModel.getPassword());
    }

    if (this.promptHandler != null) {
      // Tells the prompt handler which hop is authenticating; it is reset to null before the final
      // target.
      this.promptHandler.setHostModel(currentHostModel);
    }

    // Unlike the direct path, UserInfo is set even when promptHandler is null; SshUserInfo2 then
    // declines every prompt.
    newSession.setUserInfo(new SshUserInfo2(this.promptHandler, this.lock));

    try {
      newSession.connect();
    } catch (NoClassDefFoundError e) {
      throw new JSchException("Failed to connect to session: " + e.toString());
    }

    this.jumpSessions.add(newSession);

    // Each further hop is reached through a local port forward on the previous session.
    for (int i = 1; i < this.jumpHosts.getHosts().size(); ++i) {
      currentHostModel = (HostAppModel) this.jumpHosts.getHosts().get(i);
      int localPort = newSession.setPortForwardingL(0, currentHostModel.getHost(), currentHostModel.getPort());
      newSession = sch.getSession(currentHostModel.getUsername(), "127.0.0.1", localPort);
      newSession.setConfig(this.createConfig());
      this.addIdentity(sch, currentHostModel.getPrivateKey(), currentHostModel.getPublicKey(), currentHostModel.getPassphrase());
      if (currentHostModel.getPassword() != null) {
        newSession.setPassword(currentHostModel.getPassword());
      }

      if (this.promptHandler != null) {
        this.promptHandler.setHostModel(currentHostModel);
      }

      newSession.setUserInfo(new SshUserInfo2(this.promptHandler, this.lock));
      newSession.setHostKeyAlias(currentHostModel.getHost());
      newSession.connect();
      this.jumpSessions.add(newSession);
    }

    // The last forward runs from the final hop to the target, so the returned session tunnels
    // through every hop.
    int localPort1 = newSession.setPortForwardingL(0, this.host, this.port);
    Session service = sch.getSession(this.user, "127.0.0.1", localPort1);
    service.setSocketFactory(this.statistics);
    // The target's key joins the hop keys already added to this shared JSch instance.
    this.addKeyIdentity(sch);
    if (this.compressionLevel > 0) {
      this.configureCompression(service, this.compressionLevel);
    }

    if (this.password != null) {
      service.setPassword(this.password);
    }

    if (this.promptHandler != null) {
      this.promptHandler.setHostModel((HostAppModel) null);
    }

    service.setUserInfo(new SshUserInfo2(this.promptHandler, this.lock));
    // Keep-alive and timeout settings are applied only to the target session, not to the hops.
    this.configureTimeouts(service, this.serverAliveCountMax, this.serverAliveInterval, this.timeout);
    service.setHostKeyAlias(this.host);
    // The target session is not added to jumpSessions; it becomes session and is closed first in
    // disconnect.
    service.connect();
    return service;
  }

  /**
   * Returns false when there is no live session or the send fails, and the keep-alive task then
   * cancels itself.
   */
  private boolean sendKeepAlive() {
    boolean result = false;

    try {
      if (this.session != null && this.session.isConnected()) {
        this.session.sendKeepAliveMsg();
        Log.d("SSH", "sendKeepAlive()");
        result = true;
      }
    } catch (Exception e) {
      ErrorReporter.getInstance().getListener().reportError(e);
    }

    return result;
  }

  private void startTimers() {
    // A zero interval disables the client keep-alive; otherwise the first message goes out at once
    // and then every interval, e.g. 15 seconds gives a 15000 ms period.
    if (this.serverAliveInterval != 0) {
      this.keepAliveTimer.scheduleAtFixedRate(new TimerTask() {
        @Override
        public void run() {
          if (!AbstractSession.this.sendKeepAlive()) {
            this.cancel();
          }

        }
      }, 0L, (long) (this.serverAliveInterval * 1000));
    }

    this.timer.scheduleAtFixedRate(new TimerTask() {
      @Override
      public void run() {
        // Once the session is gone, onStopped fires and the task cancels itself, so each watch
        // task reports the stop once, up to 500 ms after the drop.
        if (AbstractSession.this.session == null || !AbstractSession.this.session.isConnected()) {
          AbstractSession.this.notifyDisconnected();
          this.cancel();
        } else if (statsListener != null && AbstractSession.this.session != null) {
          AbstractSession.this.statsListener.onStats(AbstractSession.this.statistics.getInDataCounter(), AbstractSession.this.statistics.getOutDataCounter());
        }

      }
    }, 0L, 500L);
  }

  private void stopKeepAliveTimer() {
    // Timer rejects new tasks once cancelled, so a later connect on this object with a non-zero
    // interval would throw IllegalStateException from scheduleAtFixedRate.
    this.keepAliveTimer.cancel();
    this.keepAliveTimer.purge();
  }

  private void disconnectJumpSessions() {
    // Closes hops in reverse so each inner session, tunnelled through the one before it, goes down
    // before the session carrying it; the list is then empty for the next connect.
    for (int i = this.jumpSessions.size() - 1; i >= 0; --i) {
      this.jumpSessions.get(i).disconnect();
    }
    this.jumpSessions.clear();
  }

  private void notifyConnected() {
    if (listener != null) {
      this.listener.onStarted();
    }

  }

  private void notifyDisconnected() {
    if (listener != null) {
      this.listener.onStopped();
    }

  }

  public void setStatsListener(StatsListener statsListener) {
    this.statsListener = statsListener;
  }

  public void setPromptHandler(UserPromptHandler prompt) {
    this.promptHandler = prompt;
    // The handler receives this session as its SessionCallbacks so the UI can answer with accept
    // or cancel; prompt must not be null.
    this.promptHandler.setTransport(this);
  }

  public void setCompressionLevel(CompressionLevel compressionLevel) {
    // Stored as a number; only a positive value turns compression on at the next connect.
    this.compressionLevel = CompressionLevel.toValue(compressionLevel);
  }

  public void setSessionListener(SessionListener listener) {
    this.listener = listener;
  }

  protected abstract void onSessionConnected(Session session) throws IOException, JSchException;

  public void setKnownHostsFile(File file) {
    this.knownHostsFile = file;
  }

  protected void notifyError(Exception exc) {
    if (listener != null) {
      this.listener.onError(exc);
    }

  }

  public final boolean connect() throws Exception {
    // A non-empty jump chain takes priority over a direct connection; if a hop or the target
    // fails, hops already opened are closed before the exception is rethrown.
    if (this.jumpHosts != null && !this.jumpHosts.getHosts().isEmpty()) {
      try {
        this.session = this.openJumpSession();
      } catch (Exception e) {
        this.disconnectJumpSessions();
        throw e;
      }
    } else {
      this.session = this.openDirectSession();
    }

    boolean result = false;
    // Timers start before the subclass sets up its channel, and onStarted comes last, only if
    // onSessionConnected did not throw; a session that is not connected returns false.
    if (this.session != null && this.session.isConnected()) {
      this.startTimers();
      this.onSessionConnected(this.session);
      this.notifyConnected();
      result = true;
    }

    return result;
  }

  public final void disconnect() throws JSchException {
    // Subclass cleanup runs first, while the session may still be open.
    this.onBeforeDisconnect();
    // Marking the handler as closing makes every later request return false at once, so no new
    // prompt waits during teardown; setPromptHandler must have been called first.
    this.promptHandler.setPending(false);
    this.promptHandler.setClosing(true);
    if (this.isSessionConnected()) {
      this.session.disconnect();
      // The watch timer is not stopped here; with session null it fires onStopped on its next tick
      // and cancels itself.
      this.stopKeepAliveTimer();
      this.onDisconnected();
      this.session = null;
    }
    this.disconnectJumpSessions();
  }

  @Override
  public void accept() {
    // pending true is the accepted answer that the SshUserInfo2 thread reads once notifyAll wakes
    // it from the wait.
    synchronized (this.lock) {
      if (this.promptHandler != null) {
        this.promptHandler.setPending(true);
      }

      this.lock.notifyAll();
    }
  }

  @Override
  public void cancel() {
    synchronized (this.lock) {
      if (this.promptHandler != null) {
        this.promptHandler.setPending(false);
        // Clearing the stored secrets makes getPassword and getPassphrase return null to JSch
        // after a cancelled prompt.
        this.promptHandler.setPassword((String) null);
        this.promptHandler.setPassphrase((String) null);
      }

      this.lock.notifyAll();
    }
  }

  protected abstract void onBeforeDisconnect();

  protected abstract void onDisconnected() throws JSchException;

  public TerminalLog getStatistics() {
    return this.statistics;
  }

  public final boolean isSessionConnected() {
    return this.session != null && this.session.isConnected();
  }
}

/*
 * Holds the state of one interactive login exchange between JSch's prompt callbacks and a UI
 * subclass. Each request method either hands the question to its abstract hook or, once closing is
 * set, refuses it and clears pending. The UI answers by storing a password, passphrase or keyboard
 * reply and then calling accept or cancel on the SessionCallbacks it was given, which sets pending
 * and wakes the waiting thread.
 */
package com.valmenex.terminal.transport.ssh.session;

import com.valmenex.terminal.transport.ssh.HostAppModel;
import com.valmenex.terminal.transport.ssh.client.callbacks.SessionCallbacks;

public abstract class UserPromptHandler {
  /**
   * Outcome of the last prompt, true when the user accepted; SshUserInfo2 reads it after waking.
   */
  private volatile boolean pending;
  /**
   * Once true, every request method refuses without calling the UI hooks.
   */
  private volatile boolean closing = false;
  private HostAppModel hostModel;
  private volatile String keyboardAnswer = "";
  private volatile String password = "";
  private volatile String passphrase = "";
  /**
   * Passed to each hook so the UI can answer; hooks receive null until setTransport is called.
   */
  private SessionCallbacks transport;

  public UserPromptHandler() {
  }

  public void setHostModel(HostAppModel hostModel) {
    this.hostModel = hostModel;
  }

  public void setTransport(SessionCallbacks transport) {
    this.transport = transport;
  }

  public final void setPassphrase(String passphrase) {
    this.passphrase = passphrase;
  }

  protected abstract void onPasswordRequest(String message, SessionCallbacks transport);

  public final void setPending(boolean pending) {
    this.pending = pending;
  }

  public final boolean isPending() {
    return this.pending;
  }

  public final void setPassword(String password) {
    this.password = password;
  }

  protected abstract void onPassphraseRequest(String message, SessionCallbacks transport);

  public void setClosing(boolean closing) {
    this.closing = closing;
  }

  public boolean isClosing() {
    return this.closing;
  }

  public abstract void showMessage(String message);

  public final String getPassphrase() {
    return this.passphrase;
  }

  public final void setKeyboardAnswer(String keyboardAnswer) {
    this.keyboardAnswer = keyboardAnswer;
  }

  protected abstract void onKeyboardRequest(String message, SessionCallbacks transport);

  public final String getPassword() {
    return this.password;
  }

  protected abstract void onYesNoRequest(String message, SessionCallbacks transport);

  /**
   * True means the hook was called and the caller should wait for accept or cancel; false means
   * closing, with pending cleared so the prompt counts as refused.
   */
  public final boolean requestPassword(String message) {
    boolean result = false;
    if (!this.closing) {
      this.onPasswordRequest(message, this.transport);
      result = true;
    } else {
      this.pending = false;
    }

    return result;
  }

  public final String getKeyboardAnswer() {
    return this.keyboardAnswer;
  }

  public final boolean requestPassphrase(String message) {
    boolean result = false;
    if (!this.closing) {
      this.onPassphraseRequest(message, this.transport);
      result = true;
    } else {
      this.pending = false;
    }

    return result;
  }

  public HostAppModel getHostModel() {
    return this.hostModel;
  }

  public final boolean requestKeyboardInteractive(String message) {
    boolean result = false;
    if (!this.closing) {
      this.onKeyboardRequest(message, this.transport);
      result = true;
    } else {
      this.pending = false;
    }

    return result;
  }

  public final boolean requestYesNo(String message) {
    boolean result = false;
    if (!this.closing) {
      this.onYesNoRequest(message, this.transport);
      result = true;
    } else {
      this.pending = false;
    }

    return result;
  }
}

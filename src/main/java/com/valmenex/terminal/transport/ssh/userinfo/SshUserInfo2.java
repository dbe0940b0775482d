/*
 * Adapts JSch's UserInfo and keyboard-interactive callbacks to a UserPromptHandler. Each prompt
 * method runs on JSch's connecting thread: while holding the shared lock it asks the handler to
 * show the question, waits on that lock until accept or cancel notifies it, and then turns the
 * handler's pending flag into JSch's answer. With no handler every prompt declines and the secrets
 * are null.
 */
package com.valmenex.terminal.transport.ssh.userinfo;

import com.valmenex.terminal.transport.ssh.session.UserPromptHandler;
import com.jcraft.jsch.UIKeyboardInteractive;
import com.jcraft.jsch.UserInfo;

public final class SshUserInfo2 implements UIKeyboardInteractive, UserInfo {
  private UserPromptHandler prompt;
  private Object lock;

  public SshUserInfo2(UserPromptHandler prompt, Object lock) {
    this.prompt = prompt;
    this.lock = lock;
  }

  @Override
  public String getPassphrase() {
    return this.prompt == null ? null : this.prompt.getPassphrase();
  }

  @Override
  public String getPassword() {
    return this.prompt == null ? null : this.prompt.getPassword();
  }

  /**
   * Only the first prompt is shown and a single answer is returned, whatever the number of prompts
   * JSch passes in; with no prompts an empty reply is returned. A null reply tells JSch the user
   * cancelled.
   */
  @Override
  public String[] promptKeyboardInteractive(String destination, String name, String instruction, String[] prompts, boolean[] echo) {
    String[] reply = null;
    if (this.prompt != null) {
      if (prompts.length == 0) {
        return new String[0];
      }
      // The request is made inside the synchronized block, so an accept or cancel from another
      // thread cannot notify until wait has released the lock.
      synchronized(this.lock) {
        if (this.prompt.requestKeyboardInteractive(prompts[0])) {
          // Blocks until the user answers or cancels the prompt.
          try {
            this.lock.wait();
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        } else {
          return reply;
        }
      }
      // pending true returns the stored keyboard answer as the single reply.
      reply = this.prompt.isPending() ? new String[]{this.prompt.getKeyboardAnswer()} : null;
    }
    return reply;
  }

  @Override
  public boolean promptPassphrase(String message) {
    boolean result = false;
    if (this.prompt != null) {
      synchronized(this.lock) {
        if (this.prompt.requestPassphrase(message)) {
          try {
            this.lock.wait();
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        } else {
          // Refused because the handler is closing, so JSch is told no passphrase was given.
          return result;
        }
      }
      // True makes JSch fetch the passphrase through getPassphrase.
      result = this.prompt.isPending();
    }
    return result;
  }

  @Override
  public boolean promptPassword(String message) {
    boolean result = false;
    if (this.prompt != null) {
      synchronized(this.lock) {
        if (this.prompt.requestPassword(message)) {
          try {
            this.lock.wait();
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        } else {
          return result;
        }
      }
      // True makes JSch read getPassword for its next attempt.
      result = this.prompt.isPending();
    }
    return result;
  }

  @Override
  public boolean promptYesNo(String message) {
    boolean result = false;
    if (this.prompt != null) {
      synchronized(this.lock) {
        if (this.prompt.requestYesNo(message)) {
          try {
            this.lock.wait();
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        } else {
          return result;
        }
      }
      // This also answers the host-key questions raised by the "ask" setting, where true accepts
      // the key.
      result = this.prompt.isPending();
    }
    return result;
  }

  @Override
  public void showMessage(String message) {
    if (this.prompt != null) {
      this.prompt.showMessage(message);
    }
  }
}

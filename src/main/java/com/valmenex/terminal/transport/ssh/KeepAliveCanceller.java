/*
 * Adapts a command-task finish callback to the transport: when the task finishes, the wrapped
 * ShellSessionTransport is told it is ready through notifyReady.
 */
package com.valmenex.terminal.transport.ssh;

import com.valmenex.terminal.transport.ssh.exec.CommandTask;

final class KeepAliveCanceller implements CommandTask.FinishListener {
  private final ShellSessionTransport transport;

  private KeepAliveCanceller(ShellSessionTransport transport) {
    this.transport = transport;
  }

  public static CommandTask.FinishListener create(ShellSessionTransport transport) {
    return new KeepAliveCanceller(transport);
  }

  @Override
  public void onFinished() {
    this.transport.notifyReady();
  }
}

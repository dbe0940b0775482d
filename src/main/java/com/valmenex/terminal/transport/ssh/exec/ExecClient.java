/*
 * Connects an SSH session that runs commands over exec channels rather than an interactive shell.
 * There are two uses. If setCommand was called first, onSessionConnected starts that command on a
 * new thread and passes its output to the listener. fetchMetaData runs three commands in strict
 * order on an RxJava io thread, each on a fresh exec channel of the inherited session. The first
 * detects the OS, the second the login shell, and the third reads that shell's history file,
 * storing the results in osType, shellType and history. It then signals the finish listener on the
 * Android main thread, after which createConfig and openDirectSession return the stored values.
 */
package com.valmenex.terminal.transport.ssh.exec;

import android.util.Log;

import com.valmenex.terminal.transport.model.OsType;
import com.valmenex.terminal.transport.ssh.JumpHostChain;
import com.valmenex.terminal.transport.ssh.ProxySettings;
import com.valmenex.terminal.transport.ssh.session.AbstractChannelSession;
import com.valmenex.terminal.transport.ssh.client.model.ChannelRequest;
import com.valmenex.terminal.transport.ssh.base.types.ShellType;
import com.valmenex.terminal.utils.OutputParser;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.Session;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ExecClient extends AbstractChannelSession {
    private String command;
    private CommandTask.OutputListener outputListener;
    /**
     * This holds Unknown until the OS step of fetchMetaData parses a result.
     */
    OsType osType = OsType.Unknown;
    ShellType shellType = ShellType.unknown;
    private List<String> history = new ArrayList<>();
    /**
     * When false, both the shell step and the history step are skipped, so shellType is parsed
     * from "" and history becomes empty.
     */
    boolean historyEnabled = true;
    /**
     * When false, the OS step does not open a channel and parses the string "Unknown" instead.
     */
    boolean osEnabled = true;

    public ExecClient(String host, int port, String user, String password,
                      String pathToPrivateKey, String passphraseForKey, String hostKeyAlias,
                      ProxySettings proxy, JumpHostChain jumpHosts, int connectTimeout, int serverAliveInterval, int serverAliveCountMax) {
        super(host, port, user, password, pathToPrivateKey, passphraseForKey, hostKeyAlias, proxy, jumpHosts, connectTimeout, serverAliveInterval, serverAliveCountMax, ChannelRequest.Exec);
    }

    public ExecClient(String host, int port, String user, String password,
                      String pathToPrivateKey, String passphraseForKey, String hostKeyAlias,
                      ProxySettings proxy, JumpHostChain jumpHosts, int connectTimeout, int serverAliveInterval, int serverAliveCountMax, ChannelRequest channelRequest) {
        super(host, port, user, password, pathToPrivateKey, passphraseForKey, hostKeyAlias, proxy, jumpHosts, connectTimeout, serverAliveInterval, serverAliveCountMax, channelRequest);
    }

    @Override
    protected void configureChannel(Channel channel, ChannelRequest channelRequest) throws IOException {
    }

    @Override
    protected void onBeforeDisconnect() {

    }

    @Override
    protected void onDisconnected() throws com.jcraft.jsch.JSchException {

    }

    @Override
    protected void onSessionConnected(Session session) throws IOException {
        super.onSessionConnected(session);

        // With no command set, connecting opens no channel, and only fetchMetaData uses the
        // session.
        if (command != null) {
            openExecChannel(session);
        }
    }

    @Override
    protected void onChannelConnected(ChannelRequest channelRequest) {

    }

    /**
     * concatMap makes each step wait for the one before, which matters because the history step
     * reads the shellType set after the shell step.
     */
    public void fetchMetaData(CommandTask.FinishListener onExecCommandFinished) {
        Log.d("ExecClient", "getMetaData() called with: onExecCommandFinished = [" + onExecCommandFinished + "]");

        // Detect the OS, then the login shell, then load that shell's history
        //language=sh
        io.reactivex.Observable.fromCallable(() -> {
            Log.d("ExecClient", "get OS");
            return osEnabled ? new CommandRunner((ChannelExec) openChannel(session, ChannelRequest.Exec)).execute(
                    "HISTFILE=;SA_OS_TYPE=\"Linux\"\n" +
                            "REAL_OS_NAME=`uname`\n" +
                            "if [ \"$REAL_OS_NAME\" != \"$SA_OS_TYPE\" ] ;\n" +
                            "then\n" +
                            "\techo `uname` \n" +
                            "else\n" +
                            "DISTRIB_ID=\\\"`cat /etc/*release`\\\"\n" +
                            "\techo $REAL_OS_NAME;\n" +
                            "\techo $DISTRIB_ID;\n" +
                            "fi;\n" +
                            "exit;\n"
            ) : OsType.Unknown.name();
        }).doOnNext(os -> osType = OutputParser.parseOsType((String) os))
                .concatMap(ignored -> io.reactivex.Observable.fromCallable(() -> {
                    // The login shell path comes from $SHELL, for example "/bin/bash", and
                    // OutputParser turns it into a ShellType.
                    return historyEnabled ? new CommandRunner((ChannelExec) openChannel(session, ChannelRequest.Exec)).execute("HISTFILE=;echo $SHELL;\n" +
                            "exit;\n") : "";
                }))
                .doOnNext(shell -> shellType = OutputParser.parseShellType((String) shell))
                .concatMap(ignored -> io.reactivex.Observable.fromCallable(() -> {
                    // Only a bash shell reads .bash_history. Any other value, including unknown,
                    // reads .zsh_history, and both paths are relative to the remote login
                    // directory. Because each concatMap replaces the value it receives, this list
                    // is the only item that reaches the observer.
                    return historyEnabled ? OutputParser.parseHistory(
                            new CommandRunner((ChannelExec) openChannel(session, ChannelRequest.Exec))
                                    .execute(shellType == ShellType.bash ?
                                            "cat .bash_history;\n" +
                                                    "sleep .3;\n" :
                                            "cat .zsh_history;\n" +
                                                    "sleep .3;\n")
                    ) : new ArrayList<String>();
                }))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    // This runs on the main thread. It replaces the stored history in place and
                    // only then calls onFinished, so the listener sees the new list.
                    public void a(List<String> h) {
                        history.clear();
                        history.addAll(h);
                        onExecCommandFinished.onFinished();
                    }

                    @Override
                    public void onNext(Object o) {
                        a((List<String>) o);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * command is read only in onSessionConnected, so it must be set before the session connects to
     * take effect.
     */
    public void setCommand(String command, CommandTask.OutputListener outputListener) {
        this.command = command;
        this.outputListener = outputListener;
    }

    public void setFetchFlags(boolean osEnabled, boolean historyEnabled) {
        this.osEnabled = osEnabled;
        this.historyEnabled = historyEnabled;
    }

    /**
     * If openChannel returns null, nothing runs and the output listener is never called. Otherwise
     * each command gets its own new thread.
     */
    protected void openExecChannel(Session session) {
        Channel channel = openChannel(session, ChannelRequest.Exec);
        if (channel != null) {
            CommandTask commandTask = new CommandTask((ChannelExec) channel, command, outputListener);
            new Thread(commandTask).start();
        }
    }

    public OsType createConfig() {
        return osType;
    }

    /**
     * This returns the live internal list, which is emptied and refilled by each fetchMetaData.
     */
    public List<String> openDirectSession() {
        return history;
    }
}

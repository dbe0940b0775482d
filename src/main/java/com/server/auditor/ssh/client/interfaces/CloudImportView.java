/*
 * Contract for a screen that imports from a remote source. It covers a loading flag, messages at
 * several levels, a titled list of files and three kinds of dialog, each with a click listener.
 */
package com.server.auditor.ssh.client.interfaces;

import android.view.View;

import com.valmenex.terminal.transport.files.FileModel;

import java.util.List;

public interface CloudImportView {
    void setLoading(boolean loading);

    void showMessageRes(int messageRes);
    void showMessage(String message);
    void showNotice(String message);
    void showInfo(String message);
    void showHint(String message);
    void showWarning(String message);

    /**
     * The files come as FileModel items from the transport library.
     */
    void showItemList(List<FileModel> files, String title);

    void showDialog(String title, String message, View.OnClickListener onClickListener);
    void showConfirmDialog(String title, String message, View.OnClickListener onClickListener);
    void showChoiceDialog(String title, String message, View.OnClickListener onClickListener);
}

package com.server.auditor.ssh.client.keymanager.cache;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.jcraft.jsch.JSch;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.keymanager.SshKeyExpActivity;
import com.server.auditor.ssh.client.util.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.dialogs.ExportKeyDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.lang3.Validate;

public class SshKeyExporter {

    /**
     * The cache folder, under the app's private cache dir; res/xml/file_paths.xml names it for the
     * file provider.
     */
    private static final String cacheDir = "SshKeys";

    /**
     * The manifest's file provider; the SFTP screen hands its downloads on through it too.
     */
    public static final String FILE_PROVIDER_AUTHORITY = "com.server.auditor.ssh.client.fileprovider";

    /**
     * Inserting SSH key into the cache as a file.
     */
    private static File writeCacheFile(Context context, String filename, byte[] bytes) {
        File file = new File(new File(context.getCacheDir(), cacheDir), filename);
        try {
            file.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(file);
            outputStream.write(bytes);
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Clean the Cache dir.
     */
    public static void clearCache(Context context) {
        File cacheDirFile = new File(context.getCacheDir(), cacheDir);
        if (cacheDirFile.isDirectory()) {
            String[] children = cacheDirFile.list();
            if(children == null) {
                return;
            }
            for (int i = 0; i < children.length; i++) {
                new File(cacheDirFile, children[i]).delete();
            }
        }
        cacheDirFile.delete();
    }

    /**
     * Launch dialog of export private key.
     */
    public static void exportKey(Context context, SshKeyDBModel key) {
        ExportKeyDialog exportKeyDialog = new ExportKeyDialog(context, key);
        exportKeyDialog.show();
    }

    /**
     * Start SshKeyExpActivity for the given key.
     */
    public static void startKeyExpActivity(Context context, SshKeyDBModel key, long id){
        Validate.notNull(key);
        Intent intent = new Intent(context, SshKeyExpActivity.class);
        intent.putExtra("ssh_key_extra", key);
        intent.putExtra("idOfKeyOfDataBase", id);
        context.startActivity(intent);
    }

    public static void logExportResult(boolean isKeyExported) {
        String logKeyStatus = isKeyExported ? "Export Key Succeed":"Export Key Failed";
        AnalyticsTracker.getInstance().sendTimingLabelled("Keychain", "Key Exported",
                logKeyStatus, 0L);
    }

    /**
     * Loads the file as a JSch identity if its size and readability look like a private key.
     *
     * @param jsch - session holder the identity is added to
     * @param file - private key
     * @return whether the identity was added
     */
    public static boolean loadIdentityFile(JSch jsch, File file) {

        boolean loadIdentity = false;

        String check = file.getAbsolutePath();
        if (file.length() > 200L && file.length() <= 10000L && file.canRead())
            try {
                jsch.addIdentity(check);
                loadIdentity = true;
            } catch (Exception e) {
            }

        return loadIdentity;

    }

    /**
     * Writes both key files to the cache and offers them to a share chooser.
     */
    public static void shareKeyFiles(Context context, SshKeyDBModel key) {
        if (!ExportKeyDialog.isExternalStorageMounted()) {
            logExportResult(false);
            return;
        }
        String keyName = key.getLabel();
        new File(context.getCacheDir(), cacheDir).mkdirs();
        ArrayList<Uri> keysUri = new ArrayList<Uri>();
        File file = writeCacheFile(context, keyName + ".pub", key.getPublicKey().getBytes());
        if (file.exists()) {
            keysUri.add(FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file));
        }
        file = writeCacheFile(context, keyName, key.getPrivateKey().getBytes());
        if (file.exists()) {
            keysUri.add(FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, keysUri);
        context.startActivity(Intent.createChooser(intent, "Email:"));
        logExportResult(true);
    }




}

package com.server.auditor.ssh.client.searchview;

import android.content.Context;

import com.server.auditor.ssh.client.R;

import java.util.Locale;

/**
 * Simple class for simple file icon resolutions..
 *
 */
public class FileIconHelper {

    /**
     * Attempts to determine icon by detecting the file extension of filepath.
     *
     * @param context   current context needed to find app's drawables
     * @param filepath  file path of file to determine icon for
     * @return          resource ID of icon
     */
    public static int resolveIcon(Context context, String filepath){

        //init drawable to unknown --> resource 0
        int drawable = 0;

        //first detect file extension
        if (filepath != null && context != null) {
            // Any exception from the lookup is swallowed so the caller still gets a usable id, 0
            // if it fails before the blank fallback.
            try {
                drawable = getExtensionIcon(context, filepath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return drawable;
    }

    /**
     * Attempts to get icon based on file extension.
     *
     * @param context   active context
     * @param filepath  file to compare to
     * @return          drawable icon if found, 0 if unable to find extension
     */
    private static int getExtensionIcon(Context context, String filepath){

        int drawable = 0;
        // Limit -1 keeps trailing empty strings, so "name." yields an empty last element instead
        // of dropping it; a path with no dot yields the whole path.
        String[] sArray= filepath.split("\\.", -1);

        if(sArray.length>0) {
            drawable = lookupDrawable(context, sArray[sArray.length - 1]);
        }

        return drawable;
    }

    /**
     * Finds corresponding drawable for the given file extension.
     * If no app drawable matches, the blank drawable is returned.
     *
     * @param context   active context
     * @param extension file extension
     * @return          drawable for the given extension
     */
    private static int lookupDrawable(Context context, String extension){

        // Lowercased with a fixed locale so the lookup does not depend on the device language.
        int icon = context.getResources().getIdentifier(extension.toLowerCase(Locale.US), "drawable", context.getPackageName());

        //fall back to the blank drawable when the id is not an app resource
        if(icon < 0x7f000000){
            icon = R.drawable.blank;

        }
        return icon;
    }

}

/*
 * Opens the system share chooser for an image file on disk and turns its path into a URI that the
 * receiving app can read.
 */
package com.solbevio.code.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public class NewShareUtil {

    private static final String TAG = "NewShareUtil";

    /**
     * getUriForFile throws IllegalArgumentException when the path is outside the directories
     * configured for the provider.
     */
    public static void toShare(Context context, String path) {

        Intent shareIntent = new Intent();
        // The grant flags let the chosen app open the content URI without needing storage
        // permission.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        shareIntent.setAction(Intent.ACTION_SEND);

        Uri uri = null;

        int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        File file = new File(path);
        // On API 24 and above, with a target of at least 24, handing a file URI to another app
        // throws FileUriExposedException, so a FileProvider content URI is used instead; older
        // setups get a plain file URI.
        if ((Build.VERSION.SDK_INT >= 24) && (targetSdkVersion >= 24)) {
            uri = FileProvider.getUriForFile(context, "com.dalletec.btcontrol.en.fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        LogUtil.i(TAG, "uri:" + uri);

        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("image/*");
        context.startActivity(Intent.createChooser(shareIntent, "分享到："));
    }

}

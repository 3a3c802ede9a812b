package com.solbevio.code.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

public class FileUtil {

    /**
     * Folder of the avatar work file tmp_image.jpg.
     */
    public static String PATH_PICTURE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/dalletec/picture";

    /**
     * Where the camera writes its photo; set by startActionCapture.
     */
    public static Uri uri;

    private static final String AUTHORITY = "com.dalletec.btcontrol.en.fileprovider";

    /**
     * relPath is relative to the external storage root, e.g. "/dalletec/download/".
     */
    public static boolean isFileExist(String relPath) {
        return new File(Environment.getExternalStorageDirectory(), relPath).exists();
    }

    public static File createSDDir(String relPath) {
        File dir = new File(Environment.getExternalStorageDirectory(), relPath);
        dir.mkdirs();
        return dir;
    }

    /**
     * Opens the camera to take a photo into {@code out}; the target Uri is kept in {@link #uri}.
     */
    public static void startActionCapture(Activity activity, File out, int requestCode) {
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(activity, AUTHORITY, out);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(out);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, requestCode);
    }
}

/*
 * Started service that downloads an update APK in the background and reports progress in one
 * status bar notification. onStartCommand builds the address, target file and first notification,
 * then starts a worker thread. The worker writes the file, accepts it only if its package name and
 * signatures match the installed app, and posts one message to a handler on the main thread. The
 * handler turns the notification into an installer link, or on failure into a link to an upgrade
 * screen, and then stops the service. The builder, notification and file fields are set before the
 * thread starts and shared with it and the handler.
 */
package com.solbevio.btcontrol.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import androidx.core.content.FileProvider;

import com.solbevio.btcontrol.activity.MandatoryUpgradeActivity;
import com.solbevio.btcontrol.activity.setting.AboutOkOkActivity;
import com.solbevio.btcontrol.newversion.view.activity.NewMainActivity;
import com.solbevio.code.engine.HttpsEngine;
import com.solbevio.code.util.LogUtil;
import com.solbevio.mode.json.JsonAppUpdateInfo;
import com.dalletec.btcontrol.main.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class UpdataServer extends Service {


    private String url;
    private JsonAppUpdateInfo appInfo;

    private static final int DOWNLOAD_COMPLETE = 0;
    private static final int DOWNLOAD_FAIL = 1;
    /**
     * Every notice uses this one id, so start, progress, success and failure replace each other
     * instead of stacking.
     */
    private static final int NOTIFICATION_FLAG = 1818;
    /**
     * String resource id from the starting intent; it names both the notification and the APK
     * file, so the intent must carry a valid one.
     */
    private int titleId = 0;

    private File updateDir = null;
    private File updateFile = null;

    //通知相关信息
    private NotificationManager updateNotificationManager = null;
    private Notification updateNotification = null;
    private Intent updateIntent = null;
    private PendingIntent updatePendingIntent = null;

    private Notification.Builder builder;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a restart by the system, does nothing at all.
        if (intent != null) {
            titleId = intent.getIntExtra("titleId", 0);
            appInfo = (JsonAppUpdateInfo) intent.getSerializableExtra("JsonAppUpdateInfo");
            if (appInfo != null) {
                // The final address is the server base from HttpsEngine plus the file part from
                // the update info; without update info url stays unset.
                url = HttpsEngine.address("https://api.scale-cloud.example/v3/btweigh/apk/") + appInfo.getUrl();
            }
            // The download target is only assigned when external storage is mounted. It lies in
            // the app's own files, so no other app can swap the file between check and install.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                updateDir = new File(getFilesDir(), "/dalletec/download/");
                // The file is named after the title string, e.g. a title of "App" gives App.apk in
                // the download folder.
                updateFile = new File(updateDir.getPath(), getResources().getString(titleId) + ".apk");
            }
            updateNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            updateIntent = new Intent(this, NewMainActivity.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // From API 31, a mutability flag must be given or creation throws.
                updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
            }

            builder = new Notification.Builder(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26 a notification without a channel is not shown.
                updateNotificationManager.createNotificationChannel(new NotificationChannel("update", getString(titleId), NotificationManager.IMPORTANCE_LOW));
                builder.setChannelId("update");
            }
            builder.setContentTitle(getString(titleId));
            builder.setSmallIcon(R.mipmap.icon);
            builder.setContentText(getString(R.string.settingAppDownStart));
            builder.setContentIntent(updatePendingIntent);
            updateNotification = builder.build();
            // Auto-cancel removes the notice when the user taps it.
            updateNotification.flags = Notification.FLAG_AUTO_CANCEL;
            updateNotificationManager.notify(NOTIFICATION_FLAG, updateNotification);
            //开启一个新的下载线程
            Thread updateThread = new Thread(new updateRunnable());
            updateThread.start();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Built during construction on the main thread, so handleMessage runs there and can update
     * notifications once the worker is done.
     */
    private Handler updateHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_COMPLETE:
                    // A file:// address may not leave the app (API 24+), so the installer gets a
                    // content:// one from the app's FileProvider, with read permission.
                    Uri uri = FileProvider.getUriForFile(UpdataServer.this, getPackageName() + ".fileprovider", updateFile);
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                    installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        updatePendingIntent = PendingIntent.getActivity(UpdataServer.this, 0, installIntent, PendingIntent.FLAG_IMMUTABLE);
                    } else {
                        updatePendingIntent = PendingIntent.getActivity(UpdataServer.this, 0, installIntent, 0);
                    }
                    builder.setContentTitle(getString(titleId));
                    builder.setContentText(getString(R.string.settingAppDownComplete));
                    builder.setContentIntent(updatePendingIntent);
                    updateNotification = builder.build();
                    // Completion plays the default sound (from API 26 the silent channel decides).
                    // Tapping the notification opens the package installer on the downloaded file.
                    updateNotification.defaults = Notification.DEFAULT_SOUND;
                    updateNotificationManager.notify(NOTIFICATION_FLAG, updateNotification);
                    break;

                case DOWNLOAD_FAIL:
                    // Without update info the intent set in onStartCommand stays, so tapping opens
                    // the main screen. A required update ("y") opens the mandatory upgrade screen,
                    // any other value the about screen.
                    if (appInfo != null) {
                        if (appInfo.getRequired().equals("y")) {
                            updateIntent = new Intent(UpdataServer.this, MandatoryUpgradeActivity.class);
                        } else {
                            updateIntent = new Intent(UpdataServer.this, AboutOkOkActivity.class);
                        }
                    }
                    updateIntent.putExtra("JsonAppUpdateInfo", appInfo);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        updatePendingIntent = PendingIntent.getActivity(UpdataServer.this, 0, updateIntent, PendingIntent.FLAG_IMMUTABLE);
                    } else {
                        updatePendingIntent = PendingIntent.getActivity(UpdataServer.this, 0, updateIntent, 0);
                    }

                    builder.setContentIntent(updatePendingIntent);
                    builder.setContentText(getString(R.string.settingAppDownFailed));
                    updateNotification = builder.build();

                    updateNotification.flags = Notification.FLAG_AUTO_CANCEL;
                    updateNotification.defaults = Notification.DEFAULT_SOUND;
                    updateNotificationManager.notify(NOTIFICATION_FLAG, updateNotification);
                    break;

                default:
                    stopService(updateIntent);
                    break;
            }
            // The download is over either way, so the service stops.
            stopSelf();
            return true;
        }
    });

    class updateRunnable implements Runnable {
        /**
         * One message per runnable, sent once when run() finishes. It reports failure unless the
         * download is verified.
         */
        Message m = updateHandler.obtainMessage(DOWNLOAD_FAIL);

        @Override
        public void run() {
            try {
                // When storage was not mounted, updateDir is null and the resulting exception
                // reaches the catch below, so failure is reported.
                if (!updateDir.exists()) {
                    updateDir.mkdirs();
                }
                if (!updateFile.exists()) {
                    updateFile.createNewFile();
                }
                long downloadSize = downloadUpdateFile(url, updateFile);
                // An empty body returns 0, which leaves m.what at DOWNLOAD_FAIL.
                if (downloadSize > 0) {
                    if (isSignedLikeThisApp(updateFile)) {
                        m.what = DOWNLOAD_COMPLETE;
                    } else {
                        // A file that fails the check is deleted so it cannot be installed from
                        // the notice later.
                        updateFile.delete();
                        m.what = DOWNLOAD_FAIL;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                m.what = DOWNLOAD_FAIL;
            }
            updateHandler.sendMessage(m);
        }
    }

    /**
     * Streams the body at url into saveFile, replacing any old content, and returns the bytes
     * written while posting throttled progress notices.
     */
    public long downloadUpdateFile(String url, File saveFile) throws Exception {
        int currSize = 0;
        HttpURLConnection urlCon = null;
        InputStream input = null;
        FileOutputStream fos = null;

        try {
            URL downloadUrl = new URL(url);
            LogUtil.i("http", "WEB_IP: " + url);
            urlCon = (HttpURLConnection) downloadUrl.openConnection();
            // Asking for the identity encoding keeps the body uncompressed, so the content length
            // matches the bytes read and the percentage math holds.
            urlCon.setRequestProperty("Accept-Encoding", "identity");
            urlCon.setConnectTimeout(10000);
            urlCon.setReadTimeout(20000);
            int totalSize = urlCon.getContentLength();
            LogUtil.i("http" + urlCon.getContentType(), "updateTotalSize: " + totalSize);

            // A 404 is turned into an exception; for other error codes getInputStream throws on
            // its own.
            if (urlCon.getResponseCode() == 404) {
                throw new Exception("fail!");
            }

            input = urlCon.getInputStream();
            fos = new FileOutputStream(saveFile, false);
            byte[] buffer = new byte[1024 * 4];
            int readSize = 0;
            long updateTotalSize = 0;
            while ((readSize = input.read(buffer)) > 0) {
                fos.write(buffer, 0, readSize);
                updateTotalSize += readSize;
                //限制进度通知的刷新频率
                if (currSize == 0 || ((int) ((updateTotalSize * 100l / totalSize)) - 10) > currSize) {
                    currSize += 3;
                    int nowSize = (int) (updateTotalSize * 100 / totalSize);
                    LogUtil.i("http", "totalSize: " + updateTotalSize);
                    showDownLoadProgress(nowSize, updateTotalSize, totalSize);
                }
            }

            return updateTotalSize;
        } finally {
            if (urlCon != null) {
                urlCon.disconnect();
            }
            if (input != null) {
                input.close();
            }
            if (fos != null) {
                fos.close();
            }
        }

    }

    /**
     * Accepts the APK only when it parses, carries at least one signature, has this app's package
     * name, and its signature set equals the installed app's.
     */
    private boolean isSignedLikeThisApp(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) {
                return false;
            }
            // Sets make the comparison ignore order and duplicates; both sides must hold exactly
            // the same certificates.
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only works when started.
        return null;
    }

    /**
     * 在状态栏通知显示下载进度
     */
    private void showDownLoadProgress(int persent, long currentSize, int totalSize) {
        // A fresh layout is built for each update and placed on the shared notification, replacing
        // the one before.
        RemoteViews contentView = new RemoteViews(this.getPackageName(), R.layout.item_download_notice);
        contentView.setImageViewResource(R.id.download_image, R.mipmap.icon);
        contentView.setTextViewText(R.id.download_text, getString(R.string.settingAppDown) + persent + "%");
        updateNotification.contentView = contentView;
        // The bar's maximum is the total size in bytes and its value the bytes read so far, so it
        // matches the percent text.
        contentView.setProgressBar(R.id.download_progress_horizontal, totalSize, (int) currentSize, false);
        updateNotificationManager.notify(NOTIFICATION_FLAG, updateNotification);
    }

}

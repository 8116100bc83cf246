/*
 * Downloads one file over HTTP into the app's files directory on a background thread and, when
 * asked, opens the package installer on it through a FileProvider URI. startDownload marks a
 * download as running and starts the service. The worker thread clears that mark and stops the
 * service when it is done, so only one download runs at a time.
 */
package com.android.dazhihui.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.dazhihui.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载新版本安装包到应用的 files 目录，下载完可打开安装界面。
 */
public class DownloadService extends Service {
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_INSTALL = "install";
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    /**
     * Static and volatile because it is set on the caller's thread and cleared on the download
     * thread.
     */
    private static volatile boolean running;

    /**
     * 开始下载url；silent为false时提示开始下载，install为true时下载完打开安装界面。已在下载或url为空时返回false
     */
    public static boolean startDownload(Context ctx, String url, boolean silent, boolean install) {
        if (running || TextUtils.isEmpty(url)) {
            return false;
        }
        // Set before startService, so a second call made right after sees it.
        running = true;
        Intent intent = new Intent(ctx, DownloadService.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_INSTALL, install);
        ctx.startService(intent);
        if (!silent) {
            Toast.makeText(ctx, R.string.download_started, Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        // Network I/O may not run on the main thread, which is where onStartCommand is called.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = download(intent.getStringExtra(EXTRA_URL));
                if (file != null && intent.getBooleanExtra(EXTRA_INSTALL, false)) {
                    install(file);
                }
                running = false;
                // stopSelf(startId) stops the service only if no later start has arrived.
                stopSelf(startId);
            }
        }).start();
        // A killed service is not restarted.
        return START_NOT_STICKY;
    }

    // The downloaded file, or null when the download failed.
    private File download(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        // Example: a URL path ending in /files/new.apk saves new.apk, and with no last segment the
        // name is update.apk. An existing file of that name is overwritten.
        File file = new File(getFilesDir(), TextUtils.isEmpty(name) ? "update.apk" : name);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // A non-200 status returns before the file is created.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int count; (count = in.read(buffer)) > 0;) {
                    out.write(buffer, 0, count);
                }
            }
            return file;
        } catch (IOException e) {
            // Removes a partly written file.
            file.delete();
            return null;
        }
    }

    private void install(File file) {
        // The authority is the package name plus ".download", which must match a FileProvider
        // declared for the app.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".download", file);
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, APK_TYPE);
        // NEW_TASK is needed to start an activity from a service, and the read grant lets the
        // installer open the URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Queues a file download with the system DownloadManager into the public Downloads directory and
 * keeps the returned id, so a completion receiver can match the broadcast against getDownloadId. A
 * caller builds it with a Context, calls one of the download overloads and gets true only when the
 * request was actually enqueued.
 */
package com.fennotix.common.base;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.fennotix.common.util.LOG;

import java.io.File;

/**
 * 后台版本更新
 */
public class Updater {
    public final static String TAG = Updater.class.getSimpleName();
    private Context context;
    private long downloadId;

    public Updater(Context context) {
        this.context = context;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public boolean download(String url) {
        Uri uri = Uri.parse(url);
        // The name is the URL's last path segment; for example, a path ending in /files/app.apk
        // gives app.apk, which becomes both the title and the saved file name.
        String fileName = uri.getLastPathSegment();
        return download(url, fileName);
    }

    public boolean download(String url, String fileName) {
        // Stays false when the context is null, the download service is missing or throws, the
        // request cannot be built from the URI, or the Downloads directory neither exists nor can
        // be created.
        boolean downLoadOk = false;

        if (context != null) {
            DownloadManager downloadManager = null;
            try {
                downloadManager = ((DownloadManager) context
                        .getSystemService(Context.DOWNLOAD_SERVICE));
                if (downloadManager == null) {
                    return downLoadOk;
                }
            }
            catch (Exception e) {
                LOG.e(TAG, e);
                return downLoadOk;
            }
            Uri uri = Uri.parse(url);
            DownloadManager.Request req = null;
            try {
                req = new DownloadManager.Request(uri);
            }
            catch (Throwable e) {
                LOG.d(TAG, "add download task error:" + e);
                return downLoadOk;
            }
            String mimeType = null;
            // Only names ending in .apk get the package-archive MIME type; other files are queued
            // without one.
            if (fileName.endsWith(".apk")) {
                mimeType = "application/vnd.android.package-archive";
            }

            if (!TextUtils.isEmpty(mimeType)) {
                req.setMimeType(mimeType);
            }
            req.setTitle(fileName);
            req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                    | DownloadManager.Request.NETWORK_WIFI);
            req.setVisibleInDownloadsUi(true);

            File destinationDir = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (destinationDir != null
                    && (destinationDir.exists() || destinationDir.mkdirs())) {
                req.setDestinationInExternalPublicDir(
                        Environment.DIRECTORY_DOWNLOADS, fileName);
                // Each successful enqueue overwrites the id, so only the latest download is
                // tracked.
                downloadId = downloadManager.enqueue(req);
                downLoadOk = true;
            }
        }

        return downLoadOk;
    }

}

/*
 * Starts a file download through the system DownloadManager, and opens the URL with an ACTION_VIEW
 * Intent when that path reports failure. The two shorter executeDownloader overloads fill in
 * defaults and pass them on to the full overload, which calls download. download takes a file name
 * from the URL's last path segment or from the title. It forces an APK name and MIME type when
 * asked, saves to the public Downloads directory and enqueues the request.
 */
package com.fennotix.common.util;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.fennotix.gamenews.R;

import java.io.File;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * <ul>
 * <li>通过DownloadManager组件实现下载文件，失败时改用Intent打开下载链接</li>
 * </ul>
 * 
 */

public class FileDownloaderUtil {

    public static final String TAG = FileDownloaderUtil.class
            .getSimpleName();

    private FileDownloaderUtil()
    {

    }

    public static void executeDownloader(String downloadUrl, String title,
            Context context, boolean isUseDefaultName)
    {

        // Defaults: no MIME type, no extra request headers, and the toast after enqueueing is
        // shown.
        executeDownloader(downloadUrl, title, context, isUseDefaultName, null,
                null);
    }

    public static void executeDownloader(String downloadUrl, String title,
            Context context, boolean isUseDefaultName, String mimeType,
            List<BasicHeader> headers)
    {
        executeDownloader(downloadUrl, title, context, isUseDefaultName,
                mimeType, headers, true);
    }

    public static void executeDownloader(String downloadUrl, String title,
            Context context, boolean isUseDefaultName, String mimeType,
            List<BasicHeader> headers, boolean isToNotify)
    {
        // 调用系统的DownLoadManager()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) // API level >= 9：
                                                                      // system use
                                                                      // DownloadManager
        {
            // Only a true result ends here; a false result falls through to the Intent fallback,
            // and below API level 9 download is never tried at all.
            if (download(downloadUrl, title, isUseDefaultName, context,
                    mimeType, headers, isToNotify)) {
                return;
            }

        }
        // fall back to opening the URL with an Intent

        try
        {
            // The fallback hands the URL to whatever activity handles ACTION_VIEW; an exception
            // such as ActivityNotFoundException is only logged, so the caller gets no signal
            // either way.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
            context.startActivity(intent);
        }
        catch (Exception e)
        {
            LOG.e(TAG, e);
        }
    }

    /**
     * Returns true once the request is enqueued, and false on a null context, no DownloadManager,
     * no usable file name, a rejected URI or an unusable Downloads directory; exceptions from the
     * later steps such as enqueue are not caught here.
     */
    public static boolean download(String url, String title,
            boolean isUseDefaultName, Context context, String mimeType,
            List<BasicHeader> headers, boolean isToNotify)
    {

        if (context == null) {
            return false;

        }

        DownloadManager downloadManager = null;
        try {
            // getSystemService may return null or throw; both make this method return false so the
            // caller falls back.
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

            if (downloadManager == null) {

                return false;
            }
        } catch (Exception e) {

            LOG.e(TAG, e);
            return false;
        }
        Uri uri = Uri.parse(url);

        String pathSegment = uri.getLastPathSegment();

        // Example: with no path segment and title "News" the file name is "News"; with no title it
        // is "default.apk" when isUseDefaultName is true, and otherwise false is returned.
        if (TextUtils.isEmpty(pathSegment)) {
            if (!TextUtils.isEmpty(title)) {

                pathSegment = title;
            }
            else {
                if (isUseDefaultName) {
                    pathSegment = "default.apk";
                } else {
                    return false;
                }
            }

        }

        // From here on the title is never empty, because the file name it falls back to is
        // non-empty at this point.
        if (TextUtils.isEmpty(title)) {
            title = pathSegment;
        }

        DownloadManager.Request downloadRequest;
        try {
            // The Request constructor throws for URIs it does not accept; that becomes a false
            // return and so leads to the Intent fallback.
            downloadRequest = new DownloadManager.Request(uri);
        } catch (Throwable throwable) {

            LOG.d(TAG, "add download task error:" + throwable);
            return false;
        }

        // null headers, as the shorter overloads pass, add none.
        if (headers != null) {
            // Headers are added by name and value in list order.
            for (Header header : headers) {
                downloadRequest.addRequestHeader(header.getName(),
                        header.getValue());
            }
        }

        // VISIBILITY_VISIBLE_NOTIFY_COMPLETED exists only from API level 11; on older levels the
        // request keeps its default notification behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {// api 11
            downloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        }

        // Example: segment "game" becomes "game.apk" and "game.apk" is left as is; the title was
        // fixed above, so it stays "game".
        if (isUseDefaultName) {
            if (!pathSegment.endsWith(".apk")) {
                pathSegment = pathSegment + ".apk";
            }
        }

        // Any name ending in .apk forces the package-archive MIME type and overrides a mimeType
        // the caller passed; otherwise the caller's value is used only if it is non-empty.
        if (isUseDefaultName || pathSegment.endsWith(".apk")) {
            mimeType = "application/vnd.android.package-archive";
        }

        if (!TextUtils.isEmpty(mimeType)) {

            downloadRequest.setMimeType(mimeType);

        }

        downloadRequest.setTitle(title);

        // The public Downloads directory must exist or be creatable; otherwise false is returned
        // before anything is enqueued.
        File downLoadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        if (downLoadDir == null) {
            return false;
        }
        else if (!downLoadDir.exists() && !downLoadDir.mkdirs()) {

            return false;
        }

        downloadRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, pathSegment);

        downloadManager.enqueue(downloadRequest);

        // The toast appears only after a successful enqueue; both shorter overloads pass true
        // here.
        if (isToNotify) {

            Toast.makeText(context, R.string.toast_download_app,
                    Toast.LENGTH_LONG).show();
        }

        return true;
    }
}

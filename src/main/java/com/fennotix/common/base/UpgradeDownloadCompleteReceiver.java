/*
 * Listens for DownloadManager completion broadcasts, picks out the one whose id equals the stored
 * downloadId, looks up the downloaded file's local URI and offers to install it through a dialog.
 * The owner calls registerReceiver, which registers on the context given to the constructor, and
 * later unregisterReceiver. onReceive stores the found path in newerVersionName, which the
 * dialog's confirm button reads.
 */
package com.fennotix.common.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.widget.Toast;

import com.fennotix.common.util.UpdateUtil;

public class UpgradeDownloadCompleteReceiver extends BroadcastReceiver {
    public final static String TAG = UpgradeDownloadCompleteReceiver.class
            .getSimpleName();

    /**
     * Must be set, through the constructor or setDownloadId, to the id returned when the download
     * was enqueued, because completions with any other id are ignored.
     */
    private long downloadId;

    private String newerVersionName;

    private Context srcContext;

    public UpgradeDownloadCompleteReceiver(Context context) {
        srcContext = context;
    }

    public UpgradeDownloadCompleteReceiver(Context context, long downloadId) {
        this.srcContext = context;
        this.downloadId = downloadId;
    }

    public void registerReceiver() {
        IntentFilter filter = new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        srcContext.registerReceiver(this, filter);
    }

    public void unregisterReceiver() {
        srcContext.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            long completedId = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            if (completedId == downloadId) {
                String savePath = null;
                DownloadManager downloadManager = (DownloadManager) context
                        .getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Query query = new DownloadManager.Query()
                        .setFilterById(downloadId);
                // The query is filtered to this one id, so the cursor holds at most its row; the
                // finally block closes the cursor whether or not a row was found.
                Cursor cursor = downloadManager.query(query);
                try {
                    if (cursor.moveToFirst()) {
                        savePath = cursor
                                .getString(cursor
                                        .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    }
                    else {
                        // No row is left for this download, so there is no reason to read.
                        Toast.makeText(context, "下载失败！",
                                Toast.LENGTH_LONG).show();
                    }
                } finally {
                    cursor.close();
                }

                // A null path means no row was found, so no dialog appears.
                if (savePath != null) {
                    newerVersionName = savePath;
                    showInstallDialog();
                }
            }
        }
    }

    protected void showInstallDialog() {

        // The dialog appears only when the receiver was created with an Activity that is not
        // finishing; with an application or service context the method returns silently.
        if (srcContext instanceof Activity) {
            Activity activity = (Activity) srcContext;
            if (activity.isFinishing()) {
                return;
            }
        }
        else {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(srcContext);
        builder.setTitle("版本升级替换");
        builder.setMessage("已完成新版本的下载，是否现在更新到最新版本！");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UpdateUtil.installApk(srcContext, newerVersionName.replace("file://", ""));
            }
        });
        // Cancel only dismisses the dialog and leaves the downloaded file in place.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }
}

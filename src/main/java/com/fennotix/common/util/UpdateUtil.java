/*
 * Hands an APK file to the system package installer through an ACTION_VIEW intent with an absolute
 * file: Uri, then calls AppBase.exit().
 */
package com.fennotix.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fennotix.common.base.AppBase;

import java.io.File;

public class UpdateUtil {
    
    public static final String TAG = UpdateUtil.class.getSimpleName();
    
    private UpdateUtil() {}
    
    public static void installApk(Context ctx, String filePath) { 
        File apkfile = new File(filePath); 

        // A missing file does nothing and reports nothing.
        if (apkfile.exists()) { 
            Intent intent = new Intent(Intent.ACTION_VIEW); 
            LOG.i(TAG, "filepath=" + apkfile.toString() + "  " + apkfile.getPath());
            // NEW_TASK lets the installer start from a Context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + apkfile.toString()), 
                    "application/vnd.android.package-archive"); 
            ctx.startActivity(intent); 
            AppBase.exit();
        } 
    }    
}

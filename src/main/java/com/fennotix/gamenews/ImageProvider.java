/*
 * Serves image files that the app has downloaded under its external pictures directory through
 * content URIs with this provider's authority; DetailHandler stores such URIs as an image's local
 * path. openFile maps the URI path onto that directory through getFileHandle, refuses any file
 * whose canonical path lies outside it, and opens the file read-only. The query, insert, update,
 * delete and getType methods do no work and return null or 0.
 */
package com.fennotix.gamenews;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import com.fennotix.common.base.AppBase;
import com.fennotix.common.util.LOG;
import com.fennotix.common.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;

/**
 * 实现该应用客户端保存图像文件读取的ContentProvider。
 */
public class ImageProvider extends ContentProvider {

    public static final String AUTHORITY = "com.fennotix.gamenews.imageprovider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    private final static String TAG = ImageProvider.class.getSimpleName();

    /**
     * 获取图像对应的文件句柄对象
     * @param context 上下文
     * @param uri 图像标识
     * @return 文件句柄对象，如果uri没有路径，则返回null
     * @throws JSONException 可能抛出该异常
     */
    public static File getFileHandle(Context context, Uri uri) throws JSONException {
        File fhandle = null;

        // 通过uri获取对应文件的相对路径
        List<String> pathlist = uri.getPathSegments();
        if (pathlist == null) {
            return null;
        }
        String rel_path = StringUtil.join(File.separator, pathlist);

        // 添加文件在Android设备中的空间路径
        File cacheDir = AppBase.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        String absolutePath = cacheDir.getAbsolutePath() + File.separator + rel_path;
        fhandle = new File(absolutePath);
        return fhandle;
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ParcelFileDescriptor fdesc = null;

        // The mode argument is not consulted, so files are always opened read-only.
        int rwMode = ParcelFileDescriptor.MODE_READ_ONLY;
        File fhandle = null;
        try {
            fhandle = getFileHandle(getContext(), uri);
            if (fhandle != null) {
                File baseDir = AppBase.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                // Canonical paths resolve ".." segments, so a URI whose path resolves outside the
                // pictures directory is reported as not found instead of being opened.
                if (!isInsideDir(baseDir, fhandle)) {
                    throw new FileNotFoundException(uri.toString());
                }
                fdesc = ParcelFileDescriptor.open(fhandle, rwMode);
            }
        } catch (JSONException e) {
            // A JSONException is only logged, and the method then returns null.
            LOG.e(TAG, e);
        }

        return fdesc;
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            // The separator is appended so that a sibling such as Pictures2/a.jpg does not match a
            // base of Pictures; the base directory itself also fails the test. An IOException
            // counts as outside.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
        String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

}

/*
 * Downloads an image over HTTP into a local file, either at a path the caller gives or under the
 * app's external Pictures directory with a generated name. The static download helpers build an
 * instance and call downloadFromHttp. That method settles the file name and skips the fetch when
 * the file already exists. Otherwise it opens the HTTP stream, creates the file and its
 * directories, and copies the bytes. localPath, fileName and filePath are per-instance state; the
 * default constructor leaves the name unset so the first download generates it.
 */
package com.fennotix.common.util;

import android.os.Environment;

import com.fennotix.common.base.AppBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <ul>
 * <li>支持从http网络下载图片到本地</li>
 * </ul>
 * 
 * 
 */

public class ImageDownloader
{

    public static final String TAG = ImageDownloader.class.getSimpleName();

    /**
     * Target directory; when it is null, an auto-named download returns false.
     */
    private String localPath;
    /**
     * Null until a name is generated or given; once set it is kept, so later downloads on the same
     * instance reuse the same name.
     */
    private String fileName;
    /**
     * Full target path, always set together with fileName.
     */
    private String filePath;

    public ImageDownloader()
    {
        // 获取SD卡可用的外部存储的Picture文件目录，若SD卡拔掉，返回为空，下载失败
        File dir = AppBase.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        localPath = dir == null ? null : dir.getAbsolutePath();

        // 默认文件名在下载时按时间（年月日时分秒）和网址的散列生成，如“image_20131022195607_1a2b3c4d.jpg”
        fileName = null;

        filePath = null;
    }

    public ImageDownloader(final String filePath)
    {
        // getParent is null for a bare name such as "a.jpg"; localPath is then null, but it is
        // only read while fileName is null, which this constructor never leaves.
        File file = new File(filePath);
        String localPath = file.getParent();
        String fileName = file.getName();
        this.localPath = localPath;
        this.fileName = fileName;
        this.filePath = filePath;
    }

    /**
     * 用自动生成的文件名下载
     * 
     * @param urlPath
     * @return include filename
     */
    public static String download(String urlPath)
    {
        // A fresh instance per call, so each call generates its own name; the full path is
        // returned on success and null on failure.
        ImageDownloader loader = new ImageDownloader();
        boolean rtn = loader.downloadFromHttp(urlPath);
        return rtn ? loader.getFilePath() : null;
    }

    /**
     * 用指定路径和文件名download
     * 
     * @param urlPath
     *            http链接
     * @param filePath
     *            本地完整的路径名，文件名包含文件的后缀名
     * @return 成功true，失败false
     */
    public static boolean download(String urlPath, String filePath)
    {
        // An existing file at filePath counts as success without any network access.
        ImageDownloader loader = new ImageDownloader(filePath);
        return loader.downloadFromHttp(urlPath);
    }

    /**
     * 从给定的网络地址下载图片
     */
    public boolean downloadFromHttp(String urlPath)
    {
        // 判断文件名是否存在（自动下载的）
        if (null == fileName)
        {
            if (null == localPath)
            {
                return false;
            }
            // The suffix returned by StringUtil.getSuffix is appended unchanged; null means the
            // name gets no suffix.
            String suffix = StringUtil.getSuffix(urlPath);
            if (null == suffix)
            {
                suffix = "";
            }
            // Names have one-second resolution; the address's hash tells apart two addresses
            // downloaded within the same second.
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            String date = sDateFormat.format(new Date());
            // Example: a URL whose hashCode is 255 gives the hash part "ff"; a negative hashCode
            // gives eight hex digits, because toHexString prints the two's-complement bits.
            fileName = "image_" + date + "_" + Integer.toHexString(urlPath.hashCode()) + suffix;
            // 路径+“/”+文件名
            filePath = localPath + File.separator + fileName;
        }

        boolean rtn = true;
        // Any existing file at the path is treated as a finished download, whatever its content,
        // and no request is made.
        if (isFileExist(filePath))
        {
            // 判断此图片是否已经下载了
            rtn = true;
        }
        else
        {
            InputStream is;
            try
            {
                is = getHttpInputStream(urlPath);
                // The stream is opened before the file is created, so a failed connection throws
                // before any file is made; downloadImage closes the stream.
                File file = createFile(filePath);
                downloadImage(file, is);
                rtn = true;
            }
            catch (IOException e)
            {
                // Only IOException is caught; other exceptions reach the caller. A file left
                // partly written is removed, so a later download does not take it as done.
                rtn = false;
                new File(filePath).delete();
                LOG.e(TAG, e);
            }
        }
        return rtn;
    }

    /**
     * Null on a default-constructed instance until downloadFromHttp has generated a name, and
     * still null if that call stopped for lack of a directory.
     */
    public String getFilePath()
    {
        return filePath;
    }

    /** 把输入流写入到指定文件 */
    private void downloadImage(File file, InputStream is) throws IOException
    {
        FileOutputStream fs = null;
        try
        {
            // Copies in 4096-byte chunks; read returns -1 only at end of stream, and each write
            // stores just the len bytes actually read.
            byte[] buffer = new byte[4096];
            int len;
            fs = new FileOutputStream(file);

            while ((len = is.read(buffer)) != -1)
            {
                fs.write(buffer, 0, len);
            }
            fs.flush();
        }

        finally
        {
            // Both streams are closed even when copying fails; an IOException from closing is only
            // logged, while one from the copy still propagates to downloadFromHttp.
            try
            {
                if (fs != null)
                {
                    fs.close();
                }
                if (is != null)
                {
                    is.close();
                }
            }
            catch (IOException e)
            {
                LOG.e(TAG, e);
            }
        }
    }

    /** 获取HTTP响应输入流 */
    private InputStream getHttpInputStream(String urlPath) throws IOException
    {
        URL url = new URL(urlPath);
        // getInputStream connects and throws an IOException when the connection fails or the
        // server answers with an error status.
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        return conn.getInputStream();
    }

    /** 判断文件是否存在 */
    private boolean isFileExist(String fileName)
    {
        File file = new File(fileName);
        return file.exists();
    }

    /**
     * 创建文件，若文件的目录不存在，则先创建目录
     */
    private File createFile(String fileName) throws IOException
    {
        File file = new File(fileName);
        File parent = file.getParentFile();
        // mkdirs creates every missing directory level; its result and createNewFile's are
        // ignored. A still-missing directory surfaces as an IOException when the file is opened
        // for writing.
        if (parent.exists())
        {
            if (!parent.isDirectory())
            {
                parent.mkdirs();
            }
        }
        else
        {
            parent.mkdirs();
        }
        // createNewFile returns false without error when the file already exists; the
        // FileOutputStream opened later then truncates it.
        file.createNewFile();
        return file;
    }

}

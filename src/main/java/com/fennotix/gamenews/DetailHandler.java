package com.fennotix.gamenews;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fennotix.common.base.AppBase;
import com.fennotix.common.util.ImageDownloader;
import com.fennotix.common.util.LOG;
import com.fennotix.gamenews.entity.ImageHost;
import com.fennotix.gamenews.entity.ImageInfo;
import com.fennotix.gamenews.entity.NewsContent;
import com.fennotix.gamenews.entity.NewsItem;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import org.json.JSONException;

/**
 * 新闻内容详情的异步信息处理器，包括下载图片等
 *
 */
public class DetailHandler extends Handler {

    public static final String TAG = DetailHandler.class.getSimpleName();

    /**
     * 构造方法，使用系统默认创建线程
     */
    public DetailHandler() {
        super();
    }

    /**
     * 使用对应的接口回调创建该对象实例
     * @param cb 用于增加回调的实例
     */
    public DetailHandler(Callback cb) {
        super(cb);
    }

    /**
     * 同{@link android.os.Handler#Handler(android.os.Looper)}
     * @param looper 系统自带参数
     */
    public DetailHandler(Looper looper) {
        super(looper);
    }

    /**
     * 同{@link android.os.Handler#Handler(android.os.Looper, android.os.Handler.Callback)}
     * @param looper 系统自带参数
     * @param cb 用于增加回调的实例
     */
    public DetailHandler(Looper looper, Callback cb) {
        super(looper, cb);
    }

    /**
     * 处理所有接收到的消息，根据消息代码跳转到不同的事务处理流程
     * @param msg 被处理的消息
     */
    @Override
    public void handleMessage(Message msg) {
        // Runs on this handler's looper. MyApp builds it on the "DetailGetter" thread, so the
        // blocking downloads below stay off the main thread.
        switch (msg.what) {
            // MSG_GLOBAL_DOWNLOAD_NEWS_IMAGE expects these inputs: obj is the Handler to notify, or
            // null. arg1 indexes ImageHost.IMAGE_TYPE_LABEL_ARRAY. arg2 is echoed back as arg1 in
            // the reply. The data bundle holds an ImageInfo under "imageinfo".
            case BaseActivity.MSG_GLOBAL_DOWNLOAD_NEWS_IMAGE: {
                // 获取Handler回调对象
                Handler target = (Handler) (msg.obj);
                // 获取图像对应的image index
                int index = msg.arg1;
                // 从Bundle中提取出图像对象
                ImageInfo image = msg.getData().getParcelable("imageinfo");

                File downFile = AppBase.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                String downPath = downFile.getAbsolutePath();

                // 获取uri定义的路径
                String rel_path = ImageHost.IMAGE_TYPE_LABEL_ARRAY[index] + File.separator + image.getUri();
                // For example, label "L" and uri "a.jpg" give "<pictures dir>/L/a.jpg".
                String local_path = downPath + File.separator + rel_path;
                // A uri with ".." segments can resolve outside the pictures directory. Such an
                // image is only logged: nothing is downloaded and target is not told.
                if (!isInsideDir(downFile, new File(local_path))) {
                    LOG.e(TAG, "invalid image path " + image.getUri());
                    break;
                }

                // 下载该图片到本地
                String url = image.getUrlList().get(0);
                boolean isDownloaded = ImageDownloader.download(url, local_path);
                if (isDownloaded) {
                    // 下载成功，通知调用该方法的对象
                    rel_path = ImageProvider.CONTENT_URI.toString() + File.separator + rel_path;
                    image.setLocalPath(rel_path);

                    if (target != null) {
                        // The reply keeps the request's code and its original bundle, so the
                        // receiver can match it to its request.
                        Message imsg = new Message();
                        imsg.what = BaseActivity.MSG_GLOBAL_DOWNLOAD_NEWS_IMAGE;
                        imsg.obj = image;
                        imsg.arg1 = msg.arg2;
                        imsg.setData(msg.getData());
                        target.sendMessage(imsg);
                    }

                    LOG.i(TAG, "download image from " + url + " success.");
                    // The same ImageInfo instance goes to target and to the database thread.
                    sendSaveImageInfo(image);
                } else {
                    // On failure the local path stays unset, target is not notified and nothing is
                    // saved.
                    LOG.e(TAG, "download image from " + url + " failed!");
                }

            }
            break;
            // MSG_GLOBAL_DOWNLOAD_NEWS_CONTENT takes a NewsItem in obj and fetches its content
            // synchronously. A null result or a JSONException is only logged, and the sender gets
            // no reply.
            case BaseActivity.MSG_GLOBAL_DOWNLOAD_NEWS_CONTENT: {
                NewsItem item = (NewsItem) (msg.obj);

                try {
                    NewsContent content = item.getContentFromNetwork();
                    if (content != null) {
                        sendSaveContentMsg(content);
                        String sinfo = MessageFormat.format("download content with news id {0} success.",
                                item.getNewsId());
                        LOG.i(TAG, sinfo);
                    } else {
                        String sinfo = MessageFormat.format("download content with news id {0} failed!",
                                item.getNewsId());
                        LOG.e(TAG, sinfo);
                    }
                } catch (JSONException e) {
                    LOG.e(TAG, e);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The trailing separator stops a sibling such
     * as "Pictures2" from matching "Pictures". The directory itself, or any IOException, counts as
     * outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns false when the database handler's queue did not accept the message.
     */
    public static boolean sendSaveImageInfo(ImageInfo image) {
        Message sMsg = new Message();
        sMsg.what = BaseActivity.MSG_GLOBAL_SAVE_IMAGE_INFO;
        sMsg.obj = image;
        return MyApp.getDbIoHandler().sendMessage(sMsg);
    }

    public static boolean sendSaveContentMsg(NewsContent content) {
        Message sMsg = new Message();
        sMsg.what = BaseActivity.MSG_GLOBAL_SAVE_NEWS_CONTENT;
        sMsg.obj = content;
        return MyApp.getDbIoHandler().sendMessage(sMsg);
    }
}

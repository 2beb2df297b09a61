package com.fennotix.common.bitmap;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.fennotix.common.util.ImageDownloader;
import com.fennotix.common.util.LOG;
import com.fennotix.common.util.ToolUtil;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads each url once into a disk cache folder and hands the file (as a file:// uri) to a
 * listener on the main thread. Work runs on a small pool; it waits while paused and is skipped
 * once tasks are to exit early.
 */
public class FileFetcher {

    public static final String TAG = FileFetcher.class.getSimpleName();

    /**
     * Told of a finished fetch on the main thread; path is the file's uri, or null on failure.
     */
    public interface FileCompletedListener {
        void onComplete(Object data, String path);
    }

    private static final int THREAD_COUNT = 2;

    protected final Context context;
    private final File cacheDir;
    private final ExecutorService executor = Executors.newFixedThreadPool(THREAD_COUNT);
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Object pauseLock = new Object();
    private boolean pauseWork = false;
    private volatile boolean exitTasksEarly = false;

    public FileFetcher(Context context, String cacheDirName) {
        this.context = context.getApplicationContext();
        this.cacheDir = new File(context.getCacheDir(), cacheDirName);
    }

    /**
     * Fetches url into the cache with no listener, so that a later load finds it there.
     */
    public void loadFile(String url) {
        loadFile(url, null);
    }

    public void loadFile(final String url, final FileCompletedListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                waitWhilePaused();
                if (exitTasksEarly) {
                    return;
                }
                final File file = fetch(url);
                final Object data = file == null ? null : process(file);
                if (listener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete(data,
                                    file == null ? null : Uri.fromFile(file).toString());
                        }
                    });
                }
            }
        });
    }

    /**
     * Work done on the fetched file before the listener is told; the result is its data.
     */
    protected Object process(File file) {
        return null;
    }

    /**
     * The cached file of url, downloaded first if it is not there yet; null on failure. Each
     * thread downloads into a part file of its own, so different urls are fetched side by side and
     * the cache file appears only whole.
     */
    protected File fetch(String url) {
        File file = getCacheFile(url);
        if (!file.isFile()) {
            cacheDir.mkdirs();
            File part = new File(file.getPath() + "." + Thread.currentThread().getId() + ".part");
            part.delete();
            boolean fetched = ImageDownloader.download(url, part.getPath()) && part.renameTo(file);
            part.delete();
            if (!fetched && !file.isFile()) {
                LOG.e(TAG, "fetch " + url + " failed!");
                return null;
            }
        }
        return file;
    }

    public File getCacheFile(String url) {
        return new File(cacheDir, ToolUtil.getStringSha1(url));
    }

    private void waitWhilePaused() {
        synchronized (pauseLock) {
            while (pauseWork && !exitTasksEarly) {
                try {
                    pauseLock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    public void setPauseWork(boolean pauseWork) {
        synchronized (pauseLock) {
            this.pauseWork = pauseWork;
            if (!pauseWork) {
                pauseLock.notifyAll();
            }
        }
    }

    public void setExitTasksEarly(boolean exitTasksEarly) {
        this.exitTasksEarly = exitTasksEarly;
        setPauseWork(false);
    }

    /**
     * Files are written whole before they are renamed into the cache, so nothing is pending.
     */
    public void flushCache() {
    }

    /**
     * Ends the fetch threads; fetches already queued still finish.
     */
    public void closeCache() {
        executor.shutdown();
    }
}

/*
 * Robolectric tests for shared views and utilities: paging and locking in the vertical pager, when
 * the scroll runner restarts, row wrapping in the flow layout, building the mail intent, the image
 * downloader against a local socket server, and the download-manager path. Each test builds its
 * own objects. The pager and swipe helpers both rely on a 600 px page height. The path server
 * answers a fixed number of connections strictly in order, so downloads must be issued in the
 * order its replies were planned.
 */
package com.fennotix.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennotix.common.util.FileDownloaderUtil;
import com.fennotix.common.util.ImageDownloader;
import com.fennotix.common.util.MailUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CommonViewsTest {

    /**
     * Builds a three-page adapter on a started activity and sizes the pager to 300 by 600. Idling
     * the main looper lets layout run, so the first two pages exist as children before the test
     * reads them.
     */
    private static VerticalViewPagerEx pager() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        VerticalViewPagerEx pager = new VerticalViewPagerEx(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page is a TextView that is added to the container here and removed in
                // destroyItem, so isViewFromObject can compare by identity.
                TextView page = new TextView(container.getContext());
                page.setText("page " + position);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        activity.setContentView(pager, new ViewGroup.LayoutParams(300, 600));
        ShadowLooper.idleMainLooper();
        return pager;
    }

    /** A quick upward drag over most of the pager's height. */
    private static void swipeUp(View view) {
        // All events share down time t. Ten moves 5 ms apart each raise the finger 50 px, from y
        // 550 to y 50. The drag therefore covers 500 of the 600 px height in 55 ms, enough to page
        // forward.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 550, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 5, MotionEvent.ACTION_MOVE, 150, 550 - i * 50, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 55, MotionEvent.ACTION_UP, 150, 50, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void verticalPagerPagesUpAndStopsWhenNotScrollable() {
        VerticalViewPagerEx pager = pager();
        View second = pager.getChildAt(1);
        // The second page sits directly below the first: no horizontal offset and a vertical
        // translation of one page height, 600, within 1 px.
        assertEquals(0f, second.getLeft() + second.getTranslationX(), 1f);
        assertEquals(600f, second.getTranslationY(), 1f);
        swipeUp(pager);
        assertEquals(1, pager.getCurrentItem());

        // With scrolling turned off, the same swipe leaves page 1 current, and the pager declines
        // to intercept even a fresh down event.
        pager.setScrollable(false);
        swipeUp(pager);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(!pager.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
    }

    @Test
    public void scrollRunnerRestartsOnlyAtTheTop() {
        // A one-element array lets the anonymous subclass count calls from inside its override.
        final int[] restarts = {0};
        ViewGroupEx host = new ViewGroupEx(RuntimeEnvironment.getApplication()) {
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
            }

            @Override
            public void restartScroll() {
                restarts[0]++;
            }
        };
        ScrollRunner runner = new ScrollRunner(host);
        // At scroll y 0 a run calls restartScroll once. After scrolling to y 40, a second run adds
        // none, so the count stays at 1.
        runner.run();
        assertEquals(1, restarts[0]);
        host.scrollTo(0, 40);
        runner.run();
        assertEquals(1, restarts[0]);
    }

    @Test
    public void wrapLineFlowLayoutPlacesChildrenInRows() {
        WrapLineFlowLayout flow = new WrapLineFlowLayout(RuntimeEnvironment.getApplication());
        // Five children of 100 by 40 in a layout 300 px wide fit three to a row. That gives two
        // rows and a measured height of 80, and the fourth child wraps to x 0, y 40.
        for (int i = 0; i < 5; i++) {
            flow.addView(new View(flow.getContext()), new ViewGroup.LayoutParams(100, 40));
        }
        flow.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(80, flow.getMeasuredHeight());
        flow.layout(0, 0, 300, 80);
        int[][] places = {{0, 0}, {100, 0}, {200, 0}, {0, 40}, {100, 40}};
        for (int i = 0; i < 5; i++) {
            View child = flow.getChildAt(i);
            assertEquals(places[i][0], child.getLeft());
            assertEquals(places[i][1], child.getTop());
            assertEquals(100, child.getWidth());
            assertEquals(40, child.getHeight());
        }
    }

    @Test
    public void singleAttachmentMailStartsAMailAppIfOneIsInstalled() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // checkActivities makes a start fail when no activity resolves the intent, so the first
        // call, with nothing handling mailto, must return false.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertFalse(MailUtil.sendMailWithSingleAttachment(activity, "dev@mail.example", "logs", "/sdcard/crash/a.log"));

        ComponentName mailApp = new ComponentName("mail.example", "mail.example.Compose");
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        mailto.addDataScheme("mailto");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mailApp);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mailApp, mailto);
        assertTrue(MailUtil.sendMailWithSingleAttachment(activity, "dev@mail.example", "logs", "/sdcard/crash/a.log"));
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("mailto:dev@mail.example"), sent.getData());
        assertEquals("logs", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(Uri.parse("file:///sdcard/crash/a.log"), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Answers each GET with its own path; the first answer breaks off in the middle of its body. */
    private static java.net.ServerSocket pathServer(final int answers) throws Exception {
        // Bound to loopback on a free port with a backlog of 5. The thread serves connections one
        // after another until it has sent the given number of answers.
        final java.net.ServerSocket server = new java.net.ServerSocket(0, 5, java.net.InetAddress.getLoopbackAddress());
        new Thread(() -> {
            for (int i = 0; i < answers; i++) {
                try (java.net.Socket socket = server.accept()) {
                    java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(socket.getInputStream()));
                    // The second token of the request line is the path. The remaining headers are
                    // read up to the blank line before the reply is written.
                    String path = in.readLine().split(" ")[1];
                    while (!in.readLine().isEmpty()) {
                    }
                    // The first reply announces a 16-byte chunk (hex 10) but sends only 8 bytes
                    // before closing, a truncated body. Later replies echo the path with an exact
                    // Content-Length.
                    String answer = i == 0 ? "HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n10\r\n01234567"
                            : "HTTP/1.1 200 OK\r\nConnection: close\r\nContent-Length: " + path.length() + "\r\n\r\n" + path;
                    socket.getOutputStream().write(answer.getBytes("UTF-8"));
                } catch (java.io.IOException e) {
                    // An I/O failure ends the server thread with an AssertionError that is thrown
                    // on that thread, not in the test.
                    throw new AssertionError(e);
                }
            }
        }).start();
        return server;
    }

    @Test
    public void imageDownloaderKeepsNoBrokenFileAndNamesEachAddressApart() throws Exception {
        // Four answers, used in order: the truncated first download, the retry, then one.png and
        // two.png.
        java.net.ServerSocket server = pathServer(4);
        String base = "http://127.0.0.1:" + server.getLocalPort();
        java.io.File file = new java.io.File(java.nio.file.Files.createTempDirectory("images").toFile(), "a/b/x.png");
        // The download that hits the truncated reply must report false and leave no partial file
        // at the nested path. The retry then stores the echoed path.
        assertFalse(ImageDownloader.download(base + "/x.png", file.getPath()));
        assertFalse(file.exists());
        assertTrue(ImageDownloader.download(base + "/x.png", file.getPath()));
        assertEquals("/x.png", new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8"));

        // The one-argument overload chooses the local path itself. Each file holding its own reply
        // shows that the two addresses are not saved under one name.
        String one = ImageDownloader.download(base + "/one.png");
        String two = ImageDownloader.download(base + "/two.png");
        assertEquals("/one.png", new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(one)), "UTF-8"));
        assertEquals("/two.png", new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(two)), "UTF-8"));
        server.close();
    }

    @Test
    public void downloaderWithoutHeadersEnqueuesInTheDownloadManager() {
        // With the last argument false, the file is handed to the system DownloadManager: exactly
        // one request is queued and no activity is started.
        FileDownloaderUtil.executeDownloader("http://download.gamenews.example/apk/tool.apk", "tool",
                RuntimeEnvironment.getApplication(), false);
        android.app.DownloadManager downloads = (android.app.DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}

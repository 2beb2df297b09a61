/*
 * Drives NewsActivity and BrowserActivity under Robolectric, each started with an article NewsItem
 * in the "item" extra, then inspects what their WebViews were asked to load. The helpers build the
 * launch intent, wait for the last loadDataWithBaseURL call and return its HTML, and replay a
 * right-hand fling as raw touch events. The tests cover several paths: content from the network,
 * or offline from a NewsContent row written through NewsContentDbIo; outside links handed to the
 * browser; the back and fling exits; recreation; and a download handed to DownloadManager.
 */
package com.fennotix.gamenews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.fennotix.gamenews.entity.NewsContent;
import com.fennotix.gamenews.entity.NewsItem;
import com.fennotix.gamenews.persistence.NewsContentDbIo;

import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** NewsActivity and BrowserActivity, the two other screens that show an article. */
public class ArticleHostsTest extends AppTestBase {

    /** Lets only the app's own script files run in an article page. */
    static final String SCRIPTS_ONLY_FROM_FILES =
            "<meta http-equiv=\"Content-Security-Policy\" content=\"script-src file:\" >";

    /**
     * Only the id, the source label and the two times are set. The screens look up content by the
     * id, and BrowserActivity shows the source label as its title.
     */
    private static Intent item(Class<?> screen, long id, String source) {
        NewsItem item = new NewsItem();
        item.setNewsId(id);
        item.setSourceLabel(source);
        item.setPublishTime(new Date());
        item.setUpdateTime(new Date());
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("item", item);
    }

    /**
     * Waits until the WebView has been given HTML with a base URL, then checks that the base is
     * the article asset folder. Relative references in the page resolve against that folder.
     */
    private static String page(WebView webView) throws Exception {
        waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/article/", page.baseUrl);
        return page.data;
    }

    /** A quick drag of two thirds of the screen to the right. */
    private static void flingRight(android.app.Activity activity) {
        // All events share the down time t. x runs 70, 130, 190, 250 and 310 over five moves 10 ms
        // apart, so the finger travels 300 px in 60 ms at a fixed y of 200.
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
        for (int i = 1; i <= 5; i++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10 + i * 60, 200, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 310, 200, 0));
    }

    @Test
    public void newsActivityShowsContentFromNetworkOrDatabase() throws Exception {
        // The network is left as the base class sets it, so the article body for item 107 and the
        // domain text shown under it come from the server's answer.
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, item(NewsActivity.class, 107, "玩家周刊")).setup().get();
        assertTrue(page((WebView) news.findViewById(R.id.webview_content)).contains("<p>手游新版本今日上线</p>"));
        assertEquals("www.gamenews.example", ((TextView) news.findViewById(R.id.content_src_domain)).getText().toString());
        // The page for 101 is read straight away without waitFor, so this load must already have
        // happened by the time loadHtmlContent returns.
        news.loadHtmlContent(101);
        WebView newsView = (WebView) news.findViewById(R.id.webview_content);
        String page101 = shadowOf(newsView).getLastLoadDataWithBaseURL().data;
        assertTrue(page101.contains("<p>新作发布会定档</p>") && page101.contains(SCRIPTS_ONLY_FROM_FILES));
        // a link to an outside page opens in the user's browser, not beside the page's bridge
        assertTrue(shadowOf(newsView).getWebViewClient().shouldOverrideUrlLoading(newsView, "http://other.example/a"));
        // Returning true keeps the WebView on its page, and the screen starts an ACTION_VIEW
        // intent instead. The null last-loaded URL checked below confirms the WebView itself
        // loaded nothing.
        Intent outside = shadowOf(news).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("http://other.example/a", outside.getDataString());
        assertEquals(null, shadowOf(newsView).getLastLoadedUrl());
        news.findViewById(R.id.btn_content_goback).performClick();
        assertTrue(news.isFinishing());

        // Content for item 108 is stored on the database thread before the network is removed, so
        // the next screen can only get it from the database. The host of its source URL becomes
        // the domain text.
        onDbThread(() -> NewsContentDbIo.getInstance().write(
                new NewsContent("saved", "<p>saved text</p>", 108, "http://saved.example/108")));
        setNetwork(null);
        NewsActivity saved = Robolectric.buildActivity(NewsActivity.class, item(NewsActivity.class, 108, "x")).setup().get();
        assertTrue(page((WebView) saved.findViewById(R.id.webview_content)).contains("<p>saved text</p>"));
        assertEquals("saved.example", ((TextView) saved.findViewById(R.id.content_src_domain)).getText().toString());
        // A fling to the right finishes the screen, the same as the back button does.
        flingRight(saved);
        assertTrue(saved.isFinishing());
    }

    @Test
    public void browserActivityShowsTheItemWithItsSourceAsTitle() throws Exception {
        // The source label from the item, not the article title, is shown in the title view.
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, item(BrowserActivity.class, 110, "电竞快讯")).setup().get();
        assertEquals("电竞快讯", ((TextView) browser.findViewById(R.id.title)).getText().toString());
        assertTrue(page((WebView) browser.findViewById(R.id.ss_webview)).contains("<p>赛车游戏新赛道曝光</p>"));
        // onFlingRight reports the gesture as handled and finishes the screen.
        assertTrue(browser.onFlingRight());
        assertTrue(browser.isFinishing());

        ActivityController<BrowserActivity> controller =
                Robolectric.buildActivity(BrowserActivity.class, item(BrowserActivity.class, 110, "电竞快讯")).setup();
        // After recreate, the fragment container must still hold exactly one child view.
        controller.recreate();
        BrowserActivity again = controller.get();
        assertEquals(1, ((ViewGroup) again.findViewById(R.id.browser_fragment)).getChildCount());
        again.findViewById(R.id.back).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void aPageThatOnlyDownloadsIsHandedToTheDownloadManagerAndCloses() throws Exception {
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, item(BrowserActivity.class, 110, "电竞快讯")).setup().get();
        WebView webView = (WebView) browser.findViewById(R.id.ss_webview);
        // Calls the WebView's download listener as a page would: a URL, a user agent, no content
        // disposition, a generic octet-stream type and a length of 35.
        shadowOf(webView).getDownloadListener().onDownloadStart("http://download.gamenews.example/apk/tool.apk",
                "Agent/1.0", null, "application/octet-stream", 35);
        DownloadManager downloads = (DownloadManager) browser.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // The shadow keeps requests by id, and the id given to this request is not known here. The
        // loop therefore probes ids 0 to 99 until one is found, and with a request count of 1 the
        // first hit is this request.
        DownloadManager.Request enqueued = null;
        for (long id = 0; enqueued == null && id < 100; id++) {
            enqueued = shadowOf(downloads).getRequest(id);
        }
        ShadowDownloadManager.ShadowRequest request = shadowOf(enqueued);
        // The page's user agent travels as the first header. For this .apk URL the MIME type must
        // be the package-archive type, not the octet-stream that was passed. The destination keeps
        // the file name from the last path segment.
        assertEquals(android.util.Pair.create("User-Agent", "Agent/1.0"), request.getRequestHeaders().get(0));
        assertEquals("application/vnd.android.package-archive", request.getMimeType());
        assertTrue(request.getDestination().toString().endsWith("/tool.apk"));
        // The screen shows the download toast and finishes, since there is no page left for it to
        // show.
        assertEquals(browser.getString(R.string.toast_download_app), ShadowToast.getTextOfLatestToast());
        assertTrue(browser.isFinishing());
    }
}

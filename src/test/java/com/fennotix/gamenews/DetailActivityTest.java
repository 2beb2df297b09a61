/*
 * Exercises DetailActivity, the article screen, opened from a row of the main list, from the slide
 * header or from a notification. The helpers open it the way a user would: they tap a row or the
 * slide area of a loaded MainActivity and build the activity from the intent it started. Other
 * helpers read the HTML its WebView was given and reach the comment adapters nested in the related
 * list. The tests check where content comes from, vote and comment counts, comment paging and
 * repeated votes, sharing, the checks before writing a comment, and the back, fling, notification
 * and recreation paths.
 */
package com.fennotix.gamenews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotix.gamenews.adapter.CommentListAdapter;
import com.fennotix.gamenews.entity.CommentItem;
import com.fennotix.gamenews.entity.NewsItem;
import com.fennotix.gamenews.persistence.NewsContentDbIo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class DetailActivityTest extends AppTestBase {

    /** Taps the item with this title in the main list and returns the article screen it starts. */
    static ActivityController<DetailActivity> open(MainActivity main, String title) throws Exception {
        // titles() skips header rows, so the header count is added back to turn a title index into
        // a list position. A title that is not found gives -1 plus the header count.
        ListView list = MainActivityTest.currentList(main).getRefreshableView();
        int position = MainActivityTest.titles(list).indexOf(title) + list.getHeaderViewsCount();
        // The first child is passed as the view for any position, so the click listener has to go
        // by the position argument.
        list.performItemClick(list.getChildAt(0), position, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the screen through create, start and resume, so its loading has already
        // begun when it is returned.
        return Robolectric.buildActivity(DetailActivity.class, intent).setup();
    }

    /** Taps the slide header, which opens its shown item (101 in the sample). */
    static DetailActivity openSlide(MainActivity main) {
        View slides = main.findViewById(R.id.slide_item_container);
        long time = android.os.SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap on the slide container.
        slides.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        slides.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    static String pageOf(final DetailActivity detail) throws Exception {
        final WebView webView = (WebView) detail.findViewById(R.id.ss_webview);
        // Waits for the article HTML, then checks that it was loaded against the article asset
        // folder so its css and js links resolve there.
        waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/article/", page.baseUrl);
        return page.data;
    }

    static CommentListAdapter comments(DetailActivity detail, int row) {
        ListView related = (ListView) detail.findViewById(R.id.related_list_view);
        // Each row past the related list's headers is a CommentView. The tests treat row 0 as the
        // latest comments and row 1 as the hot ones. The adapter returned is the one of the
        // ListView inside that row.
        CommentView view = (CommentView) related.getAdapter().getItem(row + related.getHeaderViewsCount());
        return (CommentListAdapter) view.getHolder().getListView().getAdapter();
    }

    @Test
    public void contentComesFromTheServerThenFromTheDatabase() throws Exception {
        MainActivity main = MainActivityTest.startLoaded();
        DetailActivity detail = open(main, "老牌射击游戏回归").get();
        String page = pageOf(detail);
        assertTrue(page.contains("<p>老牌射击游戏回归</p>"));
        // The page links android.css and android.js, and opening both from the assets shows they
        // exist in the folder used as the base URL.
        assertTrue(page.contains("android.css") && page.contains("android.js"));
        assertTrue(page.contains(ArticleHostsTest.SCRIPTS_ONLY_FROM_FILES));
        detail.getAssets().open("article/android.css").close();
        detail.getAssets().open("article/android.js").close();
        // The fetched content is saved in the background. Polling a read of row 112 on the
        // database thread makes sure the row exists before the network is removed.
        waitFor(() -> onDbThread(() -> NewsContentDbIo.getInstance().read(112)) != null);

        // With the network gone, opening the same title again has to be served from the saved row.
        detail.finish();
        setNetwork(null);
        DetailActivity again = open(main, "老牌射击游戏回归").get();
        assertTrue(pageOf(again).contains("<p>老牌射击游戏回归</p>"));
    }

    @Test
    public void countsVotesAndComments() throws Exception {
        MainActivity main = MainActivityTest.startLoaded();
        final DetailActivity detail = openSlide(main);
        // The slide header opens item 101, whose counts and comments are checked below.
        assertEquals(101, detail.getNewsItem().getNewsId());
        final TextView digg = (TextView) detail.findViewById(R.id.detail_digg_text);
        final TextView commentCount = (TextView) detail.findViewById(R.id.action_comment_count);
        // Waits for a comment count of 3, three latest comments and two hot comments, all loaded
        // after the screen opened.
        waitFor(() -> "3".equals(commentCount.getText().toString()) && comments(detail, 0).getCount() == 3
                && comments(detail, 1).getCount() == 2);
        assertEquals("3", digg.getText().toString());
        CommentItem latest = (CommentItem) comments(detail, 0).getItem(0);
        assertEquals("终于定档了", latest.getContent());
        CommentItem hot = (CommentItem) comments(detail, 1).getItem(1);
        assertEquals("期待已久！", hot.getContent());

        // Relies on the screen adding its fragments in a fixed order, with the related-info
        // fragment second.
        RelatedInfoFragment related = (RelatedInfoFragment) detail.getSupportFragmentManager().getFragments().get(1);
        // more hot comments from the footer: the sample has no more, and the second empty page says so
        View hotFooter = ((CommentView) related.getRootListView().getAdapter().getItem(2)).getHolder().getBottomView();
        // The first click asks for hot comments from offset 2, which equals the two hot comments
        // already shown. The sleep lets that answer arrive before the second click, whose answer
        // brings up the empty-hot-comments toast.
        hotFooter.performClick();
        waitFor(() -> serverFile("requests.log").contains("/game_news/comment/hot/?news_id=101&offset=2&timestamp="));
        Thread.sleep(200);
        hotFooter.performClick();
        waitFor(() -> detail.getString(R.string.load_empty_hot_comments).equals(ShadowToast.getTextOfLatestToast()));
        // The list's scroll listener is a private field of AbsListView. It is read by reflection
        // and called directly in place of a real scroll to the bottom.
        java.lang.reflect.Field scroll = android.widget.AbsListView.class.getDeclaredField("mOnScrollListener");
        scroll.setAccessible(true);
        android.widget.AbsListView.OnScrollListener bottom =
                (android.widget.AbsListView.OnScrollListener) scroll.get(related.getRootListView());
        // more latest comments when the list is at its bottom the second time
        for (int i = 0; i < 2; i++) {
            bottom.onScrollStateChanged(related.getRootListView(), android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            bottom.onScrollStateChanged(related.getRootListView(), android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            final int loads = i + 1;
            // The log is split on the offset-3 request path with limit -1, so the number of parts
            // is the request count plus one. Offset 3 equals the three latest comments shown. Each
            // round must add exactly one request, so the count is compared to the number of rounds
            // done.
            waitFor(() -> serverFile("requests.log").split("/game_news/comment/\\?news_id=101&offset=3&", -1).length - 1 == loads);
            Thread.sleep(200);
        }
        // After the two rounds, the empty-latest-comments toast is the one shown.
        waitFor(() -> detail.getString(R.string.load_empty_comments).equals(ShadowToast.getTextOfLatestToast()));

        // a comment's digg counts once
        final CommentListAdapter hotList = comments(detail, 1);
        // The row is taken from the hot list, and one click must raise its digg count to 26.
        final CommentItem top = (CommentItem) hotList.getItem(0);
        // getView builds a fresh row for position 0, so its digg button can be clicked outside the
        // on-screen list.
        View row = hotList.getView(0, null, related.getRootListView());
        row.findViewById(R.id.digg_count).performClick();
        waitFor(() -> top.getDiggCount() == 26);
        row.findViewById(R.id.digg_count).performClick();
        // With limit -1, three parts mean two vote requests were logged, so the second click still
        // reaches the server. After the sleep and after the main looper runs its queued tasks, the
        // count must still be 26.
        waitFor(() -> serverFile("requests.log").split("/game_news/comment/vote/", -1).length == 3);
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(26, top.getDiggCount());

        // The article digg goes from 3 to 4 on the first tap. A second tap brings up the duplicate
        // toast and leaves 4, and the logged vote carries a uuid parameter.
        detail.findViewById(R.id.detail_digg).performClick();
        waitFor(() -> "4".equals(digg.getText().toString()));
        detail.findViewById(R.id.detail_digg).performClick();
        waitFor(() -> detail.getString(R.string.ss_dup_digg_or_bury).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("4", digg.getText().toString());
        assertTrue(serverFile("requests.log").contains("/game_news/vote/?news_id=101&type=digg&uuid="));
    }

    @Test
    public void shareStartsAChooserWithTitleAndSource() throws Exception {
        MainActivity main = MainActivityTest.startLoaded();
        DetailActivity detail = open(main, "冒险解谜新作评测").get();
        // pageOf is called only to wait for the article to load before share is tapped.
        pageOf(detail);
        detail.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent as EXTRA_INTENT. Its subject is the article
        // title and its text the article URL for item 111.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("冒险解谜新作评测", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("http://www.gamenews.example/article/111.html", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void writingACommentNeedsNetworkAndLogin() throws Exception {
        MainActivity main = MainActivityTest.startLoaded();
        DetailActivity detail = open(main, "冒险解谜新作评测").get();
        // Three taps check the gates in order. Offline gives the no-network toast. Online but
        // signed out gives the login toast and starts no screen. Only after signIn() does
        // CommentActivity start, with the item id under "newsid".
        setNetwork(null);
        detail.findViewById(R.id.action_write).performClick();
        assertEquals(detail.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        detail.findViewById(R.id.action_write).performClick();
        assertEquals(detail.getString(R.string.login_please), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(detail).getNextStartedActivity());

        signIn();
        detail.findViewById(R.id.action_write).performClick();
        Intent write = shadowOf(detail).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), write.getComponent().getClassName());
        assertEquals(111L, write.getLongExtra("newsid", 0));
    }

    @Test
    public void backClosesAndTheListShowsTheNewCounts() throws Exception {
        // The main screen's controller is kept so that it can be paused while the article is open
        // and resumed once the article closes.
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = mainController.get();
        waitFor(() -> MainActivityTest.shownTitles(main).size() > 0);
        ActivityController<DetailActivity> controller = open(main, "冒险解谜新作评测");
        final DetailActivity detail = controller.get();
        final TextView bury = (TextView) detail.findViewById(R.id.detail_bury_text);
        // Item 111 starts with one bury, and a tap raises it to 2.
        waitFor(() -> "1".equals(bury.getText().toString()));
        detail.findViewById(R.id.detail_bury).performClick();
        waitFor(() -> "2".equals(bury.getText().toString()));
        mainController.pause();
        detail.onBackPressed();
        assertTrue(detail.isFinishing());
        // Once the main screen resumes, its list must show the new bury count. The article's
        // change therefore reaches the shared list item.
        mainController.resume();
        final ListView list = MainActivityTest.currentList(main).getRefreshableView();
        // Skips rows that are not NewsItems and holds only when item 111 is found with a bury
        // count of 2. It fails if the item is missing.
        waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof NewsItem && ((NewsItem) item).getNewsId() == 111) {
                    return ((NewsItem) item).getBuryCount() == 2;
                }
            }
            return false;
        });
    }

    @Test
    public void fromANotificationBackGoesToTheMainScreen() throws Exception {
        NewsItem item = new NewsItem();
        item.setNewsId(111);
        item.setSourceLabel("游戏日报");
        item.setPublishTime(new java.util.Date());
        item.setUpdateTime(new java.util.Date());
        // Built by hand with isnotification set, as a notification would start it, so no
        // MainActivity was ever started beneath it.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("item", item).putExtra("isnotification", true);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        // Back is sent as a key-up. The screen finishes and starts MainActivity, which is read
        // from the application's queue of started activities.
        detail.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(detail.isFinishing());
        Intent next = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void rightSwipeCloses() throws Exception {
        MainActivity main = MainActivityTest.startLoaded();
        DetailActivity detail = open(main, "冒险解谜新作评测").get();
        // onFlingRight reports the gesture as handled and finishes the screen.
        assertTrue(detail.onFlingRight());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aRecreatedScreenKeepsOneOfEachPartAndALateFailureAfterLeavingIsQuiet() throws Exception {
        ActivityController<DetailActivity> controller = open(MainActivityTest.startLoaded(), "冒险解谜新作评测");
        controller.recreate();
        DetailActivity detail = controller.get();
        // After recreate, each frame holds one child, the article part and the related part, and
        // the article still loads into the new WebView.
        assertEquals(1, ((android.view.ViewGroup) detail.findViewById(R.id.top_webview_frame)).getChildCount());
        assertEquals(1, ((android.view.ViewGroup) detail.findViewById(R.id.bottom_listview_frame)).getChildCount());
        assertTrue(pageOf(detail).contains("<p>冒险解谜新作评测</p>"));

        // the content fetch fails after the user has left the screen
        BrowserFragment browser = (BrowserFragment) detail.getSupportFragmentManager().findFragmentById(R.id.top_webview_frame);
        // The screen is taken through pause, stop and destroy first. The content message is then
        // posted to the fragment's handler and the main looper is drained, and the test passes as
        // long as nothing throws.
        controller.pause().stop().destroy();
        browser.handler.sendEmptyMessage(BrowserFragment.MSG_GET_NEWS_CONTENT);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}

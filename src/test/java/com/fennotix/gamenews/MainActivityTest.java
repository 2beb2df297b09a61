/*
 * Exercises MainActivity's category bar, paged news lists, slide header, menu and back handling.
 * The helpers collect NewsItem titles from an adapter and find the page list the pager is showing
 * by matching its left edge to the current page's offset. Other helpers replay a vertical pull and
 * start the screen, then wait for a first page of titles. The tests cover the first load from the
 * server, thumbnails, pull-down refresh, pull-up paging from the database, switching category by
 * tap or swipe, an offline restart from saved data, the menu and the double back press to exit.
 */
package com.fennotix.gamenews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotix.common.view.HorizontalListView;
import com.fennotix.common.view.ViewPagerEx;
import com.fennotix.gamenews.adapter.NewsListAdapter;
import com.fennotix.gamenews.entity.NewsItem;
import com.fennotix.gamenews.entity.CategoryItem;
import com.fennotix.gamenews.persistence.CategoryItemDbIo;
import com.fennotix.gamenews.persistence.NewsItemDbIo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Date;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

    /**
     * Header, footer and other rows that are not NewsItems are skipped, so indexes in the result
     * are not list positions.
     */
    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof NewsItem) {
                titles.add(((NewsItem) item).getTitle());
            }
        }
        return titles;
    }

    static PullToRefreshListView currentList(MainActivity activity) {
        ViewPagerEx pager = (ViewPagerEx) activity.findViewById(R.id.vp_list);
        for (int i = 0; i < pager.getChildCount(); i++) {
            PullToRefreshListView plv = (PullToRefreshListView) pager.getChildAt(i);
            // The pager keeps more than one page as a child. The shown page is the child whose
            // left edge equals the current index times the pager width; for example, page 2 at a
            // width of 480 sits at 960. Returns null if no child lines up.
            if (plv.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return plv;
            }
        }
        return null;
    }

    static List<String> shownTitles(MainActivity activity) {
        PullToRefreshListView plv = currentList(activity);
        // An empty list stands in when no page lines up, so conditions polled by waitFor can call
        // this without a null check.
        return plv == null ? new ArrayList<String>() : titles(plv.getRefreshableView());
    }

    @Test
    public void startShowsCategoriesAndFirstPage() throws Exception {
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final HorizontalListView bar = (HorizontalListView) activity.findViewById(R.id.list_view_category);
        // Three categories and a first page of ten titles are expected, and the progress bar is
        // hidden once that load is done.
        waitFor(() -> bar.getChildCount() == 3 && shownTitles(activity).size() == 10);
        assertEquals("热点", ((TextView) bar.getChildAt(0)).getText().toString());
        assertEquals("评测", ((TextView) bar.getChildAt(2)).getText().toString());
        List<String> titles = shownTitles(activity);
        assertEquals("老牌射击游戏回归", titles.get(0));
        assertEquals("独立游戏获年度大奖", titles.get(9));
        TextView slideTitle = (TextView) activity.findViewById(R.id.slide_item_title);
        assertEquals("新作发布会定档", slideTitle.getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.text_current_week)).getText().length() > 0);
        assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());
    }

    /** Drags the list by 400 px, down from its top or up from its bottom, and lets go. */
    static void pull(PullToRefreshListView plv, boolean down) {
        long time = SystemClock.uptimeMillis();
        // Starts 20 px inside the top or bottom edge and moves in ten steps of 40 px, 10 ms apart,
        // then lifts 400 px from the start at 120 ms.
        float x = plv.getWidth() / 2f;
        float y = down ? 20 : plv.getHeight() - 20;
        float dy = down ? 400 : -400;
        plv.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            plv.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        plv.dispatchTouchEvent(MotionEvent.obtain(time, time + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    static MainActivity startLoaded() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shownTitles(activity).size() > 0);
        return activity;
    }

    @Test
    public void thumbnailsLoadFromTheServer() throws Exception {
        MainActivity activity = startLoaded();
        final ListView list = currentList(activity).getRefreshableView();
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                ImageView thumb = (ImageView) list.getChildAt(i).findViewById(R.id.image_item_news_top);
                if (thumb != null && thumb.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 8) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void pullDownAsksTheServerAndPutsNewItemsOnTop() throws Exception {
        final MainActivity activity = startLoaded();
        final PullToRefreshListView plv = currentList(activity);
        pull(plv, true);
        // Two items are added on top, so 12 titles are shown, with the former first title now
        // third. The logged request uses offset=10, equal to the ten items shown before the pull.
        waitFor(() -> titles(plv.getRefreshableView()).size() == 12);
        List<String> titles = titles(plv.getRefreshableView());
        assertEquals("人气网游开启新赛季", titles.get(0));
        assertEquals("新作发布会定档", titles.get(1));
        assertEquals("老牌射击游戏回归", titles.get(2));
        assertTrue(serverFile("requests.log").contains("category=1&detail=1&offset=10&timestamp="));
    }

    @Test
    public void pullUpAddsTheNextOlderPageFromTheDatabase() throws Exception {
        List<NewsItem> older = new ArrayList<NewsItem>();
        // Ids run from 1000 to 1024. Publish and update times fall as i grows, from 100,000 s to
        // 76,000 s after the epoch, so "saved 0" is the newest.
        for (int i = 0; i < 25; i++) {
            NewsItem item = new NewsItem();
            item.setNewsId(1000 + i);
            item.setTitle("saved " + i);
            item.setPublishTime(new Date(1000000L * (100 - i)));
            item.setUpdateTime(new Date(1000000L * (100 - i)));
            older.add(item);
        }
        CategoryItem category = new CategoryItem("saved", "saved", 1, 0, 0, null, true);
        List<CategoryItem> categories = new ArrayList<CategoryItem>();
        categories.add(category);
        // The category and its 25 items are written on the database thread before the screen
        // starts offline.
        onDbThread(() -> {
            CategoryItemDbIo.getInstance().writeWholeItems(categories);
            NewsItemDbIo.getInstance().writeWholeItems(older, 1, false);
            return null;
        });
        setNetwork(null);
        MainActivity activity = startLoaded();
        final PullToRefreshListView plv = currentList(activity);
        // Offline, the first page shows 20 of the 25 saved rows.
        assertEquals(20, titles(plv.getRefreshableView()).size());
        plv.getRefreshableView().setSelection(19);
        // The pull starts from the bottom edge, so the test first waits until the last row is
        // visible.
        waitFor(() -> plv.getRefreshableView().getLastVisiblePosition() == plv.getRefreshableView().getCount() - 1);
        pull(plv, false);
        // The pull-up adds the remaining five rows, in order from "saved 20", and the no-network
        // toast is the latest one shown.
        waitFor(() -> titles(plv.getRefreshableView()).size() == 25);
        assertEquals("saved 20", titles(plv.getRefreshableView()).get(20));
        assertEquals(ShadowToast.getTextOfLatestToast(), activity.getString(R.string.no_network));
    }

    @Test
    public void categoryTapAndPageSwipeSwitchTheList() throws Exception {
        final MainActivity activity = startLoaded();
        final HorizontalListView bar = (HorizontalListView) activity.findViewById(R.id.list_view_category);
        // Tapping bar child 1 switches to the second category's list. Setting the pager to page 2
        // without animation selects the third bar entry.
        bar.performItemClick(bar.getChildAt(1), 1, 2);
        waitFor(() -> shownTitles(activity).contains("模拟经营游戏口碑爆棚"));
        assertTrue(bar.getChildAt(1).isSelected());
        ((ViewPagerEx) activity.findViewById(R.id.vp_list)).setCurrentItem(2, false);
        waitFor(() -> shownTitles(activity).contains("策略游戏评测：步步为营"));
        assertTrue(bar.getChildAt(2).isSelected());
    }

    @Test
    public void offlineSecondStartShowsSavedCategoriesAndList() throws Exception {
        startLoaded();
        // The sleep gives the first start time to save what it loaded. The second start is offline
        // and must show the same ten titles and three categories.
        Thread.sleep(300);
        setNetwork(null);
        final MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        final HorizontalListView bar = (HorizontalListView) second.findViewById(R.id.list_view_category);
        waitFor(() -> bar.getChildCount() == 3 && shownTitles(second).size() == 10);
        assertEquals("老牌射击游戏回归", shownTitles(second).get(0));
    }

    @Test
    public void menuOpensWithFourItems() throws Exception {
        MainActivity activity = startLoaded();
        ListView menu = openMenu(activity);
        // The menu adapter's items are string resource ids: login first and about fourth.
        assertEquals(4, menu.getAdapter().getCount());
        assertEquals(R.string.menu_item_login_in, menu.getAdapter().getItem(0));
        assertEquals(R.string.menu_item_about, menu.getAdapter().getItem(3));
    }

    @Test
    public void backTwiceCloses() throws Exception {
        MainActivity activity = startLoaded();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // The first back press only shows the press-again toast and leaves the screen open. The
        // second press finishes it.
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertEquals(activity.getString(R.string.click_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }
}

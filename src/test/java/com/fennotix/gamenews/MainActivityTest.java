package com.fennotix.gamenews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotix.common.view.HorizontalListView;
import com.fennotix.common.view.ViewPagerEx;
import com.fennotix.gamenews.adapter.NewsListAdapter;
import com.fennotix.gamenews.entity.NewsItem;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestBase {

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
            if (plv.getLeft() - pager.getScrollX() == 0) {
                return plv;
            }
        }
        throw new AssertionError("no page shown");
    }

    @Test
    public void startShowsCategoriesAndFirstPage() throws Exception {
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final HorizontalListView bar = (HorizontalListView) activity.findViewById(R.id.list_view_category);
        waitFor(() -> bar.getChildCount() == 3 && titles(currentList(activity).getRefreshableView()).size() == 10);
        assertEquals("热点", ((TextView) bar.getChildAt(0)).getText().toString());
        assertEquals("评测", ((TextView) bar.getChildAt(2)).getText().toString());
        List<String> titles = titles(currentList(activity).getRefreshableView());
        assertEquals("老牌射击游戏回归", titles.get(0));
        assertEquals("独立游戏获年度大奖", titles.get(9));
        TextView slideTitle = (TextView) activity.findViewById(R.id.slide_item_title);
        assertEquals("新作发布会定档", slideTitle.getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.text_current_week)).getText().length() > 0);
        assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());
    }
}

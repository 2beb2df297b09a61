package com.fennotix.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CommonViewsTest {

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
        assertEquals(0f, second.getLeft() + second.getTranslationX(), 1f);
        assertEquals(600f, second.getTranslationY(), 1f);
        swipeUp(pager);
        assertEquals(1, pager.getCurrentItem());

        pager.setScrollable(false);
        swipeUp(pager);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(!pager.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
    }

    @Test
    public void scrollRunnerRestartsOnlyAtTheTop() {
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
        runner.run();
        assertEquals(1, restarts[0]);
        host.scrollTo(0, 40);
        runner.run();
        assertEquals(1, restarts[0]);
    }
}

/*
 * ViewPager that works with a parent such as ViewPagerEx. On every press it asks the parent,
 * through OnInterceptTouchSkipSwitchListener, to stop intercepting, and it claims all touches for
 * itself. onTouchEvent records where and when a press began. On release, a short and nearly still
 * press counts as a tap and is reported to OnSingleTouchListener with the current page; anything
 * else goes to normal paging.
 */
package com.fennotix.common.view;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.fennotix.common.util.DeviceDisplay;

public class ViewPagerChild extends ViewPager {

    private static final int MAX_CLICK_DURATION = 400;
    private static final int MAX_CLICK_DISTANCE = 5;

    private long pressStartTime;
    private float maxClickDistance;
    
    private PointF downP = new PointF();
    private PointF curP = new PointF();

    public interface OnSingleTouchListener {

        void onSingleTouch(int position);
        
    }
    
    public interface OnInterceptTouchSkipSwitchListener {
        
        void onInterceptTouchSkipSwitch(boolean skipSwitch);
    }

    private OnInterceptTouchSkipSwitchListener onInterceptTouchSkipSwitchListener;
    private OnSingleTouchListener onSingleTouchListener;

    public ViewPagerChild(Context context) {
        super(context);
        maxClickDistance = DeviceDisplay.getActualPixels(context, MAX_CLICK_DISTANCE);
    }

    public ViewPagerChild(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxClickDistance = DeviceDisplay.getActualPixels(context, MAX_CLICK_DISTANCE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            
            if (onInterceptTouchSkipSwitchListener != null) {
                onInterceptTouchSkipSwitchListener.onInterceptTouchSkipSwitch(true);
            }
        }
        
        // Always true, so the pages' own views do not keep the touches and every event comes to
        // onTouchEvent.
        return true;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Updated on every event, so on ACTION_UP it holds the release point.
        curP.x = motionEvent.getX();
        curP.y = motionEvent.getY();

        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            downP.x = motionEvent.getX();
            downP.y = motionEvent.getY();
            pressStartTime = System.currentTimeMillis();
        } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

            long pressDuration = System.currentTimeMillis() - pressStartTime;
            float distance = DeviceDisplay.getDistance(downP, curP);
            
            // Example: with maxClickDistance at 10 px, a release 2 px from the press point after
            // 120 ms is a tap. A release 10 px or more away, or after 400 ms or more, goes to
            // super.
            if (distance >= maxClickDistance || pressDuration >= MAX_CLICK_DURATION) {
            } else {
                onSingleTouch(getCurrentItem());
                // This ACTION_UP is not passed to super, so ViewPager does not act on the release.
                return true;
            }
        }
        return super.onTouchEvent(motionEvent);
    }

    public void onSingleTouch(int position) {
        if (onSingleTouchListener != null) {
            onSingleTouchListener.onSingleTouch(position);
        }
    }

    public void setOnSingleTouchListener(OnSingleTouchListener singleTouchListener) {
        this.onSingleTouchListener = singleTouchListener;
    }
    
    public void setOnInterceptTouchSkipSwitchListener(OnInterceptTouchSkipSwitchListener onInterceptTouchSkipSwitchListener) {
        this.onInterceptTouchSkipSwitchListener = onInterceptTouchSkipSwitchListener;
    }
}

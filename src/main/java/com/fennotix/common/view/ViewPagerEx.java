/*
 * ViewPager that stops intercepting touches while a child has asked it to through
 * onInterceptTouchSkipSwitch. It clears that request when the gesture's ACTION_UP passes through
 * dispatchTouchEvent.
 */
package com.fennotix.common.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerEx extends ViewPager implements ViewPagerChild.OnInterceptTouchSkipSwitchListener {
    public static final String TAG = ViewPagerEx.class.getSimpleName();
    
    protected static final boolean DEBUG = false;

    
    /**
     * A child sets this on each press, and it is reset only by an ACTION_UP.
     */
    private boolean skipSwitch = false;

    public ViewPagerEx(Context context) {
        super(context);
    }

    public ViewPagerEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        
        // While the flag is set, the child keeps the gesture and this pager does not switch pages.
        if (skipSwitch) {
            return false;
        }
        
        return super.onInterceptTouchEvent(ev);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        
        if (skipSwitch) {
            
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                // Cleared before super dispatches, so the next gesture is intercepted normally.
                skipSwitch = false;
            }
        }
        
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onInterceptTouchSkipSwitch(boolean skipSwitch) {
        
        this.skipSwitch = skipSwitch;
    }

}

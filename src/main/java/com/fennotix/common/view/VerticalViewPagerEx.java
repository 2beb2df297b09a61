/*
 * VerticalViewPager whose scrolling can be switched off with setScrollable. While it is off, the
 * pager neither intercepts nor handles touches and returns false, so the events go elsewhere.
 */
package com.fennotix.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class VerticalViewPagerEx extends VerticalViewPager {
    
    private boolean isScrollable = true;

    public VerticalViewPagerEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        
    }
    
    public VerticalViewPagerEx(Context context) {
        super(context);
        
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) { 
        
        if (isScrollable) {
            return super.onTouchEvent(ev); 
        }
        return false;
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        
        // Both touch methods check the flag on each event, so a change applies from the next event
        // onward.
        if (isScrollable) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    public boolean isScrollable() {
        return isScrollable;
    }

    public void setScrollable(boolean isScrollable) {
        this.isScrollable = isScrollable;
    }
    
}

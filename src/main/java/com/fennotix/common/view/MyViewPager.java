/*
 * ViewPager whose swiping can be turned off. While it is off, the pager neither intercepts nor
 * handles touches, so pages stay where they are and child views still receive events.
 */
package com.fennotix.common.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {
	
	private boolean isSwipeEnabled = true;
	
	public MyViewPager(Context context) {
		super(context);
	}
	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		
		// The flag is read on every event, so a change made mid-gesture takes effect from the next
		// event.
		if(isSwipeEnabled) {
			return super.onInterceptTouchEvent(event);
		}
		
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		if (isSwipeEnabled) {
		    return super.onTouchEvent(ev); 
		}
		
		return false;
	}
	
	public void setSwipeEnabled(boolean enabled) {
		isSwipeEnabled = enabled;
	}

}

/*
 * FrameLayout that watches the touches passing to its children and turns mostly horizontal flings
 * into onFlingLeft or onFlingRight calls on an OnFlingAction. dispatchTouchEvent feeds touches to
 * a GestureDetector, whose OnFlingListener calls back into onFling here. onFling applies the
 * distance and velocity thresholds set in init. With no action set, or with swiping disabled, it
 * behaves as a plain FrameLayout.
 */
package com.fennotix.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.fennotix.common.util.DeviceDisplay;

public class SwipeOverlayFrameLayout extends FrameLayout {
    
    public static final String TAG = SwipeOverlayFrameLayout.class.getSimpleName();

    private GestureDetector        detector;
    
	private OnFlingAction action;
	private boolean isSwipeEnabled = true;
    
    private float distanceXButt;
    private float distanceYButt;
    
	public SwipeOverlayFrameLayout(Context context) {
		super(context);
		init(context);
	}
	
	public SwipeOverlayFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public SwipeOverlayFrameLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	void init(Context context) {
		OnFlingListener listener = new OnFlingListener(this);
		distanceYButt = DeviceDisplay.getActualPixels(context, 45);
		distanceXButt = DeviceDisplay.getActualPixels(context, 65);
		detector      = new GestureDetector(context, listener);
		// Double-tap callbacks are removed and long press is disabled, so a slow press is not
		// turned into a long press that would stop the fling from being reported.
		detector.setOnDoubleTapListener(null);
		detector.setIsLongpressEnabled(false);
	}
	
	boolean onFling(MotionEvent e1, MotionEvent e2,
            float velocityX, float velocityY) {
		
		if(null == action) {
			return false;
		}
		
		// Vertical travel beyond distanceYButt rules the gesture out, however fast it moved.
		if(Math.abs(e2.getY() - e1.getY()) > distanceYButt) {
		    return false;
		}
		
		float absVelocityX = Math.abs(velocityX);
        float absVelocityY = Math.abs(velocityY);
        
        float absDistanceX = Math.abs(e2.getX() - e1.getX());
        float absDistanceY = Math.abs(e2.getY() - e1.getY());
        
		// Example: a fling moving 200 px right and 30 px down, with velocityX 1500 and velocityY
		// 200, calls onFlingRight when distanceXButt is below 200 and distanceYButt is at least
		// 30. A velocityX of 0 gives false.
		if(absVelocityY < absVelocityX &&
		   absDistanceY < absDistanceX &&
		   absDistanceX > distanceXButt) {
		    
            if (velocityX > 0) {
                return action.onFlingRight();
            } else if (velocityX < 0) {
                return action.onFlingLeft();
            }
		}

		return false;  
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
	    boolean result;
	    if (isSwipeEnabled && null != action) {
	        // Children still get every event, but the result comes from the detector, whose onDown
	        // returns true, so this layout keeps receiving the rest of the gesture.
	        super.dispatchTouchEvent(ev);
	        result = detector.onTouchEvent(ev);
	    } else {
	        result = super.dispatchTouchEvent(ev);
	    }
	    return result;
	}
	
	public void setOnSwipeListener(OnFlingAction action) {
		this.action = action;
	}
	
	public void setSwipeEnabled(boolean enabled) {
		isSwipeEnabled = enabled;
	}
}

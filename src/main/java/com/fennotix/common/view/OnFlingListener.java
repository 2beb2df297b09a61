/*
 * Gesture listener that forwards flings to SwipeOverlayFrameLayout.onFling, which decides whether
 * a fling counts as a swipe.
 */
package com.fennotix.common.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

class OnFlingListener extends GestureDetector.SimpleOnGestureListener {
    
	final SwipeOverlayFrameLayout layout;
	
    OnFlingListener(SwipeOverlayFrameLayout layout) {
        this.layout = layout;
    }
    
    @Override
    public boolean onDown(MotionEvent ev) {
    	// Returning true keeps GestureDetector tracking the gesture, so onFling can be reported on
    	// release.
    	return true;
    }
    
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2,
    		               float velocityX, float velocityY) {

    	return layout.onFling(e1, e2, velocityX, velocityY);
    }
}

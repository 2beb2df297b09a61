/*
 * Extends WebViewEx with a cached vertical scroll range, a posted scroll-to-bottom action and
 * over-scroll reporting. overScrollBy records the latest vertical delta and range and may shrink
 * the allowed bottom over-scroll. The framework then calls onOverScrolled, which passes those
 * values and the clamped flag to an optional listener. scrollToBottom targets the range last
 * cached by computeVerticalScrollRange, which is 0 until that method has run.
 */
package com.fennotix.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class WebViewExV9 extends WebViewEx {

	public WebViewExV9(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WebViewExV9(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WebViewExV9(Context context) {
		super(context);
	}

	/**
	 * Last value returned by computeVerticalScrollRange, starting at 0; ScrollToBottom scrolls to
	 * it.
	 */
	private int verticalScrollRange;
	private OnOverScrolledActionListener overScrolledActionListener;
	/**
	 * deltaY and scrollRangeY keep the arguments of the latest overScrollBy call, so
	 * onOverScrolled, which lacks them, can pass them to the listener.
	 */
	private int deltaY;
	private int scrollRangeY;
	
    @Override
	public void initVerticalScrollRange() {
		setOverScrollMode(View.OVER_SCROLL_ALWAYS);
		// Called only to refresh verticalScrollRange; the returned value is dropped.
		computeVerticalScrollRange();
	}

    /**
     * One shared instance, so removeScrollToBottomCallback removes exactly the runnable that
     * scrollToBottom posted.
     */
    private ScrollToBottom scrollToBottomRunner = new ScrollToBottom();
    
    class ScrollToBottom implements Runnable {
    	
		@Override
		public void run() {
			scrollTo(0, verticalScrollRange);
		}
    }

	@Override
    protected int computeVerticalScrollRange() {
		verticalScrollRange = super.computeVerticalScrollRange();
		return verticalScrollRange;
	}

	public int getComputedVerticalScrollRange() {
		return verticalScrollRange;
	}
    
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		if(overScrolledActionListener != null) {
			overScrolledActionListener.onOverScrolledAction(this, scrollY, clampedY, deltaY, scrollRangeY); 
		}
	}
	
	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
			int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		this.deltaY = deltaY;
		this.scrollRangeY = scrollRangeY;
		// no bottom over-scroll while scrolling down from a scrolled position
		if(deltaY > 0 && scrollY > 0) {
			// Example: a downward move of 30 px from scrollY 200 gets no over-scroll allowance and
			// stops at the range end. A downward move from scrollY 0 keeps the caller's limit.
			maxOverScrollY = 0;
		}
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
				maxOverScrollY, isTouchEvent);
	}

	public void setOnOverScrolledActionListener(OnOverScrolledActionListener onOverScrolledActionListener) {
		this.overScrolledActionListener = onOverScrolledActionListener;
	}

	public void scrollToBottom() {
		// Queued on the view's message queue, so the scroll runs after work already pending there,
		// such as layout. Each call queues it again.
		post(scrollToBottomRunner);
	}
	
	public void removeScrollToBottomCallback() {
		removeCallbacks(scrollToBottomRunner);
	}
	
}

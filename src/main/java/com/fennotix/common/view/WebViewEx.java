/*
 * Extends WebView so outside code can follow its scrolling. Each of the two listener fields is set
 * through its own setter and called from the matching scroll hook after the WebView's own
 * handling. A null listener is skipped.
 */
package com.fennotix.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that tells listeners of its scroll changes and over-scrolls.
 */
public class WebViewEx extends WebView {

	/**
	 * Each field holds at most one listener. A new call to the setter replaces the old listener,
	 * and passing null stops the calls.
	 */
	private OnScroolChangedListener onScroolChangedListener;
	private OnOverScrolledListener onOverScrolledListener;

	public WebViewEx(Context context) {
		super(context);
	}

	public WebViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WebViewEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Prepares the vertical scroll range that subclasses keep; nothing to do here.
	 */
	public void initVerticalScrollRange() {
	}

	public void setOnScroolChangedListener(OnScroolChangedListener listener) {
		onScroolChangedListener = listener;
	}

	public void setOnOverScrolledListener(OnOverScrolledListener listener) {
		onOverScrolledListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The super call runs first, so the WebView handles the scroll before the listener is
		// given the new and old offsets.
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScroolChangedListener != null) {
			onScroolChangedListener.onScrollChanged(l, t, oldl, oldt);
		}
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		if (onOverScrolledListener != null) {
			onOverScrolledListener.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		}
	}
}

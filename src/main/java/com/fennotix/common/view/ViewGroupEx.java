package com.fennotix.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * A ViewGroup whose scrolling can be restarted, as ScrollRunner does when it is back at the top.
 */
public abstract class ViewGroupEx extends ViewGroup {

	public ViewGroupEx(Context context) {
		super(context);
	}

	public ViewGroupEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract void restartScroll();
}

package com.fennotix.common.view;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Only the Context constructor exists, so it cannot be inflated from XML.
 */
public class WrapLineFlowLayout extends ViewGroup {

	public WrapLineFlowLayout(Context context) {
		super(context);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

	}

}

package com.fennotix.common.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Only the Context constructor exists, so it cannot be inflated from XML. Children are placed left
 * to right in rows; a child that would pass the right edge starts the next row.
 */
public class WrapLineFlowLayout extends ViewGroup {

	public WrapLineFlowLayout(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = flow(width - getPaddingRight(), false) + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		flow(r - l - getPaddingRight(), true);
	}

	/**
	 * Walks the visible children in rows that end at right, laying each out when place is set, and
	 * returns the bottom of the last row.
	 */
	private int flow(int right, boolean place) {
		int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			if (x > getPaddingLeft() && x + child.getMeasuredWidth() > right) {
				x = getPaddingLeft();
				y += rowHeight;
				rowHeight = 0;
			}
			if (place) {
				child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			}
			x += child.getMeasuredWidth();
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		return y + rowHeight;
	}

}

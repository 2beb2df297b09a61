/*
 * Callbacks for a horizontal fling to the left or to the right.
 */
package com.fennotix.common.view;

public interface OnFlingAction {
	// 返回值表示是否处理了该滑动手势
	public boolean onFlingLeft();
	
	public boolean onFlingRight();
}

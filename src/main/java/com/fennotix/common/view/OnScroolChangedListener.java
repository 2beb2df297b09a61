/*
 * Callback carrying the new and old horizontal and vertical scroll offsets.
 */
package com.fennotix.common.view;

public interface OnScroolChangedListener {
    public void onScrollChanged(int l, int t, int oldl, int oldt);
}

/*
 * Callback carrying the scroll position from onOverScrolled and its per-axis clamp flags.
 */
package com.fennotix.common.view;

public interface OnOverScrolledListener {
    
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY);
    
}

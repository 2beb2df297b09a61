/*
 * Receives a view's over-scroll together with the last vertical delta and scroll range.
 */
package com.fennotix.common.view;

import android.view.View;

public interface OnOverScrolledActionListener {
    
    public void onOverScrolledAction(View view, int scrollY, boolean clampedY,
                                     int deltaY, int scrollRangeY);
    
}

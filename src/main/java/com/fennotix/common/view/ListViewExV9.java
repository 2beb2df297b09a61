/*
 * ListView that reports each over-scroll to an OnOverScrolledActionListener and stops over-scroll
 * past the top. overScrollBy stores the latest vertical delta and scroll range and then calls
 * super, which in turn calls onOverScrolled. The listener therefore receives the values from that
 * same scroll step. initOverScrollMode() sets OVER_SCROLL_ALWAYS so that over-scroll happens even
 * when the content fits.
 */
package com.fennotix.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.fennotix.common.util.LOG;

public class ListViewExV9 extends ListView {
    
    public static final String TAG = ListViewExV9.class.getSimpleName();
    
    /**
     * Copied from the last overScrollBy call and passed on in onOverScrolled; listener calls see
     * them only after at least one overScrollBy.
     */
    int scrollRangeY;
    int deltaY;
    
    OnOverScrolledActionListener overScrolledActionListener;
    
    public ListViewExV9(Context context) {
        super(context);
    }
    
    public ListViewExV9(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public ListViewExV9(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void initOverScrollMode() {
        setOverScrollMode(OVER_SCROLL_ALWAYS);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        
        LOG.i(TAG, "onOverScrolled");
        
        if (overScrolledActionListener != null) {
            overScrolledActionListener.onOverScrolledAction(this, scrollY, clampedY,
                                                            deltaY, scrollRangeY);
        }
    }
    
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
                                   int scrollRangeX, int scrollRangeY, int maxOverScrollX,
                                   int maxOverScrollY, boolean isTouchEvent) {
        
        LOG.i(TAG, "overScrollBy");
        
        // Stored before super runs, because super.overScrollBy calls onOverScrolled, which reads
        // these fields.
        this.deltaY      = deltaY;
        this.scrollRangeY = scrollRangeY;
        
        // Once the list is pulled above its top (scrollY < 0) and the drag keeps going down
        // (deltaY < 0), a zero limit makes super clamp scrollY back to 0.
        if (deltaY < 0 && scrollY < 0) { // 禁用上边下拉过刷新
            maxOverScrollY = 0;
        }
        
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
                                  scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY,
                                  isTouchEvent);
    }
    
    public void setOnOverScrolledActionListener(OnOverScrolledActionListener onOverScrolledActionListener) {
        overScrolledActionListener = onOverScrolledActionListener;
    }
    
}

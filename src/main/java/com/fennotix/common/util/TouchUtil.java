/*
 * Holds a lookup from MotionEvent action codes to their constant names, for readable log output.
 */
package com.fennotix.common.util;

import android.util.SparseArray;
import android.view.MotionEvent;

public class TouchUtil {
    
    public static final String TAG = TouchUtil.class.getSimpleName();
    
    public static SparseArray<String> TOUCH_FLAG_ARRAY;
    
    static {
        // Only these five actions are present, so get() returns null for any other code, including
        // an action that still carries pointer-index bits.
        TOUCH_FLAG_ARRAY = new SparseArray<String>();
        
        TOUCH_FLAG_ARRAY.append(MotionEvent.ACTION_DOWN,    "ACTION_DOWN");
        TOUCH_FLAG_ARRAY.append(MotionEvent.ACTION_MOVE,    "ACTION_MOVE");
        TOUCH_FLAG_ARRAY.append(MotionEvent.ACTION_UP,      "ACTION_UP");
        TOUCH_FLAG_ARRAY.append(MotionEvent.ACTION_CANCEL,  "ACTION_CANCEL");
        TOUCH_FLAG_ARRAY.append(MotionEvent.ACTION_OUTSIDE, "ACTION_OUTSIDE");
    }

}

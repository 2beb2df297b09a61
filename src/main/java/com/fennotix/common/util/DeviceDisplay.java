/*
 * Static helpers that read the display metrics of a Context's resources to turn dip into pixels
 * and to give the screen width, plus the straight-line distance between two touch points.
 */
package com.fennotix.common.util;

import android.content.Context;
import android.graphics.PointF;

/**
 * Screen measures: density-independent pixels to pixels, screen width, and touch distances.
 */
public class DeviceDisplay {

    private DeviceDisplay() {
    }

    public static float getActualPixels(Context context, float dip) {
        return dip * context.getResources().getDisplayMetrics().density;
    }

    public static int getActualWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static float getDistance(PointF from, PointF to) {
        return getDistance(from.x, from.y, to.x, to.y);
    }

    public static float getDistance(float x1, float y1, float x2, float y2) {
        // hypot avoids overflow when it squares the differences; for example, (0,0) to (3,4) gives
        // 5.
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }
}

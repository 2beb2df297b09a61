package com.fennotix.common.util;

import android.view.MotionEvent;

import com.fennotix.common.base.AppBase;

public final class GestureUtil
{

    public static final String TAG = GestureUtil.class.getSimpleName();
    
    /**
     * 200 is converted by DeviceDisplay.getActualPixels once, at class load. AppBase.getContext()
     * must therefore be ready before this class is first touched.
     */
    public final static float FLING_MIN_VELOCITY = DeviceDisplay.getActualPixels(AppBase.getContext(), 200.0F);
    
    public static final int FLING_NONE = 0;
    
    public static final int FLING_LEFT = 1;
    
    public static final int FLING_RIGHT = 2;
    
    
    /**
     * Maximum angle from horizontal. It is compared as a tangent so no angle is computed per
     * event: tan(30°) ≈ 0.577, so |dy| must stay under about 0.58 × |dx|.
     */
    private static final double FLING_DEGREE_BUTT = 30;
    
    private static final double FLING_TAN_BUTT = Math.tan(Math.toRadians(FLING_DEGREE_BUTT));

    private GestureUtil()
    {

    }

    /**
     * 判断手势库所有手势
     * 至少满足如下条件：    
     * <ul>
     * <li>1. x坐标滑动距离大于屏幕三分之一</li>
     * <li>2. 斜率不大于30度</li>
     * <li>3. 速度大于 FLING_MIN_VELOCITY</li>
     * </ul>
     * @param e1 The first down motion event that started the fling. may be <code>null</code>
     * @param e2 The second move motion event that started the fling. may be <code>null</code>
     * @param velocityX The velocity of this fling measured in pixels per second along the x axis.
     * @param velocityY The velocity of this fling measured int pixels per second along the y axis.
     * @return int
     * <ul>
     * <li>{@link #FLING_NONE} : <code>e1</code> or <code>e2</code> is <code>null</code> or unmatched</li>
     * <li>{@link #FLING_LEFT} : e1 -> e2 is fling to left frame</li>
     * <li>{@link #FLING_RIGHT} : e1 -> e2 is fling to right frame</li>
     * </ul>             
     */
    public static int getFlingStatus(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        // The default distance is a third of the screen width, using integer division, e.g. 360 px
        // on a 1080 px wide display.
        return getFlingStatus(e1, e2, velocityX, velocityY, DeviceDisplay.getActualWidth(AppBase.getContext()) / 3,
                FLING_MIN_VELOCITY);
    }
    
    /**
     * e1 -> e2发生移动之后会收到速度信息，这时也可以系统的slingStatus判断, 主要注意e1和e2的不要顺序颠倒了
     * @param e1 The first down motion event that started the fling. may be <code>null</code>
     * @param e2 The second move motion event that started the fling. may be <code>null</code>
     * @param velocityX The velocity of this fling measured in pixels per second along the x axis.
     * @param velocityY The velocity of this fling measured int pixels per second along the y axis.
     * @param minDistance 
     *          x坐标滑动距离,单位px
     * @return int
     * <ul>
     * <li>{@link #FLING_NONE} : <code>e1</code> or <code>e2</code> is <code>null</code> or unmatched</li>
     * <li>{@link #FLING_LEFT} : e1 -> e2 is fling to left frame</li>
     * <li>{@link #FLING_RIGHT} : e1 -> e2 is fling to right frame</li>
     * </ul>
     * @see #getFlingStatus(MotionEvent, MotionEvent, float, float)
     */
    public static int getFlingStatus(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY,
            float minDistance)
    {
        return getFlingStatus(e1, e2, velocityX, velocityY, minDistance, FLING_MIN_VELOCITY);
    }

    /**
     * e1 -> e2发生移动之后会收到速度信息，这时也可以系统的slingStatus判断, 主要注意e1和e2的不要颠倒顺序了
     * 
     * @param e1
     *            The first down motion event that started the fling. maybe <code>null</code>
     * @param e2
     *            The fly motion event that started the fling. maybe <code>null</code>
     * @param velocityX
     *            The velocity of this fling measured in pixels per second along the x axis.
     * @param velocityY
     *            The velocity of this fling measured int pixels per second along the y axis.
     * @param minDistance
     *            x坐标滑动距离,单位px
     * @param minVelocity
     *            x方向的滑动速度，单位px/s
     * @return int
     * <ul>
     * <li>{@link #FLING_NONE} : <code>e1</code> or <code>e2</code> is <code>null</code> or unmatched</li>
     * <li>{@link #FLING_LEFT} : e1 -> e2 is fling to left frame</li>
     * <li>{@link #FLING_RIGHT} : e1 -> e2 is fling to right frame</li>
     * </ul>
     * @see #getFlingStatus(MotionEvent, MotionEvent, float, float)
     */
    public static int getFlingStatus(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY,
            float minDistance, float minVelocity)
    {

        int status = FLING_NONE;
        if (e1 == null)
        {
            LOG.d(TAG, "ACTION_DOWN MotionEvent is null!");
        } else if (e2 == null)
        {
            LOG.d(TAG, "ACTION_MOVE MotionEvent is null!");
        } else
        {
            // Measured as start minus end, so a positive value means the finger moved left.
            // Swapping e1 and e2 reverses the result.
            float distanceOfX = e1.getX() - e2.getX();
            float distanceOfY = e1.getY() - e2.getY();
            float absDistanceOfX = Math.abs(distanceOfX);
            float absDistanceOfY = Math.abs(distanceOfY);
            float absVelocityX = Math.abs(velocityX);
            // All three conditions must hold; velocityY is never checked. The ratio is evaluated
            // only after the distance test passes, so with a non-negative minDistance it is never
            // 0/0.
            if ((absDistanceOfX > minDistance && absVelocityX > minVelocity && absDistanceOfY/ absDistanceOfX < FLING_TAN_BUTT))
            {
                if(distanceOfX > 0){
                    status = FLING_LEFT;
                    LOG.d(TAG, "Fling left!");
                }else{
                    status = FLING_RIGHT;
                    LOG.d(TAG, "Fling right!");
                }
            }
        }
        return status;
    }

}

/*
 * TextView that shows itself, plays the action_exit animation and hides again when that animation
 * ends; start() can be called repeatedly to replay it.
 */
package com.fennotix.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.fennotix.gamenews.R;

public class ActionAnimView extends TextView {

    private Animation anim;
    
    public ActionAnimView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        // In the layout editor the animation is not loaded, so anim stays null.
        if (isInEditMode()) {
            return;
        }
        
        anim = AnimationUtils.loadAnimation(context, R.anim.action_exit);
    }
    
    public ActionAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        if (isInEditMode()) {
            return;
        }
        
        anim = AnimationUtils.loadAnimation(context, R.anim.action_exit);
    }
    
    public ActionAnimView(Context context) {
        super(context);
        
        if (isInEditMode()) {
            return;
        }
        
        // Only this constructor hides the view at creation; the other two leave it visible until
        // the first animation ends.
        onAnimationEnd();
        anim = AnimationUtils.loadAnimation(context, R.anim.action_exit);
    }
    
    public void start() {
        // Clearing and resetting first lets a call made during a running animation restart it from
        // the beginning.
        this.clearAnimation();
        anim.reset();
        setVisibility(View.VISIBLE);
        startAnimation(anim);
    }
    
    @Override
    protected void onAnimationEnd() {
        setVisibility(View.INVISIBLE);
    }
}

/*
 * Stacks its visible children vertically and lets the user drag or fling between an upper part,
 * treated as the web view, and a lower part, the related list. onInterceptTouchEvent decides
 * whether to take a gesture away from the children. It bases this on the current scroll position
 * and on edge flags that onOverScrolledAction sets. onTouchEvent then scrolls the container itself
 * and settles it when the finger lifts. All animated moves share one Scroller: fling and scroll
 * start it, computeScroll advances it each frame, and posted Runnables start the snap animations.
 * The scroll range runs from 0 to the children's total height from the last layout minus the
 * view's own height.
 */
package com.fennotix.gamenews;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Scroller;

import com.fennotix.common.util.DeviceDisplay;
import com.fennotix.common.util.LOG;
import com.fennotix.common.view.ListViewExV9;
import com.fennotix.common.view.OnOverScrolledActionListener;
import com.fennotix.common.view.WebViewExV9;

import java.text.MessageFormat;

public class ScrollViewEx extends ViewGroup implements OnOverScrolledActionListener {
	public static final String TAG = ScrollViewEx.class.getSimpleName();
	protected static final boolean DEBUG = true;

	public static final int SCROLL_STATE_INVALID = -1;
	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_SCROLLING = 1;
	
	/**
	 * Converted by DeviceDisplay.getActualPixels in init. When a downward gesture ends with
	 * scrollY below this threshold, the view snaps to the top; otherwise it calls switchUpDown.
	 */
	private static final int MAX_SCROLL_OFFSET_BUTT = 100;
	/**
	 * Converted by DeviceDisplay.getActualPixels in init. In the middle state, a move shorter than
	 * this stays with the children so taps still reach them.
	 */
	private static final int MAX_CLICK_DISTANCE = 5;

	private int mTouchSlop;
	private int mMaximumVelocity;
	private int mMinimumVelocity;
	private float mLastMotionX;
	private float mLastMotionY;
	private Scroller mScroller = null;
	private VelocityTracker mVelocityTracker;
	private int mScrollerState;
	/**
	 * Sum of the heights of the non-GONE children from the last onLayout. The largest valid
	 * scrollY is this value minus getHeight().
	 */
	private int mChildrenTotalHeight;
	private int scrollOffsetButt;
	private float touchDownY;
	private float maxClickDistance;
	private int pixelPerSec;
	/**
	 * Set on ACTION_DOWN only when scrollY is strictly between 0 and getHeight(), so both parts
	 * are partly on screen.
	 */
	private boolean isInMiddleStatus;
	private boolean isShowBottomViewOnFirstLayout;
	private WebViewExV9 webView;
	private ListView relatedListView;
	private View relatedListViewHeader;

	/**
	 * Set by onOverScrolledAction when a child is clamped at an edge. The next ACTION_MOVE in
	 * onInterceptTouchEvent reads it and clears it, so it lasts for one move.
	 */
	private boolean isAtMiddleEdge;
	/**
	 * True when the last clamp came from a WebViewExV9 and false when it came from a ListViewExV9.
	 * This choice decides which drag direction gets intercepted at an edge.
	 */
	private boolean isUpWholeDisplayed;
	
	SwitchUpDown switchUpDownRunner;
	ScrollToNormal scrollToNormalRunner;
	ScrollToUp   scrollToUpRunner;
	
	public ScrollViewEx(Context context) {
		super(context);
		init(context);
	}

	public ScrollViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ScrollViewEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
		
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		
		setMeasuredDimension(parentWidth, parentHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childTop = 0;

		// Stack the visible children vertically.
		final int count = getChildCount();

		for (int i = 0; i < count; i++) {
			View view = getChildAt(i);

			if (view.getVisibility() != View.GONE) {
				int childHeight = view.getMeasuredHeight();
				// Children are placed at x 0 with their measured width and no padding. For
				// example, heights 800 and 1200 give tops 0 and 800 and a total of 2000.
				view.layout(0, childTop, view.getMeasuredWidth(), childTop + childHeight);
				childTop += childHeight;
			}
		}
		mChildrenTotalHeight = childTop;

		if (isShowBottomViewOnFirstLayout) {
		}
	}

	private void init(Context context) {
        setFocusable(true);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        setWillNotDraw(false);
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		
		maxClickDistance = DeviceDisplay.getActualPixels(context, MAX_CLICK_DISTANCE);
		scrollOffsetButt = (int) DeviceDisplay.getActualPixels(context, MAX_SCROLL_OFFSET_BUTT);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();

		mScroller = new Scroller(getContext());
		mScrollerState = SCROLL_STATE_IDLE;
		
		// 300 converted to pixels; scroll() divides distances by this value to get an animation
		// time.
		pixelPerSec = (int) DeviceDisplay.getActualPixels(context, 300);
		isShowBottomViewOnFirstLayout = true;

		switchUpDownRunner = new SwitchUpDown();
		scrollToNormalRunner = new ScrollToNormal();
		scrollToUpRunner = new ScrollToUp();
		
		isAtMiddleEdge = false;
		// Starts true because the view begins at scrollY 0 with the upper part filling the screen.
		isUpWholeDisplayed = true;
	}

	public int getScrollerState() {
		return mScrollerState;
	}

	public void setScrollerState(int scrollerState) {
		this.mScrollerState = scrollerState;
	}

	public float getLastMotionY() {
		return mLastMotionY;
	}

	public void setLastMotionY(float lastMotionY) {
		this.mLastMotionY = lastMotionY;
	}

	public WebViewExV9 getWebView() {
		return webView;
	}

	public void setWebView(WebViewExV9 webView) {
		this.webView = webView;
	}

	public ListView getRelatedListView() {
		return relatedListView;
	}

	public void setRelatedListView(ListView relatedListView) {
		this.relatedListView = relatedListView;
	}

	public View getRelatedListViewHeader() {
		return relatedListViewHeader;
	}

	public void setRelatedListViewHeader(View relatedListViewHeader) {
		this.relatedListViewHeader = relatedListViewHeader;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	/**
	 * Flings only vertically. The range runs from 0 to the total height minus the view height,
	 * floored at 0, so short content cannot produce a negative bound.
	 */
	public void fling(int velocityY) {
		if (getChildCount() > 0) {
			mScroller.fling(getScrollX(), getScrollY(), 0, velocityY,
					0, 0, 0,
					Math.max(0, mChildrenTotalHeight - getHeight()));

			awakenScrollBars(mScroller.getDuration());
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	private void obtainVelocityTracker(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
	}

	private void releaseVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A down event that touches a screen edge is refused, so the rest of that gesture is not
		// delivered here.
		if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
			return false;
		}

		// Every event goes into the tracker before the switch, so the velocity read on UP includes
		// the final point.
		obtainVelocityTracker(event);

		final int action = event.getAction();
		final float x = event.getX();
		final float y = event.getY();
		boolean eventConsumed = false;

		switch (action) {
			case MotionEvent.ACTION_DOWN: {
				if (!mScroller.isFinished()) {
					mScroller.abortAnimation();
				}
	
				// Remember where the motion event started
				mLastMotionX = x;
				mLastMotionY = y;
	
				break;
			}

			case MotionEvent.ACTION_MOVE: {
				// Positive when the finger moves up, which increases scrollY. For example, a move
				// from y 500 to 480 gives +20.
				final int deltaY = (int) (mLastMotionY - y);
	
				// Remember where the motion event started
				mLastMotionX = x;
				mLastMotionY = y;
	
				feedbackMoveAction(deltaY);
				
				break;
			}

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: {
				final VelocityTracker velocityTracker = mVelocityTracker;
				// Gives velocity in pixels per second, capped at mMaximumVelocity; positive Y
				// means the finger is moving down.
				velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
	
				int initialVelocity = (int) velocityTracker.getYVelocity();
	
				// On a fast release, downward finger motion snaps back to the top, and upward
				// motion flings with the velocity negated because scrollY grows opposite to the
				// finger. On a slow downward release, the view snaps up below scrollOffsetButt and
				// calls switchUpDown otherwise. A slow upward release leaves the position as it
				// is.
				if ((Math.abs(initialVelocity) > mMinimumVelocity)
						&& getChildCount() > 0) {
					if (initialVelocity > 0) {
						if (getScrollY() > 0) {
							scrollToUp();
						}
					} else if (getScrollY() < mChildrenTotalHeight - getHeight()) {
						fling(-initialVelocity);
					}
				} else if (initialVelocity > 0) {
					if (getScrollY() < scrollOffsetButt) {
						// Scroll from bottom view to top view.
						scrollToUp();
					} else {
						// Scroll from top view to bottom view.
						switchUpDown();
					}
				}
				
				releaseVelocityTracker();
				
				break;
			}
		} // end of switch (action)

		// Always reports the event as consumed so the container keeps receiving the rest of the
		// gesture.
		eventConsumed = true;
		return eventConsumed;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		final float x = ev.getX();
		final float y = ev.getY();

		boolean interceptTouchEvent = false;

		String actionDesc = null;
		// actionDesc is only built for the debug log in the full-screen branch.
		if (DEBUG) {
			if (action == MotionEvent.ACTION_DOWN) {
				actionDesc = "ACTION_DOWN";
			} else if (action == MotionEvent.ACTION_MOVE) {
				actionDesc = "ACTION_MOVE";
			} else if (action == MotionEvent.ACTION_UP) {
				actionDesc = "ACTION_UP";
			} else if (action == MotionEvent.ACTION_CANCEL) {
				actionDesc = "ACTION_CANCEL";
			}
		}
		
		switch (action) {
			case MotionEvent.ACTION_DOWN: {
				if (!mScroller.isFinished()) {
					mScroller.abortAnimation();
				}
	
				// Remember where the motion event started
				mLastMotionX = x;
				mLastMotionY = y;
				touchDownY = y;
				
				// For example, with a height of 800, scrollY 0 or 800 counts as not in the middle,
				// while 300 counts as in the middle.
				int scrollY = getScrollY();
				// Check whether we at the joint part.
				if (scrollY > 0 && scrollY < getHeight()) {
					isInMiddleStatus = true;
				} else {
					isInMiddleStatus = false;
				}

				interceptTouchEvent = false;
				break;
			}

			case MotionEvent.ACTION_MOVE: {
				// moveDistance is measured from the previous point, not from the down point, so
				// each move is tested on its own step.
				final int deltaY = (int) (mLastMotionY - y);
				// The distance contains horizontal and vertical value. 
				final float moveDistance = DeviceDisplay.getDistance(mLastMotionX, mLastMotionY, x, y);
	
				// Remember where the motion event started
				mLastMotionX = x;
				mLastMotionY = y;

				// In the middle state, the container scrolls itself on every move even before it
				// intercepts, so both parts follow the finger.
				if (this.isInMiddleStatus) {
					if (deltaY != 0) {
						feedbackMoveAction(deltaY);
					}
					
					if (moveDistance < this.maxClickDistance) {
						interceptTouchEvent = false;
					} else {
						// Take over all touch event during moving.
						interceptTouchEvent = true;
					}
				} else if (this.isAtMiddleEdge) {
					// The edge flag is cleared on the first move after it is set. The gesture is
					// intercepted only if the drag keeps going past the edge: upward while the web
					// view fills the screen, downward while the list is showing.
					this.isAtMiddleEdge = false;

					if (this.isUpWholeDisplayed) {
						// Up status in full screen, we intercept the event if
						// the user slides up.
						if (deltaY > 0) {
							interceptTouchEvent = true;
						}
					} else {
						// Bottom screen appears only on small screen status, we
						// intercept the event if the user slides down.
						if (deltaY < 0) {
							interceptTouchEvent = true;
						}
					}
				} else if (getScrollY() >= getHeight()) {
					// In the lower part, the gesture is taken only when the list reports scrollY
					// 0, its header's top is not above the list, and the finger moves down.
					if (this.relatedListView.getScrollY() > 0) {
						interceptTouchEvent = false;
					} else {
						// The scroll view is at the status of small screen.
						if (this.relatedListViewHeader.getTop() < 0) {
							// The list header is not fully visible.
							interceptTouchEvent = false;
						} else {
							// The list header is fully visible, we can use the
							// user's action to switch to the full screen status.
							if (deltaY < 0) {
								interceptTouchEvent = true;
							}
						}
					}
				} else if (getScrollY() <= 0) {
					// The scroll view is at the status of full screen.
					int scrollRange = this.webView.getComputedVerticalScrollRange();
					if (DEBUG) {
						LOG.i(TAG, MessageFormat.format(
								"onInterceptTouchEvent thr {0} scrollRange: {1} Height: {2}",
								actionDesc, scrollRange, getHeight()));
					}
					
					if (scrollRange > getHeight()) {
						interceptTouchEvent = false;
					} else {
						this.webView.initVerticalScrollRange();
						scrollRange = this.webView.getComputedVerticalScrollRange();
						
						if (scrollRange > getHeight()) {
							interceptTouchEvent = false;
						} else {
							// The web page is not long enough, we can use the
							// user's action to switch to the bottom list view.
							interceptTouchEvent = true;
						}
					}
				} else {
					// Unknown status.
					interceptTouchEvent = false;
				}

				break;
			}

			case MotionEvent.ACTION_UP: {
				// Measured from touchDownY rather than the last move, so a negative value means
				// the whole gesture went down overall. It uses the same threshold choice as
				// onTouchEvent.
				int deltaY = (int) (touchDownY - y);
	
				if (deltaY < 0) {
					if (getScrollY() < scrollOffsetButt) {
						scrollToUp();
					} else {
						switchUpDown();
					}
				}
				
				break;
			}
		}

		return interceptTouchEvent;
	}

	/**
	 * Clamps each step so scrollY stays within 0 and the total height minus the view height. For
	 * example, oldY 30 with deltaY -50 gives max(-50, -30) = -30 and lands at 0. With a total of
	 * 2000, a height of 800 and oldY 1180, deltaY 50 gives min(50, 20) = 20 and stops at 1200.
	 */
	private void feedbackMoveAction(int deltaY) {
		final int oldY = getScrollY();
		int scrollButt = 0;
		int scrollAway = 0;

		if (deltaY < 0) {
			if (oldY > 0) {
				scrollAway = Math.max(deltaY, -oldY);
				scrollBy(0, scrollAway);
			}
		} else if (deltaY > 0) {
			scrollButt = mChildrenTotalHeight - getHeight();
			if (oldY < scrollButt) {
				scrollAway = Math.min(deltaY, scrollButt - oldY);
				scrollBy(0, scrollAway);
			}
		}
	}
	
	@Override
	public void computeScroll() {
		// While the Scroller runs, each frame jumps to its current position and asks for another
		// frame unless awakenScrollBars already invalidated. When the Scroller is done, the state
		// is IDLE only at scrollY 0 and SCROLLING at any other position.
		if (mScroller.computeScrollOffset()) {
			final int oldX = getScrollX();
			final int oldY = getScrollY();
			final int x = mScroller.getCurrX();
			final int y = mScroller.getCurrY();

			if (oldX != x || oldY != y) {
				scrollTo(x, y);
			}

			if (!awakenScrollBars()) {
				ViewCompat.postInvalidateOnAnimation(this);
			}
		} else if (getScrollY() == 0) {
			mScrollerState = SCROLL_STATE_IDLE;
		} else {
			mScrollerState = SCROLL_STATE_SCROLLING;
		}
	}

	@Override
	public void onOverScrolledAction(View view, int scroll, boolean clamped, int delta, int scrollRange) {
		// Only clamped over-scrolls change the flags. A web view with a positive scroll value, or
		// a list view with a scroll value of zero or less, marks the middle edge; other view types
		// are ignored.
		if (clamped) {
			if (view instanceof WebViewExV9) {
				isUpWholeDisplayed = true;
				
				if (scroll > 0) {
					isAtMiddleEdge = true;
				} else {
					isAtMiddleEdge = false;
				}
			} else if (view instanceof ListViewExV9) {
				isUpWholeDisplayed = false;
				
				if (scroll <= 0) {
					isAtMiddleEdge = true;
				} else {
					isAtMiddleEdge = false;
				}
			}
		}
	}
	
	/**
	 * Cancels any running animation, then animates to scrollY getHeight() when above it and to 0
	 * otherwise, returning true in the first case. For example, with a height of 800 and scrollY
	 * 300, it calls scroll(500).
	 */
	public boolean switchUpDownPart() {
		mScroller.abortAnimation();

		boolean isAtDownPart = false;
		int topEdge = getScrollY();

		if (topEdge < getHeight()) {
			// Scroll from top view to bottom view.
			scroll(getHeight() - topEdge);
			isAtDownPart = true;
		} else {
			// Scroll from bottom view to top view.
			scroll(-topEdge);
			isAtDownPart = false;
		}

		return isAtDownPart;
	}
	
	/**
	 * Pulls an over-scrolled position back into range and does nothing when scrollY is already
	 * valid. For example, scrollY -40 gives scroll(40).
	 */
	public void scrollToNormalPart() {
		mScroller.abortAnimation();
		int scrollY = getScrollY();

		// Get over scrolled?
		if (scrollY < 0) {
			scroll(-scrollY);
		} else {
			int scrollButt = mChildrenTotalHeight - getHeight();
			if (scrollY > scrollButt) {
				scroll(scrollButt - scrollY);
			}
		}
	}
	
	/**
	 * Animates back to scrollY 0 from any positive position; zero or negative positions are left
	 * as they are.
	 */
	public void scrollToUpPart() {
		mScroller.abortAnimation();
		int scrollY = getScrollY();

		// Get over scrolled?
		if (scrollY > 0) {
			scroll(-scrollY);
		}
	}

	/**
	 * Uses integer math. With pixelPerSec 900, a distance of 450 gives 500 ms and is cut to 300,
	 * while a distance of 60 gives 66 ms and is raised to 100.
	 */
	public void scroll(int disY) {
		int startX = getScrollX();
		int startY = getScrollY();
		int dx = 0;
		int dy = disY;
		int duration = 300;

		// Duration follows the distance, clamped to 100..300 ms.
		duration = Math.abs(dy) * 1000 / pixelPerSec;
		if (duration <= 100) {
			duration = 100;
		} else if (duration > 300) {
			duration = 300;
		}

		mScroller.startScroll(startX, startY, dx, dy, duration);
		ViewCompat.postInvalidateOnAnimation(this);
	}

	public void switchUpDown() {
		// Posting lets the snap start after the current touch dispatch returns;
		// removeScrollToMiddleCallback cancels one that has not run yet.
		this.post(switchUpDownRunner);
	}
	
	public void removeScrollToMiddleCallback() {
		this.removeCallbacks(switchUpDownRunner);
	}
	
	public void scrollToNormal() {
		this.post(scrollToNormalRunner);
	}
	
	public void scrollToUp() {
		this.post(scrollToUpRunner);
	}
	
	/**
	 * One instance of each runner is created in init and reused, so removeCallbacks can match the
	 * same object that post queued.
	 */
	class SwitchUpDown implements Runnable {
		@Override
		public void run() {
			switchUpDownPart();
		}
	}
	
	class ScrollToNormal implements Runnable {
		@Override
		public void run() {
			scrollToNormalPart();
		}
	}

	class ScrollToUp implements Runnable {
		@Override
		public void run() {
			scrollToUpPart();
		}
	}
}

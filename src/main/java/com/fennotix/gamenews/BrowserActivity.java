/*
 * Hosts a BrowserFragment inside a swipe-aware layout. The back label closes the activity, and the
 * title comes from the NewsItem passed under the item extra. The URL comes from the intent data,
 * and toolbar, animation, swipe and swipe-mode options come from extras; only the URL and the
 * toolbar flag go to the fragment, as arguments. On a fresh start the fragment is created, marked
 * attached and added. A right fling finishes the activity and a left fling is left unhandled.
 */
package com.fennotix.gamenews;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.fennotix.common.view.OnFlingAction;
import com.fennotix.common.view.SwipeOverlayFrameLayout;
import com.fennotix.gamenews.entity.NewsItem;

public class BrowserActivity extends FragmentActivity implements OnFlingAction {

	public static final String TAG = BrowserActivity.class.getSimpleName();
	
	private TextView backTextView;
	private TextView titleTextView;
	private SwipeOverlayFrameLayout baseLayout;
	private boolean isUseAnim;
	private int swipeMode;
	private boolean isUseSwipe;
	private NewsItem newsItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser_activity);
		baseLayout = (SwipeOverlayFrameLayout) findViewById(R.id.swipe_overlay);
		// This activity receives the layout's fling callbacks through OnFlingAction.
		baseLayout.setOnSwipeListener(this);
		backTextView = (TextView)findViewById(R.id.back);
		titleTextView = (TextView)findViewById(R.id.title);
		backTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BrowserActivity.this.finish();
			}
		});
		  
		Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Expects the extras to hold a NewsItem under item; its source label becomes the title.
        newsItem = (NewsItem) bundle.get("item");
		backTextView.setText("");
		titleTextView.setText(newsItem.getSourceLabel());
        boolean isShowToolbar = false;
        String url = null;
        if (null !=intent) {
            // getDataString returns the data URI as text, or null when none was set, and that
            // value becomes bundle_url.
            url = intent.getDataString();
            isShowToolbar = intent.getBooleanExtra("show_toolbar", false);
            isUseAnim = intent.getBooleanExtra("use_anim", false);
            isUseSwipe = intent.getBooleanExtra("use_swipe", false);
            swipeMode = intent.getIntExtra("swipe_mode", 0);
        }
        if (savedInstanceState != null) {
            // A recreated activity gets its fragment back from the saved state.
            ((BrowserFragment) getSupportFragmentManager().findFragmentById(R.id.browser_fragment)).setAttached(true);
            // Returning here keeps a second fragment from being added on top of the restored one.
            return;
        }
        Bundle arguments = new Bundle();
        arguments.putString("bundle_url", url);
        arguments.putBoolean("show_toolbar", isShowToolbar);
        BrowserFragment browserFragment = new BrowserFragment();
        // Marked attached before it is added; commit applies the transaction asynchronously.
        browserFragment.setAttached(true);
        browserFragment.setArguments(arguments);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.browser_fragment, browserFragment);
        ft.commit();
	}

	@Override
	public boolean onFlingRight() {
		this.finish();
		return true;
	}

	@Override
	public boolean onFlingLeft() {
		// Returning false reports that left flings are not handled here.
		return false;
	}

}

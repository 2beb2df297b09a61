/*
 * Passes WebView page events to BrowserFragment. Load progress drives the fragment's progress bar.
 * Full-screen HTML video views are added to or removed from customViewLayout, with the view and
 * its callback kept in the fragment's fields.
 */
package com.fennotix.gamenews;

import android.os.Build;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class BrowserWebChromeClient extends WebChromeClient {
	private final BrowserFragment fragment;

	BrowserWebChromeClient(BrowserFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onHideCustomView()
	{
		// With no video view showing, it only clears the stored callback.
		if (fragment.customView == null)
			fragment.callback = null;
		else
		{
			fragment.customViewLayout.setVisibility(View.GONE);
			fragment.customViewLayout.removeView(fragment.customView);
			fragment.customView = null;
			fragment.callback.onCustomViewHidden();
		}
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress)
	{
		fragment.updateProgressOffset(newProgress);
		// At 100 the bar hides 500 ms later, unless new progress cancels the hide first.
		if (newProgress >= 100)
		{
			fragment.hideProgressBarDelayed();
		}
	}

	public void onSelectionStart(WebView view)
	{
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback)
	{
		// Below Honeycomb, or while video is not allowed, the request is ignored and the callback
		// is not called.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			if (fragment.isAllowHtmlVideo)
			{
				if (fragment.customView != null)
				{
					// A second request while a video view is already showing is turned down at
					// once.
					callback.onCustomViewHidden();
				}
				else
				{
					fragment.callback = callback;
					fragment.customViewLayout.addView(view);
					fragment.customView = view;
					fragment.customViewLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}

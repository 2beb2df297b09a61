/*
 * Connects page navigation to BrowserFragment. History updates and finished pages refresh the back
 * and forward buttons, and load errors schedule hiding the progress bar. Scale changes update the
 * fragment's stored scale, and http or https links open in an external app instead of the WebView.
 */
package com.fennotix.gamenews;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennotix.common.util.LOG;

class BrowserWebViewClient extends WebViewClient {
    public static final String TAG = BrowserWebViewClient.class.getSimpleName();
    final BrowserFragment fragment;

    BrowserWebViewClient(BrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        LOG.d(TAG, "doUpdateVisitedHistory " + url);
        // Marks that the WebView has history before the buttons are refreshed.
        fragment.hasHistory = true;
        fragment.updateRelatedButtonStatus();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        fragment.updateRelatedButtonStatus();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        fragment.hideProgressBarDelayed();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LOG.d(TAG, "view url: " + url);
        boolean shouldOverride = false;
        String scheme = Uri.parse(url).getScheme().toLowerCase();
        if (!TextUtils.isEmpty(scheme) && ("http".equals(scheme) || "https".equals(scheme)))
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            fragment.startActivity(intent);
            // Returning true tells the WebView not to load the URL itself.
            shouldOverride = true;
        }
        return shouldOverride;
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        super.onScaleChanged(view, oldScale, newScale);
        fragment.setWebViewScale(newScale);
    }
}

/*
 * Starts a login with scope "all" on the app-wide instance from MyApp as soon as the activity is
 * created, and finishes the activity on every outcome: complete, error or cancel.
 */
package com.fennotix.gamenews;

import android.os.Bundle;

import com.fennotix.common.util.LOG;
import com.fennotix.gamenews.protocol.Accounts;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in with QQ as the main menu does, saves the session and closes.
 */
public class QQLoginActivity extends BaseActivity {

	public static final String TAG = QQLoginActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.getTencentInstance().login(this, "all", new IUiListener() {
			@Override
			public void onComplete(Object response) {
				try {
					// The response is cast to a JSONObject and saved before the user info is
					// refreshed. A JSONException skips the refresh and is logged, and the activity
					// still finishes.
					Accounts.saveQQLoginInfo((JSONObject) response);
					MyApp.updateTencentUserInfo();
				} catch (JSONException e) {
					LOG.e(TAG, e);
				}
				finish();
			}

			@Override
			public void onError(UiError e) {
				LOG.e(TAG, e.errorDetail);
				finish();
			}

			@Override
			public void onCancel() {
				finish();
			}
		});
	}
}

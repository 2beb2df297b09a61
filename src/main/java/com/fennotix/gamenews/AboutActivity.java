/*
 * Shows the about screen: a back label titled from resources, the app name with its version name,
 * and a report-log action. Tapping the report text starts SendAsyncTask. In the background it
 * checks the network, counts crash logs and mails them when there are any. It then builds a
 * message that onPostExecute shows as a toast. A double tap on the version label reaches a
 * GestureDetector through the touch listener and toggles MyApp's upgrade-test flag.
 */
package com.fennotix.gamenews;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fennotix.common.util.LOG;
import com.fennotix.common.util.NetUtil;
import com.fennotix.gamenews.protocol.Communication;

import java.text.MessageFormat;

public class AboutActivity extends BaseActivity {

	public static final String TAG = AboutActivity.class.getSimpleName();
	public static final int MSG_SHOW_INFO = 1;
	private TextView backText;
	private TextView appVerName;
	private TextView reportText;
	private GestureDetector upgradeTestGestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_about);
		backText = (TextView) findViewById(R.id.back);
		appVerName = (TextView) findViewById(R.id.app_ver);
		reportText = (TextView) findViewById(R.id.report_log);
		String aboutTitle = getResources().getString(R.string.title_bar_about_text) + getResources().getString(R.string.app_name);
		backText.setText(aboutTitle);
		// Stays empty if the name resource or the package lookup fails, and the version label then
		// shows nothing.
		String appVer = "";
		try {
			String appName = getResources().getString(R.string.app_name);
			// The version name is appended directly after the app name, with no separator.
			appVer = appName + getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (Resources.NotFoundException e) {
			LOG.e(TAG, e);
		} catch (PackageManager.NameNotFoundException e) {
			LOG.e(TAG, e);
		}
		appVerName.setText(appVer);
		backText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		reportText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new SendAsyncTask().execute();
			}
		});
		upgradeTestGestureDetector = new GestureDetector(this, new MySimpleGesture());
		// Touches on the label go to the gesture detector, and onTouch returns whatever the
		// detector reports as handled.
		appVerName.setClickable(true);
		appVerName.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return upgradeTestGestureDetector != null ? upgradeTestGestureDetector.onTouchEvent(event) : false;
			}
		});
	}

	private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Flips the stored flag: when it was off, it becomes on and the toast uses
			// upgrade_test_on.
			boolean isUpgradeTest = !MyApp.isUpgradeTest();
			MyApp.setUpgradeTest(isUpgradeTest);
			int info = isUpgradeTest ? R.string.upgrade_test_on : R.string.upgrade_test_off;
			Toast.makeText(AboutActivity.this, info, Toast.LENGTH_LONG).show();
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return true;
		}

	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish, so every exit, including the back label, slides out to the
		// right.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	
	class SendAsyncTask extends AsyncTask<Void, Void, String> {
		
		@Override
		protected String doInBackground(Void... params) {
			String info = null;
			if (NetUtil.isNetworkConnected()) {
				int logCount = Communication.getCrashLogFileCount();
				int sentCount = 0;
				// With no logs, mailing is skipped and the message is built with logCount 0 and
				// sentCount 0.
				if(logCount > 0) {
					sentCount = Communication.sendCrashLogWithMail();
				}
				// Resources are read only while the activity is not finishing. Otherwise info
				// stays null and no toast is shown.
				if(!isFinishing()) {
					String strFormat = getResources().getString(R.string.report_log_info);
					// Argument 0 is the log count and argument 1 the sent count. For example, 3
					// logs with 2 mailed gives (3, 2).
					info = MessageFormat.format(strFormat, logCount, sentCount); 
				}
			}
			else {
				if(!isFinishing()) {
					info = getResources().getString(R.string.network_unavailable);
				}
			}
			return info;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Checked again because the activity may start finishing while the background work
			// runs.
			if (null != result && !isFinishing()) {
				Toast.makeText(AboutActivity.this, result, Toast.LENGTH_LONG).show();
			}
		}
	}
}

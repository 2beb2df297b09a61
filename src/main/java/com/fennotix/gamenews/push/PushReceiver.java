/*
 * Dispatches on the broadcast's action alone. Each of the three known actions has its own branch,
 * and an intent with any other action, or no action, is ignored without logging.
 */
package com.fennotix.gamenews.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fennotix.common.util.LOG;
import com.fennotix.gamenews.service.NewsItemParserService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the push service's broadcasts: a bind result is recorded for Utils.hasBind, a custom
 * message goes to CustomMessageParser, and a tapped news notification has its news item fetched
 * and shown by NewsItemParserService.
 */
public class PushReceiver extends BroadcastReceiver {

	public static final String TAG = PushReceiver.class.getSimpleName();

	/**
	 * Actions are matched by exact string equality, so these must match the push library's
	 * broadcasts character for character.
	 */
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	public static final String ACTION_NOTIFICATION_CLICK =
			"com.baidu.android.pushservice.action.notification.CLICK";

	public static final String EXTRA_METHOD = "method";
	public static final String EXTRA_ERROR_CODE = "error_msg";
	public static final String EXTRA_MESSAGE = "message_string";
	public static final String EXTRA_CUSTOM_CONTENT = "extra_extra_custom_content";
	public static final String METHOD_BIND = "method_bind";
	public static final String NEWS_ID_FLAG = "news_id";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_RECEIVE.equals(action)) {
			if (METHOD_BIND.equals(intent.getStringExtra(EXTRA_METHOD))) {
				// The bind is recorded as successful only when the error extra is 0. A missing
				// extra defaults to -1 and records false, which overwrites an earlier recorded
				// success.
				Utils.setBind(context, intent.getIntExtra(EXTRA_ERROR_CODE, -1) == 0);
			}
		} else if (ACTION_MESSAGE.equals(action)) {
			new CustomMessageParser(context).parse(intent.getStringExtra(EXTRA_MESSAGE),
					intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
		} else if (ACTION_NOTIFICATION_CLICK.equals(action)) {
			try {
				// A payload that is not valid JSON or lacks news_id throws JSONException, which is
				// only logged, so no service is started.
				JSONObject content = new JSONObject(intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
				Intent service = new Intent(context, NewsItemParserService.class);
				// The id is passed as a long under the extra key "newsid", which differs from the
				// payload key NEWS_ID_FLAG.
				service.putExtra("newsid", content.getLong(NEWS_ID_FLAG));
				context.startService(service);
			} catch (JSONException e) {
				LOG.e(TAG, e);
			}
		}
	}
}

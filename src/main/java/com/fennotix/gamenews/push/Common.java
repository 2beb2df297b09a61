/*
 * Sets up the push service. initPushParas binds with the manifest API key unless already bound,
 * registers a custom notification layout, then adds or removes the "test" tag depending on debug
 * mode. All members are static helpers that take the caller's Context, and the class cannot be
 * instantiated.
 */
package com.fennotix.gamenews.push;

import android.app.Notification;
import android.content.Context;
import android.content.res.Resources;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.fennotix.common.base.AppBase;
import com.fennotix.common.util.LOG;

import java.util.Calendar;
import java.util.List;

public class Common {
	
	public static final String TAG = Common.class.getSimpleName();
	
	private Common() {}
	
	public static void initPushParas(Context context) {
		bind(context);
		customPushNotification(context);
		boolean isDebug = AppBase.isDebug();
		LOG.d(TAG, "isDebug: " + isDebug);
		// Debug builds join the "test" tag. Release builds delete it, so a device that once ran a
		// debug build stops matching that tag.
		if (isDebug) {
			setTags(context, "test");
		} else {
			delTags(context, "test");
		}
	}
	
	public static void bind(Context context) {
		// When Utils.hasBind reports a binding, both startWork and enableLbs are skipped, so
		// repeated init calls do not start work again.
		if (!Utils.hasBind(context)) {
			LOG.d(TAG, "before start work at " + Calendar.getInstance().getTimeInMillis());
			// 以apikey的方式登录，apikey存放于manifest文件的meta-data中。
			PushManager.startWork(context, 0,
					Utils.getMetaValue(context, "api_key"));
			LOG.d(TAG, "after start work at " + Calendar.getInstance().getTimeInMillis());
			// enableLbs
			PushManager.enableLbs(context);
			LOG.d(TAG, "after enableLbs at " + Calendar.getInstance().getTimeInMillis());
		}
	}
	
	public static void customPushNotification(Context context) {
		Resources resource = context.getResources();
		String pkgName = context.getPackageName();
		// Layout and view ids are looked up by name at runtime. Android's getIdentifier returns 0
		// when no resource with that name exists.
		CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(context,
				resource.getIdentifier("notification_custom_builder", "layout", pkgName),
				resource.getIdentifier("notification_icon", "id", pkgName),
				resource.getIdentifier("notification_title", "id", pkgName),
				resource.getIdentifier("notification_text", "id", pkgName));
		cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
		cBuilder.setNotificationDefaults(Notification.DEFAULT_SOUND);
		cBuilder.setStatusbarIcon(context.getApplicationInfo().icon);
		cBuilder.setLayoutDrawable(resource.getIdentifier("ic_launcher", "drawable", pkgName));
		// The builder is registered under builder id 1.
		PushManager.setNotificationBuilder(context, 1, cBuilder);
	}
	
	
    public static void setTags(Context context, String tagStr) {
        List<String> tags = Utils.getTagsList(tagStr);
        //list的每一个值都是Tag.
        PushManager.setTags(context, tags);
    }

    public static void delTags(Context context, String tagStr) {
        List<String> tags = Utils.getTagsList(tagStr);
        PushManager.delTags(context, tags);
    }
}

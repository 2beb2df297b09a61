/*
 * Handles the custom content of push messages. parse reads the JSON and, when "type" is
 * "report_log", processReportLogCommand compares the installed version code with the message's
 * bounds and starts ReportLogService only if it falls inside them. Malformed JSON is logged and
 * ignored.
 */
package com.fennotix.gamenews.push;

import android.content.Context;
import android.content.Intent;

import com.fennotix.common.util.BaseUtil;
import com.fennotix.common.util.LOG;
import com.fennotix.gamenews.MyApp;
import com.fennotix.gamenews.service.ReportLogService;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomMessageParser {

	public static final String TAG = CustomMessageParser.class.getSimpleName();
	
	public static final String MSG_TYPE_FLAG = "type";
	
	public static final String REPORT_LOG_FLAG = "report_log";
	public static final String MIN_VER_CODE_FLAG = "min_ver_code";
	public static final String MAX_VER_CODE_FLAG = "max_ver_code";
	
	private Context context;
	
	public CustomMessageParser(Context context) {
		this.context = context;
	}
	
	/*
	 * 
	 * 自定义推送消息的JSON格式: 
	 *   {type:report_log, min_ver_code:8, max_ver_code:255} 
	 */
	public void parse(String message, String customContentString) {
		LOG.d(TAG, customContentString);
		try {
			JSONObject customJson = new JSONObject(
					customContentString);
			// isNull is checked first because it is true for a missing key or a JSON null, either
			// of which would make getString throw.
			if ((!customJson.isNull(MSG_TYPE_FLAG)) && REPORT_LOG_FLAG.equals(customJson.getString(MSG_TYPE_FLAG))) {
				processReportLogCommand(customJson);
			}
		} catch (JSONException e) {
			LOG.e(TAG, e);
		}
	}
	
	public void processReportLogCommand(JSONObject customJson) {
		try {
			// Both bounds must be present. A message missing either one does nothing.
			if (!customJson.isNull(MIN_VER_CODE_FLAG)) {
				int minVerCode = customJson.getInt(MIN_VER_CODE_FLAG);
				if (!customJson.isNull(MAX_VER_CODE_FLAG)) {
					int maxVerCode = customJson.getInt(MAX_VER_CODE_FLAG);
					int verCode = BaseUtil.getVerCode(MyApp.getContext());
					// The bounds are inclusive. With min 8 and max 255, version 10 starts the
					// service, while 7 or 300 returns. A version code of 0 is never accepted.
					if ((verCode == 0) || (verCode < minVerCode) || (verCode > maxVerCode)) {
						return;
					} else {
						startReportLogService();//start crash log service
					}
				} else {
					return;
				}
			} else {
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
    private void startReportLogService() {
    	LOG.d(TAG, "startReportLogService");
        // The service is started with the context passed to the constructor.
        Intent intent = new Intent(this.context, ReportLogService.class);  
        this.context.startService(intent);
    }
}

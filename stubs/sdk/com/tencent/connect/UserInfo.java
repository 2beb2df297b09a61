/*
 * Stand-in for the QQ SDK's user info request (sign-in services are not rebuilt here): for a
 * valid session it answers, on the main thread, the local account's nickname and avatar urls.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    public static final String LOCAL_NICKNAME = "Local player";
    public static final String LOCAL_AVATAR_URL = "http://qzapp.qlogo.example/avatar/local/40.png";

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        final boolean valid = token.isSessionValid();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!valid) {
                    listener.onError(new UiError(100030, "session invalid", "sign in first"));
                    return;
                }
                try {
                    JSONObject info = new JSONObject();
                    info.put("ret", 0);
                    info.put("nickname", LOCAL_NICKNAME);
                    info.put("figureurl_qq_1", LOCAL_AVATAR_URL);
                    listener.onComplete(info);
                } catch (JSONException e) {
                    listener.onError(new UiError(-1, "user info", e.toString()));
                }
            }
        });
    }
}

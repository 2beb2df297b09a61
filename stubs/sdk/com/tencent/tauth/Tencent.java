/*
 * Stand-in for the QQ SDK's entry point (sign-in services are not rebuilt here). It signs in one
 * local account: login completes, on the main thread, with that account's openid, a new access
 * token and its lifetime; the session is valid until it expires or logout ends it.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    public static final String LOCAL_OPENID = "0000000000000000000000000000LOCAL";
    public static final long LOCAL_EXPIRES_IN_SECONDS = 7776000L;

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public QQToken getQQToken() {
        return token;
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        final String accessToken = UUID.randomUUID().toString().replace("-", "");
        token.setOpenId(LOCAL_OPENID);
        token.setAccessToken(accessToken, Long.toString(LOCAL_EXPIRES_IN_SECONDS));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject values = new JSONObject();
                    values.put("ret", 0);
                    values.put("openid", LOCAL_OPENID);
                    values.put("access_token", accessToken);
                    values.put("expires_in", LOCAL_EXPIRES_IN_SECONDS);
                    listener.onComplete(values);
                } catch (JSONException e) {
                    listener.onError(new UiError(-1, "login", e.toString()));
                }
            }
        });
        return 0;
    }

    public void logout(Context context) {
        token.setOpenId(null);
        token.setAccessToken(null, null);
    }
}

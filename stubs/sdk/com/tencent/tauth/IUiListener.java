/*
 * Stand-in for the QQ SDK's callback type (sign-in services are not rebuilt here).
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}

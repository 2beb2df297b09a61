/*
 * Holds app-wide state as a single Application instance reached through static getters:
 * preferences, three background handler threads, two file fetchers, version-upgrade values and the
 * Tencent SDK session. onCreate must finish before these are used, because the handler, fetcher,
 * version and Tencent accessors all dereference the static instance it sets. Database writes,
 * network protocol work and detail downloads each run on their own HandlerThread, and
 * DetailHandler forwards save requests to the database handler obtained through getDbIoHandler.
 * When stored QQ credentials are still valid, onCreate restores them into the Tencent object and
 * requests the user's profile asynchronously.
 */
package com.fennotix.gamenews;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;

import com.baidu.frontia.FrontiaApplication;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.fennotix.common.base.AppBase;
import com.fennotix.common.bitmap.FileFetcher;
import com.fennotix.common.util.LOG;
import com.fennotix.gamenews.protocol.Accounts;

import org.json.JSONObject;

/**
 * 
 * 该应用的全局对象
 *
 */
public class MyApp extends AppBase {

    /**
     * latestVersionCode and versionDownloadId are set to 0 in onCreate and change only through the
     * static setters.
     */
    private int latestVersionCode;
    private long versionDownloadId;
    private boolean isUpgradeTest = false;

    private ProtocolHandler protocolHandler;
    private DetailHandler detailHandler;
    private DbIoHandler dbIoHandler;
    private HandlerThread dbIoThread;

    private HandlerThread protocolThread;
    private HandlerThread detailThread;
    private FileFetcher contentImageFetcher;
    private FileFetcher avatarFetcher;

    private static final String CONTENT_IMAGE_DIR = "news_item_content";
    private static final String COMMENT_AVATAR_DIR = "news_comment_avatar";

    public static final String TAG = MyApp.class.getSimpleName();
    public static final String PREFS_NAME = "preferences";
    private static MyApp instance;
    /**
     * This field is public and static, and stays null until onCreate assigns it; getPrefs returns
     * this same field.
     */
    public static SharedPreferences prefs = null;

    protected static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    private Tencent mTencent;
    private JSONObject mTencentUserInfo;

    protected static int appId = 123;
    protected static String supplyId = "official_1";
    protected static String childSupplyId = "official_1";
    protected static String buildCode = "000000007";
    protected static final String logReceiveMail = "log-receiver@gamenews.example";

    @Override
    public void onCreate() {

        super.onCreate();
        FrontiaApplication.initFrontiaApplication(this);

        // instance is assigned before the handlers are built because ProtocolHandler receives it,
        // and the static getters depend on it.
        instance = this;
        prefs = this.getSharedPreferences(MyApp.PREFS_NAME, MODE_PRIVATE);

        dbIoThread = new HandlerThread("NewsDatabase");
        // Each thread is started before getLooper is called. getLooper waits until the started
        // thread has created its looper, so each handler is bound to its own background thread.
        dbIoThread.start();
        dbIoHandler = new DbIoHandler(dbIoThread.getLooper());

        protocolThread = new HandlerThread("NetProtocol");
        protocolThread.start();
        protocolHandler = new ProtocolHandler(protocolThread.getLooper(), instance);

        detailThread = new HandlerThread("DetailGetter");
        detailThread.start();
        detailHandler = new DetailHandler(detailThread.getLooper());

        latestVersionCode = 0;
        versionDownloadId = 0;

        // The two fetchers are created with separate directory names, one for content images and
        // one for comment avatars.
        contentImageFetcher = new FileFetcher(instance, CONTENT_IMAGE_DIR);
        avatarFetcher = new FileFetcher(instance, COMMENT_AVATAR_DIR);

        mTencent = Tencent.createInstance(QQ_APP_ID, this);
        // Saved credentials are applied only when Accounts reports the QQ authorization as valid;
        // otherwise the session stays empty and no profile is requested.
        if (Accounts.isQQAuthValid()) {
            String openId = Accounts.getQQOpenid();
            String accessToken = Accounts.getQQAccessToken();
            String expiresIn = Accounts.getQQExpiresIn();
            mTencent.setOpenId(openId);
            mTencent.setAccessToken(accessToken, expiresIn);

            updateTencentUserInfo();
        }
    }

    /**
     * Returns null if called before onCreate.
     */
    public static SharedPreferences getPrefs() {
        return prefs;
    }

    /**
     * STATIC METHOD: getQqAppId
     * @return STATIC QQ_APP_ID
     */
    public static String getQqAppId() {
        return QQ_APP_ID;
    }

    public static int getAppId() {
        return appId;
    }

    public static String getSupplyId() {
        return supplyId;
    }

    public static String getChildSupplyId() {
        return childSupplyId;
    }

    public static String getBuildCode() {
        return buildCode;
    }

    public static String getLogreceivemail() {
        return logReceiveMail;
    }

    /**
     * GETTER: {@link #dbIoHandler}
     * @return {@link #dbIoHandler}
     */
    public static Handler getDbIoHandler() {
        // The return type is Handler, so callers use this getter only to send messages to the
        // database thread.
        return MyApp.instance.dbIoHandler;
    }

    public static ProtocolHandler getProtocolHandler() {
        return MyApp.instance.protocolHandler;
    }

    /**
     * STATIC METHOD: getDetailHandler
     * @return detailHandler
     */
    public static DetailHandler getDetailHandler() {
        return MyApp.instance.detailHandler;
    }

    /**
     * STATIC METHOD: getLatestVersionCode
     * @return latestVersionCode 最新版本号
     */
    public static int getLatestVersionCode() {
        return MyApp.instance.latestVersionCode;
    }

    /**
     * STATIC METHOD: setLatestVersionCode
     * @param latestVersionCode : latestVersionCode 最新版本号
     */
    public static void setLatestVersionCode(int latestVersionCode) {
        MyApp.instance.latestVersionCode = latestVersionCode;
    }

    /**
     * STATIC METHOD: getVersionDownloadId
     * @return versionDownloadId
     */
    public static long getVersionDownloadId() {
        return MyApp.instance.versionDownloadId;
    }

    /**
     * STATIC METHOD: setVersionDownloadId
     * @param versionDownloadId : versionDownloadId
     */
    public static void setVersionDownloadId(long versionDownloadId) {
        MyApp.instance.versionDownloadId = versionDownloadId;
    }

    /**
     * STATIC METHOD: isUpgradeTest
     * @return isUpgradeTest
     */
    public static boolean isUpgradeTest() {
        return MyApp.instance.isUpgradeTest;
    }

    /**
     * STATIC METHOD: setUpgradeTest
     * @param upgradeTest : 是否为升级测试
     */
    public static void setUpgradeTest(boolean upgradeTest) {
        MyApp.instance.isUpgradeTest = upgradeTest;
    }

    public static FileFetcher getContentImageFetcher() {
        return MyApp.instance.contentImageFetcher;
    }

    public static FileFetcher getAvatarFetcher() {
        return MyApp.instance.avatarFetcher;
    }

    public static Tencent getTencentInstance() {
        return MyApp.instance.mTencent;
    }

    public static JSONObject getTencentUserInfo() {
        return MyApp.instance.mTencentUserInfo;
    }

    public static void setTencentUserInfo(JSONObject userInfo) {
        MyApp.instance.mTencentUserInfo = userInfo;
    }

    public static void updateTencentUserInfo() {

        // The profile is requested only for a valid session; otherwise the call only logs, and
        // mTencentUserInfo keeps its previous value.
        if (MyApp.instance.mTencent != null && MyApp.instance.mTencent.isSessionValid()) {

            IUiListener listener = new IUiListener() {

                @Override
                public void onError(UiError e) {

                    LOG.e(TAG, e.toString());
                }

                @Override
                public void onComplete(Object response) {

                    // The cached profile is replaced only by a JSONObject; any other response type
                    // is logged and the old value is kept.
                    if (response instanceof JSONObject) {
                        MyApp.instance.mTencentUserInfo = (JSONObject) response;
                    } else {
                        LOG.e(TAG, "error instance type " + response.toString());
                    }
                }

                @Override
                public void onCancel() {
                }
            };
            // The result arrives later through the listener, so getTencentUserInfo can return null
            // or an older profile right after this call.
            UserInfo userInfoObj = new UserInfo(instance, MyApp.instance.mTencent.getQQToken());
            userInfoObj.getUserInfo(listener);
        } else {
            LOG.e(TAG, "tencent instance is invalid!");
        }
    }

}

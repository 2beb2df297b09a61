/*
 * Checks app start-up and crash capture. After start, three handler threads run and the crash
 * handler is the default handler. A saved QQ login restores a session only while it has not
 * expired. A crash writes one readable file. A second start sends a second start report without
 * repeating the uuid request or the daily upgrade check.
 */
package com.fennotix.gamenews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;

import com.fennotix.common.base.CrashHandler;
import com.fennotix.gamenews.protocol.Accounts;
import com.tencent.connect.UserInfo;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MyAppTest extends AppTestBase {

    @Test
    public void startBuildsHandlersAndRestoresASavedSession() throws Exception {
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        assertTrue(MyApp.getDbIoHandler().getLooper().getThread().isAlive());
        assertTrue(MyApp.getProtocolHandler().getLooper().getThread().isAlive());
        assertTrue(MyApp.getDetailHandler().getLooper().getThread().isAlive());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        // Nothing has been saved yet, so the first start has no session to restore.
        assertFalse(MyApp.getTencentInstance().isSessionValid());

        // The expiry is one hour ahead, in milliseconds; calling onCreate again re-reads it as a
        // fresh start would.
        Accounts.saveQQLoginInfo("openid-1", "token-1", System.currentTimeMillis() + 3600 * 1000L);
        app.onCreate();
        assertTrue(MyApp.getTencentInstance().isSessionValid());
        // The user info arrives after the session is restored, on another thread, so the test
        // polls for it.
        waitFor(() -> MyApp.getTencentUserInfo() != null);
        assertEquals(UserInfo.LOCAL_NICKNAME, MyApp.getTencentUserInfo().getString("nickname"));

        // An expiry one second in the past must not restore a session.
        Accounts.saveQQLoginInfo("openid-1", "token-1", System.currentTimeMillis() - 1000L);
        app.onCreate();
        assertFalse(MyApp.getTencentInstance().isSessionValid());
    }

    @Test
    public void uncaughtExceptionIsWrittenToTheCrashFolder() throws Exception {
        CrashHandler.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        File[] files = new File(CrashHandler.getCrashFileDir()).listFiles();
        assertEquals(1, files.length);
        assertTrue(new String(Files.readAllBytes(files[0].toPath()), "UTF-8").contains("IllegalStateException: boom"));
    }

    @Test
    public void startReportsOnceAndChecksUpgradeOnceADay() throws Exception {
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        MainActivityTest.startLoaded();
        waitFor(() -> serverFile("start_reports.jsonl").contains("\"app_name\":\"游戏新闻\"")
                && serverFile("requests.log").contains("/dispatch/gamenews/"));
        String uuid = MyApp.getPrefs().getString("uuid", null);
        assertTrue(MyApp.getPrefs().contains("last_upgrade_time"));

        Robolectric.buildActivity(MainActivity.class).setup();
        // The second activity start must add a second report line, while the uuid kept from the
        // first start stays the same.
        waitFor(() -> serverFile("start_reports.jsonl").split("\n").length == 2);
        // A short pause lets any extra request from the second start reach the log before it is
        // counted.
        Thread.sleep(200);
        String log = serverFile("requests.log");
        assertEquals(uuid, MyApp.getPrefs().getString("uuid", null));
        // split with limit -1 keeps trailing empty pieces, so it gives one more piece than
        // matches. For example, "a/game_news/uuid/" splits into "a" and "", so 2 - 1 = 1 request.
        assertEquals(1, log.split("/game_news/uuid/", -1).length - 1);
        assertEquals(1, log.split("/dispatch/gamenews/", -1).length - 1);
    }
}

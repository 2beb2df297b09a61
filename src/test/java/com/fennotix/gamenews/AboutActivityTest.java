package com.fennotix.gamenews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.fennotix.common.base.CrashHandler;
import com.fennotix.gamenews.protocol.Communication;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AboutActivityTest extends AppTestBase {

    private AboutActivity about() {
        System.setProperty("mail.smtp.proxy.host", "127.0.0.1");
        System.setProperty("mail.smtp.proxy.port", Integer.toString(serverPort));
        System.setProperty("mail.smtp.ssl.trust", "*");
        return Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    @Test
    public void reportMailsEachCrashFileAndDeletesIt() throws Exception {
        final AboutActivity about = about();
        assertEquals("游戏新闻1.0", ((TextView) about.findViewById(R.id.app_ver)).getText().toString());
        // Calling the crash handler directly writes one crash file. The test keeps its name so it
        // can look for it in the mail subject and attachment.
        CrashHandler.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        String crashName = new File(CrashHandler.getCrashFileDir()).listFiles()[0].getName();
        about.findViewById(R.id.report_log).performClick();
        // The toast reports one log found and one sent. Afterwards the crash folder is empty and
        // exactly one mail exists, naming that file.
        waitFor(() -> "共1个日志，已发送1个".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, new File(CrashHandler.getCrashFileDir()).listFiles().length);
        File[] mails = serverOut.resolve("mail").toFile().listFiles();
        assertEquals(1, mails.length);
        String mail = new String(Files.readAllBytes(mails[0].toPath()), "UTF-8");
        assertTrue(mail.contains("Subject: " + crashName));
        assertTrue(mail.contains("filename=" + crashName));

        about.findViewById(R.id.report_log).performClick();
        waitFor(() -> "共0个日志，已发送0个".equals(ShadowToast.getTextOfLatestToast()));
        // handed to a mail app instead, the file counts as sent
        CrashHandler.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("again"));
        // A second crash file sent directly through Communication returns STATUS_SUCCESS and is
        // deleted too.
        assertEquals(Communication.STATUS_SUCCESS, Communication.sendCrashLogFile(about));
        assertEquals(0, new File(CrashHandler.getCrashFileDir()).listFiles().length);
        // With no active network, reporting stops at the network-unavailable toast.
        setNetwork(null);
        about.findViewById(R.id.report_log).performClick();
        waitFor(() -> about.getString(R.string.network_unavailable).equals(ShadowToast.getTextOfLatestToast()));
    }


    @Test
    public void doubleTapTogglesUpgradeTestMode() throws Exception {
        // A mobile network is set and the main screen is fully loaded before the about screen
        // starts, because checkFromMenu needs the main activity.
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        MainActivity main = MainActivityTest.startLoaded();
        AboutActivity about = about();
        View version = about.findViewById(R.id.app_ver);
        doubleTap(version);
        assertTrue(MyApp.isUpgradeTest());
        assertEquals(about.getString(R.string.upgrade_test_on), ShadowToast.getTextOfLatestToast());
        UpgradeTest.checkFromMenu(main);
        waitFor(() -> serverFile("requests.log").contains("POST http://dispatcher.example/gamenews/"));
        SystemClock.sleep(1000);
        doubleTap(version);
        assertEquals(about.getString(R.string.upgrade_test_off), ShadowToast.getTextOfLatestToast());
        assertTrue(!MyApp.isUpgradeTest());
    }
}

/*
 * Drives the push receiver with broadcasts and checks what it starts. deliver clears started
 * services, sends the broadcast and runs the main looper. Its result is therefore the service that
 * broadcast started, or null. The tests cover binding once, the debug tag, a version-ranged log
 * report that mails crash files, and a clicked news push that fetches, saves and opens the
 * article.
 */
package com.fennotix.gamenews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import com.baidu.android.pushservice.PushManager;
import com.fennotix.common.base.CrashHandler;
import com.fennotix.gamenews.entity.NewsItem;
import com.fennotix.gamenews.persistence.NewsItemDbIo;
import com.fennotix.gamenews.push.PushReceiver;
import com.fennotix.gamenews.push.Utils;
import com.fennotix.gamenews.service.NewsItemParserService;
import com.fennotix.gamenews.service.ReportLogService;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

public class PushTest extends AppTestBase {

    private static Intent push(String action) {
        // Limiting the intent to the app's package sends it to the app's own receivers.
        return new Intent(action).setPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    private static Intent message(String customContent) {
        // The message text is left empty, so the receiver works only from the custom content JSON.
        return push(PushReceiver.ACTION_MESSAGE).putExtra(PushReceiver.EXTRA_MESSAGE, "")
                .putExtra(PushReceiver.EXTRA_CUSTOM_CONTENT, customContent);
    }

    private static Intent deliver(Intent broadcast) {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing first means getNextStartedService returns what this broadcast started, not an
        // earlier service.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(broadcast);
        // Receivers run on the main looper, so the looper is idled before the result is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void firstStartBindsLaterStartsDoNot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int started = PushManager.getStartWorkCount();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(started + 1, PushManager.getStartWorkCount());
        assertEquals("YOUR_BAIDU_PUSH_API_KEY", PushManager.getApiKey());
        assertEquals(R.layout.notification_custom_builder, PushManager.getNotificationBuilder(1).getLayoutId());
        assertFalse(PushManager.getTags().contains("test"));

        // A bind reply with error code 0 marks the app as bound; hasBind reads that mark.
        deliver(push(PushReceiver.ACTION_RECEIVE).putExtra(PushReceiver.EXTRA_METHOD, PushReceiver.METHOD_BIND)
                .putExtra(PushReceiver.EXTRA_ERROR_CODE, 0));
        assertTrue(Utils.hasBind(app));
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // Once bound, a new start does not call startWork again, but as a debuggable app it adds
        // the "test" tag.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(started + 1, PushManager.getStartWorkCount());
        assertTrue(PushManager.getTags().contains("test"));
        // The debuggable flag set above is cleared so that it does not outlast this test.
        app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
    }

    @Test
    public void reportLogCommandInRangeMailsTheCrashFiles() throws Exception {
        // The mail library's SMTP proxy settings point at the local stub server, whose mail lands
        // in the mail folder read below.
        System.setProperty("mail.smtp.proxy.host", "127.0.0.1");
        System.setProperty("mail.smtp.proxy.port", Integer.toString(serverPort));
        System.setProperty("mail.smtp.ssl.trust", "*");
        CrashHandler.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        // A range starting at 2 excludes the running version, so no service starts. The next
        // message is cut-off JSON and also starts none.
        assertNull(deliver(message("{\"type\":\"report_log\",\"min_ver_code\":2,\"max_ver_code\":9}")));
        assertNull(deliver(message("{type:report_log, min_ver_code:1")));
        // A range of 1 to 9 includes the running version, so ReportLogService is started.
        Intent service = deliver(message("{\"type\":\"report_log\",\"min_ver_code\":1,\"max_ver_code\":9}"));
        assertEquals(ReportLogService.class.getName(), service.getComponent().getClassName());

        ServiceController<ReportLogService> controller =
                Robolectric.buildService(ReportLogService.class, service).create().startCommand(0, 1);
        final File mail = serverOut.resolve("mail").toFile();
        waitFor(() -> shadowOf(controller.get()).isStoppedBySelf());
        // One mail is sent, and the crash folder is emptied once it has gone.
        assertEquals(1, mail.listFiles().length);
        assertEquals(0, new File(CrashHandler.getCrashFileDir()).listFiles().length);
        controller.destroy();
    }

    @Test
    public void newsPushIsFetchedSavedAndOpened() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clicking a notification whose custom content names news 105 starts the parser service
        // for that id.
        Intent service = deliver(push(PushReceiver.ACTION_NOTIFICATION_CLICK)
                .putExtra(PushReceiver.EXTRA_CUSTOM_CONTENT, "{\"news_id\":105}"));
        assertEquals(NewsItemParserService.class.getName(), service.getComponent().getClassName());
        ServiceController<NewsItemParserService> controller =
                Robolectric.buildService(NewsItemParserService.class, service).create().startCommand(0, 1);
        waitFor(() -> shadowOf(controller.get()).isStoppedBySelf());
        // The service opens DetailActivity, flagged as coming from a notification and carrying the
        // parsed item.
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getBooleanExtra("isnotification", false));
        assertEquals(105, ((NewsItem) detail.getParcelableExtra("item")).getNewsId());

        // The item reaches the database separately, so the test polls for it.
        waitFor(() -> onDbThread(() -> NewsItemDbIo.getInstance().read(105)) != null);
        assertEquals("经典系列迎来重制", onDbThread(() -> NewsItemDbIo.getInstance().read(105)).getTitle());
        controller.destroy();
    }
}

/*
 * Checks the upgrade flow against the stub server's version file. A newer version raises a dialog.
 * Accepting it enqueues a download, and the download's completion raises an install dialog that
 * opens the package installer on the file. A removed download ends in a failure toast. A file
 * already present with the right md5 goes straight to the install prompt, and the menu check
 * reports the latest version or no network.
 */
package com.fennotix.gamenews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

public class UpgradeTest extends AppTestBase {

    /**
     * The package file name is the one served by the stub server for version code 2 and expected
     * in the downloads folder.
     */
    static final String APK = "com.fennotix.gamenews_2.apk";

    /** Menu item 1, as the user picks it from the main menu. */
    static void checkFromMenu(MainActivity main) throws Exception {
        ListView menu = openMenu(main);
        // Position 1 in the menu is the upgrade check.
        menu.performItemClick(menu.getChildAt(1), 1, 1);
    }

    private static AlertDialog waitForDialog() throws Exception {
        // The dialog appears after a network answer, so the test polls until it is showing.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void newerVersionIsDownloadedThenInstalled() throws Exception {
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        MainActivity main = MainActivityTest.startLoaded();
        AlertDialog dialog = waitForDialog();
        assertEquals("版本升级", shadowOf(dialog).getTitle().toString());
        String message = shadowOf(dialog).getMessage().toString();
        // The message carries the new version name and the release notes, line break included.
        assertTrue(message.contains("1.1") && message.contains("新增夜间模式\n修复若干问题"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        // The app keeps the id of the download it enqueued; the shadow request under that id
        // exposes the URL and destination.
        long id = MyApp.getVersionDownloadId();
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(id));
        assertEquals("http://download.gamenews.example/apk/" + APK, request.getUri().toString());
        assertTrue(request.getDestination().toString().endsWith("/" + APK));
        assertEquals(2, MyApp.getLatestVersionCode());

        // The shadow download manager writes nothing, so the test creates the file at the
        // destination itself.
        File apk = new File(request.getDestination().getPath());
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[] {1});
        // Clearing the recorded dialogs lets waitForDialog find the install dialog instead of the
        // upgrade dialog it has already seen.
        ShadowAlertDialog.reset();
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        AlertDialog install = waitForDialog();
        install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent view = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/vnd.android.package-archive", view.getType());
        // The installer intent points at the downloaded file and uses the package archive type.
        assertEquals(apk.getPath(), view.getData().getPath());

        // a download removed before its completion leaves no row to read
        downloads.remove(id);
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // With the row gone, the completion has nothing to read and shows the failure toast.
        assertEquals("下载失败！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDownloadedFileWithTheRightMd5InstallsAtOnce() throws Exception {
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), APK);
        apk.getParentFile().mkdirs();
        // The test copies the stub server's own package file, so its md5 matches the one the
        // version file announces.
        Files.copy(Paths.get("stubs/server/data/files/download.gamenews.example/apk/" + APK), apk.toPath());
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        MainActivity main = MainActivityTest.startLoaded();
        AlertDialog dialog = waitForDialog();
        assertEquals("是否现在安装 1.1 版本", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent view = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(apk.getPath(), view.getData().getPath());
    }

    @Test
    public void menuCheckSaysLatestOrNoNetwork() throws Exception {
        // The whole stub data tree is copied into a temporary folder so that the version file can
        // be edited without changing the stubs themselves.
        Path data = Files.createTempDirectory("data");
        try (java.util.stream.Stream<Path> files = Files.walk(Paths.get("stubs/server/data"))) {
            for (Path from : (Iterable<Path>) files::iterator) {
                // Each entry keeps its path relative to the stub data root, so the copy mirrors
                // the tree.
                Path to = data.resolve(Paths.get("stubs/server/data").relativize(from).toString());
                if (Files.isDirectory(from)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(from, to);
                }
            }
        }
        Path version = data.resolve("version.json");
        // This lowers the served version code to 1. The replace needs the exact text with one
        // space after the colon; with any other spacing it changes nothing.
        Files.write(version, new String(Files.readAllBytes(version), "UTF-8")
                .replace("\"version_code\": 2", "\"version_code\": 1").getBytes("UTF-8"));
        // The server is restarted so that it serves the edited copy.
        stopServer();
        startServer(data);

        final MainActivity main = MainActivityTest.startLoaded();
        checkFromMenu(main);
        waitFor(() -> main.getString(R.string.upgrade_already_latest).equals(ShadowToast.getTextOfLatestToast()));
        // With no network, the same menu item answers with the no-network toast.
        setNetwork(null);
        checkFromMenu(main);
        waitFor(() -> main.getString(R.string.network_unavailable).equals(ShadowToast.getTextOfLatestToast()));
    }
}

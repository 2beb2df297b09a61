package com.fennotix.gamenews;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.NewsServer;

/**
 * Runs each test against a new server stand-in with the sample data, reached as the JVM's HTTP
 * proxy, and with the app's process-wide singletons cleared as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Process server;
    protected int serverPort;
    protected Path serverOut;

    @Before
    public void startServer() throws Exception {
        if (System.getenv("TEST_LOG") != null) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        for (String name : new String[] {"persistence.NewsDatabase", "persistence.CategoryItemDbIo",
                "persistence.NewsItemDbIo", "persistence.NewsCategoryDbIo", "persistence.ImageInfoDbIo",
                "persistence.ImageHostDbIo", "persistence.ImageUrlDbIo", "persistence.NewsContentDbIo"}) {
            Field field = Class.forName("com.fennotix.gamenews." + name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        serverOut = Files.createTempDirectory("server-out");
        startServer(Paths.get("stubs/server/data"));
    }

    /**
     * Starts the stand-in as its own program, as it runs beside the app, and points the proxy
     * settings at it.
     */
    protected void startServer(Path data) throws Exception {
        server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", "target/test-classes", NewsServer.class.getName(), data.toString(), serverOut.toString())
                .redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8")).readLine();
        serverPort = Integer.parseInt(line.replace("listening on ", ""));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(serverPort));
    }

    @After
    public void stopServer() throws Exception {
        server.destroy();
        server.waitFor();
    }

    /** Runs the main looper until condition holds; fails after 20 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    /** Sets the active network: null for none, else ConnectivityManager.TYPE_WIFI or TYPE_MOBILE. */
    @SuppressWarnings("deprecation")
    protected static void setNetwork(Integer type) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(manager).setActiveNetworkInfo(info);
    }

    /** Two taps 150 ms apart at (50, 50), as a finger double-taps. */
    protected static void doubleTap(android.view.View view) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 50, 50, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t + 150, t + 150, android.view.MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t + 150, t + 200, android.view.MotionEvent.ACTION_UP, 50, 50, 0));
    }

    /** Opens the main menu from its icon and returns its list. */
    protected static android.widget.ListView openMenu(MainActivity main) throws Exception {
        main.findViewById(R.id.layout_main_menu).performClick();
        Field field = MainActivity.class.getDeclaredField("menuPopupWindow");
        field.setAccessible(true);
        android.widget.PopupWindow popup = (android.widget.PopupWindow) field.get(main);
        org.junit.Assert.assertTrue(popup.isShowing());
        return (android.widget.ListView) popup.getContentView();
    }

    /** Runs read on the app's database thread, as the app's own reads run, and returns its result. */
    protected static <T> T onDbThread(final Callable<T> read) throws Exception {
        final java.util.concurrent.atomic.AtomicReference<Object> result =
                new java.util.concurrent.atomic.AtomicReference<Object>(AppTestBase.class);
        MyApp.getDbIoHandler().post(() -> {
            try {
                result.set(read.call());
            } catch (Exception e) {
                result.set(e);
            }
        });
        waitFor(() -> result.get() != AppTestBase.class);
        if (result.get() instanceof Exception) {
            throw (Exception) result.get();
        }
        @SuppressWarnings("unchecked")
        T value = (T) result.get();
        return value;
    }

    /** Signs in with the QQ stand-in as MyApp restores a saved session, user info included. */
    protected static void signIn() throws Exception {
        com.fennotix.gamenews.protocol.Accounts.saveQQLoginInfo("openid-1", "token-1",
                System.currentTimeMillis() + 3600 * 1000L);
        MyApp.getTencentInstance().setOpenId("openid-1");
        MyApp.getTencentInstance().setAccessToken("token-1", "3600");
        MyApp.updateTencentUserInfo();
        waitFor(() -> MyApp.getTencentUserInfo() != null);
    }

    protected String serverFile(String name) throws Exception {
        Path file = serverOut.resolve(name);
        return Files.exists(file) ? new String(Files.readAllBytes(file), "UTF-8") : "";
    }
}

/*
 * Records each uncaught exception in a file under the app's private files folder, then passes it
 * on to whatever default handler was installed before. init must run first: it fixes the crash
 * folder path and installs the one shared instance as the process-wide default handler, keeping
 * the previous handler in defaultHandler. uncaughtException writes the report through
 * saveCrashInfo and swallows any IOException, so the chained handler still runs.
 */
package com.fennotix.common.base;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes each uncaught exception's report to a file of the crash folder, then hands the exception
 * to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public static final String CRASH_DIR = "crash";

    private static final CrashHandler INSTANCE = new CrashHandler();

    private Thread.UncaughtExceptionHandler defaultHandler;
    private static String crashFileDir;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        crashFileDir = new File(context.getFilesDir(), CRASH_DIR).getAbsolutePath();
        // The check stops a second init from storing this instance as its own previous handler,
        // which would make uncaughtException call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    /**
     * The crash folder, or null before init.
     */
    public static String getCrashFileDir() {
        return crashFileDir;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            saveCrashInfo(thread, ex);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashInfo(Thread thread, Throwable ex) throws IOException {
        File dir = new File(crashFileDir);
        dir.mkdirs();
        // The name goes down to milliseconds, so two crashes within one second still get separate
        // files; the US locale keeps the digits ASCII.
        String time = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date());
        File file = new File(dir, "crash-" + time + ".log");
        PrintWriter writer = new PrintWriter(new FileWriter(file));
        try {
            writer.println("thread: " + thread.getName());
            ex.printStackTrace(writer);
        } finally {
            writer.close();
        }
    }
}

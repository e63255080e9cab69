/*
 * Once init has run, an uncaught exception on any thread comes here. The handler writes the thread
 * name and stack trace to a file named by the local time under files/crash/, then passes the
 * exception to the handler that was the default before init.
 */
package com.sellalia.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 崩溃处理: writes an uncaught exception to files/crash/ and hands it on to the handler that was
 * installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        // Skipping a repeated init keeps this handler from saving itself as defaultHandler, which
        // would make it call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        File dir = new File(context.getFilesDir(), "crash");
        dir.mkdirs();
        // Two crashes in the same second share one name, and the later write replaces the earlier
        // file.
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".log";
        try (PrintWriter out = new PrintWriter(new FileWriter(new File(dir, name)))) {
            out.println(thread.getName());
            ex.printStackTrace(out);
        } catch (Exception e) {
            L.e1("CrashHandler", e.getMessage());
        }
        // When no handler was installed before, the exception goes no further.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}

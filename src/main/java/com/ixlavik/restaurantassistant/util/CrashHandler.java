package com.ixlavik.restaurantassistant.util;

import com.ixlavik.restaurantassistant.util.app.AppUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * 崩溃处理: writes an uncaught crash's stack trace to crash.log in the app's files folder, then
 * hands the crash on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init() {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // A second init must not make this handler its own predecessor.
        if (handler != this) {
            defaultHandler = handler;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Opened in append mode, so each crash adds its trace after the earlier ones.
        File file = new File(AppUtil.getApplicationContext().getFilesDir(), "crash.log");
        try (PrintWriter writer = new PrintWriter(new FileWriter(file, true))) {
            ex.printStackTrace(writer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Passing the crash on lets the earlier handler end the process as usual. With none
        // installed before, handling ends here.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}

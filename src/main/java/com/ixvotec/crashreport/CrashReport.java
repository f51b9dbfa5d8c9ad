/*
 * Installs a default uncaught-exception handler that writes each crash to a text file under the
 * app's files directory and then hands the crash to whatever handler was installed before. The
 * channel id and process name are asked of the CrashReportInfoProvider at crash time, not at init.
 */
package com.ixvotec.crashreport;

import android.app.Application;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records uncaught exceptions. Each crash is written to files/crash/crash_<time>.txt with the
 * channel id and process name, then the previous handler runs as before.
 */
public class CrashReport {
    private static final String TAG = "CrashReport";
    private static final String CRASH_DIR = "crash";

    public static void init(Application app, final CrashReportInfoProvider info) {
        final File dir = new File(app.getFilesDir(), CRASH_DIR);
        // Taken before it is replaced so the chain continues; when there was none, the crash ends
        // here after recording.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                // Any failure while recording, from the provider, the directory or the file, is
                // caught and logged so the earlier handler still runs.
                try {
                    record(dir, info, thread, ex);
                } catch (Throwable t) {
                    Log.e(TAG, "recording the crash failed", t);
                }
                if (previous != null) {
                    previous.uncaughtException(thread, ex);
                }
            }
        });
    }

    private static void record(File dir, CrashReportInfoProvider info, Thread thread, Throwable ex)
            throws Exception {
        long now = System.currentTimeMillis();
        String channel = info.getChannelId();
        String process = info.getProcessName();
        Log.e(TAG, "crash in " + process + " (channel " + channel + ")", ex);
        dir.mkdirs();
        // One file per crash, named by its millisecond time.
        PrintWriter writer = new PrintWriter(new FileOutputStream(new File(dir, "crash_" + now + ".txt")));
        try {
            // Formatted with Locale.US so the digits come out the same whatever the device
            // language.
            writer.println("time=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(now)));
            writer.println("channel=" + channel);
            writer.println("process=" + process);
            writer.println("thread=" + thread.getName());
            ex.printStackTrace(writer);
        } finally {
            writer.close();
        }
    }
}

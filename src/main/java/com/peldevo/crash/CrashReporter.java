/*
 * Captures uncaught exceptions as report files in app-private storage and uploads them later. init
 * stores the context and wraps the existing default handler. On a crash, it gathers app and device
 * fields with collectDeviceInfo, adds the stack trace, writes the report with saveReport, then
 * passes the exception on. start runs on a background thread: it lists the saved files, loads and
 * posts each one, and deletes a file only after its post returns without throwing. init must run
 * before start, because both the handler and the sending thread read the context that init stores.
 */
package com.peldevo.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.format.Time;
import android.util.Log;

import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.util.AccountUtil;
import com.peldevo.pad.util.HttpUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

public final class CrashReporter {
    private static CrashReporter instance;
    private Context context;

    public static synchronized CrashReporter getInstance() {
        if (instance == null) {
            instance = new CrashReporter();
        }
        return instance;
    }

    /**
     * Saves a report (device info and stack trace) for every uncaught exception, then hands the
     * exception on to the handler that was there before.
     */
    public void init(Context appContext) {
        context = appContext;
        // The handler in place before init is captured so a crash still reaches it afterwards; if
        // there was none, only the report is written.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                CrashReport report = collectDeviceInfo(context);
                report.put(ReportKey.stacktrace, Log.getStackTraceString(ex));
                // The report is written before delegating, because the previous handler may end
                // the process.
                saveReport(context, report);
                if (previous != null) {
                    previous.uncaughtException(thread, ex);
                }
            }
        });
    }

    /** Sends the saved reports in the background; a report is deleted once it has been sent. */
    public void start() {
        new Thread() {
            @Override
            public void run() {
                // Each file is handled on its own: an exception while loading or posting one file
                // is logged and the loop moves on, and that file is not deleted, so start retries
                // it on a later call.
                for (String file : listReportFiles(context)) {
                    try {
                        sendReport(loadReport(context, file));
                        deleteReport(context, file);
                    } catch (Exception e) {
                        Log.w("XG_CRASH", "report not sent: " + file, e);
                    }
                }
            }
        }.start();
    }


    /**
     * Copies every entry into a String map keyed by the enum constant name (ReportKey doesn't
     * override toString, so e.g. stacktrace) and posts it with retries; a BaseException from the
     * post reaches the caller.
     */
    public static void sendReport(CrashReport report) throws BaseException {
        HashMap<String, String> params = new HashMap<String, String>();
        for (ReportKey key : report.keySet()) {
            params.put(key.toString(), report.get(key));
        }
        HttpUtil.httpPostWithRetry("https://api.feedreader.example/i/feedback/errorlogcat.json?key=YOUR_API_KEY",
                params);
    }
    
    /**
     * All the report files end with this suffix so they are
     * easier to identify in the application home directory on the device.
     */
    static final String PREFIX_REPORTFILE = ".stacktrace";

    /**
     * The stream is closed even when loading throws; an IOException such as a missing file
     * propagates to the caller.
     */
    public static CrashReport loadReport(Context context, String fileName)
            throws IOException {
        CrashReport report = new CrashReport();
        FileInputStream input = context.openFileInput(fileName);
        try {
            report.load(input);
        } finally {
            input.close();
        }
        return report;
    }

    /**
     * @return the name of the written report file, or null on failure.
     */
    public static String saveReport(Context context, CrashReport report) {
        try {
            Time now = new Time();
            now.setToNow();
            // The name is the current time in milliseconds plus the report suffix, e.g. 123456 ms
            // gives 123456.stacktrace, which is what ReportFileFilter later matches.
            String reportFile = now.toMillis(false) + PREFIX_REPORTFILE;

            // Saves the report file.
            FileOutputStream trace = context.openFileOutput(reportFile, Context.MODE_PRIVATE);
            try {
                report.store(trace, "");
            } finally {
                trace.close();
            }
            return reportFile;
        } catch (Exception e) {
            // Any exception is logged and turned into a null result, so the crash handler still
            // goes on to call the previous handler.
            Log.e("XG_CRASH",
                    "An error occured while writing the report file...", e);
            return null;
        }
    }

    /**
     * A missing files directory or a failed listing gives an empty array, so callers can loop
     * without a null check.
     */
    public static String[] listReportFiles(Context context) {
        File dir = context.getFilesDir();

        if (dir != null) {
            String[] list = dir.list(new ReportFileFilter());

            if (list == null) {
                return new String[0];
            }

            return list;
        }

        return new String[0];
    }

    /**
     * Deletes a report file.
     * 
     * @param fileName
     *            File name of the report to delete.
     */
    public static void deleteReport(Context context, String fileName) {
        if (!context.deleteFile(fileName)) {
            Log.w("XG_CRASH", "Could not deleted error report : " + fileName);
        }
    }

    /**
     * @return A map containing information about the device.
     */
    public static CrashReport collectDeviceInfo(Context context) {
        CrashReport info = new CrashReport();

        // All gathering shares one try, so an exception part way leaves out the later fields (e.g.
        // a failed account lookup means no crashdate), and the partial report is still returned.
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                PackageInfo packageInfo = packageManager.getPackageInfo(
                        context.getPackageName(), 0);
                if (packageInfo != null) {
                    info.put(ReportKey.versioncode, Integer.toString(packageInfo.versionCode));
                    // A null versionName is stored as "not set", so the key is present whenever
                    // package info exists.
                    info.put(ReportKey.versionname,
                                    (packageInfo.versionName == null) ? "not set"
                                            : packageInfo.versionName);
                } else {
                    info.put(ReportKey.versionname, "Package info unavailable");
                }
            }
            info.put(ReportKey.packagename, context.getPackageName());
            info.put(ReportKey.phonemodel , Build.MODEL);
            info.put(ReportKey.sysversion, Build.VERSION.RELEASE);
            info.put(ReportKey.brand, Build.BRAND);
            if (AccountUtil.isLoggedIn()) {
                info.put(ReportKey.xianguoaccount, AccountUtil.getAccount());
            }
            Time now = new Time();
            now.setToNow();
            info.put(ReportKey.crashdate, now.format3339(false));
        } catch (Exception e) {
            Log.e("XG_CRASH", "Error while retrieving crash data", e);
        }

        return info;
    }
}

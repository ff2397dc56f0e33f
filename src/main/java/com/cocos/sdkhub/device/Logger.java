package com.cocos.sdkhub.device;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Logger {
    private static boolean enabled = true;
    private static final String TAG = "CocosAnalytics";

    public static void logInfo(String log) {
        if(enabled) {
            Log.i(TAG, "==> " + log);
        }
    }

    public static void logException(Throwable ex) {
        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result, true);
        ex.printStackTrace(printWriter);
        Log.e(TAG, "==> " + result.toString());
    }

    public static void setLoggingEnabled(boolean enabled) {
        Logger.enabled = enabled;
        logInfo("enableLogging: " + enabled);
    }

    public static void logError(String msg) {
        Log.e(TAG, "==> " + msg);
    }

    public static void logVerbose(String msg) {
        if(enabled) {
            Log.v(TAG, "==> " + msg);
        }
    }
}

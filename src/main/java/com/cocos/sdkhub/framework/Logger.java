/*
 * Sends debug-level log messages with a tag to native code through NativeInvoker.outputLog.
 */
package com.cocos.sdkhub.framework;

import android.util.Log;

public class Logger {
    private static void log(int level, String tag, String message) {
        NativeInvoker.outputLog(level, tag, message);
    }

    public static void info(String tag, String message) {
        log(Log.DEBUG, tag, message);
    }
}

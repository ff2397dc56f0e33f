/*
 * Declares the JNI entry points into the native library and exposes two of them, log output and
 * decode, through public static wrappers. A native implementation must be registered before the
 * first call to each method, or the JVM throws UnsatisfiedLinkError.
 */
package com.cocos.sdkhub.framework;

public class NativeInvoker {
    /**
     * level takes android.util.Log priority values; Logger passes Log.DEBUG.
     */
    public static void outputLog(int level, String tag, String message) {
        nativeOutputLog(level, tag, message);
    }

    public static String decode(String base64String) {
        return nativeDecode(base64String);
    }

    private static native String nativeDecode(String base64String);

    private static native void nativeOutputLog(int level, String tag, String message);

    private static native String nativeGetFrameworkVersion();

    private static native boolean nativeGetStatisticsStatus();

    private static native void nativeOnUserResult(String channelName, int callbackCode, String message);

    private static native void nativeOnPushResult(String channelName, int callbackCode, String message);

    private static native void nativeOnAdsResult(String channelName, int callbackCode, String message);

    private static native void nativeOnFeeResult(String channelName, int callbackCode, String message);

    private static native void nativeOnCustomResult(String channelName, int callbackCode, String message);
}

package com.cocos.sdkhub.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cocos.sdkhub.core.CocosAnalytics;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AnalyticsUtil {
    public static String md5(String string) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(string.getBytes());
            final byte[] bytes = digest.digest();
            final StringBuilder builder = new StringBuilder();
            for (byte aByte : bytes) {
                final int b = aByte & 0xFF;
                if (b < 0x10) {
                    builder.append("0");
                }
                builder.append(Integer.toHexString(b));
            }
            return builder.toString();
        } catch (Exception e) {
            CocosAnalytics.getInstance().logError(e.getMessage());
        }

        return "";
    }

    public static boolean isNetworkAvailable(Context context) {
        if (null == context) {
            CocosAnalytics.getInstance().logError("context is null");
            return false;
        }

        //check network permission
        boolean permissionGranted = hasPermission(context, "android.permission.INTERNET");
        if (!permissionGranted) {
            CocosAnalytics.getInstance().logError("android.permission.INTERNET permission should be added into AndroidManifest.xml.");
            return false;
        }

        final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }

        //check network state permission
        permissionGranted = hasPermission(context, "android.permission.ACCESS_NETWORK_STATE");
        if (!permissionGranted) {
            CocosAnalytics.getInstance().logError("android.permission.ACCESS_NETWORK_STATE permission should be added into AndroidManifest.xml.");
            return false;
        }

        final NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isAvailable()) {
            Logger.logVerbose("Network is not available.");
            return false;
        }

        return true;
    }

    static boolean hasPermission(Context context, String permission) {
        if (null == context || permission.equals("")) {
            Logger.logVerbose("Incorrect permission");
            return false;
        }

        return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    static String sha1(final String text) {
        try {
            final MessageDigest digest;
            digest = MessageDigest.getInstance("SHA-1");
            digest.update(text.getBytes());
            final byte[] bytes = digest.digest();
            final StringBuilder builder = new StringBuilder();
            for (final byte b : bytes) {
                final String hex = Integer.toHexString(0xFF & b);
                if (hex.length() < 2) {
                    builder.append(0);
                }
                builder.append(hex);
            }
            return builder.toString();
        } catch (final NoSuchAlgorithmException e) {
        }
        return "";
    }

    public static boolean isSessionExpired(Context context) {
        final long time = System.currentTimeMillis() / 1000;
        final long lastPauseTime = getPauseTime(context);
        return (0 != lastPauseTime) && time - lastPauseTime > 1 * 60 * 60;
    }

    public static String createSession(Context context) {
        final String id = AnalyticsUtil.md5(SystemInfo.getCcid(context) + SystemInfo.getDateTime());
        final PrefStore prefStore = new PrefStore(context);
        prefStore.putString("session_id", id);
        AnalyticsUtil.saveSessionTime(context);
        return id;
    }

    public static void saveSessionTime(Context context) {
        final PrefStore prefStore = new PrefStore(context);
        prefStore.putLong("session_save_time", System.currentTimeMillis() / 1000);
    }

    public static void savePauseTime(Context context) {
        final PrefStore prefStore = new PrefStore(context);
        prefStore.putLong("pause_time", System.currentTimeMillis() / 1000);
    }

    private static long getPauseTime(Context context) {
        final PrefStore prefStore = new PrefStore(context);
        return prefStore.getLong("pause_time", 0);
    }
}

/*
 * Collects device facts for analytics: language, screen size, network type, OS version, local
 * time, manufacturer, model, IMEI and a persistent device id. Values come from Locale, Build or
 * system services, and most getters turn null into an empty string. Static fields cache values for
 * the life of the process. getCcid derives the id once from build info, Android id and MAC
 * address, hashes it, and stores it through PrefStore so later processes read it back instead of
 * recomputing it.
 */
package com.cocos.sdkhub.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.cocos.sdkhub.core.CocosAnalytics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SystemInfo {

    /**
     * For these three caches, an empty string means not yet computed, so the getters recompute
     * while the cache still holds an empty string.
     */
    private static String cachedCcid = "";
    private static String cachedManufacturer = "";
    private static String cachedModel = "";
    /**
     * For these caches, null means not yet computed; if the Android id or MAC address lookup
     * returns null, the cache stays null and the lookup repeats on the next call.
     */
    private static String cachedBuildInfo = null;
    private static String cachedAndroidId = null;
    private static String cachedMacAddress = null;

    public static String getLanguage() {
        String ret = Locale.getDefault().getLanguage();
        Logger.logInfo("Language : " + ret);

        if (ret == null) {
            ret = "";
        }

        return ret;
    }

    /**
     * Returns width*height in pixels from the default display's metrics, e.g. 1080*1920; the two
     * numbers follow the current orientation.
     */
    public static String getResolution(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wmManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        wmManager.getDefaultDisplay().getMetrics(displayMetrics);

        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        Logger.logInfo("resolution : " + width + "*" + height);

        return width + "*" + height;
    }

    /**
     * Maps a key to a cached device value for getCcid; an unknown key is logged and yields an
     * empty string.
     */
    private static String getDeviceAttribute(Context context, String k) {
        switch (k) {
            case "build":
                return getBuildInfo();
            case "androidid":
                if (cachedAndroidId != null) {
                    return cachedAndroidId;
                }
                cachedAndroidId= getAndroidId(context);
                return cachedAndroidId;
            case "macaddress":
                if (cachedMacAddress != null) {
                    return cachedMacAddress;
                }
                cachedMacAddress = SystemInfo.getMacAddress(context);
                return cachedMacAddress;
            default:
                Logger.logError("Requested string unknown " + k);
        }
        return "";
    }

    /**
     * Upper-cases only the first character and leaves the rest as it is, e.g. samsung becomes
     * Samsung; null and empty input give an empty string.
     */
    private static String capitalize(String word) {
        if (word == null) {
            return "";
        }
        if (word.length() == 0) {
            return "";
        }

        char first = word.charAt(0);

        if (Character.isUpperCase(first)) {

            return word;
        } else {

            return Character.toUpperCase(first) + word.substring(1);
        }
    }

    /**
     * Returns 0 when permission is missing, there is no connectivity service, or no active network
     * is available, and 1 when Wi-Fi is connected or connecting. For connected or connecting
     * mobile data it returns 2, 3 or 4 by subtype, or 5 for other subtypes. Wi-Fi is checked
     * first, so it wins when both are up. An available active network that is neither Wi-Fi nor
     * mobile also gives 0.
     */
    public static int getNetworkType(Context context) {
        if (!AnalyticsUtil.hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
            CocosAnalytics.getInstance().logError("android.permission.ACCESS_NETWORK_STATE permission should be added into AndroidManifest.xml.");
            return 0;
        }
        int netType = 0;
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == connMgr) {
            return netType;
        }
        NetworkInfo info = connMgr.getActiveNetworkInfo();
        if (info != null && info.isAvailable()) {
            NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo != null) {
                State state = networkInfo.getState();
                if (null != state && (state == State.CONNECTED || state == State.CONNECTING)) {
                    netType = 1;
                    return netType;
                }
            }

            networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (networkInfo != null) {
                State state = networkInfo.getState();
                String strSubTypeName = networkInfo.getSubtypeName();
                if (null != state && (state == State.CONNECTED || state == State.CONNECTING)) {
                    switch (info.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            netType = 2;
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            netType = 3; // 3G
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE: // 13
                            netType = 4;
                            break;
                        // Subtypes not listed above are matched by name, ignoring case; e.g. a
                        // subtype name of wcdma gives 3.
                        default:
                            if (strSubTypeName.equalsIgnoreCase("TD-SCDMA")
                                    || strSubTypeName.equalsIgnoreCase("WCDMA")
                                    || strSubTypeName.equalsIgnoreCase("CDMA2000")) {
                                netType = 3;
                            } else {
                                netType = 5; // unknown
                            }
                            break;
                    }
                }
            }
        }
        return netType;
    }

    public static String getOsVersion() {
        String version = Build.VERSION.RELEASE;

        Logger.logInfo("OS Version : " + version);
        if (version == null) {
            version = "";
        }

        return version;
    }

    /**
     * Uses the default time zone, and Locale.US keeps the digits ASCII whatever the device
     * language; any exception gives an empty string.
     */
    public static String getDateTime() {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Checks the in-memory cache first, then the value stored under ccid. Only if both are empty
     * does it join build info, Android id and MAC address with dashes, pass the result to
     * AnalyticsUtil.sha1, upper-case it and store it. A null part is appended as the text null. If
     * anything throws, the exception is logged and an empty string is returned, so the next call
     * tries again.
     */
    public static String getCcid(Context context) {
        if (cachedCcid.equals("")) {
            try {
                PrefStore ps = new PrefStore(context);

                String res = ps.getString("ccid", "");

                if (!res.equals("")) {
                    cachedCcid = res;
                } else {
                    res = getDeviceAttribute(context, "build")
                            + "-"
                            + getDeviceAttribute(context, "androidid")
                            + "-"
                            + getDeviceAttribute(context, "macaddress");
                    cachedCcid = AnalyticsUtil.sha1(res).toUpperCase();

                    ps.putString("ccid", cachedCcid);
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }

        return cachedCcid;
    }

    /**
     * If Build.MANUFACTURER is null or blank, trimming leaves an empty cache, so the value is
     * recomputed on every call.
     */
    public static String getManufacturer() {

        if (cachedManufacturer.equals("")) {
            cachedManufacturer = (Build.MANUFACTURER == null ? ""
                    : Build.MANUFACTURER);
            cachedManufacturer = capitalize(cachedManufacturer).trim();
        }

        return cachedManufacturer;
    }

    public static String getAndroidId(Context context) {
        return Settings.System.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static String getModel() {

        if (cachedModel.equals("")) {
            cachedModel = (Build.MODEL == null ? "" : Build.MODEL);
            cachedModel = capitalize(cachedModel).trim();
        }

        return cachedModel;
    }

    /**
     * Returns an empty string when READ_PHONE_STATE is not granted, when getDeviceId returns null,
     * or when any exception is thrown, in which case the exception is logged.
     */
    public static String getImei(Context context) {
        String ret = "";

        TelephonyManager manager = null;
        try {
            if (!AnalyticsUtil.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                return ret;
            }
            manager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            ret = manager.getDeviceId();

            if (ret == null) {
                ret = "";
            }
        } catch (Exception ex) {
            ret = "";
            Logger.logException(ex);
        }

        return ret;
    }

    /**
     * For ten Build fields, appends "0" followed by the char whose code is that field's length mod
     * 10; e.g. a BOARD of length 12 adds "0" and the char with code 2. The result is cached for
     * the process.
     */
    private static String getBuildInfo() {
        if (cachedBuildInfo != null) {
            return cachedBuildInfo;
        }
        cachedBuildInfo = "0" + (char)(Build.BOARD.length() % 10) +
                "0" + (char)(Build.BRAND.length() % 10) +
                "0" + (char)(Build.CPU_ABI.length() % 10) +
                "0" + (char)(Build.DEVICE.length() % 10) +
                "0" + (char)(Build.MANUFACTURER.length() % 10) +
                "0" + (char)(Build.MODEL.length() % 10) +
                "0" + (char)(Build.PRODUCT.length() % 10) +
                "0" + (char)(Build.TAGS.length() % 10) +
                "0" + (char)(Build.TYPE.length() % 10) +
                "0" + (char)(Build.USER.length() % 10);
        return cachedBuildInfo;
    }

    @SuppressLint("HardwareIds")
    private static String getMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Taken from the current Wi-Fi connection info and cached by getDeviceAttribute.
        return wifiInfo.getMacAddress();
    }
}

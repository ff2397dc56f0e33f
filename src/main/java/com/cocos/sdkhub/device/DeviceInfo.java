package com.cocos.sdkhub.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 设备信息管理
 */

public class DeviceInfo {
    private static String appId = "";
    private static int versionCode = -1;
    private static String channelId = "";
    private static String store = "";
    private static String gameId = "";
    private static String engine = "";
    private static String macAddress = "";
    private static String userId = "";
    private static String age = "";
    private static String sex = "";
    private static String uuid = "";
    private static String uniqueId = "";
    private static long sequence = 0;
    private static String intToIp(int ipInt) {
        // Convert the integer to a string representation of the IP address
        return (ipInt & 0xFF) + "." + ((ipInt >> 8) & 0xFF) + "." + ((ipInt >> 16) & 0xFF) + "." + ((ipInt >> 24) & 0xFF);
    }

    public static String getChannelId() {
        return channelId;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static void setChannelId(String channelId) {
        DeviceInfo.channelId = channelId;
    }
    public static String getAppId() {
        return appId;
    }

    public static String getUniqueId(Context context) {
        if(uniqueId.length() > 0){
            return uniqueId;
        }
        uniqueId = new PrefStore(context).getString("_UniqueID", "");
        if(uniqueId.length() > 0){
            return uniqueId;
        }
        uniqueId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if(uniqueId != null && uniqueId.length() > 0){
            return uniqueId;
        }
        uniqueId = DeviceInfo.getMacAddress(context);
        if(uniqueId.length() > 0){
            return uniqueId;
        }
        uniqueId = AnalyticsUtil.md5(SystemInfo.getCcid(context) + SystemInfo.getDateTime() + Math.random() );
        new PrefStore(context).putString("_UniqueID", uniqueId);
        return uniqueId;
    }

    public static void setAppId(String appId) {
        DeviceInfo.appId = appId;
    }
    public static int getVersionCode(Context context) {
        if(null == context){
            Logger.logVerbose("context is null");
            return -1;
        }

        if(-1 == versionCode){
            try{
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionCode = info.versionCode;
            } catch (Exception e){
                Logger.logException(e);
            }
        }
        return versionCode;
    }
    public static String getStore() {
        return store;
    }

    public static void setStore(String store) {
        DeviceInfo.store = store;
    }

    public static String getGameId() {
        return gameId;
    }

    public static String getImeiId(Context context) {
        return SystemInfo.getImei(context);
    }

    public static void setGameId(String gameId) {
        DeviceInfo.gameId = gameId;
    }

    public static String getEngine() {
        return engine;
    }

    public static String findNetworkIp(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        if (activeNetwork != null && activeNetwork.isConnected()) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                try {
                    // Iterate through the list of network interfaces
                    Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
                    while (interfaces.hasMoreElements()) {
                        NetworkInterface iface = interfaces.nextElement();

                        // Iterate through the list of IP addresses for the current interface
                        Enumeration<InetAddress> addresses = iface.getInetAddresses();
                        while (addresses.hasMoreElements()) {
                            InetAddress address = addresses.nextElement();
                            if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                                return address.getHostAddress(); // Return the first non-loopback IPv4 address
                            }
                        }
                    }
                } catch (SocketException e) {
                }
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
                // Convert the integer IP address to a human-readable string
                return intToIp(ipAddress);
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET) {
                // Ethernet: first non-loopback IPv4 address of any interface
                return getFallbackIp();
            }
        }
        return null;
    }


    public static void setEngine(String engine) {
        DeviceInfo.engine = engine;
    }

    public static String getUserId() {
        return userId;
    }

    public static String getMacAddress(Context context) {
            StringBuilder macAddressBuilder = new StringBuilder();
            String macAddress = "";
            try {
                byte[] hwAddr = NetworkInterface.getByInetAddress(InetAddress.getByName(findNetworkIp(context))).getHardwareAddress();
                if (hwAddr == null)
                    return "";
                for (byte b : hwAddr) {
                    macAddressBuilder.append(String.format("%02X:", b));
                }
                if (macAddressBuilder.length() > 0) {
                    macAddressBuilder.deleteCharAt(macAddressBuilder.length() - 1);
                }
                macAddress = macAddressBuilder.toString();
            } catch (Exception e) {}
                return macAddress;
    }

    public static void setUserId(String userId) {
        DeviceInfo.userId = userId;
    }

    public static String getAge() {
        return age;
    }

    public static String generateUuid(Context context) {
        DeviceInfo.uuid = AnalyticsUtil.md5(SystemInfo.getCcid(context) + SystemInfo.getDateTime() + Math.random() + String.valueOf(sequence));
        sequence++;
        return DeviceInfo.uuid;
    }

    public static void setAge(String age) {
        DeviceInfo.age = age;
    }

    public static String getSex() {
        return sex;
    }

    public static void setSex(String sex) {
        DeviceInfo.sex = sex;
    }

    public static String getReserved() {
        return "";
    }

    public static String getUuid() {
        return uuid;
    }

    private static String getFallbackIp() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface iface = interfaces.nextElement();

                // Retrieve the list of IP addresses for the interface
                Enumeration<InetAddress> addresses = iface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
        }
        return "0.0.0.0"; // Return a default IP address if unable to find
    }

}

package com.cocos.analytics.message;

import android.content.Context;

import com.cocos.analytics.AnalyticsSdk;
import com.cocos.analytics.prefs.AppInfo;
import com.cocos.analytics.prefs.SystemInfo;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息体的基类，封装了所有消息体公用的字段
 */
public abstract class BaseMessage {

    /**
     * Static, so every message shares the context given to the most recently constructed message,
     * and it is held weakly.
     */
    static WeakReference contextRef;

    BaseMessage(Context context) {
        contextRef = new WeakReference(context);
    }

    /**
     * 用于获取消息内容，由子类实现
     * @return JSONObject格式的消息内容
     */
    public abstract JSONObject buildMessage();

    /**
     * 封装了所有消息体公用的字段
     * @return json object格式的消息内容
     */
    public static JSONObject buildCommonInfo() {
        // Each key is written once here, so a subclass that puts the same key later replaces the
        // common value.
        JSONObject properties = new JSONObject();

        // A JSONException stops the remaining puts, but the partly filled object is still returned
        // after the error is reported.
        try {
            properties.put("lastMsgID", AppInfo.getLastMsgId());
            // If the weak reference has been cleared, get() yields null and that null is what each
            // getter receives.
            properties.put("msgID", AppInfo.getMsgId((Context)contextRef.get()));
            properties.put("packageName",AppInfo.getPackageName((Context)contextRef.get()));
            properties.put("uniqueID",AppInfo.getUniqueId((Context)contextRef.get()));
            properties.put("IMEI",SystemInfo.getImei((Context)contextRef.get()));
            properties.put("appID", AppInfo.getAppId());
            properties.put("userID", AppInfo.getUserId());
            properties.put("channelID",AppInfo.getChannelId());
            properties.put("versionCode", "v2");
            properties.put("platform", "android");
            properties.put("engine", AppInfo.getEngine());
            // Seconds since the epoch, truncated; for example 12345 ms becomes 12.
            properties.put("chargeTime",System.currentTimeMillis() / 1000L);
            properties.put("macID",AppInfo.getMacId((Context)contextRef.get()));
            properties.put("imeiID",AppInfo.getImeiId((Context)contextRef.get()));
            properties.put("idfaID",AppInfo.getAdvertisingId());
            properties.put("idfvID",AppInfo.getAdvertisingId());
            properties.put("androidID",SystemInfo.getAndroidId((Context)contextRef.get()));
            properties.put("AdvertisingID",AppInfo.getAdvertisingId());
            properties.put("callNumber",AppInfo.getCallNumber());
            properties.put("appVersion", AppInfo.getAppVersion((Context)contextRef.get()));
            properties.put("osVersion", SystemInfo.getOsVersion());
            properties.put("model",SystemInfo.getModel());
            properties.put("language",SystemInfo.getLanguage());
            properties.put("network",SystemInfo.getNetworkType((Context)contextRef.get()));
            properties.put("manufacturer", SystemInfo.getManufacturer());
            properties.put("resolution",SystemInfo.getResolution((Context)contextRef.get()));
            properties.put("store",AppInfo.getStore());
            properties.put("age",AppInfo.getAge());
            properties.put("sex",AppInfo.getSex());

        } catch (JSONException e) {
            AnalyticsSdk.getInstance().reportError(e.getMessage());
        }

        return properties;
    }
}

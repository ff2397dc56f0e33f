/*
 * Base for analytics messages: each subclass's buildMessage returns a JSON object, and
 * buildCommonInfo supplies the shared device, app and user fields that the init and custom
 * messages start from. Device lookups read the context through a weak reference kept in a static
 * field, so a message does not hold the context alive. Because that field is shared, the most
 * recently constructed message decides which context every later buildCommonInfo call sees.
 */
package com.cocos.analytics.message;

import android.content.Context;

import com.cocos.sdkhub.core.CocosAnalytics;
import com.cocos.sdkhub.device.DeviceInfo;
import com.cocos.sdkhub.device.SystemInfo;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息体的基类，封装了所有消息体公用的字段
 */
public abstract class BaseMessage {

    /**
     * Shared by every instance and subclass, and null until the first constructor runs, so a
     * message must be constructed before buildCommonInfo is called; get() returns null once the
     * context has been garbage collected.
     */
    static WeakReference<Context> contextRef;

    BaseMessage(Context context) {
        contextRef = new WeakReference<>(context);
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
        // Fields are put in order inside one try, so a JSONException stops at the failing key: the
        // object keeps the keys already put, lacks the rest, and is still returned.
        JSONObject properties = new JSONObject();

        try {
            properties.put("lastMsgID", DeviceInfo.getUuid());
            properties.put("msgID", DeviceInfo.generateUuid(contextRef.get()));
            properties.put("packageName",DeviceInfo.getPackageName(contextRef.get()));
            properties.put("uniqueID",DeviceInfo.getUniqueId(contextRef.get()));
            properties.put("IMEI",SystemInfo.getImei(contextRef.get()));
            properties.put("appID", DeviceInfo.getAppId());
            properties.put("userID", DeviceInfo.getUserId());
            properties.put("channelID",DeviceInfo.getChannelId());
            properties.put("versionCode", "v2");
            properties.put("platform", "android");
            properties.put("engine", DeviceInfo.getEngine());
            // Seconds since the epoch, truncated by integer division: 12,345 ms gives 12.
            properties.put("chargeTime",System.currentTimeMillis() / 1000L);
            properties.put("macID",DeviceInfo.getMacAddress(contextRef.get()));
            properties.put("imeiID",DeviceInfo.getImeiId(contextRef.get()));
            properties.put("idfaID",DeviceInfo.getReserved());
            properties.put("idfvID",DeviceInfo.getReserved());
            properties.put("androidID",SystemInfo.getAndroidId(contextRef.get()));
            properties.put("AdvertisingID",DeviceInfo.getReserved());
            properties.put("callNumber",DeviceInfo.getGameId());
            properties.put("appVersion", DeviceInfo.getVersionCode(contextRef.get()));
            properties.put("osVersion", SystemInfo.getOsVersion());
            properties.put("model",SystemInfo.getModel());
            properties.put("language",SystemInfo.getLanguage());
            properties.put("network",SystemInfo.getNetworkType(contextRef.get()));
            properties.put("manufacturer", SystemInfo.getManufacturer());
            properties.put("resolution",SystemInfo.getResolution(contextRef.get()));
            properties.put("store",DeviceInfo.getStore());
            properties.put("age",DeviceInfo.getAge());
            properties.put("sex",DeviceInfo.getSex());

        } catch (JSONException e) {
            CocosAnalytics.getInstance().logError(e.getMessage());
        }

        return properties;
    }
}

/*
 * Queues built messages in memory and moves them into LogDatabase from timer tasks, which also
 * start uploads and count play time. The constructor starts one scheduler thread that runs an
 * upload check every 5 s and a play-time check every 1 s, while sends run on a second
 * single-thread executor and so never hold the scheduler thread. pause, resume and setForeground
 * only steer play-time counting, and destroy flushes the queue and stores the play time.
 */
package com.cocos.analytics.storage;

import com.cocos.analytics.message.BaseMessage;
import com.cocos.sdkhub.device.Logger;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

public final class LogManager {

    private JSONArray pendingMessages;
    private static final Object queueLock = new Object();

    /**
     * Held by the upload tasks and the play-time check, so opening, flushing and submitting happen
     * one at a time.
     */
    static final Object dbLock = new Object();

    ScheduledExecutorService scheduler = null;
    ExecutorService uploadExecutor = null;
    Future uploadFuture = null;

    boolean running = false;
    boolean inForeground = false;
    long playTime = 0;
    /**
     * Counts successful sends; SendRecordsTask increments it on the upload thread.
     */
    long uploadedCount;

    public LogManager() {
        this.pendingMessages = new JSONArray();
        this.running = false;
        this.playTime = 0;
        this.uploadedCount = 0;

        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleWithFixedDelay(new UploadScheduleTask(this), 5, 5,
                TimeUnit.SECONDS);
        scheduler.scheduleWithFixedDelay(
                new PlayTimeScheduleTask(this), 1, 1, TimeUnit.SECONDS);
        uploadExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * 在本地数据库里面获取已存在的会话时长数据
     * @return 已存在的会话时长
     */
    public static int getStoredPlayTime() {
        synchronized (dbLock) {
            if (!LogDatabase.isOpen()) {
                LogDatabase.open();
            }

            if (!LogDatabase.isOpen()) {
                Logger.logError("checkAndUploadLog, database is not open!");
                return 0;
            }

            String ret = LogDatabase.queryValue("playTime");
            if(ret == null) return 0;
            // The stored text comes from a long; a value that isn't a decimal int, such as one
            // above Integer.MAX_VALUE, makes Integer.valueOf throw NumberFormatException.
            return Integer.valueOf(ret);
        }
    }

    /**
     * 内层将string转为byte数组
     * @param s string字符串
     * @return byte[] 字节数组
     */
    private static byte[] toUtf8Bytes(String s) {
        try {
            // A null message becomes a null blob, which queryRecords later fails to parse and
            // skips.
            return s != null ? s.getBytes("UTF-8") : null;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * 向数据库插入一条记录
     * @param type 记录类型
     * @param message 记录
     */
    private synchronized void addRecordToDatabase(String type, String message) {
        if (!LogDatabase.isOpen()) {
            Logger.logError("addRecordToDataBase, database init failed!");
            return;
        }
        byte[] bytes = toUtf8Bytes(message);
        LogDatabase.insertEvent(type, bytes);
    }

    /**
     * 将缓存中的事件记录写入数据库
     */
    final void flushPending() {
        // Writes every queued message as a "userEvent" row and then replaces the queue, so each
        // message is stored only once. A message whose get fails is logged and discarded along
        // with the rest. While the database is closed, the queue is kept for a later check.
        if (pendingMessages != null && LogDatabase.isOpen()) {
            synchronized (queueLock) {
                for (int i = 0; i < pendingMessages.length(); i++) {
                    try {
                        addRecordToDatabase("userEvent", pendingMessages.get(i).toString());
                    } catch (JSONException e) {
                        Logger.logException(e);
                    }
                }
                pendingMessages = new JSONArray();
            }
        }
    }

    /**
     * 追加一个消息，定时任务会从pendingmessages读取需要发送/存储的消息
     * @param message 要追加的消息体
     */
    public final void addMessage(BaseMessage message) {
        if (pendingMessages != null) {
            synchronized (queueLock) {
                // The message is built on the caller's thread, so its timestamp and IDs are taken
                // when it is added; UploadTask then flushes it without waiting for the 5 s timer.
                pendingMessages.put(message.buildMessage());
                scheduler.execute(new UploadTask(this));
            }
        }
    }

    /**
     * 设置是否处于前台，同时重置会话时长
     * @param isForeground true：处于前台
     */
    public final void setForeground(boolean isForeground) {
        inForeground = isForeground;
        // Any call resets the counter, so entering the foreground starts again from 0 and the next
        // tick overwrites the stored play time with 1.
        playTime = 0;
    }

    public final void destroy() {

        Logger.logInfo("destroy...");
        flushPending();

        if (LogDatabase.isOpen()) {
            LogDatabase.putInfo("playTime", String.valueOf(playTime));
        }
    }

    public final void pause() {
        // Only play-time counting reads this flag; uploads continue while paused.
        running = false;
    }

    public final void resume() {
        running = true;
    }
}

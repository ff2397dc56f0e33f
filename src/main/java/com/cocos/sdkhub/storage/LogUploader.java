/*
 * Buffers built events in memory, moves them into EventStore and sends them in batches. One
 * scheduler thread runs a 5-second persist-and-upload cycle, a 1-second play-time tick and the
 * trigger posted by each addEvent. Sending runs on a separate single-thread executor, with at most
 * one send pending. fileLock guards the in-memory queue, and timerLock serializes upload cycles,
 * tick posting and saved play-time reads. Play time is saved through EventStore under "playTime"
 * and reset by setSessionStarted.
 */
package com.cocos.sdkhub.storage;

import com.cocos.sdkhub.core.CocosAnalytics;
import com.cocos.sdkhub.device.AnalyticsUtil;
import com.cocos.sdkhub.device.LogSender;
import com.cocos.sdkhub.device.Logger;
import com.cocos.sdkhub.message.BaseMessage;
import com.cocos.sdkhub.state.SdkState;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

public class LogUploader {
    /**
     * Both locks are static, so every LogUploader instance shares them.
     */
    private static final Object fileLock = new Object();
    private static final Object timerLock = new Object();

    private ScheduledExecutorService scheduler = null;
    private ExecutorService uploadExecutor = null;
    /**
     * Holds the last submitted send; a new one is submitted only when this is null or done.
     */
    private Future<?> pendingUpload = null;
    private JSONArray pendingEvents = new JSONArray();
    /**
     * Play time ticks only while both flags are true: uploadEnabled follows resume and pause,
     * sessionStarted follows login and logout.
     */
    private boolean uploadEnabled = false;
    private boolean sessionStarted = false;
    private long playTimeSeconds = 0;
    private long sentCount = 0;

    public LogUploader() {
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // With a fixed delay, each cycle starts 5 s after the previous one ends, the first after 5
        // s.
        scheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                synchronized (timerLock) {
                    scheduleUpload();
                }
            }
        }, 5, 5, TimeUnit.SECONDS);
        scheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                onTimerTick();
            }
        }, 1, 1, TimeUnit.SECONDS);

        uploadExecutor = Executors.newSingleThreadExecutor();
    }

    private synchronized void saveRecord(String tableName, String message) {
        if (!EventStore.isDatabaseOpen()) {
            Logger.logError("addRecordToDataBase, database init failed!");
            return;
        }
        // A message whose UTF-8 conversion failed is passed on as null bytes.
        EventStore.saveEvent(tableName, (message != null ? toBytes(message) : null));
    }

    private static byte[] toBytes(String str) {
        try {
            return str.getBytes("UTF-8");
        } catch (UnsupportedEncodingException ignored) {
            // This should never happen.
        }
        return null;
    }

    /**
     * Opens the store lazily and moves the queue into it. A send is submitted only when the store
     * holds events and the previous send has finished, so sends never overlap.
     */
    private void scheduleUpload() {
        if (!CocosAnalytics.isInitialized()) {
            return;
        }
        if (!EventStore.isDatabaseOpen()) {
            EventStore.openDatabase();
        }
        if (!EventStore.isDatabaseOpen()) {
            return;
        }
        persistPendingEvents();

        int eventCount = EventStore.getEventCount();
        if (eventCount <= 0) {
            return;
        }

        if ((pendingUpload == null) || pendingUpload.isDone()) {
            pendingUpload = uploadExecutor.submit(() -> sendPendingLogs());
        }
    }

    /**
     * Under fileLock the queue is written and then replaced, so an event added concurrently lands
     * in either this batch or the next. A record that fails to serialize is lost with the batch.
     * While the store is not open, the queue is kept for a later cycle.
     */
    private void persistPendingEvents() {
        if (pendingEvents == null || !EventStore.isDatabaseOpen()) {
            return;
        }

        synchronized (fileLock) {
            for (int i = 0; i < pendingEvents.length(); i++) {
                try {
                    saveRecord("userEvent", pendingEvents.get(i).toString());
                } catch (JSONException e) {
                    Logger.logException(e);
                }
            }

            pendingEvents = new JSONArray();
        }
    }

    private void savePlayTime() {
        if (!EventStore.isDatabaseOpen()) {
            return;
        }

        EventStore.saveInfo("playTime", String.valueOf(playTimeSeconds));
    }

    /**
     * The increment is posted to the scheduler rather than run inline, so it runs on that thread
     * after the current task.
     */
    private void onTimerTick() {
        if (!uploadEnabled) {
            return;
        }

        if (!sessionStarted) {
            return;
        }

        synchronized (timerLock) {
            scheduler.execute(() -> incrementPlayTime());
        }
    }

    private void triggerUpload() {
        synchronized (timerLock) {
            scheduleUpload();
        }
    }

    private void incrementPlayTime() {
        if (!EventStore.isDatabaseOpen()) {
            return;
        }

        // Each second is written through at once, so after 90 ticks the store holds "90".
        playTimeSeconds++;

        EventStore.saveInfo("playTime", String.valueOf(playTimeSeconds));
    }

    /**
     * Runs on the upload executor.
     */
    private void sendPendingLogs() {
        if (!EventStore.isDatabaseOpen()) {
            return;
        }
        if (EventStore.getEventCount() == 0) {
            return;
        }

        boolean networkAvailable = AnalyticsUtil.isNetworkAvailable(CocosAnalytics.getInstance().getContext());
        // Offline, nothing is sent, and the store is trimmed with a limit of 100 before returning.
        if (!networkAvailable) {
            EventStore.trimEvents(100);
            return;
        }

        // Requests a page of 10 records keyed by id, and later cycles take the rest.
        HashMap<Integer, String> pageInfo = EventStore.getEvents(10);
        assert pageInfo != null;

        if (pageInfo.size() <= 0) {
            return;
        }

        List<Integer> keysArray = new ArrayList<>(pageInfo.keySet());
        // Sorting the ids sends the records in ascending id order.
        Collections.sort(keysArray);
        for (int i = 0; i < keysArray.size(); i++) {
            Number key = keysArray.get(i);
            String message = pageInfo.get(key);
            boolean delete;

            // A success deletes the record, and a failure deletes it only when the state is not
            // normal. A null state keeps it for retry, as does a failure whose isNormal is true.
            SdkState state = LogSender.send(message);
            if (state != null) {
                if (state.isSuccess()) {
                    sentCount++;
                    Logger.logInfo("send log succeeded!");
                    delete = true;
                } else {
                    Logger.logInfo("send log failed!");
                    delete = !state.isNormal();
                }
            } else {
                delete = false;
            }

            if (delete) {
                EventStore.deleteEvent(key.intValue());
            }
        }
        EventStore.trimEvents(100);
    }

    /**
     * A saved "90" returns 90, while a missing entry or a store that cannot open gives 0.
     */
    public int getSavedPlayTime() {
        synchronized (timerLock) {
            if (!EventStore.isDatabaseOpen()) {
                EventStore.openDatabase();
            }
            if (!EventStore.isDatabaseOpen()) {
                return 0;
            }

            String info = EventStore.getInfo("playTime");
            if (info == null) {
                return 0;
            }
            return Integer.parseInt(info);
        }
    }

    /**
     * The JSON is built at enqueue time, so it captures the DeviceInfo values of that moment; an
     * upload cycle is then asked for at once.
     */
    public void addEvent(BaseMessage message) {
        if (pendingEvents == null) {
            return;
        }

        synchronized (fileLock) {
            pendingEvents.put(message.buildJson());
            scheduler.execute(() -> triggerUpload());
        }
    }

    /**
     * Play time is zeroed only in memory here; the stored value changes on the next tick or flush.
     */
    public void setSessionStarted(boolean sessionHasStarted) {
        sessionStarted = sessionHasStarted;
        playTimeSeconds = 0;
    }

    /**
     * Persists queued events and the current play time synchronously on the caller's thread.
     */
    public void flush() {
        Logger.logInfo("destroy...");
        persistPendingEvents();
        savePlayTime();
    }

    /**
     * This gates only play-time ticks; the 5-second upload cycle keeps running.
     */
    public void disableUploads() {
        uploadEnabled = false;
    }

    public void enableUploads() {
        uploadEnabled = true;
    }
}

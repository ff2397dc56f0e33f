/*
 * The 5-second timer's upload check. Under dbLock, and only once the SDK is initialized, it opens
 * the database if needed and moves queued messages into it. When rows exist, it submits a
 * SendRecordsTask unless the previous one hasn't finished.
 */
package com.cocos.analytics.storage;

import com.cocos.sdkhub.core.CocosAnalytics;
import com.cocos.sdkhub.device.Logger;

final class UploadScheduleTask implements Runnable {

    private LogManager manager;

    UploadScheduleTask(LogManager mgr) {
        manager = mgr;
    }

    @Override
    public final void run() {
        synchronized (LogManager.dbLock) {
            Logger.logInfo("checkAndUploadLog");
            if (CocosAnalytics.isInitialized()) {
                if (!LogDatabase.isOpen()) {
                    LogDatabase.open();
                }
                if (!LogDatabase.isOpen()) {
                    Logger.logError("checkAndUploadLog, database is not open!");
                    return;
                }
                manager.flushPending();
                long cnt = LogDatabase.count();
                if (cnt > 0) {
                    // uploadFuture is null before the first submit, and isDone is also true after
                    // a task threw, so a failed upload doesn't block later ones.
                    if (manager.uploadFuture == null || manager.uploadFuture.isDone()) {
                        manager.uploadFuture = manager.uploadExecutor.submit(new SendRecordsTask(manager));
                    }
                }
            }
        }
    }
}

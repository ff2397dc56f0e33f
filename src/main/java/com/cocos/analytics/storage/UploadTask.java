/*
 * Same upload check as the timer task, run once right after each addMessage; before the SDK is
 * initialized it does nothing and messages stay queued in memory.
 */
package com.cocos.analytics.storage;

import com.cocos.sdkhub.core.CocosAnalytics;
import com.cocos.sdkhub.device.Logger;

final class UploadTask implements Runnable {

    private LogManager manager;

    UploadTask(LogManager mgr) {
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
                    // Checked under dbLock, so this task and the timer task never both submit
                    // while an upload is still pending.
                    if (manager.uploadFuture == null || manager.uploadFuture.isDone()) {
                        manager.uploadFuture = manager.uploadExecutor.submit(new SendRecordsTask(manager));
                    }
                }
            }
        }
    }
}

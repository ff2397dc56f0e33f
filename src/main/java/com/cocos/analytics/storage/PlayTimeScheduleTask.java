/*
 * Once a second, while the manager is running and in the foreground, queues a PlayTimeTickTask on
 * the same single-thread scheduler, which runs it after this returns.
 */
package com.cocos.analytics.storage;

final class PlayTimeScheduleTask implements Runnable {

    private LogManager manager;

    PlayTimeScheduleTask(LogManager mgr) {
        manager = mgr;
    }

    @Override
    public final void run() {
        if (manager.running && manager.inForeground) {
            synchronized (LogManager.dbLock) {
                manager.scheduler.execute(new PlayTimeTickTask(manager));
            }
        }
    }
}

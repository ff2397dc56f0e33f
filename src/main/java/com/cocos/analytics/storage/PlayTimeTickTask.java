/*
 * Adds one second to the manager's play time and stores it under "playTime"; while the database is
 * closed, that second isn't counted.
 */
package com.cocos.analytics.storage;

final class PlayTimeTickTask implements Runnable {

    private LogManager manager;

    PlayTimeTickTask(LogManager mgr) {
        manager = mgr;
    }

    @Override
    public final void run() {
        if (!LogDatabase.isOpen()) {
            return;
        }
        manager.playTime += 1;
        LogDatabase.putInfo("playTime", String.valueOf(manager.playTime));
    }
}

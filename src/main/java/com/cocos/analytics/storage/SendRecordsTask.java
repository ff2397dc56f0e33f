/*
 * Runs on the upload executor and sends stored events. Offline, it only trims the table to the 100
 * oldest rows. Online, it sends up to 10 of the oldest rows one at a time and deletes each row
 * whose send succeeded or failed with isNormal() false, then trims the table to 100 rows.
 */
package com.cocos.analytics.storage;

import com.cocos.sdkhub.core.CocosAnalytics;
import com.cocos.sdkhub.device.Logger;
import com.cocos.sdkhub.device.AnalyticsUtil;
import com.cocos.sdkhub.device.LogSender;
import com.cocos.sdkhub.state.SdkState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

final class SendRecordsTask implements Runnable {

    private LogManager manager;

    SendRecordsTask(LogManager mgr) {
        manager = mgr;
    }

    /**
     * 获取日志记录，循环判断数据上报是否成功的同时进行数据的持久化处理
     */
    @Override
    public final void run() {
        if (!LogDatabase.isOpen()) {
            return;
        }

        if( LogDatabase.count() == 0) {
            return;
        }

        //检查网络是否可用，如果不可用则只保留100条记录
        if (!AnalyticsUtil.isNetworkAvailable(CocosAnalytics.getInstance().getContext())) {
            LogDatabase.trimRecords(100);
            return;
        }
        //获取最多N条数据
        final HashMap<Integer, String> records = LogDatabase.queryRecords(10);
        if (records.size() <= 0) {
            Logger.logInfo("data returned by queryRecordsByCount is empty!");
            return;
        }

        // HashMap iteration order is not key order, so the ids are sorted to send the oldest
        // first.
        List<Integer> list = new ArrayList<>(records.keySet());
        Collections.sort(list);
        for (int k = 0; k < list.size(); k++) {
            //消息记录的主键
            final Number messageID = list.get(k);

            boolean result = false;

            //循环发送消息
            final SdkState uploadRsp = LogSender.send(records.get(messageID));
            if (uploadRsp == null) {
                // A null response keeps the row for the next run.
                result = false;
            }else if (!uploadRsp.isSuccess()) {
                Logger.logInfo("send log failed!");
                //如果发送失败了，但是不是没有网络的原因，那么同样置result为true
                result = !uploadRsp.isNormal();
            } else {
                manager.uploadedCount++;
                Logger.logInfo("send log succeeded!");
                result = true;
            }
            if (result) {
                //删除该条消息记录
                LogDatabase.deleteRecord(messageID.intValue());
            }
        }
        //只保留_id最小的100条记录
        LogDatabase.trimRecords(100);
    }
}

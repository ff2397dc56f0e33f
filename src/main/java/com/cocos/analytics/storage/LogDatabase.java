/*
 * Persists queued analytics events and small key/value settings in one SQLite file,
 * cocos_analytics.db under the app's files directory, through a single static handle. open must
 * succeed first; every other method checks the handle and returns null, 0 or nothing when it is
 * missing or closed. event_table is a queue of message blobs keyed by an autoincrement _id:
 * insertEvent fills it, queryRecords reads it oldest first, and deleteRecord, trimRecords and
 * trimExcessEvents shrink it. info_table holds one value per key through putInfo and queryValue.
 * Each statement runs in its own transaction, and the synchronized static methods serialize on the
 * class lock.
 */
package com.cocos.analytics.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cocos.sdkhub.core.CocosAnalytics;
import com.cocos.sdkhub.device.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class LogDatabase {

    /**
     * Set by open and not reset by any method here, so after a successful open every later call
     * reuses the same handle.
     */
    private static SQLiteDatabase database = null;

    /**
     * Returns the stored value for key, or null when the database is unusable, the key is absent
     * or the query fails; what is the primary key, so the loop sees at most one row.
     */
    static synchronized String queryValue(String key) {
        if (database == null) {
            Logger.logError("queryRecordsByCount: database wasn't initialized!");
            return null;
        }

        if (!database.isOpen()) {
            Logger.logError("queryRecordsByCount: database wasn't open!");
            return null;
        }

        if (!startTransaction(database)) {
            return null;
        }

        Cursor c = null;
        try {
            c = database.rawQuery("SELECT * FROM info_table  WHERE what=?",
                    new String[]{key});
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        } finally {
            endTransaction(database);
        }

        if (c == null) {
            return null;
        }

        String returnValue = null;

        try {
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    int valueCol = c.getColumnIndex("value");
                    // putInfo stores text, but the column's integer affinity keeps numeric text
                    // such as "42" as an integer; getString turns it back into "42".
                    returnValue = c.getString(valueCol);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            c.close();
        }
        return returnValue;
    }
    /**
     * 获取缓存中的消息，最多10条
     * @param count 上限数目（未使用，查询固定为10条）
     * @return 返回数据结果
     */
    static synchronized HashMap<Integer, String> queryRecords(int count) {
        HashMap<Integer, String> ret = new HashMap<>();

        if (database == null) {
            Logger.logError("queryRecordsByCount: database wasn't initialized!");
            return null;
        }

        if (!database.isOpen()) {
            Logger.logError("queryRecordsByCount: database wasn't open!");
            return null;
        }

        if (!startTransaction(database)) {
            return null;
        }

        Cursor c = null;
        try {
            c = database.rawQuery("SELECT * FROM event_table order by _id asc limit ?",
                    new String[]{"10"});
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        } finally {
            endTransaction(database);
        }

        if (c == null) {
            return null;
        }

        try {
            if (c.getCount() > 0) {
                JSONArray ja = new JSONArray();
                while (c.moveToNext()) {
                    int idCol = c.getColumnIndex("_id");
                    int id = c.getInt(idCol);

                    int valueCol = c.getColumnIndex("value");
                    byte[] v = c.getBlob(valueCol);
                    JSONObject oj = parseJson(v);

                    // A blob that can't be parsed is skipped but stays in the table, so it is read
                    // again on every later query and takes one of the 10 slots.
                    if (oj == null) {
                        continue;
                    }
                    Logger.logInfo("query log record, row id is :" + id);
                    // Values are re-serialized with toString and keyed by _id, so callers can
                    // delete each row after sending it.
                    ret.put(id, oj.toString());
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            c.close();
        }
        return ret;
    }

    /**
     * Decodes the blob with the platform default charset, joins its lines without the line breaks
     * and parses the result; null input or any read or parse error gives null.
     */
    private static JSONObject parseJson(byte[] b) {
        if (b != null) {
            ByteArrayInputStream is = new ByteArrayInputStream(b);
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(is), 8192);
            StringBuilder sb = new StringBuilder();
            String line;
            try {
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                return new JSONObject(sb.toString());
            } catch (IOException | JSONException e) {
                Logger.logException(e);
            }
        }
        return null;
    }

    /**
     * replace is SQLite's INSERT OR REPLACE, and what is the primary key, so putInfo("playTime",
     * "5") then putInfo("playTime", "6") leaves one row holding "6".
     */
    static synchronized void putInfo(String what, String value) {
        if (database == null) {
            Logger.logError("insertOneRecordToTable: database wasn't initialized!");
            return;
        }
        if (!database.isOpen()) {
            Logger.logError("insertOneRecordToTable: database wasn't open!");
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put("what", what);
        cv.put("value", value);
        if (!startTransaction(database)) {
            return;
        }
        try {
            database.replace("info_table", null, cv);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            endTransaction(database);
        }
    }

    static synchronized void insertEvent(String type, byte[] message) {
        if (database == null) {
            Logger.logError("insertOneRecordToTable: database wasn't initialized!");
            return;
        }
        if (!database.isOpen()) {
            Logger.logError("insertOneRecordToTable: database wasn't open!");
            return;
        }

        // Trimming runs before this insert's own transaction: at 1001 rows the call first deletes
        // 1 row, then inserts, leaving 1001 again.
        trimExcessEvents();

        ContentValues cv = new ContentValues();

        cv.put("what", type);
        cv.put("value", message);
        if (!startTransaction(database)) {
            return;
        }
        try {
            database.insert("event_table", null, cv);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            endTransaction(database);
        }
    }

    /**
     * Lazily creates the file and both tables; CREATE TABLE IF NOT EXISTS keeps existing rows
     * across restarts. Once the handle exists the body is skipped and true is returned whether or
     * not the handle is still open, so callers follow up with isOpen.
     */
    static synchronized boolean open() {
        if (database == null) {
            Context context = CocosAnalytics.getInstance().getContext();
            // When the SDK singleton has no context yet, nothing is created and open returns
            // false.
            if (context == null) {
                Logger.logError("Please init sdk first!");
                return false;
            }
            File f = new File(
                    context.getFilesDir().getAbsolutePath()
                            + "/cocos_analytics.db");
            if (!f.exists()) {
                boolean result;
                try {
                    result = f.createNewFile();
                } catch (IOException e) {
                    Logger.logException(e);
                    return false;
                }

                if (!result) {
                    Logger.logError("create SQLite db file failed!");
                    return false;
                }
            }

            try {
                database = SQLiteDatabase.openOrCreateDatabase(f, null);
                // create cocos_analytics.db
                Logger.logInfo("open or create table in database ...");
                database.execSQL("CREATE TABLE IF NOT EXISTS event_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, what char, value BLOB);");
                database.execSQL("CREATE TABLE IF NOT EXISTS info_table(what char PRIMARY KEY, value integer);");

            } catch (Exception e) {
                Logger.logException(e);
                return false;
            }
        }
        return database != null;
    }

    /**
     * A false return makes every caller give up before touching the database.
     */
    private static boolean startTransaction(SQLiteDatabase db) {
        if (db != null) {
            try {
                db.beginTransaction();
            } catch (Exception e) {
                Logger.logException(e);
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * 删除指定主键的数据
     * @param id 主键
     */
    static synchronized void deleteRecord(int id) {
        if (database == null) {
            Logger.logError("delRecordsByCount: database wasn't initialized!");
            return;
        }
        if (!database.isOpen()) {
            Logger.logError("delRecordsByCount: database wasn't open!");
            return;
        }
        if (!startTransaction(database)) {
            return;
        }
        try {
            String sql = "delete from event_table where _id = " + id;
            database.execSQL(sql);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            endTransaction(database);
        }
    }

    /**
     * Unlike open, this checks the live handle, so it is the test callers rely on; it logs on
     * every call.
     */
    static synchronized boolean isOpen() {
        boolean ret = false;
        if (database != null) {
            ret = database.isOpen();
        }
        Logger.logInfo("isDataBaseOpen : " + ret);
        return ret;
    }

    /**
     * endTransaction commits only when setTransactionSuccessful was called after beginTransaction;
     * an exception that skips that call makes it roll the change back.
     */
    private static boolean endTransaction(SQLiteDatabase db) {
        if (db != null) {
            try {
                db.endTransaction();
            } catch (Exception e) {
                Logger.logException(e);
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * 获取数据库中消息数目
     * @return 消息数目
     */
    static synchronized int count() {
        if (database == null) {
            Logger.logError("queryRecordsCount: database wasn't initialized!");
            return 0;
        }

        if (!database.isOpen()) {
            Logger.logError("queryRecordsCount: database wasn't open!");
            return 0;
        }

        if (!startTransaction(database)) {
            return 0;
        }

        Cursor c = null;
        try {
            c = database.rawQuery("SELECT count(*) FROM event_table",
                    null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.logException(e);
            return 0;
        } finally {
            endTransaction(database);
        }

        if (c == null) {
            return 0;
        }

        int retCnt = 0;

        try {
            // count(*) yields exactly one row, so moveToFirst followed by column 0 reads the
            // total.
            c.moveToFirst();
            retCnt = c.getInt(0);
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            c.close();
        }

        return retCnt;
    }

    /**
     * 清除多余的消息数据，只保留_id最小的100条数据用来发送，避免磁盘资源占用过多
     * @param keep 保留消息条数（未使用，固定保留100条）
     */
    static synchronized void trimRecords(int keep) {
        if (database == null) {
            Logger.logError("delRecordsByCount: database wasn't initialized!");
            return;
        }

        if (!database.isOpen()) {
            Logger.logError("delRecordsByCount: database wasn't open!");
            return;
        }

        if (!startTransaction(database)) {
            return;
        }

        try {
            String sql = "delete from event_table where _id not in (select _id from event_table order by _id asc limit 0,"
                    + 100 + ")";
            database.execSQL(sql);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            endTransaction(database);
        }
    }

    /**
     * Above 1000 rows, deletes rows one by one in cursor order. For example, 1005 rows give delCnt
     * 5; the loop stops once i reaches 5, after 5 deletes.
     */
    private static synchronized void trimExcessEvents() {
        if (database == null) {
            Logger.logError("queryMaxDel: database wasn't initialized!");
            return;
        }

        if (!database.isOpen()) {
            Logger.logError("queryMaxDel: database wasn't open!");
            return;
        }

        Cursor c = null;

        if (!startTransaction(database)) {
            return;
        }

        try {
            // Loads every column of every row, blobs included, only to count rows and read ids; if
            // the query throws, c stays null and nothing is trimmed.
            c = database.query("event_table", null, null, null, null, null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            endTransaction(database);
        }

        if (c == null) {
            return;
        }

        try {
            if (c.getCount() > 1000) {
                int delCnt = c.getCount() - 1000;
                int i = 0;
                while (c.moveToNext()) {
                    int idCol = c.getColumnIndex("_id");
                    int id = c.getInt(idCol);
                    // Each delete runs in its own transaction through deleteEvent; the class lock
                    // is reentrant, so calling it while already holding the lock does not block.
                    deleteEvent(id);
                    ++i;
                    if (i >= delCnt) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            c.close();
        }
    }

    /**
     * Same delete as deleteRecord, used only by trimExcessEvents.
     */
    private static synchronized void deleteEvent(int id) {
        if (database == null) {
            Logger.logError("delOneRecord: database wasn't initialized!");
            return;
        }
        if (!database.isOpen()) {
            Logger.logError("delOneRecord: database wasn't open!");
            return;
        }

        if (!startTransaction(database)) {
            return;
        }

        String sql = "delete from event_table where _id  = " + id;

        try {
            database.execSQL(sql);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            endTransaction(database);
        }
    }

}

package com.cocos.sdkhub.storage;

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

import org.json.JSONException;
import org.json.JSONObject;

class EventStore {
    private static SQLiteDatabase database = null;

    static synchronized boolean openDatabase() {
        if (database == null) {
            Context context = CocosAnalytics.getInstance().getContext();
            if (context == null) {
                return false;
            }

            String filePath = context.getFilesDir().getAbsolutePath() + "/cocos_sdkhub_analytics.db";
            final File file = new File(filePath);
            if (!file.exists()) {
                boolean createSuccess;
                try {
                    createSuccess = file.createNewFile();
                } catch (IOException e) {
                    Logger.logException(e);
                    return false;
                }

                if (!createSuccess) {
                    return false;
                }
            }

            try {
                database = SQLiteDatabase.openOrCreateDatabase(file, null);
                Logger.logInfo("open or create table in database ...");
                database.execSQL("CREATE TABLE IF NOT EXISTS event_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, what char, value BLOB);");
                database.execSQL("CREATE TABLE IF NOT EXISTS info_table(what char PRIMARY KEY, value integer);");
            } catch (Exception e) {
                Logger.logException(e);
                return false;
            }
        }

        return (database != null);
    }

    static synchronized boolean isDatabaseOpen() {
        return (database != null) && database.isOpen();
    }

    static synchronized String getInfo(String name) {
        String info = null;
        if (!(database != null && database.isOpen())) {
            return null;
        }

        if (!beginTransaction(database)) {
            return null;
        }

        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT * FROM info_table  WHERE what=?", new String[]{name});
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        } finally {
            endTransaction(database);
        }

        if (cursor == null) {
            return null;
        }

        try {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    info = cursor.getString(cursor.getColumnIndex("value"));
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            cursor.close();
        }
        return info;
    }

    static synchronized void saveInfo(String name, String value) {
        if (!(database != null && database.isOpen())) {
            return;
        }

        final ContentValues values = new ContentValues();
        values.put("what", name);
        values.put("value", value);

        if (!beginTransaction(database)) {
            return;
        }
        try {
            database.replace("info_table", null, values);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            endTransaction(database);
        }
    }

    static synchronized HashMap<Integer, String> getEvents(int count) {
        HashMap<Integer, String> events = new HashMap<>();
        if (!(database != null && database.isOpen())) {
            return events;
        }

        if (!beginTransaction(database)) {
            return null;
        }

        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT * FROM event_table order by _id asc limit ?",
                    new String[]{String.valueOf(count)});
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        } finally {
            endTransaction(database);
        }

        if (cursor == null) {
            return null;
        }

        try {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    final byte[] valueArr = cursor.getBlob(cursor.getColumnIndex("value"));
                    JSONObject obj = bytesToJson(valueArr);
                    if (obj != null) {
                        events.put(id, obj.toString());
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            cursor.close();
        }
        return events;
    }

    private static JSONObject bytesToJson(byte[] bytes) {
        if (bytes != null) {
            ByteArrayInputStream byteIn = new ByteArrayInputStream(bytes);
            BufferedReader reader = new BufferedReader(new InputStreamReader(byteIn), 8192);
            try {
                String line;
                final StringBuilder builder = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                return new JSONObject(builder.toString());
            } catch (IOException | JSONException e) {
                Logger.logException(e);
            }
        }
        return null;
    }

    static synchronized void saveEvent(String what, byte[] data) {
        if (!(database != null && database.isOpen())) {
            return;
        }

        //check max event count
        pruneOldEvents();

        final ContentValues values = new ContentValues();
        values.put("what", what);
        values.put("value", data);

        if (!beginTransaction(database)) {
            return;
        }
        try {
            database.insert("event_table", null, values);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            endTransaction(database);
        }
    }

    static synchronized int getEventCount() {
        int count = 0;
        if (!(database != null && database.isOpen())) {
            return count;
        }

        if (!beginTransaction(database)) {
            return count;
        }

        Cursor cursor;
        try {
            String sql = "SELECT count(*) FROM event_table";
            cursor = database.rawQuery(sql, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.logException(e);
            return 0;
        } finally {
            endTransaction(database);
        }

        if (cursor == null) {
            return count;
        }
        try {
            cursor.moveToFirst();
            count = cursor.getInt(0);
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            cursor.close();
        }

        return count;
    }

    static synchronized void deleteEvent(int id) {
        if (!(database != null && database.isOpen())) {
            return;
        }

        if (!beginTransaction(database)) {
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

    static synchronized void trimEvents(int count) {
        if (!(database != null && database.isOpen())) {
            return;
        }

        if (!beginTransaction(database)) {
            return;
        }

        try {
            String sql = "delete from event_table where _id not in (select _id from event_table order by _id asc limit 0," + count + ")";
            database.execSQL(sql);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            endTransaction(database);
        }
    }

    private static synchronized void pruneOldEvents() {
        if (!(database != null && database.isOpen())) {
            return;
        }

        Cursor cursor = null;
        if (!beginTransaction(database)) {
            return;
        }
        try {
            cursor = database.query("event_table", null, null, null, null, null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            endTransaction(database);
        }

        if (cursor == null) {
            return;
        }

        try {
            if (cursor.getCount() > 1000) {
                final int delCount = cursor.getCount() - 1000;
                int n = 0;
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    deleteEventById(id);
                    n++;
                    if (n >= delCount) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            cursor.close();
        }
    }

    private static synchronized void deleteEventById(int id) {
        if (!(database != null && database.isOpen())) {
            return;
        }

        if (!beginTransaction(database)) {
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

    private static boolean beginTransaction(SQLiteDatabase database) {
        if (database != null) {
            try {
                database.beginTransaction();
                return true;
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        return false;
    }

    private static boolean endTransaction(SQLiteDatabase database) {
        if (database != null) {
            try {
                database.endTransaction();
                return true;
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        return false;
    }
}

/*
 * Entry point of the analytics SDK: the static init, login, onResume and onPause calls all act on
 * one lazily created instance. That instance holds a weak context, an online-duration counter that
 * a timer advances each second, and a LogUploader that queues and sends messages. init has to run
 * first, because isReady needs a live context and a non-blank store set in DeviceInfo. Until then,
 * login, flush, setSessionActive and getOnlineDuration do nothing or return 0.
 */
package com.cocos.sdkhub.core;

import android.content.Context;
import android.text.TextUtils;

import com.cocos.sdkhub.device.AnalyticsUtil;
import com.cocos.sdkhub.device.DeviceInfo;
import com.cocos.sdkhub.device.Logger;
import com.cocos.sdkhub.device.PrefStore;
import com.cocos.sdkhub.message.BaseMessage;
import com.cocos.sdkhub.message.ErrorMessage;
import com.cocos.sdkhub.message.InitMessage;
import com.cocos.sdkhub.storage.LogUploader;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class CocosAnalytics {
    private WeakReference<Context> contextRef;
    /**
     * Counts seconds; init seeds it from the uploader's saved play time and setSessionActive sets
     * it back to 0.
     */
    private long onlineDuration = 0;
    private boolean resumed = false;
    private boolean sessionActive = false;
    private LogUploader logUploader = new LogUploader();

    /**
     * The timer fires at once and then every 1000 ms, and a tick adds a second only while
     * sessionActive and resumed are both true. For example, 30 resumed seconds after login give
     * 30.
     */
    private CocosAnalytics() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (sessionActive) {
                    if (resumed) {
                        onlineDuration++;
                    }
                }
            }
        }, 0, 1000);
    }

    /**
     * With the holder idiom, the instance, and with it the timer and the uploader's executors, is
     * built the first time getInstance runs, and class initialization makes that happen once.
     */
    private static class InstanceHolder {
        static final CocosAnalytics instance = new CocosAnalytics();
    }

    public static CocosAnalytics getInstance() {
        return InstanceHolder.instance;
    }

    @SuppressWarnings("ConstantConditions")
    public static void onResume(Context context) {
        Logger.logInfo("onResume()");

        // Unlike init, which queues validation failures as error messages, a null context throws
        // here.
        if (context == null) {
            throw new IllegalArgumentException("valid context is required");
        }

        CocosAnalytics.getInstance().setContext(context);

        // Resume flags are set before the readiness check, so they change even before init has
        // run.
        getInstance().resumeSession();

        if (!getInstance().isReady()) {
            return;
        }

        // When the session has expired, a new session is created and an init event is queued;
        // every ready resume then saves the session time.
        if (AnalyticsUtil.isSessionExpired(context)) {
            //Session has expired, start a new one
            AnalyticsUtil.createSession(context);

            InitMessage message = new InitMessage(context);
            CocosAnalytics.getInstance().enqueueMessage(message);
        }

        AnalyticsUtil.saveSessionTime(context);
    }

    public static synchronized void init(Context context, String appID, String channelID, String sdkVersion, String gameId) {
        Logger.logInfo("cocos analytics version : 2.1.3");

        // The context is stored before validation, so isInitialized turns true even if init later
        // rejects its arguments.
        CocosAnalytics.getInstance().setContext(context);

        if (context == null) {
            CocosAnalytics.getInstance().logError("valid context is required");
            return;
        }

        if (TextUtils.isEmpty(appID)) {
            CocosAnalytics.getInstance().logError("valid appID is required");
            return;
        }

        if (TextUtils.isEmpty(channelID) || TextUtils.getTrimmedLength(channelID) == 0) {
            CocosAnalytics.getInstance().logError("valid storeID is required");
            return;
        }

        // Play time persisted by the uploader carries onlineDuration across restarts until a login
        // resets it.
        CocosAnalytics.getInstance().onlineDuration = CocosAnalytics.getInstance().logUploader.getSavedPlayTime();
        String beforeGameId = (new PrefStore(context)).getString("callNumber", "");
        String beforeChannel = (new PrefStore(context)).getString("storeID", "");
        String beforeAppId = (new PrefStore(context)).getString("appID", "");

        // && binds tighter than ||, so this holds when any of appID, store or game id was saved
        // before and now differs ignoring case. Saved "A" with new "a" does not count, while "A"
        // with new "B" does; a first run with nothing saved never matches.
        if (beforeAppId.length() > 0 && !beforeAppId.equalsIgnoreCase(appID) || beforeChannel.length() > 0 && !beforeChannel.equalsIgnoreCase(channelID) || beforeGameId.length() > 0 && !beforeGameId.equalsIgnoreCase(gameId)) {
            String prevUid = (new PrefStore(context)).getString("uid", "");

            // A logout event is sent only for a previous user with counted time, and DeviceInfo is
            // pointed back at the old identifiers first so that event reports them.
            if (prevUid.length() > 0) {
                if (CocosAnalytics.getInstance().onlineDuration > 0) {
                    DeviceInfo.setAppId(beforeAppId);
                    DeviceInfo.setStore(beforeChannel);
                    DeviceInfo.setGameId(beforeGameId);
                    LogoutHelper.logout();
                }
            }

            // The profile is cleared whenever the identity changed, whether or not a logout was
            // sent.
            DeviceInfo.setUserId("");
            DeviceInfo.setAge("0");
            DeviceInfo.setSex("0");
        }

        (new PrefStore(context)).putString("appID", appID);
        (new PrefStore(context)).putString("storeID", channelID);
        (new PrefStore(context)).putString("callNumber", gameId);

        // The new identifiers are set after any logout above, so the init message built next
        // carries them.
        DeviceInfo.setGameId(gameId);
        DeviceInfo.setStore(channelID);
        DeviceInfo.setAppId(appID);
        DeviceInfo.setEngine(sdkVersion);

        InitMessage message = new InitMessage(context);
        CocosAnalytics.getInstance().enqueueMessage(message);
    }

    /**
     * Starts the account session: stores the uid and the login channel where LogoutHelper and init
     * read them, and sets the "userID" and "channelID" that events send. Calls before init are
     * ignored.
     */
    public static void login(String userID, String channelID) {
        if (!getInstance().isReady()) {
            return;
        }

        Context context = getInstance().getContext();
        (new PrefStore(context)).putString("uid", userID);
        (new PrefStore(context)).putString("channelID", channelID);
        DeviceInfo.setUserId(userID);
        DeviceInfo.setChannelId(channelID);
        // setSessionActive also zeroes onlineDuration and the uploader's play time, so counting
        // restarts at each login.
        getInstance().setSessionActive(true);
    }

    public static void setLogEnabled(boolean enabled) {
        Logger.setLoggingEnabled(enabled);
    }

    @SuppressWarnings("ConstantConditions")
    public static void onPause(Context context) {
        Logger.logInfo("onPause()");

        if (context == null) {
            throw new IllegalArgumentException("valid context is required");
        }

        CocosAnalytics.getInstance().setContext(context);
        getInstance().pauseSession();

        // Pausing stops both the duration counter and the play-time ticks even before init; the
        // pause time is saved only once ready.
        if (!getInstance().isReady()) {
            return;
        }

        AnalyticsUtil.savePauseTime(context);
    }

    /**
     * True once init, onResume or onPause has stored a context that is still reachable.
     */
    public static boolean isInitialized() {
        return getInstance().getContext() != null;
    }

    public static void flush() {
        getInstance().flushLogs();
    }

    private void setContext(Context context) {
        contextRef = new WeakReference<>(context);
    }

    void enqueueMessage(BaseMessage message) {
        if (logUploader == null) {
            return;
        }
        logUploader.addEvent(message);
    }

    public void logError(String message) {
        ErrorMessage errorMessage = new ErrorMessage(getContext(), message);
        enqueueMessage(errorMessage);
    }

    /**
     * Ignored before init. Otherwise it zeroes onlineDuration and passes the flag on, and the
     * uploader zeroes its own play time too.
     */
    void setSessionActive(boolean active) {
        if (!isReady()) {
            return;
        }
        onlineDuration = 0;
        sessionActive = active;
        logUploader.setSessionStarted(active);
    }

    void flushLogs() {
        if (!isReady()) {
            return;
        }
        logUploader.flush();
    }

    void pauseSession() {
        resumed = false;
        logUploader.disableUploads();
    }

    void resumeSession() {
        resumed = true;
        logUploader.enableUploads();
    }

    public Context getContext() {
        if (contextRef == null) return null;
        return contextRef.get();
    }

    /**
     * Ready means the store has a non-whitespace character and the weakly held context has not
     * been collected; a store of "  " fails through getTrimmedLength.
     */
    boolean isReady() {
        String channel = DeviceInfo.getStore();

        return !TextUtils.isEmpty(channel) && TextUtils.getTrimmedLength(channel)
                != 0 && getContext() != null;
    }

    /**
     * Before init this returns 0, not the running count.
     */
    public long getOnlineDuration() {
        if (!isReady()) {
            return 0;
        }
        return onlineDuration;
    }
}

/*
 * Holds app-wide session and sync state in one lazily created instance, and mirrors most values
 * into private preferences through HPController so they can be restored when the in-memory field
 * is null. Setters assign the field and then write the preference. Getters for stored values
 * reload from preferences only when the field is null, and they log a REINIT MODEL line when they
 * do. getInstance builds the model, runs init to set up the locale, server type, a device session
 * token and three notification receivers, and then registers the model with HPApplication. Job
 * counts, editFlag, isNeeded, the current activity and the timer live in memory only.
 */
package com.quabetro.izdorov.app;

import android.content.Context;
import android.util.Log;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseActivity;
import com.quabetro.izdorov.model.enums.LocaleType;
import com.quabetro.izdorov.service.MedicamentNotificationBrodcastReciver;
import com.quabetro.izdorov.utils.DateUtil;
import com.quabetro.izdorov.utils.DeviceUtils;

import java.util.Date;
import java.util.Locale;
import java.util.Timer;

public class HPModel {

    private static final String KEY_MODEL_USER_ID = "KEY_MODEL_USER_ID";
    private static final String KEY_MODEL_IS_HAVE_EXPERT = "KEY_MODEL_IS_HAVE_EXPERT";
    private static final String KEY_MODEL_TOKEN = "KEY_MODEL_TOKEN";
    private static final String KEY_MODEL_CURRENT_DATE = "KEY_MODEL_CURRENT_DATE";
    private static final String KEY_MODEL_STATIC_CONTENT_URL = "KEY_MODEL_STATIC_CONTENT_URL";
    private static final String KEY_MODEL_IS_ONLINE_MODE = "KEY_MODEL_IS_ONLINE_MODE";
    private static final String KEY_MODEL_SESSION_TOKEN = "KEY_MODEL_SESSION_TOKEN";
    private static final String KEY_MODEL_CHANGES_DATE_FROM = "KEY_MODEL_CHANGES_DATE_FROM";
    private static final String KEY_MODEL_UPDATE_SUCCESSFULL = "KEY_MODEL_UPDATE_SUCCESSFULL";
    private static final String KEY_MODEL_CHANGES_DATE_TO = "KEY_MODEL_CHANGES_DATE_TO";
    private static final String KEY_MODEL_LAST_CHANGES_DATE_FROM = "KEY_MODEL_LAST_CHANGES_DATE_FROM";
    private static final String KEY_MODEL_IS_USER_LOGIN_IN_ONLINE_MODE = "KEY_MODEL_IS_USER_LOGIN_IN_ONLINE_MODE";
    private static final String KEY_MODEL_USERNAME = "KEY_USERNAME";
    private static final String KEY_MODEL_PASSWORD = "KEY_MODEL_PASSWORD";

    /**
     * Shared by getInstance, restart and cleanUp; once it is cleared, the next getInstance builds
     * and initialises a fresh model.
     */
    private static HPModel instance;

    /**
     * For the stored values, null means "not loaded yet" and makes the matching getter read its
     * preference.
     */
    private volatile Boolean isOnlineMode;
    private volatile Boolean isNeeded;
    private volatile Boolean isHaveExpert = false;
    private volatile Boolean editFlag = false;
    private volatile Boolean updateSuccessfull;
    private volatile Boolean isUserLoginInOnlineMode;
    /**
     * Counts jobs in progress in memory only; decExecutedJobsNow never takes it below zero.
     */
    private volatile int executedJobsNow;
    private volatile Locale locale;
    private volatile LocaleType localeType;
    private volatile String env;
    private volatile Long userId;
    private volatile Long LoggerRowCount;
    private volatile String sessionToken;
    private volatile String fakeSessionToken;
    private volatile String token;
    private volatile String staticContentUrl;
    private volatile String username;
    private volatile String password;
    private volatile Date currentDate;
    private volatile Date changesDateFrom;
    private volatile Date lastChangesDateFrom;
    /**
     * Set at construction time and never persisted, so a new model starts with a new timestamp.
     */
    private volatile Date lastChangesDate = new Date();
    private volatile Date changesDateTo;
    private volatile Integer activitiesCount;
    private volatile BaseActivity currentActivity;
    private volatile Timer remindersMidnightTimer;
    /**
     * Starts as true and lives in memory only.
     */
    private volatile Boolean isInterruptSession = true;

    private volatile MedicamentNotificationBrodcastReciver morningNotify;
    private volatile MedicamentNotificationBrodcastReciver afternoonNotify;
    private volatile MedicamentNotificationBrodcastReciver eveningNotify;

    private HPModel() {

    }

    /**
     * Runs under the class lock, so concurrent first calls create and init only one model. The
     * model is stored and handed to HPApplication only after init completes.
     */
    public static synchronized HPModel getInstance() {
        HPModel model = instance;
        if (model == null) {
            model = new HPModel();
            model.init();
            instance = model;
            HPApplication.getInstance().setModel(model);
        }
        return model;
    }

    /**
     * Drops the static reference without touching preferences, so values written by setters can
     * still be reloaded by the next instance. Returns the cleared reference, which is null.
     */
    public static HPModel restart() {
        instance = null;
        return instance;
    }

    /**
     * Resets session state and overwrites the matching preferences. isUserLoginInOnlineMode is
     * reset to true, while most other flags are reset to false.
     */
    public synchronized void initDefaultValues() {
        setSessionToken("");
        setExecutedJobsNow(0);
        setUpdateSuccessfull(true);
        setIsOnlineMode(false);
        setUserId(0L);
        setIsHaveExpert(false);
        setEditFlag(false);
        setCurrentDate(new Date());
        setChangesDateFrom(new Date());
        setChangesDateTo(new Date());
        setLastChangesDateFrom(new Date());
        setIsUserLoginInOnlineMode(true);
        setLoggerRowCount(0L);
        setActivitiesCount(0);
        // Runs after setChangesDateFrom has stored the current time and overwrites it with 0. The
        // field then holds now while the preference holds 0, so after a model reset
        // getChangesDateFrom returns null. Moving this line earlier would leave the timestamp
        // stored.
        HPController.savePreference(Context.MODE_PRIVATE, KEY_MODEL_CHANGES_DATE_FROM, 0L);
    }

    public void cleanUp() {
        instance = null;
    }

    /**
     * The session token is assigned straight to the field rather than through setSessionToken, so
     * the device token is not written to preferences here.
     */
    public synchronized void init() {
        this.locale = getLocale();
        this.env = HPController.getServerType();
        this.currentDate = new Date();
        sessionToken = DeviceUtils.getUniqDeviceUserSessionToker();
        this.morningNotify = new MedicamentNotificationBrodcastReciver();
        this.afternoonNotify = new MedicamentNotificationBrodcastReciver();
        this.eveningNotify = new MedicamentNotificationBrodcastReciver();
    }

    /**
     * Example: after the model is rebuilt, userId is null, so the stored value is read once and
     * cached for later calls.
     */
    public synchronized Long getUserId() {
        if (userId == null) {
            userId = HPController.getPreferenceLong(Context.MODE_PRIVATE, KEY_MODEL_USER_ID);
            Log.i(this.getClass().getSimpleName(), "REINIT MODEL!!! userId=" + userId);
        }
        return userId;
    }

    public synchronized void setUserId(Long userId) {
        this.userId = userId;
        HPController.savePreference(Context.MODE_PRIVATE, KEY_MODEL_USER_ID, userId);
    }

    public synchronized Boolean isHaveExpert() {
        if (isHaveExpert == null) {
            isHaveExpert = HPController.getPreferenceBoolean(Context.MODE_PRIVATE, KEY_MODEL_IS_HAVE_EXPERT);
            Log.i(this.getClass().getSimpleName(), "REINIT MODEL!!! isHaveExpert=" + isHaveExpert);
        }
        return isHaveExpert;
    }

    public synchronized void setIsHaveExpert(Boolean isHaveExpert) {
        this.isHaveExpert = isHaveExpert;
        HPController.savePreference(Context.MODE_PRIVATE, KEY_MODEL_IS_HAVE_EXPERT, isHaveExpert);
    }

    public synchronized String getToken() {
        if (token == null) {
            token = HPController.getPreferenceString(Context.MODE_PRIVATE, KEY_MODEL_TOKEN);
            Log.i(this.getClass().getSimpleName(), "REINIT MODEL!!! token restored=" + (token != null));
        }
        return token;
    }

    public synchronized void setToken(String token) {
        this.token = token;
        HPController.savePreference(Context.MODE_PRIVATE, KEY_MODEL_TOKEN, token);
    }

    /**
     * Caches the first locale from HPController; reInitLocale is the only method shown that clears
     * it.
     */
    public synchronized Locale getLocale() {
        if (locale == null) {
            locale = HPController.getLocale();
        }
        return locale;
    }

    /**
     * Derived from getLanguage and cached, so it also needs reInitLocale to follow a locale
     * change.
     */
    public synchronized LocaleType getLocaleType() {
        if (localeType == null) {
            localeType = LocaleType.getLocaleType(getLanguage());
        }
        return localeType;
    }

    /**
     * Clears both caches but reloads only the locale at once; localeType is rebuilt on its next
     * read.
     */
    public synchronized void reInitLocale() {
        this.locale = null;
        this.localeType = null;
        getLocale();
    }

    /**
     * Maps the locale's language through LocaleType and returns that type's language instead of
     * the raw locale code.
     */
    public synchronized String getLanguage() {
        LocaleType localeType = LocaleType.getLocaleType(getLocale().getLanguage());
        return localeType.getLanguage();
    }

    public synchronized String getEnv() {
        if (env == null) {
            env = HPController.getServerType();
            Log.i(this.getClass().getSimpleName(), "REINIT MODEL!!! env=" + env);
        }
        return env;
    }

    /**
     * Does not read KEY_MODEL_CURRENT_DATE; a null field is rebuilt from the present moment
     * through DateUtil.initDate.
     */
    public synchronized Date getCurrentDate() {
        if (currentDate == null) {
            currentDate = DateUtil.initDate(new Date());
            Log.i(this.getClass().getSimpleName(), "REINIT MODEL!!! currentDate=" + DateUtil.formatDate(currentDate, R.string.format_time_type1));
        }
        return currentDate;
    }

    /**
     * Passing null clears the field and writes nothing, so the next getCurrentDate rebuilds the
     * date from now.
     */
    public synchronized void setCurrentDate(Date currentDate) {
        this.currentDate = currentDate;
        if (currentDate != null) {
            HPController.savePreference(Context.MODE_PRIVATE, KEY_MODEL_CURRENT_DATE, currentDate.getTime());
        }
    }

    public synchronized String getStaticContentUrl() {
        if (staticContentUrl == null) {
            staticContentUrl = HPController.getPreferenceString(Context.MODE_PRIVATE, KEY_MODEL_STATIC_CONTENT_URL);
            Log.i(this.getClass().getSimpleName(), "REINIT MODEL!!! staticContentUrl=" + staticContentUrl);
        }
        return staticContentUrl;
    }

    public synchronized void setStaticContentUrl(String staticContentUrl) {
        this.staticContentUrl = staticContentUrl;
        HPController.savePreference(Context.MODE_PRIVATE, KEY_MODEL_STATIC_CONTENT_URL, staticContentUrl);
    }

    public synchronized Boolean getIsOnlineMode() {
        if (isOnlineMode == null) {
            isOnlineMode = HPController.getPreferenceBoolean(Context.MODE_PRIVATE, KEY_MODEL_IS_ONLINE_MODE);
            Log.i(this.getClass().getSimpleName(), "REINIT MODEL!!! isOnlineMode=" + isOnlineMode);
        }
        return isOnlineMode;
    }

    public synchronized void setIsOnlineMode(Boolean isOnlineMode) {
        this.isOnlineMode = isOnlineMode;
        HPController.savePreference(Context.MODE_PRIVATE, KEY_MODEL_IS_ONLINE_MODE, isOnlineMode);
    }

    public synchronized int getExecutedJobsNow() {
        return executedJobsNow;
    }

    public synchronized void setExecutedJobsNow(int executedJobsNow) {
        this.executedJobsNow = executedJobsNow;
    }

    public synchronized void incExecutedJobsNow() {
        executedJobsNow++;
        Log.i(this.getClass().getSimpleName(), "Executed Jobs Now!!! executedJobsNow=" + executedJobsNow);
    }

    /**
     * Example: at 0 the count stays 0 and only the log line is written.
     */
    public synchronized void decExecutedJobsNow() {
        if (executedJobsNow > 0) {
            executedJobsNow--;
        }
        Log.i(this.getClass().getSimpleName(), "Executed Jobs Now!!! executedJobsNow=" + executedJobsNow);
    }

    public synchronized Boolean getEditFlag() {
        return editFlag;
    }

    /**
     * A null argument is coerced to false, so getEditFlag never returns null after a setter call.
     */
    public synchronized void setEditFlag(Boolean editFlag) {
        if (editFlag == null) {
            editFlag = false;
            Log.i(this.getClass().getSimpleName(), "REINIT MODEL!!! editFlag=" + editFlag);
        }
        this.editFlag = editFlag;
    }

    public synchronized String getSessionToken() {
        if (sessionToken == null) {
            sessionToken = HPController.getPreferenceString(Context.MODE_PRIVATE, KEY_MODEL_SESSION_TOKEN);
            Log.i(this.getClass().getSimpleName(), "REINIT MODEL!!! sessionToken restored=" + (sessionToken != null));
        }
        return sessionToken;
    }

    public synchronized void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
        HPController.savePreference(Context.MODE_PRIVATE, KEY_MODEL_SESSION_TOKEN, sessionToken);
    }

    /**
     * A stored 0 counts as "no date": the method returns null without caching it, so every call
     * reads the preference again until a real time is stored.
     */
    public synchronized Date getChangesDateFrom() {
        if (changesDateFrom == null) {
            long timeMoment = HPController.getPreferenceLong(Context.MODE_PRIVATE, KEY_MODEL_CHANGES_DATE_FROM);
            if (timeMoment == 0) {
                return null;
            }
            changesDateFrom = new Date(timeMoment);
            Log.i(this.getClass().getSimpleName(), "REINIT MODEL!!! changesDateFrom=" + DateUtil.formatDate(changesDateFrom, R.string.format_time_type1));
        }
        return changesDateFrom;
    }

    public synchronized void setChangesDateFrom(Date changesDateFrom) {
        this.changesDateFrom = changesDateFrom;
        if (changesDateFrom != null) {
            HPController.savePreference(Context.MODE_PRIVATE, KEY_MODEL_CHANGES_DATE_FROM, changesDateFrom.getTime());
        }
    }

    public synchronized Boolean getUpdateSuccessfull() {
        if (updateSuccessfull == null) {
            updateSuccessfull = HPController.getPreferenceBoolean(Context.MODE_PRIVATE, KEY_MODEL_UPDATE_SUCCESSFULL);
            Log.i(this.getClass().getSimpleName(), "REINIT MODEL!!! updateSuccessfull=" + updateSuccessfull);
        }
        return updateSuccessfull;
    }

    public synchronized void setUpdateSuccessfull(Boolean updateSuccessfull) {
        this.updateSuccessfull = updateSuccessfull;
        HPController.savePreference(Context.MODE_PRIVATE, KEY_MODEL_UPDATE_SUCCESSFULL, updateSuccessfull);
    }

    /**
     * Unlike getChangesDateFrom, a stored 0 is not treated as missing; it becomes a Date at epoch
     * millisecond 0 and is cached.
     */
    public synchronized Date getChangesDateTo() {
        if (changesDateTo == null) {
            changesDateTo = new Date(HPController.getPreferenceLong(Context.MODE_PRIVATE, KEY_MODEL_CHANGES_DATE_TO));
            Log.i(this.getClass().getSimpleName(), "REINIT MODEL!!! changesDateTo=" + DateUtil.formatDate(changesDateTo, R.string.format_time_type1));
        }
        return changesDateTo;
    }

    public synchronized void setChangesDateTo(Date changesDateTo) {
        this.changesDateTo = changesDateTo;
        if (changesDateTo != null) {
            HPController.savePreference(Context.MODE_PRIVATE, KEY_MODEL_CHANGES_DATE_TO, changesDateTo.getTime());
        }
    }

    /**
     * Neither this method nor its setter takes the model lock, so they depend only on the field
     * being volatile.
     */
    public Date getLastChangesDateFrom() {
        if (lastChangesDateFrom == null) {
            lastChangesDateFrom = new Date(HPController.getPreferenceLong(Context.MODE_PRIVATE, KEY_MODEL_LAST_CHANGES_DATE_FROM));
            Log.i(this.getClass().getSimpleName(), "REINIT MODEL!!! lastChangesDateFrom=" + DateUtil.formatDate(lastChangesDateFrom, R.string.format_time_type1));
        }
        return lastChangesDateFrom;
    }

    public void setLastChangesDateFrom(Date lastChangesDateFrom) {
        this.lastChangesDateFrom = lastChangesDateFrom;
        if (lastChangesDateFrom != null) {
            HPController.savePreference(Context.MODE_PRIVATE, KEY_MODEL_LAST_CHANGES_DATE_FROM, lastChangesDateFrom.getTime());
        }
    }

    public synchronized Long getLoggerRowCount() {
        return LoggerRowCount;
    }

    public synchronized void setLoggerRowCount(Long loggerRowCount) {
        LoggerRowCount = loggerRowCount;
    }

    /**
     * Like getPassword, this reads and caches without taking the model lock.
     */
    public String getUsername() {
        if (username == null) {
            username = HPController.getPreferenceString(Context.MODE_PRIVATE, KEY_MODEL_USERNAME);
            Log.i(this.getClass().getSimpleName(), "REINIT MODEL!!! username=" + username);
        }
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
        HPController.savePreference(Context.MODE_PRIVATE, KEY_MODEL_USERNAME, username);

    }

    public String getPassword() {
        if (password == null) {
            password = HPController.getPreferenceString(Context.MODE_PRIVATE, KEY_MODEL_PASSWORD);
            Log.i(this.getClass().getSimpleName(), "REINIT MODEL!!! password restored=" + (password != null));
        }
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
        HPController.savePreference(Context.MODE_PRIVATE, KEY_MODEL_PASSWORD, password);
    }

    /**
     * Not persisted; a null field defaults to true and is cached.
     */
    public synchronized Boolean getIsNeeded() {
        if (isNeeded == null) {
            isNeeded = true;
            Log.i(this.getClass().getSimpleName(), "REINIT MODEL!!! isNeeded=" + isNeeded);
        }
        return isNeeded;
    }

    public synchronized void setIsNeeded(Boolean isNeeded) {
        this.isNeeded = isNeeded;
    }

    public synchronized Boolean getIsUserLoginInOnlineMode() {
        if (isUserLoginInOnlineMode == null) {
            isUserLoginInOnlineMode = HPController.getPreferenceBoolean(Context.MODE_PRIVATE, KEY_MODEL_IS_USER_LOGIN_IN_ONLINE_MODE);
            Log.i(this.getClass().getSimpleName(), "REINIT MODEL!!! isUserLoginInOnlineMode=" + isUserLoginInOnlineMode);
        }
        return isUserLoginInOnlineMode;
    }

    public synchronized void setIsUserLoginInOnlineMode(Boolean isUserLoginInOnlineMode) {
        this.isUserLoginInOnlineMode = isUserLoginInOnlineMode;
        HPController.savePreference(Context.MODE_PRIVATE, KEY_MODEL_IS_USER_LOGIN_IN_ONLINE_MODE, isUserLoginInOnlineMode);
    }

    /**
     * A null count returns 0 without storing it, so the field stays null until setActivitiesCount
     * is called.
     */
    public synchronized Integer getActivitiesCount() {
        if (activitiesCount == null) {
            Log.i(this.getClass().getSimpleName(), "REINIT MODEL!!! activitiesCount=0");
            return 0;
        }
        return activitiesCount;
    }

    public synchronized void setActivitiesCount(Integer activitiesCount) {
        this.activitiesCount = activitiesCount;
    }

    /**
     * Kept in memory only, so a rebuilt model has no current activity until one is set again.
     */
    public BaseActivity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(BaseActivity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public Timer getRemindersMidnightTimer() {
        return remindersMidnightTimer;
    }

    public void setRemindersMidnightTimer(Timer remindersMidnightTimer) {
        this.remindersMidnightTimer = remindersMidnightTimer;
    }

    /**
     * Kept in memory only, separate from the persisted session token.
     */
    public synchronized String getFakeSessionToken() {
        return fakeSessionToken;
    }

    public synchronized void setFakeSessionToken(String fakeSessionToken) {
        this.fakeSessionToken = fakeSessionToken;
    }

    /**
     * Checks only the in-memory fields, so a value that is still only in preferences counts as
     * empty until getUsername or getPassword has loaded it.
     */
    public boolean isUserNameOrPasswordEmpty() {
        return username == null || password == null;
    }

    public synchronized MedicamentNotificationBrodcastReciver getMorningNotify() {
        return morningNotify;
    }

    public synchronized void setMorningNotify(MedicamentNotificationBrodcastReciver morningNotify) {
        this.morningNotify = morningNotify;
    }

    public synchronized MedicamentNotificationBrodcastReciver getAfternoonNotify() {
        return afternoonNotify;
    }

    public synchronized void setAfternoonNotify(MedicamentNotificationBrodcastReciver afternoonNotify) {
        this.afternoonNotify = afternoonNotify;
    }

    public synchronized MedicamentNotificationBrodcastReciver getEveningNotify() {
        return eveningNotify;
    }

    public synchronized void setEveningNotify(MedicamentNotificationBrodcastReciver eveningNotify) {
        this.eveningNotify = eveningNotify;
    }

    public synchronized Date getLastChangesDate() {
        return lastChangesDate;
    }

    public synchronized void setLastChangesDate(Date lastChangesDate) {
        this.lastChangesDate = lastChangesDate;
    }

    public synchronized Boolean getIsInterruptSession() {
        return isInterruptSession;
    }

    public synchronized void setIsInterruptSession(Boolean isInterruptSession) {
        this.isInterruptSession = isInterruptSession;
    }

}

/*
 * Base for sync jobs: a subclass implements execute, returning one of the integer result codes
 * declared here, and notifyUI. The constructor fills the locale list from the app's lang string
 * array, so HPApplication must already be initialised before any job is constructed. getUnixTime
 * reads the stored timestamp for a type, and startLog and finishLog write info lines tagged with
 * the concrete class name.
 */
package com.quabetro.izdorov.sync.job;

import android.util.Log;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.model.entity.other.UnixTimeE;
import com.quabetro.izdorov.model.enums.LocaleType;
import com.quabetro.izdorov.model.enums.SyncMetadataType;
import com.quabetro.izdorov.model.enums.UnixTimeType;
import com.quabetro.izdorov.persistence.dao.UnixTimeEDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public abstract class Job {

    /**
     * Codes grouped by range: 0 success; 100s connectivity, with timeout at 1001; 200s backend;
     * 400 database; 500 file system; 1000 exception. 10s ask for a metadata update, 20s report
     * unsynced metadata, 30s report an update that is needed but was not run.
     */
    public static final int RESULT_OK = 0;

    public static final int RESULT_OFFLINE_MODE = 100;
    public static final int RESULT_NO_CONNECTION = 101;
    public static final int RESULT_TIMEOUT = 1001;

    public static final int RESULT_BACKEND_FAULT = 200;
    public static final int RESULT_BACKEND_NO_RESPONSE = 201;
    public static final int RESULT_BACKEND_BAD_RESPONSE = 202;

    public static final int RESULT_DATABASE_FAULT = 400;

    public static final int RESULT_FILE_SYSTEM_FAULT = 500;

    public static final int RESULT_EXCEPTION = 1000;

    public static final int RESULT_NEED_ACTION_META_UPDATE = 10;
    public static final int RESULT_NEED_MED_META_UPDATE = 11;
    public static final int RESULT_NEED_NUT_META_UPDATE = 12;
    public static final int RESULT_NEED_SM_META_UPDATE = 13;
    public static final int RESULT_NEED_OE_META_UPDATE = 14;
    public static final int RESULT_NEED_LA_META_UPDATE = 15;
    public static final int RESULT_NEED_SM_PARAMS_META_UPDATE = 16;
    public static final int RESULT_NEED_MED_META_UPDATE_BY_IDS = 17;
    public static final int RESULT_NEED_LAB_ANALYSIS_META_UPDATE_ITEM_BY_IDS = 18;
    public static final int RESULT_NEED_LAB_ANALYSIS_META_UPDATE_GROUP_TYPE_BY_IDS = 19;

    public static final int RESULT_META_UNSYNC_ACTION = 20;
    public static final int RESULT_META_UNSYNC_MED = 21;
    public static final int RESULT_META_UNSYNC_NUT = 22;

    public static final int RESULT_NEED_ACTION_META_UPDATE_BUT_NOT_EXECUTE = 30;
    public static final int RESULT_NEED_MED_META_UPDATE_BUT_NOT_EXECUTE = 31;
    public static final int RESULT_NEED_NUT_META_UPDATE_BUT_NOT_EXECUTE = 32;
    public static final int RESULT_NEED_SM_META_UPDATE_BUT_NOT_EXECUTE = 33;
    public static final int RESULT_NEED_OE_META_UPDATE_BUT_NOT_EXECUTE = 34;
    public static final int RESULT_NEED_LA_META_UPDATE_BUT_NOT_EXECUTE = 35;

    /**
     * Not assigned in this class; left for subclasses to set.
     */
    protected SyncMetadataType metadataType;

    /**
     * One entry per string in R.array.lang, in array order, each converted through
     * LocaleType.getLocaleType.
     */
    protected List<LocaleType> locales = new ArrayList<LocaleType>();

    /**
     * Static, so it is fetched once when the class initialises and shared by every job.
     */
    public static ServerServiceManager serverManager = ServerServiceManager.getInstance();

    public Job() {
        for (String locale : HPApplication.getInstance().getResources().getStringArray(R.array.lang)) {
            locales.add(LocaleType.getLocaleType(locale));
        }
    }

    public Long getUnixTime(UnixTimeType type) throws SQLException {
        UnixTimeE _unixTime = UnixTimeEDao.getUnixTime(type);
        // Gives 0 when no row exists or its time is null, so callers never receive null; an
        // SQLException from the DAO propagates.
        return _unixTime != null && _unixTime.getTime() != null ? _unixTime.getTime() : 0;
    }

    abstract public int execute();

    abstract public void notifyUI();

    public void startLog() {
        Log.i(this.getClass().getSimpleName(), "started");
    }

    public void finishLog() {
        Log.i(this.getClass().getSimpleName(), "finished");
    }
}

/*
 * Fetches the user's other examination results incrementally from the server and merges them
 * locally. execute first checks that the category metadata exists, then requests data from the
 * stored other-tests unix-time stamp. It converts and merges the entries and stores the server's
 * new stamp. Only after that does it raise the refresh flag when entries arrived and mark the user
 * synchronized. The range constructors normalize dates into dateFrom and dateTo, but execute does
 * not read them. notifyUI either runs a supplied callback or posts the OTHER_TESTS entry, never
 * both.
 */
package com.quabetro.izdorov.sync.job.sync.data;

import android.util.Log;

import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.controller.CallbackManager;
import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.MetaExpiredException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.converters.otherexaminations.OtherExaminationEntryConverter;
import com.quabetro.izdorov.model.dto.other_test.OtherTestResponseDataTO;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationEntryE;
import com.quabetro.izdorov.model.enums.CallbackEnum;
import com.quabetro.izdorov.model.enums.UnixTimeType;
import com.quabetro.izdorov.persistence.dao.UnixTimeEDao;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.otherexaminations.OtherExaminationCategoryEDao;
import com.quabetro.izdorov.persistence.dao.otherexaminations.OtherExaminationEntryEDao;
import com.quabetro.izdorov.sync.job.Job;
import com.quabetro.izdorov.utils.DateUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class SyncOtherExaminationsDataJob extends Job {
    private Date dateFrom;
    private Date dateTo;
    /**
     * Set only when both bounds are null; execute does not read it.
     */
    private Boolean isAll = false;
    private boolean isExecuteMetaUpdateIfNeeded;
    /**
     * When set by the SCallback constructor it replaces the CallbackManager entry in notifyUI
     * rather than adding to it.
     */
    private SCallback updateUI;

    /**
     * A null bound becomes DateUtil's min or max date; exceptions are printed and swallowed,
     * leaving the bounds as set so far.
     */
    public SyncOtherExaminationsDataJob(Date dateFrom, Date dateTo, boolean isExecuteMetaUpdateIfNeeded) {
        this.isExecuteMetaUpdateIfNeeded = isExecuteMetaUpdateIfNeeded;
        try {
            if (dateFrom == null && dateTo == null) isAll = true;
            if (dateFrom != null) this.dateFrom = DateUtil.initDate(dateFrom);
            else this.dateFrom = DateUtil.getMinDate();

            if (dateTo != null) this.dateTo = DateUtil.initDate(dateTo);
            else this.dateTo = DateUtil.getMaxDate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public SyncOtherExaminationsDataJob(SCallback callback) {
        this(null, null, true);
        updateUI = callback;
    }

    public SyncOtherExaminationsDataJob(Date dateFrom, Date dateTo) {
        this(dateFrom, dateTo, true);
    }

    public SyncOtherExaminationsDataJob() {
        this(null, null, true);
    }

    public SyncOtherExaminationsDataJob(boolean isExecuteMetaUpdateIfNeeded) {
        this(null, null, isExecuteMetaUpdateIfNeeded);
    }

    public SyncOtherExaminationsDataJob(Date date) {
        this(date, date, true);
    }

    public SyncOtherExaminationsDataJob(Date date, boolean isExecuteMetaUpdateIfNeeded) {
        this(date, date, isExecuteMetaUpdateIfNeeded);
    }

    @Override
    public int execute() {
        int result = Job.RESULT_OK;
        try {
            HPModel.getInstance().setUpdateSuccessfull(false);
            // Runs before the stamp is read, so expired metadata returns without touching the
            // network.
            if (OtherExaminationCategoryEDao.isEmpty()) {
                throw new MetaExpiredException();
            }

            // Stamp saved by the previous successful run of this type; it is passed to
            // getOtherTestsData as a decimal string.
            Long unixtime = getUnixTime(UnixTimeType.kUnixTimeTypeOtherTestsData);
            OtherTestResponseDataTO data = ServerServiceManager.getInstance().getOtherTestsService().getOtherTestsData(String.valueOf(unixtime));

            List<OtherExaminationEntryE> list = data == null ? null : OtherExaminationEntryConverter.getOEEntryList(data.getResponse());
            OtherExaminationEntryEDao.mergeCollection(list);
            // Stored right after the merge, so a failure in the merge keeps the old stamp and the
            // next run asks again from the same point.
            UnixTimeEDao.addTime(data.getUnixtime(), UnixTimeType.kUnixTimeTypeOtherTestsData);
            // The refresh flag is raised only when at least one entry came back.
            if (list.size() > 0) HPRuntimeModel.getInstance().setRefreshOtherTests(true);
            UserEDao.setOtherExaminationsSynchronized(HPModel.getInstance().getUserId());
        } catch (SocketTimeoutException e) {
            result = Job.RESULT_TIMEOUT;
        } catch (ServerConnectionException e) {
            e.printStackTrace();
            result = Job.RESULT_BACKEND_FAULT;
        } catch (SQLException e) {
            e.printStackTrace();
            result = Job.RESULT_DATABASE_FAULT;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            result = Job.RESULT_BACKEND_BAD_RESPONSE;
        } catch (IOException e) {
            e.printStackTrace();
            result = Job.RESULT_BACKEND_NO_RESPONSE;
        } catch (HttpResponceException e) {
            e.printStackTrace();
            result = Job.RESULT_BACKEND_BAD_RESPONSE;
        } catch (InternetMissingConnectionException e) {
            e.printStackTrace();
            result = Job.RESULT_NO_CONNECTION;
        } catch (OfflineModeException e) {
            Log.i(getClass().getSimpleName(), "Offline mode!!!");
            result = Job.RESULT_OFFLINE_MODE;
        } catch (JSONException e) {
            e.printStackTrace();
            result = Job.RESULT_BACKEND_BAD_RESPONSE;
        } catch (MetaExpiredException e) {
            // True yields RESULT_NEED_OE_META_UPDATE and false yields
            // RESULT_NEED_OE_META_UPDATE_BUT_NOT_EXECUTE; the caller decides whether to run the
            // metadata job.
            if (isExecuteMetaUpdateIfNeeded) {
                Log.i(getClass().getSimpleName(), "Need metadata update. Metadata job will be executed");
                result = Job.RESULT_NEED_OE_META_UPDATE;
            } else {
                Log.i(getClass().getSimpleName(), "Need metadata update. Metadata job won't be executed");
                result = Job.RESULT_NEED_OE_META_UPDATE_BUT_NOT_EXECUTE;
            }
        }
        return result;
    }

    public Date getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(Date dateFrom) {
        this.dateFrom = dateFrom;
    }

    public Date getDateTo() {
        return dateTo;
    }

    public void setDateTo(Date dateTo) {
        this.dateTo = dateTo;
    }

    @Override
    public void notifyUI() {
        // Restores the flag cleared in execute, then runs the hook with a null argument if one was
        // given, otherwise posts the OTHER_TESTS callback.
        HPModel.getInstance().setUpdateSuccessfull(true);
        if (updateUI != null) updateUI.run(null);
        else
            CallbackManager.getInstance().addCallback(CallbackEnum.OTHER_TESTS);
    }
}

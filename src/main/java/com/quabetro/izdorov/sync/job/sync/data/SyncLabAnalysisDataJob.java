/*
 * Pulls the user's lab analyses from the server as an incremental update and merges them into the
 * local database. execute reads the unix-time stamp stored by the last successful run and asks the
 * analyses service for data from that point. It converts the response, merges it, raises the
 * runtime refresh flags when anything arrived, marks the user as synchronized and only then stores
 * the server's new stamp. Every listed failure becomes a Job result code instead of propagating.
 * notifyUI is the separate step that flips the shared success flag back to true and posts the
 * LAB_ANALYSIS callback.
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
import com.quabetro.izdorov.exception.MetaExpiredByIDExeption;
import com.quabetro.izdorov.exception.MetaExpiredException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.converters.labanalysis.UserLabAnalysisConverter;
import com.quabetro.izdorov.model.dto.lab_analysis.LabAnalysisResponseDataTO;
import com.quabetro.izdorov.model.entity.labanalysis.UserLabAnalysisE;
import com.quabetro.izdorov.model.enums.CallbackEnum;
import com.quabetro.izdorov.model.enums.UnixTimeType;
import com.quabetro.izdorov.persistence.dao.UnixTimeEDao;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.LabAnalysisGroupTypeEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.UserLabAnalysisEDao;
import com.quabetro.izdorov.sync.job.Job;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class SyncLabAnalysisDataJob extends Job {

    /**
     * Selects which of the two metadata result codes execute returns when the group type table is
     * empty; the job itself never starts another job.
     */
    private boolean isExecuteMetaUpdateIfNeeded;
    /**
     * Optional hook run by notifyUI after the callback entry is queued; only the SCallback
     * constructor sets it, otherwise it stays null and is skipped.
     */
    private SCallback updateUI;

    /**
     * Only the flag is stored; the dates are not kept, because execute selects data by the stored
     * unix time.
     */
    public SyncLabAnalysisDataJob(Date dateFrom, Date dateTo, boolean isExecuteMetaUpdateIfNeeded) {
        this.isExecuteMetaUpdateIfNeeded = isExecuteMetaUpdateIfNeeded;
    }

    public SyncLabAnalysisDataJob(SCallback callback) {
        this(null, null, true);
        updateUI = callback;
    }

    public SyncLabAnalysisDataJob(Date dateFrom, Date dateTo) {
        this(dateFrom, dateTo, true);
    }

    public SyncLabAnalysisDataJob() {
        this(null, null, true);
    }

    public SyncLabAnalysisDataJob(boolean isExecuteMetaUpdateIfNeeded) {
        this(null, null, isExecuteMetaUpdateIfNeeded);
    }

    public SyncLabAnalysisDataJob(Date date) {
        this(date, date, true);
    }

    public SyncLabAnalysisDataJob(Date date, boolean isExecuteMetaUpdateIfNeeded) {
        this(date, date, isExecuteMetaUpdateIfNeeded);
    }

    @Override
    public int execute() {
        int result = Job.RESULT_OK;
        try {
            // Stamp saved by the previous successful run under this type; it is passed to
            // loadAnalyses as a decimal string.
            Long unixtime = getUnixTime(UnixTimeType.kUnixTimeTypeLabAnalysisData);
            // Cleared before any work and set back to true only in notifyUI, so a failed run
            // leaves the shared flag false.
            HPModel.getInstance().setUpdateSuccessfull(false);

            // An empty group type table counts as expired metadata: the throw skips the network
            // call and is mapped to a metadata result code in the last catch.
            if (LabAnalysisGroupTypeEDao.isEmpty()) {
                throw new MetaExpiredException();
            }
            LabAnalysisResponseDataTO data = ServerServiceManager.getInstance().getAnalysesService().loadAnalyses(String.valueOf(unixtime));
            List<UserLabAnalysisE> userAnalysisList = UserLabAnalysisConverter.getUserLAList(data.getResponse());
            UserLabAnalysisEDao.mergeCollection(userAnalysisList);
            // Refresh flags are raised only when at least one analysis came back; an empty
            // response still marks the user synchronized and advances the stamp.
            if (userAnalysisList.size() > 0) {
                HPRuntimeModel.getInstance().setRefreshLabAnalysisHistory(true);
                HPRuntimeModel.getInstance().setRefreshLabAnalysis(true);
            }

            UserEDao.setLabAnalysisSynchronized(HPModel.getInstance().getUserId());

            // Saved last: if any earlier step throws, the old stamp stays and the next run asks
            // again from the same point.
            UnixTimeEDao.addTime(data.getUnixtime(), UnixTimeType.kUnixTimeTypeLabAnalysisData);
        } catch (MetaExpiredByIDExeption e) {
            e.printStackTrace();
            result = Job.RESULT_NEED_LAB_ANALYSIS_META_UPDATE_ITEM_BY_IDS;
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
        } catch (MetaExpiredException e1) {
            // For example, true yields RESULT_NEED_LA_META_UPDATE and false yields
            // RESULT_NEED_LA_META_UPDATE_BUT_NOT_EXECUTE; the caller acts on the code.
            if (isExecuteMetaUpdateIfNeeded) {
                Log.i(getClass().getSimpleName(), "Need metadata update. Metadata job will be executed");
                result = Job.RESULT_NEED_LA_META_UPDATE;
            } else {
                Log.i(getClass().getSimpleName(), "Need metadata update. Metadata job won't be executed");
                result = Job.RESULT_NEED_LA_META_UPDATE_BUT_NOT_EXECUTE;
            }
        }
        return result;
    }

    @Override
    public void notifyUI() {
        // Restores the flag cleared at the start of execute, then queues the LAB_ANALYSIS callback
        // and finally runs the optional hook with a null argument.
        HPModel.getInstance().setUpdateSuccessfull(true);
        CallbackManager.getInstance().addCallback(CallbackEnum.LAB_ANALYSIS);
        if (updateUI != null) updateUI.run(null);
    }
}

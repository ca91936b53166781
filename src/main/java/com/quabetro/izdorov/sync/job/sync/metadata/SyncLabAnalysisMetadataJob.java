/*
 * Downloads lab analysis metadata (group types and parameter definitions) once for each of the
 * job's locales and merges both into the local store. A full sync sends the stored last-sync time
 * and saves the server's new time only after every locale has merged. An item or category sync
 * fetches just that id. On success it clears the pending lab analysis id and group type set in the
 * runtime model. notifyUI posts the LAB_ANALYSIS callback and runs an optional update callback.
 */
package com.quabetro.izdorov.sync.job.sync.metadata;

import android.util.Log;

import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.controller.CallbackManager;
import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.MetaExpiredByIDExeption;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.converters.labanalysis.LabAnalysisConverter;
import com.quabetro.izdorov.model.converters.labanalysis.LabAnalysisGroupTypeConverter;
import com.quabetro.izdorov.model.dto.lab_analysis.LabAnalysisAllMetadataTO;
import com.quabetro.izdorov.model.dto.lab_analysis.LabAnalysisResponseMetadataTO;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisGroupTypeE;
import com.quabetro.izdorov.model.enums.CallbackEnum;
import com.quabetro.izdorov.model.enums.LocaleType;
import com.quabetro.izdorov.model.enums.SyncMetadataType;
import com.quabetro.izdorov.model.enums.UnixTimeType;
import com.quabetro.izdorov.persistence.dao.UnixTimeEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.LabAnalysisEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.LabAnalysisGroupTypeEDao;
import com.quabetro.izdorov.sync.job.Job;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;

public class SyncLabAnalysisMetadataJob extends Job {

    /**
     * Sentinel id that means a full sync rather than a single item or category. It is compared
     * with equals, because these are boxed Longs.
     */
    private static Long SYNC_ALL = -100L;
    private Long id;
    private SCallback updateCallback;

    public SyncLabAnalysisMetadataJob() {
        id = SYNC_ALL;
    }

    /**
     * Targeted sync: metadataType picks ITEM or CATEGORY in execute, and id is sent as that item
     * or group type id.
     */
    public SyncLabAnalysisMetadataJob(SyncMetadataType metadataType, Long id) {
        this.id = id;
        this.metadataType = metadataType;
    }

    /**
     * Full sync whose callback notifyUI runs with a null argument.
     */
    public SyncLabAnalysisMetadataJob(SCallback callback) {
        id = SYNC_ALL;
        this.updateCallback = callback;
    }

    @Override
    public int execute() {

        int result = Job.RESULT_BACKEND_BAD_RESPONSE;
        List<LabAnalysisE> laList;
        List<LabAnalysisGroupTypeE> laTypeList;
        LabAnalysisResponseMetadataTO measurements;
        LabAnalysisAllMetadataTO response;
        Long unixTime = null;
        try {
            Long tempunixtime = null;
            // The stored time is read once and sent for every locale.
            if (id.equals(SYNC_ALL)) {
                unixTime = getUnixTime(UnixTimeType.kUnixTimeTypeLabAnalysisMetaData);
            }
            for (LocaleType localeType : locales) {

                measurements = null;
                if (id.equals(SYNC_ALL)) {
                    measurements = ServerServiceManager.getInstance().getAnalysesService()
                            .loadMetadata(localeType.getLanguage(), String.valueOf(unixTime));
                    // Overwritten on each pass, so the time saved after the loop comes from the
                    // last locale's response. With two locales, the second response's unix time is
                    // stored.
                    tempunixtime = measurements.getUnixtime();

                } else {
                    // Only ITEM and CATEGORY load anything. The targeted path reads no stored time
                    // and saves none.
                    switch (metadataType) {
                        case ITEM:
                            measurements = ServerServiceManager.getInstance().getAnalysesService()
                                    .loadMetadataItem(localeType.getLanguage(), id);
                            break;
                        case CATEGORY:
                            measurements = ServerServiceManager.getInstance().getAnalysesService()
                                    .loadMetadataGoupType(localeType.getLanguage(), id);
                            break;
                    }
                }

                response = measurements.getResponse();
                laTypeList = LabAnalysisGroupTypeConverter.getLATypeList(response.getTypes(), localeType);
                LabAnalysisGroupTypeEDao.mergeCollection(laTypeList);

                laList = LabAnalysisConverter.getLAList(response.getParamDefinitions(), localeType);
                LabAnalysisEDao.mergeCollection(laList);
            }
            if (id.equals(SYNC_ALL)) {
                // Reached only when every locale has merged. An exception earlier leaves the old
                // time in place, so the next full sync asks again from that time.
                UnixTimeEDao.addTime(tempunixtime, UnixTimeType.kUnixTimeTypeLabAnalysisMetaData);
            }

            // Cleared for both full and targeted runs, and only after a successful merge.
            HPRuntimeModel.getInstance().setLabAnalysisIdForSync(null);
            HPRuntimeModel.getInstance().setAnalysisGroupTypeLocSet(null);

            result = Job.RESULT_OK;
        } catch (MetaExpiredByIDExeption e) {
            e.printStackTrace();
            result = Job.RESULT_NEED_LAB_ANALYSIS_META_UPDATE_GROUP_TYPE_BY_IDS;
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
        }
        return result;

    }

    /**
     * Posts LAB_ANALYSIS to the callback manager, then runs the constructor's callback, if there
     * is one, with null.
     */
    @Override
    public void notifyUI() {
        CallbackManager.getInstance().addCallback(CallbackEnum.LAB_ANALYSIS);
        if (updateCallback != null) updateCallback.run(null);
    }
}

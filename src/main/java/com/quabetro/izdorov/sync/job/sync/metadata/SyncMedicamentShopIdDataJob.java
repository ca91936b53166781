/*
 * Asks the server which of the named medicaments' shop ids it reports back, and stores the answer
 * locally as a shop flag with the current date. execute looks the ids up locally, sends them,
 * marks every sent id false and then marks the returned ones true. The server's list is kept in a
 * field that notifyUI reads to decide whether to run the callback, so notifyUI depends on execute
 * having run first.
 */
package com.quabetro.izdorov.sync.job.sync.metadata;

import android.util.Log;

import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.persistence.dao.medicaments.MedicamentEDao;
import com.quabetro.izdorov.sync.job.Job;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class SyncMedicamentShopIdDataJob extends Job {

    private List<String> names;
    /**
     * Null until the server answers. It also stays null when there were no ids, because then no
     * request is sent.
     */
    private List<Long> result;
    private List<Long> idList;
    private SCallback updateCallback;

    public SyncMedicamentShopIdDataJob(List<String> names, SCallback updateCallback) {
        this.updateCallback = updateCallback;
        this.names = names;
    }

    @Override
    public int execute() {
        // Stays 0 on success. When there are no ids nothing is written.
        int resultCode = Job.RESULT_OK;
        try {
            idList = MedicamentEDao.getShopIdsByMedcamentNames(names);
            if(idList.size() > 0){
                result  = ServerServiceManager.getInstance().getMedicamentsService().checkProducts(idList);
                if(result != null){
                    // Clearing all sent ids first and then setting the returned ones lets the
                    // returned list win. Example: idList [1, 2, 3] with result [2] leaves 1 and 3
                    // false and 2 true; an empty result leaves all three false.
                    MedicamentEDao.setShopData(idList, new Date(), false);
                    if(result.size() > 0)
                        MedicamentEDao.setShopData(result, new Date(), true);
                }
            }
        } catch (SocketTimeoutException stex) {
            // A timeout is mapped to a result code without printing the stack trace.
            resultCode = Job.RESULT_TIMEOUT;
        } catch (ServerConnectionException e) {
            e.printStackTrace();
            resultCode = Job.RESULT_BACKEND_FAULT;
        } catch (SQLException e) {
            e.printStackTrace();
            resultCode = Job.RESULT_DATABASE_FAULT;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            resultCode = Job.RESULT_BACKEND_BAD_RESPONSE;
        } catch (JSONException e) {
            e.printStackTrace();
            resultCode = Job.RESULT_BACKEND_BAD_RESPONSE;
        } catch (IOException e) {
            e.printStackTrace();
            resultCode = Job.RESULT_BACKEND_NO_RESPONSE;
        } catch (HttpResponceException e) {
            e.printStackTrace();
            resultCode = Job.RESULT_BACKEND_BAD_RESPONSE;
        } catch (InternetMissingConnectionException e) {
            e.printStackTrace();
            resultCode = Job.RESULT_NO_CONNECTION;
        } catch (OfflineModeException e) {
            Log.i(getClass().getSimpleName(), "Offline mode!!!");
            resultCode = Job.RESULT_OFFLINE_MODE;
        }
        return resultCode;
    }

    @Override
    public void notifyUI() {
        // The callback runs whenever the server answered, as the shop flags were rewritten.
        if(updateCallback != null && result != null)
            updateCallback.run(null);
    }
}

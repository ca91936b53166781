/*
 * Deletes unsynced other-examination entries on the server and then locally. execute loads entries
 * with getAllUnsyncOEEntry(false) and, for each whose status is NOT_SYNC_UPDATED, calls the server
 * delete and then deleteCascade. The first exception ends the loop and becomes a result code:
 * entries already handled stay deleted, the rest wait for a later run. notifyUI does nothing.
 */
package com.quabetro.izdorov.sync.job.delete.other;

import android.util.Log;

import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationEntryE;
import com.quabetro.izdorov.model.enums.SyncStatusEx;
import com.quabetro.izdorov.persistence.dao.otherexaminations.OtherExaminationEntryEDao;
import com.quabetro.izdorov.sync.job.Job;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

public class DeleteUnsyncOtherEaminationDataJob extends Job {

    @Override
    public void notifyUI() {

    }

    @Override
    public int execute() {
        int result = Job.RESULT_OK;

        try {
            List<OtherExaminationEntryE> otherExaminationEntryList = OtherExaminationEntryEDao.getAllUnsyncOEEntry(false);

            for (OtherExaminationEntryE otherExaminationEntryE : otherExaminationEntryList) {
                // Entries with any other sync status are skipped.
                if (otherExaminationEntryE.getSyncStatus().equals(SyncStatusEx.NOT_SYNC_UPDATED)) {
                    // The server call comes first, so a failed request leaves the local row in
                    // place to retry.
                    ServerServiceManager.getInstance().getOtherTestsService().deleteOtherTestEntry(otherExaminationEntryE.getEntryId());
                    OtherExaminationEntryEDao.deleteCascade(otherExaminationEntryE);
                }
            }
        }
        catch (ServerConnectionException ex) {
            ex.printStackTrace();
            result = Job.RESULT_BACKEND_BAD_RESPONSE;
        }
        catch (SQLException ex) {
            ex.printStackTrace();
            result = Job.RESULT_DATABASE_FAULT;
        }
        catch (IllegalStateException ex) {
            ex.printStackTrace();
            result = Job.RESULT_BACKEND_BAD_RESPONSE;
        }
        catch (IOException ex) {
            ex.printStackTrace();
            result = Job.RESULT_BACKEND_FAULT;
        }
        catch (HttpResponceException ex) {
            ex.printStackTrace();
            result = Job.RESULT_BACKEND_BAD_RESPONSE;
        }
        catch (InternetMissingConnectionException ex) {
            ex.printStackTrace();
            result = Job.RESULT_NO_CONNECTION;
        }
        catch (OfflineModeException ex) {
            Log.i(this.getClass().getSimpleName(), "Offline mode!!!");
            result = Job.RESULT_OFFLINE_MODE;
        }

        return result;

    }
}

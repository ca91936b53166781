/*
 * Deletes every unsynced other-examination file on the server and then removes its local row.
 * Unlike the entry job there is no status filter: each file returned by getAllUnsyncOEFiles(false)
 * is deleted. The first exception ends the loop and is mapped to a result code, leaving files
 * already handled deleted. notifyUI does nothing.
 */
package com.quabetro.izdorov.sync.job.delete.other;

import android.util.Log;

import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationFileE;
import com.quabetro.izdorov.persistence.dao.otherexaminations.OtherExaminationFileEDao;
import com.quabetro.izdorov.sync.job.Job;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

public class DeleteUnsyncOtherExaminationFilesJob extends Job {

    @Override
    public void notifyUI() {

    }

    @Override
    public int execute() {
        int result = Job.RESULT_OK;

        try {
            List<OtherExaminationFileE> otherExaminationFileList = OtherExaminationFileEDao.getAllUnsyncOEFiles(false);

            for (OtherExaminationFileE otherExaminationFileE : otherExaminationFileList) {
                // Server delete before the local delete, so a failed request keeps the row for a
                // later run.
                ServerServiceManager.getInstance().getOtherTestsService().deleteOtherTestFile(otherExaminationFileE.getFileId());
                OtherExaminationFileEDao.delete(otherExaminationFileE);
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

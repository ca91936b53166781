/*
 * Pushes locally unsynced other-examination entries to the server and marks them synced. Entries
 * from OtherExaminationEntryEDao are split into new ones (status NOT_SYNC_NEW), which are created,
 * and all others, which are updated. Both groups are converted to OtherTestTO lists and sent
 * through the other-tests service from ServerServiceManager. Each create first needs a transaction
 * token. Every caught exception is mapped to a Job result code.
 */
package com.quabetro.izdorov.sync.job.post.other;

import android.util.Log;

import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.converters.otherexaminations.OtherExaminationEntryConverter;
import com.quabetro.izdorov.model.dto.other_test.OtherTestTO;
import com.quabetro.izdorov.model.dto.token.TransactionTokenTO;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationEntryE;
import com.quabetro.izdorov.model.enums.SyncStatusEx;
import com.quabetro.izdorov.persistence.dao.otherexaminations.OtherExaminationEntryEDao;
import com.quabetro.izdorov.sync.job.Job;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class PostCreateOrUpdateUnsyncOtherExaminationDataJob extends Job {

    @Override
    public void notifyUI() {
    }

    @Override
    public int execute() {
        // Starts as RESULT_TIMEOUT because the SocketTimeoutException clause assigns nothing, so a
        // timeout returns this value.
        int result = Job.RESULT_TIMEOUT;
        try {
            List<OtherExaminationEntryE> otherExaminationEntryList = OtherExaminationEntryEDao.getAllUnsyncOEEntry(true);
            List<OtherExaminationEntryE> otherExaminationsForCreate = new ArrayList<OtherExaminationEntryE>();
            List<OtherExaminationEntryE> otherExaminationsForUpdate = new ArrayList<OtherExaminationEntryE>();
            for (OtherExaminationEntryE item : otherExaminationEntryList) {
                // Any status other than NOT_SYNC_NEW, including any other unsynced state, is sent
                // as an update of an existing server record.
                if (item.getSyncStatus().equals(SyncStatusEx.NOT_SYNC_NEW)) {
                    otherExaminationsForCreate.add(item);
                } else {
                    otherExaminationsForUpdate.add(item);
                }
            }

            // The loops below read the TO list and the entity list by the same index, so they
            // assume getTOList gives one TO per entry in the same order.
            List<OtherTestTO> otherTOsForCreate = OtherExaminationEntryConverter.getTOList(otherExaminationsForCreate);
            List<OtherTestTO> otherTOsForUpdate = OtherExaminationEntryConverter.getTOList(otherExaminationsForUpdate);
            if (otherExaminationsForCreate.size() > 0 || otherExaminationsForUpdate.size() > 0) {
                for (int index = 0; index < otherTOsForCreate.size(); index++) {
                    // A new token is requested for each created entry. If the token or its value
                    // is null, that entry is skipped without error and stays unsynced for a later
                    // run.
                    TransactionTokenTO transactionToken = ServerServiceManager.getInstance().getTransactionTokenService().
                            getTransactionToken();
                    if (transactionToken != null) {
                        if (transactionToken.getTransactionToken() != null) {
                            OtherTestTO testTO = ServerServiceManager.getInstance().getOtherTestsService().
                                    createOtherTest(otherTOsForCreate.get(index), transactionToken.getTransactionToken());
                            if (testTO != null) {
                                // If a local entry already holds the id returned by the server, it
                                // is deleted with its children before the new entry takes that id,
                                // so two local rows don't share it.
                                OtherExaminationEntryE existEntry = OtherExaminationEntryEDao.getOEEntryByUidAndUser(testTO.getId());
                                if (existEntry != null) {
                                    OtherExaminationEntryEDao.deleteCascade(existEntry);
                                }
                                OtherExaminationEntryE entry = otherExaminationsForCreate.get(index);
                                entry.setEntryId(testTO.getId());
                                // The new server id is saved first and the entry is marked synced
                                // afterwards. If the save throws, the entry stays unsynced.
                                OtherExaminationEntryEDao.update(entry, false);
                                OtherExaminationEntryEDao.markAsSync(entry);
                            }
                        }
                    }
                }
                // Updates address the server record by the stored entry id. The value returned by
                // updateOtherTest is ignored, and the entry is marked synced once the call returns
                // without throwing.
                for (int index = 0; index < otherTOsForUpdate.size(); index++) {
                    OtherExaminationEntryE entry = otherExaminationsForUpdate.get(index);
                    ServerServiceManager.getInstance().getOtherTestsService().
                            updateOtherTest(otherTOsForUpdate.get(index), entry.getEntryId());
                    OtherExaminationEntryEDao.markAsSync(entry);
                }
            }
            // Also reached when there is nothing to send, so an empty unsynced list yields
            // RESULT_OK.
            result = Job.RESULT_OK;

        }catch (SocketTimeoutException e){
            // a timeout keeps the initial result code
        } catch (ServerConnectionException e) {
            e.printStackTrace();
            result = Job.RESULT_BACKEND_FAULT;
        } catch (SQLException e) {
            e.printStackTrace();
            result = Job.RESULT_DATABASE_FAULT;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            result = Job.RESULT_BACKEND_BAD_RESPONSE;
        } catch (JSONException e) {
            e.printStackTrace();
            result = Job.RESULT_BACKEND_BAD_RESPONSE;
        } catch (IOException e) {
            e.printStackTrace();
            // Reached only for IOExceptions other than SocketTimeoutException, because that
            // subclass is caught by the earlier clause.
            result = Job.RESULT_BACKEND_NO_RESPONSE;
        } catch (HttpResponceException e) {
            e.printStackTrace();
            result = Job.RESULT_BACKEND_BAD_RESPONSE;

        } catch (InternetMissingConnectionException e) {
            e.printStackTrace();
            result = Job.RESULT_NO_CONNECTION;
        }catch (OfflineModeException e){
            // Offline mode is logged at info level without a stack trace.
            Log.i(this.getClass().getSimpleName(),"Offline mode!!!");
            result = Job.RESULT_OFFLINE_MODE;
        }

        return result;
    }
}

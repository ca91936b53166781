package com.quabetro.izdorov.sync.job.post.medicaments;

import android.util.Log;

import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.converters.medicaments.MedicamentConverter;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentE;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentLocE;
import com.quabetro.izdorov.persistence.dao.medicaments.MedicamentEDao;
import com.quabetro.izdorov.persistence.dao.medicaments.medicamentsLoc.MedicamentLocEDao;
import com.quabetro.izdorov.sync.job.Job;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;

/**
 * Creates on the server the medicaments the user made on the device, one request each, and stores
 * the returned id as the medicament's server id. Entries of such a medicament can only be sent
 * after this (PostCreateUnsyncMedicamentEntryJob returns 21 until then).
 */
public class PostCreateUnsyncMedicamentJob extends Job {

    @Override
    public int execute() {
        MedicamentE current = null;
        try {
            List<MedicamentE> medicaments = MedicamentEDao.getAllUnsyncMedicaments();
            for (MedicamentE medicament : medicaments) {
                Collection<MedicamentLocE> localizedMedicaments = MedicamentLocEDao.getAllItemsByParent(medicament);
                MedicamentLocE localized = getLocalizedForSend(localizedMedicaments);
                if (localized == null) {
                    continue;
                }
                current = medicament;
                MedicamentEDao.markAsInProgress(medicament);
                // The category is read from the medicament, so the fully loaded one is linked.
                localized.setMedicament(medicament);
                Long medicamentId = ServerServiceManager.getInstance().getMedicamentsService().createMetadata(MedicamentConverter.getTO(localized));
                MedicamentEDao.markAsSync(medicament, medicamentId);
                // Entries name their medicament by the uId of its localized rows.
                for (MedicamentLocE item : localizedMedicaments) {
                    item.setuId(medicamentId);
                    MedicamentLocEDao.update(item);
                }
                current = null;
            }
            return Job.RESULT_OK;
        } catch (SocketTimeoutException e) {
            return Job.RESULT_TIMEOUT;
        } catch (ServerConnectionException e) {
            e.printStackTrace();
            return Job.RESULT_BACKEND_FAULT;
        } catch (SQLException e) {
            e.printStackTrace();
            return Job.RESULT_DATABASE_FAULT;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return Job.RESULT_BACKEND_BAD_RESPONSE;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return Job.RESULT_BACKEND_BAD_RESPONSE;
        } catch (JSONException e) {
            e.printStackTrace();
            return Job.RESULT_BACKEND_BAD_RESPONSE;
        } catch (IOException e) {
            e.printStackTrace();
            return Job.RESULT_BACKEND_NO_RESPONSE;
        } catch (HttpResponceException e) {
            e.printStackTrace();
            return Job.RESULT_BACKEND_BAD_RESPONSE;
        } catch (InternetMissingConnectionException e) {
            e.printStackTrace();
            return Job.RESULT_NO_CONNECTION;
        } catch (OfflineModeException e) {
            Log.i(this.getClass().getSimpleName(), "Offline mode!!!");
            return Job.RESULT_OFFLINE_MODE;
        } finally {
            // A medicament whose request failed goes back to NOT_SYNC, so its entries keep
            // waiting for it and the next run sends it again.
            if (current != null) {
                try {
                    MedicamentEDao.update(current, false);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void notifyUI() {
    }

    /**
     * The name in the app's language, or any name when there is none in it.
     */
    private MedicamentLocE getLocalizedForSend(Collection<MedicamentLocE> localizedMedicaments) {
        MedicamentLocE result = null;
        for (MedicamentLocE item : localizedMedicaments) {
            if (result == null || item.getLocale() == HPModel.getInstance().getLocaleType()) {
                result = item;
            }
        }
        return result;
    }
}

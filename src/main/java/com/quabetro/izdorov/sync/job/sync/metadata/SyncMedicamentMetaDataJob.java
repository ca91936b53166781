/*
 * Downloads medicament units and categories with their items, in Russian and English, and merges
 * them locally. It runs either as a full sync since the last saved time or for specific medicament
 * ids. Each entry of the id list goes through both locales before the next entry starts, and each
 * full-sync entry saves the server's time after its locales merge. A single static observer is
 * told whenever a response carries items, and notifyUI runs an optional callback.
 */
package com.quabetro.izdorov.sync.job.sync.metadata;

import android.util.Log;

import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.converters.medicaments.MedicamentCategoryConverter;
import com.quabetro.izdorov.model.converters.medicaments.MedicamentUnitConverter;
import com.quabetro.izdorov.model.dto.health_program.HealthProgramMedAllMetadataTO;
import com.quabetro.izdorov.model.dto.health_program.HealthProgramResponseMedMetaDataTO;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentCategoryE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentUnitE;
import com.quabetro.izdorov.model.enums.LocaleType;
import com.quabetro.izdorov.model.enums.UnixTimeType;
import com.quabetro.izdorov.persistence.dao.UnixTimeEDao;
import com.quabetro.izdorov.persistence.dao.medicaments.MedicamentCategoryEDao;
import com.quabetro.izdorov.persistence.dao.medicaments.MedicamentUnitEDao;
import com.quabetro.izdorov.sync.job.Job;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;

public class SyncMedicamentMetaDataJob extends Job {

    /**
     * Id that marks a full sync in medicamentIDs. The no-argument and callback constructors pass a
     * one-element list holding it.
     */
    private static Long SYNC_ALL = -100L;
    private List<Long> medicamentIDs;
    private SCallback updateUI;
    /**
     * Shared by all instances. Registering replaces the previous observer, and a job calls
     * whichever observer is registered while it runs.
     */
    private static UpdateMedicamentListObserver observer;

    public SyncMedicamentMetaDataJob() {
        super();
        initLocales();
        medicamentIDs = new ArrayList<Long>();
        medicamentIDs.add(SYNC_ALL);
    }

    /**
     * Each id is loaded separately for each locale. The list is kept as passed, not copied.
     */
    public SyncMedicamentMetaDataJob(List<Long> medicamentIDs) {
        super();
        initLocales();
        this.medicamentIDs = medicamentIDs;
    }

    public SyncMedicamentMetaDataJob(SCallback uiChanger) {
        super();
        initLocales();
        updateUI = uiChanger;
        medicamentIDs = new ArrayList<Long>();
        medicamentIDs.add(SYNC_ALL);
    }

    /**
     * Every constructor calls this, so each job loads RU and then EN, replacing whatever locales
     * held before.
     */
    private void initLocales(){
        locales = new ArrayList<LocaleType>();
        locales.add(LocaleType.getLocaleType("RU"));
        locales.add(LocaleType.getLocaleType("EN"));
    }

    @Override
    public int execute() {
        // This value is kept when an IllegalStateException, JSONException or HttpResponceException
        // is caught, because those handlers assign no code.
        int result = Job.RESULT_BACKEND_BAD_RESPONSE;
        List<MedicamentUnitE> unitList;
        Collection<MedicamentCategoryE> medicamentCategoryList;
        HealthProgramResponseMedMetaDataTO medicamentMetadata;
        HealthProgramMedAllMetadataTO response;
        Long unixTime = null;
        Long tempunixtime = null;
        try {
            for(Long medicamentID: medicamentIDs) {
                // unixTime is read only for full-sync entries, and freshly for each one.
                if (medicamentID.equals(SYNC_ALL))
                    unixTime = getUnixTime(UnixTimeType.kUnixTimeTypeMedicationMetaData);
                for (LocaleType localeType : locales) {

                    medicamentMetadata = null;
                    if (!medicamentID.equals(SYNC_ALL)) {
                        medicamentMetadata = ServerServiceManager.getInstance().getMedicamentsService()
                                .loadMetadataById(localeType.getLanguage(), medicamentID);
                    } else {
                        medicamentMetadata = ServerServiceManager.getInstance().getMedicamentsService()
                                .loadAllMetadata(localeType.getLanguage(), String.valueOf(unixTime));
                    }
                    response = medicamentMetadata.getResponse();
                    unitList = MedicamentUnitConverter.getMedicamentUnitList(response.getUnits(), localeType);
                    MedicamentUnitEDao.mergeCollection(unitList);

                    medicamentCategoryList = MedicamentCategoryConverter.getMedicamentCategoryList(
                            response.getCategories(), response.getItems(), localeType);
                    MedicamentCategoryEDao.mergeCollection(medicamentCategoryList);


                    // Called once for each locale whose response has items, so up to twice per
                    // medicament id.
                    if(response.getItems() != null && response.getItems().size() > 0)
                        notifyObserver();

                    // The first locale's time is kept and saved only after every locale succeeded.
                    if (medicamentID.equals(SYNC_ALL) && tempunixtime == null) {
                        tempunixtime = medicamentMetadata.getUnixtime();
                    }
                }
                // Example: with ids [SYNC_ALL, 7], the full sync's time is saved before id 7 is
                // loaded, so a failure on id 7 keeps the saved time.
                if (medicamentID.equals(SYNC_ALL)) {
                    UnixTimeEDao.addTime(tempunixtime, UnixTimeType.kUnixTimeTypeMedicationMetaData);
                    // Reset so that a later SYNC_ALL entry in the same list keeps its own
                    // first-locale time.
                    tempunixtime = null;
                }
            }
            // Cleared only when every id and every locale has merged.
            HPRuntimeModel.getInstance().setMedicamentIds(null);
            result = Job.RESULT_OK;
        } catch (SocketTimeoutException stex) {
            result = Job.RESULT_TIMEOUT;
        } catch (ServerConnectionException e) {
            e.printStackTrace();
            result = Job.RESULT_BACKEND_FAULT;
        } catch (SQLException e) {
            e.printStackTrace();
            result = Job.RESULT_DATABASE_FAULT;
        } catch (IllegalStateException e) {
            e.printStackTrace();

        } catch (JSONException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
            result = Job.RESULT_BACKEND_NO_RESPONSE;
        } catch (HttpResponceException e) {
            e.printStackTrace();

        } catch (InternetMissingConnectionException e) {
            e.printStackTrace();
            result = Job.RESULT_NO_CONNECTION;
        } catch (OfflineModeException e) {
            Log.i(getClass().getSimpleName(), "Offline mode!!!");
            result = Job.RESULT_OFFLINE_MODE;
        }
        return result;
    }

    /**
     * Runs the callback from the SCallback constructor with null. The other constructors leave it
     * null, so nothing runs for them.
     */
    @Override
    public void notifyUI() {
        if(updateUI != null)
            updateUI.run(null);
    }

    /**
     * Does nothing when no observer is registered.
     */
    private void notifyObserver(){
        if(observer != null)
            observer.update();
    }

    /**
     * The observer receives updates from any instance until unRegisterObserver clears it.
     */
    public static void registerObserver(UpdateMedicamentListObserver callBack){
        observer = callBack;
    }

    public static void unRegisterObserver(){
        observer = null;
    }

    /**
     * Called with no arguments after merged metadata contained medicament items.
     */
    public interface UpdateMedicamentListObserver{
        void update();
    }
}

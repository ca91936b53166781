/*
 * execute runs in a fixed order. createNewCategories goes first. Then each unsynced program
 * parameter is visited: createNewParameter runs if the parameter is new, and getTO builds its
 * transfer object. All of them are sent in one request, and the ids in the returned program are
 * copied back before each row is marked synced. Server ids are written to the entity and to the
 * uId of each of its name rows. Any exception stops the job and becomes a result code, but rows
 * already updated with server ids stay as they are.
 */
package com.quabetro.izdorov.sync.job.post.selfmeasurement;

import android.util.Log;

import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.converters.selfmeasurement.SMParameterConverter;
import com.quabetro.izdorov.model.dto.measurement.MeasurementCategoryTO;
import com.quabetro.izdorov.model.dto.measurement.MeasurementParamTO;
import com.quabetro.izdorov.model.dto.measurement.MeasurementProgramTO;
import com.quabetro.izdorov.model.entity.other.LocalizedE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMCategoryE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameterE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMUserParameterE;
import com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc.SMCategoryLocE;
import com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc.SMParameterLocE;
import com.quabetro.izdorov.model.enums.SyncStatusEx;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMCategoryEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMParameterEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMUserParameterEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.selfMeasurementsLoc.SMCategoryLocEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.selfMeasurementsLoc.SMParameterLocEDao;
import com.quabetro.izdorov.sync.job.Job;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;

/**
 * Sends the user's measurement program changes. Groups and parameters the user made on the
 * device are created on the server first and take the server's ids. Then the changed program
 * parameters go up, deleted ones flagged, and new ones take the ids the server gave them.
 */
public class PostCreateOrUpdateUnsyncSMUserParametersJob extends Job {

    @Override
    public int execute() {
        try {
            // Groups come first, so a new parameter's group already holds its server id when
            // createNewParameter sends that parameter.
            createNewCategories();

            List<SMUserParameterE> userParameters = SMUserParameterEDao.getAllUnsyncSMUserParams();
            // With nothing unsynced, no request is made and the job still returns RESULT_OK.
            if (userParameters.size() > 0) {
                List<MeasurementParamTO> paramTOs = new ArrayList<MeasurementParamTO>();
                for (SMUserParameterE userParameter : userParameters) {
                    if (isNew(userParameter)) {
                        // This has to run before getTO, because getTO reads parameterID and this
                        // call swaps the local value for the server id.
                        createNewParameter(userParameter.getParameter());
                    }
                    paramTOs.add(getTO(userParameter));
                }

                // All changes go in one request. If it throws, no row is marked synced and the
                // next run sends them again. Parameters created above already hold server ids, so
                // createNewParameter skips them then.
                MeasurementProgramTO program = ServerServiceManager.getInstance().getMeasurementsService().updateMeasurementProgram(paramTOs);

                for (SMUserParameterE userParameter : userParameters) {
                    // Deleted rows and a missing program or list skip the id lookup, but every row
                    // is still marked synced below.
                    if (isNew(userParameter) && !Boolean.TRUE.equals(userParameter.getDeleteFlag()) && program != null && program.getMeasurementParamList() != null) {
                        // A user has one parameter of a kind in the program, so the new one is
                        // found by what it measures.
                        for (MeasurementParamTO to : program.getMeasurementParamList()) {
                            // For example, a new row measuring parameterID 42 takes id 9001 from
                            // the entry with paramDefId 42 and id 9001. Deleted entries are passed
                            // over, so an earlier removed entry of the same kind is not taken.
                            if (userParameter.getParameter().getParameterID().equals(to.getParamDefId()) && !Boolean.TRUE.equals(to.getDeleteFlag())) {
                                userParameter.setUserParameterId(to.getId());
                                break;
                            }
                        }
                    }
                    // A new row with no match keeps its old null or negative id.
                    SMUserParameterEDao.update(userParameter, true);
                }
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
        }
    }

    @Override
    public void notifyUI() {
    }

    /**
     * A group made on the device has no server id yet. Its server id goes to the group and to
     * each of its names.
     */
    private void createNewCategories() throws SQLException, ServerConnectionException, JSONException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException {
        for (SMCategoryE category : SMCategoryEDao.getAllItems()) {
            // Only rows with no categoryId and a non-null ownerId are sent.
            if (category.getCategoryId() == null && category.getOwnerId() != null) {
                Collection<SMCategoryLocE> localizedCategories = SMCategoryLocEDao.getAllItemsByParent(category);
                MeasurementCategoryTO to = new MeasurementCategoryTO();
                to.setName(getLocalized(localizedCategories).getName());
                Long categoryId = ServerServiceManager.getInstance().getMeasurementsService().createMeasurementCategory(to);
                // Each group is stored as soon as the server answers. If a later group fails, the
                // earlier ones keep their ids and are not created again.
                category.setCategoryId(categoryId);
                SMCategoryEDao.update(category);
                for (SMCategoryLocE item : localizedCategories) {
                    item.setuId(categoryId);
                    SMCategoryLocEDao.update(item);
                }
            }
        }
    }

    /**
     * A parameter made on the device carries its local row id as parameterID until the server
     * gives it one. Parameters of the catalogue, and the user's ones that came from the server,
     * are left as they are.
     */
    private void createNewParameter(SMParameterE parameter) throws SQLException, ServerConnectionException, JSONException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException {
        // The check parameterID equals id marks a parameter made on the device. For example, a row
        // with id 15 and parameterID 15 is sent; once the server returns 3120, parameterID becomes
        // 3120, no longer equals 15, and later runs skip the row.
        if (parameter == null || parameter.getOwnerId() == null || parameter.getParameterID() == null || !parameter.getParameterID().equals(parameter.getId())) {
            return;
        }
        if (parameter.getCategory() != null) {
            // The category is refreshed first so that it carries any server id createNewCategories
            // just stored.
            SMCategoryEDao.refreshWithoutSubCollections(parameter.getCategory());
        }
        Collection<SMParameterLocE> localizedParameters = SMParameterLocEDao.getAllItemsByParent(parameter);
        SMParameterLocE localized = getLocalized(localizedParameters);
        // The converter gets the name row linked to this loaded parameter, along with its
        // refreshed category.
        localized.setParameter(parameter);
        Long parameterId = ServerServiceManager.getInstance().getMeasurementsService().createMeasurementParamDefinition(SMParameterConverter.getTO(localized));
        parameter.setParameterID(parameterId);
        SMParameterEDao.update(parameter);
        for (SMParameterLocE item : localizedParameters) {
            item.setuId(parameterId);
            SMParameterLocEDao.update(item);
        }
    }

    /**
     * New in the program: added on the device and not yet given a server id (local ids are
     * negative).
     */
    private boolean isNew(SMUserParameterE userParameter) {
        // A row counts as new in any of three cases: its status is NOT_SYNC_NEW, its id is null,
        // or its id is zero or below. For example, ids -3 and 0 are both new.
        return SyncStatusEx.NOT_SYNC_NEW.equals(userParameter.getSyncStatusEx())
                || userParameter.getUserParameterId() == null || userParameter.getUserParameterId() <= 0;
    }

    private MeasurementParamTO getTO(SMUserParameterE userParameter) {
        MeasurementParamTO to = new MeasurementParamTO();
        // New rows go with a null id so that the server creates them; the others send the server
        // id they already have.
        to.setId(isNew(userParameter) ? null : userParameter.getUserParameterId());
        // For a new parameter this is already the server id, since createNewParameter ran first.
        to.setParamDefId(userParameter.getParameter().getParameterID());
        to.setSortIndex(userParameter.getSortIndex());
        to.setIsTarget(userParameter.getIsTarget());
        to.setMinValue(userParameter.getMinValue());
        to.setMaxValue(userParameter.getMaxValue());
        to.setDeleteFlag(userParameter.getDeleteFlag());
        return to;
    }

    /**
     * The name in the app's language, or any name when there is none in it.
     */
    private <T extends LocalizedE> T getLocalized(Collection<T> items) {
        // The first item is kept as a fallback, and any later item in the app's locale replaces
        // it, so the last match wins. For example, with names [en, de] and locale de the result is
        // de; with locale fr it is en. An empty collection gives null.
        T result = null;
        for (T item : items) {
            if (result == null || item.getLocale() == HPModel.getInstance().getLocaleType()) {
                result = item;
            }
        }
        return result;
    }
}

/*
 * Collects the device's unsynced self-measurement values and category comments, turns each that
 * has a positive server id into a transfer object, and sends both lists together in one call to
 * the measurements service. Entities are gathered in lists that run in step with their transfer
 * objects, so only what went into the request is flagged through the DAOs afterwards. If the call
 * throws, the matching catch turns the exception into a Job result code and nothing is flagged.
 * Anything skipped or not flagged is left unsynced.
 */
package com.quabetro.izdorov.sync.job.post.selfmeasurement;

import android.util.Log;

import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.dto.measurement.MeasurementCategoryCommentTO;
import com.quabetro.izdorov.model.dto.measurement.MeasurementParamValueTO;
import com.quabetro.izdorov.model.dto.measurement.MeasurementParamValuesTO;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMCommentE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMValueE;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMCommentEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMValueEDao;
import com.quabetro.izdorov.sync.job.Job;
import com.quabetro.izdorov.utils.DateUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Sends the measurement values and category comments made or changed on the device in one
 * request, then marks them synced. A value of a user parameter, or a comment of a category, that
 * the server does not know yet waits for PostCreateOrUpdateUnsyncSMUserParametersJob.
 */
public class PostCreateOrUpdateUnsyncSMValuesAndCommentsJob extends Job {

    @Override
    public int execute() {
        try {
            // Holds exactly the entities whose transfer objects go into valueTOs, so the marking
            // loop below touches only sent values.
            List<SMValueE> values = new ArrayList<SMValueE>();
            List<MeasurementParamValueTO> valueTOs = new ArrayList<MeasurementParamValueTO>();
            for (SMValueE value : SMValueEDao.getAllUnsyncSMValues()) {
                Long userParameterId = value.getUserParameter() != null ? value.getUserParameter().getUserParameterId() : null;
                // A missing user parameter, or an id of zero or below, means the server cannot
                // take the value yet; it is skipped and left unflagged.
                if (userParameterId == null || userParameterId <= 0) {
                    continue;
                }
                MeasurementParamValueTO to = new MeasurementParamValueTO();
                to.setUserParameterId(userParameterId);
                // The entity date goes through initDate and is then wrapped by initDateEx before
                // it is set on the transfer object.
                to.setDate(DateUtil.initDateEx(DateUtil.initDate(value.getDate())));
                to.setValue(value.getValue());
                to.setClientComment(value.getClientComment());
                valueTOs.add(to);
                values.add(value);
            }

            List<SMCommentE> comments = new ArrayList<SMCommentE>();
            List<MeasurementCategoryCommentTO> commentTOs = new ArrayList<MeasurementCategoryCommentTO>();
            for (SMCommentE comment : SMCommentEDao.getAllUnsyncSMComments()) {
                // Same rule as for values: a comment is sent only when its category has a positive
                // id.
                Long categoryId = comment.getCategory() != null ? comment.getCategory().getCategoryId() : null;
                if (categoryId == null || categoryId <= 0) {
                    continue;
                }
                MeasurementCategoryCommentTO to = new MeasurementCategoryCommentTO();
                to.setCategoryId(categoryId);
                to.setDate(DateUtil.initDateEx(DateUtil.initDate(comment.getDate())));
                to.setClientComment(comment.getClientComment());
                commentTOs.add(to);
                comments.add(comment);
            }

            // Example: three unsynced values, one with user parameter id 0, and no comments give
            // two value objects and an empty comment list, so the request still goes out.
            if (valueTOs.size() > 0 || commentTOs.size() > 0) {
                MeasurementParamValuesTO data = new MeasurementParamValuesTO();
                data.setMeasurementParamList(valueTOs);
                data.setCategoryCommentList(commentTOs);
                // Both lists travel in one request, and either may be empty.
                ServerServiceManager.getInstance().getMeasurementsService().addOrUpdateParamValues(data);

                // Reached only after the call has returned without throwing.
                for (SMValueE value : values) {
                    SMValueEDao.markAsSync(value);
                }
                for (SMCommentE comment : comments) {
                    SMCommentEDao.markAsSync(comment);
                }
            }
            // Also returned when nothing qualified and no request was made.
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
            // Offline mode is logged at info level with no stack trace.
            Log.i(this.getClass().getSimpleName(), "Offline mode!!!");
            return Job.RESULT_OFFLINE_MODE;
        }
    }

    /**
     * This job has nothing to report to the UI.
     */
    @Override
    public void notifyUI() {
    }
}

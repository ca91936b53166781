/*
 * Refreshes the user's self-measurement program from the server and notifies listeners through the
 * callback manager. execute requests the program in the app's current language and converts its
 * parameter list into entities. It merges them into the database, re-sorts the user parameters and
 * queues a low-priority job that posts parameters not yet synced. It then clears the cached
 * self-metadata list and returns a Job result code. notifyUI raises the optional callback supplied
 * by the caller, followed by SELF_MEASUREMENTS.
 */
package com.quabetro.izdorov.sync.job.sync.metadata;

import android.util.Log;

import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.controller.CallbackManager;
import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.MetaExpiredException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.converters.selfmeasurement.SMUserParameterConverter;
import com.quabetro.izdorov.model.dto.measurement.MeasurementProgramTO;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMUserParameterE;
import com.quabetro.izdorov.model.enums.CallbackEnum;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMUserParameterEDao;
import com.quabetro.izdorov.sync.job.Job;
import com.quabetro.izdorov.sync.job.post.selfmeasurement.PostCreateOrUpdateUnsyncSMUserParametersJob;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;

public class SyncSelfMeasurementMeatadataJob extends Job {
	
	/**
	 * This is an extra callback to raise in notifyUI; it is null when the job is built with the
	 * no-argument constructor.
	 */
	private CallbackEnum callbackEnum;
	
	public SyncSelfMeasurementMeatadataJob() {
		callbackEnum = null;
	}
	
	public SyncSelfMeasurementMeatadataJob(CallbackEnum callback) {
		this.callbackEnum = callback;
	}
	
	@Override
	public int execute() {
		// 202 is kept for failures without a dedicated code
		int resultCode = Job.RESULT_BACKEND_BAD_RESPONSE;
		try {
			MeasurementProgramTO data= ServerServiceManager.getInstance().getMeasurementsService().getMeasurementProgram(HPModel.getInstance().getLanguage());
			List<SMUserParameterE> paramList = null;
			if (data != null) {
				paramList = SMUserParameterConverter.getSMUserParameterList(data.getMeasurementParamList());
			}
			// A null response skips merging, sorting and the follow-up post job, but the job still
			// counts as a success.
			if (data != null) {
				SMUserParameterEDao.mergeCollection(paramList);
				HPController.sortSelfUserParameters(null);
				// The post job is queued only after the merge and sort; if mergeCollection throws,
				// the post job is never queued.
				SyncManager.getInstance().addJob(new PostCreateOrUpdateUnsyncSMUserParametersJob(), Priority.LOW);
			}
			// This runs whether or not data was returned, but it is skipped when any step above
			// throws.
			HPRuntimeModel.getInstance().setSelfMetadataLocList(null);
			resultCode = Job.RESULT_OK;
		} catch (SocketTimeoutException e) {
			resultCode = Job.RESULT_TIMEOUT;
		} catch (ServerConnectionException e) {
			e.printStackTrace();
			resultCode = Job.RESULT_BACKEND_FAULT;
		} catch (SQLException e) {
			e.printStackTrace();
			resultCode = Job.RESULT_DATABASE_FAULT;
		} catch (HttpResponceException e) {
			e.printStackTrace();
		} catch (InternetMissingConnectionException e) {
			e.printStackTrace();
			resultCode = Job.RESULT_NO_CONNECTION;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (OfflineModeException e) {
			Log.i(getClass().getSimpleName(), "Offline mode!!!");
			resultCode = Job.RESULT_OFFLINE_MODE;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			resultCode = Job.RESULT_BACKEND_NO_RESPONSE;
		} catch (MetaExpiredException e) {
			resultCode = Job.RESULT_NEED_SM_PARAMS_META_UPDATE;
		}
		return resultCode;
	}

	@Override
	public void notifyUI() {
		if(callbackEnum!=null){
			CallbackManager.getInstance().addCallback(callbackEnum);
		}
		
		CallbackManager.getInstance().addCallback(CallbackEnum.SELF_MEASUREMENTS);
	}
}

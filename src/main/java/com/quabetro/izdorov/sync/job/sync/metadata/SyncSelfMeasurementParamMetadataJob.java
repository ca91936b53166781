/*
 * Loads self-measurement category and parameter metadata for every configured locale and merges it
 * into the local database. For each locale, execute requests all metadata in that language and
 * converts the list into category entities tagged with the locale. It merges them and clears the
 * cached self-metadata list. Failures are mapped to Job result codes, and notifyUI runs the
 * optional callback with a null argument.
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
import com.quabetro.izdorov.model.converters.selfmeasurement.SMCategoryConverter;
import com.quabetro.izdorov.model.dto.measurement.MeasurementParamListTO;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMCategoryE;
import com.quabetro.izdorov.model.enums.LocaleType;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMCategoryEDao;
import com.quabetro.izdorov.sync.job.Job;
import com.quabetro.izdorov.sync.job.SyncJob;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;

public class SyncSelfMeasurementParamMetadataJob extends SyncJob {

	/**
	 * This is optional; it is null with the no-argument constructor, in which case notifyUI does
	 * nothing.
	 */
	private SCallback updateUI;

	public SyncSelfMeasurementParamMetadataJob() {
	}
	
	public SyncSelfMeasurementParamMetadataJob(SCallback callback) {
		this.updateUI = callback;
	}
	
	@Override
	public int execute() {
		// 202 is kept for failures without a dedicated code
		int resultCode = Job.RESULT_BACKEND_BAD_RESPONSE;
		try {
			List<SMCategoryE> categoryList = null;
			MeasurementParamListTO data= null;
			for (LocaleType locale : locales) {
				// Locales are fetched one after another. An exception in one locale stops the loop
				// and skips the remaining locales, and merges already done for earlier locales are
				// not undone here.
				data= ServerServiceManager.getInstance().getMeasurementsService().loadAllMetadata(locale.getLanguage());
				categoryList = null;
				if(data != null) {
					categoryList = SMCategoryConverter.getSMCategoryParameterList(data.getList(), locale);
				}
				// A null response for one locale skips that locale without failing the job; the
				// cache is cleared after each locale that is merged.
				if(data != null) {
					SMCategoryEDao.mergeCollection(categoryList);
					HPRuntimeModel.getInstance().setSelfMetadataLocList(null);
				}
			}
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
		}
		return resultCode;
	}

	@Override
	public void notifyUI() {
		if(updateUI != null) {
			updateUI.run(null);
		}
	}
	
	/**
	 * The job reports zero steps here and a null job name below to the SyncJob machinery.
	 */
	@Override
	public int getTotalStepsCount() {
		return 0;
	}

	@Override
	public String getJobName() {
		return null;
	}

}

/*
 * Downloads other-examination category metadata for every configured locale, merges it into the
 * local database, then records the server's timestamp for the next incremental request. The stored
 * unix time is read once and sent with each locale's request. Each response is converted into
 * category entities tagged with that locale and merged by the DAO. notifyUI does nothing, so
 * callers learn the outcome only from the returned code.
 */
package com.quabetro.izdorov.sync.job.sync.metadata;

import android.util.Log;

import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.converters.otherexaminations.OtherExaminationCategoryConverter;
import com.quabetro.izdorov.model.dto.other_test.OtherTestResponseMetaDataTO;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationCategoryE;
import com.quabetro.izdorov.model.enums.LocaleType;
import com.quabetro.izdorov.model.enums.UnixTimeType;
import com.quabetro.izdorov.persistence.dao.UnixTimeEDao;
import com.quabetro.izdorov.persistence.dao.otherexaminations.OtherExaminationCategoryEDao;
import com.quabetro.izdorov.sync.job.Job;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;

public class SyncOtherExaminationsMetadataJob extends Job {

	public SyncOtherExaminationsMetadataJob() {
	}

	@Override
	public int execute() {
		// 202 is kept for failures without a dedicated code
		int resultCode = Job.RESULT_BACKEND_BAD_RESPONSE;
		try {
			// This is read once, before the loop, so every locale is requested from the same
			// starting time.
			Long unixTime = getUnixTime(UnixTimeType.kUnixTimeTypeOtherTestsMetaData);
			OtherTestResponseMetaDataTO data= null;
			for (LocaleType locale : locales) {
				data = ServerServiceManager.getInstance().getOtherTestsService().getOtherTestsMetaData(locale.getLanguage(), String.valueOf(unixTime));
				List<OtherExaminationCategoryE> categoryList = OtherExaminationCategoryConverter.getOECategoryList(data.getResponse(), locale);
				OtherExaminationCategoryEDao.mergeCollection(categoryList);
			}
			// Only the last locale's response supplies the new time, and it is saved only after
			// all locales have merged. If any request throws, the old time stays, so the next run
			// asks for the same changes again. With no locales, data stays null and nothing is
			// saved.
			if (data != null && data.getUnixtime() != null) {
				UnixTimeEDao.addTime(data.getUnixtime(), UnixTimeType.kUnixTimeTypeOtherTestsMetaData);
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
	}

}

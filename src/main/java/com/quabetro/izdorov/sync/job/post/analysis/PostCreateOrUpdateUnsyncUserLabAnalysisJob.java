/*
 * Sends the user's unsynced lab analysis results to the server as tests and marks the local rows
 * synced. The rows are sorted by date and converted twice: with the flag false into the tests to
 * send, and with the flag true into tests of deleted records. Each sent test marks its own rows.
 * It also marks the rows of the first deleted-records test with the same analyse type and date.
 * Exceptions become Job result codes, and notifyUI does nothing.
 */
package com.quabetro.izdorov.sync.job.post.analysis;

import android.util.Log;

import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.converters.labanalysis.UserLabAnalysisConverter;
import com.quabetro.izdorov.model.dto.lab_analysis.AnalysisInstanceTO;
import com.quabetro.izdorov.model.dto.lab_analysis.AnalysisTestTO;
import com.quabetro.izdorov.model.entity.labanalysis.UserLabAnalysisE;
import com.quabetro.izdorov.persistence.dao.labanalysis.UserLabAnalysisEDao;
import com.quabetro.izdorov.sync.job.Job;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;

public class PostCreateOrUpdateUnsyncUserLabAnalysisJob extends Job {
	@Override
	public int execute() {
		try {
			List<UserLabAnalysisE> userLabAnalysisList = UserLabAnalysisEDao.getAllUnsyncUserLabAnalysis();

			// A null or empty list sends nothing and still returns RESULT_OK.
			if(userLabAnalysisList != null && userLabAnalysisList.size() > 0) {
				// Sorting gives the converter the rows in ascending date order. Collections.sort
				// is stable, so rows with equal dates keep the order the DAO returned.
				sortCollection(userLabAnalysisList);

				List<AnalysisTestTO> testTOList       = UserLabAnalysisConverter.getTO(userLabAnalysisList, false);
				List<AnalysisTestTO> testTOListDelete = UserLabAnalysisConverter.getTO(userLabAnalysisList, true);

				//analysis sync
				Long analyseTypeId = -1L;
				// Tests are sent and marked one at a time, so a failure midway leaves earlier
				// tests synced and later ones for a later run.
				for(AnalysisTestTO testTO : testTOList){
					analyseTypeId = testTO.getAnalyseTypeId();
					ServerServiceManager.getInstance().getAnalysesService().createOrUpdateAnalysisTest(testTO);

					for(AnalysisInstanceTO instance : testTO.getAnalysisInstanceList()){
						// Rows are marked by parameter definition id together with the test's
						// date.
						UserLabAnalysisEDao.setMarkAsSyncByAnalysisAndUserAndDate(instance.getParamDefId(), testTO.getDate());
					}

					// The deleted records of the sent test are marked: the test of the same analyse
					// type and date.
					for(AnalysisTestTO testTODelete : testTOListDelete){
						// The type ids are compared null-safely: two null ids match. For example,
						// a sent test of type 5 on date D matches a delete test of type 5 on date
						// D. The break stops after the first match.
						if((analyseTypeId == null ? testTODelete.getAnalyseTypeId() == null : analyseTypeId.equals(testTODelete.getAnalyseTypeId())) && testTODelete.getDate().equals(testTO.getDate())){
							for(AnalysisInstanceTO instance : testTODelete.getAnalysisInstanceList()){
								UserLabAnalysisEDao.setMarkAsSyncByAnalysisAndUserAndDate(instance.getParamDefId(), testTO.getDate());
							}
							break;
						}
					}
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

	public void sortCollection(List<UserLabAnalysisE> userLabAnalysisList) {
		Comparator<Object>comparator = new Comparator<Object>() {
			@Override
			public int compare(Object leftObjet, Object rightObjet) {

				// Pairs that are not both UserLabAnalysisE compare as equal and keep their order.
				if (leftObjet instanceof UserLabAnalysisE && rightObjet instanceof UserLabAnalysisE) {
					return ((UserLabAnalysisE)leftObjet).getDate().compareTo(((UserLabAnalysisE)rightObjet).getDate());
				}

				return 0;
			}
		};

		Collections.sort(userLabAnalysisList, comparator);
	}

}

/*
 * Sends changes to the server for unsynced medicament entries whose schedule already has a server
 * id (scheduleID above zero), then marks them synced. Entries whose schedule has no server id are
 * skipped here. Each entry's schedule is refreshed before its id is checked. All qualifying
 * entries go into one list built with the flag false and one service call. Exceptions become Job
 * result codes, and notifyUI does nothing.
 */
package com.quabetro.izdorov.sync.job.post.medicaments;

import android.util.Log;

import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.converters.medicaments.MedicamentEntryConverter;
import com.quabetro.izdorov.model.dto.medicament.MedicamentEntryListTO;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentEntryE;
import com.quabetro.izdorov.persistence.dao.ProgramScheduleEDao;
import com.quabetro.izdorov.persistence.dao.medicaments.MedicamentEntryEDao;
import com.quabetro.izdorov.sync.job.Job;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class PostUpdateMedicamentEntryListJob extends Job {
	@Override
	public int execute() {
		try {
			List<MedicamentEntryE> medicamentEntryList = MedicamentEntryEDao.getAllUnsyncMedicamentEntries();
			List<MedicamentEntryE> itemsToUpdate = new ArrayList<>();
			// A null or empty list sends nothing and returns RESULT_OK.
			if(medicamentEntryList != null && medicamentEntryList.size() > 0) {
				for(MedicamentEntryE medicamentEntry : medicamentEntryList) {
					ProgramScheduleEDao.refreshWithoutSubcollections(medicamentEntry.getSchedule());
					if(medicamentEntry.getSchedule().getScheduleID() != null && medicamentEntry.getSchedule().getScheduleID() > 0) {
						itemsToUpdate.add(medicamentEntry);
					}
				}

				if(itemsToUpdate.size() > 0) {
					// All qualifying entries go into one request, whatever their schedule or date.
					MedicamentEntryListTO listTO = MedicamentEntryConverter.getTOListForDay(itemsToUpdate, false);
					ServerServiceManager.getInstance().getMedicamentsService().changeHealthProgramItems(listTO);
					// Entries are marked only after the server call returns, so a failed call
					// leaves every entry unsynced for a later run.
					for(MedicamentEntryE item : itemsToUpdate) {
						MedicamentEntryEDao.markAsSync(item);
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
}

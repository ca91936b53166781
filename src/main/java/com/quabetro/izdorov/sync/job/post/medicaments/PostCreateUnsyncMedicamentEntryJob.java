/*
 * Creates on the server the medication schedules that have no server id yet, meaning a local
 * scheduleID that is null, zero or negative. For each such schedule, the first unsynced entry
 * sends that day's entries and stores the returned id. A first pass refreshes every entry's
 * schedule so the id checks see stored values. Entries whose schedule already has a positive id
 * are skipped here. Entries met after their schedule was handled in this run are only marked
 * synced locally, whatever their date. An unsynced medicament aborts the job with
 * RESULT_META_UNSYNC_MED.
 */
package com.quabetro.izdorov.sync.job.post.medicaments;

import android.util.Log;

import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.MetaExpiredException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.converters.medicaments.MedicamentEntryConverter;
import com.quabetro.izdorov.model.dto.medicament.MedicamentEntryListTO;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentEntryE;
import com.quabetro.izdorov.model.entity.programs.schedule.ProgramScheduleE;
import com.quabetro.izdorov.model.enums.DayTime;
import com.quabetro.izdorov.model.enums.SyncStatus;
import com.quabetro.izdorov.persistence.dao.ProgramScheduleEDao;
import com.quabetro.izdorov.persistence.dao.medicaments.MedicamentEDao;
import com.quabetro.izdorov.persistence.dao.medicaments.MedicamentEntryEDao;
import com.quabetro.izdorov.persistence.dao.medicaments.MedicamentUnitEDao;
import com.quabetro.izdorov.sync.job.Job;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

public class PostCreateUnsyncMedicamentEntryJob extends Job {
	@Override
	public int execute() {
		try {
			List<MedicamentEntryE> medicamentEntryList = MedicamentEntryEDao.getAllUnsyncMedicamentEntries();
			// Local schedule ids already sent in this run, so that each schedule is created on the
			// server once.
			Set<Long> scheduleIdSet = new HashSet<>();

			// All schedules are refreshed before any is checked, since the second loop reads
			// scheduleID and updates schedules.
			for(MedicamentEntryE medicamentEntry : medicamentEntryList) {
				ProgramScheduleEDao.refreshWithoutSubcollections(medicamentEntry.getSchedule());
			}

			for(MedicamentEntryE medicamentEntry : medicamentEntryList) {
				if(medicamentEntry.getSchedule().getScheduleID() == null || medicamentEntry.getSchedule().getScheduleID() <= 0) {
					if(!scheduleIdSet.contains(medicamentEntry.getSchedule().getId())) {
						scheduleIdSet.add(medicamentEntry.getSchedule().getId());
						MedicamentEDao.refreshWithoutSubcollections(medicamentEntry.getLocalizedMedicament().getMedicament());
						// The medicament must already be on the server. Otherwise
						// MetaExpiredException ends the run, and entries handled before it stay
						// synced.
						if(medicamentEntry.getLocalizedMedicament().getMedicament().getSyncStatus() == SyncStatus.NOT_SYNC) {
							throw new MetaExpiredException();
						}
						MedicamentUnitEDao.refresh(medicamentEntry.getMedicamentUnit());
						// The request holds this entry plus the other entries of the same schedule
						// and date, at most one per time of day.
						MedicamentEntryListTO listTO = MedicamentEntryConverter.getTOListForDay(getMedicamentListForDay(medicamentEntryList, medicamentEntry), true);
						// The returned id is the server's schedule id and is stored in the
						// schedule below.
						Long scheduleId = ServerServiceManager.getInstance().getMedicamentsService().createOrUpdateClientHealthProgramItems(listTO);
						MedicamentEntryEDao.markAsSync(medicamentEntry);
						ProgramScheduleE scheduleE = medicamentEntry.getSchedule();
						medicamentEntry.getSchedule().setSyncStatus(SyncStatus.SYNC);
						// The server id is stored when scheduleID is null, zero or negative.
						if(scheduleE.getScheduleID() == null || scheduleE.getScheduleID() <= 0) {
							medicamentEntry.getSchedule().setScheduleID(scheduleId);
						}
						// The schedule is saved with its SYNC status and new id, so later runs
						// treat it as already created.
						ProgramScheduleEDao.update(medicamentEntry.getSchedule(), true);
					} else {
						// Another entry of a schedule already sent in this run is marked synced
						// without a request of its own.
						MedicamentEntryEDao.markAsSync(medicamentEntry);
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
		} catch (MetaExpiredException e) {
			Log.i(this.getClass().getSimpleName(), "Metadata expired!!!");
			return Job.RESULT_META_UNSYNC_MED;
		}
	}

	@Override
	public void notifyUI() {
	}

	/**
	 * For entry A (schedule 7, date D, MORNING), suppose the list also holds B (7, D, EVENING), C
	 * (7, D, MORNING) and E (7, D2, MORNING). The result is [A, B]: C is skipped because MORNING
	 * is taken, and E has another date. A itself is skipped in the loop because its time of day is
	 * preset.
	 */
	private List<MedicamentEntryE> getMedicamentListForDay(List<MedicamentEntryE> medicamentEntryList, MedicamentEntryE medicamentEntry) {
		List<MedicamentEntryE> result = new ArrayList<>();
		result.add(medicamentEntry);

		ProgramScheduleE schedule = medicamentEntry.getSchedule();
		Date date = medicamentEntry.getDate();
		Set<DayTime> dayTimeSet = new HashSet<>();
		dayTimeSet.add(medicamentEntry.getDayTime());

		for(MedicamentEntryE item : medicamentEntryList) {
			// Schedules are matched by local id, not by server scheduleID.
			if(schedule.getId().equals(item.getSchedule().getId()) && date.equals(item.getDate())) {
				if(!dayTimeSet.contains(item.getDayTime())) {
					dayTimeSet.add(item.getDayTime());
					result.add(item);
				}
			}
		}

		return result;
	}
}

/*
 * Converts client medication groups from the server into MedicamentEntryE entities, and turns one
 * day's stored entries back into transfer objects. Each incoming group looks up its medicament,
 * localized record, unit and schedule, along with the current user, through the DAOs. Every item
 * in a group becomes an entry that shares those references and the group date. Medicaments missing
 * locally are gathered in static state across the whole batch, and the batch is then rejected so
 * that the caller can fetch them by ID.
 */
package com.quabetro.izdorov.model.converters.medicaments;

import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.exception.MetaExpiredByIDExeption;
import com.quabetro.izdorov.exception.MetaExpiredException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.converters.ProgramScheduleConverter;
import com.quabetro.izdorov.model.dto.client.ClientMedicationItemTO;
import com.quabetro.izdorov.model.dto.client.ClientMedicationsItemTO;
import com.quabetro.izdorov.model.dto.medicament.MedicamentEntryListTO;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentEntryE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentUnitE;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentLocE;
import com.quabetro.izdorov.model.entity.programs.schedule.ProgramScheduleE;
import com.quabetro.izdorov.model.enums.DayTime;
import com.quabetro.izdorov.model.enums.LocaleType;
import com.quabetro.izdorov.model.enums.ReflectionType;
import com.quabetro.izdorov.model.enums.SyncStatus;
import com.quabetro.izdorov.model.enums.TakeType;
import com.quabetro.izdorov.persistence.dao.ProgramScheduleEDao;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.medicaments.MedicamentEDao;
import com.quabetro.izdorov.persistence.dao.medicaments.MedicamentUnitEDao;
import com.quabetro.izdorov.persistence.dao.medicaments.medicamentsLoc.MedicamentLocEDao;
import com.quabetro.izdorov.utils.DateUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class MedicamentEntryConverter {
	
	/**
	 * Batch-wide state that getMedicamentEntryList resets and fills and getMedicamentEntries
	 * reads: the product IDs not found locally, and whether the medicament table had no rows when
	 * the batch started.
	 */
	private static Set<Long> medicamentIDs;
	private static Boolean isMedicamentTableEmpty = false;

	public static List<MedicamentEntryE> getMedicamentEntryList(List<ClientMedicationsItemTO> fromList) throws SQLException, MetaExpiredException, ServerConnectionException, MetaExpiredByIDExeption {
		List<MedicamentEntryE> result = new ArrayList<>();
		medicamentIDs = new TreeSet<>();
		isMedicamentTableEmpty =  MedicamentEDao.isEmpty();
		for (ClientMedicationsItemTO from : fromList) {
			result.addAll(getMedicamentEntries(from));
		}
		// A single missing ID discards every entry already built. The IDs are handed to
		// HPRuntimeModel and MetaExpiredByIDExeption is thrown, so nothing is returned for the
		// batch.
		if (medicamentIDs.size() > 0){
			HPRuntimeModel.getInstance().setMedicamentIds(medicamentIDs);
			throw new MetaExpiredByIDExeption();
		}
		return result;
	}

	private static List<MedicamentEntryE> getMedicamentEntries(ClientMedicationsItemTO from) throws SQLException, MetaExpiredException, ServerConnectionException {
		List<MedicamentEntryE> result = new ArrayList<>();

		MedicamentE medicament = MedicamentEDao.getMedicamentByUID(from.getProductId());
		// A missing medicament is recorded only when the table has rows. With an empty table the
		// group goes on to the localized lookup, and a null result there raises
		// MetaExpiredException.
		if (medicament == null && !isMedicamentTableEmpty){
			medicamentIDs.add(from.getProductId());
			return result;
		}
		// The group's own language picks the locale; when it is null, the app-wide language from
		// HPModel is used.
		MedicamentLocE medicamentLoc = findMedicamentByParent(medicament, LocaleType.getLocaleType(from.getLanguage() != null ? from.getLanguage() : HPModel.getInstance().getLanguage()));
		if (medicamentLoc == null) {
			throw new MetaExpiredException();			
		}

		// A missing unit raises MetaExpiredException, as a missing localized record does, while a
		// missing schedule raises a plain SQLException.
		MedicamentUnitE unit = findUnitById(from.getUnitId());
		if (unit == null) {
			throw new MetaExpiredException();
		}
		
		ProgramScheduleE schedule = findScheduleById(from.getScheduleId());
		if (schedule == null) {
			throw new SQLException();
		}
		UserE user =  UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
		Date date = from.getDate();

		// A group with no item list produces no entries but still goes through every lookup above.
		if (from.getClientMedicationItems() != null){
			for (ClientMedicationItemTO item : from.getClientMedicationItems()) {
				result.add(getMedicationEntry(item, medicamentLoc, unit, schedule, user, date));
			}
		}

		return result;
	}

	/**
	 * Builds one entry marked SYNC, not a ghost and not deleted, from the item's fields plus the
	 * references looked up for its group.
	 */
	private static MedicamentEntryE getMedicationEntry(ClientMedicationItemTO from, MedicamentLocE medicament, MedicamentUnitE unit, ProgramScheduleE schedule, UserE user, Date date) {
		MedicamentEntryE result = new MedicamentEntryE();
		result.setAmount(from.getAmount());
		result.setExecuted(from.getExecuted());
		result.setSyncStatus(SyncStatus.SYNC);
		result.setSortIndex(from.getOrder().longValue());
		
		// CLIENT maps to Client and EXPERT to Expert; any other reflection type falls back to
		// Other.
		ReflectionType type = ReflectionType.Other;
		switch (from.getReflectionType()) {
		case CLIENT:
			type = ReflectionType.Client;
			break;
		case EXPERT:
			type = ReflectionType.Expert;
			break;
		}
		result.setReflectionType(type);
		result.setTakeType(TakeType.getTakeType(from.getTakeType()));
		result.setClientComment(from.getClientComment());
		result.setIsGhost(false);
		result.setExpertComment(from.getExpertComment());
		result.setDayTime(DayTime.getDayTime(from.getDayTime()));
		
		result.setDate(date);
		result.setUser(user);
		result.setSchedule(schedule);
		result.setLocalizedMedicament(medicament);
		result.setMedicamentUnit(unit);

		result.setDeleteFlag(false);

		return result;
	}

	/**
	 * The first entry stands for the whole list. Only its schedule and unit are refreshed, and in
	 * creation mode the header fields (date, product ID, language, unit and schedule) are taken
	 * from it. A null or empty list gives an empty TO.
	 */
	public static MedicamentEntryListTO getTOListForDay(List<MedicamentEntryE> fromList, boolean isCreationMode) throws SQLException {
		MedicamentEntryListTO result = new MedicamentEntryListTO();
		MedicamentEntryE entry = null;
		if (fromList != null && fromList.size() > 0) {
			entry = fromList.get(0);
			ProgramScheduleEDao.refreshWithoutSubcollections(entry.getSchedule());
			MedicamentUnitEDao.refresh(entry.getMedicamentUnit());
			if (isCreationMode) {
				result.setDate(DateUtil.initDateEx(entry.getDate()));
				result.setProductId((entry).getLocalizedMedicament().getuId());
				result.setLanguage((entry).getLocalizedMedicament().getLocale().getLanguage());
				if (entry.getMedicamentUnit() != null && entry.getMedicamentUnit().getUnitID() != null) {
					result.setUnitId((entry).getMedicamentUnit().getUnitID());
				}
				result.setScheduleTO(ProgramScheduleConverter.getScheduleTO(entry.getSchedule()));
			}
			List<ClientMedicationItemTO> listItems = new ArrayList<>();
			for (MedicamentEntryE from : fromList) {
				listItems.add(getTO(from, isCreationMode));
			}
			// Items go to the client medication list in creation mode and to the medication list
			// otherwise.
			if (isCreationMode){
				result.setClientMedicationItemList(listItems);
			} else {
				result.setMedicationItemList(listItems);
			}
		}


		return result;
	}

	/**
	 * In creation mode the item carries its order from the sort index. Otherwise it carries the
	 * schedule ID and date instead, and its reflection type is set to null. Day time and take type
	 * are sent as their enum toString values.
	 */
	public static ClientMedicationItemTO getTO(MedicamentEntryE from, boolean isCreationMode) {
		ClientMedicationItemTO result = new ClientMedicationItemTO();
		if (isCreationMode){
			result.setOrder(from.getSortIndex().intValue());
		} else {
			result.setScheduleId(from.getSchedule().getScheduleID());
			result.setDate(DateUtil.initDateEx(from.getDate()));
			result.setReflectionType(null);
		}
		result.setExpertComment(from.getExpertComment());
		result.setDeleteFlag(from.getDeleteFlag());
		result.setAmount(from.getAmount());
		result.setDayTime(from.getDayTime().toString());
		result.setExecuted(from.getExecuted());
		result.setTakeType(from.getTakeType().toString());
		result.setClientComment(from.getClientComment());
		if (from.getMedicamentUnit() != null && from.getMedicamentUnit().getUnitID() != null) {
			result.setUnitId(from.getMedicamentUnit().getUnitID());
		}

		return result;
	}

	/**
	 * These finders are thin wrappers over DAO lookups, and their callers treat a null result as
	 * missing data.
	 */
	private static MedicamentUnitE findUnitById(Long id) throws SQLException {
		return MedicamentUnitEDao.getUnitByUID(id);
	}

	private static MedicamentLocE findMedicamentByParent(MedicamentE medicament, LocaleType locale) throws SQLException {
		return MedicamentLocEDao.getMedicamentByParentAndLocale(medicament, locale);
	}

	private static ProgramScheduleE findScheduleById(Long id) throws SQLException {
		return ProgramScheduleEDao.getScheduleByScheduleId(id);
	}
}

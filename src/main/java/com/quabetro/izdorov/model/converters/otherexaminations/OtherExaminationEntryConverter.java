/*
 * Converts examination entries between transfer objects and entities in both directions. Inbound,
 * the list method loads the current user once and passes it to the per-entry method. That method
 * resolves the category from storage and hands attached files to OtherExaminationFileConverter,
 * with the new entry as their parent. Outbound, getTOList copies date, description, title and
 * category id back to transfer objects.
 */
package com.quabetro.izdorov.model.converters.otherexaminations;

import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.exception.MetaExpiredException;
import com.quabetro.izdorov.model.dto.other_test.OtherTestTO;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationCategoryE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationEntryE;
import com.quabetro.izdorov.model.enums.SyncStatusEx;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.otherexaminations.OtherExaminationCategoryEDao;
import com.quabetro.izdorov.utils.DateUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class OtherExaminationEntryConverter {
	public static List<OtherExaminationEntryE> getOEEntryList(List<OtherTestTO> fromList) throws SQLException, MetaExpiredException{
		List<OtherExaminationEntryE> result = new ArrayList<OtherExaminationEntryE>();
		
		// The user is looked up once per list, by the id held in HPModel's singleton, and the same
		// user is passed to every entry and its files.
		UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
		for (OtherTestTO from : fromList){
			OtherExaminationEntryE item = getOEEntry(from, user);
			result.add(item);
		}
		
		return result;	
	}
	
	
	public static OtherExaminationEntryE getOEEntry(OtherTestTO from, UserE user) throws SQLException, MetaExpiredException{
		OtherExaminationEntryE result = new OtherExaminationEntryE();

		result.setEntryId(from.getId());
		result.setTitle(from.getTitle());
		result.setComment(from.getDescription());
		result.setDate(from.getDate());
		result.setIsActive(from.getActive());
		// Entries built from incoming transfer objects are marked as already synchronized.
		result.setSyncStatus(SyncStatusEx.SYNC);
		result.setUser(user);
		
		// A typeId with no stored category throws MetaExpiredException. Because nothing catches
		// it, getOEEntryList also stops for the whole list.
		OtherExaminationCategoryE category = OtherExaminationCategoryEDao.getOECategoryByUID(from.getTypeId());
		if (category == null){
			throw new MetaExpiredException();
		} 
		
		result.setCategory(category);

		// Files are converted only for a non-null, non-empty list; otherwise setFiles is not
		// called at all.
		if (from.getAttachedFiles() != null && from.getAttachedFiles().size() > 0){
			result.setFiles(OtherExaminationFileConverter.getOEFileList(from.getAttachedFiles(), result, user));
		}
		
		return result;
	}
	
	public static List<OtherTestTO> getTOList(List<OtherExaminationEntryE> otherExaminationEntryList) {
		List<OtherTestTO> listTO = new ArrayList<OtherTestTO>();
		
		for (OtherExaminationEntryE item : otherExaminationEntryList){
			OtherTestTO to = new OtherTestTO();
			// The date goes through DateUtil.initDateEx to become the transfer object's date type.
			to.setDate(DateUtil.initDateEx(item.getDate()));
			to.setDescription(item.getComment());
			to.setTitle(item.getTitle());
			// Every entity must have a category here, since its id is read without a null check.
			to.setTypeId(item.getCategory().getCategoryId());
			listTO.add(to);
		}
		
		return listTO;

	}


}

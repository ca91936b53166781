/*
 * Turns the category comments the server sends into SMCommentE rows for the current user. Each
 * comment's category is resolved by its server id against the categories stored on the device.
 */
package com.quabetro.izdorov.model.converters.selfmeasurement;

import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.model.dto.measurement.MeasurementCategoryCommentTO;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMCategoryE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMCommentE;
import com.quabetro.izdorov.model.enums.SyncStatus;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMCategoryEDao;
import com.quabetro.izdorov.utils.DateUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SMCommentConverter {

	/**
	 * Comments of the current user, SYNC, on the stored category with the TO's server id. A
	 * comment on a category not stored here is left out. A null list gives null.
	 */
	public static List<SMCommentE> getSMCommentList(List<MeasurementCategoryCommentTO> fromList) throws SQLException {
		if (fromList == null) {
			return null;
		}
		// The user is read once before the loop and shared by all comments of the call.
		UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
		List<SMCommentE> result = new ArrayList<SMCommentE>();
		for (MeasurementCategoryCommentTO from : fromList) {
			// This is one DAO lookup per comment, with no cache. A comment without a date is
			// skipped as well, so the result can be shorter than the input.
			SMCategoryE category = SMCategoryEDao.getCategoryByUID(from.getCategoryId());
			if (category != null && from.getDate() != null) {
				SMCommentE comment = new SMCommentE();
				comment.setCategory(category);
				comment.setUser(user);
				comment.setDate(DateUtil.initDate(from.getDate()));
				comment.setClientComment(from.getClientComment());
				comment.setExpertComment(from.getExpertComment());
				comment.setSyncStatus(SyncStatus.SYNC);
				result.add(comment);
			}
		}
		return result;
	}
}

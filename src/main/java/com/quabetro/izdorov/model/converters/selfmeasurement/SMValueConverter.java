/*
 * Turns the measurement values from the server into SMValueE rows for the current user. Each value
 * is attached to the user's stored program parameter whose server id it names.
 */
package com.quabetro.izdorov.model.converters.selfmeasurement;

import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.model.dto.measurement.MeasurementParamValueTO;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMUserParameterE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMValueE;
import com.quabetro.izdorov.model.enums.SyncStatus;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMUserParameterEDao;
import com.quabetro.izdorov.utils.DateUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SMValueConverter {

	/**
	 * Values of the current user, SYNC, on the program parameter with the TO's userParameterID.
	 * A value of a parameter not in the stored program is left out. A null list gives null.
	 */
	public static List<SMValueE> getSMValueList(List<MeasurementParamValueTO> fromList) throws SQLException {
		if (fromList == null) {
			return null;
		}
		UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
		// The user's non-deleted program parameters are indexed by server id, so each value costs
		// one map lookup instead of a query. For example, a value with userParameterId 42 finds
		// the stored parameter whose userParameterId is 42. A value that points at a deleted
		// parameter finds nothing and is dropped. If two stored parameters shared an id, the one
		// later in the DAO's order would win.
		Map<Long, SMUserParameterE> parameters = new HashMap<Long, SMUserParameterE>();
		for (SMUserParameterE parameter : SMUserParameterEDao.getAllNotDeletedSMUserParamsByUser()) {
			parameters.put(parameter.getUserParameterId(), parameter);
		}
		List<SMValueE> result = new ArrayList<SMValueE>();
		for (MeasurementParamValueTO from : fromList) {
			SMUserParameterE parameter = parameters.get(from.getUserParameterId());
			// A value without a date is skipped too. A null value is kept and stored as null.
			if (parameter != null && from.getDate() != null) {
				SMValueE value = new SMValueE();
				value.setUserParameter(parameter);
				value.setUser(user);
				value.setDate(DateUtil.initDate(from.getDate()));
				value.setValue(from.getValue());
				value.setClientComment(from.getClientComment());
				value.setExpertComment(from.getExpertComment());
				value.setSyncStatus(SyncStatus.SYNC);
				result.add(value);
			}
		}
		return result;
	}
}

/*
 * Builds the current user's program parameters (SMUserParameterE) from the server list, linking
 * each one to its stored parameter definition. The comment and value converters skip an unmatched
 * entry. Here, one missing definition aborts the whole conversion with MetaExpiredException, so no
 * partial list is ever returned.
 */
package com.quabetro.izdorov.model.converters.selfmeasurement;

import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.exception.MetaExpiredException;
import com.quabetro.izdorov.model.dto.measurement.MeasurementParamTO;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameterE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMUserParameterE;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMParameterEDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SMUserParameterConverter {

	/**
	 * The current user's program parameters. A parameter definition that is not stored here means
	 * the metadata is out of date. A null list gives an empty one.
	 */
	public static List<SMUserParameterE> getSMUserParameterList(List<MeasurementParamTO> fromList) throws SQLException, MetaExpiredException {
		List<SMUserParameterE> result = new ArrayList<SMUserParameterE>();
		if (fromList != null) {
			// The user is looked up only when there is a list, and only once for all entries.
			UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
			for (MeasurementParamTO from : fromList) {
				result.add(getSMUserParameter(from, user));
			}
		}
		return result;
	}

	private static SMUserParameterE getSMUserParameter(MeasurementParamTO from, UserE user) throws SQLException, MetaExpiredException {
		// The lookup uses the definition's server id, paramDefId, not the entry's own id, which
		// becomes userParameterId.
		SMParameterE parameter = SMParameterEDao.getSMParameterByUID(from.getParamDefId());
		if (parameter == null) {
			throw new MetaExpiredException();
		}
		SMUserParameterE result = new SMUserParameterE();
		result.setUserParameterId(from.getId());
		result.setParameter(parameter);
		result.setUser(user);
		result.setSortIndex(from.getSortIndex());
		result.setIsTarget(from.getIsTarget());
		result.setMinValue(from.getMinValue());
		result.setMaxValue(from.getMaxValue());
		// A missing delete flag counts as not deleted. isTarget, minValue and maxValue are copied
		// as they are, nulls included.
		result.setDeleteFlag(from.getDeleteFlag() != null ? from.getDeleteFlag() : Boolean.FALSE);
		return result;
	}
}

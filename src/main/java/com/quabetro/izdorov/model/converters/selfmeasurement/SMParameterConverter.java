/*
 * Maps measurement parameter definitions to parameter entities with one localized record each, and
 * maps a localized record back to a definition. Inbound, names are trimmed and capitalized, and
 * the capital letter is also stored separately in the localized record.
 */
package com.quabetro.izdorov.model.converters.selfmeasurement;

import com.quabetro.izdorov.model.dto.measurement.MeasurementParamDefTO;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameterE;
import com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc.SMParameterLocE;
import com.quabetro.izdorov.model.enums.LocaleType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SMParameterConverter {
	
	public static Collection<SMParameterE> getSMParameterList(List<MeasurementParamDefTO> paramDefList, LocaleType locale)
	{

		List<SMParameterE> result = new ArrayList<SMParameterE>();

		// Each definition yields one parameter, in input order.
		for (MeasurementParamDefTO to : paramDefList){
			result.add(getSMParameter(to, locale));
		}

		return result;
	}


	private static SMParameterE getSMParameter(MeasurementParamDefTO to, LocaleType locale)
	{
		SMParameterE parameter = new SMParameterE();

		parameter.setParameterID(to.getId());
		parameter.setComment(to.getComment());
		parameter.setCalculable(to.getCalculable());
		
		// Example: " blood sugar " becomes "Blood sugar" with first symbol "B". A null name stays
		// null and a blank name becomes empty; both get an empty first symbol.
		String name = to.getName();
		String firstNameSimbol = "";
		
		if(name != null){
			name = name.trim();
			if (name.length() > 0){
				firstNameSimbol = name.substring(0, 1).toUpperCase();
				name = firstNameSimbol + name.substring(1);
			}
		}
		
		// The localized record is always created as active, whatever the input says.
		SMParameterLocE locParameter = new SMParameterLocE(to.getId(), name,  firstNameSimbol, true, to.getUnit(), locale);
		parameter.setLocalizedParameters(new ArrayList<SMParameterLocE>());
		locParameter.setParameter(parameter);
		parameter.getLocalizedParameters().add(locParameter);

		// The owner id is copied only when a privacy configuration exists; otherwise it is left
		// unset.
		if (to.getPrivacyConfiguration()!=null)
			parameter.setOwnerId(to.getPrivacyConfiguration().getOwnerId());

		return parameter;
	}

	public static MeasurementParamDefTO getTO(SMParameterLocE parameterLoc) throws SQLException {
		MeasurementParamDefTO to = new MeasurementParamDefTO();
		// The localized record must have a parent parameter, since values are read from it without
		// a null check. The category is optional; without one, the category id stays unset.
		if (parameterLoc.getParameter().getCategory()!=null)
			to.setCategoryId(parameterLoc.getParameter().getCategory().getCategoryId());
		to.setUnit(parameterLoc.getUnit());
		to.setName(parameterLoc.getName());
		to.setCalculable(parameterLoc.getParameter().getCalculable());

		return to;

	}
}

package com.quabetro.izdorov.model.converters.selfmeasurement;

import com.quabetro.izdorov.model.dto.measurement.MeasurementCategoryTO;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMCategoryE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameterE;
import com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc.SMCategoryLocE;
import com.quabetro.izdorov.model.enums.LocaleType;

import java.util.ArrayList;
import java.util.List;

public class SMCategoryConverter {

	/**
	 * Categories with their parameters, each with one localized row for the locale. The category
	 * with id -1 stands for the parameters without a category; it is not stored. A null list
	 * gives an empty one.
	 */
	public static List<SMCategoryE> getSMCategoryParameterList(List<MeasurementCategoryTO> fromList, LocaleType locale) {
		List<SMCategoryE> result = new ArrayList<SMCategoryE>();
		if (fromList != null) {
			for (MeasurementCategoryTO from : fromList) {
				result.add(getSMCategory(from, locale));
			}
		}
		return result;
	}

	/**
	 * Links the localized row and the parameters to the category both ways.
	 */
	private static SMCategoryE getSMCategory(MeasurementCategoryTO from, LocaleType locale) {
		SMCategoryE category = new SMCategoryE();
		category.setCategoryId(from.getId());
		category.setOwnerId(from.getOwnerId());

		SMCategoryLocE locCategory = new SMCategoryLocE(from.getId(), from.getName(),
				from.getActive() != null ? from.getActive() : Boolean.TRUE, locale);
		locCategory.setCategory(category);
		category.setLocalizedCategories(new ArrayList<SMCategoryLocE>());
		category.getLocalizedCategories().add(locCategory);

		List<SMParameterE> params = new ArrayList<SMParameterE>();
		if (from.getParams() != null) {
			params.addAll(SMParameterConverter.getSMParameterList(from.getParams(), locale));
		}
		for (SMParameterE parameter : params) {
			parameter.setCategory(category);
		}
		category.setParams(params);
		return category;
	}
}

/*
 * Builds category entities from transfer objects. Each entity holds exactly one localized record
 * for the given locale, and the list method runs the single-item method on each element in order.
 */
package com.quabetro.izdorov.model.converters.otherexaminations;

import com.quabetro.izdorov.model.dto.other_test.OtherTestCategoryTO;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationCategoryE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationLoc.OtherExaminationCategoryLocE;
import com.quabetro.izdorov.model.enums.LocaleType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class OtherExaminationCategoryConverter {
	/**
	 * Returns a new list in the same order as fromList. An empty input gives an empty list.
	 */
	public static List<OtherExaminationCategoryE> getOECategoryList(List<OtherTestCategoryTO> fromList, LocaleType locale) throws SQLException{
		List<OtherExaminationCategoryE> result = new ArrayList<OtherExaminationCategoryE>();
		
		for (OtherTestCategoryTO from : fromList){
			OtherExaminationCategoryE item = getOECategory(from, locale);
			if (item == null){
				result = null;
				break;
			}
			result.add(item);
		}
		
		return result;	
	}
	
	public static OtherExaminationCategoryE getOECategory(OtherTestCategoryTO from, LocaleType locale) throws SQLException{
		OtherExaminationCategoryE category = new OtherExaminationCategoryE();
		category.setCategoryId(from.getId());
		category.setIsActive(from.getActive());

		// The localized record reuses the transfer object's id and active flag, and stores the
		// name only under the supplied locale.
		OtherExaminationCategoryLocE locCategory = new OtherExaminationCategoryLocE(from.getId(), from.getName(), from.getActive(), locale);
		category.setLocalizedCategories(new ArrayList<OtherExaminationCategoryLocE>());
		// Links are set in both directions: the localized record points back to its parent and
		// sits in the parent's fresh list, so each category carries one localization.
		locCategory.setOtherExaminationCategory(category);
		category.getLocalizedCategories().add(locCategory);

		return category;
	}

}

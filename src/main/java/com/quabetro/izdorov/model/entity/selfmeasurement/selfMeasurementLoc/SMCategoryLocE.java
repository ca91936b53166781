package com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.other.LocalizedE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMCategoryE;
import com.quabetro.izdorov.model.enums.LocaleType;

/**
 * Per-locale name of an SMCategoryE. Shares the table localizedSelfMeasurement; its rows are the
 * ones whose category column is set.
 */
@DatabaseTable(tableName = "localizedSelfMeasurement")
public class SMCategoryLocE extends LocalizedE {

	public static final String FIELD_CATEGORY = "category";

	@DatabaseField(columnName = FIELD_CATEGORY, foreign = true, foreignAutoRefresh = true)
	private SMCategoryE 	category;

	public SMCategoryLocE() {
		super();
	}

	public SMCategoryLocE(Long uId, String name, Boolean active, LocaleType locale) {
		super(uId, name, active, locale);
	}

	/**
	 * The category link is left unchanged.
	 */
	public void update(SMCategoryLocE newCategory) {
		super.update(newCategory);
	}

	public SMCategoryE getCategory() {
		return category;
	}

	public void setCategory(SMCategoryE category) {
		this.category = category;
	}
}

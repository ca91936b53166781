package com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.other.LocalizedE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentCategoryE;
import com.quabetro.izdorov.model.enums.LocaleType;

/**
 * Per-locale name of a MedicamentCategoryE. Shares the table localizedMedicament; its rows are the
 * ones whose category column is set.
 */
@DatabaseTable(tableName = "localizedMedicament")
public class MedicamentCategoryLocE extends LocalizedE {

	public static final String FIELD_CATEGORY = "category";

	@DatabaseField(columnName = FIELD_CATEGORY, foreign = true, foreignAutoRefresh = true)
	private MedicamentCategoryE 	category;

	public MedicamentCategoryLocE() {
		super();
	}

	public MedicamentCategoryLocE(Long uId, String name, Boolean active, LocaleType locale) {
		super(uId, name, active, locale);
	}

	/**
	 * The category link is left unchanged.
	 */
	public void update(MedicamentCategoryLocE newCategory) {
		super.update(newCategory);
	}

	public void setCategory(MedicamentCategoryE category) {
		this.category = category;
	}
}

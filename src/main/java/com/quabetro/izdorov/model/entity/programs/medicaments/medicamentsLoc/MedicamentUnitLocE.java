package com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.other.LocalizedE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentUnitE;
import com.quabetro.izdorov.model.enums.LocaleType;

/**
 * Per-locale name of a MedicamentUnitE. Shares the table localizedMedicament; its rows are the
 * ones whose medicamentUnit column is set.
 */
@DatabaseTable(tableName = "localizedMedicament")
public class MedicamentUnitLocE extends LocalizedE {

	public static final String FIELD_MEDICAMENT_UNIT = "medicamentUnit";

	@DatabaseField(columnName = FIELD_MEDICAMENT_UNIT, foreign = true, foreignAutoRefresh = true)
	private MedicamentUnitE 	unit;

	public MedicamentUnitLocE() {
		super();
	}

	public MedicamentUnitLocE(Long uId, String name, Boolean active, LocaleType locale) {
		super(uId, name, active, locale);
	}

	/**
	 * The unit link is left unchanged.
	 */
	public void update(MedicamentUnitLocE newUnit) {
		super.update(newUnit);
	}

	public MedicamentUnitE getUnit() {
		return unit;
	}

	public void setUnit(MedicamentUnitE unit) {
		this.unit = unit;
	}
}

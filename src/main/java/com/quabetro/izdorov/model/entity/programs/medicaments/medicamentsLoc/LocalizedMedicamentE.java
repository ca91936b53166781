package com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.other.LocalizedE;

/**
 * Definition of the table localizedMedicament, which MedicamentLocE, MedicamentCategoryLocE and
 * MedicamentUnitLocE share. It holds every column of the three; each row sets one parent column.
 * Used only to create and drop the table.
 */
@DatabaseTable(tableName = "localizedMedicament")
public class LocalizedMedicamentE extends LocalizedE {

	@DatabaseField(columnName = MedicamentLocE.FIELD_MEDICAMENT)
	private Long 	medicament;

	@DatabaseField(columnName = MedicamentLocE.FIELD_MANUFACTURER)
	private String 	manufacturer;

	@DatabaseField(columnName = MedicamentCategoryLocE.FIELD_CATEGORY)
	private Long 	category;

	@DatabaseField(columnName = MedicamentUnitLocE.FIELD_MEDICAMENT_UNIT)
	private Long 	medicamentUnit;
}

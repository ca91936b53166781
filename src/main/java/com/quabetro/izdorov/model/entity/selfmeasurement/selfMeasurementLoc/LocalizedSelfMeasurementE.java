package com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.other.LocalizedE;

/**
 * Definition of the table localizedSelfMeasurement, which SMParameterLocE and SMCategoryLocE
 * share. It holds every column of both; each row sets one parent column. Used only to create and
 * drop the table.
 */
@DatabaseTable(tableName = "localizedSelfMeasurement")
public class LocalizedSelfMeasurementE extends LocalizedE {

	@DatabaseField(columnName = SMParameterLocE.FIELD_PARAMETER)
	private Long 	parameter;

	@DatabaseField(columnName = SMParameterLocE.FIELD_UNIT)
	private String 	unit;

	@DatabaseField(columnName = SMCategoryLocE.FIELD_CATEGORY)
	private Long 	category;
}

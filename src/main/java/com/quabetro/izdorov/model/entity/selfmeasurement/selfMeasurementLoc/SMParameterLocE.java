/*
 * Maps a localized self-measurement parameter to the ORMLite table "localizedSelfMeasurement". It
 * extends LocalizedE with a unit string and an auto-refreshed link to its SMParameterE. update
 * runs the base-class update, then copies the unit and the parent link.
 */
package com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.other.LocalizedE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameterE;
import com.quabetro.izdorov.model.enums.LocaleType;

@DatabaseTable(tableName = "localizedSelfMeasurement")
public class SMParameterLocE extends LocalizedE {

	public static final String FIELD_PARAMETER = "parameter";
	public static final String FIELD_UNIT = "unit";
	
	
	@DatabaseField(columnName = FIELD_PARAMETER, foreign = true, foreignAutoRefresh = true)
	private SMParameterE 	parameter;
	
	@DatabaseField(columnName = FIELD_UNIT)
	private String 			unit;
	
	
	public SMParameterLocE() {
		super();
	}
	

	/**
	 * The parameter link is not set here and stays null until setParameter is called.
	 */
	public SMParameterLocE(Long uId, String name, String firstSimbol, Boolean active,  String unit , LocaleType locale){
		super(uId, name,firstSimbol, active, locale);
		this.unit = unit;
	}
	
	/**
	 * Unlike MedicamentLocE.update, this also copies the parent link. The target therefore ends up
	 * pointing at the same SMParameterE as the source.
	 */
	public void update(SMParameterLocE newParameter) {
		
		super.update(newParameter);
			this.setUnit(newParameter.getUnit());
			this.setParameter(newParameter.getParameter());
		}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}
	
	public SMParameterE getParameter() {
		return parameter;
	}

	public void setParameter(SMParameterE parameter) {
		this.parameter = parameter;
	}

	
	
	
}

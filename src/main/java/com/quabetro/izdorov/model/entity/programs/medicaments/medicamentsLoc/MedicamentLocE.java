/*
 * Maps one localized row of a medicament to the ORMLite table "localizedMedicament". It extends
 * LocalizedE with a manufacturer string, a link to its MedicamentE and a collection of
 * MedicamentEntryE rows. update first runs the base-class update, then copies the manufacturer and
 * entries from another instance.
 */
package com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.other.LocalizedE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentEntryE;
import com.quabetro.izdorov.model.enums.LocaleType;
import com.quabetro.izdorov.model.other.IGraphParam;

import java.util.Collection;

@DatabaseTable(tableName = "localizedMedicament")
public class MedicamentLocE extends LocalizedE  implements IGraphParam { 

	public static final String FIELD_CATEGORY = "category";
	public static final String FIELD_MEDICAMENT = "medicament";
	public static final String FIELD_MANUFACTURER = "manufacturer";
	
	/**
	 * With foreignAutoRefresh set, ORMLite fetches the referenced MedicamentE row whenever this
	 * row is read, which costs one extra query per row.
	 */
	@DatabaseField(columnName = FIELD_MEDICAMENT, foreign = true, foreignAutoRefresh = true)
	private MedicamentE 	medicament;
	
	@DatabaseField(columnName = FIELD_MANUFACTURER)
	private String 			manufacturer;
	
	
	/**
	 * ORMLite fills this collection from the MedicamentEntryE rows whose foreign field points at
	 * this row. With eager=false it is lazy and goes to the database each time it is iterated.
	 */
	@ForeignCollectionField(eager = false)
	private Collection<MedicamentEntryE> 	entries;
	
	
	/**
	 * ORMLite needs this no-argument constructor to build instances when it reads rows.
	 */
	public MedicamentLocE() {
		super();
	}
	
	public MedicamentLocE(Long uId, String name,  String firstNameSimbol, String manufacturer, Boolean active, LocaleType locale){
		super(uId, name,firstNameSimbol, active, locale);
		this.manufacturer = manufacturer;
	}
	
	/**
	 * The medicament link is not copied, so it stays as it was. Entries take the other object's
	 * collection reference as is.
	 */
	public void update(MedicamentLocE newMedicamentLoc) {
		
		super.update(newMedicamentLoc);
			this.setManufacturer(newMedicamentLoc.getManufacturer());
			this.setEntries(newMedicamentLoc.getEntries());
		}

	public MedicamentE getMedicament() {
		return medicament;
	}
	
	public void setMedicament(MedicamentE medicament) {
		this.medicament = medicament;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}


	public Collection<MedicamentEntryE> getEntries() {
		return entries;
	}


	public void setEntries(Collection<MedicamentEntryE> entries) {
		this.entries = entries;
	}

	
	
}

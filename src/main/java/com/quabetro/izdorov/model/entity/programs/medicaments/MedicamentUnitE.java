/*
 * Maps a dosage unit row whose per-locale names come from a lazy collection of MedicamentUnitLocE
 * rows that point back to it. update lets an incoming instance refresh a stored one without
 * changing its local key.
 */
package com.quabetro.izdorov.model.entity.programs.medicaments;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentUnitLocE;

import java.util.Collection;

/**
 * A dosage unit of the catalogue. unitID is the server id; the names live in MedicamentUnitLocE
 * rows.
 */
@DatabaseTable(tableName = MedicamentUnitE.TABLE_NAME)
public class MedicamentUnitE {

    public static final String TABLE_NAME    = "medicamentUnit";
    public static final String FIELD_ID      = "id";
    public static final String FIELD_UNIT_ID = "unitID";
    public static final String FIELD_TYPE    = "type";

    /**
     * Database-assigned; there is no setter, so only ORMLite sets it.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private Long id;
    @DatabaseField(columnName = FIELD_UNIT_ID)
    private Long unitID;
    /**
     * A free-form string; no values are checked in this class.
     */
    @DatabaseField(columnName = FIELD_TYPE)
    private String type;
    /**
     * Lazy: it is queried each time it is iterated, and on an instance built with the constructor
     * it stays null until set.
     */
    @ForeignCollectionField(eager = false)
    private Collection<MedicamentUnitLocE> localizedUnits;

    public MedicamentUnitE() {
    }

    /**
     * Copies everything but id. The localized collection is shared by reference.
     */
    public void update(MedicamentUnitE newUnit) {
        setUnitID(newUnit.getUnitID());
        // type is copied even when null, so an incoming unit with no type clears the stored one.
        setType(newUnit.getType());
        setLocalizedUnits(newUnit.getLocalizedUnits());
    }

    public Long getId() {
        return id;
    }

    public Long getUnitID() {
        return unitID;
    }

    public void setUnitID(Long unitID) {
        this.unitID = unitID;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Collection<MedicamentUnitLocE> getLocalizedUnits() {
        return localizedUnits;
    }

    public void setLocalizedUnits(Collection<MedicamentUnitLocE> localizedUnits) {
        this.localizedUnits = localizedUnits;
    }
}

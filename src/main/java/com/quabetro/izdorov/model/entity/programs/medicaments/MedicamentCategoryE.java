/*
 * Maps a medicament category row and gives its per-locale names and its medicaments as lazy
 * ORMLite collections, which are filled from the child rows that point back to it. The categoryID
 * value sits beside the local generated id. update overwrites every field but the local id, so an
 * incoming instance can refresh a stored one without moving it to another row.
 */
package com.quabetro.izdorov.model.entity.programs.medicaments;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentCategoryLocE;
import com.quabetro.izdorov.model.enums.SyncStatus;

import java.util.Collection;

/**
 * A medicament category. categoryID is the server id; -2 is the category of private medicaments.
 */
@DatabaseTable(tableName = MedicamentCategoryE.TABLE_NAME)
public class MedicamentCategoryE {

    public static final String TABLE_NAME        = "medicamentCategory";
    public static final String FIELD_ID          = "id";
    public static final String FIELD_CATEGORY_ID = "categoryID";
    public static final String FIELD_SYNC_STATUS = "syncStatus";

    /**
     * Assigned by the database on create; null until then, and never changed by update.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private Long id;
    @DatabaseField(columnName = FIELD_CATEGORY_ID)
    private Long categoryID;
    @DatabaseField(columnName = FIELD_SYNC_STATUS, dataType = DataType.ENUM_STRING)
    private SyncStatus syncStatus;
    /**
     * eager = false: the collection runs a query each time it is iterated, and on an instance
     * built with the constructor it stays null until it is set.
     */
    @ForeignCollectionField(eager = false)
    private Collection<MedicamentCategoryLocE> localizedCategories;
    /**
     * Also lazy; iterating it queries the medicament rows whose category column holds this
     * category's id.
     */
    @ForeignCollectionField(eager = false)
    private Collection<MedicamentE> medicaments;

    public MedicamentCategoryE() {
    }

    /**
     * Copies everything but id. Both collections are shared by reference.
     */
    public void update(MedicamentCategoryE newCategory) {
        // The local id is not copied, so saving after update writes to this instance's own row.
        setCategoryID(newCategory.getCategoryID());
        setSyncStatus(newCategory.getSyncStatus());
        // A null collection on the incoming instance replaces the current one with null.
        setLocalizedCategories(newCategory.getLocalizedCategories());
        setMedicaments(newCategory.getMedicaments());
    }

    public Long getId() {
        return id;
    }

    public Long getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(Long categoryID) {
        this.categoryID = categoryID;
    }

    public SyncStatus getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(SyncStatus syncStatus) {
        this.syncStatus = syncStatus;
    }

    public Collection<MedicamentCategoryLocE> getLocalizedCategories() {
        return localizedCategories;
    }

    public void setLocalizedCategories(Collection<MedicamentCategoryLocE> localizedCategories) {
        this.localizedCategories = localizedCategories;
    }

    public Collection<MedicamentE> getMedicaments() {
        return medicaments;
    }

    public void setMedicaments(Collection<MedicamentE> medicaments) {
        this.medicaments = medicaments;
    }
}

/*
 * Maps a medicament row, linked to its MedicamentCategoryE by stored id and to its per-locale
 * names through a lazy collection of MedicamentLocE rows. Besides the fields update copies, it
 * holds dateOfLastShopCheck and isContainsInStore, which only their own setters change. update
 * lets an incoming instance refresh a stored one in place, with special handling for a missing
 * category.
 */
package com.quabetro.izdorov.model.entity.programs.medicaments;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentLocE;
import com.quabetro.izdorov.model.enums.SyncStatus;

import java.util.Collection;
import java.util.Date;

/**
 * A medicament of the catalogue, or a private one (ownerID set). Its names live in
 * MedicamentLocE rows, one per locale. shopId, dateOfLastShopCheck and isContainsInStore track the
 * shop lookup.
 */
@DatabaseTable(tableName = MedicamentE.TABLE_NAME)
public class MedicamentE {

    public static final String TABLE_NAME                  = "medicament";
    public static final String FIELD_ID                    = "id";
    public static final String FIELD_MEDICAMENT_ID         = "medicamentID";
    public static final String FIELD_OWNER_ID              = "ownerID";
    public static final String FIELD_SHOW_FOR_ALL          = "showForAll";
    public static final String FIELD_SHOP_ID               = "shopId";
    public static final String FIELD_DATE_OF_LAST_SHOP_CHECK = "dateOfLastShopCheck";
    public static final String FIELD_IS_CONTAINS_IN_STORE  = "isContainsInStore";
    public static final String FIELD_SYNC_STATUS           = "syncStatus";
    public static final String FIELD_CATEGORY              = "category";

    /**
     * Database-assigned key; update never touches it, so a refreshed instance still maps to the
     * same row.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private Long id;
    @DatabaseField(columnName = FIELD_MEDICAMENT_ID)
    private Long medicamentID;
    /**
     * Nullable; update copies it as it stands, null included.
     */
    @DatabaseField(columnName = FIELD_OWNER_ID)
    private Long ownerID;
    @DatabaseField(columnName = FIELD_SHOW_FOR_ALL)
    private Boolean showForAll;
    @DatabaseField(columnName = FIELD_SHOP_ID)
    private Long shopId;
    @DatabaseField(columnName = FIELD_DATE_OF_LAST_SHOP_CHECK)
    private Date dateOfLastShopCheck;
    /**
     * Primitive boolean, so a new instance reads false rather than null.
     */
    @DatabaseField(columnName = FIELD_IS_CONTAINS_IN_STORE)
    private boolean isContainsInStore;
    @DatabaseField(columnName = FIELD_SYNC_STATUS, dataType = DataType.ENUM_STRING)
    private SyncStatus syncStatus;
    /**
     * Stored as the category's id; foreignAutoRefresh loads the whole category with every
     * medicament read.
     */
    @DatabaseField(columnName = FIELD_CATEGORY, foreign = true, foreignAutoRefresh = true)
    private MedicamentCategoryE category;
    /**
     * Lazy: iterating it queries the MedicamentLocE rows that point to this medicament.
     */
    @ForeignCollectionField(eager = false)
    private Collection<MedicamentLocE> localizedMedicaments;

    public MedicamentE() {
    }

    /**
     * Copies the server data but keeps id and the shop check state. The category is taken only
     * when newMedicament has one. The localized collection is shared by reference.
     */
    public void update(MedicamentE newMedicament) {
        setMedicamentID(newMedicament.getMedicamentID());
        setOwnerID(newMedicament.getOwnerID());
        setShowForAll(newMedicament.getShowForAll());
        // shopId is overwritten even with null, unlike dateOfLastShopCheck and isContainsInStore,
        // which update leaves alone.
        setShopId(newMedicament.getShopId());
        setSyncStatus(newMedicament.getSyncStatus());
        // A null category on the incoming object leaves the current link in place; for example, an
        // incoming medicament with no category keeps this one in its current category instead of
        // detaching it.
        if (newMedicament.getCategory() != null) {
            setCategory(newMedicament.getCategory());
        }
        // Unlike the category, a null collection here does replace the current one.
        setLocalizedMedicaments(newMedicament.getLocalizedMedicaments());
    }

    public Long getId() {
        return id;
    }

    public Long getMedicamentID() {
        return medicamentID;
    }

    public void setMedicamentID(Long medicamentID) {
        this.medicamentID = medicamentID;
    }

    public Long getOwnerID() {
        return ownerID;
    }

    public void setOwnerID(Long ownerID) {
        this.ownerID = ownerID;
    }

    public Boolean getShowForAll() {
        return showForAll;
    }

    public void setShowForAll(Boolean showForAll) {
        this.showForAll = showForAll;
    }

    public Long getShopId() {
        return shopId;
    }

    public void setShopId(Long shopId) {
        this.shopId = shopId;
    }

    public Date getDateOfLastShopCheck() {
        return dateOfLastShopCheck;
    }

    public void setDateOfLastShopCheck(Date dateOfLastShopCheck) {
        this.dateOfLastShopCheck = dateOfLastShopCheck;
    }

    /**
     * ORMLite reads and writes the field itself, not this accessor, so the getIs name has no
     * effect on the column.
     */
    public boolean getIsContainsInStore() {
        return isContainsInStore;
    }

    public void setIsContainsInStore(boolean isContainsInStore) {
        this.isContainsInStore = isContainsInStore;
    }

    public SyncStatus getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(SyncStatus syncStatus) {
        this.syncStatus = syncStatus;
    }

    public MedicamentCategoryE getCategory() {
        return category;
    }

    public void setCategory(MedicamentCategoryE category) {
        this.category = category;
    }

    public Collection<MedicamentLocE> getLocalizedMedicaments() {
        return localizedMedicaments;
    }

    public void setLocalizedMedicaments(Collection<MedicamentLocE> localizedMedicaments) {
        this.localizedMedicaments = localizedMedicaments;
    }
}

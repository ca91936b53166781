/*
 * Stores an examination category as a row of otherExaminationCategory through ORMLite, together
 * with lazy collections of its localized names and of its entries. The entries collection holds
 * the OtherExaminationEntryE rows whose category column points at this row's id. update refreshes
 * this object from another category while keeping its local id and its own entries.
 */
package com.quabetro.izdorov.model.entity.otherexaminations;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationLoc.OtherExaminationCategoryLocE;

import java.util.Collection;

/**
 * A kind of other examination (e.g. an X-ray). categoryId is the server id.
 */
@DatabaseTable(tableName = OtherExaminationCategoryE.TABLE_NAME)
public class OtherExaminationCategoryE {

    public static final String TABLE_NAME        = "otherExaminationCategory";
    public static final String FIELD_ID          = "id";
    public static final String FIELD_CATEGORY_ID = "categoryID";
    public static final String FIELD_IS_ACTIVE   = "isActive";

    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private Long id;
    @DatabaseField(columnName = FIELD_CATEGORY_ID)
    private Long categoryId;
    /**
     * Boxed, so a missing value reads as null; compare it with Boolean.TRUE.equals.
     */
    @DatabaseField(columnName = FIELD_IS_ACTIVE)
    private Boolean isActive;
    /**
     * eager = false gives a lazy collection that queries the database each time it is iterated, so
     * each pass costs a query and needs the DAO to still reach the database.
     */
    @ForeignCollectionField(eager = false)
    private Collection<OtherExaminationCategoryLocE> localizedCategories;
    /**
     * update leaves this alone, so a refreshed category still lists the entries linked to its own
     * id.
     */
    @ForeignCollectionField(eager = false)
    private Collection<OtherExaminationEntryE> entries;

    /**
     * ORMLite needs this no-argument constructor to build rows it reads.
     */
    public OtherExaminationCategoryE() {
    }

    /**
     * Copies everything but id and the entries. The localized collection is shared by reference.
     */
    public void update(OtherExaminationCategoryE newCategory) {
        setCategoryId(newCategory.getCategoryId());
        setIsActive(newCategory.getIsActive());
        setLocalizedCategories(newCategory.getLocalizedCategories());
    }

    public Long getId() {
        return id;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public Boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }

    public Collection<OtherExaminationCategoryLocE> getLocalizedCategories() {
        return localizedCategories;
    }

    public void setLocalizedCategories(Collection<OtherExaminationCategoryLocE> localizedCategories) {
        this.localizedCategories = localizedCategories;
    }

    public Collection<OtherExaminationEntryE> getEntries() {
        return entries;
    }

    public void setEntries(Collection<OtherExaminationEntryE> entries) {
        this.entries = entries;
    }
}

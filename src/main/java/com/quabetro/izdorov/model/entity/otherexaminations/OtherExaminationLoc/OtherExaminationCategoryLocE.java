/*
 * Maps per-locale names of an OtherExaminationCategoryE onto the localizedOtherExamination table,
 * taking the shared localized columns from LocalizedE and adding the link to the owning category.
 */
package com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationLoc;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.other.LocalizedE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationCategoryE;
import com.quabetro.izdorov.model.enums.LocaleType;

/**
 * Per-locale name of an OtherExaminationCategoryE, kept in the table localizedOtherExamination.
 */
@DatabaseTable(tableName = "localizedOtherExamination")
public class OtherExaminationCategoryLocE extends LocalizedE {

    public static final String FIELD_OTHER_EXAMINATION_CATEGORY = "otherExaminationCategory";

    /**
     * Stored as the category's id; foreignAutoRefresh loads the whole category whenever a row is
     * read.
     */
    @DatabaseField(columnName = FIELD_OTHER_EXAMINATION_CATEGORY, foreign = true, foreignAutoRefresh = true)
    private OtherExaminationCategoryE otherExaminationCategory;

    public OtherExaminationCategoryLocE() {
    }

    /**
     * Passes straight to the LocalizedE constructor; the category link stays null until
     * setOtherExaminationCategory is called.
     */
    public OtherExaminationCategoryLocE(Long uId, String name, Boolean active, LocaleType locale) {
        super(uId, name, active, locale);
    }

    /**
     * The category link is left unchanged.
     */
    public void update(OtherExaminationCategoryLocE newCategory) {
        // Delegates to LocalizedE.update only, so a category link set earlier on this instance
        // survives the call.
        super.update(newCategory);
    }

    public OtherExaminationCategoryE getOtherExaminationCategory() {
        return otherExaminationCategory;
    }

    public void setOtherExaminationCategory(OtherExaminationCategoryE otherExaminationCategory) {
        this.otherExaminationCategory = otherExaminationCategory;
    }
}

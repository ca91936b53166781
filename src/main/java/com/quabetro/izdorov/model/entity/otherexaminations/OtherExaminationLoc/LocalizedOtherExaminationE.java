package com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationLoc;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.other.LocalizedE;

/**
 * Definition of the table localizedOtherExamination, with the columns OtherExaminationCategoryLocE
 * maps. Used only to create and drop the table.
 */
@DatabaseTable(tableName = "localizedOtherExamination")
public class LocalizedOtherExaminationE extends LocalizedE {

    @DatabaseField(columnName = OtherExaminationCategoryLocE.FIELD_OTHER_EXAMINATION_CATEGORY)
    private Long otherExaminationCategory;
}

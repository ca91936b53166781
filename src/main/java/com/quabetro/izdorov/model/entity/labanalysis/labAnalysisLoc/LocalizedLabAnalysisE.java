package com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.other.LocalizedE;

/**
 * Definition of the table localizedLabAnalysis, which LabAnalysisLocE and
 * LabAnalysisGroupTypeLocE share. It holds every column of both; each row sets one parent column.
 * Used only to create and drop the table.
 */
@DatabaseTable(tableName = "localizedLabAnalysis")
public class LocalizedLabAnalysisE extends LocalizedE {

    @DatabaseField(columnName = LabAnalysisLocE.FIELD_UNIT)
    private String unit;
    @DatabaseField(columnName = LabAnalysisLocE.FIELD_DESCRIPTION)
    private String description;
    @DatabaseField(columnName = LabAnalysisLocE.FIELD_LAB_ANALYSIS)
    private Long analysis;
    @DatabaseField(columnName = LabAnalysisGroupTypeLocE.FIELD_GROUP_TYPE)
    private Long groupType;
}

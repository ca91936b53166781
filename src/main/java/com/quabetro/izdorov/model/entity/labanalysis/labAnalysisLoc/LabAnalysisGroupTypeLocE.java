package com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisGroupTypeE;
import com.quabetro.izdorov.model.entity.other.LocalizedE;
import com.quabetro.izdorov.model.enums.LocaleType;

/**
 * Per-locale name of a LabAnalysisGroupTypeE. Shares the table localizedLabAnalysis; its rows
 * are the ones whose groupType column is set.
 */
@DatabaseTable(tableName = "localizedLabAnalysis")
public class LabAnalysisGroupTypeLocE extends LocalizedE {

    public static final String FIELD_GROUP_TYPE = "groupType";

    @DatabaseField(columnName = FIELD_GROUP_TYPE, foreignAutoRefresh = true, foreign = true)
    private LabAnalysisGroupTypeE analysisGroupType;

    public LabAnalysisGroupTypeLocE() {
    }

    public LabAnalysisGroupTypeLocE(Long uId, String name, Boolean active, LocaleType locale) {
        super(uId, name, active, locale);
    }

    /**
     * The group type link is left unchanged.
     */
    public void update(LabAnalysisGroupTypeLocE newType) {
        super.update(newType);
    }

    public LabAnalysisGroupTypeE getAnalysisGroupType() {
        return analysisGroupType;
    }

    public void setAnalysisGroupType(LabAnalysisGroupTypeE analysisGroupType) {
        this.analysisGroupType = analysisGroupType;
    }
}

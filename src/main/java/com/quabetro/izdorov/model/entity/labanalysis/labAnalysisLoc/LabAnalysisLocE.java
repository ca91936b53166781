/*
 * ORMLite entity in localizedLabAnalysis holding a unit and description for one lab analysis, on
 * top of the fields LocalizedE holds, such as uId and locale. It is identified by uId together
 * with locale, and update layers its own fields over the LocalizedE update.
 */
package com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisE;
import com.quabetro.izdorov.model.entity.other.LocalizedE;
import com.quabetro.izdorov.model.enums.LocaleType;

@DatabaseTable(tableName = "localizedLabAnalysis")
public class LabAnalysisLocE extends LocalizedE {

    public static final String FIELD_UNIT = "unit";
    public static final String FIELD_LAB_ANALYSIS = "analysis";

    public static final String FIELD_DESCRIPTION = "description";
    @DatabaseField(columnName = FIELD_UNIT)
    private String unit;
    @DatabaseField(columnName = FIELD_DESCRIPTION)
    private String description;
    /**
     * Foreign key to the owning analysis; foreignAutoRefresh loads that analysis when this row is
     * read.
     */
    @DatabaseField(columnName = FIELD_LAB_ANALYSIS, foreignAutoRefresh = true, foreign = true)
    private LabAnalysisE analysis;

    public void update(LabAnalysisLocE newAnalysis) {
        // Runs the LocalizedE update first, then copies the unit, description and analysis
        // reference here.
        super.update(newAnalysis);
        setDescription(newAnalysis.getDescription());
        setUnit(newAnalysis.getUnit());
        setAnalysis(newAnalysis.getAnalysis());
    }

    public LabAnalysisLocE() {
    }

    public LabAnalysisLocE(Long uId, String name, boolean isActive, LocaleType locale) {
        super(uId, name, isActive, locale);
    }

    @Override
    public boolean equals(Object o) {
        // Two entries match only with equal uId and equal locale, the same pair that hashCode
        // mixes.
        return this.uId.equals(((LocalizedE) o).getuId()) && this.locale.equals(((LocalizedE) o).getLocale());
    }

    @Override
    public int hashCode() {
        int result = uId != null ? uId.hashCode() : 0;
        // Nulls count as 0, e.g. a uId hashing to 7 with a null locale gives 31*7 = 217.
        return 31 * result + (locale != null ? locale.hashCode() : 0);
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public LabAnalysisE getAnalysis() {
        return analysis;
    }

    public void setAnalysis(LabAnalysisE analysis) {
        this.analysis = analysis;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}

/*
 * Stores the allowed values of a qualitative analysis as rows of labAnalysisValue through ORMLite,
 * each linked to its LabAnalysisE. update refreshes this object from another value while keeping
 * its generated id.
 */
package com.quabetro.izdorov.model.entity.labanalysis;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One named value a qualitative analysis can take. The marker tells whether the value counts as
 * a finding (true) or normal (false).
 */
@DatabaseTable(tableName = LabAnalysisValueE.TABLE_NAME)
public class LabAnalysisValueE {
    public static final String TABLE_NAME = "labAnalysisValue";
    public static final String FIELD_ID = "id";
    public static final String FIELD_ALIAS = "alias";
    public static final String FIELD_MARKER = "marker";
    public static final String FIELD_ANALYSIS = "analysis";

    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private Long id;
    @DatabaseField(columnName = FIELD_ALIAS)
    private String alias;
    @DatabaseField(columnName = FIELD_MARKER)
    private Boolean marker;
    /**
     * Not auto-refreshed, so after a read only the linked analysis's id is filled.
     */
    @DatabaseField(columnName = FIELD_ANALYSIS, foreign = true)
    private LabAnalysisE analysis;

    public LabAnalysisValueE() {
    }

    /**
     * Leaves analysis null; setAnalysis must be called before saving for the row to belong to an
     * analysis.
     */
    public LabAnalysisValueE(String alias, Boolean marker) {
        this.alias = alias;
        this.marker = marker;
    }

    /**
     * Copies everything but id.
     */
    public void update(LabAnalysisValueE newValue) {
        // The parent link is copied as well, so a null analysis in newValue clears this row's
        // link.
        setAlias(newValue.getAlias());
        setMarker(newValue.getMarker());
        setAnalysis(newValue.getAnalysis());
    }

    public Long getId() {
        return id;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public Boolean getMarker() {
        return marker;
    }

    public void setMarker(Boolean marker) {
        this.marker = marker;
    }

    public LabAnalysisE getAnalysis() {
        return analysis;
    }

    public void setAnalysis(LabAnalysisE analysis) {
        this.analysis = analysis;
    }
}

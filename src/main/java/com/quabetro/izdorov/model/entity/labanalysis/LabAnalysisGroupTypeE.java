/*
 * ORMLite entity for a group type in labAnalysisGroupType, linked to its analyses and localized
 * names through lazy foreign collections. Instances sort by groupTypeId, and update copies the
 * incoming type's groupTypeId and collections onto an existing row.
 */
package com.quabetro.izdorov.model.entity.labanalysis;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LabAnalysisGroupTypeLocE;

import java.util.Collection;

@DatabaseTable(tableName = LabAnalysisGroupTypeE.TABLE_NAME)
public class LabAnalysisGroupTypeE implements Comparable<LabAnalysisGroupTypeE> {
    public static final String TABLE_NAME = "labAnalysisGroupType";
    public static final String FIELD_ID = "id";
    public static final String FIELD_TYPE_ID = "groupTypeID";
    /**
     * Database-generated key, left unchanged by update.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private Long id;
    /**
     * Key used for sorting, separate from the generated id.
     */
    @DatabaseField(columnName = FIELD_TYPE_ID)
    private Long groupTypeId;
    /**
     * Lazy collection of analyses whose groupType column points at this row; it is read from the
     * database only on iteration.
     */
    @ForeignCollectionField(eager = false)
    private Collection<LabAnalysisE> analysis;
    @ForeignCollectionField(eager = false)
    private Collection<LabAnalysisGroupTypeLocE> localizedAnalysisGroupTypes;

    /**
     * Copies groupTypeId and both collection references from newType; id stays as it is.
     */
    public void update(LabAnalysisGroupTypeE newType) {
        setGroupTypeId(newType.getGroupTypeId());
        setAnalysis(newType.getAnalysis());
        setLocalizedAnalysisGroupTypes(newType.getLocalizedAnalysisGroupTypes());
    }

    public LabAnalysisGroupTypeE() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getGroupTypeId() {
        return groupTypeId;
    }

    public void setGroupTypeId(Long groupTypeId) {
        this.groupTypeId = groupTypeId;
    }

    public Collection<LabAnalysisE> getAnalysis() {
        return analysis;
    }

    public void setAnalysis(Collection<LabAnalysisE> analysis) {
        this.analysis = analysis;
    }

    public Collection<LabAnalysisGroupTypeLocE> getLocalizedAnalysisGroupTypes() {
        return localizedAnalysisGroupTypes;
    }

    public void setLocalizedAnalysisGroupTypes(Collection<LabAnalysisGroupTypeLocE> localizedAnalysisGroupTypes) {
        this.localizedAnalysisGroupTypes = localizedAnalysisGroupTypes;
    }

    @Override
    public int compareTo(LabAnalysisGroupTypeE another) {
        // Numeric order by groupTypeId, e.g. 2 before 7; both values must be set.
        return this.groupTypeId.compareTo(another.getGroupTypeId());
    }
}

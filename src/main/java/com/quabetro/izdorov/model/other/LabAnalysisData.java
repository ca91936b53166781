/*
 * Mutable holder that groups one localized lab analysis entry, a type name, a numeric id and a map
 * of the user's analysis results keyed by date; each field is set and read through plain accessors
 * with no checks.
 */
package com.quabetro.izdorov.model.other;

import com.quabetro.izdorov.model.entity.labanalysis.UserLabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LabAnalysisLocE;

import java.util.Date;
import java.util.Map;

public class LabAnalysisData {

    private LabAnalysisLocE labAnalysisLoc;
    private String typeName;
    /**
     * Keyed by Date, so two results with an equal timestamp cannot both be kept; the getter
     * returns this same map object and the setter stores the given one as is, null included.
     */
    private Map<Date, UserLabAnalysisE> userLabAnalysisMap;
    private long id;

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public LabAnalysisLocE getLabAnalysisLoc() {
        return labAnalysisLoc;
    }

    public void setLabAnalysisLoc(LabAnalysisLocE labAnalysisLoc) {
        this.labAnalysisLoc = labAnalysisLoc;
    }

    public Map<Date, UserLabAnalysisE> getUserLabAnalysis() {
        return userLabAnalysisMap;
    }

    public void setUserLabAnalysis(Map<Date, UserLabAnalysisE> map) {
        this.userLabAnalysisMap = map;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

}

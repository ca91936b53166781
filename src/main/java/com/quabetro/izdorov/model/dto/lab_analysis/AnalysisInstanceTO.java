/*
 * Carries one recorded value of a lab-analysis parameter, together with its date and two
 * parameter-definition ids.
 */
package com.quabetro.izdorov.model.dto.lab_analysis;

import com.google.gson.annotations.SerializedName;
import com.quabetro.izdorov.model.dto.BaseTO;
import com.quabetro.izdorov.model.ext.DateEx;

public class AnalysisInstanceTO  extends BaseTO {

    private Long analysisParamDefinitionId;

    /**
     * Gson reads and writes this field under the JSON key dateString rather than date.
     */
    @SerializedName("dateString")
    private DateEx date;

    private String value;

    private Long paramDefId;

    /**
     * This is the only constructor. It sets paramDefId and value and leaves
     * analysisParamDefinitionId and date null until their setters run, so the two id fields are
     * filled independently.
     */
    public AnalysisInstanceTO(Long paramDefId, String value) {
        this.paramDefId = paramDefId;
        this.value = value;
    }

    public void setDate(DateEx date) {
        this.date = date;
    }

    public DateEx getDate() {
        return date;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Long getAnalysisParamDefinitionId() {
        return analysisParamDefinitionId;
    }

    public void setAnalysisParamDefinitionId(Long analysisParamDefinitionId) {
        this.analysisParamDefinitionId = analysisParamDefinitionId;
    }

    public Long getParamDefId() {
        return paramDefId;
    }

    public void setParamDefId(Long paramDefId) {
        this.paramDefId = paramDefId;
    }
}

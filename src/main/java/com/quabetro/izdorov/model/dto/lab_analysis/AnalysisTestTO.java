/*
 * Groups the recorded instances of one user analysis: the analysis type id, the user analysis id,
 * a date and the list of AnalysisInstanceTO values.
 */
package com.quabetro.izdorov.model.dto.lab_analysis;

import com.google.gson.annotations.SerializedName;
import com.quabetro.izdorov.model.ext.DateEx;

import java.util.List;

/**
 * No constructor is declared, so Java supplies a public no-arg one and every field starts null.
 */
public class AnalysisTestTO {

    private Long analyseTypeId;

    private Long userAnalysisId;

    /**
     * Gson maps this field to the JSON key dateString. Each contained AnalysisInstanceTO has its
     * own dateString, and nothing here keeps the two in step.
     */
    @SerializedName("dateString")
    private DateEx date;

    private List<AnalysisInstanceTO> analysisInstanceList;

    public DateEx getDate() {
        return date;
    }

    public void setDate(DateEx date) {
        this.date = date;
    }

    public List<AnalysisInstanceTO> getAnalysisInstanceList() {
        return analysisInstanceList;
    }

    public void setAnalysisInstanceList(List<AnalysisInstanceTO> analysisInstanceList) {
        this.analysisInstanceList = analysisInstanceList;
    }

    public Long getUserAnalysisId() {
        return userAnalysisId;
    }

    public void setUserAnalysisId(Long userAnalysisId) {
        this.userAnalysisId = userAnalysisId;
    }

    public Long getAnalyseTypeId() {
        return analyseTypeId;
    }

    public void setAnalyseTypeId(Long analyseTypeId) {
        this.analyseTypeId = analyseTypeId;
    }
}

/*
 * Holds the state of one entry row while the user edits it. value is the raw typed text and is not
 * parsed here; valueQL is the picked LabAnalysisValueE.
 */
package com.quabetro.izdorov.model.entity.labanalysis;

import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LabAnalysisLocE;

/**
 * One row of the lab test entry screen: the analysis and what the user typed (value) or chose
 * (valueQL). Not stored.
 */
public class LabTestDataForAddOrEdit {

    private LabAnalysisLocE analysisLoc;
    /**
     * Fixed at construction; nothing here checks that value or valueQL agrees with it.
     */
    private boolean isNumeric;
    /**
     * enable and deleteFlag have getters but no setters, so every instance keeps true and false
     * for its whole life.
     */
    private boolean enable = true;
    private boolean deleteFlag = false;
    private String value;
    private LabAnalysisValueE valueQL;

    public LabTestDataForAddOrEdit(LabAnalysisLocE analysisLoc, boolean isNumeric) {
        this.analysisLoc = analysisLoc;
        this.isNumeric = isNumeric;
    }

    public LabAnalysisLocE getAnalysisLoc() {
        return analysisLoc;
    }

    public boolean isNumeric() {
        return isNumeric;
    }

    public boolean isEnable() {
        return enable;
    }

    public boolean getDeleteFlag() {
        return deleteFlag;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public LabAnalysisValueE getValueQL() {
        return valueQL;
    }

    public void setValueQL(LabAnalysisValueE valueQL) {
        this.valueQL = valueQL;
    }
}

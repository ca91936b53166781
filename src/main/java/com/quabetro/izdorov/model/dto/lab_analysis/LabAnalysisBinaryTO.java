/*
 * Describes a binary lab parameter. It adds two strings, which label the negative and positive
 * outcomes, to the fields inherited from LabAnalysisParamTO.
 */
package com.quabetro.izdorov.model.dto.lab_analysis;

public class LabAnalysisBinaryTO extends LabAnalysisParamTO {

    private String negativeValue;

    private String positiveValue;

    public LabAnalysisBinaryTO() {
        super();
    }

    public String getNegativeValue() {
        return negativeValue;
    }

    public void setNegativeValue(String negativeValue) {
        this.negativeValue = negativeValue;
    }

    public String getPositiveValue() {
        return positiveValue;
    }

    public void setPositiveValue(String positiveValue) {
        this.positiveValue = positiveValue;
    }

}
